/*
 * Supplies FontMetrics for one font and render context. Ascent, descent and leading are measured
 * once in the constructor and cached, while widths are measured again on each call from the font's
 * string bounds. The max-ascent and max-descent getters return the same cached values as the plain
 * ones.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

public class CachedFontMetrics extends FontMetrics {
	private Font font;
	private FontRenderContext fontRenderContext;
	private int ascent;
	private int descent;
	private int leading;
	private static final char[] chars = new char[256];

	static {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) i;
		}
	}

	public CachedFontMetrics(Font font, FontRenderContext fontRenderContext) {
		super(font);
		this.font = font;
		this.fontRenderContext = fontRenderContext;

		// The line metrics are taken over all char codes 0 to 255 rather than any one string, and
		// the float results are truncated to int below.
		LineMetrics lm = font.getLineMetrics(chars, 0, chars.length, fontRenderContext);
		ascent = (int) lm.getAscent();
		descent = (int) lm.getDescent();
		leading = (int) lm.getLeading();
	}

	public int stringWidth(String str) {
		return (int) font.getStringBounds(str, fontRenderContext).getWidth();
	}

	public int getAscent() {
		return ascent;
	}

	public int getMaxAscent() {
		return ascent;
	}

	public int getDescent() {
		return descent;
	}

	public int getMaxDescent() {
		return descent;
	}

	public int getLeading() {
		return leading;
	}

	public int getMaxAdvance() {
		return (int) font.getMaxCharBounds(fontRenderContext).getWidth();
	}

	public int charWidth(char aChar) {
		return (int) font.getStringBounds(new Character(aChar).toString(), fontRenderContext).getWidth();
	}

	public int charsWidth(char[] data, int offset, int length) {
		// The third argument is offset + length because getStringBounds takes a begin index and a
		// limit, not a count.
		return (int) font.getStringBounds(data, offset, offset + length, fontRenderContext).getWidth();
	}
}
