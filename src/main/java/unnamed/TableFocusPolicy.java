package unnamed;

import java.awt.Component;

import javax.swing.SortingFocusTraversalPolicy;

/**
 * Order of the fields on a page for Tab and Enter: by tab group, then by tab index. Only visible,
 * enabled fields that have a tab index take part.
 */
class TableFocusPolicy extends SortingFocusTraversalPolicy {

	TableFocusPolicy(ReportPane pane) {
		super(new ComponentOrderComparator(pane));
	}

	protected boolean accept(Component c) {
		if (!(c instanceof LayoutItem) || !super.accept(c))
			return false;
		SceneNode model = ((LayoutItem) c).getFormNode();
		return model != null && model.getIndex() != -1;
	}
}
