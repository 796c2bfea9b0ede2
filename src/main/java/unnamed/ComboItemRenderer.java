/*
 * Paints BoundComboBox items both in the popup rows and in the combo's own display cell, where
 * index is -1. When the combo has both values and keys and showKeys is set, popup rows are drawn
 * as two columns: the key, a vertical divider line, then the value, with column offsets measured
 * once from the widest key. The display cell of an unselected, resolved, read-only binding shows
 * the required-field icon instead of text. getListCellRendererComponent only records index, texts
 * and colors, and paintComponent does all drawing from that state.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ComboItemRenderer extends JLabel implements ListCellRenderer
{
    public ComboItemRenderer (BoundComboBox combo)
    {
        this.combo = combo;
        
        setOpaque(true);
        
        // Two-column mode needs both arrays; the flag is read once here.
        showSecondary = combo.values != null && combo.keys != null;
    }
    
    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	this.index = index;
    	selected = isSelected;
    	focused = cellHasFocus;
    	
    	if(showSecondary)
    	{
	        // Rows read the arrays by position, so values and keys must cover every model row; the
	        // display cell uses the selected item's own text.
	        if(index >= 0)
	        {
	            primaryText = combo.values[this.index].toString();
	            secondaryText = combo.keys[this.index].toString();
	        }
	        else if(value != null)
                secondaryText = value.toString();
	        
	        // A null item, such as after setSelectedItem(null), leaves the cell with no text.
	        if(value == null)
	        	setText(null);
	        else
	        	setText(secondaryText);
    	}
    	else
    	{
            if(index >= 0)
                primaryText = combo.values[this.index].toString();
            else if(value != null)
                primaryText = value.toString();
	        
            if(value == null)
	        	setText(null);
	        else
	        	setText(primaryText);
    	}
        
        // selectionColor is the divider color: the highlight text color on selected rows and the
        // highlight color otherwise.
        if (selected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            selectionColor = BoundComboBox.highlightTextColor;
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            selectionColor = BoundComboBox.highlightColor;
        }
        
        return this;
    }
    
    public void paintComponent (Graphics g)
    {
        // work on a copy of the graphics context
        Graphics2D g2 = (Graphics2D)g.create();
        
        // the combo display cell of an unselected bound value shows the mandatory icon
        if(index == -1 && !selected && combo.isBindingResolved() && combo.isReadOnly())
        {
            // The icon is drawn at x 0 and centred vertically: a 20-pixel cell and a 16-pixel icon
            // give y = 2.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(BoundComboBox.REQUIRED_ICON.getImage(), 0, (getHeight() - BoundComboBox.REQUIRED_ICON.getIconHeight())/2,
            			 BoundComboBox.REQUIRED_ICON.getIconWidth(), BoundComboBox.REQUIRED_ICON.getIconHeight(), this);
        }
        else
        {    
	        // The constructor makes the label opaque, so the row background is filled before any
	        // text.
	        if (isOpaque())
	        {
	            g2.setPaint(getBackground());
	            g2.fillRect(0, 0, getWidth(), getHeight());
	        }
	        
	        if (getText() != null)
	        {
	            // apply initial x
	            float imgX = 2;	
	            LineMetrics lm = getFont().getLineMetrics(getText(), g2.getFontRenderContext());
	            // sy centres the line box vertically, e.g. height 20 and line height 14 give 3;
	            // only the plain branch subtracts it.
	            float sy = ( getHeight() - lm.getHeight() )/2;
	            
	            // in case of key/value rendering show the key, the
	            // column line and the value
	            if(showSecondary && index != -1)
	            {
	            	if(combo.showKeys)
	            	{
	            		// Offsets are measured on the first two-column paint and never again,
	            		// since measured stays true.
	            		if(!measured)
	            			measureColumns(g2);
	            		
		                imgX = 4;
		                
		                // draw the key
		                g2.setPaint(getForeground());
		                // Baselines here sit one descent above the bottom edge.
		                g2.drawString(secondaryText, imgX, getHeight() - lm.getDescent());
		                
		                // draw the divider
		                g2.setPaint(selectionColor);
		                g2.setStroke(new BasicStroke(1.0f));
	                
				        GeneralPath path = new GeneralPath();
				        // With a widest key of 30 px, dividerX is 34, so the line runs at x 38 and
				        // the value starts at 4 + 38 = 42.
				        path.moveTo(imgX + (float)dividerX, 0);        // top left corner
				        path.lineTo(imgX + (float)dividerX, getHeight());        // bottom left corner
				        g2.draw(path);
				        
				        // draw the value
				        g2.setPaint(getForeground());
				        g2.drawString(primaryText, imgX + (float)valueOffset, getHeight() - lm.getDescent());     
	            	}
	            	else
	            	{
	            		// show the value only
	            		imgX = 4;
	            		g2.setPaint(getForeground());
		                g2.drawString(primaryText, imgX, getHeight() - lm.getDescent());
	            	}
	            }
	            else
	            {
	                // just draw the value
	                g2.setPaint(getForeground());
	                g2.drawString(getText(), imgX, getHeight()-lm.getDescent() - sy);
	            }
	        }
        }  
        
        // Releases the copy made by g.create, so paint and stroke changes never reach the caller's
        // context.
        g2.dispose();
    }
    
    /**
     * Method which is used to determine the key/value offsets - used in cell renderering operations
     * @param g2D - graphics2d object to determine the font&text metrices based on it
     */
    private void measureColumns(Graphics2D g2D)
    {
        Font listFont = getFont();
        FontRenderContext frc = g2D.getFontRenderContext();
        double maxValueWidth = 0, curSize = getSize().getWidth();
        
        // The loop runs over values.length but reads keys, so both arrays must be equally long;
        // widths come from TextLayout bounds.
        if(combo.keys != null)
        {
            // find the value offset based on the key sizes (longest one)
	        for (int index = 0; index < combo.values.length; index++)
	        {	        
	            String smKey = combo.keys[index].toString();
	            TextLayout layout = new TextLayout(smKey, listFont, frc);
	            Rectangle2D bounds = layout.getBounds();
	            maxValueWidth = Math.max(maxValueWidth, bounds.getWidth());
	        }        
	        
	        // valueOffset is the widest key plus 8 and dividerX the widest key plus 4, which
	        // places the divider between key and value.
	        valueOffset = maxValueWidth + 2 + 6; // where 6 is a margin
	        dividerX = maxValueWidth + 2 + 2; // keyOffset + divider margin
        }
        
        measured = true;
    }
        
    // local tweaking vars
    private int index = 0;  
    private boolean selected = false; 
    private boolean focused = false;

    private boolean showSecondary = false;
    private String primaryText = null;
    private String secondaryText = null;
    private Color selectionColor = null;
    
    private boolean measured = false;
    private double valueOffset = 0.0;
    private double dividerX = 0.0;
    
    final BoundComboBox combo;
}
