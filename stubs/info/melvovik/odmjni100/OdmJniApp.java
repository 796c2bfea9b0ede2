// Stand-in for the ODMA document-management binding's info.melvovik.odmjni100.OdmJniApp
// (third-party, not served by any registry).
package info.melvovik.odmjni100;

import info.melvovik.practical100.OdmConnection;

/**
 * A connection through the native ODMA library: the application name and the native interface
 * reference it was opened with.
 */
public class OdmJniApp implements OdmConnection {

    private final String appName;
    private final long reference;

    public OdmJniApp(String appName, long reference) {
        this.appName = appName;
        this.reference = reference;
    }
}
