// Stand-in for the ODMA document-management binding's info.melvovik.odmjni100.OdmJniApp
// (third-party, not served by any registry). It stands for a connection to a native document
// management system; none runs here (the native stand-in library reports no connection, so this
// class is never built), and each call fails with an OdmError.
package info.melvovik.odmjni100;

import info.melvovik.practical100.OdmConnection;
import info.melvovik.practical100.OdmError;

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

    public String selectDoc() throws OdmError {
        throw unavailable();
    }

    public String newDoc() throws OdmError {
        throw unavailable();
    }

    public String openDoc(String docId) throws OdmError {
        throw unavailable();
    }

    public void saveDoc(String docId) throws OdmError {
        throw unavailable();
    }

    public void closeDoc(String docId) throws OdmError {
        throw unavailable();
    }

    private OdmError unavailable() {
        return new OdmError("No native document management system for " + appName + " (" + reference + ")");
    }
}
