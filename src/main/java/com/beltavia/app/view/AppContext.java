package com.beltavia.app.view;

import com.beltavia.app.tool.MainController;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.actions.ActionManager;

/**
 * API to access pieces of the application.
 * 
 */
public interface AppContext
{
  /**
   * MainFrame returns null from each getter after dispose.
   */
  MainModule getMainModule();
  MainController getMainController();
  ActionManager getActionManager();
}
