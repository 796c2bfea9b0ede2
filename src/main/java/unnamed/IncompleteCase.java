package unnamed;

import java.text.MessageFormat;

/**
 * Generic incomplete field case.
 */
public class IncompleteCase extends AbstractCase {

	/** Incomplete field message. */
	private static String INCOMPLETE_TEXT = Resources.getString("Framework", "CaseProcessor.incomplete.text");

	/** If case is active. */
	private boolean active = false;
	
	/**
	 * Creates incomplete case.
	 * 
	 * @param valueNode
	 *            value node
	 * @param active
	 *            whether the case is active
	 */
	public IncompleteCase(ValueNode valueNode, boolean active) {
		super(valueNode, "", "Incomplete field");
		this.active  = active; 
	}

	/**
	 * Constructs text for incomplete field from the page number and tag
	 * of the value node.
	 */
	@Override
	public String getText() {
		String text ="";
		ValueNode vn = getNode();
		if (vn != null) {
			// The page is shown one-based and passed with the tag as the first and second format
			// arguments. A detached case has empty text.
			Integer page = new Integer(vn.getActivePage() + 1);
			String tag = vn.getTag();
			text = MessageFormat.format(INCOMPLETE_TEXT, page, tag); 
		}
		return text;
	};

	@Override
	protected boolean evaluate(Filter filter) {
		// The case is valid when there is no filter or the filter rejects the node. A node the
		// filter accepts makes the case invalid, which puts it in the manager's lists.
		boolean accepted = true;
		if (filter != null) {
			accepted = !filter.accept(getNode());
		}
		return accepted;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isInactive() {
		return !active;
	}
}
