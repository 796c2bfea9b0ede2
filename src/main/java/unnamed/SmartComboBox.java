package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Type 8 list field of a page. It shows the model's values and stores the item (key) at the chosen
 * position in its ChoiceItem, or the shown text when the model has no items. Indexed values also
 * get the one-based position, as in BoundComboBox.
 */
public final class SmartComboBox extends JComboBox implements LayoutItem, ActivatableTarget, ActionListener, FocusListener, PropertyChangeListener {
	private Theme2 theme;
	private ListField model;
	private Rectangle2D.Float bounds;
	/** Shown texts; keys[i] is stored for values[i]. keys is null when the model has no items. */
	private String[] values;
	private String[] keys;
	private ChoiceItem row = null;
	private int index = -1;
	private int rowIndex = -1;
	private boolean readOnly = false;
	private boolean tableCell = false;
	private boolean selecting = false;
	private DataModule visibilityFilter;
	private ChangeListener changeListener = null;
	private ComboPopup popup = null;
	private JButton arrowButton = null;

	public SmartComboBox(Theme2 theme, ListField model) {
		this.theme = theme;
		this.model = model;
		this.bounds = model.getBounds();
		this.readOnly = model.isReadOnly();
		String[] shown = model.getValues();
		String[] items = model.getItems();
		if (shown == null) {
			shown = items;
		}
		if (shown == null) {
			shown = new String[0];
		}
		this.values = shown;
		this.keys = items;
		if (model.getSorted()) {
			sortByValue();
		}
		setUI(new StyledComboBoxUI());
		setModel(new DefaultComboBoxModel(this.values));
		setSelectedItem(null);
		setEditable(model.getEditable());
		if (isEditable()) {
			TextPainter2 editor = new TextPainter2(theme, model, true);
			editor.setCombo(this);
			setEditor(editor);
		}
		setFont(theme.getFont());
		setBackground(theme.getTextBackground());
		setForeground(theme.getTextForeground());
		setEnabled(!this.readOnly);
		if (model.getDescription() != null && model.getDescription().length() > 0) {
			setToolTipText(model.getDescription());
		}
		addActionListener(this);
		addFocusListener(this);
	}

	/**
	 * Orders the shown values alphabetically and keeps each key with its value.
	 */
	private void sortByValue() {
		Integer[] order = new Integer[values.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = Integer.valueOf(i);
		}
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				return values[((Integer) a).intValue()].compareToIgnoreCase(values[((Integer) b).intValue()]);
			}
		});
		String[] sortedValues = new String[values.length];
		String[] sortedKeys = keys == null ? null : new String[keys.length];
		for (int i = 0; i < order.length; i++) {
			sortedValues[i] = values[order[i].intValue()];
			if (sortedKeys != null && order[i].intValue() < keys.length) {
				sortedKeys[i] = keys[order[i].intValue()];
			}
		}
		values = sortedValues;
		keys = sortedKeys;
	}

	public String[] getValues() {
		return values;
	}

	/**
	 * The keys stored for the values, in the same order; null when the model has none.
	 */
	public String[] getLabels() {
		return keys;
	}

	public boolean isSorted() {
		return model.getSorted();
	}

	public void setPopup(ComboPopup popup) {
		this.popup = popup;
	}

	public void setArrowButton(JButton arrowButton) {
		this.arrowButton = arrowButton;
	}

	/**
	 * While the list is open, the arrow, paging, Enter and Escape keys belong to this combo, so the
	 * page must not move the focus on them.
	 */
	public boolean handleKeyStroke(KeyStroke key) {
		if (!isPopupVisible()) {
			return false;
		}
		switch (key.getKeyCode()) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The key at the selected position, or the selected (or typed) text when there is no key.
	 */
	public Object getValue() {
		int sel = getSelectedIndex();
		if (sel >= 0 && keys != null && sel < keys.length) {
			return keys[sel];
		}
		Object item = getSelectedItem();
		if (item == null || item.toString().length() == 0) {
			return null;
		}
		return item.toString();
	}

	/**
	 * Selects the position whose key, or else whose value, equals the text (ignoring case). Other
	 * text is shown only by an editable combo; null clears the selection.
	 */
	public void setValue(Object value) {
		selecting = true;
		try {
			if (value == null) {
				setSelectedIndex(-1);
				return;
			}
			String text = value.toString();
			int found = find(keys, text);
			if (found < 0) {
				found = find(values, text);
			}
			if (found >= 0) {
				setSelectedIndex(found);
			} else if (isEditable()) {
				setSelectedItem(text);
			} else {
				setSelectedIndex(-1);
			}
		} finally {
			selecting = false;
		}
	}

	private static int find(String[] list, String text) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].equalsIgnoreCase(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the choice to the bound value unless it is read-only.
	 */
	private void commitRow() {
		if (row == null || selecting || readOnly) {
			return;
		}
		if (row.isIndexed() && getSelectedIndex() != -1) {
			row.setListIndex(getSelectedIndex() + 1);
		}
		row.setValue(getValue());
	}

	/** Reloads the choice from the bound value. */
	private void showRow() {
		if (row.isIndexed() && row.getListIndex() != -1) {
			selecting = true;
			setSelectedIndex(row.getListIndex() - 1);
			selecting = false;
		} else {
			setValue(row.computeValue());
		}
	}

	public void actionPerformed(ActionEvent e) {
		commitRow();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		if (isPopupVisible()) {
			hidePopup();
		}
		commitRow();
	}

	/**
	 * value_updated shows the new value and re-reads read-only state and visibility.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (row == null || !"value_updated".equalsIgnoreCase(event.getPropertyName())) {
			return;
		}
		showRow();
		setReadOnly(model.isReadOnly() || row.isRequired());
		setVisible(row.isEnabled());
	}

	/**
	 * The cell is left blank for a resolved value; a key is printed as its shown value.
	 */
	public static void paintCell(Graphics g, ListField model, ChoiceItem item) {
		if (item.isResolved()) {
			return;
		}
		String text = item.getText();
		String[] keys = model.getItems();
		String[] shown = model.getValues();
		int found = find(keys, text);
		if (found >= 0 && shown != null && found < shown.length) {
			text = shown[found];
		}
		TextPainter2.drawAlignedStyle(g, model.getBounds(), text, model.getOwner().getLayerAt(model.getKind()), 10);
	}

	// --- LayoutItem ---

	public Rectangle2D getRectangle() {
		return bounds;
	}

	public int getMaxLength() {
		return 0;
	}

	public String getInternedName() {
		return model.getKeyName().intern();
	}

	public Object getFieldValue() {
		return getValue();
	}

	public void setFieldValue(Object value) {
		setValue(value);
	}

	public SceneNode getFormNode() {
		return model;
	}

	public int getIndex2() {
		return rowIndex;
	}

	public void setIndex2(int value) {
		rowIndex = value;
	}

	public void setSelectable(boolean value) {
		setBackground(value ? theme.getSelectedRowColor() : theme.getTextBackground());
	}

	/** Shows the highlight border, as the other input fields do. */
	public void activate() {
		setBorder(theme.backgroundBorderFor(true));
	}

	public void deactivate() {
		setBorder(theme.getBackgroundBorder());
	}

	public void setScale(double scaleX, double scaleY) {
		setFont(theme.getFont().deriveFont(AffineTransform.getScaleInstance(scaleX, scaleY)));
		setBounds(new Rectangle((int) (bounds.getX() * scaleX), (int) (bounds.getY() * scaleY),
				(int) (bounds.getWidth() * scaleX), (int) (bounds.getHeight() * scaleY)));
	}

	public void shiftVertical(float delta) {
		bounds.y += delta;
		model.setBounds(bounds);
	}

	public void shiftHorizontal(float delta) {
		bounds.x += delta;
		model.setBounds(bounds);
	}

	public Object clone() {
		return new SmartComboBox(theme, (ListField) model.clone());
	}

	public void addChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public boolean isLocked() {
		return model.isLocked();
	}

	public void setClickable(boolean value, MouseListener listener) {
	}

	/** The flag sets the read-only state. */
	public void setReadOnly(boolean value) {
		readOnly = value;
		setEnabled(!readOnly);
	}

	public boolean isTableCell() {
		return tableCell;
	}

	public void setTableCell(boolean value) {
		tableCell = value;
	}

	public void setStyle(DataModule value) {
		visibilityFilter = value;
	}

	public void setVisible(boolean visible) {
		if (visibilityFilter != null && !visibilityFilter.matchesVisible(model.getPriority())) {
			visible = false;
		}
		super.setVisible(visible);
	}

	// --- BoundControl ---

	public String getControlId() {
		return model.getDisplayName();
	}

	public void bind(ValueNode binding) {
		if (!(binding instanceof ChoiceItem)) {
			return;
		}
		row = (ChoiceItem) binding;
		PropHelper.setAttachmentProps(row, this);
		showRow();
		setReadOnly(model.isReadOnly() || row.isRequired());
		setVisible(row.isEnabled());
		row.addValueUpdatedListener(this);
	}

	public void unbind() {
		if (row != null) {
			row.setFrozen(false);
			row.removeValueUpdatedListener(this);
			row = null;
		}
		changeListener = null;
	}

	public boolean isValueValid() {
		return row == null || row.isEnabled();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void clearBinding() {
		row = null;
		theme = null;
		changeListener = null;
		visibilityFilter = null;
	}
}
