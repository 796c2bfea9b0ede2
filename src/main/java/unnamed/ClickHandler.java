/*
 * Opens the table's listing on a left double click, deferred to the event queue, and ignores every
 * click while the table is compact.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ClickHandler extends MouseAdapter{

	final FormTable form;
	
	protected ClickHandler(final FormTable form) {
		this.form = form;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if(form.compact) return;
		if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			SwingUtilities.invokeLater(new Runnable() {			
				@Override
				public void run() {
					form.showListing();
				}
			});
		}
	}
	
}
