package unnamed;

import java.awt.print.Pageable;

/**
 * A Pageable that holds resources until it is disposed.
 */
public interface DisposablePageable extends Pageable {

	/**
	 * Releases what the pages hold; call this only when no page is printed or shown any more.
	 */
	void dispose();
}
