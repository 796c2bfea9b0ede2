package unnamed;

import java.beans.PropertyChangeEvent;

/**
 * Pairs a zip code list with a place list (syncZipAndPlace): choosing a zip code selects its
 * place, choosing a place selects its zip code.
 */
public class SyncedSelection implements Refreshable {

	private SyncZipAndPlace expression;
	private ChoiceItem zip;
	private ChoiceItem place;
	/** Place of each zip key. */
	private String[] zipValues;
	private String[] zipKeys;
	/** Zip code of each place key. */
	private String[] placeValues;
	private String[] placeKeys;
	/** Set while one list is written, so the write does not come back. */
	private boolean busy = false;

	public SyncedSelection(SyncZipAndPlace expression, ChoiceItem zip, ChoiceItem place,
			String[] zipValues, String[] zipKeys, String[] placeValues, String[] placeKeys) {
		this.expression = expression;
		this.zip = zip;
		this.place = place;
		this.zipValues = zipValues;
		this.zipKeys = zipKeys;
		this.placeValues = placeValues;
		this.placeKeys = placeKeys;
	}

	/**
	 * Selects the place of the chosen zip code, or the zip code of a chosen place.
	 */
	public void refresh() {
		if (zip == null) {
			return;
		}
		if (zip.getText() != null && zip.getText().length() > 0) {
			select(zip, zipKeys, zipValues, place, placeKeys);
		} else {
			select(place, placeKeys, placeValues, zip, zipKeys);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (busy || zip == null) {
			return;
		}
		if (evt.getSource() == zip) {
			select(zip, zipKeys, zipValues, place, placeKeys);
		} else if (evt.getSource() == place) {
			select(place, placeKeys, placeValues, zip, zipKeys);
		}
	}

	/**
	 * Writes the value paired with the source's key into the target list.
	 */
	private void select(ChoiceItem source, String[] keys, String[] values, ChoiceItem target, String[] targetKeys) {
		int i = indexOf(keys, source.getText());
		if (i == -1 || values == null || i >= values.length) {
			return;
		}
		String value = values[i];
		if (value.equalsIgnoreCase(target.getText())) {
			return;
		}
		busy = true;
		try {
			// indexed lists store the 1-based position of the key, as the combo box does
			int j = indexOf(targetKeys, value);
			if (target.isIndexed() && j != -1) {
				target.setListIndex(j + 1);
			}
			target.setValue(value);
		} finally {
			busy = false;
		}
	}

	private static int indexOf(String[] keys, String key) {
		if (keys == null || key == null) {
			return -1;
		}
		for (int i = 0; i < keys.length; i++) {
			if (key.equalsIgnoreCase(keys[i])) {
				return i;
			}
		}
		return -1;
	}

	public void release() {
		if (zip != null) {
			zip.removeValueListener(this);
			place.removeValueListener(this);
		}
		zip = null;
		place = null;
		expression = null;
	}

	public Expression getExpression() {
		return expression;
	}
}
