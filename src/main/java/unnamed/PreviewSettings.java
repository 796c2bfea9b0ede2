/*
 * Lazily created single holder of preview settings: a global and a local settings group, two
 * printer settings and three boolean flags. Construction builds the four sub-objects and loads
 * them, so the first getInstance call reads stored values. save and load handle the sub-objects
 * first and then the flags in the application preferences. Total width and height are sums over
 * the global and local groups.
 */
package unnamed;

import java.util.prefs.Preferences;

import com.beltavia.app.tool.Workbench;

public class PreviewSettings {
	private static PreviewSettings instance = null;
	
	private SettingsGroup globalSettings;
	private SettingsGroup localSettings;
	private PrintSettings printerStd;
	private PrintSettings printerOrg;
	private boolean addresses = false;
	private boolean adjustment = true;
	private boolean listings = true;
	
    private PreviewSettings() {
    	super();
    	globalSettings = new SettingsGroup("Global");
    	localSettings = new SettingsGroup("Local");
    	printerStd = new PrintSettings("printerSTD");
    	printerOrg = new PrintSettings("printerORG");
    	load();
    }
    
    public static PreviewSettings getInstance() {
    	if (instance == null)
    		instance = new PreviewSettings();
    	return instance;
    }
    
    public void save() {
    	globalSettings.save();
    	localSettings.save();
    	printerStd.save();
    	printerOrg.save();
    	
        Preferences pref = Workbench.getPreferences(); 
        pref.putBoolean("keyAddresses", addresses); 
        pref.putBoolean("keyAjustment", adjustment); 
        pref.putBoolean("keyListings", listings);
	}

    public void load() {
    	globalSettings.load();
    	localSettings.load();
    	printerStd.load();
    	printerOrg.load();

        Preferences pref = Workbench.getPreferences();  
        addresses = pref.getBoolean("keyAddresses", false);
        // These defaults apply when nothing was stored: addresses off, adjustment and listings on,
        // matching the field initializers.
        adjustment = pref.getBoolean("keyAjustment", true);
        listings = pref.getBoolean("keyListings", true);
	}

	public SettingsGroup getLocalSettings() {
		return localSettings;
	}
	
	public SettingsGroup getGlobalSettings() {
		return globalSettings;
	}
	
    public float getTotalWidth() {
		return globalSettings.getWidth() + localSettings.getWidth();
    }

    public float getTotalHeight() {
		return globalSettings.getHeight() + localSettings.getHeight();
    }
	
	public PrintSettings getStdPrinter() {
		return printerStd;
	}

	public PrintSettings getOrgPrinter() {
		return printerOrg;
	}
	
	public boolean isAdjustment() {
		return adjustment;
	}

	public void setAdjustment(boolean adjustment) {
		this.adjustment = adjustment;
	}

	public boolean isListings() {
		return listings;
	}

	public void setListings(boolean listings) {
		this.listings = listings;
	}

	public void loadLocal(String fileName) {
		// The current local settings are saved under the old file name before switching, so their
		// edits are kept; then the new file's settings are loaded.
		localSettings.save();
		localSettings.setFileName(fileName);
		localSettings.load();
	}
}
