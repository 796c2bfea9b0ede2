package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task for building cases of table values. The cases are rebuilt
 * whenever the table value changes.
 *
 */
class CaseBuilder extends RowChangeListener {
	
	/** Case manager. */
	private CaseManager manager;
	
	/** Associated table. */
	private RowTable table;
	
	/** If active. */
	private boolean active;
	
	/** Current project. */
	private Project project;

	/** Builder list of cases. */
	private List cases = new ArrayList();
	
	/**
	 * Create new builder for the specified table and initiate
	 * its execution.
	 * 
	 * @param manager manager
	 * @param table table
	 * @param active if active case
	 * @param project project
	 */
	public CaseBuilder(CaseManager manager, RowTable table, boolean active, Project project) {
		this.manager = manager;
		this.table = table;
		this.project = project;
		this.active = active;
		
		// build initial cases
		populate();
		// The row listener is added after the first populate, so the initial build runs only once.
		this.table.addRowListener(this);
	}

	/**
	 * Disposes this task.
	 */
	public void dispose() {
		if (table != null) {
			table.removeRowListener(this);
			table = null;
		}
		// Cases already added to the manager stay there; CaseManager.clearAll removes them.
		manager = null;
		project = null;
	}

	/**
	 * Populates the manager with new set of cases.
	 */
	private void populate() {
		// Freezing stops CaseListeners from rebuilding on every add and remove; unfreeze then does
		// a single rebuild.
		manager.freeze();
		
		// remove all existing cases
		for (Iterator i = cases.iterator(); i.hasNext();) {
			Case caze = (Case) i.next();
			manager.removeCase(caze);
		}

		cases.clear();

		// collect only incomplete cases
		List todoList = new ArrayList();
		table.collectInto(todoList, null);
		for (Iterator i = todoList.iterator(); i.hasNext();) {
			ValueNode node = (ValueNode) i.next();
			// skip action properties
			if (node instanceof ActionProperty) {
				continue;
			}
			// update and create case control
			node.updateActivePage(project);
			IncompleteCase iCase = new IncompleteCase(node, active);
			cases.add(iCase);
			manager.addCase(iCase);
		}
		// Sorting places the table's new cases among the existing ones by node position.
		manager.sortCases();
		
		manager.unfreeze();
	}
	
	/** 
	 * When a table value changes, the set of cases is rebuilt.
	 */
	@Override
	protected void onValueChanged() {
		populate();
	}

	/**
	 * Single-cell changes are ignored; only whole-value changes rebuild the cases.
	 */
	@Override
	protected void onCellChanged(int col, int row) {
		// do nothing
	}
}
