/*
 * One-way flag: it starts false, and set() turns it true with no way back.
 */
package unnamed;

public final class ToggleFlag {
	
	boolean flag = false;
	
	public void set() {
		flag = true;
	}
	
	public boolean isSet() {
		return flag;
	}
		
}
