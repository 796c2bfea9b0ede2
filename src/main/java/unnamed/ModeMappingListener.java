/*
 * Installs a controller supplied by the extension handler over a PagePanel's page view while the
 * module's mode mapping is active, and removes it when mapping stops. The controller is kept in
 * the owner's modeMapping field. When it is a Component, it is added at child index 0, which
 * paints above the page view, and is attached to the page view before the layout is reapplied.
 */
package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ModeMappingListener implements PropertyChangeListener
{
    private PagePanel owner;

    public ModeMappingListener(PagePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        String property = e.getPropertyName();
        if ("mode_mapping_start".equals(property))
        {
            enterModeMapping();
        } else if ("mode_mapping_stop".equals(property))
        {
            exitModeMapping();
        }
    }

    private void enterModeMapping()
    {
        // Any controller still installed is torn down first, so repeated start events never leave
        // two of them in place.
        exitModeMapping();
        owner.modeMapping = owner.module.getExtensionHandler().createPanelController();
        if (owner.modeMapping != null && owner.modeMapping instanceof Component)
        {
            owner.add((Component) owner.modeMapping, 0);
            owner.modeMapping.attach(owner.pageView);
            owner.applyZoom(false);
        }
    }

    /**
     * Detaches, removes and releases the controller. Layout is reapplied only when it was added as
     * a component.
     */
    private void exitModeMapping()
    {
        if (owner.modeMapping != null)
        {
            if (owner.modeMapping instanceof Component)
            {
                owner.modeMapping.detach(owner.pageView);
                owner.remove((Component) owner.modeMapping);
                owner.applyZoom(false);
            }
            owner.modeMapping.release();
            owner.modeMapping = null;
        }
    }

}
