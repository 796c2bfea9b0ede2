package unnamed;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

/**
 * Binds primary and secondary value and synchronize them according to the
 * provided expression. It also takes care of changes and copies them.
 */
public class ValueBinding implements Refreshable {

	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(ValueBinding.class.getName());
	
	/** Calculating formula. */
	private Expression expression;

	/**
	 * Secondary node. If !useSingle it is one that's updated each time formula
	 * changes.
	 */
	private ValueNode secondary;

	/**
	 * Primary node. If useSingle it is both listener and copy node.
	 */
	private ValueNode primary;

	/**
	 * This flag tells the binding that the target value is always the primary
	 * one.
	 */
	private boolean useSingle;

	/**
	 * Element name (label).
	 */
	private String label;

	/**
	 * Double binding synchronizes values between secondary and primary values.
	 * 
	 * @param expression
	 *            expression for value calc
	 * @param primary
	 *            primary value
	 * @param secondary
	 *            secondary value
	 * @param useSingle
	 *            whether to use single value
	 * @param label
	 *            label the label
	 */
	public ValueBinding(Expression expression, ValueNode primary, ValueNode secondary, boolean useSingle, String label) {
		this.expression = expression;
		this.primary = primary;
		this.secondary = secondary;
		this.useSingle = useSingle;
		// secondary must not be null, because it is dereferenced below.
		this.label = label;

		// mark secondary as resolved
		this.secondary.markResolved(true);
	}

	/**
	 * Initializes value binding. Depending on the type of binding, different
	 * listeners are attached.
	 */
	@Override
	public void refresh() {
		// In single mode the binding listens to primary and writes both nodes. Otherwise it
		// listens to secondary and writes only secondary.
		if (useSingle) {
			primary.addValueListener(this);
		} else {
			secondary.addValueListener(this);
			// Passes whether primary is not pending when attaching secondary to it.
			primary.attach(secondary, !primary.isPending());
		}
		
		// Values are synchronized once right away.
		syncValues();
	}

	/**
	 * @see Refreshable#getExpression()
	 */
	@Override
	public Expression getExpression() {
		return expression;
	}

	/**
	 * @return true if needs synchronization
	 */
	private boolean needsSync() {
		// primary changed
		if (primary.isResolved()) {
			// A resolved primary always needs synchronization.
			return true;
		}

		Object value = secondary.computeValue();
		Object counterpart = primary.computeValue();
		// special case for booleans
		if (secondary instanceof BooleanValue && primary instanceof BooleanValue) {
			return true;
		} else {
			return value != null ? value.equals(counterpart) : counterpart != null ? counterpart.equals(value) : true;
		}
	}

	/**
	 * Releases the binding. Listeners are removed from both values and
	 * references are dropped.
	 */
	@Override
	public void release() {
		// Each node loses this listener before its reference is dropped, so calling release twice
		// does no harm.
		if (secondary != null) {
			detach(secondary);
			secondary = null;
		}
		if (primary != null) {
			detach(primary);
			primary = null;
		}
		if (expression != null) {
			expression = null;
		}
	}

	/**
	 * A new value arrives. Values are synchronized only for events whose
	 * source is neither the primary nor the secondary node.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// After release both nodes are null, so events are dropped.
		if (secondary == null && primary == null) {
			// already released
			return;
		}
		// Events whose source is one of the bound nodes are ignored, so the binding's own writes
		// do not loop back.
		if (!evt.getSource().equals(getPrimary()) && !evt.getSource().equals(getSecondary())) {
			syncValues();
		}
	}

	/**
	 * Synchronizes two values.
	 */
	public void syncValues() {
		if (useSingle) {
			// primary = expression
			Object newValue = expression.evaluate();
			// only if synchronization is needed
			if (needsSync()) {
				// The listener is removed around the writes, so applying the value to primary does
				// not call back into this binding.
				primary.removeValueListener(this);
				primary.applyValue(newValue);
				secondary.applyValue(newValue);
				primary.addValueListener(this);
			}
		} else {
			// secondary = expression
			secondary.removeValueListener(this);
			// The same removal around the write keeps secondary's change from re-entering this
			// binding.
			Object value = expression.evaluate();
			secondary.applyValue(value);
			secondary.addValueListener(this);
		}
	}

	/**
	 * @return true if if linked with array range formula
	 */
	public boolean isArrayRange() {
		// Returns false once the binding has been released.
		return expression != null ? expression.isArray() && expression.isRange() : false;
	}

	/**
	 * Releases value node's listener.
	 * 
	 * @param node value node to release
	 */
	private void detach(ValueNode node) {
		if (node != null) {
			node.removeValueListener(this);
		}
	}
	
	/**
	 * Primary value node.
	 * @return value node
	 */
	protected final ValueNode getPrimary() {
		return primary;
	}

	/**
	 * Secondary value node.
	 * @return value node
	 */
	protected final ValueNode getSecondary() {
		return secondary;
	}
}
