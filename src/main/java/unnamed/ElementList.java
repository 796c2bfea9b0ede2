package unnamed;

import java.util.ArrayList;

/**
 * Liste von Elementen.
 * 
 */
public final class ElementList extends ArrayList {

    /**
     * Haengt ein Element an.
     * @param aChild Element3
     */
    public void addElement(final Element3 aChild) {
        add(aChild);
    }

    /**
     * Liefert das Element am Index.
     * @param anIndex int
     * @return Element3
     */
    public Element3 getElement(final int anIndex) {
        // The cast throws ClassCastException if a non-Element3 was added through the inherited
        // ArrayList methods.
        return (Element3) get(anIndex);
    }
}
