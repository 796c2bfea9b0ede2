package unnamed;

import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JOptionPane;

import com.csvreader.CsvWriter;

/**
 * Container class holding all data for a document. The form data, all fields,
 * signature data, etc.
 */
public final class DocumentData implements MailDataProvider {

    /** logging instance */
    private static final Logger log = Logger.getLogger(DocumentData.class.getName());

    /** header object taken from the workbench */
    private ExternalPropertySource header = null;

    /** loader of this document */
    private Document2 loader = null;

    /** holds all layout data */
    private Project form = null;

    /** settings read from the layout */
    private SecurityProperties settings = null;

    /** points to the list structure with all values */
    private DataModule values = null;

    /** tree structure holding the certificates */
    private CertNode signatures = null;

    /** copy of original bytes of the file if it is an QDFE */
    private byte[] fileBytes = new byte[0];

    /** page index to select after loading */
    private int startPageIndex = -1;

    /** title of the document */
    private String title = "";

    /** path of the file the document was read from */
    private String sourcePath = "";

    /** holds the original texts of the send back action */
    private static NameValuePair sendBackLabels = null;

    /** holds the original texts of the attach to email action */
    private static NameValuePair attachLabels = null;

    /** pages that have been printed from the originals dialog */
    private HashMap printedPages = new HashMap();

    //-----------------------------------------------------------------------

    /**
     * Clone the document with empty value entries.
     */
    @Override
    public Object clone() {
        // The copy shares the header, loader, values and signature objects with this document;
        // only title, source path and start page index are separate fields.
        DocumentData newDoc = new DocumentData();

        newDoc.setHeader(getHeader());
        // The loader must be set before setForm and addSignature, which both use it.
        newDoc.setLoader(getLoader());
        newDoc.setForm(getForm());
        newDoc.setValues(getValues());
        // addSignature runs signCheck, which needs the layout, settings and values set above, so
        // it must stay after them.
        newDoc.addSignature(getSignatures());
        newDoc.setTitle(getTitle());
        newDoc.setSourcePath(getSourcePath());
        newDoc.setStartPageIndex(getStartPageIndex());

        return newDoc;
    }

    //-----------------------------------------------------------------------

    /**
     * Tells to clear memory.
     */
    public void release() {
        // Each part is released and set to null, so a second call does nothing. Afterwards the
        // instance cannot be used: methods reading these fields, like markPagePrinted, would fail.
        if (header != null) {
            header.close();
            header = null;
        }

        if (values != null) {
            values.clear();
            values = null;
        }

        settings = null;

        if (signatures != null) {
            signatures.clear();
            signatures = null;
        }

        if (form != null) {
            form.dispose();
            form = null;
        }

        if (loader != null) {
            loader.release();
            loader = null;
        }

        if (printedPages != null) {
            printedPages.clear();
            printedPages = null;
        }
    }

    //-----------------------------------------------------------------------
    // Document access
    //-----------------------------------------------------------------------

    /**
     *  Returns the current document loader.
     */
    public Document2 getLoader() {
        return loader;
    }

    /**
     *  Sets the current document loader.
     */
    private void setLoader(Document2 l) {
        loader = l;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the layout data.
     */
    public Project getForm() {
        return form;
    }

    /**
     * Sets the layout data.
     */
    public void setForm(Project f) {
        // loader must already be set. The stored layout is whatever the loader returns after
        // setLayout. A null layout leaves settings and both shared actions as they were.
        loader.setLayout(f);
        form = loader.getLayout();

        if (form != null) {
            // read settings from layout
            settings = form.getSettings();

            Action sendBack = ActionManager.getSharedAction("sendBack");
            // The labels are static and captured once, before any document overrides the shared
            // action. Documents whose settings give no text then get these original texts back, so
            // an earlier document's override does not carry over.
            if (sendBackLabels == null) {
                sendBackLabels = new NameValuePair(this, (String) sendBack
                    .getValue(Action.NAME), (String) sendBack
                    .getValue(Action.SHORT_DESCRIPTION));
            }
            // A non-empty setting replaces the shared action's text, otherwise the captured
            // original is restored, because the action is shared by all documents.
            if (CopyrightText.hasText(settings.getSendBackName())) {
                sendBack.putValue(Action.NAME, settings.getSendBackName());
            } else {
                sendBack.putValue(Action.NAME, sendBackLabels.name);
            }
            if (CopyrightText.hasText(settings.getSendBackDescription())) {
                sendBack.putValue(Action.SHORT_DESCRIPTION, settings
                    .getSendBackDescription());
            } else {
                sendBack.putValue(Action.SHORT_DESCRIPTION, sendBackLabels.value);
            }

            // Same handling for the attach action, driven by its own name and description settings.
            Action attachToEmail = ActionManager.getSharedAction("attachToEmail");
            if (attachLabels == null) {
                attachLabels = new NameValuePair(this, (String) attachToEmail
                    .getValue(Action.NAME), (String) attachToEmail
                    .getValue(Action.SHORT_DESCRIPTION));
            }
            if (CopyrightText.hasText(settings.getAttachToEmailName())) {
                attachToEmail.putValue(Action.NAME, settings.getAttachToEmailName());
            } else {
                attachToEmail.putValue(Action.NAME, attachLabels.name);
            }
            if (CopyrightText.hasText(settings.getAttachToEmailDescription())) {
                attachToEmail.putValue(Action.SHORT_DESCRIPTION, settings
                    .getAttachToEmailDescription());
            } else {
                attachToEmail.putValue(Action.SHORT_DESCRIPTION, attachLabels.value);
            }
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the settings.
     */
    public SecurityProperties getSettings() {
        return settings;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the values information.
     */
    public DataModule getValues() {
        return values;
    }

    /**
     * Sets the values information.
     */
    public void setValues(DataModule vals) {
        values = vals;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the certificate node. this is the top most node!
     */
    public CertNode getSignatures() {
        return signatures;
    }

    /**
     * Adds a signature node. sets pointer if it is the initial signature. if
     * the pointer is already there, append the certificate to the subtree.
     */
    public void addSignature(CertNode node) {
        addSignatureAndRefresh(node, true);
    }

    /**
     * Adds a signature node. Sets pointer if it is the initial signature. If the
     * pointer is already there, append the certificate to the subtree. The last
     * parameter sets wether the verify shall happen or not.
     */
    public void addSignatureAndRefresh(CertNode node, boolean checknow) {
        // if we already have added a certificate, add this to the branch

        if (signatures != null && !signatures.hasNoCertificate()) {
            // The first node with a certificate becomes the root; later nodes become its children.
            // A root without a certificate is replaced and handed to the loader.
            signatures.addChild(node);
        } else {
            // set as the initial signature

            loader.setSignatures(node);
            signatures = node;
        }

        // The loaders pass false so no verification runs while the document is still being
        // assembled.
        if (checknow) {
            signCheck(true);
        }
    }

    //------------------------------------------------------------------------------

    /**
     * Returns the signatures for a depth level, or null if there are no
     * signatures.
     */
    public List getSignaturesAt(int depth) {
        // Returns null rather than an empty list when no signature tree exists: the root a loaded
        // form starts with holds no certificate until the first signature.
        if (signatures != null && !signatures.hasNoCertificate()) {
            return signatures.findByDepth(depth);
        }

        return null;
    }

    //-----------------------------------------------------------------------

    public ExternalPropertySource getHeader() {
        return header;
    }

    private void setHeader(ExternalPropertySource dispatch) {
        header = dispatch;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the path of the document.
     */
    public String getDocumentPath() {
        // When the template flag is set, the path comes from the file-name expression in the
        // settings. resolvePath falls back to a unique temp name when that expression is empty or
        // leaves the document folder. Otherwise the loader path is used.
        String path = resolvePath(getFileNameExpression());

        if (isTemplate()) {
            if (path == null || path.length() <= 0) {
                return "";
            } else {
                return path;
            }
        }

        return loader.getPath();
    }

    /**
     * Returns the document name marked as read only.
     */
    public String getReadOnlyName() {
        String name = getDocumentName();

        // The last ".qdf" anywhere in the name is found case-insensitively. Example: "Order.QDF"
        // becomes "Order <read-only text>.qdf", and "a.qdf.bak" becomes "a <read-only text>.qdf".
        int pos = name.toLowerCase().lastIndexOf(".qdf".toLowerCase());
        StringBuffer sb = new StringBuffer();
        if (pos != -1) {
            sb.append(name.substring(0, pos));
        } else {
            sb.append(name);
        }
        sb.append(" " + getMessage("read_only_name"));
        sb.append(".qdf");

        return sb.toString();
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the number of flagged pages of the layout.
     */
    public int getFlaggedPageCount() {
        int c = 0;

        // Counts pages flagged in the layout; pages marked by markPagePrinted are kept apart and
        // not counted.
        for (int i = 0; i < form.getPageCount(); i++) {
            if (form.getPage(i).isPrinted()) {
                c++;
            }
        }

        return c;
    }

    //-----------------------------------------------------------------------

    public int getStartPageIndex() {
        return startPageIndex;
    }

    public void setStartPageIndex(int index) {
        startPageIndex = index;
    }

    //-----------------------------------------------------------------------

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }

    //-----------------------------------------------------------------------

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String s) {
        sourcePath = s;
    }

    //-----------------------------------------------------------------------

    /**
     * Stores a copy of the given bytes. Null is ignored.
     */
    public void setFileBytes(byte[] bb) {
        if (bb == null) {
            return;
        }
        // Stores its own copy. Null keeps the previous bytes, which start as an empty array.
        fileBytes = new byte[bb.length];
        System.arraycopy(bb, 0, fileBytes, 0, bb.length);
    }

    //-----------------------------------------------------------------------
    // Open/save operations
    //-----------------------------------------------------------------------

    /**
     * Opens a document from a file. Returns null if no document could be
     * opened.
     */
    public static DocumentData readFromDocument(File f) {
        try {
            return readFromStream(new SourceStream(f));
        } catch (FileNotFoundException ex) {
            System.err.println("DocumentData.readFromDocument(File f). " + "File not found: " + f.getAbsolutePath());
        }

        return null;
    }

    /**
     * Opens a document from a source. Returns null if it could not be read.
     */
    public static DocumentData readFromStream(SourceStream src) {
        DocumentData doc = new DocumentData();

        Document2 ld = new Document2(null);

        if (!ld.readFile(src)) {
            return null;
        }

        if (!ld.hasLayoutLoaded()) {
            // an QDF resource that has not yet any layout

            ld.initDefaults();
        }

        doc.setLoader(ld);
        doc.setForm(ld.getLayout());
        doc.setValues(ld.getValues());
        doc.setHeader(Workbench.getDispatcher());
        doc.addSignatureAndRefresh(ld.getSignatures(), false);
        // The title set here is later used for temp file names and as the CSV export title.
        doc.setSourcePath(src.getPath());
        doc.setTitle(src.getName());

        return doc;
    }

    /**
     * Apply field values to the values
     */
    private void applyFieldValue(ExternalPropertySource fieldValue) {
        getValues().setGlobalContext(fieldValue);
    }

    /**
     * Opens a QDFE document from a file. Returns null if no document could be
     * opened.
     */
    public static DocumentData readFromQdfe(File f) {
        try {
            return readFromQdfeStream(new SourceStream(f));
        } catch (FileNotFoundException ex) {
            System.err.println("DocumentData.readFromQDFE(File f). "
                + "File not found: " + f.getAbsolutePath());
        }

        return null;
    }

    /**
     * Opens a QDFE document from a source. Returns null if it could not be read.
     */
    public static DocumentData readFromQdfeStream(SourceStream src) {
        DocumentData doc = new DocumentData();

        Document2 ld = new Document2(null);

        ArrayList sections = ld.readQdfe(src);
        // readQdfe must deliver exactly three entries: the file bytes, the settings metadata and
        // the values XML. Any other count rejects the file.
        if (sections == null || sections.size() != 3) {
            return null;
        }

        if (!ld.hasLayoutLoaded()) {
            // an QDFE resource that has not yet any layout
            ld.initDefaults();
        }

        byte[] pdfBytes = null;

        Object metadataNode = null;
        Object valuesNode = null;

        pdfBytes = (byte[]) sections.get(0);

        metadataNode = sections.get(1);

        // The settings must be in the layout before doc.setForm below, which copies them from the
        // layout.
        if (metadataNode != null) {
            // the XMP metadata must be parsed into the layout's metadata

            ld.getLayout().setMetadata(XmpDocument.parse(metadataNode));
        }

        DataModule values = ld.getValues();

        valuesNode = sections.get(2);
        // The parsed tree becomes the parent of the loader's values; getValuesXml then
        // writes this parent, not the values.
        if (valuesNode != null) {
            DataModule parent = DataModule
                .fromXml(valuesNode);
            values.setParent(parent);
        }

        // A null entry keeps the empty array, which writeQdfe then writes.
        doc.setFileBytes(pdfBytes);
        doc.setLoader(ld);
        doc.setForm(ld.getLayout());
        doc.setValues(values);
        doc.setHeader(Workbench.getDispatcher());
        doc.addSignatureAndRefresh(ld.getSignatures(), false);
        doc.setSourcePath(src.getPath());
        doc.setTitle(src.getName());

        return doc;
    }

    /**
     * Returns the stored bytes of the document, depending on the settings
     * either the values XML or the serialized values of the loader.
     * @return the bytes in their final form
     */
    public byte[] getStoredBytes() throws IOException {
        // Keep this decision in step with saveAs, saveAsReadonly, saveTo and getCompressedBytes.
        // The values XML goes with the QDFE format, loader values with the binary format.
        // A preferred archive picks QDFE when archive saving is allowed. Otherwise binary is
        // picked when standard saving is allowed.
        if (settings.isArchivePreferred()) {
            if (settings.isArchiveSaveAllowed()) {
                return getValuesXml();
            } else {
                return loader.serializeValues();
            }
        } else {
            if (settings.isStandardSaveAllowed()) {
                return loader.serializeValues();
            } else {
                return getValuesXml();
            }
        }
    }

    /**
     * the bytes in their final form
     */
    public byte[] getCompressedBytes() {
        // The first argument is true exactly when the same table in getStoredBytes picks the QDFE
        // format.
        if (settings.isArchivePreferred()) {
            return loader.toBytes(settings.isArchiveSaveAllowed(), true);
        } else {
            return loader.toBytes(!settings.isStandardSaveAllowed(), true);
        }
    }

    /**
     * Returns the concatenated bytes used for the signature check.
     */
    public byte[] getSignedBytes() {
        // Signatures are verified against exactly these bytes (see signCheck), so the parts and
        // their order must stay stable: metadata, stored bytes, compressed bytes, serialized
        // attachments. A part whose build throws IOException is left out, so the data gets shorter
        // instead of the call failing.
        byte[] bOne = null;
        byte[] bTwo = null;
        byte[] bThree = null;
        byte[] bFour = null;

        try {
            // saveMetadata runs first so the metadata bytes reflect the current field values.
            // Computing the signature data therefore also updates the metadata.
            saveMetadata();
            bOne = form.getMetadata().toBytes();
        } catch (IOException ex) {}

        try {
            bTwo = getStoredBytes();
        } catch (IOException ex) {}

        bThree = getCompressedBytes();

        try {
            bFour = getLoader().serializeAttachments();
        } catch (IOException ex) {}

        int sz = 0;
        if (bOne != null) {
            sz += bOne.length;
        }
        if (bTwo != null) {
            sz += bTwo.length;
        }
        if (bThree != null) {
            sz += bThree.length;
        }
        if (bFour != null) {
            sz += bFour.length;
        }

        // Example: parts of 10, 20, 5 and 0 bytes give a 35-byte array with the parts at offsets
        // 0, 10 and 30.
        byte[] result = new byte[sz];
        int off = 0;
        if (bOne != null) {
            System.arraycopy(bOne, 0, result, off, bOne.length);
            // off is still 0 here, so this assignment is the same as adding.
            off = bOne.length;
        }
        if (bTwo != null) {
            System.arraycopy(bTwo, 0, result, off, bTwo.length);
            off += bTwo.length;
        }
        if (bThree != null) {
            System.arraycopy(bThree, 0, result, off, bThree.length);
            off += bThree.length;
        }
        if (bFour != null) {
            System.arraycopy(bFour, 0, result, off, bFour.length);
        }

        return result;
    }

    /**
     * Checks the document before saving and shows an error if needed.
     */
    public boolean validateBeforeSave() {
        // Errors block the save only when saving an incomplete form is not allowed. An incomplete
        // form only shows a message and still returns true.
        if (hasErrors(false)) {
            if (!settings.isIncompleteSaveAllowed()) {
                Dialogs.showError(getIncompleteMessage());
                return false;
            }
        }

        if (!isFormComplete()) {
            Dialogs.showError(getInvalidMessage());
        }

        return true;
    }

    /**
     * Saves the document to the source determined.
     * @return false, if an errornous state prevents from being saved.
     */
    public boolean saveDefault() {
        return saveDocument(true);
    }

    /**
     * Saves the document to the source determined.
     * @return false, if an errornous state prevents from being saved.
     */
    public boolean saveDocument(boolean check) {
        // Writes back to the current loader path; with the check, ".qdf" is appended when missing.
        return saveAs(new File(loader.getPath()), check);
    }

    //-----------------------------------------------------------------------

    /**
     * Saves the document in its default format
     */
    public boolean saveAsDefault(File f) {
        return saveAs(f, true);
    }

    /**
     * Saves the document in its default format
     */
    public boolean saveAs(File f, boolean check) {
        if (settings.isArchivePreferred()) {
            if (settings.isArchiveSaveAllowed()) {
                return saveQdfeAs(f, check);
            } else {
                return saveBinaryAs(f, check);
            }
        } else {
            if (settings.isStandardSaveAllowed()) {
                return saveBinaryAs(f, check);
            } else {
                return saveQdfeAs(f, check);
            }
        }
    }

    /**
     * Saves the document in its default format
     */
    public boolean saveAsReadonly(File f, boolean check) {
        if (settings.isArchivePreferred()) {
            if (settings.isArchiveSaveAllowed()) {
                return saveQdfeReadonlyAs(f, check);
            } else {
                return saveBinaryReadonlyAs(f, check);
            }
        } else {
            if (settings.isStandardSaveAllowed()) {
                return saveBinaryReadonlyAs(f, check);
            } else {
                return saveQdfeReadonlyAs(f, check);
            }
        }
    }

    /**
     * Saves the document in its default format to the unformatted stream.
     */
    public boolean saveTo(OutputStream dest) {
        // Passes the current loader path, so on success the path stays the same.
        if (settings.isArchivePreferred()) {
            if (settings.isArchiveSaveAllowed()) {
                return writeQdfe(loader.getPath(), dest);
            } else {
                return writeBinary(loader.getPath(), dest);
            }
        } else {
            if (settings.isStandardSaveAllowed()) {
                return writeBinary(loader.getPath(), dest);
            } else {
                return writeQdfe(loader.getPath(), dest);
            }
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Performs save.
     */
    public boolean saveBinaryAsFile(File f) {
        return saveBinaryAs(f, true);
    }

    /**
     * Performs save.
     */
    public boolean saveBinaryAs(File docFile, boolean check) {
        // With the check, a name without ".qdf" gets it appended, e.g. "report" becomes
        // "report.qdf". Without it, the file is used as given.
        if (check) {
            String path = docFile.getAbsolutePath();
            if (!CopyrightText.endsWith(path, ".qdf")) {
                path = path + ".qdf";
                docFile = new File(path);
            }
        }

        try {
            return writeBinary(docFile.getAbsolutePath(), new FileOutputStream(docFile, false));
        } catch (FileNotFoundException e) {
            System.err.println("Method DocumentData.saveBinaryDocumentAs: " + e);
        }
        return false;
    }

    /**
     * Writes to stream.
     */
    public boolean writeBinary(String path, OutputStream ostr) {
        saveAll();

        // The template flag is lifted for the write and restored only if the write fails. After a
        // successful write the document is no longer a template.
        boolean protect = isTemplate();
        if (protect) {
            clearTemplate();
        }

        boolean result = loader.writeTo(ostr);
        if (result) {
            // The path moves to the new file only on success, so a failed save leaves the document
            // pointing at its old file.
            loader.setPath(path);
        }

        // The signature states are refreshed silently against the newly written data.
        signCheck(true);

        if (!result && protect) {
            settings.setTemplate(true);
        }

        return result;
    }

    //-----------------------------------------------------------------------

    /**
     * Performs save.
     */
    public boolean saveQdfeAsFile(File f) {
        return saveQdfeAs(f, true);
    }

    /**
     * Performs save.
     */
    public boolean saveQdfeAs(File docFile, boolean check) {
        if (check) {
            String path = docFile.getAbsolutePath();
            if (!CopyrightText.endsWith(path, ".qdf")) {
                path = path + ".qdf";
                docFile = new File(path);
            }
        }

        try {
            return writeQdfe(docFile.getAbsolutePath(), new FileOutputStream(
                docFile, false));
        } catch (FileNotFoundException e) {
            System.err.println("Method DocumentData.saveQdfeDocumentAs: " + e);
        }
        return false;
    }

    /**
     * Writes to stream.
     */
    public boolean writeQdfe(String path, OutputStream ostr) {
        saveAll();

        boolean protect = isTemplate();
        if (protect) {
            clearTemplate();
        }

        // Passes the original file bytes (empty when none were loaded), the metadata bytes (empty
        // if building them fails) and the values XML.
        boolean result = loader.writeQdfe(ostr, fileBytes, getMetadataBytes(),
            getValuesXml());
        if (result) {
            loader.setPath(path);
        }

        signCheck(true);

        if (!result && protect) {
            settings.setTemplate(true);
        }

        return result;
    }

    //-----------------------------------------------------------------------
    // Export operations
    //-----------------------------------------------------------------------

    /**
     * Performs save.
     */
    public boolean saveBinaryReadonlyFile(File f) {
        return saveBinaryReadonlyAs(f, true);
    }

    /**
     * Performs save.
     */
    public boolean saveBinaryReadonlyAs(File docFile, boolean check) {
        if (check) {
            String path = docFile.getAbsolutePath();
            if (!CopyrightText.endsWith(path, ".qdf")) {
                path = path + ".qdf";
                docFile = new File(path);
            }
        }

        try {
            return writeBinaryReadonly(docFile.getAbsolutePath(),
                new FileOutputStream(docFile, false));
        } catch (FileNotFoundException e) {
            System.err.println("Method DocumentData.saveBinaryDocumentAsReadonlyCopy: "
                + e);
        }

        return false;
    }

    /**
     * Writes to stream.
     */
    public boolean writeBinaryReadonly(String path, OutputStream out) {
        saveAll();

        // The layout stays marked exported and the values stay detached from their change listener
        // after this export. The loader path is not changed.
        form.setExported(true);
        values.removeChangeListener();

        boolean result = loader.writeTo(out);
        signCheck(true);

        return result;
    }

    //-----------------------------------------------------------------------

    /**
     * Performs save.
     */
    public boolean saveQdfeReadonlyFile(File f) {
        return saveQdfeReadonlyAs(f, true);
    }

    /**
     * Performs save.
     */
    public boolean saveQdfeReadonlyAs(File docFile, boolean check) {
        if (check) {
            String path = docFile.getAbsolutePath();
            if (!CopyrightText.endsWith(path, ".qdf")) {
                path = path + ".qdf";
                docFile = new File(path);
            }
        }

        try {
            return writeQdfeReadonly(docFile.getAbsolutePath(),
                new FileOutputStream(docFile, false));
        } catch (FileNotFoundException e) {
            System.err.println("Method DocumentData.saveQdfeDocumentAsReadonlyCopy: "
                + e);
        }

        return false;
    }

    /**
     * Writes to stream.
     */
    public boolean writeQdfeReadonly(String path, OutputStream out) {
        saveAll();

        form.setExported(true);
        values.removeChangeListener();

        boolean result = loader.writeQdfe(out, fileBytes, getMetadataBytes(),
            getValuesXml());
        signCheck(true);

        return result;
    }

    //-----------------------------------------------------------------------
    // This set of functions performes the rebuilding of the values node.
    //-----------------------------------------------------------------------

    /**
     * Saves the field data, the metadata fields and the metadata of the
     * document prior to writing it.
     */
    public void saveAll() {
        // The order matters: fields commit their content first, metadata-only fields are then
        // recomputed from it, and the XMP mapping is built last from the result.
        saveFieldData();

        saveMetadataFields();

        saveMetadata();
    }

    /**
     * Forces every field to save its content.
     */
    private void saveFieldData() {
        values.refresh();
    }

    /**
     * Saves every field that is metadata only.
     */
    private void saveMetadataFields() {
        ArrayList nodes = new ArrayList();

        form.collectControls(nodes);

        for (int i = 0; i < nodes.size(); i++) {
            SceneNode node = (SceneNode) nodes.get(i);

            // Only controls that allow children are handled; each is matched to a value item by its
            // display name.
            if (node.allowsChildren()) {
                node.setReadOnly(true);

                ValueNode item = values.findItem(node.getDisplayName());
                if (item != null) {
                    item.setRequired(true);
                    node.setDescription("");
                    if (item.getParent() != null) {
                        // The value is computed before release, because setValue only runs after
                        // the item has been released.
                        Object value = item.computeValue();
                        item.release();
                        item.setValue(value);
                    }
                }

                item = null;
            }

            node = null;
        }
    }

    /**
     * Creates a XMP/RDF tree for the field set and adds this to the current
     * document.
     */
    private void saveMetadata() {
        // Any Throwable is only logged; the save goes on without updated metadata.
        try {
            new XmpDocument(form.getMetadata()).applyMapping(values);
        } catch (Throwable ex) {
            System.err.println("Unbale to save metadata. Error: "
                + ex.getMessage());
        }
    }

    /**
     * Returns the XML bytes of the values, taken from the parent node if there
     * is one.
     */
    private byte[] getValuesXml() {
        // The form id is passed to the serialization in both cases.
        if (values.getParent() != null) {
            return values.getParent().toXml(settings.getFormId(),
                false, true);
        }

        return values.toXml(settings.getFormId(), false, true);
    }

    /**
     * Builds the bytes for the metadata tree. Returns an empty array if this
     * fails.
     */
    private byte[] getMetadataBytes() {
        try {
            return buildMetadataBytes(false);
        } catch (Throwable ex) {
            System.err.println("Unbale to save metadata. Error: "
                + ex.getMessage());
        }

        return new byte[0];
    }

    /**
     * Builds the bytes for the metadata tree.
     */
    private byte[] buildMetadataBytes(boolean asDocument) {
        XmpDocument xmp = new XmpDocument(form.getMetadata());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xmp.writeTo(out, asDocument);

        return out.toByteArray();
    }

    /**
     * Returns the contents of the metadata tree as a string.
     */
    public String getMetadataText() throws Exception {
        // The bytes are decoded with the platform default charset.
        return new String(buildMetadataBytes(true));
    }

    //-----------------------------------------------------------------------
    // Custom operations on the document
    //-----------------------------------------------------------------------

    /**
     * Clears all references to the attached objects without releasing them.
     */
    public void clearReferences() {
        // Unlike release, nothing is cleared or disposed, so other holders of these objects, such
        // as a clone, keep using them. Header and flagged pages are kept.
        loader = null;
        form = null;
        settings = null;
        values = null;
        signatures = null;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns true, if the document has a user password set.
     */
    public boolean hasUserPassword() {
        // Returns false once settings have been released.
        if (settings != null && settings.hasUserPassword()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true, if the values have a viewer password.
     */
    public boolean hasViewerPassword() {
        if (values != null && values.isIdentified()) {
            return true;
        }

        return false;
    }

    //-----------------------------------------------------------------------

    /**
     * Asks the user for a verification.
     * @return true, if the passwords were confirmed, false if the user canceled the
     *         operation or entererd wrong password
     */
    public boolean confirmPasswords() {
        // Cancel or a wrong user password stops before the viewer password is checked.
        if (settings.hasUserPassword()) {
            PasswordDialog2 pd = new PasswordDialog2();
            pd.open();

            if (pd.hasBeenCanceled()
                || !settings.matchesUserPassword(pd.getPassword())) { return false; }
        }

        return confirmViewerPassword();
    }

    /**
     * Asks the user for the viewer password if the values are identified.
     * @return true, if no password is needed or the entered one matches, false if the
     *         user canceled the operation or entererd a wrong password
     */
    public boolean confirmViewerPassword() {
        // Without an identified form no dialog is shown and true is returned.
        if (!values.isIdentified()) {
            return true;
        }

        PasswordDialog2 pd = new PasswordDialog2(true);
        pd.open();
        if (!pd.hasBeenCanceled()) { return values.hasFormId(pd.getPassword()); }

        return false;
    }

    //-----------------------------------------------------------------------

    /**
     * After a successful verification, asks the user for a new viewer password and
     * sets it on the values.
     */
    public void changeViewerPassword() {
        if (!confirmViewerPassword()) {
            return;
        }

        // A new viewer password is only asked for after the current one has been confirmed.
        PasswordDialog pd = new PasswordDialog();
        pd.open();
        if (!pd.hasBeenCanceled()) {
            values.setFormId(pd.getPassword());
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, if the form is expired and presents a hint dialog.
     */
    public void showExpiry() {
        Date expiry = settings.getCreationDate();
        Date current = new Date();

        // The creation date acts as the expiry: a date strictly in the past locks the form
        // (isFormLocked) and makes it read-only (isFormReadOnly). A null date never expires.
        if (expiry != null && (expiry.getTime() < current.getTime())) {
            form.setExported(true);
            form.setRecording(true);

            String subj = settings.getSubject();
            if (subj == null || subj.length() == 0) {
                // An empty subject falls back to the certificate file setting.
                subj = settings.getCertificateFile();
            }
            FormExpiredDialog exd = new FormExpiredDialog(subj, settings.getAuthor());
            exd.show();
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, if the form is running under the Snapform manager and if that is
     * not the case, alters the users possibilities to interact.
     */
    public void checkOnlyForSnapform() {
        if (!Workbench.isStandalone()) {
            // An empty (disabled) sale settings block marks a form for the manager only: it stays locked here.
            if (settings.isBatchMode() || (!settings.getNestedSettings().isEnabled())) {
                form.setExported(true);
                Dialogs.showMessage(getDocumentMessage("OnlyForSnapformManager"));
            }
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, if the form of the frame may be printed. Throws an exception if
     * printing is not allowed, if required fields are missing or if the form
     * is invalid.
     */
    public void printCheck() throws Exception {
        // Only printCheck tests the print permission; canPrint runs the other checks without it.
        if (!settings.isPrintAllowed()) { throw new Exception(
            "Printing is not allowed."); }

        // The focused field commits first so its pending value is included in the checks.
        commitFocusedField();
        checkNoErrors();
        checkFormComplete();
    }

    /**
     * Checks, that the document has no errors.
     */
    private void checkNoErrors() throws Exception {
        // exit, if printing an incomplete form is allowed.

        if (settings.isIncompletePrintAllowed()) { return; }

        if (hasErrors(true)) { throw new Exception(getIncompleteMessage()); }
    }

    /**
     * Checks, that the form is complete.
     */
    private void checkFormComplete() throws Exception {
        if (settings.isInvalidPrintAllowed()) { return; }

        if (!isFormComplete()) { throw new Exception(getInvalidMessage()); }
    }

    /**
     * Lets the focused component commit its value.
     */
    private void commitFocusedField() {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .getPermanentFocusOwner();
        if (c != null) {
            // Only components implementing Refreshable2 can commit; others are left as they are.
            if (c instanceof Refreshable2) {
                ((Refreshable2) c).refresh();
            }
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, that there ist nothing keeping me from printing.
     */
    public boolean canPrint() {
        try {
            commitFocusedField();
            checkNoErrors();
            checkFormComplete();
        } catch (Exception ex) {
            Dialogs.showError(ex.getMessage());
            return false;
        }

        return true;
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, that there is nothing keeping me from sending.
     */
    public boolean checkSend() {
        // Allowed incomplete e-filing skips the error check, and allowed signing skips the
        // completeness check. Unlike validateBeforeSave, an incomplete form blocks here.
        if (!settings.isIncompleteEfilingAllowed()) {
            if (hasErrors(true)) {
                Dialogs.showError(getIncompleteSendMessage());
                return false;
            }
        }

        if (!settings.isSigningEnabled()) {
            if (!isFormComplete()) {
                Dialogs.showError(getInvalidMessage());
                return false;
            }
        }

        return true;
    }

    //-----------------------------------------------------------------------

    /**
     * Checks, that there is nothing keeping me from sending.
     */
    public boolean checkSendExt() {
        // Same rules as checkSend, with custom flags 5 and 6 deciding which checks are skipped.
        if (!settings.isCustomFlag5()) {
            if (hasErrors(true)) {
                Dialogs.showError(getIncompleteSendMessage());
                return false;
            }
        }

        if (!settings.isCustomFlag6()) {
            if (!isFormComplete()) {
                Dialogs.showError(getInvalidMessage());
                return false;
            }
        }

        return true;
    }

    //-----------------------------------------------------------------------

    /**
     * Shows the new version dialog for a form of a newer format and returns whether it
     * was canceled.
     */
    public boolean confirmFormVersion() {
        if (form.isNewerFormat()) {
            NewVersionDialog nv = new NewVersionDialog();
            nv.open();
            return nv.hasBeenCanceled();
        }

        return true;
    }

    //-----------------------------------------------------------------------

    /**
     * Tells, if this form is already locked from sending.
     */
    public boolean isFormLocked() {
        return form.isExported();
    }

    //-----------------------------------------------------------------------

    /**
     * Tells, that this is a readonly form.
     */
    public boolean isFormReadOnly() {
        return form.isRecording();
    }

    //-----------------------------------------------------------------------

    /**
     * Serializes the values of this form into a compressed binary file.
     */
    public boolean saveQdd(File docFile) {
        try {
            // write the values and settings data
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The record layout is: values, form id (UTF), a boolean, and the current time
            // in milliseconds. importFileWithModule reads the same fields in the same order, so
            // both methods must change together. writeUTF throws for strings over 65535 encoded
            // bytes, which ends in the error dialog below.
            DataOutputStream dos = new DataOutputStream(baos);

            values.writeTo(dos);
            dos.writeUTF(settings.getFormId());
            dos.writeBoolean(settings.isCompatibleImportAllowed());
            dos.writeLong(new Date().getTime());

            dos.flush();
            dos.close();
            dos = null;

            final Crypto c = new Crypto();
            // A null result from Crypto returns false without showing a dialog.
            byte[] result = c.decrypt(baos.toByteArray());
            if (result == null) { return false; }

            FileOutputStream fos = new FileOutputStream(docFile, false);
            try {
                Bzip2Util.compress(new ByteArrayInputStream(result), fos);
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}

        Dialogs.showError(getMessage("UnableToSaveFile") + ":\n"
            + docFile.getAbsolutePath());
        return false;
    }

    //-----------------------------------------------------------------------

    /**
     * Imports the values of a file written by saveQdd.
     */
    public boolean importFileWithModule(File f, MainModule module) {
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // This reverses saveQdd step by step: decompress, pass through Crypto, then read the
            // fields in write order.
            try {
                Bzip2Util.decompress(bis, baos);
            } finally {
                bis.close();
            }
            bis = null;

            final Crypto c = new Crypto();
            byte[] result = c.encrypt(baos.toByteArray());
            if (result == null) { return false; }

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                result));
            DataModule newNode = new DataModule();
            newNode.readFrom(dis);
            String identifier = DataInputStream.readUTF(dis);
            boolean regular = dis.readBoolean();
            Date exportDate = new Date(dis.readLong());

            // give a dialog that tells, that the document versions dont match

            if (values.isModified()
                && !settings.getFormId().equals(identifier)) {
                Dialogs.showError(getMessage("ImportNotCompatible"));
                return false;
            }

            // copy the new values onto the old ones

            boolean allowed = module.showAllPages();
            values.copyValuesFrom(newNode);
            if (allowed) {
                values.copyValuesFrom(newNode);
            }

            newNode.clear();
            newNode = null;
            return true;
        } catch (FileNotFoundException ex) {
            Dialogs.showError(getMessage("UnableToOpenFile") + ":\n"
                + f.getAbsolutePath());
        } catch (IOException ex) {
            Dialogs.showError(getMessage("UnableToReadFile") + ":\n"
                + f.getAbsolutePath());
        }

        return false;
    }

    private static String getMessage(String key) {
        // Example: key "UnableToSaveFile" reads "Message.UnableToSaveFile.text" from the
        // "Framework" resources.
        return Resources.getString("Framework", "Message." + key + ".text");
    }

    //-----------------------------------------------------------------------

    /**
     * Serializes the file for this form into a xml stream.
     */
    public boolean saveXml(File docFile) {
        return saveXmlFile(docFile, false);
    }

    //-----------------------------------------------------------------------

    /**
     * Serializes the file for this form into a xml stream.
     */
    public boolean saveXmlFile(File docFile, boolean pretty) {
        try {
            FileOutputStream fos = new FileOutputStream(docFile, false);
            // The last two flags are opposites: pretty output passes false, compact output passes
            // true. saveXml writes compact.
            try {
                fos.write(values.toXml(settings.getFormId(), pretty,
                        !pretty));
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}

        Dialogs.showError(getMessage("UnableToSaveFile") + ":\n"
            + docFile.getAbsolutePath());
        return false;
    }

    //-----------------------------------------------------------------------

    /**
     * Imports the values from a file.
     */
    public boolean importFile(File f, MainModule module) {
        DataModule newNode = DataModule.loadFromFile(f);
        if (newNode == null) { return false; }

        if (values.isModified()
            && !settings.getFormId().equals(newNode.getFormName())) {
            Dialogs.showError(getMessage("ImportNotCompatible"));
            return false;
        } else {
            // copy the new values onto the old ones

            boolean allowed = module.showAllPages();
            values.copyValuesFrom(newNode);
            if (allowed) {
                values.copyValuesFrom(newNode);
            }

            return true;
        }
    }

    //---------------------------------------------------------------------------
    // Special operations
    //---------------------------------------------------------------------------

    /**
     * Tells wether this document is of a spezial format.
     */
    public boolean isSpecialType() {
        // sendAs has no branch for format 5, so it writes nothing and returns "" for such
        // documents.
        return (settings.getSendFormat() == 5);
    }

    //---------------------------------------------------------------------------

    /**
     * Tells, whether files for sending are placed in the temp directory.
     */
    private boolean useTempDirectory() {
        // Always true, so sendAs builds its paths in the temp directory.
        return true;
    }

    /**
     * Saves the document in the format given by the settings and returns the
     * path of the written file.
     */
    public String sendAs(String path) {
        // The send format selects the file: 1 binary .qdf, 4 QDFE .qdf, 2 .qdd, 3 .xml, 6
        // .pdf. Any other value writes nothing and returns "". Documents set to be sent read-only
        // get the read-only variants.
        String target = "";

        StringBuffer temp = new StringBuffer();
        temp.append(buildPath(path, useTempDirectory()));
        if (settings.getSendFormat() == 1) {
            temp.append(".qdf");
            target = temp.toString();

            if (settings.isSendReadOnly()) {
                saveBinaryReadonlyFile(new File(target));
            } else {
                saveBinaryAsFile(new File(target));
            }
        } else if (settings.getSendFormat() == 4) {
            temp.append(".qdf");
            target = temp.toString();

            if (settings.isSendReadOnly()) {
                saveQdfeReadonlyFile(new File(target));
            } else {
                saveQdfeAsFile(new File(target));
            }
        } else if (settings.getSendFormat() == 2) {
            temp.append(".qdd");
            target = temp.toString();
            saveQdd(new File(target));
        } else if (settings.getSendFormat() == 3) {
            temp.append(".xml");
            target = temp.toString();
            saveXml(new File(target));
        } else if (settings.getSendFormat() == 6) {
            temp.append(".pdf");
            target = temp.toString();
            exportPdf(target);
        }

        // The path is returned whatever the save returned. After a non-read-only QDF save the
        // loader path points at this temp file.
        return target;
    }

    private void exportPdf(String target) {
        new FormPrinter(this, true, false).printViaDialog(target);
    }

    //---------------------------------------------------------------------------

    /**
     * Resoves the path value either into a temp path or a path around the current
     * document.
     */
    private String resolvePath(String fnameSrc) {
        return buildPath(fnameSrc, false);
    }

    /**
     * Resoves the path value either into a temp path or a path around the current
     * document.
     */
    private String buildPath(String fnameSrc, boolean temp) {
        // An evaluated name that does not point strictly inside the base folder is dropped, and
        // the unique temp name below is used instead.
        String src = (String) values.evaluateValue(fnameSrc);

        if ((src != null) && (src.length() > 0)) {
            File base;
            if (temp) {
                base = new File(System.getProperty("java.io.tmpdir"));
            } else {
                // A loader path without a parent folder is checked against the working directory.
                base = new File(loader.getPath()).getParentFile();
                if (base == null) {
                    base = new File(".");
                }
            }

            if (!isInsideFolder(base, src)) {
                src = null;
            }
        }

        String retval;

        if ((src == null) || (src.length() == 0)) {
            // The fallback always lies in the temp directory, even when temp is false. Example:
            // title "Order.form.qdf" gives "<tmpdir>/Order[<unique id>]", cut at the first dot.
            String parent = System.getProperty("java.io.tmpdir");

            if (!parent.endsWith(File.separator)) {
                parent += File.separator;
            }

            String name = getTitle();
            int dotPos = name.indexOf('.');

            if (dotPos != -1) {
                name = name.substring(0, dotPos);
            }

            StringBuffer retbuf = new StringBuffer();

            retbuf.append(parent);
            retbuf.append(name);
            retbuf.append("[");
            retbuf.append(CopyrightText.newId());
            retbuf.append("]");

            retval = retbuf.toString();
        } else {
            if (temp) {
                String tmpdir = System.getProperty("java.io.tmpdir");
                if (!tmpdir.endsWith(File.separator)) {
                    tmpdir += File.separator;
                }

                retval = tmpdir + src;
            } else {
                File parent = new File(loader.getPath()).getParentFile();
                if (parent == null) {
                    // Without a parent folder the evaluated name is returned as a relative path.
                    retval = src;
                } else {
                    retval = parent.getAbsolutePath() + "/" + src;
                }
            }
        }

        return retval;
    }

    /**
     * Tells whether the name, appended to the folder, denotes a file within
     * that folder.
     */
    private static boolean isInsideFolder(File folder, String name) {
        try {
            String basePath = folder.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String target = new File(basePath + name).getCanonicalPath();
            // Canonical paths resolve "." and "..", and the target must be strictly longer than
            // the base, so the folder itself is rejected. Example with base "/tmp/": "a/b.qdf"
            // gives "/tmp/a/b.qdf" and is accepted, "../etc/x" gives "/etc/x" and "." gives
            // "/tmp", both rejected. A failure to canonicalize counts as outside.
            return target.startsWith(basePath) && target.length() > basePath.length();
        } catch (IOException ex) {
            return false;
        }
    }

    //---------------------------------------------------------------------------
    // Auditing methods
    //---------------------------------------------------------------------------

    /**
     * Verifies, that the format of the document is according to requirements.
     */
    public boolean verifyDocument(boolean showmsg) {
        boolean incomplete = true;

        // Errors are enforced unless incomplete printing is allowed; allowed e-filing without
        // allowed incomplete e-filing always enforces them.
        incomplete = !settings.isIncompletePrintAllowed();

        if (settings.isEfilingAllowed()) {
            if (!settings.isIncompleteEfilingAllowed()) {
                incomplete = true;
            }
        }

        if (hasErrors(incomplete)) {
            if (!settings.isIncompleteSaveAllowed()) {
                if (showmsg) {
                    Dialogs.showError(getIncompleteMessage());
                }

                return false;
            }
        }

        if (!isFormComplete()) {
            if (showmsg) {
                Dialogs.showError(getInvalidMessage());
            }

            return false;
        }

        if (showmsg) {
            Dialogs.showWarning(Resources.getString("Framework",
                "CaseProcessor.VerifyOK.text"));
        }

        return true;
    }

    //---------------------------------------------------------------------------
    // Signature methods
    //---------------------------------------------------------------------------

    /**
     * Checks the signatures and shows the result, unless startup is suppressed
     * or a file is pending.
     */
    public void checkSignaturesOnOpen() {
        if (!Workbench.isSuppressStartup()) {
            if (!Workbench.hasPendingFile()) {
                signCheck(false);
            }
        }
    }

    /**
     * Verifies the signatures of the document and updates the state of every
     * signature node. Unless nomsg is set, a message with the result is shown.
     */
    public void signCheck(boolean nomsg) {
        // nothing to check without a certificate

        if ((signatures == null) || signatures.hasNoCertificate()) { return; }

        // verify the start certificate first

        CertificateStore store = CertificateStore.getInstance();
        CertificateVerifier cv = new CertificateVerifier(store);
        cv.setData(getSignedBytes());
        cv.setSignatureBytes(signatures.getData());

        // Root states: verified when the signature verifies, locked when the certificate is in the
        // store, revoked when the store lists it as revoked.
        boolean ancestorsOk = cv.verifyCertificate(signatures.getCertificate());
        boolean ancestorsKnown = store.containsCertificate(signatures.getCertificate());
        boolean myselfOk = ancestorsOk;
        boolean myselfBroken = store.isRevoked(signatures.getCertificate());

        signatures.setVerified(ancestorsOk);
        signatures.setLocked(ancestorsKnown);
        signatures.setRevoked(myselfBroken);

        // now traverse all the other certificates

        if (signatures.getChildCount() > 0) {
            CertNode child;

            // verify the crypto matches the certificates

            for (int i = 0; i < signatures.getChildCount(); i++) {
                // With children present, the verifier still holds the last child's signature bytes
                // when myselfOk is computed below, because the later loops do not call
                // setSignatureBytes again. Any extra verification step added between them would
                // change what myselfOk checks.
                child = signatures.getChild(i);
                cv.setSignatureBytes(child.getData());
                child.setVerified(cv.verifyCertificate(child.getCertificate()));
                if (!child.isVerified()) {
                    // One failing child clears ancestorsOk, and one unknown child clears
                    // ancestorsKnown below.
                    ancestorsOk = false;
                }
            }
            // verify wether these certificates match the user certificate store

            for (int i = 0; i < signatures.getChildCount(); i++) {
                child = signatures.getChild(i);
                child.setLocked(store.containsCertificate(child.getCertificate()));
                if (!child.isLocked()) {
                    ancestorsKnown = false;
                }
            }

            // verify wether these certificates match the revocation list

            for (int i = 0; i < signatures.getChildCount(); i++) {
                child = signatures.getChild(i);
                child.setRevoked(store.isRevoked(child.getCertificate()));
            }

            // the validity of the last signature determines, wether our
            // document is ok or broken.

            myselfOk = cv.verifyCertificate(signatures.getChild(
                signatures.getChildCount() - 1).getCertificate());
        }

        // States are updated either way; nomsg only suppresses the dialog.
        if (nomsg) {
            return;
        }

        // emit the according messages

        String key = "";

        if (ancestorsOk) {
            if (ancestorsKnown) {
                if (myselfOk) {
                    key = getDocumentMessage("DataOkCertKnown");
                } else {
                    key = getDocumentMessage("DataNokCertKnown");
                }
            } else {
                if (myselfOk) {
                    key = getDocumentMessage("DataOkCertUnknown");
                } else {
                    key = getDocumentMessage("DataNokCertUnknown");
                }
            }
        } else {
            if (ancestorsKnown) {
                if (myselfOk) {
                    key = getDocumentMessage("DataOkCertKnownOneSigBroken");
                } else {
                    key = getDocumentMessage("DataNokCertKnown");
                }
            } else {
                if (myselfOk) {
                    key = getDocumentMessage("DataOkCertUnknown");
                } else {
                    key = getDocumentMessage("DataNokCertUnknown");
                }
            }
        }

        if (key.length() > 0) {
            // Yes opens the certificate dialog; any other answer only repaints the current
            // frame.
            if (JOptionPane.YES_OPTION == Dialogs.askConfirm(key, JOptionPane.YES_NO_OPTION)) {
                CertificateDialog cd = new CertificateDialog(1);
                cd.open();
            } else {
                Workbench.getCurrentFrame().invalidate();
                Workbench.getCurrentFrame().repaint();
            }
        }
    }

    protected static String getDocumentMessage(String key) {
        // Example: key "DataOkCertKnown" reads "DocumentData.DataOkCertKnown.text".
        return Resources.getString("Framework", "DocumentData." + key + ".text");
    }

    //---------------------------------------------------------------------------
    // Settings access
    //---------------------------------------------------------------------------

    /**
     * Tells, if the settings mark the document as a template.
     */
    public boolean isTemplate() {
        // Returns the template flag; writeBinary and writeQdfe lift it around a write.
        return settings.isTemplate();
    }

    /**
     * Removes the template flag from the settings.
     */
    public void clearTemplate() {
        settings.setTemplate(false);
    }

    /**
     * Returns the file-name expression of the settings (the one getDocumentName evaluates).
     */
    public String getFileNameExpression() {
        return settings.getFileNameExpression();
    }

    /**
     * Returns the values as a map.
     */
    public HashMap getValueMap() {
        return values.buildParams(settings.getFormId(), String.valueOf(form.getVersion()));
    }

    //---------------------------------------------------------------------------
    // Printed page handling
    //---------------------------------------------------------------------------

    /**
     * Returns true if the page has been printed.
     */
    public boolean isPagePrinted(int pageIx) {
        // Only the key matters; the stored value is always TRUE, so marking a page twice changes
        // nothing.
        if (printedPages.containsKey(new Integer(pageIx))) { return true; }

        return false;
    }

    //---------------------------------------------------------------------------

    /**
     * Marks a page as printed.
     */
    public void markPagePrinted(int pageIx) {
        printedPages.put(new Integer(pageIx), new Boolean(true));
    }

    //---------------------------------------------------------------------------
    // Errors methods
    //---------------------------------------------------------------------------

    /**
     * Performs an error check on the document and marks fields wrong data is
     * contained in.
     */
    public boolean hasErrors(boolean enforce) {
        // Besides returning the result, the calculation marks fields with wrong data.
        boolean valErrors = values.startCalculation(enforce, form);

        return valErrors;
    }

    //---------------------------------------------------------------------------

    /**
     * Returns a localized error message that this document contains unresolved
     * errors.
     */
    public String getIncompleteMessage() {
        String result = settings.getIncompleteMessage();

        // A non-empty incomplete message setting replaces the localized text.
        if (CopyrightText.isEmpty(result)) {
            result = getMessage("FormIncomplete");
        }

        return result;
    }

    //---------------------------------------------------------------------------

    /**
     * Returns a localized error message that this document contains unresolved
     * errors.
     */
    public String getIncompleteSendMessage() {
        String result = settings.getIncompleteMessage();

        if (CopyrightText.isEmpty(result)) {
            result = getMessage("FormIncompleteSend");
        }

        return result;
    }

    //---------------------------------------------------------------------------

    /**
     * Performs an validity check on the document.
     */
    public boolean isFormComplete() {
        return values.isTrue(form.getValidationFormula());
    }

    //---------------------------------------------------------------------------

    /**
     * Returns a localized message that this document is invalid.
     */
    public String getInvalidMessage() {
        // The invalid message setting, when not empty, replaces the localized text.
        String result = settings.getInvalidMessage();

        if (CopyrightText.isEmpty(result)) {
            result = getMessage("FormInvalid");
        }

        return result;
    }

    //---------------------------------------------------------------------------
    // MailDataProvider methods
    //---------------------------------------------------------------------------

    /**
     * Returns the e-mail addresses found in the value of the referenced field,
     * or null if it has no text.
     */
    private String[] getEmailList(String fieldRef) {
        String sendFormSrc = (String) values.evaluateValue(fieldRef);

        // Returns null rather than an empty array when the evaluated field has no text.
        if (CopyrightText.hasText(sendFormSrc)) { return StringUtil
            .findEmails(sendFormSrc); }

        return null;
    }

    /**
     * Returns the e-mail addresses of the mail's To field.
     */
    @Override
    public String[] getToList() {
        return getEmailList(settings.getMailToExpression());
    }

    /**
     * Returns the list of CC recipients.
     */
    @Override
    public String[] getCcList() {
        return getEmailList(settings.getMailCcExpression());
    }

    /**
     * Returns the list of BCC recipients.
     */
    @Override
    public String[] getBccList() {
        return getEmailList(settings.getMailBccExpression());
    }

    /**
     * Returns the optional content string, that is used as a subject field.
     */
    @Override
    public String getSubjectOverride() {
        String sendFormSrc = (String) values.evaluateValue(settings.getMailSubjectExpression());

        if (CopyrightText.hasText(sendFormSrc)) {
            return sendFormSrc;
        }

        return null;
    }

    /**
     * Returns the optional content string, that is used as a body field.
     */
    @Override
    public String getBodyOverride() {
        String sendFormSrc = (String) values.evaluateValue(settings.getMailBodyExpression());

        if (CopyrightText.hasText(sendFormSrc)) {
            return sendFormSrc;
        }

        return null;
    }

    /**
     * Writes the files to be attached to a mail and returns the path of the
     * attachment.
     */
    @Override
    public String buildMailAttachment() {
        String zipAttachmentPath = null;

        String qdfSourceFile = null;
        String pdfSourceFile = null;

        // The path is taken before saving because a non-read-only save moves the loader path to
        // the temp file; it is restored after the save.
        String originalPath = getLoader().getPath();
        String sendFilename = getSourceFileName();

        // Mailing with the source writes the source file: its QDFE setting selects QDFE over
        // binary, and its read-only setting selects the read-only variant.
        if (settings.isMailWithSource()) {
            qdfSourceFile = new File(System.getProperty("java.io.tmpdir"),
                sendFilename).getAbsolutePath();

            if (!CopyrightText.endsWith(qdfSourceFile, ".qdf")) {
                qdfSourceFile = qdfSourceFile + ".qdf";
            }

            if (settings.isMailSourceAsQdfe()) {
                if (settings.isMailSourceReadOnly()) {
                    saveQdfeReadonlyFile(new File(qdfSourceFile));
                } else {
                    saveQdfeAsFile(new File(qdfSourceFile));
                }
            } else {
                if (settings.isMailSourceReadOnly()) {
                    saveBinaryReadonlyFile(new File(qdfSourceFile));
                } else {
                    saveBinaryAsFile(new File(qdfSourceFile));
                }
            }

            zipAttachmentPath = qdfSourceFile;

            // after having created the file, change path back to the original

            getLoader().setPath(originalPath);
        }

        if (settings.isMailWithPdf()) {
            pdfSourceFile = new File(System.getProperty("java.io.tmpdir"),
                getPdfFileName()).getAbsolutePath();

            if (isTemplate()) {
                pdfSourceFile = pdfSourceFile.replaceAll("\\.qdft$", ".pdf");
            } else {
                pdfSourceFile = pdfSourceFile.replaceAll("\\.qdf$", ".pdf");
            }

            if (!CopyrightText.endsWith(pdfSourceFile, ".pdf")) {
                pdfSourceFile = pdfSourceFile + ".pdf";
            }

            exportPdf(pdfSourceFile);

            // With only one file the result is that file. With both files, or the PDF and
            // attachments, the ZIP below replaces it.
            zipAttachmentPath = pdfSourceFile;
        }

        // Attachments are stored under "attachments/" and are only sent inside a ZIP. When only
        // the source file is sent, no ZIP is built and attachments are left out.
        if (needsZip()) {
            byte[] buff = new byte[1024]; // Input buffer

            String zipfile = new File(System.getProperty("java.io.tmpdir"),
                getZipFileName()).getAbsolutePath();

            ZipWriter zip = null;
            FileInputStream in = null;
            try {
                zip = new ZipWriter(new FileOutputStream(zipfile));

                String[] zipfilesrc = new String[] { qdfSourceFile,
                    pdfSourceFile };
                int len;

                for (int i = 0; i < zipfilesrc.length; i++) {
                    // Entries for files that were not written are null and are skipped.
                    if (CopyrightText.hasText(zipfilesrc[i])) {
                        in = new FileInputStream(zipfilesrc[i]);

                        zip.putEntry(new ZipEntryName(new File(zipfilesrc[i]).getName()));

                        while ((len = in.read(buff)) > 0) {
                            zip.write(buff, 0, len);
                        }

                        zip.closeEntry();
                        in.close();
                        in = null;
                    }
                }

                // add attachments to this file
                for (int i = 0; i < getLoader().getAttachmentCount(); i++) {
                    Attachment attach = getLoader().getAttachment(i);
                    File attachfile = saveAttachment(attach);
                    // Attachments that fail to save are left out of the ZIP.
                    if (attachfile != null) {
                        in = new FileInputStream(attachfile);

                        zip.putEntry(new ZipEntryName("attachments/"
                            + attach.getName()));

                        while ((len = in.read(buff)) > 0) {
                            zip.write(buff, 0, len);
                        }

                        zip.closeEntry();
                        in.close();
                        in = null;
                        attachfile.delete();
                    }
                }

                zip.close();
                zip = null;

                zipAttachmentPath = zipfile;
            } catch (IOException ex) {
                log.log(Level.WARNING, "Unable to create ZIP for mail attachment.", ex);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {}
                }
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Exception ex) {}
                }
            }
        }

        return zipAttachmentPath;
    }

    private String getSourceFileName() {
        String result = (String) values.evaluateValue(settings.getMailSourceNameExpression());

        // An evaluated name is used only if it points inside the temp directory; otherwise the
        // document file name is used.
        if (CopyrightText.hasText(result)
            && isInsideFolder(new File(System.getProperty("java.io.tmpdir")), result)) { return result; }

        return new File(getDocumentPath()).getName();
    }

    private String getPdfFileName() {
        String result = (String) values.evaluateValue(settings.getMailPdfNameExpression());

        if (CopyrightText.hasText(result)
            && isInsideFolder(new File(System.getProperty("java.io.tmpdir")), result)) { return result; }

        return new File(getDocumentPath()).getName();
    }

    private String getZipFileName() {
        String name = new File(getDocumentPath()).getName();
        return name.replaceAll(CopyrightText.getExtensionPattern(name), ".zip");
    }

    private boolean needsZip() {
        // when the source and the pdf are to be sent

        if (settings.isMailWithSource() && settings.isMailWithPdf()) { return true; }

        // when the pdf should be sent and attachments exist

        if (settings.isMailWithPdf() && (getLoader().hasAttachments())) { return true; }

        return false;
    }

    /**
     * Saves the attachment into a temporary file. Returns null on failure.
     */
    private File saveAttachment(Attachment attach) {
        if (attach != null) {
            try {
                // Temp files get the prefix "sfat" and the suffix ".tmp".
                File temp = File.createTempFile("sfat", ".tmp");

                if (!attach.saveData(temp.getAbsolutePath())) { return null; }

                return temp;
            } catch (IOException ex) {
                log.log(Level.WARNING, "Unable to save attachment '"
                    + attach.getName() + "' to file.", ex);
                return null;
            }
        }

        return null;
    }

    public String getDocumentName() {
        String result = (String) values.evaluateValue(settings.getFileNameExpression());

        if (CopyrightText.hasText(result)) { return result; }

        return new File(getDocumentPath()).getName();
    }

    public String getDocumentTitle() {
        String result = (String) values.evaluateValue(settings.getDocumentTitleExpression());

        if (CopyrightText.hasText(result)) { return result; }

        return new File(getDocumentPath()).getName();
    }

    public String getFormId() {
        return settings.getFormId();
    }

    //---------------------------------------------------------------------------
    // CSV export methods
    //---------------------------------------------------------------------------

    /**
     * Creates a UTF-8 writer for the file. A new file gets a byte order mark.
     */
    public static Writer createWriter(String path, boolean append) {
        try {
            OutputStream ous = new FileOutputStream(path, append);

            // use BOM for UTF-8

            if (!append) {
                // Only a new file gets the UTF-8 byte order mark, so appended records never
                // contain a mark in the middle of the file.
                ous.write(0xEF);
                ous.write(0xBB);
                ous.write(0xBF);
            }

            // PrintWriter reports later write errors through checkError rather than by throwing.
            return new PrintWriter(new OutputStreamWriter(ous,
                Charset.forName("UTF-8")));
        } catch (Throwable ex) {
            log.log(Level.WARNING, "Failed to create CSV writer.", ex);
        }

        // Any failure returns null, which the caller passes on to CsvWriter.
        return null;
    }

    /**
     * Creates a CSV reader for the file, skipping a UTF-8 byte order mark.
     */
    public static CsvReader createReader(String path) {
        try {
            // A pushback capacity of 3 is needed to return all three header bytes.
            PushbackInputStream ins = new PushbackInputStream(
                new FileInputStream(path), 3); // read header

            int first = ins.read();
            int second = ins.read();
            int third = ins.read();

            // not found, push back

            if (first != 0xEF || second != 0xBB || third != 0xBF) {
                // Unread in reverse order so the bytes come back in their original sequence.
                ins.unread(third);
                ins.unread(second);
                ins.unread(first);
            }

            return new CsvReader(ins, ';', Charset
                .forName("UTF8"));
        } catch (Throwable ex) {
            log.log(Level.WARNING, "Failed to create CSV reader.", ex);
        }

        return null;
    }

    /**
     * Exports the entire tree to a single record.
     */
    public boolean exportCsv(File dest) {
        boolean result = true;
        CsvWriter dwr = null;

        try {
            String[] headers = values.getExportHeaders();
            String[] items = values.getExportRows(getTitle());

            // A new file is written, so it starts with the byte order mark.
            dwr = new CsvWriter(createWriter(dest.getAbsolutePath(), false), ';');
            dwr.writeRecord(headers);
            dwr.writeRecord(items);
            dwr.flush();
        } catch (Throwable ex) {
            result = false;
            Dialogs.showError(getMessage("UnableToSaveFile") + ":\n"
                + dest.getAbsolutePath());
        } finally {
            if (dwr != null) {
                dwr.close();
            }
        }

        return result;
    }

    //-----------------------------------------------------------------------

    /**
     * Imports a single record from text.
     */
    public boolean importCsv(File src, MainModule module) {
        boolean result = true;
        CsvReader dr = null;

        try {
            dr = createReader(src.getAbsolutePath());
            // The first line holds the field names and the second the values; a missing line
            // returns false without a dialog.
            if (!dr.readFirstLine()) { return false; }

            String[] names = dr.getFirstLine();
            if (!dr.readSecondLine()) { return false; }

            String[] values = dr.getSecondLine();
            result = importCsvRows(module, names, values);
        } catch (FileNotFoundException ex) {
            Dialogs.showError(getMessage("UnableToOpenFile") + ":\n"
                + src.getAbsolutePath());
            result = false;
        } catch (Throwable ex) {
            Dialogs.showError(getMessage("UnableToReadFile") + ":\n"
                + src.getAbsolutePath());
            result = false;
        } finally {
            if (dr != null) {
                dr.close();
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------

    /**
     * Imports a single record from text.
     */
    public boolean importCsvRows(MainModule module, String[] names,
        String[] values) {
        boolean result = true;

        // create a node with a single entry from the buffer

        DataModule selfNode = this.values.fromCsv(names, values);
        if (selfNode == null) { return false; }

        boolean allowed = module.showAllPages();
        this.values.copyValuesFrom(selfNode);
        if (allowed) {
            this.values.copyValuesFrom(selfNode);
        }

        return result;
    }

    //-----------------------------------------------------------------------

    /**
     * Exports the entire tree to a single record. The headers are written only
     * for mode 0.
     */
    public boolean writeCsvRecord(String filename, int mode) {
        boolean result = true;
        CsvWriter dwr = null;

        try {
            String[] headers = values.getExportHeaders();
            String[] items = values.getExportRows(getTitle());

            // the file exists when we want to append, so use this as the
            // BOM flag.

            boolean exists = new File(filename).exists();

            dwr = new CsvWriter(createWriter(filename, exists), ';');

            if (mode == 0) {
                dwr.writeRecord(headers);
            }

            dwr.writeRecord(items);
        } catch (Throwable ex) {
            System.err.println(getSourcePath()
                + " - Failed to create CSV record: " + ex.getMessage());
            result = false;
        } finally {
            if (dwr != null) {
                dwr.close();
            }
        }

        return result;
    }
}
