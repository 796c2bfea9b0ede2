/*
 * Listens to the change support of automation-capable items. When the source is a StateButton, it
 * marks the document viewer as changed, but only if the module and its viewer are both present.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PageStateListener implements ChangeListener {


    final ReportPane owner;

    PageStateListener(ReportPane pane) {
        this.owner = pane;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof StateButton) {

            for (int i = 0; i < owner.zoomModels.size(); i++) {
                if (((StateButton) owner.zoomModels.get(i)).getState() == 1) {
                    break;
                }
            }


            if (owner.module != null && owner.module.getDocumentViewer() != null) {
                owner.module.getDocumentViewer().markChanged();
            }


        }
    }
}
;
