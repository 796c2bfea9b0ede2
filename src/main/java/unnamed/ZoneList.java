package unnamed;

import java.util.ArrayList;

/**
 * A list of Zones.
 */
public final class ZoneList extends ArrayList {

    public ZoneList() {
        super();
    }

    public ZoneList(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns the Zone at the given index.
     * @param anIndex int
     * @return Zone
     */
    public Zone getZone(final int anIndex) {
        // The cast throws ClassCastException if a non-Zone was added through the inherited
        // ArrayList methods.
        return (Zone) get(anIndex);
    }
}
