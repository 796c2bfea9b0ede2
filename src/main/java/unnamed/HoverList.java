/*
 * Single-selection list laid out in horizontal wrap that tracks the cell under the mouse in
 * hoverIndex, where -1 means none, through HoverListHandler, and draws a right-hand rule with
 * RightRuleBorder.
 */
package unnamed;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class HoverList extends JList {
    int hoverIndex = -1;
    
    public HoverList() {
        setUI(new HoverListUI(this));
        setOpaque(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setBorder(new RightRuleBorder());
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        
        HoverListHandler hlh = new HoverListHandler(this);
        addMouseListener(hlh);
        addMouseMotionListener(hlh);
    }

    /**
     * Left empty so that a look-and-feel change does not replace the HoverListUI installed in the
     * constructor.
     */
    public void updateUI() {
    }

    public int getHoverIndex() {
        return hoverIndex;
    }

    /**
     * Builds a model directly over the given array, so the array must not be null, and element
     * changes fire no list events.
     */
    public void setItems(final Object items[]) {
	setModel(new AbstractListModel() {
            public int getSize() {
                return items.length;
            }
            
            public Object getElementAt(int index) {
                return items[index];
            }
        });
    }
}
