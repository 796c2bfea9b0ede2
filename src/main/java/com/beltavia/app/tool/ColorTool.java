package com.beltavia.app.tool;

import java.awt.Color;

/**
 * Color helpers.
 */
public final class ColorTool {

	private ColorTool() {
	}

	/**
	 * Multiplies red, green and blue by the factor, capped at 255; alpha is kept. A factor of 1.2
	 * makes (100, 200, 250) into (120, 240, 255).
	 */
	public static Color brighten(Color color, double factor) {
		return new Color(scale(color.getRed(), factor), scale(color.getGreen(), factor),
				scale(color.getBlue(), factor), color.getAlpha());
	}

	private static int scale(int component, double factor) {
		return Math.min(255, (int) Math.round(component * factor));
	}
}
