package com.beltavia.app.interfaces;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.actions.ActionManager;

import javax.swing.JMenuItem;

import unnamed.LayoutItem;

/**
 * A host module that runs the viewer standalone inside another program: it names the product,
 * supplies the form to open, adds its own actions and takes over saving.
 */
public interface ISnapformModule
{
  String getTitle();

  String getDescription();

  String getCategory();

  String getIdentifier();

  /**
   * Called for every new view, once its actions are bound.
   */
  void register(MainModule module, ActionManager actionManager);

  ModuleHandle getHandle();

  /**
   * The form the module opens in a new view.
   */
  SourceStream getController();

  void start();

  void stop();

  void dispose();

  /**
   * Saves the open form in the host's place; false if that failed.
   */
  boolean save();

  /**
   * The module's actions shown at the right end of the toolbar; may be null.
   */
  ModuleAction[] getActions();

  /**
   * A popup menu entry for the given form item, or null for none.
   */
  JMenuItem createMenuItem(LayoutItem item);
}
