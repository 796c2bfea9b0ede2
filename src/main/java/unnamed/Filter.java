package unnamed;

/**
 * Chooses value nodes, for example the incomplete ones a verification lists.
 */
public interface Filter {

	boolean accept(ValueNode node);

	/** Releases what the filter holds. */
	void dispose();
}
