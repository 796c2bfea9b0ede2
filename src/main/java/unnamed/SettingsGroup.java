package unnamed;

import java.util.prefs.Preferences;

import com.beltavia.app.tool.Workbench;

/**
 * A layout shift for printing on originals: X to the right and Y downwards, in millimetres. The
 * global group holds one shift for all pages; the local group is kept per page under its file
 * name. Both are stored in the preferences.
 */
public class SettingsGroup {
	private String name;
	private String fileName = null;
	private int x = 0;
	private int y = 0;

	public SettingsGroup(String name) {
		super();
		this.name = name;
	}

	/**
	 * Sets the name the group is stored under, e.g. the page key "title_row".
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The preference key prefix; the file name goes in as its hash, since preference keys are
	 * limited to 80 characters.
	 */
	private String getKey() {
		return "shift" + name + (fileName != null ? "." + Integer.toHexString(fileName.hashCode()) : "");
	}

	public void load() {
		Preferences pref = Workbench.getPreferences();
		x = pref.getInt(getKey() + ".x", 0);
		y = pref.getInt(getKey() + ".y", 0);
	}

	public void save() {
		Preferences pref = Workbench.getPreferences();
		pref.putInt(getKey() + ".x", x);
		pref.putInt(getKey() + ".y", y);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * The X shift in points.
	 */
	public float getWidth() {
		return x * 72f / 25.4f;
	}

	/**
	 * The Y shift in points.
	 */
	public float getHeight() {
		return y * 72f / 25.4f;
	}
}
