/*
 * Adds two pixels of horizontal padding inside whatever border the default renderer chose for the
 * cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class PaddedTableCellRenderer extends DefaultTableCellRenderer
{
  private Border paddingBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int rowIndex, int columnIndex)
  {
    JComponent rendererComponent = (JComponent) super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, rowIndex, columnIndex);
    // The default renderer sets a new border on every call, so wrapping it here does not pile up
    // padding from cell to cell.
    rendererComponent.setBorder(BorderFactory.createCompoundBorder(rendererComponent.getBorder(), paddingBorder));
    return rendererComponent;
  }
}
