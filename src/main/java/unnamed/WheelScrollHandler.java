/*
 * Handles the mouse wheel on the preview background. With Ctrl held, wheel rotation zooms, and a
 * burst of events is merged into one adjustZoom call. Otherwise, unit scrolls move the vertical
 * scrollbar when it is visible, or turn one page per event when it is not.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

class WheelScrollHandler implements MouseWheelListener {
	final PrintPreviewDialog dialog;
	private Component component;
	private Adjustable scrollBar;
	int pendingSteps;
	boolean scrolling;
	
	public WheelScrollHandler(PrintPreviewDialog dialog, Component component, Adjustable sb) {
		this.dialog = dialog;
		pendingSteps = 0;
		scrolling = false;
		this.component = component;
		this.scrollBar = sb;
		this.component.addMouseWheelListener(this);
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.isControlDown()) {
			// Rotation is negated so wheel-up zooms in; three notches up before the task runs give
			// pendingSteps 3 and a single zoom change of +0.6.
			int pageSteps = -e.getWheelRotation();
			if (pageSteps != 0) {
				pendingSteps += pageSteps;
				if (scrolling)
					return;
				// Set before queueing, so events that arrive until the task runs only add steps.
				scrolling = true;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialog.pageView.adjustZoom(pendingSteps * 0.2);
						pendingSteps = 0;
						scrolling = false;
					}
				});
			}
		} else if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			if (scrollBar instanceof Component && ((Component) scrollBar).isVisible()) {
				int delta = e.getUnitsToScroll() * scrollBar.getUnitIncrement();
				scrollBar.setValue(scrollBar.getValue() + delta);
			} else {
				// Page turning ignores the magnitude: any positive amount moves one page forward.
				if (e.getUnitsToScroll() > 0) {
					dialog.pageView.shiftPage(1);
					dialog.updateControls();
				}
				if (e.getUnitsToScroll() < 0) {
					dialog.pageView.shiftPage(-1);
					dialog.updateControls();
				}
			}
		}
	}
}
