/*
 * Saves the controller's current document to one file and reports the result. doWork picks the
 * archival or binary save and keeps its boolean result; onFinished then reloads the current
 * document on success or shows an error naming the file path.
 */
package com.beltavia.app.tool;

import java.io.File;

import unnamed.ModalWaitDialog;

/**
 * Saves the current document as a standard or archival file while a modal wait dialog is shown.
 */
class SaveTask extends ModalWaitDialog {
	final MainController controller;
	private boolean success;
	private File file;
	private boolean archiveMode;
	public SaveTask (MainController controller, File file, boolean archive) {
		this.controller = controller;
		this.file = file;
		this.archiveMode = archive;
		this.success = false;		
	}
	protected void doWork () {		
		if (archiveMode) {
			success = controller.model.getDocument().saveQdfeAsFile(file);
		}
		else {			
			success = controller.model.getDocument().saveBinaryAsFile(file);
		}
	}
	protected void onFinished() {	
		if (success) {
			controller.reloadCurrent ();
		}
		else {			
			Dialogs.showError(MainController.text("UnableToSaveFile") + ":\n" + file.getAbsolutePath ());
		}
	}
	/**
	 * Stays false until doWork has completed a successful save.
	 */
	public boolean isSaved () {
		return success;
	}
}
