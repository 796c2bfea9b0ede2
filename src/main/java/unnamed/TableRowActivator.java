/*
 * Turns table row selection, mouse clicks and the Enter key into calls that open the row's node
 * through the owner's controller. Selection changes and single clicks activate without suspending
 * notifications. A double-click suspends controller notifications around the call. Enter first
 * marks an action as pending and then activates the selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableRowActivator extends MouseAdapter implements ListSelectionListener
{
  JTable table;

  /**
   * Once Enter sets this, it stays true for later selection and click activations until
   * setActionPending clears it.
   */
  boolean actionPending = false;

  final ValidationPanel owner;

  public TableRowActivator(ValidationPanel owner, JTable table)
  {
    super();
    this.owner = owner;
    this.table = table;
    this.table.addMouseListener(this);
    this.table.getSelectionModel().addListSelectionListener(this);
    this.table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        "moveFocusToControl");
    this.table.getActionMap().put("moveFocusToControl", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        actionPending = true;
        activateRow(false, TableRowActivator.this.table.getSelectedRow(), true);
      }
    });
  }

  public void setActionPending(boolean actionPending)
  {
    this.actionPending = actionPending;
  }

  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    // initial activation happens for mouse single-click and
    // for cursor-key element change
    activateRow(false, table.getSelectedRow(), actionPending);
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    // second activation is triggered here on double-click
    activateRow(event.getClickCount() == 2, table.rowAtPoint(event.getPoint()), actionPending);
  }

  final void activateRow(final boolean focus, final int row, final boolean actionPending)
  {
    // Does nothing while verification is off or when no row applies; getSelectedRow and rowAtPoint
    // both report -1 for that case.
    if (owner.isVerifyEnabled() && row != -1)
    {
      Case c = owner.getReport().getVisibleCase(row);
      if (c != null)
      {
        ValueNode valueNode = c.getNode();
        if (valueNode != null)
        {
          final int activePage = valueNode.getActivePage();
          String contentNodeId = valueNode.getName();
          int contentNodeIndex = valueNode.getIndex();

          // Computed before begin is called. When the controller reports no different state for
          // this page, focus is handed back to the table at the end.
          boolean hasFocus = !owner.controller.isDifferentState(activePage);
          if (focus)
          {
            // dont process notifications while we rearrange
            // pages and elements
            owner.controller.suspendNotifications();
          }
          owner.controller.begin(activePage, contentNodeId, contentNodeIndex, actionPending);
          if (focus)
          {
            owner.controller.resumeNotifications();
          }
          if (hasFocus)
          {
            // After activation focus on Page, bring focus for
            // editing back to validation panel
            table.requestFocusInWindow();
          }
        }
      }
    }
  }
}
