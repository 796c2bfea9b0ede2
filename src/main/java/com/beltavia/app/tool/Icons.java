package com.beltavia.app.tool;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shared icons.
 */
public final class Icons {

	/** A blank 16x16 icon that keeps menu item texts aligned when an item has no icon. */
	public static final Icon emptyMenuIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	private Icons() {
	}
}
