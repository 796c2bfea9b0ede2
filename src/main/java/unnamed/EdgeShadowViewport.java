package unnamed;

import com.beltavia.app.view.ActionButtonsPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JScrollBar;
import javax.swing.JViewport;

/**
 * Paints the viewport border with inner shadows. The appearance depends on whether the header and the scroll bar are visible.
 */
public class EdgeShadowViewport extends JViewport {

	private static final Color shadowStrong = new Color(0, 0, 0, 80);

	private static final Color shadowMedium = new Color(0, 0, 0, 40);

	private static final Color shadowFaint = new Color(0, 0, 0, 20);

	private ActionButtonsPanel header;

	private JScrollBar scrollBar;

	public EdgeShadowViewport(ActionButtonsPanel header, JScrollBar scrollBar) {
		this.header = header;
		this.scrollBar = scrollBar;
		// Blit scrolling copies pixels already on screen, which would carry the painted shadow
		// lines along with the content. Backing-store mode avoids that.
		setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
	}

	@Override
	public void paint(Graphics g) {
		// The border is drawn after the view so it lies on top of the content. Header and scroll
		// bar must be non-null, and their visibility picks one of four styles.
		super.paint(g);
		if (header.isVisible()) {
			if (scrollBar.isVisible()) {
				paintBorderBothVisible(g);
			}
			else {
				paintBorderHeaderVisible(g);
			}
		}
		else {
			if (scrollBar.isVisible()) {
				paintBorderScrollVisible(g);
			}
			else {
				paintBorderNeitherVisible(g);
			}
		}
	}

	private void paintBorderBothVisible(Graphics graphics) {
		// Works on a copy, so hint, color and clip changes stay out of the caller's Graphics. The
		// copy is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); // straight lines only

		int width = getWidth();
		int height = getHeight();

		// left side
		g.setColor(TabPanel.borderColor);
		// A solid border line sits at x=0, and shadows at x=1..3 fade from alpha 80 to 40 to 20.
		g.drawLine(0, 0, 0, height);
		g.setColor(shadowStrong);
		g.drawLine(1, 0, 1, height); // lighten lhs shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(2, 0, 2, height); // lighten lhs shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(3, 0, 3, height); // lighten lhs shadow layer 3

		// top
		g.setColor(shadowStrong);
		// Top layers start at x=1 so the border column at x=0 keeps its colour.
		g.drawLine(1, 0, width, 0); // lighten top shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(1, 1, width, 1); // lighten top shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(1, 2, width, 2); // lighten top shadow layer 3
		g.dispose();
	}

	private void paintBorderHeaderVisible(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // needed for the corner

		Shape clip = g.getClip();
		int width = getWidth();
		int height = getHeight();
		// Integer division. The bottom clip gets height - halfHeight rows, so an odd height loses
		// nothing: 101 gives 50 and 51.
		int halfHeight = height / 2;

		// fill the bottom edge with the background color
		g.setColor(TabBar.BACKGROUND_COLOR);
		// The background fill comes before the shadows, so the rounded corner shows against the
		// tab bar colour.
		g.fillRect(0, height - 2, width, 2);
		g.fillRect(0, height - 3, 1, 3); // clear on left so we have round corner.

		// left side
		g.setColor(shadowStrong);
		// The left layers stop short of the bottom so they do not run into the cleared round
		// corner.
		g.drawLine(1, 0, 1, height - 4); // lighten lhs shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(2, 0, 2, height - 3); // lighten lhs shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(3, 0, 3, height - 3); // lighten lhs shadow layer 3

		// Top
		g.setColor(shadowStrong);
		g.drawLine(1, 0, width, 0); // lighten top shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(1, 1, width, 1); // lighten top shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(1, 2, width, 2); // lighten top shadow layer 3

		// clip the highlight for the bottom
		g.clipRect(0, halfHeight, width, height - halfHeight);

		// draw shadow at bottom
		g.setColor(TabPanel.bottomShadowColor);
		// x spans width + 20, which pushes the right corners outside the component, so only the
		// left corners show. The lower-half clip keeps just the bottom arc. With height 100 the
		// edge is at y=97 and the shine at y=99.
		g.drawRoundRect(0, 0, width + 20, height - 2 - 1, 6, 6);

		// draw reverse shadow at bottom
		g.setColor(TabPanel.bottomShineColor);
		g.drawRoundRect(0, 2, width + 20, height - 2 - 1, 6, 6);

		// un clip any others
		g.setClip(clip);

		g.setColor(TabPanel.borderColor);
		// Starting at y=-10 hides the top corners. The bottom edge lands at height - 2, which is
		// 98 for height 100.
		g.drawRoundRect(0, -10, width + 20, height + 10 - 2, 6, 6);

		g.dispose();
	}

	private void paintBorderScrollVisible(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // needed for the corner

		Shape clip = g.getClip();
		int width = getWidth();
		int height = getHeight();

		// fill the top edge with the background color
		g.setColor(TabBar.BACKGROUND_COLOR);

		g.fillRect(0, 0, width, 2);
		g.fillRect(0, 0, 1, 3); // clear on left so we have round corner.

		// clip the highlight for the top
		g.clipRect(0, 0, width, height / 2);

		// top
		g.setColor(TabPanel.topShadowColor);
		g.drawRoundRect(0, 0, width + 20, height, 6, 6);

		g.setClip(clip);

		// left side
		g.setColor(shadowStrong);
		g.drawLine(1, 3, 1, height); // lighten lhs shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(2, 2, 2, height); // lighten lhs shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(3, 2, 3, height); // lighten lhs shadow layer 3

		// Top
		g.setColor(shadowStrong);
		g.drawLine(2, 2, width, 2); // lighten top shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(1, 3, width, 3); // lighten top shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(1, 4, width, 4); // lighten top shadow layer 3

		g.setColor(TabPanel.borderColor);
		// Height + 20 pushes the bottom corners out of view, leaving only the top-left corner.
		g.drawRoundRect(0, 1, width + 20, height + 20, 6, 6);

		g.dispose();
	}

	private void paintBorderNeitherVisible(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // needed for the corner

		Shape clip = g.getClip();
		int width = getWidth();
		int height = getHeight();
		int halfHeight = height / 2;

		// fill the top and bottom edges with the background color
		g.setColor(TabBar.BACKGROUND_COLOR);
		g.fillRect(0, 0, width, 2);
		g.fillRect(0, 0, 1, 3); // clear on left so we have round corner.

		g.fillRect(0, height - 2, width, 2);
		g.fillRect(0, height - 3, 1, 3); // clear on left so we have round corner.

		// draw top section
		// clip the highlight for the top
		g.clipRect(0, 0, width, height / 2);

		// top
		g.setColor(TabPanel.topShadowColor);
		g.drawRoundRect(0, 0, width + 20, height, 6, 6);

		g.setClip(clip);

		// left side
		g.setColor(shadowStrong);
		g.drawLine(1, 3, 1, height - 4); // lighten lhs shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(2, 2, 2, height - 3); // lighten lhs shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(3, 2, 3, height - 3); // lighten lhs shadow layer 3

		// top
		g.setColor(shadowStrong);
		g.drawLine(2, 2, width, 2); // lighten top shadow layer 1
		g.setColor(shadowMedium);
		g.drawLine(1, 3, width, 3); // lighten top shadow layer 2
		g.setColor(shadowFaint);
		g.drawLine(1, 4, width, 4); // lighten top shadow layer 3

		// draw bottom section
		g.clipRect(0, halfHeight, width, height - halfHeight);

		// draw shadow at bottom
		g.setColor(TabPanel.bottomShadowColor);
		g.drawRoundRect(0, 0, width + 20, height - 2 - 1, 6, 6);

		// draw reverse shadow at bottom
		g.setColor(TabPanel.bottomShineColor);
		g.drawRoundRect(0, 2, width + 20, height - 2 - 1, 6, 6);

		// unclip
		g.setClip(clip);

		// border
		g.setColor(TabPanel.borderColor);
		// Both left corners are visible here. The top edge is at y=1 and the bottom edge at height
		// - 2.
		g.drawRoundRect(0, 1, width + 20, height - 3, 6, 6);

		g.dispose();
	}
}
