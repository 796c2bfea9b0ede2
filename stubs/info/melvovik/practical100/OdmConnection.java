// Stand-in for the ODMA document-management binding's info.melvovik.practical100.OdmConnection
// (third-party, not served by any registry).
package info.melvovik.practical100;

/**
 * A connection of an application to the ODMA document management system. Documents are named
 * by ODMA document ids ("::ODMA\DMS\document").
 */
public interface OdmConnection {

    /**
     * Lets the user pick a document of the system; null when the user cancels.
     */
    String selectDoc() throws OdmError;

    /**
     * Creates a new document in the system (the user names it); null when the user cancels.
     */
    String newDoc() throws OdmError;

    /**
     * Opens the document and returns the local file that holds its content.
     */
    String openDoc(String docId) throws OdmError;

    /**
     * Takes the content written to the document's local file into the system.
     */
    void saveDoc(String docId) throws OdmError;

    /**
     * Releases an open document.
     */
    void closeDoc(String docId) throws OdmError;
}
