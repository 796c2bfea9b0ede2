/*
 * Subtype of Activatable that adds no methods of its own.
 */
package unnamed;

public interface ActivatableTarget extends Activatable {
}
