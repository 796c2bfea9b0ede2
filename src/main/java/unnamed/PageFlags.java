/*
 * Holds six independent on/off page options, all false on construction, each with a plain getter
 * and setter. The fields are package-private, so code in this package can also read and write them
 * directly.
 */
package unnamed;

public class PageFlags {
	boolean header;
	boolean footer;
	boolean margins;
	boolean borders;
	boolean grid;
	boolean shading;
	
	public PageFlags() {
		super();
	}
	
	public boolean getHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean getFooter() {
		return footer;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}

	public boolean getMargins() {
		return margins;
	}

	public void setMargins(boolean margins) {
		this.margins = margins;
	}

	public boolean getBorders() {
		return borders;
	}

	public void setBorders(boolean borders) {
		this.borders = borders;
	}

	public boolean getGrid() {
		return grid;
	}

	public void setGrid(boolean grid) {
		this.grid = grid;
	}

	public boolean getShading() {
		return shading;
	}

	public void setShading(boolean shading) {
		this.shading = shading;
	}
}
