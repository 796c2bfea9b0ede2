/*
 * Shows a hyperlink item as a Swing component in a scalable layout. The constructor copies
 * geometry, font size, alignment and markup from a HyperlinkControl. Painting draws only the
 * anchor's inner text, turned in quarter steps, and a click opens the href. The static paint
 * helpers do the same drawing without a component instance. bind attaches a TextItem2 whose
 * changes reach markup and visibility through LinkLabelPropertyListener and scheduleRepaint;
 * unbind detaches it, and clearBinding drops every reference. Hover swaps the foreground colour
 * and drives the accessible name announcement.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.CopyrightText;

public final class PanelView extends JComponent implements LayoutItem, MouseListener, Accessible {

	private Theme2 style;
	protected HyperlinkControl item;
	/**
	 * Unscaled layout rectangle; the shift methods change it in place and push it to the item, and
	 * setScale turns it into component pixels.
	 */
	private Rectangle2D.Float bounds;
	private String text = "";
	/**
	 * Raw text, which may hold an anchor tag; the link text and the href are taken from it at
	 * paint time and click time.
	 */
	protected String markup;
	private int fontSize = 10;
	private boolean enabled = true;
	private boolean filled = false;
	private int rotation = 0;
	private boolean wrapping = true;
	private Font font = null;
	private String[] textArray;
	/**
	 * Scale from the last setScale call; paintComponent passes scaleX to the theme to size the
	 * font.
	 */
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	protected ChangeListener changeListener = null;
	protected TextItem2 model = null;
	private LinkLabelPropertyListener modelListener = null;
	protected int index = -1;

	public PanelView(Theme2 theme, HyperlinkControl text) {
		this.style = theme;
		this.item = text;
		this.text = text.getName().intern();
		this.bounds = text.getBounds();
		this.fontSize = text.getFontSize();
		this.markup = text.getDescription();
		this.filled = text.isUnderlined();
		this.rotation = text.getAlignment();
		this.wrapping = text.isWordWrap();
		// Must run last because it reads the style colours and splits markup, both set above.
		this.initComponent();
	}

	@Override
	public void clearBinding() {
		this.style = null;
		this.item = null;
		this.model = null;
		this.changeListener = null;
		this.modelListener = null;
	}

	private void initComponent() {
		this.setOpaque(false);
		this.setBackground(this.style.getHyperlinkColor());
		this.setForeground(this.style.getHyperlinkTextColor());
		// Splitting on newlines gives one entry per line; markup without a newline gives a
		// one-element array.
		this.textArray = this.markup.split("\\n");
		this.addMouseListener(this);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Values 1 to 3 rotate by 90, 180 or 270 degrees; the translate works in rotated space and
	 * moves the box back over the original area. Example: with a 100x20 box and value 1, the
	 * returned box is 20 wide and 100 tall, and its corner (0,0) lands at device (100,0), the
	 * top-right corner. Any other value leaves g2 untouched.
	 */
	private static Rectangle2D applyRotation(final Graphics2D g2, final byte rotation, final Rectangle2D bounds) {
		switch (rotation) {
			case 1:
				g2.rotate(Math.toRadians(90));
				g2.translate(0, -bounds.getWidth());
				break;
			case 2:
				g2.rotate(Math.toRadians(180));
				g2.translate(-bounds.getWidth(), -bounds.getHeight());
				break;
			case 3:
				g2.rotate(Math.toRadians(270));
				g2.translate(-bounds.getHeight(), 0);
				break;
			default:
				break;
		}
		return rotatedBounds(rotation, bounds);
	}

	/**
	 * Swaps width and height for quarter turns 1 and 3 and negates coordinates per case; for boxes
	 * at the origin, as both callers pass, the position stays at zero.
	 */
	private static Rectangle2D rotatedBounds(final byte rotation, final Rectangle2D bounds) {
		double x = bounds.getX();
		double y = bounds.getY();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		switch (rotation) {
			case 1:
				x = bounds.getX();
				y = -bounds.getY();
				w = bounds.getHeight();
				h = bounds.getWidth();
				break;
			case 2:
				x = -bounds.getX();
				y = -bounds.getY();
				w = bounds.getWidth();
				h = bounds.getHeight();
				break;
			case 3:
				x = -bounds.getX();
				y = bounds.getY();
				w = bounds.getHeight();
				h = bounds.getWidth();
				break;
			default:
				break;
		}
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Returns the text between the first '>' after "<a href=" and "</a>"; text outside the anchor
	 * is dropped. Example: "Go <a href='x'>here</a> now" gives "here". Without both tags the whole
	 * string is returned, and null gives "".
	 */
	private static String extractLinkText(final String val) {
		String linkText = "";
		if (val != null) {
			String text = val;
			int start = text.indexOf("<a href=");
			int end = text.indexOf("</a>");
			if (start == -1 || end == -1) {
				return text;
			}
			start = text.indexOf(">", start);
			if (start == -1) {
				return text;
			}
			linkText = text.substring(start + 1, end);
		}
		return linkText;
	}

	/**
	 * Takes the first quoted value after "<a href=", trying a double quote and then a single quote
	 * for each end. Example: <a href="abc"> gives abc. Returns dflt when there is no anchor or a
	 * quote is missing.
	 */
	private static String extractHref(final String val, final String dflt) {
		String url = dflt;
		if (val != null) {
			String text = val;
			int href = text.indexOf("<a href=");
			if (href == -1) {
				return url;
			}
			int start = text.indexOf("\"", href);
			if (start == -1) {
				start = text.indexOf("'", href);
			}
			if (start == -1) {
				return url;
			}
			int end = text.indexOf("\"", start + 1);
			if (end == -1) {
				end = text.indexOf("'", start + 1);
			}
			if (end == -1) {
				return url;
			}
			url = text.substring(start + 1, end);
		}
		return url;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// Paints at the current component size, using the foreground colour that hover changes.
		paintText(g, this.item, extractLinkText(this.markup), new Rectangle(0, 0, this.getWidth(), this.getHeight()), this.scaleX, this.scaleY, this.getForeground());
	}

	public static void paintText(final Graphics g, final HyperlinkControl item, final String txt, final Rectangle rect, final double scaleX, final double scaleY, final Color textColor) {
		// Works on a copy of the graphics so the clip and rotation never reach the caller; the
		// copy is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Rectangle2D bounds = rect.getBounds2D();
		Rectangle2D.Double intersection = new Rectangle2D.Double();
		// Limits drawing to the part of rect that lies inside the existing clip.
		Rectangle2D.intersect(bounds, g2.getClip().getBounds2D(), intersection);
		g2.setClip(intersection);
		// Colours and font come from the item owner's layer for the item's kind, not from a
		// component's own style.
		Theme2 theme = item.getOwner().getLayerAt(item.getKind());
		Color bgColor = theme.getHyperlinkColor();
		Rectangle2D rotatedBox = applyRotation(g2, item.getAlignment(), bounds);
		// The background is filled only when the item is not underlined; underlined links draw
		// over whatever is behind them.
		if (!item.isUnderlined()) {
			g2.setColor(bgColor);
			g2.fill(rotatedBox);
		}
		g2.setColor(textColor);
		// The font is scaled by scaleX only.
		CheckLinkComponent.paintLines(g2, rotatedBox, txt.split("\\n"), theme.getScaledFont(scaleX), item.getFontSize(), false, item.isWordWrap());
		g2.dispose();
	}

	public static void paintItem(final Graphics g, final HyperlinkControl item, final Theme2 theme) {
		Graphics2D g2 = (Graphics2D)g.create();
		// Moves the origin to the item's position so the bounds can start at zero; the unscaled
		// theme font and the item's own description are used.
		g2.translate(item.getX(), item.getY());
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, item.getWidth(), item.getHeight());
		Rectangle2D rotatedBox = applyRotation(g2, item.getAlignment(), bounds);
		if (!item.isUnderlined()) {
			g2.setColor(theme.getHyperlinkColor());
			g2.fill(rotatedBox);
		}
		g2.setColor(theme.getHyperlinkTextColor());
		CheckLinkComponent.paintLines(g2, rotatedBox, extractLinkText(item.getDescription()).split("\\n"), theme.getFont(), item.getFontSize(), false, item.isWordWrap());
		g2.dispose();
	}

	public static void paintModel(final Graphics g, final HyperlinkControl item) {
		paintItem(g, item, item.getOwner().getLayerAt(item.getKind()));
	}

	@Override
	public Rectangle2D getRectangle() {
		return this.bounds;
	}

	@Override
	public void setScale(final double scX, final double scY) {
		// Each value is truncated separately. Example: bounds (10.6, 5, 100, 20) at scale 1.5 give
		// x 15, y 7, w 150, h 30.
		int x = (int)(this.bounds.getX() * scX);
		int y = (int)(this.bounds.getY() * scY);
		int w = (int)(this.bounds.getWidth() * scX);
		int h = (int)(this.bounds.getHeight() * scY);
		this.scaleX = scX;
		this.scaleY = scY;
		super.setBounds(x, y, w, h);
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	/**
	 * The index is not stored and getIndex reports -1; getIndex2 and setIndex2 keep a separate
	 * value.
	 */
	@Override
	public void setIndex(final int val) {
	}

	@Override
	public int getIndex() {
		return -1;
	}

	@Override
	public String getInternedName() {
		return this.text.intern();
	}

	@Override
	public Object getFieldValue() {
		return this.markup;
	}

	@Override
	public void shiftVertical(final float offs) {
		// Moves the layout rectangle only; the component's pixel bounds follow at the next
		// setScale.
		this.bounds.y += offs;
		this.item.setBounds(this.bounds);
	}

	@Override
	public void shiftHorizontal(final float offs) {
		this.bounds.x += offs;
		this.item.setBounds(this.bounds);
	}

	@Override
	public void setFieldValue(final Object val) {
		// Null becomes an empty string; no repaint is queued here.
		if (val == null) {
			this.markup = "";
		} else {
			this.markup = val.toString();
		}
	}

	@Override
	public Object clone() {
		// The copy reads its markup from the cloned item's description, so text set by bind or
		// setFieldValue is not carried over.
		return new PanelView(this.style, (HyperlinkControl)this.item.clone());
	}

	@Override
	public void setSelectable(final boolean selectable) {
	}

	@Override
	public SceneNode getFormNode() {
		return this.item;
	}

	void scheduleRepaint() {
		// Deferred to the event dispatch thread, so model listeners can call this from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The null check covers a clearBinding that runs before the queued task.
				if (PanelView.this.item != null) {
					// With no background fill, the area of the enclosing layered pane is repainted
					// so the content underneath is redrawn.
					if (PanelView.this.item.isUnderlined()) {
						JComponent pane = PanelView.this.findLayeredPane();
						if (pane != null) {
							pane.repaint(PanelView.this.getBounds());
						}
					}
				}
				PanelView.this.invalidate();
				PanelView.this.repaint();
			}
		});
	}

	@Override
	public void unbind() {
		// Unfreezes the model and removes the listener before dropping the references.
		if (this.model != null) {
			this.model.setFrozen(false);
			this.model.removeValueListener(this.modelListener);
			this.model = null;
			this.modelListener = null;
		}
		this.changeListener = null;
	}

	@Override
	public void bind(final ValueNode model) {
		// Models other than TextItem2 are ignored; the listener object is created once and reused
		// on later binds.
		if (model instanceof TextItem2) {
			this.model = (TextItem2)model;
			PropHelper.setAttachmentProps(model, this);
			this.markup = this.model.getText();
			this.setVisible(this.model.isVisible());
			this.scheduleRepaint();
			if (this.modelListener == null) {
				this.modelListener = new LinkLabelPropertyListener(this);
			}
			this.model.addValueListener(this.modelListener);
		}
	}

	@Override
	public String getControlId() {
		return this.getFormNode().getDisplayName();
	}

	@Override
	public boolean isValueValid() {
		// Reports the model's visibility; with no model bound, the value counts as valid.
		if (this.model != null) {
			return this.model.isVisible();
		}
		return true;
	}

	@Override
	public void addChangeListener(final ChangeListener listener) {
		// Holds a single listener; a later call replaces the earlier one.
		this.changeListener = listener;
	}

	@Override
	public int getIndex2() {
		return this.index;
	}

	@Override
	public void setIndex2(final int index) {
		this.index = index;
	}

	@Override
	public boolean isLocked() {
		return this.item.isLocked();
	}

	@Override
	public void setClickable(final boolean clickable, final MouseListener mouse) {
	}

	@Override
	public void setReadOnly(final boolean readOnly) {
	}

	@Override
	public boolean isTableCell() {
		return false;
	}

	@Override
	public void setTableCell(final boolean tableCell) {
	}

	/**
	 * Walks up the parent chain and returns the nearest JLayeredPane, or null when there is none.
	 */
	JComponent findLayeredPane() {
		JComponent c = (JComponent)this.getParent();
		while (c != null) {
			if ((c instanceof JLayeredPane)) {
				return c;
			}
			c = (JComponent)c.getParent();
		}
		return null;
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		this.setForeground(this.style.getHyperlinkHoverColor());
		showHover();
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		this.setForeground(this.style.getHyperlinkTextColor());
		hideHover();
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// The href in markup wins; the item's URL is the fallback.
		String uri = extractHref(this.markup, this.item.getUrl());
		// A usable URI opens the browser; otherwise only a left click on a locked item with a
		// listener notifies the listener.
		if (CopyrightText.hasText(uri)) {
			this.setForeground(this.style.getHyperlinkTextColor());
			BrowserLauncher.open(uri);
		} else if (this.isLocked() && this.changeListener != null && e.getButton() == MouseEvent.BUTTON1) {
			this.setForeground(this.style.getHyperlinkTextColor());
			this.changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		// Created on first use and cached in JComponent's accessibleContext field.
		if (this.accessibleContext == null) {
			this.accessibleContext = new LinkLabelAccessibleContext(this);
		}
		return this.accessibleContext;
	}

	/**
	 * Each pointer entry announces the link name, and the context's flag keeps it to one event per
	 * hover.
	 */
	private void showHover() {
		((LinkLabelAccessibleContext)this.getAccessibleContext()).announceName();
	}

	private void hideHover() {
		((LinkLabelAccessibleContext)this.getAccessibleContext()).clearName();
	}

	/**
	 * Ignored; the colours stay those of the theme given to the constructor.
	 */
	@Override
	public void setStyle(final DataModule o) {
	}
}
