/*
 * Paints a tool bar entirely with its GradientToolBar's background image, drawn nine-slice with
 * zero insets over the component.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToolBarUI;

class GradientToolBarUI extends BasicToolBarUI {

	final GradientToolBar toolBar;

	GradientToolBarUI(GradientToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void paint(Graphics graphics, JComponent component) {
		ImageUtils.paintNineSlice(graphics, component, new Insets(0, 0, 0, 0), toolBar.backgroundImage);
	}
}
