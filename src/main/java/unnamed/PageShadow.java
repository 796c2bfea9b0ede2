package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints the drop shadow along the right and bottom edges of a page, in page units.
 */
final class PageShadow {

	private static final float SIZE = 4f;

	private static final Color[] SHADES = new Color[] {
		new Color(0, 0, 0, 64), new Color(0, 0, 0, 40), new Color(0, 0, 0, 24), new Color(0, 0, 0, 10)
	};

	private PageShadow() {
	}

	/** Draws the shadow of a page of the width w and the height h. */
	static void draw(Graphics2D g, float w, float h) {
		Color old = g.getColor();
		float step = SIZE / SHADES.length;
		for (int i = 0; i < SHADES.length; i++) {
			float d = i * step;
			g.setColor(SHADES[i]);
			g.fill(new java.awt.geom.Rectangle2D.Float(w + d, SIZE, step, h - SIZE + d));
			g.fill(new java.awt.geom.Rectangle2D.Float(SIZE, h + d, w - SIZE + d, step));
		}
		g.setColor(old);
	}
}
