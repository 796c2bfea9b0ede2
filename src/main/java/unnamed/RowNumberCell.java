/*
 * Draws the selector cell for one table row: the row number, optionally after the table
 * description, on a background coloured by selection state. The cell keeps its unscaled rectangle
 * in table coordinates and derives its pixel bounds from it in updateBounds. Selection and focus
 * are read live from the table's ListSelectionModel and SingleSelectionModel.
 * RowNumberCellListener writes those models on clicks and shares this cell's index and hover and
 * press flags. After release clears the table and models, paint and the selection queries cannot
 * be used.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SingleSelectionModel;

import com.beltavia.app.tool.ColorTool;

public class RowNumberCell extends JComponent {

	private Color normalColor;
	private Color focusedColor;
	private Color selectedColor;
	private static Color borderColor = new Color(128, 128, 128);
	private double scaleX;
	private double scaleY;
	/**
	 * Unscaled geometry fixed at construction; getFloatBounds returns this same object.
	 */
	private final Rectangle2D.Float bounds;
	/**
	 * The model row shown; package-visible so the listener can read it.
	 */
	int index;
	private static Font labelFont = new Font("Dialog", Font.PLAIN, 10);
	ListSelectionModel selectionModel;
	private SingleSelectionModel singleSelection;
	private Theme2 theme;
	/**
	 * Table description, put in front of the number when non-null.
	 */
	private String prefix;
	/**
	 * Added to index for display only; offset 1 and index 0 show 1.
	 */
	private int offset;
	private FormTable2 context;
	boolean hovered, pressed;

	/**
	 * The selection models are captured once here, so the cell keeps using these instances.
	 */
	public RowNumberCell(FormTable2 parent, float x, float y, float width,
			float height, int index) {
		scaleX = 1.0D;
		scaleY = 1.0D;
		prefix = null;
		offset = 0;
		this.context = parent;
		theme = context.getStyleSet();
		selectionModel = context.getSelectionModel();
		singleSelection = context.getSingleSelection();
		bounds = new Rectangle2D.Float(x, y, width, height);
		this.index = index;
		prefix = context.getDescription();
		// Each cell keeps the colours of its own table's theme.
		normalColor = theme.getRowSelectorColor();
		focusedColor = theme.getFocusedRowSelectorColor();
		selectedColor = theme.getSelectedRowSelectorColor();
		addMouseListener(new RowNumberCellListener(this));
	}

	public void release() {
		selectionModel = null;
		singleSelection = null;
		theme = null;
		context = null;

		FocusListener afocuslistener[] = getFocusListeners();
		for (int i = 0; i < afocuslistener.length; i++)
			removeFocusListener(afocuslistener[i]);

		KeyListener akeylistener[] = getKeyListeners();
		for (int j = 0; j < akeylistener.length; j++)
			removeKeyListener(akeylistener[j]);

		MouseListener amouselistener[] = getMouseListeners();
		for (int k = 0; k < amouselistener.length; k++)
			removeMouseListener(amouselistener[k]);
	}

	public Rectangle2D getFloatBounds() {
		return bounds;
	}

	public boolean isRowSelected() {
		return selectionModel.isSelectedIndex(index);
	}

	public boolean isFocusedRow() {
		// Focused means the single selection has a selection and its index equals this row.
		return singleSelection.isSelected()
				&& singleSelection.getSelectedIndex() == index;
	}

	/**
	 * Repaints only when the index actually changes.
	 */
	public void setIndex(int i) {
		if (index != i) {
			index = i;
			repaint();
		}
	}

	/**
	 * Scales x, y, width and height separately and truncates each to int; an x of 10.5 at scale
	 * 1.5 becomes 15.
	 */
	public void updateBounds(double widthMult, double heightMult) {
		int x = (int) (bounds.getX() * widthMult);
		int y = (int) (bounds.getY() * heightMult);
		int w = (int) (bounds.getWidth() * widthMult);
		int h = (int) (bounds.getHeight() * heightMult);
		scaleX = widthMult;
		scaleY = heightMult;
		// The stored float rectangle is left unchanged, so each rescale starts again from the
		// unscaled geometry.
		super.setBounds(x, y, w, h);
	}

	/**
	 * With prefix "Item", offset 1 and index 2 the label is "Item 3".
	 */
	private String getLabelText() {
		if (prefix != null)
			return prefix + " " + String.valueOf(offset + index);
		else
			return String.valueOf(offset + index);
	}

	public void paint(Graphics g) {
		// Nothing is painted, not even the background, unless the table is layered.
		if (!isVisible() || !context.isLayered())
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		paintBackground(g2);
		Rectangle rectangle = new Rectangle(0, 0, getWidth(), getHeight());
		// Fits the label outline into the inset box the same way ExpandButton fits its glyph.
		rectangle.grow(-rectangle.width / 6, -rectangle.height / 4);
		GlyphVector glyphvector = labelFont.createGlyphVector(
				g2.getFontRenderContext(), getLabelText());
		GeneralPath generalpath = new GeneralPath(glyphvector.getOutline(0.0F,
				0.0F));
		Rectangle2D glyphrect = generalpath.getBounds2D();
		double d = rectangle.getHeight() / glyphrect.getHeight();
		generalpath.transform(AffineTransform.getScaleInstance(d, d));
		if (generalpath.getBounds2D().getWidth() > rectangle.getWidth())
			generalpath.transform(AffineTransform.getScaleInstance(rectangle
					.getWidth()
					/ generalpath.getBounds2D().getWidth(), 1.0D));
		generalpath.transform(AffineTransform.getTranslateInstance((rectangle
				.getX() - generalpath.getBounds2D().getX())
				+ (rectangle.getWidth() - generalpath.getBounds2D().getWidth())
				/ 2D, (rectangle.getY() - generalpath.getBounds2D().getY())
				+ (rectangle.getHeight() - generalpath.getBounds2D()
						.getHeight()) / 2D));
		if (pressed)
			g2.translate(1, 1);
		// White text on a selected background, black otherwise.
		g2.setColor(!isRowSelected() ? Color.BLACK : Color.WHITE);
		g2.fill(generalpath);
		g2.dispose();
	}

	/**
	 * Selected wins over focused, and focused over normal; hover then brightens whichever colour
	 * was picked.
	 */
	private void paintBackground(Graphics2D g2d) {
		Color color = normalColor;
		if (isFocusedRow())
			color = focusedColor;
		if (isRowSelected())
			color = selectedColor;
		if (hovered) {
			color = ColorTool.brighten(color, 1.2D);
		}
		g2d.setColor(color);
		// Corner arcs are 6 wide and 4 high; the minus one keeps the stroke inside the component.
		g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 4);
		g2d.setColor(borderColor);
		g2d.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10F));
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 4);
	}

	public void setOffset(int i) {
		offset = i;
	}
}
