/*
 * Draws a small status icon chosen by an integer state: 0 draws nothing and shrinks the component
 * to zero size, while 1, 2 and 3 draw the red, green and orange icons stretched to the current
 * size. setBoundsFrom places it just left of a given rectangle and remembers those bounds so a
 * later nonzero state can restore them. setStateAndNotify calls the constructor's listener and
 * then the optional extra listener, while setState calls only the extra one; both queue a repaint
 * on the event thread. ClickListener uses setStateAndNotify to reset state 1 to 0.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class StateButton extends JComponent {
  public static final ImageIcon blueIcon = Resources2.getIcon("mod_btn_blue.icon");
  public static final ImageIcon redIcon = Resources2.getIcon("mod_btn_red.icon");
  public static final ImageIcon greenIcon = Resources2.getIcon("mod_btn_green.icon");
  public static final ImageIcon orangeIcon = Resources2.getIcon("mod_btn_orange.icon");

  private ChangeListener changeListener = null;
  private ChangeListener extraListener = null;
  private int state;
  private Rectangle bounds = null;

  public StateButton(ChangeListener listener) {
    changeListener = listener;
    state = 0;
    setOpaque(false);
    addMouseListener(new ClickListener(this));
  }


  /**
   * Precondition: changeListener is set, since it is called without a null check.
   */
  final void setStateAndNotify(int new_state) {
    if (new_state != state) {
      state = new_state;
      updateBounds();

      changeListener.stateChanged(new ChangeEvent(this));
      if (extraListener != null) {
        extraListener.stateChanged(new ChangeEvent(this));
      }
      SwingUtilities.invokeLater(new StateRepaintTask(this));
    }
  }


  public void setState(int new_state) {
    if (new_state != state) {
      state = new_state;
      updateBounds();
      if (extraListener != null) {
        extraListener.stateChanged(new ChangeEvent(this));
      }
      SwingUtilities.invokeLater(new BoundsRepaintTask(this));
    }
  }


  public int getState() {
    return state;
  }


  /**
   * State 0 shrinks to 0x0 so nothing shows; other states restore the bounds saved by
   * setBoundsFrom, or leave the size alone if none were saved.
   */
  private void updateBounds() {
    if (state == 0) {
      setSize(0, 0);
    } else if (bounds != null) {
      setBounds(bounds);
    }
  }


  public void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics.create();
    Dimension sz = getSize();
    ImageIcon icon = null;
    if (getState() == 0) {
      icon = null;
    } else if (getState() == 1) {
      icon = redIcon;
    } else if (getState() == 2) {
      icon = greenIcon;
    } else if (getState() == 3) {
      icon = orangeIcon;
    }

    // States other than 1, 2 and 3 leave icon null, so nothing is drawn.
    if (icon != null) {
      if (!isEnabled()) {
        icon = ImageUtils.createDisabledIcon(icon);
      }
      g.drawImage(icon.getImage(), 0, 0, sz.width, sz.height, null);
    }
    g.dispose();
  }


  public void setBoundsFrom(Rectangle2D bounds, double scaleX, double scaleY) {
    // Side is the rectangle height capped at 12, placed sz+1.5 units to its left; e.g. height 20
    // at x=100 with scale 2 gives side 12, x=173 and size 24x24.
    double sz = Math.min(bounds.getHeight(), 12);
    setBounds((int) ((bounds.getX() - sz - 1.5) * scaleX), (int) (bounds.getY() * scaleY), (int) (sz * scaleX), (int) (sz * scaleY));
    // Saved before updateBounds, which shrinks to 0x0 in state 0, so the full bounds survive for a
    // later state change.
    this.bounds = getBounds();
    updateBounds();
  }


  public void setExtraListener(ChangeListener listener) {
    extraListener = listener;
  }


  public void clearChangeListener() {
    changeListener = null;
  }
}
