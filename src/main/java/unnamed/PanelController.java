/*
 * Contract for a panel that shows, attaches to or detaches from an AWT container, and releases.
 */
package unnamed;

import java.awt.Container;

public interface PanelController {
	public void show();
	public void attach(Container container);
    public void detach(Container container);
	public void release();
}
