// Stand-in for the ODMA document-management binding's info.melvovik.practical100.OdmNullBind
// (third-party, not served by any registry).
package info.melvovik.practical100;

/**
 * The connection used when no document management system is present: it holds only the
 * application name.
 */
public class OdmNullBind implements OdmConnection {

    private final String appName;

    private OdmNullBind(String appName) {
        this.appName = appName;
    }

    public static OdmConnection application(String appName) {
        return new OdmNullBind(appName);
    }
}
