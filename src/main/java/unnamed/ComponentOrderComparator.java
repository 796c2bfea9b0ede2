/*
 * Orders page children so that any object that is not a LayoutItem sorts before every LayoutItem.
 * LayoutItems sort by their form node's order and then by its index. A LayoutItem without a form
 * node counts as order -1 and index -1, so it sorts ahead of items whose node values are 0 or
 * higher.
 */
package unnamed;

import java.util.Comparator;

class ComponentOrderComparator implements Comparator {

    final ReportPane owner;

    ComponentOrderComparator(ReportPane pane) {
        this.owner = pane;
    }

    @Override
    public int compare(Object a, Object b) {
        boolean aIsLayoutItem = a instanceof LayoutItem;
        boolean bIsLayoutItem = b instanceof LayoutItem;
        if (!aIsLayoutItem && bIsLayoutItem) {
            return -1;
        } else if (aIsLayoutItem && !bIsLayoutItem) {
            return 1;
        } else if (!aIsLayoutItem && !bIsLayoutItem) {
            // Two non-LayoutItems compare as equal, which leaves their relative order to the sort.
            return 0;
        }
        int aIndex = ((LayoutItem) a).getFormNode() != null ? ((LayoutItem) a).getFormNode().getIndex() : -1;
        int bIndex = ((LayoutItem) b).getFormNode() != null ? ((LayoutItem) b).getFormNode().getIndex() : -1;

        int aOrder = -1;
        int bOrder = -1;
        if (((LayoutItem) a).getFormNode() != null) {
            aOrder = ((LayoutItem) a).getFormNode().getOrder();
        }
        if (((LayoutItem) b).getFormNode() != null) {
            bOrder = ((LayoutItem) b).getFormNode().getOrder();
        }

        // Example: orders 2 and 2 with indexes 5 and 3 fall through to the index test, which
        // returns 1.
        if (aOrder < bOrder) {
            return -1;
        } else if (aOrder > bOrder) {
            return 1;
        }

        if (aIndex < bIndex) {
            return -1;
        } else if (aIndex > bIndex) {
            return 1;
        } else {
            return 0;
        }
    }
}
;
