/*
 * A 38×38 toggle button that works as the clickable tab of a TabPanel and paints everything
 * itself. paint skips the normal component painting: it draws a rounded selection frame using the
 * owning panel's gradient image and colours, then the icon and a small hover arrow. setIcon caches
 * a greyed copy of the icon for the disabled state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

final class TabButton extends JToggleButton {

    /**
     * Icon shown when enabled but neither selected nor rolled over; kept in step with the real
     * icon by setIcon.
     */
    private Icon normalIcon;

    /**
     * Greyed copy made by ImageUtils when the icon is set; null when the icon is null.
     */
    private Icon disabledIcon;

    /**
     * Owning panel, which supplies the gradient image for the selection background.
     */
    private TabPanel tab;

    public TabButton(TabPanel tab) {
        this.tab = tab;
        setOpaque(false);
        Dimension d = new Dimension(38, 38);
        setMinimumSize(d);
        setPreferredSize(d);
        setRolloverEnabled(true);
        setBorder(new EmptyBorder(1, 1, 3, 0));
        addMouseListener(new HandCursorListener(this));
    }

    /**
     * The disabled icon is rebuilt on every call, so setting the same icon again repeats that
     * work.
     */
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        if (icon == null) {
            normalIcon = null;
            disabledIcon = null;
        } else {
            normalIcon = icon;
            disabledIcon = ImageUtils.createDisabledIcon(icon);
        }
    }

    /**
     * Overrides paint rather than paintComponent, so the border and children are never painted
     * through the usual Swing path, only the two custom layers.
     */
    public void paint(Graphics g) {
        paintSelectionFrame(g);
        paintIconAndArrow(g);
    }

    /**
     * Only a selected tab gets a frame. It is drawn 6 px wider than the button and then clipped,
     * so the right edge and right corners fall outside the component and the frame stays open
     * towards the panel it belongs to.
     */
    private void paintSelectionFrame(Graphics g) {
        if (!getModel().isSelected()) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();
        int half = h / 2;

        // draw backgound
        ImageUtils.drawNineSlice(g2, 1, 2, w, tab
                .getGradientImage().getHeight(), new Insets(0, 0, 0, 0),
                tab.getGradientImage());

        // upper part
        g2.setClip(0, 0, w, half);
        // Top half: a dark line at y 0 and a light one 2 px lower give a bevel. The bottom half
        // below uses the same shapes with the weaker shadow and stronger shine.
        g2.setColor(TabPanel.topShadowColor);
        g2.drawRoundRect(0, 0, w + 6, h - 2 - 1, 6, 6);
        g2.setColor(TabPanel.topShineColor);
        g2.drawRoundRect(0, 2, w + 6, h - 2 - 1, 6, 6);

        // lower part
        g2.setClip(0, half, w, h - half);
        g2.setColor(TabPanel.bottomShadowColor);
        g2.drawRoundRect(0, 0, w + 6, h - 2 - 1, 6, 6);
        g2.setColor(TabPanel.bottomShineColor);
        g2.drawRoundRect(0, 2, w + 6, h - 2 - 1, 6, 6);

        // outer border
        g2.setClip(0, 0, w, h);
        g2.setColor(TabPanel.borderColor);
        g2.drawRoundRect(0, 1, w + 6, h - 2 - 1, 6, 6);

        g2.dispose();
    }

    /**
     * Works inside the insets; with the border (1,1,3,0) a 38×38 button gives a content area of
     * 37×34.
     */
    private void paintIconAndArrow(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();

        // offset the icon to the insets
        Insets insets = getInsets();
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        g2.translate(insets.left, insets.top);
        // Shifts the icon and arrow one pixel while a press is armed, so they look pushed in.
        if (getModel().isPressed() && getModel().isArmed()) {
            g2.translate(1, 1);
        }

        Icon icon;
        if (getModel().isEnabled()) {
            if (getModel().isSelected() || getModel().isRollover()) {
                icon = getIcon();
            } else {
                icon = normalIcon;
            }
        } else {
            icon = disabledIcon;
        }

        if (icon != null) {
            int iconW = icon.getIconWidth();
            int iconH = icon.getIconHeight();
            // Centres the icon in the width less 10 px kept for the arrow. For a 24 px icon in the
            // 37×34 area, x = 1 + (37 − 24 − 10) / 2 = 2 and y = (34 − 24) / 2 = 5.
            icon.paintIcon(this, g2, 1 + (w - iconW - 10) / 2, (h - iconH) / 2);
        }

        // An unselected tab under the mouse gets a right-pointing arrow made of vertical strokes
        // 7, 5, 3 and 1 px tall. For the 37×34 area it starts at x = 29 and y = (34 − 7) / 2 = 13,
        // in black while armed and dark grey otherwise.
        if (!getModel().isSelected()
                && (getModel().isRollover() || getModel().isArmed())) {
            g2.setColor(getModel().isArmed() ? Color.BLACK : Color.DARK_GRAY);
            w = w - 8;
            h = (h - 7) / 2;

            g2.drawLine(w + 0, h + 0, w + 0, h + 6);
            g2.drawLine(w + 1, h + 1, w + 1, h + 5);
            g2.drawLine(w + 2, h + 2, w + 2, h + 4);
            g2.drawLine(w + 3, h + 3, w + 3, h + 3);
        }

        g2.dispose();
    }

}
