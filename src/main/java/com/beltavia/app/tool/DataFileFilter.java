/*
 * File chooser filter that shows directories plus files whose absolute path ends in the qdd, xml
 * or csv extension held in its fields, so the same fields drive both matching and the label.
 */
package com.beltavia.app.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accept qdd, xml, csv data files
 */
class DataFileFilter extends FileFilter {
	final MainController controller;

	private String qddExtension = ".qdd";
	private String xmlExtension = ".xml";
	private String csvExtension = ".csv";

	public DataFileFilter (MainController controller) {
		this.controller = controller; 
	}

	public boolean accept(File f) {
		// Directories always pass so the chooser can still browse into them.
		if (f.isDirectory()) {
			return true;
		}
		String pathName = f.getAbsolutePath ();

		return CopyrightText.endsWithAny (pathName, qddExtension, xmlExtension, csvExtension);
	}

	public String getDescription() {
		return "Snapform Data files (" + qddExtension + "; " + xmlExtension + "; " + csvExtension + ")";
	}
}
