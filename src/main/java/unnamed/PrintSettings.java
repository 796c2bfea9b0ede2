package unnamed;

import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

import com.beltavia.app.tool.Workbench;

/**
 * One printer context (printer, paper tray, second tray and number of copies), kept in the
 * preferences under its key. An empty printer name stands for the default printer; a tray of -1
 * for the main tray.
 */
public class PrintSettings {
	private String key;
	private String printerName = "";
	private int tray = -1;
	private int alternateTray = -1;
	private int copies = 1;

	public PrintSettings(String key) {
		super();
		this.key = key;
	}

	public void load() {
		Preferences pref = Workbench.getPreferences();
		printerName = pref.get(key + ".printer", "");
		tray = pref.getInt(key + ".tray", -1);
		alternateTray = pref.getInt(key + ".alternateTray", -1);
		copies = pref.getInt(key + ".copies", 1);
	}

	public void save() {
		Preferences pref = Workbench.getPreferences();
		pref.put(key + ".printer", printerName);
		pref.putInt(key + ".tray", tray);
		pref.putInt(key + ".alternateTray", alternateTray);
		pref.putInt(key + ".copies", copies);
	}

	/**
	 * The tray of the given printer whose value is the stored tray, else the main tray.
	 */
	public PrintRequestAttribute toAttribute(PrintService service) {
		Object media = service.getSupportedAttributeValues(Media.class, null, null);
		if (media instanceof Media[]) {
			Media[] all = (Media[]) media;
			for (int i = 0; i < all.length; i++) {
				if (all[i] instanceof MediaTray && all[i].getValue() == tray)
					return (MediaTray) all[i];
			}
		}
		return MediaTray.MAIN;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getTray() {
		return tray;
	}

	public void setTray(int tray) {
		this.tray = tray;
	}

	public int getAlternateTray() {
		return alternateTray;
	}

	public void setAlternateTray(int alternateTray) {
		this.alternateTray = alternateTray;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}
}
