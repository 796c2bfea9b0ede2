/*
 * Content panel that paints the splash window's image at its top-left corner, instead of painting
 * a normal background.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JPanel;

class SplashPanel extends JPanel
{
    final SplashWindow splash;

    SplashPanel( SplashWindow splash )
    {
        super();
        this.splash = splash;
    }

    public void paintComponent(Graphics g)
    {
        g.drawImage(splash.image,0,0,null);
    }
}
