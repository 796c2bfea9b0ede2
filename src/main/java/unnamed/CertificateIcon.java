package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The stamp of a signature on a page. It shows the signer and the time of signing at the page's
 * zoom and tells its change listeners when it is clicked.
 */
public class CertificateIcon extends JComponent {

	private static final Color STAMP_COLOR = new Color(0x2B517A);
	private static final Color STAMP_FILL = new Color(0x94, 0xAD, 0xC8, 48);

	private CertNode node;
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private final List listeners = new ArrayList();
	private MouseListener clickHandler;

	public CertificateIcon(CertNode node) {
		this.node = node;
		setOpaque(false);
		setToolTipText(node.getCommonName());
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		clickHandler = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				fireStateChanged();
			}
		};
		addMouseListener(clickHandler);
		setScale(1.0, 1.0);
	}

	/** The signer's common name. */
	public String getCertificateName() {
		return node == null ? "" : node.getCommonName();
	}

	/** Places the stamp at its page bounds times the page's scale. */
	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if (node == null)
			return;
		Rectangle2D.Float b = node.getBounds();
		setBounds((int) (b.x * scaleX), (int) (b.y * scaleY), (int) Math.ceil(b.width * scaleX),
				(int) Math.ceil(b.height * scaleY));
		repaint();
	}

	public void addChangeListener(ChangeListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/** Drops the node and the listeners; the stamp is no longer used. */
	public void unbind() {
		removeMouseListener(clickHandler);
		listeners.clear();
		node = null;
	}

	private void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((ChangeListener) ls[i]).stateChanged(e);
	}

	protected void paintComponent(Graphics g) {
		if (node == null)
			return;
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.scale(scaleX, scaleY);
		Rectangle2D.Float b = node.getBounds();
		g2d.translate(-b.x, -b.y);
		paintCertificate(g2d, node);
		g2d.dispose();
	}

	/** Paints the stamp of node in page units, as on screen; revoked signatures are painted too. */
	public static void paintCertificate(Graphics2D g, CertNode node) {
		if (node == null)
			return;
		Rectangle2D.Float b = node.getBounds();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		RoundRectangle2D shape = new RoundRectangle2D.Float(b.x + 1, b.y + 1, b.width - 2, b.height - 2, 8, 8);
		g2d.setColor(STAMP_FILL);
		g2d.fill(shape);
		g2d.setColor(STAMP_COLOR);
		g2d.setStroke(new BasicStroke(1.5f));
		g2d.draw(shape);
		g2d.clip(shape);
		float lineHeight = Math.min(b.height / 3f, 12f);
		g2d.setFont(new Font("SansSerif", Font.BOLD, Math.round(lineHeight)));
		float y = b.y + (b.height - 2 * lineHeight) / 2 + lineHeight;
		g2d.drawString(node.getCommonName(), b.x + 6, y);
		if (node.getTimestamp() != null) {
			g2d.setFont(new Font("SansSerif", Font.PLAIN, Math.round(lineHeight * 0.8f)));
			String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(node.getTimestamp());
			g2d.drawString(time, b.x + 6, y + lineHeight);
		}
		g2d.dispose();
	}
}
