/*
 * Renders table cells as labels. When the value is a Case, the label shows an icon chosen by
 * isActive, the case text, a left indent and a background that tells a focused selection from an
 * unfocused one. Other values keep the default rendering from super.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class AttachmentCellRenderer extends DefaultTableCellRenderer {
  private static ImageIcon warnIcon = Resources2.getIcon("CaseStatus_WARN.icon");
  private static ImageIcon errorIcon = Resources2.getIcon("CaseStatus_ERR.icon");

  private static Color unfocusedBackground = Color.LIGHT_GRAY;

  public AttachmentCellRenderer() {
  }

  @Override
 public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

  // super covers label text
  JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

  if (value instanceof Case) {
    Case c = (Case) value;
    
    label.setIconTextGap(10);
    // Active cases get the error icon; every other case gets the warning icon.
    label.setIcon (c.isActive() ? errorIcon : warnIcon);
    label.setText(c.getText());
    
    // This empty border gives eight pixels of left padding and replaces the border super set for
    // focus.
    label.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));

    // The background is set on this renderer, which is the same label super returned. A selected
    // but unfocused cell gets light gray instead of the table's selection color.
    if (isSelected) {
      if (hasFocus) {
        this.setBackground(table.getSelectionBackground());
      } else {
        this.setBackground(unfocusedBackground);
      }
    } else {
      this.setBackground(table.getBackground());
    }
  }
  return label;
}
}
