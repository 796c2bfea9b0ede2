/*
 * Keeps a one-column table of a CaseManager's visible cases inside a TabPanel whose title shows
 * the case count and whose tab icon turns to the error icon while cases exist. As a change
 * listener on the report, each change updates the title, icon and controller, and while the tab is
 * open it also reloads the table and focuses the first row. The tab's open state serves as the
 * verify switch, and the viewer controller is only started or stopped while the tab is open. clear
 * freezes the report and stops the controller; refresh re-verifies, unfreezes and restarts it.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ValidationPanel implements PanelListener, ChangeListener {
  
  private static Icon errorIcon = Resources2.getIcon("FormChecher_ERR.icon");
  
  private static String tableName = Resources.getString("Framework", "CaseProcessor.tableName.text");
  
  private Icon verifyIcon;
  
  /**
   * The report whose visible cases fill the table; it is null until setReport is called.
   */
  private CaseManager report = null;
  
  AttachmentJTable table;
  private ValidationTableModel tableModel = null;
  
  private MainModule mainModule;

  /**
   * Obtained from the main module; updateState starts it while cases are shown and stops it
   * otherwise.
   */
  TransferTask controller;
  
  private TabPanel actionBar;
  private JLabel statusLabel;
  private TableRowActivator selectionHandler;

  public ValidationPanel(MainModule module) {
    this.mainModule = module;
    controller = this.mainModule.getViewerController();
    initComponents();
  }
  
  /**
   * Detaches from the report and drops its references. If no report was ever set, nothing is
   * released.
   */
  public void release() {
    if (report != null) {
      report.removeChangeListener(this);
      report = null;
      controller = null;
      mainModule = null;
      if (table != null) {
        table.refresh();
        table = null;
      }
      if (tableModel != null) {
        tableModel.clearData();
        tableModel = null;
      }
    }    
  }
  
  private void scheduleFocusFirstRow() {
    if (table == null)
      { return; }
    // invokeLater defers the focus and selection until the pending UI events have run.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        table.requestFocusInWindow();
        table.changeSelection(0, 0, false, false);
      }
    });
  }

  private void initComponents() {
    statusLabel = new JLabel(Resources.getString("Framework", "CaseProcessor.VerifyOK.text"));
    // A bold 16-point green label that the status panel shows.
    statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, 16));
    statusLabel.setForeground(new Color(0x33, 0x99, 0x00));

    tableModel = new ValidationTableModel();
    table = new AttachmentJTable(tableModel);
    
    // The activator holds both this panel and the table; clear resets its pending-action flag.
    selectionHandler = new TableRowActivator(this, table);

    Action  action = ActionManager.getSharedAction("verifyData");
    // The shared action's small icon is kept so that updateIcon can restore it once the cases are
    // gone.
    verifyIcon = (Icon) action.getValue(Action.SMALL_ICON);

    actionBar = new TabPanel();
    actionBar.setAction(action);
    // At this point the title is just the table name, because the model has no report yet and so
    // no rows.
    actionBar.setTitle(buildTitle());
    actionBar.addListener(this);
    actionBar.setContent(createToolbarPanel());
  }
  
  public TabPanel getActionBar() {
    return actionBar;
  }
  
  private JComponent createToolbarPanel() {
    return new EmptyTableSwitchPanel(Borders.EMPTY_BORDER, createTablePane(), createStatusPanel());
  }

  private JComponent createTablePane() {
    table.getTableHeader().setReorderingAllowed(false);
    JScrollPane pane = new JScrollPane(table);
    table.configure();
    // The header is removed after configure, so the single case column shows no header row.
    table.setTableHeader(null);
    pane.setColumnHeaderView(null);

    Color bg = UIManager.getColor("window");
    pane.getViewport().setOpaque(false);
    pane.getViewport().setBackground(bg);
    pane.setOpaque(false);
    pane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
    pane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
    JPanel p = new JPanel(new BorderLayout()) {
      public void updateUI() {
        super.updateUI();
        setBackground(UIManager.getColor("window"));
      }
    };
    
    p.add(pane, BorderLayout.CENTER);
    
    return p;
  }
  
  /**
   * Creates the panel with the verification status label.
   */
  private JComponent createStatusPanel() {
    FormLayout layout = new FormLayout(
      "center:default:grow",
      "fill:default:grow"
    );
    PanelBuilder pb = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    
    pb.add(statusLabel, cc.xy(1,1));
    pb.getPanel().setOpaque(false);
    return pb.getPanel();
  }  
  
  /**
   * r must not be null; this panel listens for its changes from here on, and no longer for the
   * previous report's.
   */
  public void setReport(CaseManager r) {
    if (this.report != null)
      this.report.removeChangeListener(this);
    this.report = r;
    this.report.setActive(true);
    this.report.addChangeListener(this);
    prepare();
    updateState();
  }
  
  /**
   * While the tab is closed, a change updates only the title, icon and controller state, and the
   * table keeps its old rows.
   */
  public void stateChanged(ChangeEvent event) {  
    reset();
    updateState();
    if (isVerifyEnabled()) {
      refreshReport();
    }
  }
  
  /**
   * The title counts the table's rows, which only match the report after setData; refreshReport
   * calls this again for that reason. For example, with the tab open and 3 visible cases, the
   * title becomes "<name> (3)" and the controller is started.
   */
  private void updateState() {
    actionBar.setTitle(buildTitle());
    updateIcon();
    if(isVerifyEnabled()) {
      if (hasIssues())
        controller.start();
      else
        controller.stop();
    }
  }

  /**
   * Shows the error icon while the report has visible cases, and the action's own icon otherwise.
   */
  private void updateIcon() { 
    if (actionBar != null) {
      if (hasIssues()) {
        actionBar.setTabIcon(errorIcon);
      }
      else {
        actionBar.setTabIcon(verifyIcon);
      }
    }
  }
  
  private void refreshReport() {
    tableModel.setData(getReport());
    updateState();
    scrollToFirstRow();
    scheduleFocusFirstRow();
  }
  
  /**
   * Scrolls only when rows exist. Any error is printed to stderr and otherwise ignored.
   */
  private void scrollToFirstRow() {
    try {
      if (tableModel.getRowCount() > 0) {
        TableRowUtils.scrollRowIntoView(table, 0);
      }
    } catch (Exception e) {
      System.err.println("TaxChecker.scrollToFirstRow. Error: "
        + e);
    }
  }
  
  private void reset() {
  }
  
  public void prepare() {    
  }
  
  public CaseManager getReport() {
    return report;
  }
  
  /**
   * Freezes the report if there is one, stops the controller and clears any pending row action.
   */
  public void clear() {
    if (report != null)
      report.freeze();
    controller.stop();
    selectionHandler.setActionPending(false);
  }
  
  public void refresh() {
    // Re-verifies the document, unfreezes the report and restarts the controller. A tab opened by
    // itself has no report yet: it is built first, as the verifyData action builds it.
    if (report == null) {
      mainModule.updateMappingReport();
    }
    mainModule.getDocument().verifyDocument(false);
    report.unfreeze();
    updateState();
    controller.start();
    scheduleFocusFirstRow();
  }
  
  /**
   * The name gets the row count in parentheses, for example " (3)". No count is added at zero rows
   * or after release has set the table to null.
   */
  private String buildTitle() {
    StringBuffer title = new StringBuffer();
    title.append(tableName);
    if (table != null) {
      if (table.getRowCount() > 0) {
        title.append(" ("+table.getRowCount()+")");
      }
    }
    return title.toString();
  }
  
  /**
   * Opening the tab bar is what isVerifyEnabled reports, so enableVerify and disableVerify only
   * toggle the open state.
   */
  public void enableVerify() {
    if(!actionBar.isOpen()) {
      actionBar.setOpen(true);
    } 
  }

  public void disableVerify() {
    if(actionBar.isOpen()) {
      actionBar.setOpen(false);
    }
  }

  public boolean isVerifyEnabled() {
    return actionBar.isOpen();
  }  

  /**
   * Re-verifies and unfreezes the report when there are no cases or the tab is closed; an open tab
   * with cases is left as it is.
   */
  public void closeIfInvalid() {
    if(!hasIssues() || !isVerifyEnabled()) {
      mainModule.getDocument().verifyDocument(false);
      if (report != null)
        report.unfreeze();
      updateState();
    }
  }
  
  /**
   * The panel has issues when there is a report with at least one visible case.
   */
  private boolean hasIssues() {
    return (getReport() != null && getReport().getVisibleCount() > 0);
  }

  /**
   * Enables or disables the tab bar itself, which is separate from its open state.
   */
  public void setVerifyEnabled(boolean b) {
    this.actionBar.setEnabled(b);
  }
}
