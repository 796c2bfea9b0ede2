/*
 * Basic list UI holding a reference to the list it serves.
 */
package unnamed;

import javax.swing.plaf.basic.BasicListUI;

class HoverListUI extends BasicListUI {
    final HoverList list; // reference to enclosing class.
    
    HoverListUI(HoverList list) {
        super();
        this.list = list;
    }
}
