/*
 * Contract for shown views: display data plus activation hooks.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.JToolBar;

public interface ContentView {

	Icon getIcon();
	String getTitle();
	JToolBar getToolBar();
	void activate();
	void deactivate();
	
}
