package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Factory pattern to get configured an HTML text display components.
 *
 * The styles for fonts are configured in the look and feel.
 */

public class HtmlPanes {

  static final Logger LOG = Logger.getLogger(HtmlPanes.class.getName());

  /**
   * Gets a pane to show the label text, in normal weight and a specified background color.
   */
  public static JTextComponent createNormalPane(Color backgroundColor) {
    // Uses the look-and-feel "Label.font", so the pane matches the size and family of normal
    // labels.
    return createPane(getLabelFont().getFamily(), getLabelFont().getSize(), "normal", backgroundColor, new LinkOpener());
  }

  /**
   * Gets a pane to show the label text, in bold weight and a specified background color.
   */
  public static JTextComponent createBoldPane(Color backgroundColor) {
    return createPane(getLabelFont().getFamily(), getLabelFont().getSize(), "bold", backgroundColor, new LinkOpener());
  }

  /**
   * Gets a text component with a background color.
   * @param sFontFamily the font family (derived from specified font)
   * @param iFontSize the font size in points (derived from specified font)
   * @param sFontWeight the CSS font weight, e.g. "normal" or "bold"
   * @param background the background color
   * @param objListener the listener for activated links
   * @return the text component
   */
  public static JTextComponent createPane(String sFontFamily, int iFontSize, String sFontWeight, Color background, HyperlinkListener objListener) {
    JTextComponent objTextPane = new JEditorPane();
    JEditorPane objPane;
    objPane = (JEditorPane) objTextPane;
    objPane.setEditorKit(new HTMLEditorKit());
    // Must follow setEditorKit. Only then is the document an HTMLDocument; otherwise the rule
    // would be skipped silently.
    applyStyleRule(objTextPane, sFontFamily, iFontSize, sFontWeight);
    objPane.setEditable(false);
    objTextPane.setBackground(background);
    objTextPane.setMinimumSize(new Dimension(1, 1)); // allow it to shrink
    // Clicks are handled only by this listener. Panes built by the factory methods use a
    // LinkOpener.
    objPane.addHyperlinkListener(objListener);
    return objTextPane;
  }

  /**
   * Gets font for regular labels.
   */
  private static Font getLabelFont() {
    // Reads the current look and feel each time it is called, so panes created after a
    // look-and-feel change pick up the new font.
    return UIManager.getFont("Label.font");
  }

  private static void applyStyleRule(JTextComponent objPane, String sFont, int iSize, String sWeight) {
    // The rule applies to the body element. A weight of "normal" or "bold" overrides the HTML
    // default for the whole text.
    String sRule = "body { font-family: " + sFont + "; font-size: " + iSize + "pt; font-weight: " + sWeight + " }";
    Document objDoc = objPane.getDocument();
    if (objDoc instanceof HTMLDocument) {
      HTMLDocument objHtmlDoc = (HTMLDocument) objDoc;
      objHtmlDoc.getStyleSheet().addRule(sRule);
    }
  }

}
