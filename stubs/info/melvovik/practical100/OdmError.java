// Stand-in for the ODMA document-management binding's info.melvovik.practical100.OdmError
// (third-party, not served by any registry).
package info.melvovik.practical100;

/**
 * An error reported by the ODMA document management system.
 */
public class OdmError extends Exception {

    private static final long serialVersionUID = 1L;

    public OdmError(String message) {
        super(message);
    }
}
