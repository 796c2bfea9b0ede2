package unnamed;

import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.util.WindowUtils;
import com.jgoodies.util.ScreenUtils;
import com.beltavia.app.tool.Workbench;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class AppFrame extends JFrame {
   private static final Logger LOGGER = Logger.getLogger(AppFrame.class.getName());

   protected AppFrame(String title) {
      super(title);
   }

   /**
    * Builds the window and makes it ready to appear.
    * 
    * Builds the content and throws it into the frame, resizes the window, centers it on the current screen, and ensures
    * that the window closing and location change can be handled.
    */
   public void buildWindow() {
      // pack runs before centering so the size is known. restoreBounds runs after centering so
      // saved bounds override the centered position.
      JComponent content = createContent();
      resizeContent(content);
      setContentPane(content);
      pack();
      centerOnScreen();
      configureIcon();
      restoreBounds();
      installSizeTracker();
      installCloseListener();
   }

   protected abstract JComponent createContent();

   public Dimension getWindowMinimumSize() {
      return null;
   }

   protected abstract void onCloseRequested();

   /**
    * Returns the ID under which the window bounds are stored in Preferences.
    *
    * @return window ID
    * @deprecated
    */
   @Deprecated
   protected String getLegacyWindowId() {
      return getWindowID();
   }

   public String getWindowID() {
      return null;
   }

   public void showWindow() {
      setVisible(true);
   }

   protected void resizeContent(JComponent content) {
      Resizer.DEFAULT.resizeDialogContent(content);
   }

   protected void centerOnScreen() {
      ScreenUtils.locateOnScreenCenter(this);
   }

   protected void installSizeTracker() {
      addComponentListener(new WindowUtils.SizeChangeHandler(this));
   }

   /**
    * Installs a window listener that passes window closing to {@link #onCloseRequested()}.
    */
   protected void installCloseListener() {
      // Closing the frame does nothing by itself; onCloseRequested alone decides what happens.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new FrameCloseListener(this));
   }

   private void configureIcon() {
      try {
         setIconImage(Resources2.loadImage(Resources2.getString("application.icon")));
      } catch (Exception e) {
         // A failed icon load is only logged; the window is still built.
         LOGGER.log(Level.WARNING, "failed to configure window icon", e);
      }
   }

   /**
    * Restores the bounds of the receiver from the Preferences.
    */
   protected void restoreBounds() {
      restoreBounds(Workbench.getPreferences());
   }

   /**
    * Stores the bounds of the receiver with the Preferences.
    */
   public void saveBounds() {
      storeBounds(Workbench.getPreferences());
   }

   public boolean isMaximized() {
      return getExtendedState() == MAXIMIZED_BOTH;
   }

   /**
    * Stores the bounds to the Preferences.
    *
    * @param prefs
    *            the Preferences to which the bounds shall be saved
    */
   protected void storeBounds(Preferences prefs) {
      // When maximized, the bounds recorded under "stored.bounds" are saved instead of the
      // screen-filling size. restoreBounds must have run first, or this value is null and
      // formatting fails.
      Rectangle storedBounds = isMaximized() ? getStoredBounds() : getBounds();
      prefs.put(getBoundsKey(), formatBounds(storedBounds));
   }

   /**
    * Restores the bounds from the Preferences
    *
    * @param prefs
    *            the Preferences from which to read the bounds
    */
   protected void restoreBounds(Preferences prefs) {
      // A missing or malformed entry leaves the packed, centered bounds in place.
      String boundsString = prefs.get(getBoundsKey(), "");
      Rectangle bounds = parseBounds(boundsString);
      if (bounds != null) {
         setBounds(bounds);
      }

      // Records the restored or packed bounds as the fallback storeBounds uses while the window is
      // maximized.
      setStoredBounds(getBounds());
   }

   /**
    * Returns the key under which the receiver's bounds shall be stored in preferences.
    *
    * @return the key to be used
    */
   protected String getBoundsKey() {
      String windowId = getLegacyWindowId();
      // Subclasses must override getWindowID. With the default null, every load and save of bounds
      // fails here.
      if (windowId == null) {
         throw new IllegalArgumentException("The window must provide an ID:" + this);
      }

      String screenId = ScreenUtils.encodedScreenConfiguration(getToolkit());
      // The screen configuration is part of the key, so each monitor setup keeps its own bounds,
      // e.g. "main.window.bounds." followed by the screen id.
      return windowId + '.' + "window.bounds" + '.' + screenId;
   }

   // ************************************************************************************************
   // Helper Methods
   // ************************************************************************************************

   /**
    * Formats the given Rectangle to a string
    *
    * @param r
    *            the Rectangle to be formatted
    * @return the formatted string
    */
   private static String formatBounds(Rectangle r) {
      // Example: Rectangle(-20, 40, 800, 600) gives "-20, 40, 800, 600", which parseBounds reads
      // back unchanged.
      return Integer.toString(r.x) + ", " + r.y + ", " + r.width + ", " + r.height;
   }

   private Rectangle getStoredBounds() {
      return (Rectangle) getRootPane().getClientProperty("stored.bounds");
   }

   private void setStoredBounds(Rectangle r) {
      getRootPane().putClientProperty("stored.bounds", r);
   }

   /**
    * Parses the given string to a Rectangle
    *
    * @param boundsString
    *            the string to be parsed
    * @return the Rectangle parsed from the given string, or null if parsing the string failed
    */
   private static Rectangle parseBounds(String boundsString)
   {
      // Splitting on spaces and commas accepts the ", " separator. Tokens after the fourth are
      // ignored, and fewer than four yield null.
      StringTokenizer tokenizer = new StringTokenizer(boundsString, " ,");
      try
      {
         // Das X darf durchaus negativ sein
         int x = Integer.parseInt(tokenizer.nextToken());
         int y = Integer.parseInt(tokenizer.nextToken());
         int width = Integer.parseInt(tokenizer.nextToken());
         int height = Integer.parseInt(tokenizer.nextToken());
         return new Rectangle(x, y, width, height);
      }
      catch (Exception ex)
      {
         // missing or bad number found
         return null;
      }
   }

}
