package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Paints the table icon and notifies a listener when it is clicked.
 */
public final class IconButton extends JComponent {
	// icon to draw
	public static final ImageIcon icon = Resources2.getIcon("table.icon");

	// listener notified on click
	private ChangeListener changeListener = null;
	// model of the property that this will serve
	private LayoutItem property = null;
	// need to hold on to last clicked event to tell calling widget what coordinates were clicked on
	MouseEvent lastClick = null;

	public IconButton(ChangeListener listener) {
		super();
		changeListener = listener;
		setOpaque(false);

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// The click is stored before the listener runs so that it can read the click
					// coordinates. Only button 1 counts.
					lastClick = e;
					fireStateChanged();
				}
			}
		});
	}

	/**
	 * After reset() there is no listener, so a click notifies no one.
	 */
	public void reset() {
		changeListener = null;
		property = null;
	}

	/** Sets the property that this button will serve */
	public void setProperty(LayoutItem property) {
		this.property = property;
	}

	/** Notifies the listener of a click */
	public void fireStateChanged() {
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	/** Paints the image. */
	public void paintComponent(Graphics g) {
		// Drawing on a copy means disposing it leaves the caller's Graphics untouched. The icon is
		// stretched to the full component size.
		Graphics2D g2 = (Graphics2D) g.create();
		Dimension size = getSize();
		g2.drawImage(icon.getImage(), 0, 0, size.width, size.height, null);
		g2.dispose();
	}

	/** Updates bounds based on a field rectangle and one scaling level. */
	public void updateBounds(Rectangle2D r, double widthFactor, double heightFactor) {
		// set size
		double d = r.getHeight();
		// A square with side equal to the field height sits left of the field with a 1.5 gap, then
		// gets scaled and truncated. For example, x 100, y 40, height 20 and factors 1.5 and 2
		// give bounds 117, 80, 30, 40.
		int l = (int) ((r.getX() - d - 1.5) * widthFactor);
		int t = (int) ((r.getY()) * heightFactor);
		int w = (int) (d * widthFactor);
		int h = (int) (d * heightFactor);
		setBounds(l, t, w, h);
	}

	/**
	 * Updates bounds based on the property that this is handling and one scaling
	 * level.
	 */
	public void updateFromProperty(double widthFactor, double heightFactor) {
		if (property != null) {
			updateBounds(property.getRectangle(), widthFactor, heightFactor);
		}
	}
}
