/*
 * Header panel showing a bold title at the left edge. It uses the look and feel's caption colours
 * and draws its edges with TopLeftBorder.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

class TitleBar extends JPanel {
    /**
     * Both colours are read once, when the class loads, so a later look-and-feel change does not
     * update bars that already exist.
     */
    private static final Color inactiveBackground =
	    UIManager.getColor("inactiveCaption");
    private static final Color activeText =
	    UIManager.getColor("activeCaptionText");
    private JLabel titleLabel;

    public TitleBar(String title) {
	    super(new BorderLayout());
	    
        titleLabel = new JLabel(title);
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        titleLabel.setForeground(activeText);
        
	    setOpaque(true);
	    setBackground(inactiveBackground);
	    setBorder(new TopLeftBorder());
	    // WEST keeps the title at its preferred width on the left instead of stretching it across
	    // the bar.
	    add(buildTitleBar(), BorderLayout.WEST);
    }
    
    private JComponent buildTitleBar() {
	    JPanel panel = new JPanel(new BorderLayout());
	    panel.add(titleLabel, BorderLayout.WEST);
	    // Adds 3 pixels above and below, 4 on the left and 1 on the right around the label.
	    panel.setBorder(BorderFactory.
            createEmptyBorder(3, 4, 3, 1));
	    panel.setOpaque(false);
	    return panel; 
    }

    public void setTitle(String text) {
        titleLabel.setText(text);
        // Revalidating makes the layout respond when the new text has a different width.
        titleLabel.revalidate();
    }
}
