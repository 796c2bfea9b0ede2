package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell as a list, one line per part of the value split at '|' or line breaks.
 */
public class MultiLineTableCellRenderer extends JList implements TableCellRenderer
{
  private boolean bold = false;

  public MultiLineTableCellRenderer()
  {
    this(false);
  }

  public MultiLineTableCellRenderer(boolean aBold)
  {
    bold = aBold;
    setOpaque(true);
    setForeground(UIManager.getColor("TableHeader.foreground"));
    setBackground(new Color(225, 225, 225));
    setBorder(new HeaderCellBorder());
    // The default list renderer is a JLabel, so its text can be centred horizontally.
    ListCellRenderer _listRenderer = getCellRenderer();
    ((JLabel) _listRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    setCellRenderer(_listRenderer);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
      int columnIndex)
  {
    setToolTipText(value == null ? null : value.toString());
    setFont(bold ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
    // A null value shows as one blank line instead of an empty list.
    String _s = value == null ? " " : value.toString();
    // Splits at '|' or a line break, so "A|B\nC" gives three lines; trailing empty parts are
    // dropped, so "A|" gives one.
    String[] _sArr = _s.split("[\\|\\n]");
    // create a vector to hold the split strings
    Vector vector = new Vector();
    // loop over array and add strings to vector
    for (int i = 0; i < _sArr.length; i++)
    {
      vector.addElement(_sArr[i]);
    }
    setListData(vector);
    // One list instance is reused for every cell; it is refilled on every call.
    return this;
  }
}
