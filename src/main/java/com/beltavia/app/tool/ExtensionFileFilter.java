package com.beltavia.app.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
	final MainController controller;
	
	private String extension;
	private boolean archival = false;
	
	public ExtensionFileFilter (MainController controller, String extension){
		this(controller, extension, false);
	}

	public ExtensionFileFilter (MainController controller, String extension, boolean archival){
		this.controller = controller; 
		this.extension = extension;
		this.archival = archival;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String pathName = f.getAbsolutePath ();
		return CopyrightText.endsWith(pathName, extension);
	}

	/**
	 * The extension is compared case-insensitively. The archival flag only changes the .qdf
	 * description.
	 */
	public String getDescription() {
		if (extension.equalsIgnoreCase(".qdf")) {
			if (archival) {
				return "Snapform files QDF/A (.qdf)";
			}
			else {
				return "Snapform files (.qdf)";
			}			
		}
		else if (extension.equalsIgnoreCase(".qdd")) {
			return "Snapform Data files (.qdd)";
		}
		else if (extension.equalsIgnoreCase(".xml")) {
			return "Snapform XML Data files (.xml)";
		}
		else if (extension.equalsIgnoreCase(".pdf")) {
			return "Adobe PDF files (.pdf)";
		}
		else if (extension.equalsIgnoreCase(".csv")) {
			return "CSV (Comma delimited) Data files (.csv)";
		}
		else {
			return "Wrong Filter !!!";
		}
	}
	
	/**
	 * replace (or add) extension to a given path name
	 * @param pathName given File Pathname
	 * @return modified file pathname 
	 */
	public String replaceExtension (String pathName) {
		// Text is stripped only when the last dot is past the start of the file name. So ".profile" keeps its text
		// and gets the extension appended, while "a.txt" with ".qdf" becomes "a.qdf".
		int nPos = pathName.lastIndexOf('.');
		int nSep = Math.max(pathName.lastIndexOf('/'), pathName.lastIndexOf(File.separatorChar));
		if (nPos > nSep + 1) {
			pathName = pathName.substring(0, nPos);
		}
		pathName = pathName + extension;
		return pathName;
	}
}
