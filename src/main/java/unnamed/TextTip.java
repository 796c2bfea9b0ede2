/*
 * Shows plain, unwrapped, read-only text as a hover tip, styled from the theme. It is hidden until
 * a HoverShower shows it at its preferred size while the mouse is over it. Each real change of
 * visibility fires an accessibility description event, carrying the text or an empty string, as
 * LinkPane does.
 */
package unnamed;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextArea;

/** Plain text tip area.
     */
class TextTip extends JTextArea
{

    final InfoPointBlock owner;

    /** Constructor.
      */
    public TextTip(InfoPointBlock owner1, String text, Theme2 theme) {
        super (text);
        this.owner = owner1;
        setFont(theme.getFont());
        setBackground(theme.getInfoPopupColor());
        setForeground(theme.getInfoPopupTextColor());

        setEditable(false);
        setVisible(false);

        // Without wrapping, the preferred size follows the longest line, and HoverShower sizes the
        // tip to that.
        setLineWrap(false);
        setWrapStyleWord(false);

        addMouseListener(new HoverShower(owner1, this));
    }

    /**visible flag
     * @param visible the visible to set
     */
    @Override
    public void setVisible(boolean visible) {
        // Returning early on an unchanged state keeps the announcement from firing twice.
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
