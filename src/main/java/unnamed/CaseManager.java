package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>
 * Manages the list of active and inactive cases.
 * </p>
 * <p>
 * Case manager processes change notifications and manages internal state of
 * change. The manager keeps the list of visible cases and allows for
 * accessing them.
 * </p>
 */
public class CaseManager extends AbstractTask {

	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(CaseManager.class.getName());
	
	/** 
	 * Project cases. They are logically divided to active and inactive cases.
	 */
	private List cases = new ArrayList();
	
	/** Cases listeners. */
	private List listeners = new ArrayList();

	/** List of active cases. */
	private List activeCases = new ArrayList();
	
	/** List of inactive cases. */
	private List inactiveCases = new ArrayList();
	
	/** List of framed cases. */
	private List visibleCases = new ArrayList();

	/* -------------------------- */
	/** Internal state storage. */
	private int activeCount = 0;
	/** Internal state storage. */
	private int inactiveCount = 0;
	/* -------------------------- */
	
	/** When loaded, collection of tasks is created. */
	private List tasks = new ArrayList();
	
	/** Last applied filter. If null, there is no context. */
	private Filter context;

	/** If frozen the manager stops listening. */
	private boolean frozen = false;

	/** Initializes the manager. */
	@Override
	public void initialize() {
		reset();
		clearAll();
	}

	/**
	 * @param aCase case to add
	 */
	public void addCase(Case aCase) {
		// Duplicates are judged by isSameCase. A duplicate is reported and not added, so no second
		// listener is created for it.
		if (!containsCase(aCase)) {
			cases.add(aCase);
			listeners.add(new CaseListener(this, aCase));
		} else {
			System.err.println("exists: " + aCase.toString());
		}
	}

	/**
	 * Removes state machine. The method also tells monitoring listener to detach
	 * itself from underlying value node.
	 * 
	 * @param aCase case to be removed
	 * @return true if found & removed
	 */
	public boolean removeCase(Case aCase) {
		if (containsCase(aCase)) {
			cases.remove(aCase);
			// Walks backwards so removals do not shift entries still to be checked. Every listener
			// whose case is the same gets disposed.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				CaseListener listener = (CaseListener) listeners.get(i);
				if (listener.matches(aCase)) {
					listener.dispose();
					listeners.remove(listener);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Check if the manager contains state machine.
	 * 
	 * @param currentCase state machine to check
	 * @return true if contains case
	 */
	public boolean containsCase(Case currentCase) {
		return indexOfCase(currentCase) != -1;
	}

	/**
	 * Finds position of case in the list.
	 * 
	 * @param aCase state machine to find
	 * @return position of -1 if not found
	 */
	public int indexOfCase(Case aCase) {
		for (int i = 0; i < cases.size(); i++) {
			Case currentCase = getCase(i);
			// The argument's isSameCase is called, so aCase must not be null.
			if (aCase.isSameCase(currentCase)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This method should be called by case listener upon change in
	 * underlying state machine.
	 */
	void refreshAll() {
		// Re-evaluates every case, not only the one whose node changed.
		update(true);
	}

	/**
	 * <p>
	 * This method is a single place to update lists of cases.
	 * </p>
	 * <p>Method checks if the number of active or inactive cases changed and if so,
	 * it notifies all listeners.
	 * 
	 * @param reevaluate whether all cases should be re-evaluated again.
	 */
	public void update(boolean reevaluate) {
		// rebuild cases
		rebuild(reevaluate);
		
		// compare list sizes to see if change has occurred
		if (hasChanged()) {
			// reset stored counters
			activeCount = getActiveCount();
			inactiveCount = getInactiveCount();
			
			// notify
			fireChanged();
		}
	}

	/**
	 * Rebuilds the list of framed cases. Note that this function
	 * does not fire any change events.
	 * 
	 * @param reevaluate if true, all cases are evaluated using current filter.
	 * @return true if there are framed cases.
	 */
	public boolean rebuild(boolean reevaluate) {
		// Cases are evaluated before the lists are rebuilt, because list membership depends on
		// isValid.
		if (reevaluate) {
			// re-evaluate all cases using active filter
			for (int i = 0; i < getCaseCount(); i++) {
				evaluateCase(getCase(i));
			}
		}
		
		// collect active cases
		rebuildActive();
		// collect inactive cases
		rebuildInactive();
		
		// collect all frame cases
		rebuildVisible();

		return (hasActiveCases() || hasInactiveCases());
	}

	/**
	 * If there were some changes it should return true.
	 * 
	 * @return true if update is needed.
	 */
	boolean hasChanged() {
		// Only counts are compared, so a change that keeps both counts, such as one case replacing
		// another, fires no event.
		return activeCount != getActiveCount() || inactiveCount != getInactiveCount();
	}

	/**
	 * Rebuilds active list.
	 */
	private void rebuildActive() {
		activeCases.clear();
		for (int i = 0; i < getCaseCount(); i++) {
			Case aCase = getCase(i);
			// Only invalid cases are listed.
			if (aCase.isActive() && !aCase.isValid()) {
				activeCases.add(aCase);
			}
		}
	}
	
	/**
	 * Rebuilds inactive list.
	 */
	private void rebuildInactive() {
		inactiveCases.clear();
		for (int i = 0; i < getCaseCount(); i++) {
			Case aCase = getCase(i);
			if (aCase.isInactive() && !aCase.isValid()) {
				inactiveCases.add(aCase);
			}
		}
	}
	
	/**
	 * Rebuilds visible list.
	 */
	private void rebuildVisible() {
		visibleCases.clear();		
		// Active cases come first, so visible indexes below getActiveCount() are the active ones.
		visibleCases.addAll(activeCases);
		visibleCases.addAll(inactiveCases);
	}
	
	/**
	 * Returns current visible case, either active or inactive.
	 * 
	 * @param index
	 *            position
	 * @return state machine or null if none
	 */
	public Case getVisibleCase(int index) {
		// An out-of-range index returns null.
		return index >= 0 && index < visibleCases.size() ? (Case) visibleCases.get(index) : null;
	}
	
	/**
	 * Case count.
	 * 
	 * @return count
	 */
	public int getCaseCount() {
		return cases.size();
	}

	/**
	 * Number of active cases.
	 * @return active count
	 */
	public int getActiveCount() {
		return activeCases.size();
	}

	/**
	 * Number of inactive cases.
	 * @return inactive count
	 */
	public int getInactiveCount() {
		return inactiveCases.size();
	}

	/**
	 * Size of framed cases.
	 * @return size
	 */
	public int getVisibleCount() {
		return visibleCases.size();
	}
	
	/**
	 * Active cases?
	 * @return true if there are active cases
	 */
	public boolean hasActiveCases() {
		return getActiveCount() > 0;
	}

	/**
	 * Inactive cases?
	 * @return true if there are inactive cases
	 */
	public boolean hasInactiveCases() {
		return getInactiveCount() > 0;
	}
	
	/**
	 * Picks specific case.
	 * 
	 * @param index
	 *            case index
	 * @return case or null if not found
	 */
	public Case getCase(int index) {
		return index >= 0 && index < cases.size() ? (Case) cases.get(index) : null;
	}

	/**
	 * Clears cases and listeners. 
	 */
	public void clearAll() {
		// Tasks go first, which removes their row listeners from the tables.
		disposeTasks();
		clearLists();

		// clear all
		cases.clear();

		// clear listeners as well
		for (int i = 0; i < listeners.size(); i++) {
			((CaseListener) listeners.get(i)).dispose();
		}
		// Disposing each listener also detaches its case from its node.
		listeners.clear();

		// dismiss context
		if (context != null) {
			// The filter is disposed here, so a filter handed to build is owned by the manager
			// afterwards.
			context.dispose();
			context = null;
		}
	}

	/**
	 * Clears active and inactive list.
	 */
	private void clearLists() {
		activeCases.clear();
		inactiveCases.clear();
		visibleCases.clear();

		// Stored counts go back to zero, so the next update fires as soon as any case is listed.
		activeCount = 0;
		inactiveCount = 0;
	}
	
	/**
	 * Release all tasks
	 */
	private void disposeTasks() {
		for (Iterator i = tasks.iterator(); i.hasNext();) {
			CaseBuilder ct = (CaseBuilder) i.next();
			ct.dispose();
		}
		tasks.clear();
	}
	
	/**
	 * Returns current filter. If <code>null</code> there is no active filter.
	 * 
	 * @return filter
	 */
	public Filter getContext() {
		return context;
	}

	/**
	 * Checks whether the case is an incomplete case and a filter is set.
	 * 
	 * @param currentCase case to check
	 * @return true if is incomplete case
	 */
	boolean isIncompleteCase(Case currentCase) {
		// Only incomplete cases see the filter; all other cases are evaluated with null.
		return (currentCase instanceof IncompleteCase && getContext() != null);
	}

	/**
	 * Evaluates changes to the monitored state machine. If target state machine
	 * is <code>IncompleteCase</code> and a filter is active, the case is
	 * evaluated using that filter; otherwise it is evaluated with no filter.
	 * 
	 * @return true if state machine changed its state
	 */
	boolean evaluateCase(Case aCase) {
		if (isIncompleteCase(aCase)) {
			// Returns the case's new valid state.
			return aCase.applyFilter(getContext());
		} else {
			return aCase.applyFilter(null);
		}
	}

	/**
	 * Rebuilds list of cases and attaches listeners.
	 * 
	 * @param filter
	 *            applied filter
	 * @param todoList
	 *            list of value nodes
	 * @param active
	 *            true if active cases build
	 * @param project
	 *            project
	 */
	public void build(Filter filter, Collection todoList, boolean active, Project project) {
		// first clear all cases, tasks and listeners
		clearAll();
		
		// build list of cases
		for (Iterator i = todoList.iterator(); i.hasNext();) {
			ValueNode node = (ValueNode)i.next();
			// skip nodes that are not frozen
			if (!node.isFrozen()) {
				// Only frozen nodes get cases.
				continue;
			}
			
			node.updateActivePage(project);
			// Nodes with no active page (-1) get no case.
			if (node.getActivePage() != -1) {
				if (node instanceof RowTable) {
					// The CaseBuilder creates its cases right away and ends with unfreeze, which
					// evaluates all cases. At that point context is still null from clearAll, so
					// the filter takes effect only on later updates.
					addTask((RowTable)node, active, project);
				} else if (node instanceof ActionProperty) {
					// ActionProperty nodes never get cases.
					continue;
				} else {
					addCase(new IncompleteCase(node, active));
				}
			}
		}
		// sort list of built cases
		sortCases();
		
		// remember applied filter
		this.context = filter;
	}

	/**
	 * Sorts list of cases based on their value nodes.
	 */
	void sortCases() {
		// Orders cases by the position of their nodes.
		Collections.sort(cases, new CaseComparator());
	}

	/**
	 * Add a task.
	 * 
	 * @param table table to process
	 * @param active true if active
	 * @param project project
	 */
	private void addTask(RowTable table, boolean active, Project project) {
		// The task is kept so clearAll can dispose it.
		tasks.add(new CaseBuilder(this, table, active, project));
	}
	
	/**
	 * Freezes the manager. Use in multiple operations to avoid
	 * unnecessary model rebuilds.
	 */
	public void freeze() {
		// A single flag, not a count: one unfreeze ends every earlier freeze.
		frozen = true;
	}
	
	/**
	 * Unfreezes the manager and performs model rebuild.
	 */
	public void unfreeze() {
		frozen = false;
		// Always rebuilds with re-evaluation and fires if the counts changed, even if the manager
		// was not frozen.
		update(true);
	}
	
	/**
	 * Whether manager is frozen.
	 * @return true if frozen
	 */
	public boolean isFrozen() {
		return frozen;
	}
}
