package unnamed;

import javax.swing.ComboBoxEditor;

/**
 * Editor of an editable page combo. While enabled it belongs to its combo, which then gets the
 * first chance at the keys typed into it.
 */
public interface ComboEditor extends ComboBoxEditor {
	public boolean isEditorEnabled();
	public SmartComboBox getCombo();
}
