/*
 * Presents one shared action as a flat, bold, white button whose look comes from its own UI
 * delegate and a set of state images. Setting an action moves a property listener from the old
 * action to the new one, and each change on the action reloads the button's small menu icon. Two
 * fixed 6x6 spacers go with the button and follow its visibility, and detachAction removes the
 * listener when the button is dropped.
 */
package com.beltavia.app.view;

import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;

import unnamed.ButtonBackground;
import unnamed.ButtonImages;
import unnamed.HandCursorListener;

/**
 * Button that shows a shared action from the ActionManager.
 * 
 */
class ActionButton extends JButton
{
  ButtonBackground background;
  private Component leftSpacer = Box.createRigidArea(new Dimension(6, 6));
  private Component rightSpacer = Box.createRigidArea(new Dimension(6, 6));
  
  /**
   * Any property change on the action reloads the icon, not only a change of the icon itself.
   */
  private PropertyChangeListener actionListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      updateIcon();
    }
  };

  public ActionButton(String actionKey)
  {
    setAction(ActionManager.getSharedAction(actionKey));
    setUI(new ActionButtonUI(this));
    setForeground(Color.WHITE);
    setContentAreaFilled(false);
    setBorderPainted(false);
    setMargin(new Insets(2, 5, 2, 5));
    setRolloverEnabled(true);
    setFocusPainted(false);
    setFont(getFont().deriveFont(Font.BOLD));
    addMouseListener(new HandCursorListener(this));
    
    ButtonImages imageFactory = new ButtonImages(new Color(30, 57, 86));
    background = new ButtonBackground(ButtonImages.INSETS);

    // Only the rollover, pressed and selected states get images; the normal and disabled states
    // are left null.
    background.setNormalImage(null);
    background.setRolloverImage(imageFactory.getLightImage());
    background.setPressedImage(imageFactory.getPressedImage());
    background.setDisabledImage(null);
    background.setSelectedImage(imageFactory.getDarkImage());
  }
  
  /**
   * Because this is empty, the delegate set in the constructor is not replaced when the look and
   * feel is reinstalled.
   */
  @Override
  public void updateUI()
  {
    // Keeps the custom UI delegate.
  }

  public Component getLeftSpacer()
  {
    return leftSpacer;
  }

  public Component getRightSpacer()
  {
    return rightSpacer;
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);

    // Reflect visibility to spacers.
    leftSpacer.setVisible(visible);
    rightSpacer.setVisible(visible);
  }

  @Override
  public void setAction(Action a)
  {
    Action oldAction = getAction();
    super.setAction(a);

    // The old listener is removed after super.setAction, so setting the same action again removes
    // and then re-adds it, which leaves one registration.
    if (oldAction != null) {
      oldAction.removePropertyChangeListener(actionListener);
    }

    if (a != null) {
      a.addPropertyChangeListener(actionListener);
      updateIcon();
    }
  }
  
  final void updateIcon()
  {
    setIcon((Icon) getAction().getValue("smallMenuIcon"));
  }
  
  public void detachAction() 
  {
    if (getAction() != null) {
      getAction().removePropertyChangeListener(actionListener);
    }
  }
}
