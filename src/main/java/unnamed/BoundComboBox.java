package unnamed;

import com.jgoodies.util.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * Combo box bound to a ChoiceItem. Values are display texts and keys are parallel codes; selection
 * changes and focus loss write the result back to the bound value.
 */
public final class BoundComboBox
extends JComboBox
implements BoundControl, ActionListener, FocusListener
{	
	/**
	 * items and data are parallel: data[i] is the key for items[i], and both are indexed with the
	 * same i.
	 */
	public BoundComboBox (String aId, String [] items, String [] data, boolean aEditable, boolean aShowKeys, boolean aFixedWidthEnabled)
	{
		controlId = aId;
	    values = items;	    
		keys = data;	    
		editable = aEditable;
		showKeys = aShowKeys;
		fixedWidthEnabled = aFixedWidthEnabled;	      
		initComponent();
	}
	    
	private void initComponent ()
	{
		// Only values shows the values; values with keys shows the keys when showKeys is set and the
		// values otherwise. Without values the default empty model stays.
		if (values != null && keys == null)
	    	setModel(new DefaultComboBoxModel(values));
	    else if (values != null && keys != null)
	    {
	    	if (showKeys)
	    		setModel(new DefaultComboBoxModel(keys));
	    	else
	    		setModel(new DefaultComboBoxModel(values));
	    }

	    if (fixedWidthEnabled)
            setUI(new PopupComboBoxUI());

        setRenderer(new ComboItemRenderer(this));
	    setSelectedItem(null);

	    // Must come before addFocusListener(this), because the override sends focus listeners to
	    // the editor field only once it exists.
	    setEditable(editable);
	    if (isEditable())
	    {
	        editorField = new BoundTextField(controlId, true); 
	        setEditor(editorField); 
        } 

	    addFocusListener(this);
	    addActionListener (this);
	    if (Utilities.IS_OS_MAC)
	    	addKeyListener(keyHandler);
	
	    // Has no effect until the combo can give a Graphics; focusGained measures again.
	    if (fixedWidthEnabled)
	    	updateFixedWidth();
    }
	
	// ------------------------------------------------------------------------------------------------
	
	public void addFocusListener(FocusListener fl)
	{
	    // In editable mode listeners go to the editor field and are dropped while it is null.
	    if(isEditable())
	    {
	        if(editorField != null)
	            editorField.addFocusListener(fl);
	    }  
	    else
	    {
	        super.addFocusListener(fl);
	    }      
	}

	public void removeFocusListener(FocusListener fl)
	{
	    if(isEditable())
	    {
	        if(editorField != null)
	            editorField.removeFocusListener(fl);
	    }  
	    else
	    {
	        super.removeFocusListener(fl);
	    }      
	}
	
	// ---------------------------------------------------------------------------------------------

	public void setSelectedIndex(int anIndex)
	{
		super.setSelectedIndex(anIndex);
		
		if(isEditable())
		{	
			invalidate(); 
			repaint();
		}
	}
	
	/**
	 * Returns the read-only state of the bound value.
	 * @return - false if no value is bound
	 */
	public boolean isReadOnly()
	{
		if(boundValue != null)
			return boundValue.isReadOnly();
		else
			return false;
	}

	/**
	 * With keys, the selected text is matched case-insensitively against the shown texts (keys when
	 * showKeys, values otherwise) and the key's own spelling is returned, e.g. "abc" gives
	 * "ABC". Without a match the result is null. The
	 * loop runs over values but reads keys, so both arrays must be equally long.
	 */
	public Object getValue()
	{
		Object value = null;
	    if(keys == null)
	        value = getSelectedItem();
	    else
	    {
	        if(getSelectedItem() != null)
	        { 	
	            String selected = (String)getSelectedItem(); 
	            
			    for(int i = 0; i < values.length; i++)
			    {	
			        if(selected.compareToIgnoreCase(showKeys ? keys[i] : values[i]) == 0)
			        {	            
			            value = keys[i];			            
			            break;
			        }
			    }	           
	        }  	        
	    }	 
	    return value;  
	}

	public void setValue(Object value)
	{
		// null is always passed straight through. With keys, a non-String is ignored and an
		// unmatched String leaves the selection unchanged.
		if(keys == null || value == null)
	    {
	        setSelectedItem(value);
	    }
	    else if(value instanceof String)
	    {
	        String key = (String)value;
	
        	for(int i = 0; i < keys.length; i++)
        	{
        		if(key.compareToIgnoreCase(keys[i]) == 0)
        		{
        			setSelectedIndex(i);
        			break;
        		}
        	}
		}
	}
	
	/**
	 * Method which returns the fixed size of the combo box.
	 * @return - width & height for the size
	 */
	public Dimension getFixedSize()
	{
	    Dimension size = getSize();
	    // 0 means not yet measured; the current width is then taken and kept.
	    if(fixedWidth < 1)
	    	fixedWidth = size.width;
	    return new Dimension(fixedWidth, size.height);
	}
		
	/**
	 * Method for determining the fixed width of the combo from the widest item texts.
	 */
	private void updateFixedWidth()
	{
	    Font listFont = getFont();
	    
	    Graphics2D graphics = (Graphics2D)getGraphics();
	    if (graphics == null)
	    	return; // combo not active yet
	    
	    FontRenderContext frc = graphics.getFontRenderContext();
    	
	    double currFixedWidth, maxValueWidth = 0, maxKeyWidth = 0;
	    currFixedWidth = getSize().getWidth();            
	
	    for(int index = 0; index < values.length; index++)
	    {
	        String smValue = values[index].toString();
	        if(smValue.length() > 0)
	        {
	        	TextLayout layout = new TextLayout(smValue, listFont, frc);
	        	Rectangle2D bounds  = layout.getBounds();
	        	maxValueWidth = Math.max(maxValueWidth, bounds.getWidth());
	        }
	        
	        if(keys != null && keys[index].length() > 0)
	        {
		        String smKey = keys[index].toString();
		        
		        TextLayout layout = new TextLayout(smKey, listFont, frc);
		        Rectangle2D bounds = layout.getBounds();
		        maxKeyWidth = Math.max(maxKeyWidth, bounds.getWidth());
	        }
	    }
	    graphics.dispose();
	    
	    // add 14 for the combo button
	    currFixedWidth = Math.max(currFixedWidth, maxValueWidth + maxKeyWidth + 14);	    
	    if(currFixedWidth >= getSize().getWidth())
	    	fixedWidth = (int)currFixedWidth;
	}
	
	public String getControlId ()
	{
		return controlId;
	}
	
	/**
	 * Drops references without deregistering the listener from the bound value; unbind deregisters
	 * it.
	 */
	public void clearBinding ()
	{
		boundValue = null;
	    if(editorField != null)
	    {
	        editorField.clearBinding();
	        editorField = null;
	    }
	
	    keyHandler = null;	
		boundListener = null;
	}
	
	public void unbind ()
	{
		if (boundValue != null)
		{
			boundValue.removeValueUpdatedListener(boundListener);
	    	boundValue = null;            			
	    	boundListener = null;			
		}
		if (editorField != null)
			editorField.unbind();        
	}
	
	/**
	 * Method which returns the resolved state of the bound value.
	 * @return true if no value is bound
	 */
	public boolean isBindingResolved()
	{
		if(boundValue != null)
			return boundValue.isResolved();
		else return true;
	}
	
	/**
	 * Method which returns the enabled state of the bound value.
	 * @return - true if no value is bound
	 */
	public boolean isValueValid()
	{
		if(boundValue != null)
			return boundValue.isEnabled();
		else return true;
	}
		
	public int getIndex ()
	{
		return index;
	}
		
	public void setIndex (int index)
	{
		// With an editor field the index belongs to the field, and this combo keeps -1.
		if (editorField != null)
		{   
			editorField.setIndex(index);
			this.index = -1;
		}
		else
			this.index = index;
	}
		
	/* Part of the FocusListener interface */
	public void focusGained (FocusEvent e)
	{
	      invalidate();
	      repaint();
	
	      if(fixedWidthEnabled)
	    	  updateFixedWidth();
	
	      if(isEditable() && (getEditor() != null))
	    	  getEditor().selectAll();
	      
	      if(isEditable())
	      {
	          // While an editable combo has focus its index reads -1; focusLost restores the saved
	          // value.
	          saveIndex = index;
	          index = -1;
	      }
	}

	/* Part of FocusListener interface */
	public void focusLost (FocusEvent e)
	{
		if(isEditable())
            index = saveIndex;
		
		if(isPopupVisible())
            hidePopup();
			
        if(boundValue != null)
        {
        	// ChoiceItem indexes are 1-based: row 0 is stored as 1. Writing back on focus loss
        	// also stores text typed into the editor.
        	if(boundValue.isIndexed() && getSelectedIndex() != -1)
        		boundValue.setListIndex(getSelectedIndex()+1);
        		
        	boundValue.setValue(getValue());
        }
			
        invalidate();
        repaint(); 
	}

	/* Part of ActionListener interface */
	public void actionPerformed (ActionEvent e)
	{
		if (boundValue != null)
		{
			if(boundValue.isIndexed() && getSelectedIndex() != -1)
				boundValue.setListIndex(getSelectedIndex()+1);
	            
			boundValue.setValue(getValue());
        } 
	}
	
	public void bind (ValueNode valueNode)
	{
		if (valueNode instanceof ChoiceItem)
        {
            if (boundValue != null && boundListener != null)
            	boundValue.removeValueUpdatedListener(boundListener);
            boundValue = (ChoiceItem)valueNode;
            
        	// An index of -1 means none, and the value is then matched by text instead.
        	if(boundValue.isIndexed() && boundValue.getListIndex() != -1)
        		setSelectedIndex(boundValue.getListIndex()-1);    		
    		else
            	setValue(boundValue.computeValue());
            
            // One listener is created and reused across later binds.
            if (boundListener == null)
            	boundListener = new BoundComboListener(this);
            
            //register property listener
            boundValue.addValueUpdatedListener(boundListener);
            
            if (editorField != null)
    			editorField.bind(boundValue);  		
        }
        else
        {
            // Other node types are only reported; any earlier binding stays in place.
            System.err.println("Unable to attach value. Control "
            				 + "boundComboBox"
            				 + ", id='" + getControlId()  + "'");            
        }
	}
	    
	// --- Private attributes ----------------------------------------------------------------------
	
	private String controlId = "";
	private boolean editable = true;
	boolean showKeys = true;
	String [] values = null;
	String [] keys = null;
	
	ChoiceItem boundValue = null;
	
	private int index = -1;
	
	/**
	 * Icon indicating a mandatory field, used in the renderer for proper paint of the combo box.
	 */
	static final ImageIcon REQUIRED_ICON = Resources2.getIcon("required_field.icon");
	/**
	 * Read once when the class loads, so later look-and-feel changes are not picked up.
	 */
	static Color highlightTextColor = UIManager.getColor("textHighlightText");
	static Color highlightColor = UIManager.getColor("textHighlight");
	
	private BoundTextField editorField = null;
	
	private ComboKeyHandler keyHandler = new ComboKeyHandler(this);
	
	private int fixedWidth = 0;	
	private int saveIndex;
	private BoundComboListener boundListener = null;
	
	private boolean fixedWidthEnabled = false;
}
