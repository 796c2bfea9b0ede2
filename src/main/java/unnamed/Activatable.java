/*
 * Declares a pair of calls that switch an object on and off.
 */
package unnamed;

public interface Activatable {
	public void activate();
	public void deactivate();
}
