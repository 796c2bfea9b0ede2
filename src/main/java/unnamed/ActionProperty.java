package unnamed;

/**
 * Marks value nodes that hold no user input (binary data, objects, texts of actions): they get
 * no verification case, no global formula listener and are not exported.
 */
public interface ActionProperty {
}
