package com.beltavia.app.view;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * NumericDocument liefert den Dokument für das textfield für das Zoom, erlaubt nur Nummereingaben
 * extends PlainDocument
 */
class NumericDocument extends PlainDocument 
{
	/**
	 * Off by default, so programmatic text such as "100%" is accepted. The zoom field turns it on
	 * only while it has focus.
	 */
	private boolean numericOnly = false;
	private String pendingText = "";

	/**
	 * Flag zum Umschalten, ob nur nummerische Eingaben erlaubt sind
	 * @param numericOnly flag
	 */
	public void setNumericOnly ( final boolean numericOnly )
	{
		this.numericOnly = numericOnly;
	}

	/**
	 * Text beim Erhalten des Fokus, wird verwendet, falls das Feld beim
	 * Verlassen leer ist
	 * @param pendingText zwischengespeicherter Text
	 */
	public void setPendingText ( final String pendingText )
	{
		this.pendingText = pendingText;
	}

	/**
	 * Abfrage auf den zwischengespeicherten Text
	 * @return zwischengespeicherter Text
	 */
	public String getPendingText(){ return pendingText; }

	/**
	 * Stringeinfügungen in das Dokument erzeugen, sowie Abfrage, ob nur Nummerische Eingaben erlaubt sind
	 * @param offset Einfügeposition
	 * @param str einzufügender String
	 * @throws BadLocationException Exception für nicht vorhandene Position
	 */
	public void insertString (int offset,
							String str,
							AttributeSet attr )
		throws BadLocationException {

		// Null inserts are ignored.
		if (str == null) { return; }
		// Only the text before the offset plus the inserted string is parsed. Typing "3" after
		// "12" checks "123", while "a" fails.
		String oldString = getText(0,offset);
		String newString = oldString + str;

		try {
			if (numericOnly)
			{ Integer.parseInt(newString); } // can throw exception
			
			super.insertString(offset, str, attr); // succeed
		} catch ( final NumberFormatException e ) {
			// A rejected insert beeps and leaves the document unchanged.
			Toolkit.getDefaultToolkit().beep();
			// fail, do NOT call super
		}
	}
}
