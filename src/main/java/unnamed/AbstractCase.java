package unnamed;

import java.beans.PropertyChangeListener;

/**
 * General implementation of Case.
 */
public abstract class AbstractCase implements Case {

	/** Case state. */
	private boolean valid = true;

	/** Case label. */
	private String label;

	/** Case text. */
	private String text;

	/** Associated value node. */
	private ValueNode node;

	/**
	 * Create new case.
	 * 
	 * @param target associated value node
	 * @param text text of message
	 * @param label case label
	 */
	public AbstractCase(ValueNode target, String text, String label) {
		this.node = target;
		this.text = text;
		this.label = label;
	}

	/** @see Case#getNode() */
	@Override
	public ValueNode getNode() {
		return node;
	}

	/** @return label */
	public String getLabel() {
		return label;
	}

	/** @see Case#getText() */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * Applies the specified filter on case. The implementation uses
	 * template method {@link #evaluate(Filter)} to determine case state and
	 * sets the internal valid flag.
	 * 
	 * @see Case#applyFilter(Filter)
	 */
	@Override
	public boolean applyFilter(Filter filter) {
		// The stored state is whatever evaluate returns, and isValid reports it until the next
		// filter is applied.
		setValid(evaluate(filter));
		return isValid();
	}

	/**
	 * Specific evaluation method. Each subclass implements this method to
	 * finally determine case state. The filter may be <code>null</code>.
	 * 
	 * @param filter filter 
	 * @return true if valid
	 */
	protected abstract boolean evaluate(Filter filter);

	/** 
	 * @see Case#isValid()
	 */
	@Override
	public boolean isValid() {
		return valid;
	}

	/**
	 * Internally set the state of the case.
	 * 
	 * @param state state
	 */
	private void setValid(boolean state) {
		this.valid = state;
	}

	/**
	 * Adds listener which listens to associated value node
	 * changes. 
	 * @param listener listener
	 */
	@Override
	public void addListener(PropertyChangeListener listener) {
		// The same listener is registered for value and ignored changes, and removeListener must
		// remove it from both.
		if (getNode() != null) {
			getNode().addValueListener(listener);
			getNode().addIgnoredListener(listener);
		}
	}

	/**
	 * Removes listener which listens to associated value node
	 * changes. 
	 * @param listener listener
	 */
	@Override
	public void removeListener(PropertyChangeListener listener) {
		if (getNode() != null) {
			getNode().removeValueListener(listener);
			getNode().removeIgnoredListener(listener);
		}
	}

	@Override
	public void detach() {
		// After detach, addListener and removeListener do nothing, so listeners have to be removed
		// before detaching.
		this.node = null;
	}

	// --------------------------------------------

	/**
	 * Compares two cases for "sameness". Cases are considered the same
	 * if all of following conditions are met:
	 * <ol>
	 * <li>Classes are the same</li>
	 * <li>Value nodes are same</li>
	 * <li>Texts are equal (case-insensitive)</li>
	 * </ol>
	 * 
	 * @see Case#isSameCase(Case)
	 */
	@Override
	public boolean isSameCase(Case currentCase) {
		if (currentCase == null) {
			return false;
		}
		if (!getClass().equals(currentCase.getClass())) {
			return false;
		}
		// Nodes are compared by identity. Texts are compared through getText, which subclasses may
		// compute.
		if (getNode() != currentCase.getNode()) {
			return false;
		}
		if (!getText().equalsIgnoreCase(currentCase.getText())) {
			return false;
		}

		return true;
	}

	/**
	 * Case string representation.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Case.");
		sb.append(" Value: ").append(getNode() != null ? getNode().getName() : null);
		sb.append(" Descr: ").append(getLabel());
		return sb.toString();
	}
}
