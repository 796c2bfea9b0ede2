/*
 * Edits one date inside a form layout: typed text is parsed by a DateInputFormatter built from the
 * model's text, and the result is copied into a bound DateField2. bind fills the field from the
 * row, sets read-only and visibility from model and row, and registers for the row's value
 * updates. propertyChange repeats that refresh on each update, focusLost pushes edits back through
 * commitRow, and unbind makes one last commit before detaching. Layout calls scale and shift the
 * model's rectangle, and the static paintCellText draws a value with no component at all.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Type 4 date field. The model's text is the date pattern; a typed date is written to the bound
 * DateField2 when the field loses focus, and an invalid one is reverted.
 */
public final class DateField extends JFormattedTextField implements LayoutItem, ActivatableTarget, FocusListener, PropertyChangeListener {
	private Theme2 theme;
	private TimedTextControl model;
	/**
	 * Rectangle taken from model.getBounds() at construction, in unscaled coordinates; shifts
	 * change it and write it back with model.setBounds, while setScale only reads it.
	 */
	private Rectangle2D.Float bounds;
	private DateInputFormatter formatter;
	/**
	 * The bound value; while null, commitRow, propertyChange and the layout hooks that need it do
	 * nothing.
	 */
	private DateField2 row = null;
	/**
	 * index is read and written through getIndex and setIndex, rowIndex through getIndex2 and
	 * setIndex2; both stay -1 until set.
	 */
	private int index = -1;
	private int rowIndex = -1;
	private boolean readOnly = false;
	private boolean tableCell = false;
	/**
	 * When set, setVisible hides the field whenever matchesVisible rejects the model's priority.
	 */
	private DataModule visibilityFilter;
	private ChangeListener changeListener = null;

	public DateField(Theme2 theme, TimedTextControl model) {
		this.theme = theme;
		this.model = model;
		this.bounds = model.getBounds();
		this.formatter = new DateInputFormatter(model.getText(), theme);
		// One formatter serves as the default, display and edit formatter, so shown and typed text
		// follow the same pattern.
		setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, formatter));
		// On focus loss Swing commits valid text or reverts to the last value; focusLost then runs
		// commitRow on top of that.
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		setToolTipText(formatter.getPattern());
		setBorder(theme.getBackgroundBorder());
		setBackground(theme.getTextBackground());
		setForeground(theme.getTextForeground());
		setSelectionColor(theme.getHighlightColor());
		setSelectedTextColor(theme.getHighlightTextColor());
		// Only the model's flag is known here; bind later adds the row's required flag.
		setReadOnly(model.isReadOnly());
		addFocusListener(this);
	}

	public DateInputFormatter getDateFormatter() {
		return formatter;
	}

	/**
	 * Prints a date value in the field's pattern; an empty value prints nothing.
	 */
	public static void paintCellText(Graphics g, TimedTextControl model, DateField2 value) {
		// A missing date returns before any theme lookup or formatter is built.
		Date date = value.getDate();
		if (date == null) {
			return;
		}
		// Being static, the method has no field theme and takes the owner's layer for the model's
		// kind instead.
		Theme2 theme = model.getOwner().getLayerAt(model.getKind());
		String text;
		try {
			// A new formatter is built per call; if formatting fails, nothing is drawn.
			text = new DateInputFormatter(model.getText(), theme).valueToString(date);
		} catch (ParseException e) {
			return;
		}
		TextPainter2.drawAlignedStyle(g, model.getBounds(), text, theme, 10);
	}

	/** Commits valid text to the bound value; empty text clears it. */
	private void commitRow() {
		if (row == null || readOnly) {
			return;
		}
		try {
			// commitEdit parses through DateInputFormatter.stringToValue, so empty text gives null
			// and row.setValue(null) clears the row. On a ParseException the field shows the row's
			// stored date again and the row is left unchanged.
			commitEdit();
		} catch (ParseException e) {
			setValue(row.getDate());
			return;
		}
		row.setValue(getValue());
	}

	public void focusGained(FocusEvent e) {
		// Selecting all text on entry lets the first keystroke replace the whole date.
		selectAll();
	}

	public void focusLost(FocusEvent e) {
		commitRow();
	}

	/**
	 * value_updated shows the new date and re-reads read-only state and visibility.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// The property name is compared ignoring case; every other property event is ignored.
		if (row == null || !"value_updated".equalsIgnoreCase(event.getPropertyName())) {
			return;
		}
		setValue(row.getDate());
		// Read-only if either the model or the row asks for it, the same rule bind applies.
		setReadOnly(model.isReadOnly() || row.isRequired());
		setVisible(row.isEnabled());
	}

	// --- LayoutItem ---

	public Rectangle2D getRectangle() {
		return bounds;
	}

	public int getMaxLength() {
		return 0;
	}

	public String getInternedName() {
		// intern makes equal key names return the same String instance.
		return model.getKeyName().intern();
	}

	public Object getFieldValue() {
		return getValue();
	}

	public void setFieldValue(Object value) {
		// Any value that is not a Date, null included, clears the field.
		setValue(value instanceof Date ? value : null);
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
		// setReadOnly also sets the background, so whichever of the two runs last decides the
		// colour.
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
		// Each scaled coordinate is truncated by the int cast, for example x 10.6 at scale 1.5
		// gives 15.9 and then 15. The unscaled bounds are never overwritten, so repeated calls do
		// not compound.
		setBounds(new Rectangle((int) (bounds.getX() * scaleX), (int) (bounds.getY() * scaleY),
				(int) (bounds.getWidth() * scaleX), (int) (bounds.getHeight() * scaleY)));
	}

	public void shiftVertical(float delta) {
		// Only the unscaled rectangle and the model move; the component keeps its position until
		// the next setScale.
		bounds.y += delta;
		model.setBounds(bounds);
	}

	public void shiftHorizontal(float delta) {
		bounds.x += delta;
		model.setBounds(bounds);
	}

	public Object clone() {
		// The copy is built from scratch on a cloned model: it has no binding and both indexes are
		// -1.
		return new DateField(theme, (TimedTextControl) model.clone());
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
		setEditable(!readOnly);
		setBackground(readOnly ? theme.getReadOnlyColor() : theme.getTextBackground());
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
		// The filter can only hide the field, never force it visible.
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
		// A binding of another type is ignored and any earlier binding stays in place.
		if (!(binding instanceof DateField2)) {
			return;
		}
		row = (DateField2) binding;
		PropHelper.setAttachmentProps(row, this);
		setValue(row.getDate());
		setReadOnly(model.isReadOnly() || row.isRequired());
		setVisible(row.isEnabled());
		// The listener is added last, after the field already shows the row's state.
		row.addValueUpdatedListener(this);
	}

	public void unbind() {
		if (row != null) {
			row.setFrozen(false);
			// The field stops listening before commitRow, so any update the commit raises does not
			// come back here; row is nulled only afterwards because commitRow needs it.
			row.removeValueUpdatedListener(this);
			commitRow();
			row = null;
		}
		changeListener = null;
	}

	public boolean isValueValid() {
		// True when unbound or when the bound row is enabled.
		return row == null || row.isEnabled();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void clearBinding() {
		// Unlike unbind, this neither commits the text nor removes the field from the row's
		// listeners.
		row = null;
		theme = null;
		changeListener = null;
		visibilityFilter = null;
	}
}
