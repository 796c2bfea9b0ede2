package unnamed;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds the formula of a table column: the expression is evaluated once per row, with the
 * references to the table's columns bound to that row's cells, and the result is written to the
 * row's cell in the column. Recalculates when a referenced column, the rows or an outside
 * reference changes.
 */
public class ModelRowView implements BindingListener {

	private DataModule sheet;
	private Expression expression;
	private RowTable dest;
	private int column;
	/** With "==" the user's value in a cell is kept (overridable default). */
	private boolean keepUserValues;
	private String label;
	/** References of the expression. */
	private List references = new ArrayList();
	/** Last value written per cell, to tell a default from a user's edit. */
	private Map written = new IdentityHashMap();
	/** Set while the rows are written, so the own writes do not loop back. */
	private boolean busy = false;
	/** Whether column listeners were added. */
	private boolean columnsListened = false;

	public ModelRowView(DataModule sheet, Expression expression, RowTable dest, int column, boolean keepUserValues, String label) {
		this.sheet = sheet;
		this.expression = expression;
		this.dest = dest;
		this.column = column;
		this.keepUserValues = keepUserValues;
		this.label = label;
		expression.collectReferences(references);
	}

	/**
	 * Listens to the rows and to the referenced columns of the table, then computes every row.
	 */
	public void register() {
		dest.addRowListener(this);
		for (int i = 0; i < references.size(); i++) {
			if (references.get(i) instanceof CellRef) {
				int k = dest.indexOfColumn(((CellRef) references.get(i)).getName());
				if (k != -1 && k != column) {
					dest.addColumnListener(k, this);
					columnsListened = true;
				}
			}
		}
		calculate();
	}

	/**
	 * Evaluates the expression for each row and writes the result to the row's cell.
	 */
	public void calculate() {
		if (expression == null || busy) {
			return;
		}
		busy = true;
		try {
			for (int r = 0; r < dest.getRowCount(); r++) {
				ValueNode cell = dest.getCell(r, column);
				if (cell == null) {
					continue;
				}
				bindRow(r);
				Object value = expression.evaluate();
				if (keepUserValues && !cell.isResolved()) {
					Object last = written.get(cell);
					Object current = cell.computeValue();
					// a value the user entered (or loaded) is kept
					if (!written.containsKey(cell) || (last == null ? current != null : !last.equals(current))) {
						continue;
					}
				}
				cell.applyValue(value);
				written.put(cell, cell.computeValue());
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Points the references at the cells of the given row (columns of the table) or at the
	 * form's items.
	 */
	private void bindRow(int r) {
		expression.setRow(r);
		expression.setColumn(column);
		for (int i = 0; i < references.size(); i++) {
			if (references.get(i) instanceof CellRef) {
				CellRef ref = (CellRef) references.get(i);
				int k = dest.indexOfColumn(ref.getName());
				ref.setCell(k != -1 ? dest.getCell(r, k) : sheet.getItem(ref.getName()));
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		calculate();
	}

	public void release() {
		dest.removeRowListener(this);
		if (columnsListened) {
			dest.removeColumnListener(this);
		}
		expression = null;
		written.clear();
	}

	public Expression getExpression() {
		return expression;
	}
}
