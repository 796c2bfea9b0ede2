/*
 * Covers a component with a frozen, whitened picture of it, with an animated Spinner centered on
 * top, and ignores mouse clicks meanwhile. doLayout takes the snapshot, or captures the centered
 * screen area when there is no target, and copies the part under the spinner into spinnerBuffer
 * for the Spinner to paint. start runs a thread that advances the shared frame counter every 100
 * ms and repaints the spinner; stop interrupts it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class WaitOverlay extends JComponent implements MouseListener
{
    private static final Logger logger = Logger.getLogger(WaitOverlay.class.getName());
    private Thread ticker;

    int frame = 0;

    private Component target;
    private Spinner spinner;
    private BufferedImage snapshot;
    BufferedImage spinnerBuffer = new BufferedImage(70,70,BufferedImage.TYPE_INT_RGB);

    public WaitOverlay(Component target)
    {
        this.target = target;

        setOpaque(true);
        setLayout(null);
        spinner = new Spinner(this);
        add(spinner);

        // Registering any mouse listener makes mouse events stop at this component instead of
        // reaching the components beneath it.
        addMouseListener(this);
    }

    public void paint(Graphics g)
    {
        g.drawImage(snapshot,0,0,null);
    }

    public void doLayout()
    {
        int w = getWidth();
        int h = getHeight();

        // Centers the 70x70 spinner: a 400x300 overlay puts it at (165, 115).
        int x = (w - 70) / 2;
        int y = (h - 70) / 2;
        spinner.setLocation(x,y);

        snapshot = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = snapshot.createGraphics();
        if(target != null)
        {
            boolean visible = isVisible();
            // The overlay hides itself while the target paints, so it does not appear in its own
            // snapshot, and then restores its earlier visibility.
            setVisible(false);
            target.paint(g);
            setVisible(visible);

            g.setColor(new Color(255,255,255,128));
            g.fillRect(0,0,w,h);
        }
        else
        {
            try
            {
                Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
                // Captures a screen rectangle of the overlay's size centered on the screen. If
                // capture fails, a plain white background is used instead.
                Rectangle r = new Rectangle((sz.width-w)/2,(sz.height-h)/2,w,h);
                Robot r2 = new Robot();
                g.drawImage(r2.createScreenCapture(r),0,0,null);
            }
            catch( Throwable ex )
            {
                logger.log(Level.WARNING,"failed to capture screen",ex);
                g.setColor(Color.WHITE);
                g.fillRect(0,0,w,h);
            }
        }
        g.dispose();

        g = spinnerBuffer.createGraphics();
        // Translating by the spinner's offset copies exactly the 70x70 part of the snapshot that
        // lies under the spinner.
        g.translate(-x,-y);
        g.drawImage(snapshot,0,0,null);
        g.dispose();
    }

    public void start()
    {
        // Stopping any running ticker first keeps only one animation thread alive.
        stop();
        ticker = new Thread(new Runnable () {
            public void run()
            {
                animate();
            }
        });
        ticker.setName("Ticker");
        ticker.start();
    }

    public void stop()
    {
        if(ticker != null)
        {
            ticker.interrupt();
            ticker = null;
        }
    }

    void animate()
    {
        // The loop ends either when it sees the interrupt flag or when sleep is interrupted. The
        // frame wraps over 0..13 to match the 14 spokes.
        while(!Thread.interrupted())
        {
            frame++;
            frame %= 14;
            spinner.repaint();

            try {
                Thread.sleep(100);
            }
            catch( InterruptedException ex ) {
                return;
            }
            Thread.yield();
        }
    }

    // Eat Events //
    public void mouseClicked(MouseEvent event)
    {
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }
}
