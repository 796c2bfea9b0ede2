/*
 * File chooser filter that shows directories, so users can browse, and files whose names end in
 * .pdf in any letter case.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PdfFileFilter extends FileFilter {

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// The length > 4 test rejects a file named only ".pdf".
		if (f.getName().length() > 4 && ".pdf".equalsIgnoreCase(f.getName().substring(f.getName().length() - 4, f.getName().length()))) {
			return true;
		}

		return false;
	}

	public String getDescription() {

		return "PDF Files (*.pdf)";
	}

}
