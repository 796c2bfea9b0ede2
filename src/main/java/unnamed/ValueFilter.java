package unnamed;

/**
 * Accepts the incomplete items of a value model: required, shown and still empty (resolved).
 */
public class ValueFilter implements Filter {

	private DataModule module;

	public ValueFilter(DataModule module) {
		this.module = module;
	}

	public boolean accept(ValueNode node) {
		return module != null && node != null && node.isRequired() && node.isEnabled()
				&& node.isResolved();
	}

	public void dispose() {
		module = null;
	}
}
