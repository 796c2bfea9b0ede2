/*
 * Draws a small rounded button bearing a plus sign just past the last row of a FormTable2, and
 * reports left clicks to that table. A mouse listener installed at construction tracks hover and
 * press state. On a left click it stores the event and calls fireStateChanged, which passes a
 * ChangeEvent with this button as its source to the table's stateChanged. updateBounds places the
 * button from the table rectangle and the last row's selector bounds, so it has to run again after
 * each rescale or row change. fireStateChanged, updateBounds and paint all dereference the table,
 * so none of them may be called after release clears it.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

import com.beltavia.app.tool.ColorTool;

public class ExpandButton extends JComponent {
	/**
	 * Static, so every button shares this grey; the row number cells outline themselves with the
	 * same value.
	 */
	private static Color borderColor = new Color(128, 128, 128);
	/**
	 * The owning table, read for theme, geometry and the dynamic flag, and the target of change
	 * notifications; null after release.
	 */
	private FormTable2 context;
	/**
	 * The most recent left click, stored before the table is notified so the table can read it
	 * during stateChanged; null until the first click.
	 */
	MouseEvent lastClick;
	/**
	 * hovered brightens the background and pressed shifts the glyph one pixel down and right; both
	 * are package-visible and set only by the listener in initialize.
	 */
	boolean hovered, pressed;

	/**
	 * parent must be non-null, because initialize reads its theme straight away.
	 */
	public ExpandButton(FormTable2 parent) {
		this.context = null;
		this.lastClick = null;
		this.context = parent;
		initialize();
	}

	private void initialize() {
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		Theme2 theme = context.getStyleSet();
		setForeground(Color.BLACK);
		// Uses the same idle colour as the row selectors, so the button matches them.
		setBackground(theme.getRowSelectorColor());
		setFont(new Font("Dialog", Font.PLAIN, 10));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseevent) {
				// Only the left button counts as a click.
				if (mouseevent.getButton() == MouseEvent.BUTTON1) {
					lastClick = mouseevent;
					fireStateChanged();
				}
			}

			// 按下新增按钮时文字偏移一个像素
			public void mousePressed(MouseEvent mouseevent) {
				if (mouseevent.getButton() == MouseEvent.BUTTON1) {
					pressed = true;
					// Each state change repaints at once so the pressed offset or hover colour
					// shows without waiting for another event.
					invalidate();
					repaint();
				}
			}

			// 释放新增按钮时文字复位
			public void mouseReleased(MouseEvent mouseevent) {
				if (mouseevent.getButton() == MouseEvent.BUTTON1) {
					pressed = false;
					invalidate();
					repaint();
				}
			}

			public void mouseEntered(MouseEvent mouseevent) {
				hovered = true;
				invalidate();
				repaint();
			}

			public void mouseExited(MouseEvent mouseevent) {
				hovered = false;
				// Clearing pressed on exit stops a press dragged outside from leaving the glyph
				// offset when the release happens elsewhere.
				pressed = false;
				invalidate();
				repaint();
			}

		});
	}

	/**
	 * Removes every focus, key and mouse listener, including the one added in initialize, so the
	 * button stops reacting to input before the table reference is dropped.
	 */
	public void release() {
		FocusListener afocuslistener[] = getFocusListeners();
		for (int i = 0; i < afocuslistener.length; i++)
			removeFocusListener(afocuslistener[i]);

		KeyListener akeylistener[] = getKeyListeners();
		for (int j = 0; j < akeylistener.length; j++)
			removeKeyListener(akeylistener[j]);

		MouseListener amouselistener[] = getMouseListeners();
		for (int k = 0; k < amouselistener.length; k++)
			removeMouseListener(amouselistener[k]);

		context = null;
	}

	public void fireStateChanged() {
		context.stateChanged(new ChangeEvent(this));
	}

	/**
	 * The layout axis decides placement: 2 units past the farther edge of the table or of the last
	 * selector, then scaled. For example, vertical mode with table maxY 100, selector maxY 90 and
	 * scaleY 1.5 gives yy = (2 + 100) * 1.5 = 153.
	 */
	public void updateBounds(double scaleX, double scaleY) {
		Rectangle2D tableBounds = context.getRectangle();
		int xx, yy, ww, hh;
		// Assumes the table has at least one row: the last row's selector fixes the button's size
		// and its position across the layout axis.
		Rectangle2D selectorBounds = context.getLastRow().getSelectorBounds();
		if (context.isVerticalMode()) {
			xx = (int) (selectorBounds.getX() * scaleX);
			yy = (int) ((2D + Math.max(tableBounds.getMaxY(), selectorBounds.getMaxY())) * scaleY);
			ww = (int) (selectorBounds.getWidth() * scaleX);
		} else {
			xx = (int) ((2D + Math.max(tableBounds.getMaxX(), selectorBounds.getMaxX())) * scaleX);
			yy = (int) (selectorBounds.getY() * scaleY);
			ww = (int) (selectorBounds.getHeight() * scaleX);
		}
		// In both modes the height is the selector height scaled by scaleY.
		hh = (int) (selectorBounds.getHeight() * scaleY);
		setBounds(xx, yy, ww, hh);
	}

	/**
	 * paint turns this text into an outline and scales it to the button, rather than drawing it as
	 * text.
	 */
	String getLabel() {
		return "+";
	}

	@Override
	public void paint(Graphics g) {
		// Nothing is painted, not even the background, unless the table is dynamic.
		if (context.isDynamic() && isVisible()) {
			// Paints on a copy of the Graphics so that rendering hints, the press translation and
			// the colour do not leak back to the caller; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
					RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			paintBackground(g2);
			Rectangle rectangle = new Rectangle(0, 0, getWidth(), getHeight());
			// Insets the glyph box by a sixth of the width and a quarter of the height on each
			// side; a 24 by 16 button leaves a 16 by 8 box at (4, 4).
			rectangle.grow(-rectangle.width / 6, -rectangle.height / 4);
			GlyphVector glyphvector = getFont().createGlyphVector(
					g2.getFontRenderContext(), getLabel());
			GeneralPath generalpath = new GeneralPath(glyphvector.getOutline(
					0.0F, 0.0F));
			Rectangle2D glyphrect = generalpath.getBounds2D();
			// Scales the outline uniformly so its height fills the box, then squeezes only x if
			// the result is too wide.
			double d = rectangle.getHeight() / glyphrect.getHeight();
			generalpath.transform(AffineTransform.getScaleInstance(d, d));
			if (generalpath.getBounds2D().getWidth() > rectangle.getWidth()) {
				generalpath
						.transform(AffineTransform.getScaleInstance(rectangle
								.getWidth()
								/ generalpath.getBounds2D().getWidth(), 1.0D));
			}
			// Moves the outline's bounding box into the centre of the inset box, which also
			// cancels the glyph's own origin offset.
			generalpath.transform(AffineTransform.getTranslateInstance((rectangle
					.getX() - generalpath.getBounds2D().getX())
					+ (rectangle.getWidth() - generalpath.getBounds2D()
							.getWidth()) / 2D, (rectangle.getY() - generalpath
					.getBounds2D().getY())
					+ (rectangle.getHeight() - generalpath.getBounds2D()
							.getHeight()) / 2D));
			// The translation comes after the path is fitted, so it moves only the fill.
			if (pressed)
				g2.translate(1, 1);
			g2.setColor(getForeground());
			g2.fill(generalpath);
			g2.dispose();
		}
	}

	void paintBackground(Graphics2D g2d) {
		Color color = getBackground();
		if (hovered) {
			color = ColorTool.brighten(color, 1.2D);
		}
		g2d.setColor(color);
		// Width and height minus one keep the one-pixel stroke inside the component; the corner
		// arcs are 4 by 4.
		g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
		g2d.setColor(borderColor);
		g2d.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10F));
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
	}
}
