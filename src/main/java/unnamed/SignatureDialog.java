/*
 * Walks the user through signing a document with a stored certificate. Choosing a row in the
 * certificate table shows a reason chooser and a password prompt, or an expiry notice. Confirming
 * the password moves on to a placement step, whose OK packs alias, reason, password and time into
 * a ShapeEntry for module.setForm. loadEntry restores such an entry into a details view whose sign
 * button signs the document's bytes, attaches the result to the entry's shape and saves. Each
 * step's panel goes into one of three stacked containers, and the steps share the selected
 * certificate, alias, password and sign date held in fields.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.MainModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds one signing session: the fields below carry the choice from step to step, and
 * actionPerformed and keyPressed move between steps by swapping the content of formPanel and
 * bottomPanel.
 */
class SignatureDialog extends AbstractPanelHolder implements ActionListener, KeyListener {
    /**
     * Closed through doCancel after a signature is recorded or made, given the busy cursor while
     * signing, and asked to run the import through execute.
     */
    private CertificateDialog owner;
    private MainModule module;
    /**
     * Read once from the module in the constructor; null means no form is open, and initPanels
     * then turns signing off.
     */
    private DocumentData document;
    private ShapeEntry entry;
    /**
     * Supplies the sorted certificate list and maps each certificate to the alias the signer and
     * saved entries use.
     */
    CertificateStore certHelper;
    private CertificateVerifier signer;
    /**
     * Only its size is read, to pick the empty-store page; buildPanel reads it again before every
     * rebuild.
     */
    private java.util.List certificates;
    /**
     * Built once in the constructor and shared by every table createCertListPanel makes;
     * reloadCertificates swaps its rows.
     */
    CertificateGridModel tableModel;
    private ListSelectionModel selectionModel;
    /**
     * Set by a table selection or by loadEntry; trySign and createDetailsPanel cast it to
     * X509Certificate.
     */
    java.security.cert.Certificate selectedCert;
    String selectedAlias = null;
    /**
     * Null until clearPassword or readPassword first runs; afterwards a zero-length array when
     * cleared, the typed characters, or the array carried by a loaded entry.
     */
    private char[] password = null;

    /**
     * Stamped with the current time on each selection, or restored from a loaded entry, and
     * compared with the certificate's end of validity.
     */
    java.util.Date signDate;


    /**
     * Whatever setBottomContent last put into bottomPanel, either the panel itself or a scroll
     * pane around it, kept so the next call can take it out.
     */
    private JComponent centerPanel;
    /**
     * The panel setFormContent last put into formPanel, kept for the same reason.
     */
    private JComponent detailPanel;
    private JPanel listPanel;
    private JPanel formPanel;
    private JPanel bottomPanel;

    //common ok & cancel buttons
    private JButton okButton;
    /**
     * This pair sits under the password field; cancelButton2 and okButton2 sit under the placement
     * notice.
     */
    private JButton cancelButton;
    //other buttons
    private JButton okButton2;
    private JButton cancelButton2;
    /**
     * Shown only in the details view that loadEntry builds.
     */
    private JButton signSaveButton;
    private JButton cancelButton3;
    /**
     * Shown only on the page for an empty certificate store.
     */
    private JButton managerImportButton;

    /**
     * Enter in this field is handled by keyPressed the same way as okButton.
     */
    private JPasswordField passwordField;
    /**
     * Its selected index is what a ShapeEntry stores as its kind, and loadEntry sets it back from
     * that.
     */
    private JComboBox reasonCombo;

    /**
     * Set to false when there is no document; selecting a row then shows an empty bottom area
     * instead of the reason and password steps.
     */
    boolean canSign = true;
    /**
     * Minimum selection index of the table, -1 while nothing is selected.
     */
    int selectedIndex = 0;


    public SignatureDialog(CertificateDialog owner, MainModule module, ShapeEntry entry,
                           CertificateStore certHelper, CertificateVerifier signer,
                           java.util.List certificates) {
        this.owner = owner;
        this.module = module;
        this.document = this.module.getDocument();
        this.entry = entry;
        this.certHelper = certHelper;
        this.signer = signer;
        this.certificates = certificates;

        // Filled before initPanels runs, because createCertPanel puts a table over this model.
        tableModel = new CertificateGridModel(CertificateUtils.getSortedCrossCertificates(this.certHelper));

        okButton = new JButton(CertificateUtils.getSignText("OK"));
        okButton.addActionListener(this);

        cancelButton = new JButton(CertificateUtils.getSignText("Cancel"));
        cancelButton.addActionListener(this);

        okButton2 = new JButton(CertificateUtils.getSignText("OK"));
        okButton2.addActionListener(this);

        cancelButton2 = new JButton(CertificateUtils.getSignText("Cancel"));
        cancelButton2.addActionListener(this);

        signSaveButton = new JButton(CertificateUtils.getSignText("SignSaveSign"));
        signSaveButton.addActionListener(this);

        cancelButton3 = new JButton(CertificateUtils.getSignText("Cancel"));
        cancelButton3.addActionListener(this);

        reasonCombo = new JComboBox(CertificateUtils.getSignNames());
        reasonCombo.addActionListener(this);

        managerImportButton = new JButton(CertificateUtils.getSignText("ManagerImport"));
        managerImportButton.addActionListener(this);

        // Fifteen columns wide; the key listener catches Enter so the password can be confirmed
        // without the mouse.
        passwordField = new JPasswordField(15);
        passwordField.setEchoChar('*');
        passwordField.addKeyListener(this);

        initPanels();
    }


    /**
     * Picks the three stacked areas: with no certificates, the import prompt whatever the
     * document; with certificates but no document, the table over a "no form open" notice; with
     * both, the table over an empty form area. Later steps add their content to formPanel and
     * bottomPanel at BorderLayout.CENTER.
     */
    private void initPanels() {
        if (certificates.size() == 0) { //certs absent
            listPanel = createNoCertPanel();
            formPanel = CertificateUtils.createBorderPanel();
            bottomPanel = CertificateUtils.createBorderPanel();
        } else {//certs available
            if (document == null) {// form absent
                canSign = false;
                listPanel = createCertPanel();
                formPanel = createNoFormPanel();
                bottomPanel = CertificateUtils.createBorderPanel();
            } else {//certs & form available
                listPanel = createCertPanel();
                formPanel = CertificateUtils.createBorderPanel();
                bottomPanel = CertificateUtils.createBorderPanel();
            }
        }
    }

    @Override
    protected JPanel buildPanel() {
        // Blanks the field so a password typed before the dialog was last closed is not still
        // there on reopening.
        clearPassword();
        // The certificates are read again and the pages rebuilt, so an import made in the open
        // dialog shows.
        certificates = CertificateUtils.getSortedCrossCertificates(certHelper);
        initPanels();
        // One column, three rows 8dlu apart: list in row 1, form area in row 3, step panel in row
        // 5.
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 8dlu, pref, 8dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(listPanel, cc.xy(1, 1));
        builder.add(formPanel, cc.xy(1, 3));
        builder.add(bottomPanel, cc.xy(1, 5));
        return builder.getPanel();
    }

    private JPanel createNoCertPanel() {
        // A 20dlu top spacer, then the centred title, an 8dlu gap and the centred import button.
        FormLayout layout = new FormLayout("fill:pref:grow", "20dlu, pref, 8dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addTitle(CertificateUtils.getSignText("SignNoAvailSign"), cc.xy(1, 2, "c,c"));
        builder.add(managerImportButton, cc.xy(1, 4, "c,c"));
        return builder.getPanel();
    }

    private JPanel createCertPanel() {
        // Explanatory label, titled separator, then the table in the last row, which takes the
        // spare height.
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 4dlu, pref, 4dlu, fill:pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addLabel(CertificateUtils.getSignText("SignText"), cc.xy(1, 1));
        builder.addSeparator(CertificateUtils.getSignText("SignAvailable"), cc.xy(1, 3));
        builder.add(createCertListPanel(), cc.xy(1, 5));
        return builder.getPanel();
    }

    private JPanel createCertListPanel() {
        // Every rebuild makes a new table over the same model, and configureTable points
        // selectionModel at the newest one.
        CertificateGridTable table = new CertificateGridTable(tableModel);
        configureTable(table);

        Color bg = UIManager.getColor("window");
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBackground(bg);
        scrollPane.setOpaque(false);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());

        if (!Utilities.IS_OS_MAC) {
            //enlarge low table headers, except on Mac OS
            Dimension size = table.getTableHeader().getPreferredSize();
            // Only headers 15 pixels tall or less are raised, by 6: a 14-pixel header becomes 20,
            // a 22-pixel one stays 22.
            if (size.height <= 15) {
                size.height += 6;
            }
            table.getTableHeader().setPreferredSize(size);
        }
        table.getTableHeader().setReorderingAllowed(false);

        table.reload();

        // Sets the window background again after super.updateUI, so the panel keeps that colour
        // when the look and feel changes.
        JPanel panel = new JPanel(new GridLayout(0, 1)) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBackground(UIManager.getColor("window"));
            }
        };
        // Fixed preferred size of 430 by 120; the one-cell GridLayout stretches the scroll pane to
        // fill it.
        panel.setPreferredSize(new Dimension(430, 120));
        panel.add(scrollPane);
        return panel;
    }

    /**
     * Single selection keeps one certificate, alias and sign date at a time; the listener here is
     * what opens the reason and password steps.
     */
    private void configureTable(final CertificateGridTable table) {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events fired while a selection is still being dragged, so the panels
                // are rebuilt once.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel rowSM = (ListSelectionModel) e.getSource();
                selectedIndex = rowSM.getMinSelectionIndex();
                // -1 arrives when the selection is cleared, for example by a cancel; the previous
                // selectedCert and selectedAlias are then kept.
                if (selectedIndex == -1) {
                    return;
                }
                selectedCert = tableModel.getCertificate(selectedIndex);
                selectedAlias = certHelper.getAlias(selectedCert);

                // Any password typed for the previously selected certificate is dropped.
                clearPassword();
                if (canSign) {
                    signDate = new java.util.Date();
                    // Compared with the current time: an expired certificate gets only the
                    // scrollable expiry message and no password step.
                    if (signDate.after(((X509Certificate) selectedCert).getNotAfter())) {
                        setBottomContent(createExpiredPanel(), true);
                    } else {
                        setFormContent(createReasonPanel());
                        setBottomContent(createPasswordPanel(), false);
                    }
                } else {
                    setBottomContent(CertificateUtils.createBorderPanel(), false);
                }
            }
        });
    }


    /**
     * Reuses the single reasonCombo, so the chosen reason survives each rebuild of this panel.
     */
    protected JPanel createReasonPanel() {
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 4dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(CertificateUtils.getSignText("SignReason"), cc.xy(1, 1));
        builder.add(reasonCombo, cc.xy(1, 3));
        return builder.getPanel();
    }

    protected JPanel createExpiredPanel() {
        FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(Dialogs.createMessageComponent(
                CertificateUtils.getSignText("SignCertExp")), cc.xy(1, 1));
        return builder.getPanel();
    }

    /**
     * Issuer name, organisation and email, then issue and expiry dates of selectedCert; expects
     * selectedCert and signDate to be set, as loadEntry does first.
     */
    private JPanel createDetailsPanel() {
        FormLayout layout = new FormLayout(
                "fill:pref, 4dlu, pref:grow",
                "pref, 4dlu, pref, 4dlu, pref, 4dlu,pref, 4dlu, pref, 10dlu, pref");
        StyledPanelBuilder builder = new StyledPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.addLabel(CertificateUtils.getSignText("ManagerIssuer"), cc.xy(1, 1));
        builder.addNavyLabel(CertificateStore.getIssuerCn(selectedCert), cc.xy(3, 1));
        builder.addNavyLabel(CertificateStore.getIssuerOrganization(selectedCert), cc.xy(3, 3));
        builder.addNavyLabel(CertificateStore.getIssuerEmail(selectedCert), cc.xy(3, 5));
        builder.addLabel(CertificateUtils.getSignText("ManagerIssued"), cc.xy(1, 7));
        builder.addNavyLabel(CertificateStore.getNotBeforeDate(selectedCert), cc.xy(3, 7));
        builder.addLabel(CertificateUtils.getSignText("ManagerExpires"), cc.xy(1, 9));
        // Uses the stored signDate, not the current time: a certificate valid at that moment shows
        // its plain end date, otherwise it gets the red expiry label.
        if (signDate.before(((X509Certificate) selectedCert).getNotAfter())) {
            builder.addNavyLabel(CertificateStore.getNotAfterDate(selectedCert), cc.xy(3, 9));
        } else {
            builder.addRedLabel(CertificateUtils.getSignText("ManagerCertExp") + " "
                    + CertificateStore.getNotAfterDate(selectedCert), cc.xy(3, 9));
        }
        // Cancel and Sign and save span all three columns, aligned left.
        builder.add(createSignButtons(), cc.xyw(1, 11, 3, "l,c"));

        return builder.getPanel();
    }

    private JPanel createSignButtons() {
        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(cancelButton3, cc.xy(1, 1));
        builder.add(signSaveButton, cc.xy(3, 1));
        return builder.getPanel();
    }


    /**
     * Only one component is in bottomPanel's centre at a time; revalidate lays it out again after
     * the swap.
     */
    protected void setBottomContent(JPanel panel, boolean scrollable) {
        if (centerPanel != null) {
            bottomPanel.remove(centerPanel);
        }
        if (scrollable) {
            JScrollPane scrollPane = new JScrollPane(panel);
            centerPanel = scrollPane;
        } else {
            centerPanel = panel;
        }
        bottomPanel.add(centerPanel, BorderLayout.CENTER);
        bottomPanel.revalidate();
    }

    /**
     * Same swap as setBottomContent for formPanel, without a scroll pane.
     */
    protected void setFormContent(JPanel panel) {
        if (detailPanel != null) {
            formPanel.remove(detailPanel);
        }
        detailPanel = panel;
        formPanel.add(detailPanel, BorderLayout.CENTER);
        formPanel.revalidate();
    }

    protected JPanel createPasswordPanel() {
        // Separator over the full width, then label and field, then the Cancel and OK pair 10dlu
        // below.
        FormLayout layout = new FormLayout("fill:pref, 4dlu, pref:grow", "pref, 4dlu, pref, 10dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(CertificateUtils.getSignText("SignPWseparator"), cc.xyw(1, 1, 3));
        builder.addLabel(CertificateUtils.getSignText("SignProvidePW"), cc.xy(1, 3));
        builder.add(passwordField, cc.xy(3, 3, "l,b"));
        builder.add(createPasswordButtons(), cc.xyw(1, 5, 3));
        return builder.getPanel();
    }

    /**
     * Placement step: a message over the full width with Cancel and okButton2 below.
     */
    private JPanel createPositionPanel() {
        FormLayout layout = new FormLayout("fill:pref, 4dlu, pref:grow", "pref, 4dlu, pref, 10dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.addSeparator(CertificateUtils.getSignText("SignPosition"), cc.xyw(1, 1, 3));
        builder.add(Dialogs.createMessageComponent(
                CertificateUtils.getSignText("SignDrawSignature")), cc.xyw(1, 3, 3));
        builder.add(createPositionButtons(), cc.xyw(1, 5, 3));
        return builder.getPanel();
    }

    private JPanel createPasswordButtons() {
        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(cancelButton, cc.xy(1, 1));
        builder.add(okButton, cc.xy(3, 1));
        return builder.getPanel();
    }

    private JPanel createPositionButtons() {
        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(cancelButton2, cc.xy(1, 1));
        builder.add(okButton2, cc.xy(3, 1));
        return builder.getPanel();
    }

    private JPanel createNoFormPanel() {
        FormLayout layout = new FormLayout("fill:pref:grow", "20dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addTitle(CertificateUtils.getSignText("SignNoFormOpen"), cc.xy(1, 2, "c,c"));
        return builder.getPanel();
    }

    /**
     * Hands the document's signed bytes to the signer and signs with the selected certificate's
     * alias. On failure it stops the cursor and returns false before the shape is touched; on
     * success it puts certificate, signature bytes and a timestamp on the entry's shape, adds it
     * to the document and saves. The return value follows signData only; ensureLoggedIn's result
     * is not read.
     */
    private boolean trySign() { //Work with current selected certificate
        BusyCursor.start(owner);
        signer.setData(document.getSignedBytes());
        String alias = certHelper.getAlias(selectedCert);
        if (!signer.signData(alias)) {
            BusyCursor.stop(owner);
            return false;
        }
        CertNode node = entry.getShape();
        node.setCertificate(selectedCert);
        node.setData(signer.getSignatureBytes());
        node.setTimestampNow();
        document.addSignatureAndRefresh(node, false);
        ensureLoggedIn();
        clearPassword();
        BusyCursor.stop(owner);
        return true;
    }

    /**
     * With an ODMA handler the file is saved through it; otherwise a successful save is
     * followed, as there, by refreshing the signatures on the page and committing edits quietly.
     * Returns the outcome of whichever path ran.
     */
    private boolean ensureLoggedIn() {
        if (module.hasOdmaHandler()) {
            return module.saveToOdma();
        }
        boolean result = module.saveDocument();
        if (result) {
            module.notifySignaturesChanged();
            module.commitEditsQuietly();
        }
        return result;
    }

    /**
     * Replaces the table rows with a freshly sorted list and tells every listening table the data
     * changed.
     */
    public void reloadCertificates() {
        tableModel.setCertificates(CertificateUtils.getSortedCrossCertificates(certHelper));
        tableModel.fireTableDataChanged();
    }

    private void readPassword() {
        // Copies the field's current characters; the field itself is left as is.
        password = passwordField.getPassword();
    }

    protected void clearPassword() {
        // Blanks the field and sets password to a zero-length array, so it is never null after
        // this call.
        passwordField.setText("");
        char empty[] = new char[0];
        password = empty;
    }


    @Override
    public void keyPressed(KeyEvent e) {
        // Enter does what okButton does, except the placement panel is added without a scroll
        // pane; other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            readPassword();
            setBottomContent(createPositionPanel(), false);
        } else {
            return;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Restores a saved ShapeEntry: its name is matched against each row's alias and the first
     * match becomes the selection; with no match the previous selection stays. A null entry
     * changes nothing.
     */
    public void loadEntry(ShapeEntry entry1) {
        if (entry1 == null) {
            return;
        }
        String alias = entry1.getName();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Certificate cert = tableModel.getCertificate(i);
            if (alias.equals(certHelper.getAlias(cert))) {
                selectedAlias = alias;
                selectedCert = cert;
                break;
            }
        }
        // Takes the password kept in the entry rather than anything in the field.
        password = entry1.getPassword();
        // Kind holds the reason index that okButton2 packed as a byte, e.g. index 2 stored as 2
        // and selected again here.
        reasonCombo.setSelectedIndex((int) (entry1.getKind()));
        // Size holds the sign time in milliseconds, as written by okButton2 from
        // signDate.getTime().
        signDate = new java.util.Date(entry1.getSize());
        setBottomContent(createDetailsPanel(), true);
    }

    /**
     * Dispatches on which button fired; events from reasonCombo match no branch and do nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (okButton.equals(e.getSource())) {
            readPassword();
            // The placement panel goes in a scroll pane here, unlike the Enter path.
            setBottomContent(createPositionPanel(), true);
        } else if (cancelButton.equals(e.getSource()) ||
                cancelButton2.equals(e.getSource()) ||
                cancelButton3.equals(e.getSource())) {
            // Cancel from any step empties both areas, drops the password and clears the table
            // selection, which brings the dialog back to its state before a row was chosen.
            clearPassword();
            setFormContent(CertificateUtils.createBorderPanel());
            setBottomContent(CertificateUtils.createBorderPanel(), false);
            selectionModel.clearSelection();
        } else if (okButton2.equals(e.getSource())) {
            // Packs alias, reason index as a byte, password and sign time in milliseconds into an
            // entry, the same four values loadEntry reads back, then passes it to the module and
            // closes the owner.
            ShapeEntry entry1 = new ShapeEntry(
                    selectedAlias, (byte) reasonCombo.getSelectedIndex(),
                    password, signDate.getTime());
            module.setForm(entry1);
            owner.doCancel();
        } else if (signSaveButton.equals(e.getSource())) {
            // Success shows a message and closes the owner; failure shows an error and leaves the
            // dialog open; in both cases the bottom area is emptied.
            if (trySign()) {
                Dialogs.showWarning(CertificateUtils.getSignText("SignSuccess"));
                owner.doCancel();
            } else {
                Dialogs.showError(CertificateUtils.getSignText("SignUnable"));
            }
            setBottomContent(CertificateUtils.createBorderPanel(), false);
        } else if (managerImportButton.equals(e.getSource())) {
            owner.execute();
        }
    }

    /**
     * Only the table rows are reloaded; the panels are rebuilt just by buildPanel.
     */
    @Override
    public void refresh() {
        reloadCertificates();
    }

}
