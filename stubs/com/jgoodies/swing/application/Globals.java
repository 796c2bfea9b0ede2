// Stand-in for JGoodies UIF com.jgoodies.swing.application.Globals (not served by any registry).
package com.jgoodies.swing.application;

/**
 * Holds the product's names, version, vendor data and tool path, as given to the constructor.
 */
public final class Globals {

    private final String productName;
    private final String productShortName;
    private final String version;
    private final String copyright;
    private final String vendor;
    private final String toolPath;
    private final String vendorURL;

    /**
     * The short version, description, help set, tips index and e-mail are taken but not used here.
     */
    public Globals(String productName, String productShortName, String shortVersion, String version,
            String description, String copyright, String vendor, String toolPath, String helpSet,
            String tipsIndex, String vendorURL, String email) {
        this.productName = productName;
        this.productShortName = productShortName;
        this.version = version;
        this.copyright = copyright;
        this.vendor = vendor;
        this.toolPath = toolPath;
        this.vendorURL = vendorURL;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersion() {
        return version;
    }

    public String getToolPath() {
        return toolPath;
    }

    /**
     * The window title is the product name, e.g. "Snapform Viewer".
     */
    public String getWindowTitle() {
        return productName;
    }

    /**
     * The preferences node is the product's short name, without a trailing slash.
     */
    public String getPreferencesNode() {
        return productShortName;
    }

    /**
     * Tool path plus "Action", e.g. "com/beltavia/app/Action".
     */
    public String getActionsBundlePath() {
        return toolPath + "Action";
    }

    /**
     * Tool path plus "Resource", e.g. "com/beltavia/app/Resource".
     */
    public String getResourcesBundlePath() {
        return toolPath + "Resource";
    }

    public String getVendorURL() {
        return vendorURL;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getVendor() {
        return vendor;
    }
}
