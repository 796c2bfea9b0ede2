package unnamed;

/**
 * A binding that can be (re)evaluated on demand.
 */
public interface Refreshable extends BindingListener {

	/**
	 * Attaches the binding and evaluates it.
	 */
	public void refresh();
}
