/*
 * Offers one file to the system clipboard as a Java file list, a URL and a PICT image stream.
 * copyToClipboard creates an instance, adds the file, and registers the object as both contents
 * and owner. Readers then pull data through getTransferData in the flavor they ask for.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class FileTransferable implements ClipboardOwner, Transferable {

    private DataFlavor urlFlavor;
    private DataFlavor pictFlavor;
    private DataFlavor flavors[];
    private List files = new ArrayList();
    private URL url;

    public FileTransferable() {
        try {
            urlFlavor = new DataFlavor("application/x-java-url;class=java.net.URL");
            pictFlavor = new DataFlavor("image/x-pict;class=java.io.InputStream");

            flavors = new DataFlavor[] { DataFlavor.javaFileListFlavor, urlFlavor, pictFlavor };
        } catch (ClassNotFoundException e) {
            UnableToSendMailDialog.LOGGER.log(Level.WARNING, "Unexpected.", e);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        UnableToSendMailDialog.LOGGER.info("Test");
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        UnableToSendMailDialog.LOGGER.info(flavor.toString());
        for (int i = 0; i < flavors.length; i++)
            if (flavors[i].equals(flavor))
                return true;
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
            IOException {
        UnableToSendMailDialog.LOGGER.info(flavor.toString());
        // The PICT flavor opens a new stream on the first added file on every call, so the reader
        // must close it. A flavor that matches none of the three gives null instead of
        // UnsupportedFlavorException.
        if (flavor.equals(DataFlavor.javaFileListFlavor))
            return files;
        else if (flavor.equals(urlFlavor))
            return url;
        else if (flavor.equals(pictFlavor))
            return new FileInputStream((File) files.get(0));

        return null;
    }

    /**
     * Files accumulate in the list, but url is replaced on each call, so it names the latest file;
     * if no URL can be built, the file is still listed and the previous url stays.
     */
    public void addFile(File file) {
        files.add(file);

        try {
            this.url = file.toURI().toURL();
        } catch (MalformedURLException e) {
            UnableToSendMailDialog.LOGGER.log(Level.WARNING, "Unable to get URL from file.", e);
        }
    }

    public static void copyToClipboard(File file) {
        FileTransferable transferable = new FileTransferable();
        transferable.addFile(file);
        // Because the object is its own owner, it gets lostOwnership when another clipboard write
        // replaces it.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
    }

    @Override
    public void lostOwnership(Clipboard c, Transferable t) {
        UnableToSendMailDialog.LOGGER.info("Lost clipboard ownership.");
    }
}
