/*
 * Exposes a PanelView to assistive technology as a label whose name, tooltip and text length all
 * come from the owner's raw markup string. PanelView calls announceName when the mouse enters and
 * clearName when it leaves, and the announced flag makes the name event fire once per hover.
 * Position, attribute and selection queries return fixed placeholder values.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleExtendedComponent;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleKeyBinding;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.JComponent;
import javax.swing.text.AttributeSet;

public class LinkLabelAccessibleContext extends
		JComponent.AccessibleJComponent implements AccessibleExtendedComponent, AccessibleText {
	
	/**
	 * Set by announceName and reset by clearName, so repeated entries without an exit do not fire
	 * the name event again.
	 */
	private boolean announced = false;
	final PanelView owner;
	
	protected LinkLabelAccessibleContext(final PanelView val) {
		// AccessibleJComponent is an inner class of JComponent, so it needs the owning component
		// as its enclosing instance.
		val.super();
		this.owner = val;
	}

	/*
	 * Gets the text (a String) from the Label
	 */
	private String getLabelText() {
		return this.owner.markup;
	}

    public void announceName() {
    	if (this.announced) {
    		return;
    	}
		// A null old value makes the event fire even when the name is unchanged, because equal
		// non-null old and new values are skipped.
		this.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, null, this.getLabelText());
		this.announced = true;
	}

	public void clearName() {
		this.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, null, "");
		this.announced = false;
	}

	@Override
	public String getAccessibleName() {
		return this.getLabelText();
	}

	@Override
	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.LABEL;
	}

	@Override
	public AccessibleIcon [] getAccessibleIcon() {
		return null;
	}

	/**
	 * Returns the AccessibleRelationSet for this component.
	 */
	@Override
	public AccessibleRelationSet getAccessibleRelationSet() {
		return super.getAccessibleRelationSet();
	}

	@Override
	public AccessibleText getAccessibleText() {
		// The context serves as its own text interface, so text queries read the same markup.
		return this;
	}

	/* (non-Javadoc)
	 * @see javax.accessibility.AccessibleText
	 */

	@Override
	public int getIndexAtPoint( Point p ) {
		return 0;

	}

	@Override
	public Rectangle getCharacterBounds(int i) {
		return null;

	}

	@Override
	public int getCharCount() {
		String markup = this.getAccessibleName();
		// Counts the raw markup, so the characters of any anchor tag are included in the length.
		return markup.length();

	}

	@Override
	public int getCaretPosition() {
		// -1 reports that there is no caret; the selection start and end use the same value.
		return -1;

	}

	@Override
	public String getAtIndex(final int part, final int index) {
		return null;

	}

	@Override
	public String getAfterIndex(final int part, final int index) {
		return null;

	}

	@Override
	public String getBeforeIndex(final int part, final int index) {
		return null;

	}

	@Override
	public AttributeSet getCharacterAttribute(final int i) {
		return null;

	}

	@Override
	public int getSelectionStart () {
		return -1;

	}

	@Override
	public int getSelectionEnd () {
		return -1;

	}

	@Override
	public String getSelectedText ( ) {
		return null;

	}

	@Override
	public String getToolTipText() {
		return this.getLabelText();
	}

	@Override
	public String getTitledBorderText () {
		return "";
	}

	@Override
	public AccessibleKeyBinding getAccessibleKeyBinding () {
		return null;

	}
}
