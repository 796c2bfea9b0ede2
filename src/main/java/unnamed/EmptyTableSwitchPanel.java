/*
 * Shows one of two components in the centre of a border layout, depending on whether a table has
 * rows. The constructor searches the non-empty component for a JTable, listens to that table's
 * model and picks the first child. After that, every model event repeats the same check. When no
 * table is found, no listener is registered and neither component is added.
 */
package unnamed;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This panel finds a JTable in componentToShowIfTableIsNotEmpty (or the component itself) and checks if the table has any rows.
 * <ul>
 * <li>If it has no rows, the componentToShowIfTableIsEmpty will be displayed</li>
 * <li>If it has rows the componentToShowIfTableIsNotEmpty will be displayed.</li>
 * </ul>
 * 
 */

public class EmptyTableSwitchPanel extends JPanel implements TableModelListener
{
  private static final Logger LOGGER = Logger.getLogger( EmptyTableSwitchPanel.class.getName() );
  
  private JTable table;
  private JComponent componentToShowIfTableIsNotEmpty;
  private JComponent componentToShowIfTableIsEmpty;

  public EmptyTableSwitchPanel(Border border, JComponent componentToShowIfTableIsNotEmpty, JComponent componentToShowIfTableIsEmpty)
  {
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);
    setBorder(border != null ? border : Borders.EMPTY_BORDER);
    
    // Any exception from the search is logged as a warning and leaves the table null instead of
    // failing construction.
    try {
      this.table = (JTable) findTable(componentToShowIfTableIsNotEmpty);
    }catch(Exception _ex) {
      LOGGER.log(Level.WARNING, "Unexpected.", new Exception("Unable to find a table inside of 'componentToShowIfTableIsNotEmpty'. Message: "+_ex.getMessage()));
      this.table = null;
    }
        
    this.componentToShowIfTableIsNotEmpty = componentToShowIfTableIsNotEmpty;
    this.componentToShowIfTableIsEmpty = componentToShowIfTableIsEmpty;
    if (table != null)
    {
      table.getModel().addTableModelListener(this);
      updateVisibleComponent();
    }
  }

  /**
   * Depth-first search that returns the argument itself if it is a JTable. Otherwise it walks the
   * children in index order and descends into each container before the next sibling, so a table
   * inside a scroll pane's viewport is reached. The first table found wins, and null means none.
   */
  private Object findTable(Object data)
  {
    Object result = null;
    if (data instanceof JTable) result = data;
    else if (data instanceof Container)
    {
      Container container = (Container) data;
      for (int i=0; i < container.getComponentCount(); i++)
      {
        Component component = container.getComponent(i);
        if (component instanceof JTable)
        {
          result = component;
          break;
        }
        else if (component instanceof Container)
        {
          Object tmpResult = findTable(component);
          if (tmpResult != null)
          {
            result = tmpResult;
            break;
          }
        }
      }
    }
    return result;
  }

  @Override
  public void tableChanged(TableModelEvent e)
  {
    updateVisibleComponent();
  }
  
  private void updateVisibleComponent()
  {
    // Uses the table's row count. The child is replaced only when the one at index 0 differs, so
    // repeated events with the same outcome cause no relayout. revalidate and repaint make a swap
    // visible once the panel is on screen.
    if (table.getRowCount() > 0)
    {
      if (getComponentCount()==0 || getComponent(0) != componentToShowIfTableIsNotEmpty)
      {
        removeAll();
        add(componentToShowIfTableIsNotEmpty, BorderLayout.CENTER);
        revalidate();
        repaint();
      }
    }
    else
    {
      if (getComponentCount()==0 || getComponent(0) != componentToShowIfTableIsEmpty)
      {
        removeAll();
        add(componentToShowIfTableIsEmpty, BorderLayout.CENTER);
        revalidate();
        repaint();
      }
    }
  }
}
