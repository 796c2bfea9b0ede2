package unnamed;

import java.beans.PropertyChangeListener;

/**
 * State machine. 
 */
public interface Case {

	/** Perform cleanup. */
	public void detach();

	/**
	 * Case state.
	 * @return true if valid
	 */
	public boolean isValid();

	/**
	 * Apply filter.
	 * @param filter filter
	 * @return new state
	 */
	public boolean applyFilter(Filter filter);

	/**
	 * Case text.
	 * @return text
	 */
	public String getText();

	/**
	 * Check if two cases are equal.
	 * @param currentCase other case
	 * @return true if equal
	 */
	public boolean isSameCase(Case currentCase);

	/**
	 * Associated value.
	 * @return value node
	 */
	public ValueNode getNode();

	/**
	 * Add listener.
	 * @param listener listener
	 */
	public void addListener(PropertyChangeListener listener);

	/**
	 * Remove listener.
	 * @param listener listener
	 */
	public void removeListener(PropertyChangeListener listener);

	/**
	 * Whether the case is inactive.
	 * @return true if inactive
	 */
	public boolean isInactive();
	
	/**
	 * Whether the case is active.
	 * @return true if active
	 */
	public boolean isActive();
	
	/** @return case string representation */
	public String toString();
}
