/*
 * Process-wide switch that, when enabled, maps colours to grays by weighted luminance; when
 * disabled, colours pass through unchanged.
 */
package unnamed;

import java.awt.Color;

public final class GrayscaleSettings {

	private static GrayscaleSettings instance;

	private boolean enabled = false;

	private GrayscaleSettings() {
	}

	public static GrayscaleSettings getInstance() {
		if (instance == null) {
			instance = new GrayscaleSettings();
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Color toGrayscale(Color color) {
		if (enabled) {
			// The weights add up to 1, so gray stays within 0 to 255; pure red (255, 0, 0) gives
			// 76. The result is opaque whatever the input alpha.
			int gray = (int) (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue());
			return new Color(gray, gray, gray);
		}
		return color;
	}
}
