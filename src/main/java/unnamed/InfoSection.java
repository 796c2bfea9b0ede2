/*
 * Holds one metadata group of the owning dialog, chosen by index, and renders it as a titled
 * two-column panel. Construction copies the group's label and its entries' capitalized names and
 * values into parallel arrays, so buildPanel shows the state at that moment. The owner's metadata
 * must already be loaded and mapped before construction.
 */
package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.List;

import javax.swing.JComponent;

/**
 * One metadata group, copied from the owner's metadata at construction time into parallel label
 * and value arrays.
 */
class InfoSection {

	private int index;

	private String title;

	private List items;

	private String[] labels;

	private String[] values;
	final DocumentSettingsDialog owner;

	protected InfoSection(DocumentSettingsDialog _this, int index) {
		this.owner = _this;
		this.index = index;
		loadItems();
	}
	private void loadItems() {
		title = owner.metadata.getLabel(index);
		items = owner.metadata.getEntries(index);
		labels = new String[items.size()];
		values = new String[items.size()];
		Element2 current;
		for (int i=0; i<labels.length; i++) {
			current = (Element2)items.get(i);
			labels[i] = current.getCapitalizedName();
			values[i] = current.getValue();
		}
	}
	protected JComponent buildPanel() {
		FormLayout layout = new FormLayout("right:pref, 4dlu,"
										   +" fill:pref:grow",
										   "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		builder.appendRow("4dlu");
		builder.nextLine();
		builder.appendRow("pref");
		builder.nextLine();
		builder.appendRow("4dlu");
		builder.nextLine();
		// The title spans all three columns on row 2, between two 4dlu rows; the label/value pairs
		// follow below it.
		builder.add(DocumentSettingsDialog.createLabel(title), cc.xyw(1,2,3));
		for (int i=0; i<labels.length; i++) {
			// A colon is added unless the trimmed label already ends with one: "Author" becomes
			// "Author:", while "Title: " is kept as is.
			builder.append(labels[i]+(labels[i].trim().endsWith(":") ? "" : ":"));
			builder.append(DocumentSettingsDialog.createLabel(values[i]));
		}

		builder.getPanel().setOpaque(false);
		return builder.getPanel();
	}
}
