/*
 * Read-only view of an entry's text, level, link, characters and visible and enabled flags.
 */
package unnamed;

public interface Item {
	 String getText();

	 int getLevel();

	 String getLink();

	 char[] getChars();
	 
	 boolean isVisible();
	 
	 boolean isEnabled();
}
