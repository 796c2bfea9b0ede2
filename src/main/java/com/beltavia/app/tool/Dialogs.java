/*
 * Static helpers that show message and confirm dialogs through JOptionPane, with every overload
 * forwarding to a full form that takes its title from AppState.getTitle and its parent from
 * AppState.getFrame. Message text becomes a multiline label where '|' or '¦' marks a line break,
 * unless the whole text is HTML.
 */
package com.beltavia.app.tool;

import com.jgoodies.swing.util.UIFactory;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class Dialogs {
  public static void showMessage(String message) {
    showMessage(message, true);
  }
  /**
   * The flag is passed on as detectMultilines, so false keeps '|' characters literal in the text.
   */
  public static void showMessage(String message, boolean replaceMarkers) {
    showMessage(message, JOptionPane.WARNING_MESSAGE, replaceMarkers);
  }
  public static void showError(String message) {
    showMessage(message, JOptionPane.ERROR_MESSAGE);
  }
  public static void showWarning(String message) {
    showMessage(message, JOptionPane.INFORMATION_MESSAGE);
  }
  public static void showMessage(String message, int messageType) {
    showMessage(message, messageType,true);
  }
  public static void showMessage(String message, int messageType, boolean detectMultilines) {
    JOptionPane.showMessageDialog(
      getParentComponent(), 
      createMessageComponent(message, false, detectMultilines),
      getDialogTitle(), 
      messageType);
  }
  /**
   * Returns the JOptionPane option the user chose, such as YES_OPTION, always with a warning icon
   * and with marker detection on.
   */
  public static int askConfirm(String message, int optionType) {
    return JOptionPane.showConfirmDialog(
      getParentComponent(), 
      createMessageComponent(message),
      getDialogTitle(), 
      optionType,
      JOptionPane.WARNING_MESSAGE);
  }
  
  public static JComponent createMessageComponent(String message) {
  	return createMessageComponent(message, false, true);
  }
  public static JComponent createMessageComponent(String message, boolean wrapSingleLine) {
  	return createMessageComponent(message, wrapSingleLine, true);
  }
  public static JComponent createMessageComponent(String message, boolean wrapSingleLine, boolean detectMultilines) {
        // Text that starts with "<html>" and ends with "</html>", in any letter case, goes into a
        // JLabel unchanged so Swing renders it as HTML and no markers are replaced.
        if (message.toLowerCase().startsWith("<html>") && 
        		message.toLowerCase().endsWith("</html>")) {
        		return new JLabel(message);
        }
        String labelText=message;
        if (detectMultilines) {
        	// Example: "Saved|Reload now?" becomes two lines.
        	labelText=message.replace('|', '\n');
        	labelText=labelText.replace('\u00A6', '\n');
        }
        return wrapSingleLine
            ? UIFactory.createWrappedMultilineLabel(labelText)
            : UIFactory.createMultilineLabel(labelText);
  }  
    

  // Helper Code ************************************************************

  private static String getDialogTitle() {
    // The title is null until setTitle is called; any exception here gives an empty title instead.
    try {
      return AppState.getTitle();
    } catch (Exception e) {
      return "";
    }
  }
  
  private static Component getParentComponent() {
    return AppState.getFrame();
  }


}
