/*
 * PanelBuilder that adds labels and recolours them before returning them, so callers can still
 * adjust or position each label.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JLabel;

/** Class extends PanelBuilder, and adds colour label creation */
class StyledPanelBuilder extends PanelBuilder {
   /**
    * Both colours are static and shared by every builder instance.
    */
   private static Color navyColor = new Color(0, 0, 128);
   private static Color redColor = new Color(255, 0, 0);

   public StyledPanelBuilder(FormLayout layout) {
      super(layout);
   }

   public JLabel addNavyLabel(String labelText, CellConstraints cc) {
      // The label is added to the panel first, so the colour change applies to the component
      // already placed.
      JLabel c = super.addLabel(labelText, cc);
      c.setForeground(navyColor);
      return c;
   }

   public JLabel addRedLabel(String labelText, CellConstraints cc) {
      JLabel c = super.addLabel(labelText, cc);
      c.setForeground(redColor);
      return c;
   }
}
