/*
 * Holds a form's permissions, button visibility, send and mail settings and descriptive text, and
 * serializes them as one length-prefixed binary block. writeTo fills a private buffer in a fixed
 * field order and embeds two inner length-prefixed blocks: writeNested's date, hint, password and
 * policy flags after fillInAllowed, and the ExtraSettings block after fileNameExpression. readFrom
 * parses the same order, handing off to readNested and ExtraSettings.readFrom so that each inner
 * block is consumed by its own length. The copy constructor reuses this round trip, which carries
 * every field, so writeTo and readFrom have to change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecurityProperties {
    /**
     * String fields start empty, and readFrom fills them only from readUTF, which never yields
     * null.
     */
    private String formId = "";
    private String formVersion = "";
    private String certificateFile = "";
    private String producerEmail = "";
    private String signatureAlgorithm = "";

    private boolean signingEnabled = false;
    private boolean printDuplex = false;

    private boolean template = false;
    private boolean archivePreferred = false;
    private boolean sealedFlag = false;
    /**
     * Defaults to 1, not 0. It travels as a four-byte int and readFrom does not range-check it, so
     * zero or negative values pass through.
     */
    private int copies = 1;
    private String documentTitleExpression = "";
    private String fileNameExpression = "";
    private boolean batchMode = false;

    /**
     * An empty value means no password: hasUserPassword is then false.
     */
    private String userPassword = "";
    private String alternateText = "";
    private boolean fillInAllowed = true;

    private boolean printAllowed = true;
    private boolean printValuesAllowed = true;
    private boolean saveAllowed = true;
    private boolean saveAsAllowed = true;
    private boolean standardSaveAllowed = true;
    private boolean archiveSaveAllowed = true;
    private boolean incompleteSaveAllowed = true;
    private boolean xmlExportAllowed = true;

    private boolean xmlImportAllowed = true;
    private boolean binaryExportAllowed = true;
    private boolean binaryImportAllowed = true;
    private boolean efilingAllowed = false;
    private boolean incompleteEfilingAllowed = true;
    private boolean accessibilityAllowed = true;

    private boolean compatibleImportAllowed = true;
    private boolean incompletePrintAllowed = true;

    private boolean invalidPrintAllowed = true;
    private boolean eSignatureAllowed = true;
    private boolean attachmentsAllowed = false;
    /**
     * Every button-visibility flag defaults to false, unlike most of the permission flags above.
     */
    private boolean purgeValuesButtonShown = false;
    private boolean saveButtonShown = false;
    private boolean saveAsButtonShown = false;
    private boolean verifyDataButtonShown = false;
    private boolean importButtonShown = false;

    private boolean exportButtonShown = false;
    private boolean signButtonShown = false;
    private boolean printDialogButtonShown = false;
    private boolean printValuesButtonShown = false;
    private boolean printPdfButtonShown = false;
    private boolean sendBackButtonShown = false;
    private boolean digitallySigned = false;
    private boolean attachmentsButtonShown = false;
    private boolean attachToEmailButtonShown = false;

    /**
     * Null means no date. On the wire a missing date is written as 0 milliseconds, so a Date at
     * exactly the epoch reads back as null.
     */
    private Date creationDate = null;

    private String subject = "";
    private String author = "";
    private String invalidMessage = "";
    private String incompleteMessage = "";

    /**
     * userKeyHint and designerPassword travel only inside the block written by writeNested, not in
     * the main field sequence.
     */
    private String userKeyHint = "";
    private String designerPassword = "";

    /**
     * Uses the same 0-for-null rule as creationDate, but inside the writeNested block.
     */
    private Date modificationDate = null;
    /**
     * The policy flags default to true except 16, 20, 21 and 22. They are stored only in the
     * writeNested block.
     */
    private boolean policyFlag1 = true;
    private boolean policyFlag2 = true;
    private boolean policyFlag3 = true;
    private boolean policyFlag4 = true;
    private boolean policyFlag5 = true;

    private boolean policyFlag6 = true;
    private boolean policyFlag7 = true;
    private boolean policyFlag8 = true;
    private boolean policyFlag9 = true;
    private boolean policyFlag10 = true;
    private boolean policyFlag11 = true;
    private boolean policyFlag12 = true;
    private boolean policyFlag13 = true;
    private boolean policyFlag14 = true;
    private boolean policyFlag15 = true;
    private boolean policyFlag16 = false;
    private boolean policyFlag17 = true;
    private boolean policyFlag18 = true;
    private boolean policyFlag19 = true;
    private boolean policyFlag20 = false;
    private boolean policyFlag21 = false;
    private boolean policyFlag22 = false;

    private boolean ignoreErrors = false;
    private boolean legacyFlag = false;

    private byte sendFormat = 1;
    private String sendFileNameExpression = "";
    private String efilingRecipient = "";
    private String efilingUrlExpression = "";
    private String efilingDescription = "";

    private String sendBackName = "";
    private String sendBackDescription = "";

    private boolean sendInfoShown = true;
    private boolean sendReadOnly = false;

    private String mailToExpression = "";
    private String mailCcExpression = "";
    private String mailBccExpression = "";
    private String mailSubjectExpression = "";
    private String mailBodyExpression = "";

    private boolean mailWithSource = true;
    private boolean mailWithPdf = false;
    private boolean mailSourceAsQdfe = false;
    private boolean mailSourceReadOnly = false;
    private boolean customFlag5 = false;
    private boolean customFlag6 = false;

    private String mailSourceNameExpression = "";
    private String mailPdfNameExpression = "";
    private String attachToEmailName = "";
    private String attachToEmailDescription = "";

    private String creator = "";

    /**
     * Never reassigned: readFrom overwrites this instance in place, and getNestedSettings hands
     * out the same instance.
     */
    private ExtraSettings nestedSettings = new ExtraSettings();

    /**
     * Leaves every field at its declared default: most permissions true (efilingAllowed and
     * attachmentsAllowed false), every button hidden, copies and sendFormat at 1, and both dates
     * null.
     */
    public SecurityProperties() {
    }

    /**
     * Makes an independent copy by writing copy into a byte buffer and reading it back, so every
     * field follows the same path as stored data and the dates become new Date objects. A null
     * argument throws NullPointerException, which is not caught. An IOException, such as
     * UTFDataFormatException from writeUTF when a string encodes to more than 65535 bytes, is
     * printed to standard error. In that case this object keeps its declared defaults, because
     * writeTo fails before anything reaches the buffer.
     */
    public SecurityProperties(SecurityProperties copy) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream tempOutputStream = new DataOutputStream(byteArrayOutputStream);
            copy.writeTo(tempOutputStream);
            DataInputStream tempInputStream = new DataInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            this.readFrom(tempInputStream);
            tempInputStream.close();
            tempInputStream = null;
            tempOutputStream.close();
            tempOutputStream = null;
        } catch (IOException ex) {
            System.err.println("Unable to clone SecurityProperties object. Error: " + ex.getMessage());
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public String getCertificateFile() {
        return certificateFile;
    }

    public String getProducerEmail() {
        return producerEmail;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public String getDocumentTitleExpression() {
        return documentTitleExpression;
    }

    public String getFileNameExpression() {
        return fileNameExpression;
    }

    public boolean isSigningEnabled() {
        return signingEnabled;
    }

    public boolean isPrintDuplex() {
        return printDuplex;
    }

    public int getCopies() {
        return copies;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isArchivePreferred() {
        return archivePreferred;
    }

    public boolean isPurgeValuesButtonShown() {
        return purgeValuesButtonShown;
    }

    public boolean isSaveButtonShown() {
        return saveButtonShown;
    }

    public boolean isSaveAsButtonShown() {
        return saveAsButtonShown;
    }

    public boolean isVerifyDataButtonShown() {
        return verifyDataButtonShown;
    }

    public boolean isSignButtonShown() {
        return signButtonShown;
    }

    public boolean isPrintDialogButtonShown() {
        return printDialogButtonShown;
    }

    public boolean isPrintValuesButtonShown() {
        return printValuesButtonShown;
    }

    public boolean isPrintPdfButtonShown() {
        return printPdfButtonShown;
    }

    public boolean isSendBackButtonShown() {
        return sendBackButtonShown;
    }

    public boolean isImportButtonShown() {
        return importButtonShown;
    }

    public boolean isExportButtonShown() {
        return exportButtonShown;
    }

    public boolean isDigitallySigned() {
        return digitallySigned;
    }

    public boolean isAttachmentsButtonShown() {
        return attachmentsButtonShown;
    }

    public boolean isAttachToEmailButtonShown() {
        return attachToEmailButtonShown;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * True for any non-empty value, including one made only of spaces; no trimming is done.
     */
    public boolean hasUserPassword() {
        return userPassword.length() > 0;
    }

    /**
     * Compares exactly and case-sensitively. A null pwd gives false, and an empty pwd matches only
     * when no password is set.
     */
    public boolean matchesUserPassword(String pwd) {
        return userPassword.equals(pwd);
    }

    public String getAlternateText() {
        return alternateText;
    }

    public boolean isFillInAllowed() {
        return fillInAllowed;
    }

    public boolean isPrintAllowed() {
        return printAllowed;
    }

    public boolean isPrintValuesAllowed() {
        return printValuesAllowed;
    }

    public boolean isSaveAllowed() {
        return saveAllowed;
    }

    public boolean isSaveAsAllowed() {
        return saveAsAllowed;
    }

    public boolean isStandardSaveAllowed() {
        return standardSaveAllowed;
    }

    public boolean isArchiveSaveAllowed() {
        return archiveSaveAllowed;
    }

    public boolean isXmlExportAllowed() {
        return xmlExportAllowed;
    }

    public boolean isXmlImportAllowed() {
        return xmlImportAllowed;
    }

    public boolean isBinaryExportAllowed() {
        return binaryExportAllowed;
    }

    public boolean isBinaryImportAllowed() {
        return binaryImportAllowed;
    }

    public boolean isCompatibleImportAllowed() {
        return compatibleImportAllowed;
    }

    public boolean isEfilingAllowed() {
        return efilingAllowed;
    }

    public boolean isIncompleteEfilingAllowed() {
        return incompleteEfilingAllowed;
    }

    public boolean isAccessibilityAllowed() {
        return accessibilityAllowed;
    }

    public boolean isIncompletePrintAllowed() {
        return incompletePrintAllowed;
    }

    public String getIncompleteMessage() {
        return incompleteMessage;
    }

    public boolean isInvalidPrintAllowed() {
        return invalidPrintAllowed;
    }

    public boolean isAttachmentsAllowed() {
        return attachmentsAllowed;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Formats with the default locale's short date style and builds a new formatter on each call.
     * Returns an empty string rather than null when no creation date is set.
     */
    public String getCreationDateText() {
        if (creationDate != null)
            return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).format(creationDate);
        else
            return "";
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * The designer's password entry; empty when the form has none.
     */
    public String getDesignerPassword() {
        return designerPassword;
    }

    public int getSendFormat() {
        return sendFormat;
    }

    public String getSendFileNameExpression() {
        return sendFileNameExpression;
    }

    public String getEfilingRecipient() {
        return efilingRecipient;
    }

    public String getEfilingUrlExpression() {
        return efilingUrlExpression;
    }

    public String getEfilingDescription() {
        return efilingDescription;
    }

    public String getSendBackName() {
        return sendBackName;
    }

    public String getSendBackDescription() {
        return sendBackDescription;
    }

    public boolean isSendInfoShown() {
        return sendInfoShown;
    }

    public boolean isSendReadOnly() {
        return sendReadOnly;
    }

    public boolean isESignatureAllowed() {
        return eSignatureAllowed;
    }

    public String getMailToExpression() {
        return mailToExpression;
    }

    public String getMailCcExpression() {
        return mailCcExpression;
    }

    public String getMailBccExpression() {
        return mailBccExpression;
    }

    public String getMailSubjectExpression() {
        return mailSubjectExpression;
    }

    public String getMailBodyExpression() {
        return mailBodyExpression;
    }

    public boolean isMailWithSource() {
        return mailWithSource;
    }

    public boolean isMailWithPdf() {
        return mailWithPdf;
    }

    public boolean isMailSourceAsQdfe() {
        return mailSourceAsQdfe;
    }

    public boolean isMailSourceReadOnly() {
        return mailSourceReadOnly;
    }

    public boolean isCustomFlag5() {
        return customFlag5;
    }

    public boolean isCustomFlag6() {
        return customFlag6;
    }

    public String getMailSourceNameExpression() {
        return mailSourceNameExpression;
    }

    public String getMailPdfNameExpression() {
        return mailPdfNameExpression;
    }

    public String getAttachToEmailName() {
        return attachToEmailName;
    }

    public String getAttachToEmailDescription() {
        return attachToEmailDescription;
    }

    /**
     * Returns the held instance itself, so a later readFrom on this object changes what an earlier
     * caller already holds.
     */
    public ExtraSettings getNestedSettings() {
        return nestedSettings;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public boolean isIncompleteSaveAllowed() {
        return incompleteSaveAllowed;
    }

    /**
     * Category mask of the fields whose data the values hold. The settings store no mask, so
     * every category is on.
     */
    public int getDataOptions() {
        return FlagBits.defaultMask();
    }

    /**
     * Category mask of the fields shown formatted. The settings store no mask, so every category
     * is on.
     */
    public int getFormatOptions() {
        return FlagBits.defaultMask();
    }

    /**
     * Buffers the whole body so that its exact byte length can be written first as a four-byte
     * int, letting a reader take exactly this block from a shared stream. Each string costs two
     * length bytes plus its modified UTF-8 bytes, each boolean one byte, and the date eight. New
     * fields belong after incompleteSaveAllowed in both writeTo and readFrom. A reader stops at
     * the end of a shorter body, and a field inserted earlier would shift every field that follows
     * it.
     */
    public void writeTo(DataOutputStream dataOutputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream tempOutputStream = new DataOutputStream(byteArrayOutputStream);
        // The sequence below is the wire format. It carries no field tags, so any difference from
        // readFrom's order silently assigns values to the wrong fields.
        tempOutputStream.writeUTF(userPassword);
        tempOutputStream.writeBoolean(printAllowed);
        tempOutputStream.writeBoolean(saveAllowed);
        tempOutputStream.writeBoolean(saveAsAllowed);
        tempOutputStream.writeBoolean(xmlExportAllowed);
        tempOutputStream.writeUTF(formId);
        tempOutputStream.writeUTF(certificateFile);
        tempOutputStream.writeUTF(producerEmail);
        tempOutputStream.writeUTF(formVersion);
        tempOutputStream.writeBoolean(xmlImportAllowed);
        tempOutputStream.writeBoolean(binaryExportAllowed);
        tempOutputStream.writeBoolean(binaryImportAllowed);
        tempOutputStream.writeBoolean(compatibleImportAllowed);
        tempOutputStream.writeBoolean(printValuesAllowed);
        tempOutputStream.writeUTF(alternateText);
        // 0 marks a missing date; readFrom turns 0 back into null.
        if (creationDate != null)
            tempOutputStream.writeLong(creationDate.getTime());
        else
            tempOutputStream.writeLong((long) 0);
        tempOutputStream.writeUTF(creator);
        tempOutputStream.writeUTF(author);
        tempOutputStream.writeUTF(subject);
        tempOutputStream.writeBoolean(incompletePrintAllowed);
        tempOutputStream.writeUTF(incompleteMessage);
        tempOutputStream.writeBoolean(invalidPrintAllowed);
        tempOutputStream.writeUTF(invalidMessage);
        tempOutputStream.writeBoolean(efilingAllowed);
        tempOutputStream.writeBoolean(incompleteEfilingAllowed);
        tempOutputStream.writeBoolean(accessibilityAllowed);
        // Written as one signed byte, the field's own width, so every value round-trips exactly.
        // getSendFormat widens it to int, keeping the sign.
        tempOutputStream.writeByte(sendFormat);
        tempOutputStream.writeUTF(sendFileNameExpression);
        tempOutputStream.writeUTF(efilingRecipient);
        tempOutputStream.writeUTF(efilingUrlExpression);
        tempOutputStream.writeUTF(efilingDescription);
        tempOutputStream.writeBoolean(ignoreErrors);
        tempOutputStream.writeBoolean(fillInAllowed);
        // Embeds its own length-prefixed block between fillInAllowed and purgeValuesButtonShown,
        // so readFrom must call readNested at exactly this point.
        writeNested(tempOutputStream);
        tempOutputStream.writeBoolean(purgeValuesButtonShown);
        tempOutputStream.writeBoolean(saveButtonShown);
        tempOutputStream.writeBoolean(saveAsButtonShown);
        tempOutputStream.writeBoolean(verifyDataButtonShown);
        tempOutputStream.writeBoolean(signButtonShown);
        tempOutputStream.writeBoolean(printDialogButtonShown);
        tempOutputStream.writeBoolean(sendBackButtonShown);
        tempOutputStream.writeBoolean(importButtonShown);
        tempOutputStream.writeBoolean(exportButtonShown);
        tempOutputStream.writeBoolean(archivePreferred);
        tempOutputStream.writeBoolean(standardSaveAllowed);
        tempOutputStream.writeBoolean(archiveSaveAllowed);
        tempOutputStream.writeBoolean(template);
        tempOutputStream.writeBoolean(legacyFlag);
        tempOutputStream.writeBoolean(digitallySigned);
        tempOutputStream.writeBoolean(eSignatureAllowed);
        tempOutputStream.writeUTF(signatureAlgorithm);
        tempOutputStream.writeBoolean(signingEnabled);
        tempOutputStream.writeUTF(sendBackName);
        tempOutputStream.writeUTF(sendBackDescription);
        tempOutputStream.writeBoolean(sealedFlag);
        tempOutputStream.writeBoolean(printValuesButtonShown);
        tempOutputStream.writeBoolean(attachmentsAllowed);
        tempOutputStream.writeBoolean(attachmentsButtonShown);
        tempOutputStream.writeBoolean(sendInfoShown);
        tempOutputStream.writeBoolean(printPdfButtonShown);
        tempOutputStream.writeBoolean(sendReadOnly);
        // The only int in the main sequence: four bytes, big-endian.
        tempOutputStream.writeInt(copies);
        tempOutputStream.writeBoolean(attachToEmailButtonShown);
        tempOutputStream.writeUTF(mailToExpression);
        tempOutputStream.writeUTF(mailCcExpression);
        tempOutputStream.writeUTF(mailBccExpression);
        tempOutputStream.writeUTF(mailSubjectExpression);
        tempOutputStream.writeUTF(mailBodyExpression);
        tempOutputStream.writeBoolean(mailWithSource);
        tempOutputStream.writeBoolean(mailWithPdf);
        tempOutputStream.writeBoolean(mailSourceAsQdfe);
        tempOutputStream.writeBoolean(mailSourceReadOnly);
        tempOutputStream.writeBoolean(customFlag5);
        tempOutputStream.writeBoolean(customFlag6);
        tempOutputStream.writeUTF(mailSourceNameExpression);
        tempOutputStream.writeUTF(mailPdfNameExpression);
        tempOutputStream.writeUTF(attachToEmailName);
        tempOutputStream.writeUTF(attachToEmailDescription);
        tempOutputStream.writeUTF(documentTitleExpression);
        tempOutputStream.writeBoolean(printDuplex);
        tempOutputStream.writeUTF(fileNameExpression);
        // The ExtraSettings block carries its own length prefix, so its size of 5 or 50 bytes can
        // vary with its enabled flag without disturbing the booleans after it.
        nestedSettings.writeTo(tempOutputStream);
        tempOutputStream.writeBoolean(batchMode);
        tempOutputStream.writeBoolean(incompleteSaveAllowed);
        tempOutputStream.flush();
        tempOutputStream.close();
        tempOutputStream = null;
        // toByteArray still returns every byte after close, because closing a
        // ByteArrayOutputStream has no effect on its contents.
        byte[] byteValues = byteArrayOutputStream.toByteArray();
        // The prefix counts only the body, not its own four bytes.
        dataOutputStream.writeInt(byteValues.length);
        dataOutputStream.write(byteValues);
        dataOutputStream.flush();
    }

    /**
     * Reads one block produced by writeTo. A negative length throws before any field changes.
     * Fields are then overwritten in wire order. If the body ends early, every field not yet
     * reached keeps the value it held before the call, which equals the declared default only on a
     * fresh object. Bytes after incompleteSaveAllowed are ignored.
     */
    public void readFrom(DataInputStream dataInputStream) throws IOException {
        // These two reads sit outside the try, so an end of stream here, or a negative length from
        // readBlock, goes to the caller.
        int byteCount = dataInputStream.readInt();
        byte[] byteValues = readBlock(dataInputStream, byteCount);
        DataInputStream tempInputStream = new DataInputStream(new ByteArrayInputStream(byteValues));
        try {
            // Each readUTF expects the two-byte length that writeUTF wrote. A short body throws
            // EOFException at the first field it cannot complete, and parsing stops there.
            userPassword = tempInputStream.readUTF();
            printAllowed = tempInputStream.readBoolean();
            saveAllowed = tempInputStream.readBoolean();
            saveAsAllowed = tempInputStream.readBoolean();
            xmlExportAllowed = tempInputStream.readBoolean();
            formId = tempInputStream.readUTF();
            certificateFile = tempInputStream.readUTF();
            producerEmail = tempInputStream.readUTF();
            formVersion = tempInputStream.readUTF();
            xmlImportAllowed = tempInputStream.readBoolean();
            binaryExportAllowed = tempInputStream.readBoolean();
            binaryImportAllowed = tempInputStream.readBoolean();
            compatibleImportAllowed = tempInputStream.readBoolean();
            printValuesAllowed = tempInputStream.readBoolean();
            alternateText = tempInputStream.readUTF();

            // 0 is the missing-date marker written by writeTo.
            long millisSinceEpoch = tempInputStream.readLong();
            if (millisSinceEpoch == 0)
                creationDate = null;
            else
                creationDate = new Date(millisSinceEpoch);

            creator = tempInputStream.readUTF();
            author = tempInputStream.readUTF();
            subject = tempInputStream.readUTF();
            incompletePrintAllowed = tempInputStream.readBoolean();
            incompleteMessage = tempInputStream.readUTF();
            invalidPrintAllowed = tempInputStream.readBoolean();
            invalidMessage = tempInputStream.readUTF();
            efilingAllowed = tempInputStream.readBoolean();
            incompleteEfilingAllowed = tempInputStream.readBoolean();
            accessibilityAllowed = tempInputStream.readBoolean();
            sendFormat = tempInputStream.readByte();
            sendFileNameExpression = tempInputStream.readUTF();
            efilingRecipient = tempInputStream.readUTF();
            efilingUrlExpression = tempInputStream.readUTF();
            efilingDescription = tempInputStream.readUTF();
            ignoreErrors = tempInputStream.readBoolean();
            fillInAllowed = tempInputStream.readBoolean();
            // This consumes exactly the nested block's declared length, so parsing continues at
            // purgeValuesButtonShown even when the nested body was truncated or longer than
            // expected.
            readNested(tempInputStream);
            purgeValuesButtonShown = tempInputStream.readBoolean();
            saveButtonShown = tempInputStream.readBoolean();
            saveAsButtonShown = tempInputStream.readBoolean();
            verifyDataButtonShown = tempInputStream.readBoolean();
            signButtonShown = tempInputStream.readBoolean();
            printDialogButtonShown = tempInputStream.readBoolean();
            sendBackButtonShown = tempInputStream.readBoolean();
            importButtonShown = tempInputStream.readBoolean();
            exportButtonShown = tempInputStream.readBoolean();
            archivePreferred = tempInputStream.readBoolean();
            standardSaveAllowed = tempInputStream.readBoolean();
            archiveSaveAllowed = tempInputStream.readBoolean();
            template = tempInputStream.readBoolean();
            legacyFlag = tempInputStream.readBoolean();
            digitallySigned = tempInputStream.readBoolean();
            eSignatureAllowed = tempInputStream.readBoolean();
            signatureAlgorithm = tempInputStream.readUTF();
            signingEnabled = tempInputStream.readBoolean();
            sendBackName = tempInputStream.readUTF();
            sendBackDescription = tempInputStream.readUTF();
            sealedFlag = tempInputStream.readBoolean();
            printValuesButtonShown = tempInputStream.readBoolean();
            attachmentsAllowed = tempInputStream.readBoolean();
            attachmentsButtonShown = tempInputStream.readBoolean();
            sendInfoShown = tempInputStream.readBoolean();
            printPdfButtonShown = tempInputStream.readBoolean();
            sendReadOnly = tempInputStream.readBoolean();
            // No range check is made: any int in the block becomes copies.
            copies = tempInputStream.readInt();
            attachToEmailButtonShown = tempInputStream.readBoolean();
            mailToExpression = tempInputStream.readUTF();
            mailCcExpression = tempInputStream.readUTF();
            mailBccExpression = tempInputStream.readUTF();
            mailSubjectExpression = tempInputStream.readUTF();
            mailBodyExpression = tempInputStream.readUTF();
            mailWithSource = tempInputStream.readBoolean();
            mailWithPdf = tempInputStream.readBoolean();
            mailSourceAsQdfe = tempInputStream.readBoolean();
            mailSourceReadOnly = tempInputStream.readBoolean();
            customFlag5 = tempInputStream.readBoolean();
            customFlag6 = tempInputStream.readBoolean();
            mailSourceNameExpression = tempInputStream.readUTF();
            mailPdfNameExpression = tempInputStream.readUTF();
            attachToEmailName = tempInputStream.readUTF();
            attachToEmailDescription = tempInputStream.readUTF();
            documentTitleExpression = tempInputStream.readUTF();
            printDuplex = tempInputStream.readBoolean();
            fileNameExpression = tempInputStream.readUTF();
            // Consumes its own length-prefixed block, so a truncated ExtraSettings body still
            // leaves the position correct for batchMode.
            nestedSettings.readFrom(tempInputStream);
            batchMode = tempInputStream.readBoolean();
            incompleteSaveAllowed = tempInputStream.readBoolean();
        } catch (IOException e) {
            /* Missing trailing data leaves the remaining defaults in place. */
        }
        tempInputStream.close();
        tempInputStream = null;
    }

    /**
     * Writes the nested part as its own length-prefixed block: an eight-byte modification time (0
     * for none), the two strings, then 22 booleans. With both strings empty the body is 8 + 2 + 2
     * + 22 = 34 bytes, or 38 with the prefix.
     */
    public void writeNested(DataOutputStream dataOutputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream tempOutputStream = new DataOutputStream(byteArrayOutputStream);
        if (modificationDate != null)
            tempOutputStream.writeLong(modificationDate.getTime());
        else
            tempOutputStream.writeLong((long) 0);

        tempOutputStream.writeUTF(userKeyHint);
        tempOutputStream.writeUTF(designerPassword);
        // Flag order from here is 1 to 5, 9 to 18, 7, 8, 19 to 22, then 6. Position, not number,
        // defines the wire layout, and readNested must list the flags in the same sequence.
        tempOutputStream.writeBoolean(policyFlag1);
        tempOutputStream.writeBoolean(policyFlag2);
        tempOutputStream.writeBoolean(policyFlag3);
        tempOutputStream.writeBoolean(policyFlag4);
        tempOutputStream.writeBoolean(policyFlag5);
        tempOutputStream.writeBoolean(policyFlag9);
        tempOutputStream.writeBoolean(policyFlag10);
        tempOutputStream.writeBoolean(policyFlag11);
        tempOutputStream.writeBoolean(policyFlag12);
        tempOutputStream.writeBoolean(policyFlag13);
        tempOutputStream.writeBoolean(policyFlag14);
        tempOutputStream.writeBoolean(policyFlag15);
        tempOutputStream.writeBoolean(policyFlag16);
        tempOutputStream.writeBoolean(policyFlag17);
        tempOutputStream.writeBoolean(policyFlag18);
        tempOutputStream.writeBoolean(policyFlag7);
        tempOutputStream.writeBoolean(policyFlag8);
        tempOutputStream.writeBoolean(policyFlag19);
        tempOutputStream.writeBoolean(policyFlag20);
        tempOutputStream.writeBoolean(policyFlag21);
        tempOutputStream.writeBoolean(policyFlag22);
        tempOutputStream.writeBoolean(policyFlag6);

        tempOutputStream.flush();
        tempOutputStream.close();
        tempOutputStream = null;
        byte[] byteValues = byteArrayOutputStream.toByteArray();
        dataOutputStream.writeInt(byteValues.length);
        dataOutputStream.write(byteValues);
        dataOutputStream.flush();
    }

    /**
     * Takes exactly the declared number of bytes from the outer stream before parsing, so the
     * caller's position ends just past this block whatever the body holds. When readFrom calls it,
     * a negative length or an end of stream during the length read is caught by readFrom's try,
     * which then stops parsing the rest of the outer body.
     */
    public void readNested(DataInputStream dataInputStream) throws IOException {
        int byteCount = dataInputStream.readInt();
        byte[] byteValues = readBlock(dataInputStream, byteCount);
        DataInputStream tempInputStream = new DataInputStream(new ByteArrayInputStream(byteValues));
        try {
            // Maps 0 back to null, matching writeNested.
            long millisSinceEpoch = tempInputStream.readLong();
            if (millisSinceEpoch == 0)
                modificationDate = null;
            else
                modificationDate = new Date(millisSinceEpoch);

            userKeyHint = tempInputStream.readUTF();
            designerPassword = tempInputStream.readUTF();
            // Same positional order as writeNested: 9 to 18 come before 7 and 8, and flag 6 comes
            // last.
            policyFlag1 = tempInputStream.readBoolean();
            policyFlag2 = tempInputStream.readBoolean();
            policyFlag3 = tempInputStream.readBoolean();
            policyFlag4 = tempInputStream.readBoolean();
            policyFlag5 = tempInputStream.readBoolean();
            policyFlag9 = tempInputStream.readBoolean();
            policyFlag10 = tempInputStream.readBoolean();
            policyFlag11 = tempInputStream.readBoolean();
            policyFlag12 = tempInputStream.readBoolean();
            policyFlag13 = tempInputStream.readBoolean();
            policyFlag14 = tempInputStream.readBoolean();
            policyFlag15 = tempInputStream.readBoolean();
            policyFlag16 = tempInputStream.readBoolean();
            policyFlag17 = tempInputStream.readBoolean();
            policyFlag18 = tempInputStream.readBoolean();
            policyFlag7 = tempInputStream.readBoolean();
            policyFlag8 = tempInputStream.readBoolean();
            policyFlag19 = tempInputStream.readBoolean();
            policyFlag20 = tempInputStream.readBoolean();
            policyFlag21 = tempInputStream.readBoolean();
            policyFlag22 = tempInputStream.readBoolean();
            policyFlag6 = tempInputStream.readBoolean();
        } catch (IOException e) {
            /* Missing trailing data leaves the remaining defaults in place. */
        }
        tempInputStream.close();
        tempInputStream = null;
    }

    /**
     * Reads at most byteCount bytes in chunks of up to 8192 and stops early at end of stream,
     * returning only what arrived. The parse that follows then meets the end, and the fields not
     * yet reached keep their values. Allocation follows the bytes actually read. For example,
     * 10000 declared reads 8192 and then 1808 bytes, and 0 returns an empty array without touching
     * the stream.
     */
    private static byte[] readBlock(DataInputStream in, int byteCount) throws IOException {
        if (byteCount < 0)
            throw new IOException("Invalid block length: " + byteCount);
        byte[] chunk = new byte[Math.min(byteCount, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = byteCount;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0)
                break;
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

}
