/*
 * The listener type that the panels register with their TabPanel through addListener.
 */
package unnamed;

import java.util.EventListener;

public interface PanelListener extends EventListener {
  void refresh();
  void clear();
}
