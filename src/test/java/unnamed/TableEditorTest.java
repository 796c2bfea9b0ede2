package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.DialogsTest.*;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The listing dialog of a one-row table (FormTable), opened by a double click on one of its cells
 * in the program's window, as a user opens it.
 */
public class TableEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApplication() throws Exception {
		SwingUtilities.invokeAndWait(Workbench::startApplication);
	}

	@Test
	public void tableRowClearedInEditor() throws Exception {
		File f = ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), tmp.newFile("table.qdf"));
		MainModule module = openForm(f);
		// the pages register one at a time after the document is set
		waitUntil(() -> module.getPageSelectionModel().size() == 2);
		run(ActionManager.getSharedAction("navigateNextPage"));
		waitUntil(() -> find(Workbench.getActiveView(), FormTable.class, t -> true, false) != null);
		Component cell = (Component) find(Workbench.getActiveView(), FormTable.class, t -> true).getCell(0);
		SwingUtilities.invokeLater(() -> cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));

		TableEditorDialog d = waitFor(TableEditorDialog.class, TableEditorDialog.class);
		TableGrid grid = find(d, TableGrid.class, g -> true);
		AbstractButton clear = find(d, AbstractButton.class, b -> "ROW_CLEAR".equals(b.getActionCommand()));
		waitUntil(() -> clear.isEnabled() && grid.getRowCount() == 2);
		// the user selects the first row and presses "clear row"; the click ends any cell edit first
		SwingUtilities.invokeAndWait(() -> {
			if (grid.isEditing()) {
				grid.getCellEditor().stopCellEditing();
			}
			grid.setRowSelectionInterval(0, 0);
			clear.doClick();
		});
		RowTable rows = (RowTable) module.getDocumentViewer().getItem("table");
		waitUntil(() -> rows.getCell(0, 0).computeValue() == null);
		assertEquals(2, rows.getRowCount());
		assertEquals(null, rows.getCell(0, 0).computeValue());
		assertEquals(null, rows.getCell(0, 1).computeValue());
		assertEquals("ink", rows.getCell(1, 0).computeValue());
		assertEquals(24.5, ((Number) rows.getCell(1, 2).computeValue()).doubleValue(), 0.0);
		assertEquals(24.5, ((Number) module.getDocumentViewer().getItem("total").computeValue()).doubleValue(), 0.0);
		clickAndWait(d, TableEditorDialog.localize("btnClose"));
		// with one row left the page's cells show the first row again
		SwingUtilities.invokeAndWait(() -> rows.getCell(0, 0).setValue("cap"));
		waitUntil(() -> "cap".equals(((JTextField) cell).getText()));
	}
}
