/*
 * Clickable icon label with hover and selected looks that reports selection to its TopicPanel. The
 * panel deselects the previously selected label, so at most one label per panel shows the selected
 * style at a time.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class TopicLabel extends JLabel implements MouseListener {
    private static final Color hoverColor = new Color(224, 232, 246);
    private static final Color selectedColor = new Color(193, 210, 238);
    private static final Color textColor = new Color(39, 80, 146);

    private static final Border selectedBorder = BorderFactory.
	    createLineBorder(textColor);
    private static final Border emptyBorder = BorderFactory.
	    createEmptyBorder(1, 1, 1, 1);

    private boolean selected;
    private String key;
    private String plainText;
    private TopicPanel panel;

    public TopicLabel(TopicPanel panel, String text, Icon icon, String key) {
	// The text passed to super is replaced at once by its HTML form.
	super(text, icon, SwingConstants.CENTER);
	setOpaque(false);
	setText(toHtml(text));
	setIcon(icon);
	setHorizontalAlignment(SwingConstants.CENTER);
	setHorizontalTextPosition(SwingConstants.CENTER);
	setVerticalTextPosition(SwingConstants.BOTTOM);
	setBorder(emptyBorder);

	this.panel = panel;
	this.key = key;
	this.plainText = toPlainText(text);
	addMouseListener(this);
    }

    /**
     * Turns each '|' into a line break, for example "Sign|File" becomes
     * "<html><center>Sign<br>File</center></html>".
     */
    private static String toHtml(String text) {
	StringBuffer buffer = new StringBuffer();
	buffer.append("<html><center>");
	buffer.append(text.replaceAll("\\|", "<br>"));
	buffer.append("</center></html>");
	return buffer.toString();
    }

    /**
     * Uses the same split as toHtml, for example "Sign|File" becomes "Sign File".
     */
    private static String toPlainText(String text) {
	return text.replaceAll("\\|", " ");
    }

    public String getKey() {
	return key;
    }

    public String getPlainText() {
	return plainText;
    }

    /**
     * The guard makes a second click on the selected label do nothing, so the panel is notified
     * only once. The label's own state is set before panel.select runs, because the panel then
     * deselects the previous label.
     */
    public void select() {
	if (!selected) {
	    selected = true;
	    setOpaque(true);
	    setBackground(selectedColor);
	    setBorder(selectedBorder);
	    invalidate();
	    repaint();
	    panel.select(this);
	}
    }

    public void deselect() {
	if (selected) {
	    selected = false;
	    // Only opacity and border are reset; the background colour is left as it is but is not
	    // painted while the label is not opaque.
	    setOpaque(false);
	    setBorder(emptyBorder);
	    invalidate();
	    repaint();
    	}
    }
    
   // MouseListener
    
    public void mouseClicked(MouseEvent e) {
        select();
    }
    
    public void mouseEntered(MouseEvent e) {
	// Hover styling is skipped while selected so that it does not overwrite the selected colour.
	if (!selected) {
	    setOpaque(true);
	    setBackground(hoverColor);
	    invalidate();
	    repaint();
    	}
    }
    
    public void mouseExited(MouseEvent e) {
	if (!selected) {
	    setOpaque(false);
	    invalidate();
	    repaint();
	}
    } 

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
