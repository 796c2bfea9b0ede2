package unnamed;

import javax.swing.JTable;

/**
* Composite's JTable which houses column aggregate values such as
* sums and counts. 
*/
class TableFooter extends JTable {
	final TableEditorDialog panel;

	public TableFooter(TableEditorDialog panel) {
		// The dialog's footerRowSync must already exist, since it becomes this table's model.
		super(panel.footerRowSync);
		this.panel = panel;

		setOpaque(false);
	}

	public void buildButtons() {
		// Standard JTable client property: editing stops when the table loses focus.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true); // whole row can be selected
		installCellRenderers();
	}

	// resets every column to the default width
	public void beforeResize() {
		for (int i = 0; i < getColumnCount(); i++) {
			// 75 is the preferred width every column returns to.
			getColumnModel().getColumn(i).setPreferredWidth(75);
		}
	}

	// installs the model's renderer/editor for each column
	private void installCellRenderers() {
		for (int i = 0; i < getColumnCount(); i++) {
			// The same model object serves as both renderer and editor for column i.
			BaseTableCellEditor editor = panel.footerRowSync.getRenderer(i);
			getColumnModel().getColumn(i).setCellRenderer(editor);
			getColumnModel().getColumn(i).setCellEditor(editor);
		}
	}
}
