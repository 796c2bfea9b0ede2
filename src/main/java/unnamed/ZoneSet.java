package unnamed;

/**
 * Ein Satz von Zonen.
 *
 */
public final class ZoneSet {
    private String name;
    private ZoneList zones;

    public void clear() {
        if (zones != null) {
            zones.clear();
        }
        zones = null;
    }

    /**
     * Liefert die Zone an der gegebenen Position.
     * <code>null</code>, wenn die Position nicht besetzt ist.
     * @param anIndex int
     * @return Zone
     */
    public Zone getZone(final int anIndex) {
        // Indexes at or past the end return null; negative indexes still reach the list and throw.
        if (zones != null && zones.size() > anIndex) {
            return zones.getZone(anIndex);
        }
        return null;
    }

    /**
     * Liefert die Anzahl der Zonen in diesem Satz.
     * @return int
     */
    public int zoneCount() {
        return zones == null ? 0 : zones.size();
    }

    /**
     * Returns the Name of this ZoneSet.
     * @return String
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        int zero;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZoneSet)) {
            return false;
        }
        ZoneSet other = (ZoneSet) obj;
        if (this.getName() != other.getName()) {
            return false;
        }
        zero = 0;
        while (zero < zoneCount()) {
            // Zones are compared pairwise by hashCode, which Zone derives from its toString text.
            if (getZone(zero).hashCode() != other.getZone(zero).hashCode()) {
                return false;
            }
            zero++;
        }
        return (this.hashCode() == other.hashCode());
    }

    @Override
    public int hashCode() {
        // Depends only on the name and the zone count, so sets that equals accepts always share a
        // hash code.
        return (getName() + "+" + zoneCount()).hashCode();
    }
}
