package com.beltavia.app.tool;

import com.beltavia.app.interfaces.ISnapformComponent;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.view.AppContext;
import com.beltavia.app.view.MainPageBuilder;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The viewer as a panel in a host program's own window: it shows one form, read from the host's
 * stream, and saves it to the host's stream.
 */
public class SnapformComponent extends JPanel implements ISnapformComponent, AppContext
{
  private final SourceStream form;
  private final OutputStream target;
  private MainModule mainModule;
  private MainController mainController;
  private ActionManager actionManager;

  public SnapformComponent(SourceStream form, OutputStream target)
  {
    super(new BorderLayout());
    this.form = form;
    this.target = target;
  }

  public MainModule getMainModule()
  {
    return mainModule;
  }

  public MainController getMainController()
  {
    return mainController;
  }

  public ActionManager getActionManager()
  {
    return actionManager;
  }

  void setup(MainModule mainModule, MainController mainController, ActionManager actionManager)
  {
    this.mainModule = mainModule;
    this.mainController = mainController;
    this.actionManager = actionManager;
  }

  /**
   * Builds the page with its toolbar; the controls stay off until the form is open.
   */
  void build()
  {
    add(new MainPageBuilder(mainModule).buildPage(), BorderLayout.CENTER);
    mainModule.disableControls();
    revalidate();
  }

  void openForm()
  {
    mainController.openTemplate(form);
  }

  /**
   * The frame the component is shown in, or the shared root frame while it is not shown.
   */
  public Frame getParentFrame()
  {
    return JOptionPane.getFrameForComponent(this);
  }

  /**
   * Writes the form in its default format to the host's stream.
   */
  public boolean saveForm()
  {
    return mainModule.getDocument().saveTo(target);
  }
}
