package unnamed;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

class MouseWheelScroller implements MouseWheelListener {

	private Component target;
	private Adjustable scrollBar;
	
	ZoomLevel scrollModel;
	int pendingUnits;
	boolean scheduled;

	final CardPanel2 container;
	
	public MouseWheelScroller(CardPanel2 container, ZoomLevel model, Component target, Adjustable scrollBar) {
		super();
		this.container = container; 
		pendingUnits = 0;
		scheduled = false;
		this.scrollModel = model;
		this.target = target;
		this.scrollBar = scrollBar;
		// The scroller registers itself on the target while being constructed.
		this.target.addMouseWheelListener(this);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// control + wheel zooms
		if (e.isControlDown()) {
			// The rotation is negated so that wheel-up, a negative rotation, zooms in.
			final int units = - e.getWheelRotation();
			if (units == 0)
				return;
			// Units accumulate across events until the queued task applies their total and resets
			// it.
			pendingUnits += units;
			if (scheduled)
				return;
			// Set before queueing, so wheel events that arrive until the task runs only add units.
			scheduled = true;
			// schedule zoom at end of event queue
			Runnable scheduler = new Runnable() {
				public void run() {
					final int ZOOM_FACTOR = 10;
					// set zoom mode
					scrollModel.setMode(ZoomLevel.ZOOM_FREE);
					// get current percent
					final int percent = scrollModel.getPercent();
					// compute and update new zoom level
					scrollModel.setPercent(Math.min(500, Math.max(25, percent + (pendingUnits * ZOOM_FACTOR))));
					// reset pending units
					pendingUnits = 0;
					scheduled = false;
				}
			};
			SwingUtilities.invokeLater(scheduler);

		} else {
				// Only unit scrolls are handled, and block scrolls are ignored.
				if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					// shift + wheel switches pages
					if (e.isShiftDown()) {
						// With shift held, positive units move to the next page and negative units
						// to the previous one.
						if (e.getUnitsToScroll() > 0)	container.mainModule.getPageSelectionModel().nextPage();
						if (e.getUnitsToScroll() < 0)	container.mainModule.getPageSelectionModel().previousPage();
					} else {
						// scroll page
						int amount = e.getUnitsToScroll() * scrollBar.getUnitIncrement();
						scrollBar.setValue(scrollBar.getValue() + amount);
					}
				}
		}
	}
	
}
