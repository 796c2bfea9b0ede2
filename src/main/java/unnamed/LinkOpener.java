/*
 * Handles only activated links. Frame-target links go to the pane's HTML document; all others open
 * through BrowserLauncher. Failures are logged as warnings on the HtmlPanes logger.
 */
package unnamed;

import java.util.logging.Level;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import com.beltavia.app.tool.BrowserLauncher;

/**
 * When a link is clicked, frame links are processed in the document,
 * other links are opened in the browser.
 */
public class LinkOpener implements HyperlinkListener {
  @Override
  public void hyperlinkUpdate(HyperlinkEvent hrefevent) {
    // Entered and exited events end here, so hovering over a link opens nothing.
    if (hrefevent.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      return;
    JEditorPane theEditor = (JEditorPane) hrefevent.getSource();
    if (hrefevent instanceof HTMLFrameHyperlinkEvent) {
      try {
        HTMLFrameHyperlinkEvent hfrevent = (HTMLFrameHyperlinkEvent) hrefevent;
        // A non-HTML document fails this cast, and the catch below logs that failure.
        HTMLDocument dm = (HTMLDocument) theEditor.getDocument();
        dm.processHTMLFrameHyperlinkEvent(hfrevent);
      } catch (Exception ex) {
        HtmlPanes.LOG.log(Level.WARNING, "HyperlinkProcessor. Unable to process HTMLFrameHyperlinkEvent.", ex);
      }
    } else {
      try {
        // If getURL returns null, the exception is logged along with the raw link description.
        BrowserLauncher.openUrl(hrefevent.getURL().toString());
      } catch (Exception ex) {
        HtmlPanes.LOG.log(Level.WARNING, "HyperlinkProcessor. Unable to navigate to URL: " + hrefevent.getDescription(), ex);
      }
    }
  }

}
