/*
 * Turns the module's document property events into PagePanel updates. A close event unhooks the
 * view from zoom, selection and resize events, disposes each page and shows the empty state. A new
 * document is reloaded from scratch, its signatures are checked and the pages are shown. A refresh
 * reloads but keeps the current page, and a signature refresh only reloads the report pane's
 * annotations. All state lives in the owner, whose package-private fields are changed directly.
 */
package unnamed;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DocumentListener2 implements PropertyChangeListener
{
    private PagePanel view;
    final PagePanel owner;

    public DocumentListener2(PagePanel owner, PagePanel view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();

        if ("close_document".equals(property))
        {
            owner.zoomModel.removeChangeListener(view);
            owner.pageList.removeChangeListener(view);
            owner.removeComponentListener(view);
            owner.pageView.removeAll();
            owner.pageView.setBounds(new Rectangle());

            owner.backBufferReady = false;
            for (int i = 0; i < owner.pages.size(); i++)
            {
                ((Sketch) owner.pages.get(i)).dispose();
            }

            owner.pages.clear();
            // -1 means no page is shown, so whatever index is selected next counts as a change in
            // updateSelection.
            owner.pageIndex = -1;
            owner.pageList.clear();
            owner.setEmptyState(true);
        }

        if ("document".equals(property))
        {
            // Show busy cursor while reloading.
            owner.reload(false);
            owner.module.getDocument().checkSignaturesOnOpen();
            owner.setEmptyState(false);
            return;
        }

        // React to refresh document requests.
        if ("refresh_document".equals(property))
        {
            owner.reload(true);
            return;
        }

        if ("refresh_signatures".equals(property))
        {
            if (owner.pageView != null)
                owner.pageView.reloadAnnotations();
            return;
        }
    }
}
