/*
 * Groups choice check boxes so they act together. Each added button is taken from its previous
 * group and listened to for item changes, and in a dependent group also for backspace or delete.
 * syncSelection deselects everything, toggles each row and then rechecks every row. Any item
 * change from a check box clears the checked flag on all rows.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;

/** 
 * A button group for the choice check boxes of one row. Unless the group is
 * independent, each of its buttons gets a key listener that resets the group
 * on backspace or delete.
 */
public final class ToggleGroup extends ButtonGroup implements ItemListener {

	private DeleteKeyHandler keyHandler = new DeleteKeyHandler(this);
	private boolean independent = false;
		
	public ToggleGroup() {
		this(false);
	}
	
	public ToggleGroup(final boolean independent) {
		super();
		this.independent = independent;
	}
	
	public void add(final AbstractButton b) {		
		// The button's model records a single group, so the button leaves that group before
		// joining this one.
		final ButtonGroup g = getButtonGroup(b);
		if(g != null) 
			g.remove(b);		
		super.add(b);
		if(!isIndependent())
			b.addKeyListener(keyHandler);
		b.addItemListener(this);
	}

	public void remove(final AbstractButton b) {
		b.removeItemListener(this);
		if(!isIndependent())
			b.removeKeyListener(keyHandler);
		super.remove(b);
	}
	
	public boolean isIndependent() {
		return independent;
	}
	
	public void syncSelection() {
		// add dummy for setting state
		final JToggleButton dummy = new JToggleButton();
		add(dummy);
		dummy.setSelected(true);
		remove(dummy);
		
		final Enumeration buttons = getElements();
		boolean status = false;
		ChoiceCheckBox button;
		if(buttons != null) {
			button = null;
			while(buttons.hasMoreElements()) {
				button = (ChoiceCheckBox)buttons.nextElement();
				button.toggleRow();
				// status is true if at least one button's flag is set after its row toggled.
				if(button.isSelectedFlag())
					status = true;
			}
			button = null;
		}
		setAllChecked(status);
	}

	public void clearButtons() {
		final Enumeration buttons = getElements();
		if(buttons != null) {
			try {
				// Each removal shrinks the group, so a fresh enumeration is taken every pass. An
				// exception ends the loop silently.
				while(getButtonCount() > 0) {
					remove(getElements().nextElement());
				}
			} catch(Exception ex) {}
		}
	}
	
	private ButtonGroup getButtonGroup(final AbstractButton b) {
		return((DefaultButtonModel)b.getModel()).getGroup();
	}
	
	public void itemStateChanged(final ItemEvent ie) {
		if(ie.getSource() instanceof ChoiceCheckBox) {
			setAllChecked(false);
		}
	}
	
	public void checkAll() {
		boolean status = true;
		
		final Enumeration buttons = getElements();
		if (buttons != null) 
			while (buttons.hasMoreElements()) {
				try {
					// status stays true only while every button reports checked. An empty group
					// yields true.
					status &= ((ChoiceCheckBox)buttons.nextElement()).isChecked();
				} catch(Exception ex) {}
			}
		setAllChecked(status);
	}

	public void setAllChecked(final boolean status) {
		final Enumeration buttons = getElements();
		if (buttons != null) 
			while (buttons.hasMoreElements()) {
				try {
					((ChoiceCheckBox)buttons.nextElement()).setRowChecked(status);
				} catch(Exception ex) {}
			}
	}

	public boolean noneSelected() {
		final Enumeration buttons = getElements();
		if (buttons != null) 
			try {
				while(buttons.hasMoreElements()) {
					if(((AbstractButton)buttons.nextElement()).isSelected()) 
						return false;
				}
				
				return true;
			} catch(Exception ex) {
				return true;
			}
		return true;
	}

}
