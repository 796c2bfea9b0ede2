package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.Workbench;

/**
 * Wraps the single Workbench application. All getters read the current main module, so they are
 * only meaningful between construction and close().
 */
public class SessionHandle {

    /**
     * Opens a session for the document read from the given stream.
     * 
     * @throws IllegalStateException
     *             if another session already exists.
     */
    public SessionHandle(InputStream in) throws Exception {
        // An active view marks an existing session. Only one session may be open at a time.
        if (Workbench.getActiveView() != null) {
            throw new IllegalStateException("Another Session already exists.");
        }

        // Must be set before startApplication(). close() resets it.
        Workbench.setSuppressStartup(true);
        try {
            Workbench.startApplication();

            SourceStream sin = new SourceStream(in, "", "");
            DocumentData doc;
            // Known formats are 1 and 2, and any other result rejects the stream. The analyzed stream
            // is then passed on to the matching reader.
            switch (Document2.analyzeDocument(sin)) {
            case 1:
                doc = DocumentData.readFromStream(sin);
                break;
            case 2:
                doc = DocumentData.readFromQdfeStream(sin);
                break;
            default:
                throw new IllegalArgumentException("Unknown file format.");
            }

            Workbench.getMainModule().setDocument(doc);

            // Refreshed after setDocument so the model reflects the newly loaded document.
            Workbench.getMainModule().getDocumentViewer().refresh();
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    /**
     * Closes this Session and free all resources.
     */
    public void close() {
        Workbench.disposeAllViews();
        Workbench.setSuppressStartup(false);
    }

    /**
     * Renders page 0 with its longer side of the given size into a new temporary PNG, which is
     * deleted when the JVM exits. The caller must close the returned stream.
     */
    public InputStream getThumbnail(int size) throws Exception {
        BufferedImage img = Workbench.getMainModule().getThumbnailsProvider().renderPage(0, size);
        File tempFile = File.createTempFile("thumnail", ".png");
        tempFile.deleteOnExit();
        ImageIO.write(img, "png", tempFile);
        return new FileInputStream(tempFile);
    }

    /**
     * Same as getThumbnail, but renders page 0 framed, with a shadow, into the given width and
     * height; the side that does not fit the page's aspect ratio shrinks.
     */
    public InputStream getPreview(int width, int height) throws Exception {
        BufferedImage img = Workbench.getMainModule().getThumbnailsProvider().renderPageScaled(0, width, height);
        File tempFile = File.createTempFile("preview", ".png");
        tempFile.deleteOnExit();
        ImageIO.write(img, "png", tempFile);
        return new FileInputStream(tempFile);
    }

    public String getFormId() {
        return Workbench.getMainModule().getDocument().getSettings().getFormId();
    }

    public String getFormVersion() {
        return Workbench.getMainModule().getDocument().getSettings().getFormVersion();
    }

    public String getProducerUrl() {
        return Workbench.getMainModule().getDocument().getSettings().getCertificateFile();
    }

    public String getProducerEmail() {
        return Workbench.getMainModule().getDocument().getSettings().getProducerEmail();
    }

    public boolean isTemplate() {
        return Workbench.getMainModule().getDocument().isTemplate();
    }

    public boolean hasDesignerPassword() {
        return CopyrightText.hasText(Workbench.getMainModule().getDocument().getSettings().getDesignerPassword());
    }

    public boolean hasViewerPassword() {
        return Workbench.getMainModule().getDocument().hasViewerPassword();
    }

    public boolean hasUserPassword() {
        return Workbench.getMainModule().getDocument().hasUserPassword();
    }

    public Date getModifiedDate() {
        return Workbench.getMainModule().getDocument().getSettings().getCreationDate();
    }

    public String getMetadataText() throws Exception {
        return Workbench.getMainModule().getDocument().getMetadataText();
    }

    public boolean isNewerFormat() {
        return Workbench.getMainModule().getDocument().getForm().isNewerFormat();
    }

    public ExtraSettings getStatistics() {
        return Workbench.getMainModule().getDocument().getSettings().getNestedSettings();
    }
}
