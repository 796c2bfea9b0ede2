package com.beltavia.app.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the image files that can be loaded into an image field.
 */
public class ImageFileFilter extends FileFilter {

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return CopyrightText.endsWithAny(f.getName(), ".png", ".jpg", ".jpeg", ".gif", ".bmp");
	}

	public String getDescription() {
		return "Images (.png, .jpg, .jpeg, .gif, .bmp)";
	}
}
