/*
 * Shows theme-styled, read-only HTML, built from a string or loaded from a URL, as a hover tip. It
 * starts hidden; a HoverShower sizes it to its preferred size and shows it while the mouse is over
 * it. Clicked links go to BrowserLauncher. Each real change of visibility fires an accessibility
 * description event, carrying the text when shown and an empty string when hidden.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.Dialogs;

/** HTML pane with hyperlink support.
      */
class LinkPane
        extends JEditorPane
        implements HyperlinkListener
{
    private String savedText = null;
    final InfoPointBlock owner;

    /** String Constructor.
     * @param owner1
     * @param text
     * @param theme
     */
    public LinkPane(InfoPointBlock owner1, String text, Theme2 theme) {
        // The "text/html" content type makes the pane parse the string as HTML rather than plain
        // text.
        super ("text/html", text);
        this.owner = owner1;
        applyTheme(theme);
    }

    /** URL constructor.
     * @param owner1
     * @param page1
     * @param theme
     * @throws IOException
     */
    public LinkPane(InfoPointBlock owner1, URL page1, Theme2 theme) throws IOException {
        super(page1);
        this.owner = owner1;
        applyTheme(theme);
    }

    /** Apply theme to link pane content.
     * @param theme
     */
    private void applyTheme(Theme2 theme) {
        setFont(theme.getFont());
        setBackground(theme.getInfoPopupColor());
        setForeground(theme.getInfoPopupTextColor());

        setEditable(false);
        // A new component reports itself visible, so this call gets past the guard in setVisible
        // and fires the empty description once.
        setVisible(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        addHyperlinkListener(this);

        // The listener controls this pane itself: it shows it at its preferred size on mouse enter
        // and hides it on exit.
        addMouseListener(new HoverShower(owner, this));
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        try {
            // Hover enter and exit events are ignored; only a click opens the browser.
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                BrowserLauncher.open(event.getURL().toString());
            } 
        }
        catch (NullPointerException ex){
            // The event's URL is null when the link can't be resolved, so toString() throws; the
            // user then sees a looked-up error text.
            Dialogs.showError(InfoPointBlock.lookupText("HyperlinkError"));
        }
    }

    /**visible flag
     * @param visible the visible to set
     */
    @Override
    public void setVisible(boolean visible) {
        // Repeated calls with the same state return early, so screen readers are not sent
        // duplicate announcements.
        if (isVisible() == visible) {
            return;
        }

        super.setVisible(visible);

        if (visible) {
            announceText();
        } else {
            clearAnnouncement();
        }
    }

    private void announceText() {
        getAccessibleContext().firePropertyChange
                (
                AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, 
                null, 
                getText()
                );
    }

    private void clearAnnouncement() {
        getAccessibleContext().firePropertyChange
                (
                AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, 
                null, 
                ""
                );
    }
}
