/*
 * A plain BasicListUI that keeps a reference to its list.
 */
package unnamed;

import javax.swing.plaf.basic.BasicListUI;

class ThumbnailListUI extends BasicListUI {

	final ThumbnailList list;

	ThumbnailListUI(ThumbnailList list) {
		super();
		this.list = list;
	}
}
