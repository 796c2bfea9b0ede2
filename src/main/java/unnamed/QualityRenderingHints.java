/*
 * Builds one shared set of rendering hints once, in a static initializer, that asks for bilinear
 * interpolation, antialiasing, dithering and quality rendering, colour and text metrics.
 */
package unnamed;

import java.awt.RenderingHints;

/**
 * Convenient constant for quality rendering.
 */
public class QualityRenderingHints {

	/**
	 * Not final, so every caller shares this one instance.
	 */
	public static RenderingHints hints = null;

	static {
		hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}
}
