package unnamed;

/**
 * Single-method contract for objects that can be told to refresh.
 */
public interface Refreshable2 {
	public void refresh();
}
