/*
 * On first opening, fits the page to the now-sized window and centers it; on closing, removes the
 * dialog's preview actions.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PreviewWindowListener extends WindowAdapter {
	final PrintPreviewDialog dialog; 
	
	PreviewWindowListener(PrintPreviewDialog dialog) {
		this.dialog = dialog;
	}

	public void windowOpened(WindowEvent e) {
		dialog.pageView.zoomToFit();
		dialog.pageView.centerInParent();
    }

	public void windowClosing(WindowEvent e) {
	    dialog.unregisterActions();
	}
}
