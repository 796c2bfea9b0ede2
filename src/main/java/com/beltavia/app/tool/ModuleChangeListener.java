/*
 * Routes change events to the owning MainModule by the type of their source. Data module changes
 * refresh the modified marker and then the context help. Value or selection changes restart the
 * poll timer, and page or chapter visibility changes restart the refresh timer.
 */
package com.beltavia.app.tool;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.DataModule;
import unnamed.SelectionListener;
import unnamed.SetChapterVisible;
import unnamed.SetPageVisible;
import unnamed.ValueNode;

class ModuleChangeListener implements ChangeListener {
	final MainModule module;
	ModuleChangeListener(MainModule module){
		this.module = module;
	}
	public void stateChanged(ChangeEvent e) {
		// Checks run in order, so a source matching several types takes the first branch; sources
		// of any other type are ignored.
		if (e.getSource() instanceof DataModule) {
			// Viewer changes refresh the modified marker before the context help is refreshed.
			module.refreshModifiedMarker ();
			module.refreshContextHelp(false);
		}
		else if (e.getSource() instanceof ValueNode || e.getSource() instanceof SelectionListener) {
			module.restartPollTimer();
		}
		else if (e.getSource() instanceof SetPageVisible || e.getSource() instanceof SetChapterVisible ){
			module.refreshTimer.restart();
		}
	}
}
