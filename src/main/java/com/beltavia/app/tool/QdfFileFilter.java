/*
 * File chooser filter that shows directories and files whose absolute path ends in .qdf or .qdft,
 * with the description built from the same two extension fields.
 */
package com.beltavia.app.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accept qdf and qdft files
 */
class QdfFileFilter extends FileFilter {
	final MainController controller;
	
	private String qdfExtension = ".qdf";
	private String qdftExtension = ".qdft";

	public QdfFileFilter (MainController controller) {
		this.controller = controller; 
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String pathName = f.getAbsolutePath ();
		return CopyrightText.endsWithAny (pathName, qdfExtension, qdftExtension);
	}

	public String getDescription() {
		return "Snapform files (" + qdfExtension + "; " + qdftExtension + ")";
	}
}
