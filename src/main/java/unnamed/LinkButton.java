package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A graphical link button placed at the top right of a handle. A left click
 * on this button notifies its change listener.
 */
public final class LinkButton extends JComponent {
  /** Icon drawn on the button */
  public static final ImageIcon icon=Resources2.getIcon("link.icon");
  private ChangeListener listener=null;
  private LayoutItem handle=null;
  /**
   * Holds the latest left click. The mouse adapter sets it before the listener runs, so the
   * listener can read it.
   */
  MouseEvent lastEvent=null;

  /**
   * Constructs a link button with the specified listener.
   */
  public LinkButton(ChangeListener listener) {
    super();
    this.listener=listener;
    setOpaque(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.addMouseListener(new LinkButtonMouseAdapter(this));
  }

  /**
   * Sets the handle next to which the link button is placed.
   */
  public void setHandle(LayoutItem handle) {
    this.handle=handle;
  }

  /**
   * Returns the handle associated with this link button.
   */
  public LayoutItem getHandle() {
    return handle;
  }

  /**
   * Fires a change event to the listener of this link button.
   */
  public void fireStateChanged() {
    // The source is this button, so the listener can reach getHandle through it.
    listener.stateChanged(new ChangeEvent(this));
  }

  /**
   * Paints the link icon scaled to the size of the button.
   */
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2=(Graphics2D) g.create();
    Dimension s=getSize();
    // The icon is stretched to whatever size layoutAt gave the button.
    g2.drawImage(icon.getImage(), 0, 0, s.width,s.height,null);
    g2.dispose();
  }

  /**
   * Positions and resizes the current link button according to the parameters.
   *
   * @param rect the Rectangle that represents the coordinates to place button
   */
  public void layoutAt(Rectangle2D rect, double scaleX, double scaleY) {
    // The button is square, with its side capped at 12 units and both sides scaled by scaleX. A
    // rect 20 high at scaleX 2 gives 24 by 24 pixels, placed at the rect's right edge and half a
    // unit above its top.
    double height=Math.min(rect.getHeight(), 12);
    setBounds((int) (rect.getMaxX()*scaleX),
              (int) ((rect.getY()-0.5)*scaleY),
              (int) (height*scaleX),
              (int) (height*scaleX));
  }

  /**
   * Places the link button next to the rectangle of the handle, if any.
   */
  public void layout(double scaleX, double scaleY) {
    // Without a handle the current bounds stay as they are.
    if (handle!=null) layoutAt(handle.getRectangle(), scaleX, scaleY);
  }
}
