package com.beltavia.app.view;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * PageNumberField liefert das Anzeigertextfeld für die aktuelle Anzeige
 * extends JTextField
 * implements 
 * FocusListener
 */
class PageNumberField extends JTextField implements FocusListener 
{
	/** Variable der toolBar, in die das textfeld eingetragen werden soll */
	final DocumentToolBar toolBar;

	/**
	 * Konstruktor, Aufruf mit dem Parameter (s. Superklasse)
	 * @param toolBar toolBar, die das Feld enthält
	 * @param text string mit den Positionen ("Seite / Anzahl")
	 */
	public PageNumberField ( final DocumentToolBar toolBar, final String text ) 
	{
		super(text);
		this.toolBar = toolBar;

		// change config
		setHorizontalAlignment(JTextField.CENTER);
		addFocusListener(this);
	}

	/**
	 * Focus Impelementierung, bei Annehmen des Focus wird das Feld selektiert
	 * @param e FocusEvent, hier nicht verwendet
	 */
	public void focusGained(FocusEvent e) {
		// Selecting everything lets the user type over the " n/total " display directly.
		selectAll();
	}

	/**
	 * Beim Verlassen des Feldes wird zur eingegebenen Seite gesprungen;
	 * bei ungültiger Eingabe wird die Anzeige aktualisiert
	 * @param e FocusEvent, hier nicht verwendet
	 */
	public void focusLost(FocusEvent e) {
		final String destPageString = toolBar.pageField.getText().trim();
		// An empty field leaves the current page unchanged.
		if (destPageString.length() > 0) {
			try {
				// Entered numbers are one-based and goTo is zero-based, so "5" goes to index 4.
				// Unchanged text such as "3/12" fails to parse and goes to refresh instead.
				toolBar.module.getPageSelectionModel().goTo(
						Integer.valueOf(destPageString).intValue() - 1);
			} catch (final NumberFormatException nfe) {
				toolBar.module.getPageSelectionModel().refresh();
			}
		}
	}
}
