package unnamed;

import java.beans.PropertyChangeListener;

/**
 * General interface for both value and property bindings.
 */
public interface BindingListener extends PropertyChangeListener {
	
	/**
	 * Release binding.
	 */
	public void release();
	
	/**
	 * Return the expression.
	 * @return expression
	 */
	public Expression getExpression();
}
