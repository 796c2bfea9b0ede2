package unnamed;

/**
 * Accepts the incomplete items of a value model: required (the node's read-only flag, which a
 * form's locked item and setFieldRequired set), shown (enabled) and still empty (resolved).
 */
public class ValueFilter implements Filter {

	private DataModule module;

	public ValueFilter(DataModule module) {
		this.module = module;
	}

	public boolean accept(ValueNode node) {
		return module != null && node != null && node.isReadOnly() && node.isEnabled()
				&& node.isResolved();
	}

	public void dispose() {
		module = null;
	}
}
