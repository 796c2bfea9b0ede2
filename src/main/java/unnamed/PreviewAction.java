/*
 * Dispatches one preview command string to the owning dialog: close, print, page navigation or
 * zoom. Each navigation command is followed by updateControls, so the page label and button
 * enablement match the new page. Zoom commands step by 0.2 and leave the controls untouched. An
 * unrecognized command does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviewAction extends AbstractAction {
	private final String command;
	final PrintPreviewDialog dialog;

	PreviewAction(PrintPreviewDialog dialog, String command) {
		this.dialog = dialog;
		this.command = command;
	}

	public void actionPerformed(ActionEvent e) {
		if (command.equals("previewClose")) {
			dialog.dispose();
		} else if (command.equals("previewPrint")) {
			dialog.print();
		} else if (command.equals("previewFirstPage")) {
			dialog.pageView.setPageIndex(0);
			dialog.updateControls();
		} else if (command.equals("previewPrevPage")) {
			dialog.pageView.shiftPage(-1);
			dialog.updateControls();
		} else if (command.equals("previewNextPage")) {
			dialog.pageView.shiftPage(1);
			dialog.updateControls();
		} else if (command.equals("previewLastPage")) {
			dialog.pageView.setPageIndex(dialog.pageView.getLastPageIndex());
			dialog.updateControls();
		} else if (command.equals("previewZoomIn"))
			dialog.pageView.adjustZoom(0.2);
		else if (command.equals("previewZoomOut"))
			dialog.pageView.adjustZoom(-0.2);
	}
}
