/*
 * File chooser filter that shows directories and files whose absolute path ends in .xml or .csv,
 * labelled as data files with the same two extension fields.
 */
package com.beltavia.app.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class XmlCsvFileFilter extends FileFilter {
	final MainController controller;

	private String xmlExtension = ".xml";
	private String csvExtension = ".csv";

	public XmlCsvFileFilter (MainController controller) {
		this.controller = controller; 
	}

	public boolean accept(File f) {
		// directories are always accepted
		if (f.isDirectory()) {
			return true;
		}
		String pathName = f.getAbsolutePath ();
		return CopyrightText.endsWithAny (pathName, xmlExtension, csvExtension);
	}

	public String getDescription() {
		return "Snapform Data files (" + xmlExtension + "; " + csvExtension + ")";
	}
}
