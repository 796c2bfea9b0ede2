package com.beltavia.app.interfaces;

import javax.swing.Action;

/**
 * An action a host module adds to the toolbar.
 */
public interface ModuleAction extends Action
{
  /**
   * True if the action is shown as a toggle button, false for a plain button.
   */
  boolean isAvailable();
}
