package unnamed;

/**
 * Named binding. This class associates name with binding.
 */
public class NamedBinding {
	
	/** Name of expression that is to be bound. */
	private String name;
	
	/** Actual listener to bind to. */
	private BindingListener listener;
	
	/**
	 * Create new named binding.
	 * 
	 * @param name name
	 * @param listener listener or binding
	 */
	public NamedBinding(String name, BindingListener listener) {
		this.name = name;
		this.listener = listener;
	}
	
	/** @return name */
	public String getName() {
		return name;
	}

	/** @return listener */
	public BindingListener getListener() {
		return listener;
	}

	/**
	 * Release.
	 */
	public void release() {
		// Releases the listener only once; afterwards getListener returns null and further calls
		// do nothing.
		if (listener != null) {
			listener.release();
			listener = null;
		}
	}
}
