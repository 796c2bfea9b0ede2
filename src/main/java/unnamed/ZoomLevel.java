/*
 * Holds the zoom state of a view: a scale factor where 1.0 is 100%, and a mode among free, actual
 * size, fit page and fit width. Changing either through its setter calls update(), and
 * applyDeviceState copies the zoom settings from AppSettings into it.
 */
package unnamed;

import com.beltavia.app.tool.AppSettings;

public class ZoomLevel extends AbstractTask {
  public static final byte ZOOM_TO_FIT_PAGE = 2;
  public static final byte ZOOM_TO_FIT_WIDTH = 3;
  final double step = 0.250D;
  protected double scale = 1.0D;
  protected byte mode = 0;
  protected boolean enabled = false;
  protected static final byte ZOOM_FREE = 0;
  protected static final byte ZOOM_ACTUAL_SIZE = 1;
  @Override
  public void refresh() {
    super.refresh();
  }
  public void setPercent(int percent) {
    if( percent > 0) {
      // 150 gives a scale of 1.5; a zero or negative percent is ignored and no update happens.
      this.scale = (double)percent / 100.0;
      this.update();
    }
  }
  public double getScale() {
    return this.scale;
  }
  public int getPercent() {
    // Rounded to the nearest whole percent, e.g. a scale of 0.333 reports 33.
    int percent = (int)Math.round(this.scale * 100.0);
    return percent;
  }
  public byte getMode() {
    return mode;
  }
  public void setMode(byte mode) {
    // An unchanged mode skips the update, and any unknown code falls back to free mode and still
    // updates.
    if(this.mode == mode) {
      return;
    }
    switch(mode) {
      case ZOOM_FREE:
      case ZOOM_ACTUAL_SIZE:
      case ZOOM_TO_FIT_PAGE:
      case ZOOM_TO_FIT_WIDTH:
        this.mode = mode;
        this.update();
        break;
      default:
        this.mode = ZOOM_FREE;
        this.update();
        break;
    }
  }
  public void applyDeviceState() {
    AppSettings appSettings = AppSettings.getInstance();
    // Fit page wins over fit width. In free mode the percent is set before the mode, so the scale
    // still updates when the mode is already free.
    if(appSettings.isZoomPage()) {
      setMode(ZOOM_TO_FIT_PAGE);
    } else {
      if(appSettings.isZoomWidth()) {
        setMode(ZOOM_TO_FIT_WIDTH);
      } else {
        setPercent(appSettings.getZoomValue());
        setMode(ZOOM_FREE);
      }
    }
  }
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public boolean isEnabled() {
    return enabled;
  }
  public void redraw() {
    update();
  }
}
