package com.beltavia.app.interfaces;

import unnamed.PanelController;

/**
 * A host module's hold on one view: it supplies the controller of the mapping mode and is
 * executed once when the view is released.
 */
public interface ModuleHandle
{
  void execute();

  /**
   * True while the mapping mode is on.
   */
  boolean isReady();

  PanelController createPanelController();
}
