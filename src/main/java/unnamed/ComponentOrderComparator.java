package unnamed;

import java.util.Comparator;

class ComponentOrderComparator implements Comparator {

    final ReportPane owner;

    ComponentOrderComparator(ReportPane pane) {
        this.owner = pane;
    }

    /**
     * Non-LayoutItems sort first. Items are then ordered by tab group and then by tab index, both
     * ascending, and a missing model counts as group -1. Group 1 tab 5 comes before group 2 tab 0.
     */
    @Override
    public int compare(Object a, Object b) {
        boolean aIsLayoutItem = a instanceof LayoutItem;
        boolean bIsLayoutItem = b instanceof LayoutItem;
        if (!aIsLayoutItem && bIsLayoutItem) {
            return -1;
        } else if (aIsLayoutItem && !bIsLayoutItem) {
            return 1;
        } else if (!aIsLayoutItem && !bIsLayoutItem) {
            return 0;
        }
        int ai = ((LayoutItem) a).getFormNode() != null ? ((LayoutItem) a).getFormNode().getIndex() : -1;
        int bi = ((LayoutItem) b).getFormNode() != null ? ((LayoutItem) b).getFormNode().getIndex() : -1;

        int az = -1;
        int bz = -1;
        if (((LayoutItem) a).getFormNode() != null) {
            az = ((LayoutItem) a).getFormNode().getOrder();
        }
        if (((LayoutItem) b).getFormNode() != null) {
            bz = ((LayoutItem) b).getFormNode().getOrder();
        }

        if (az < bz) {
            return -1;
        } else if (az > bz) {
            return 1;
        }

        if (ai < bi) {
            return -1;
        } else if (ai > bi) {
            return 1;
        } else {
            return 0;
        }
    }
}
;
