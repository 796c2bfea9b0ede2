package unnamed;

import com.jgoodies.swing.application.Globals;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public final class SplashWindow extends JWindow
{
    private static final Logger logger = Logger.getLogger(SplashWindow.class.getName());
    BufferedImage image = null;

    public SplashWindow(Globals globals, BufferedImage image)
    {
        super((Frame)null);
        this.image = image;

        setSize( this.image.getWidth(), this.image.getHeight() );
        setLocationRelativeTo(null);

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // A background with zero alpha lets the image's transparent areas show through. Where
            // the window cannot be made translucent, the catch falls back to opaque white.
            setBackground(new Color(0,0,0,0));
        }
        catch( Throwable ex )
        {
            logger.log(Level.WARNING,"failed to to make splash window transparent: " + ex);
            setBackground(Color.WHITE);
        }

        JPanel content = new SplashPanel(this);
        content.setOpaque(false);
        // With no layout manager, the label appears only through its absolute bounds below. These
        // need the image to be at least 493x425 for the label to show in full.
        content.setLayout(null);
        setContentPane(content);

        JLabel copyright = new JLabel();
        copyright.setOpaque(false);
        copyright.setFont(new Font("SansSerif",Font.ITALIC,12));
        copyright.setForeground(Color.WHITE);
        copyright.setHorizontalAlignment(JLabel.LEFT);
        copyright.setVerticalAlignment(JLabel.TOP);

        String text = "<html>";

        text += "Release: "+ globals.getVersion();
        text += "<br>"+ globals.getCopyright() + " "+ globals.getVendor() + ". &nbsp &nbsp " + globals.getVendorURL();

        text += "</html>";

        copyright.setText(text);
        copyright.setBounds(53,375,440,50);
        content.add(copyright);
    }

    public void display()
    {
        setVisible(true);
    }

    public void dismiss()
    {
        setVisible(false);
        dispose();
    }
}
