/*
 * A header strip for a TabPanel that fills its whole area with one of two gradient images, chosen
 * on each paint by whether the owning tab is compact. Both images are loaded once in the
 * constructor; a failure is logged through TabPanel's logger.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.swing.JPanel;

class TabToolbar extends JPanel {

    /**
     * Either image stays null if loading fails.
     */
    private BufferedImage topGradient;
    private BufferedImage bottomGradient;

    final TabPanel tab;

    public TabToolbar(TabPanel tab) {
        super();
        this.tab = tab;
        try {
            topGradient = ImageUtils.iconToImage(Resources2
                    .getIcon("AdoTab" + ".top.toolbar.gradient.image"));
            bottomGradient = ImageUtils.iconToImage(Resources2
                    .getIcon("AdoTab" + ".bottom.toolbar.gradient.image"));
        } catch (Exception e) {
            TabPanel.LOG.log(Level.WARNING, "unexpected", e);
        }
    }

    /**
     * The top image is used in compact mode and the bottom one otherwise. It is stretched over the
     * full bounds with zero insets, so no edges are kept fixed.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        BufferedImage im = //
        tab.isCompact() ? topGradient : bottomGradient;
        ImageUtils.drawNineSlice(g2, 0, 0, getWidth(), getHeight(), new Insets(0, 0, 0, 0),
                im);
        g2.dispose();
    }
}
