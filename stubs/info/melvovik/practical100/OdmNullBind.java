// Stand-in for the ODMA document-management binding's info.melvovik.practical100.OdmNullBind
// (third-party, not served by any registry). No document management system runs here: this
// connection keeps its documents as plain files in the folder named by the system property
// "odma.folder" (default: the folder "ODMA" in the user's home).
package info.melvovik.practical100;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * The connection used when no native document management system is present. Its documents are
 * the files of one folder; the id of a document is "::ODMA\FOLDER\" followed by the file name,
 * and the file itself is the document's local file.
 */
public class OdmNullBind implements OdmConnection {

    private static final String ID_PREFIX = "::ODMA\\FOLDER\\";

    private final String appName;
    private final File folder;

    private OdmNullBind(String appName, File folder) {
        this.appName = appName;
        this.folder = folder;
    }

    public static OdmConnection application(String appName) {
        return new OdmNullBind(appName, new File(System.getProperty("odma.folder",
                new File(System.getProperty("user.home"), "ODMA").getPath())));
    }

    public String selectDoc() throws OdmError {
        File file = choose(false);
        return file != null ? ID_PREFIX + file.getName() : null;
    }

    public String newDoc() throws OdmError {
        File file = choose(true);
        if (file == null) {
            return null;
        }
        File doc = new File(folder, file.getName());
        try {
            doc.createNewFile();
        } catch (IOException e) {
            throw new OdmError("Can't create " + doc + ": " + e.getMessage());
        }
        return ID_PREFIX + doc.getName();
    }

    public String openDoc(String docId) throws OdmError {
        File doc = file(docId);
        if (!doc.isFile()) {
            throw new OdmError("No document " + docId);
        }
        return doc.getAbsolutePath();
    }

    public void saveDoc(String docId) throws OdmError {
        if (!file(docId).isFile()) {
            throw new OdmError("No document " + docId);
        }
    }

    public void closeDoc(String docId) throws OdmError {
        // a plain file holds nothing open
    }

    private File file(String docId) throws OdmError {
        if (docId == null || !docId.startsWith(ID_PREFIX)) {
            throw new OdmError("Not a document of this system: " + docId);
        }
        return new File(folder, new File(docId.substring(ID_PREFIX.length())).getName());
    }

    /** The document dialog of the system: a file chooser on the folder. */
    private File choose(boolean save) {
        folder.mkdirs();
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setDialogTitle(appName);
        int result = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
