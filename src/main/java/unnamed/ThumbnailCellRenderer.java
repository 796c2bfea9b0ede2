/*
 * Renders each page of a thumbnail list with one reused component. getListCellRendererComponent
 * records the page, its selection state and a 1-based page-number label. paint() then draws the
 * selected or hovered background, a shadowed white frame with the page image and a rounded number
 * badge below it. loadImages() must run before the first paint, since paint reads the
 * placeholders' sizes, and paint needs the panel, so it must not run after release().
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;

class ThumbnailCellRenderer extends JComponent implements ListCellRenderer {

	private static final Logger LOG = Logger.getLogger(ThumbnailCellRenderer.class.getName());

	private static final Color TEXT_COLOR = new Color(120, 120, 120);
	private static final Color CURRENT_COLOR = new Color(97, 128, 162);
	private static final Color SELECTED_COLOR = new Color(74, 109, 145);

	/**
	 * Used both to lay out the label and to measure its ascent, so the two agree.
	 */
	private static final FontRenderContext FONT_CONTEXT = new FontRenderContext(null, false, false);
	private static final Font FONT = new JLabel().getFont().deriveFont(11f);

	private TextLayout label;
	private LineMetrics metrics;
	private boolean selected;
	private ThumbnailPanel panel;
	private PageThumbnail page;
	private BufferedImage processingImage;
	private BufferedImage missingImage;
	private static final Insets CELL_INSETS = new Insets(3, 3, 3, 3);
	private BufferedImage hoverBackground;
	private BufferedImage selectedBackground;

	public ThumbnailCellRenderer(ThumbnailPanel panel) {
		this.panel = panel;
		this.setOpaque(false);
		this.setBorder(new MatteBorder(1, 1, 0, 0, Color.WHITE));
		// A failed load is only logged, and the field stays null.
		try {
			hoverBackground = ImageUtils.iconToImage(Resources2.getIcon("Thumbnails.cell.background.rollover.image"));
			selectedBackground = ImageUtils
					.iconToImage(Resources2.getIcon("Thumbnails.cell.background.selected.image"));
		} catch (Exception e) {
			LOG.log(Level.WARNING, "unexpected", e);
		}
	}

	public void release() {
		panel = null;
	}

	public void loadImages() {
		// Placeholders take the panel's thumbnail size at call time and keep it until this runs
		// again.
		this.processingImage = createProcessingImage(panel.getThumbnailSize());
		this.missingImage = createMissingImage(panel.getThumbnailSize());
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
			boolean cellHasFocus) {
		this.page = (PageThumbnail) value;
		this.selected = selected;
		// The value must be a PageThumbnail; index 0 is labelled "1".
		String text = String.valueOf(page.getPageIndex() + 1);
		label = new TextLayout(text, FONT, FONT_CONTEXT);
		metrics = FONT.getLineMetrics(text, FONT_CONTEXT);
		return this;

	}

	@Override
	public void paint(Graphics graphics) {
		// A copy of the Graphics is painted on and disposed of, so colour and hint changes stay
		// out of the list.
		Graphics2D g2 = (Graphics2D) graphics.create();
		int width = getWidth();
		int height = getHeight();

		if (selected) {
			ImageUtils.paintNineSlice(g2, this, CELL_INSETS, selectedBackground);
		} else if (panel.getList().getHoverIndex() == page.getPageIndex()) {
			ImageUtils.paintNineSlice(g2, this, CELL_INSETS, hoverBackground);
		}

		Color labelColor;
		if (selected)
			labelColor = SELECTED_COLOR;
		else if (panel.getList().getHoverIndex() == page.getPageIndex())
			labelColor = CURRENT_COLOR;
		else
			labelColor = TEXT_COLOR;

		BufferedImage image;
		if (page.isReady()) {
			if (page.isLoading()) {
				image = page.getImage();
			} else {
				image = missingImage;
			}
		} else {
			image = processingImage;
		}

		int w = image.getWidth();
		int h = image.getHeight();
		int x = (width - w) / 2;
		// The image is centred, then lifted 6 px for the label: a 100x120 cell with an 80x100
		// image puts it at x=10, y=4.
		int y = (height - h) / 2 - 6;

		float labelX = (width - label.getAdvance()) / 2;
		// The baseline sits one ascent below the image's bottom edge, so the text top meets the
		// image bottom.
		float labelY = y + h + metrics.getAscent();

		g2.setColor(labelColor);
		Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The badge extends 5 px past the text on each side and spans the ascent plus 4 px,
		// starting 1 px above the text top.
		g2.fillRoundRect(Math.round(labelX) - 5, Math.round(labelY) - Math.round(metrics.getAscent()) - 1,
				Math.round(label.getAdvance()) + 10, Math.round(metrics.getAscent()) + 4, 6, 6);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);

		// Two translucent rectangles offset by 3 and 2 px form the shadow before the white fill.
		g2.setColor(new Color(0, 0, 0, 20));
		g2.fillRect(x + 3, y + 3, w - 1, h - 1);
		g2.setColor(new Color(0, 0, 0, 50));
		g2.fillRect(x + 2, y + 2, w - 1, h - 1);
		g2.setColor(Color.WHITE);
		g2.fillRect(x, y, w - 1, h - 1);
		g2.setColor(Color.WHITE);
		label.draw(g2, labelX, labelY);
		g2.drawImage(image, x, y, null);
		g2.setColor(labelColor);
		g2.drawRect(x, y, w - 1, h - 1);
		g2.dispose();
	}

	private static BufferedImage createProcessingImage(int size) {
		final double ISO_A4_RATIO = 210.0 / 297.0;
		int h = size;
		// A4 portrait proportions: size 100 gives 71x100.
		int w = (int) Math.round(h * ISO_A4_RATIO);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, w, h);
		try {
			// If loading the icon throws, the placeholder stays plain white.
			BufferedImage gearImage = ImageUtils.tint(
					ImageUtils.toGrayscale(ImageUtils.iconToImage(Resources2.getIcon("Thumbnails.thumbnail.processing.image"))),
					Color.WHITE, 0.7f);
			g2.drawImage(gearImage, (w - gearImage.getWidth()) / 2, (h - gearImage.getHeight()) / 2, null);
		} catch (Exception e) {
			LOG.log(Level.WARNING, "unexpected", e);
		}
		g2.dispose();
		return image;
	}

	private static BufferedImage createMissingImage(int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, size, size);
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(0.5f));
		g2.drawLine(0, 0, size - 1, size - 1);
		g2.drawLine(0, size - 1, size - 1, 0);
		g2.dispose();
		return image;
	}
}
