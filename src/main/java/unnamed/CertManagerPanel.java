/*
 * Shows the certificates of a CertificateStore on a two-tab Swing page and lets the user delete
 * one or start an import. The first tab lists the store's certificates; the second lists the
 * entries from getSortedTrustedCertificates and shows revocation details for them. buildPanel
 * reads both lists again from the store and rebuilds each tab as either an empty-message page or a
 * table page. Below the tabs sit a heading, a detail area and a row that holds the delete button;
 * a row selection fills these through setCertDetailPanel and setCrlDetailPanel. Deleting an entry
 * that has a private key first needs the password of the PKCS#12 file named by its alias.
 */
package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.util.Utilities;

import com.beltavia.app.tool.Dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CertManagerPanel extends AbstractPanelHolder implements ActionListener, KeyListener, ChangeListener
{
    /**
     * Run by the import button; this panel only calls execute on it.
     */
    private Task importer;

    CertificateStore certHelper;

    /**
     * Sorted store certificates; an empty list selects the no-certificate page. removeCertificate
     * drops entries from it by table row index.
     */
    private List certificates;

    /**
     * Sorted entries for the second tab; an empty list selects the no-entry page, and stateChanged
     * also checks its size.
     */
    private List crls;

    CertificateGridModel certTableModel;

    CertificateGridModel crlTableModel;

    /**
     * Stays null until a certificate table is built, which is why the button handlers test it
     * before clearing.
     */
    private ListSelectionModel certSelection;

    /**
     * Same as certSelection, for the second tab's table.
     */
    private ListSelectionModel crlSelection;

    /**
     * The child now shown in detailPanel, either a JScrollPane or a bare panel; it is kept so the
     * next call can remove it.
     */
    private JComponent certDetailComponent;

    /**
     * The child now shown in crlDetailPanel, usually the delete-button row or an empty panel.
     */
    private JComponent crlDetailComponent;

    private JPanel certListPanel;

    private JPanel crlTabPanel;

    private JPanel certInfoPanel;

    /**
     * Area under the heading where the chain, the revocation details or the password form is
     * shown.
     */
    private JPanel detailPanel;

    /**
     * Row under the detail area; it holds the delete button once a certificate row is selected.
     */
    private JPanel crlDetailPanel;

    private JTabbedPane tabs;

    /**
     * Written by the selection listeners of both tables, so delete, the key checks and the detail
     * builders act on whichever table was clicked last.
     */
    Certificate selectedCertificate;

    /**
     * Set by verifyPkcs12Password to the alias of the certificate being deleted.
     */
    private String keystorePath = null;

    /**
     * Filled from the password field before a check and reset to a zero-length array by
     * clearPassword.
     */
    private char[] password = null;

    private JButton deleteButton;

    private JButton okButton;

    private JButton cancelButton;

    private JButton importButton;

    private JPasswordField passwordField;

    /**
     * Row of the last selection in either table; storeCertificate uses it as the index into
     * certificates.
     */
    int selectedIndex = 0;

    /**
     * The table models are filled from certHelper. The lists passed in, read again from it on
     * each build, only decide between the empty and filled layouts and are the target of
     * removeCertificate. All buttons route to actionPerformed.
     */
    public CertManagerPanel(Task importer,
                            CertificateStore certHelper,
                            List certificates,
                            List crls) 
    {
        this.importer = importer;
        this.certHelper = certHelper;
        this.certificates = certificates;
        this.crls = crls;
        // Both models are filled straight from the store, so their row order is the sorted order
        // that later index lookups depend on.
        certTableModel = new CertificateGridModel(CertificateUtils.getSortedCertificates(this.certHelper));
        crlTableModel = new CertificateGridModel(CertificateUtils.getSortedTrustedCertificates(this.certHelper));
        deleteButton = new JButton(CertificateUtils.getSignText("ManagerDelete"));
        deleteButton.addActionListener(this);
        okButton = new JButton(CertificateUtils.getSignText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(CertificateUtils.getSignText("Cancel"));
        cancelButton.addActionListener(this);
        importButton = new JButton(CertificateUtils.getSignText("ManagerImport"));
        importButton.addActionListener(this);
        // Enter in this field goes to keyPressed and acts like the OK button.
        passwordField = new JPasswordField(15);
        passwordField.setEchoChar('*');
        passwordField.addKeyListener(this);
        tabs = new JTabbedPane();
        buildPanels();
    }

    /**
     * detailPanel and crlDetailPanel are created anew on every call, so a detail view from an
     * earlier build does not carry over. certInfoPanel, the heading above the details, is a blank
     * panel when there are no certificates.
     */
    protected void buildPanels() 
    {
        if (certificates.size() == 0) 
        {
            certListPanel = buildNoCertPanel();
            certInfoPanel = CertificateUtils.createBorderPanel();
            detailPanel = CertificateUtils.createBorderPanel();
            crlDetailPanel = CertificateUtils.createBorderPanel();
        } 
        else 
        {
            certListPanel = buildCertListPanel();
            certInfoPanel = buildCertInfoPanel();
            detailPanel = CertificateUtils.createBorderPanel();
            crlDetailPanel = CertificateUtils.createBorderPanel();
        }
        if (crls.size() == 0) 
        {
            crlTabPanel = buildNoCrlPanel();
            detailPanel = CertificateUtils.createBorderPanel();
        } 
        else 
        {
            crlTabPanel = buildCrlPanel();
            detailPanel = CertificateUtils.createBorderPanel();
        }
        // Must run last so the tabs get the page panels chosen above.
        buildTabs();
    }

    /**
     * Implemented from AbstractPanelHolder.
     * 
     * @return the built panel
     */
    @Override
    protected JPanel buildPanel() 
    {
        // The password field is emptied first, so a reopened page never shows a password typed
        // earlier.
        clearPassword();
        // The lists are read again and the pages rebuilt, so they show the store as it is now, an
        // import made in the open dialog included.
        certificates = CertificateUtils.getSortedCertificates(certHelper);
        crls = CertificateUtils.getSortedTrustedCertificates(certHelper);
        buildPanels();
        // Four rows from top to bottom: tabs, heading, detail area and the delete-button row. The
        // last row sits only in column 1 and is not stretched across the width.
        FormLayout layout = new FormLayout("fill:pref, 4dlu, pref:grow","pref, 4dlu, pref, 4dlu, pref, 4dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(tabs, cc.xyw(1, 1, 3));
        builder.add(certInfoPanel, cc.xyw(1, 3, 3));
        builder.add(detailPanel, cc.xyw(1, 5, 3));
        builder.add(crlDetailPanel, cc.xy(1, 7));
        return builder.getPanel();
    }

    /**
     * The tabs are reused across builds: with both pages present they are removed highest index
     * first, so removing index 1 does not shift the page at index 0. The pages are then added
     * again in a fixed order, the certificates first and the second list after.
     */
    private JPanel buildTabs() 
    {
        JPanel result = new JPanel(new BorderLayout());
        if (tabs.getTabCount() == 2) 
        {
            tabs.remove(1);
            tabs.remove(0);
        }
        tabs.add(CertificateUtils.getSignText("TopicManager"), certListPanel);
        tabs.add(CertificateUtils.getSignText("TopicCRL"), crlTabPanel);
        // A rebuild registers the listener once, not again.
        tabs.removeChangeListener(this);
        tabs.addChangeListener(this);
        result.add(tabs, BorderLayout.CENTER);
        return result;
    }

    /**
     * Shown instead of the table when the store has no certificates; the import button here is the
     * way to add one.
     */
    private JPanel buildNoCertPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref, 4dlu, pref:grow", "20dlu, pref, 8dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ManagerNoAvailCert")), cc.xyw(1, 2, 3));
        builder.add(importButton, cc.xy(1, 4));
        builder.getPanel().setPreferredSize(new Dimension(430, 160));
        return builder.getPanel();
    }

    private JPanel buildCertListPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 4dlu, pref, 4dlu, fill:pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.addLabel(CertificateUtils.getSignText("ManagerInfo"), cc.xy(1, 1));
        builder.addSeparator(CertificateUtils.getSignText("ManagerAvailable"), cc.xy(1, 3));
        builder.add(buildCertTablePanel(), cc.xy(1, 5));
        return builder.getPanel();
    }

    /**
     * Wraps the table in a scroll pane that blends with the window background and has plain corner
     * panels.
     */
    private JPanel buildCertTablePanel() 
    {
        CertificateGridTable certificateTable = new CertificateGridTable(certTableModel);
        configureCertTable(certificateTable);
        Color background = UIManager.getColor("window");
        JScrollPane scrollPane = new JScrollPane(certificateTable);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBackground(background);
        scrollPane.setOpaque(false);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
        if (!Utilities.IS_OS_MAC) 
        {
            Dimension headerSize = certificateTable.getTableHeader().getPreferredSize();
            // Outside macOS, a low header gets 6 pixels more: a height of 14 becomes 20, while 16
            // stays 16.
            if (headerSize.height <= 15) 
            {
                headerSize.height = headerSize.height + 6;
            }
            certificateTable.getTableHeader().setPreferredSize(headerSize);
        }
        certificateTable.getTableHeader().setReorderingAllowed(false);
        certificateTable.reload();
        // One-column grid, so the scroll pane fills the whole cell. Overriding updateUI sets the
        // window background again after a look-and-feel change.
        JPanel result = new JPanel(new GridLayout(0, 1)) 
        {
            @Override
            public void updateUI() 
            {
                super.updateUI();
                setBackground(UIManager.getColor("window"));
            }
        };
        result.setPreferredSize(new Dimension(430, 160));
        result.add(scrollPane);
        return result;
    }

    private void configureCertTable(CertificateGridTable certificateTable) 
    {
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certSelection = certificateTable.getSelectionModel();
        certSelection.addListSelectionListener(new ListSelectionListener() 
        {
            @Override
            public void valueChanged(ListSelectionEvent e) 
            {
                // Only the final event of a selection gesture is handled, so the detail view is
                // not rebuilt during a drag.
                if (e.getValueIsAdjusting()) 
                {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                selectedIndex = lsm.getMinSelectionIndex();
                // Index -1 means the selection was cleared, as the button and tab handlers do; the
                // last selectedCertificate is then kept.
                if (selectedIndex == -1) 
                {
                    return;
                }
                selectedCertificate = certTableModel.getCertificate(selectedIndex);
                // The detail area shows the whole chain of the chosen certificate, and the row
                // below gets the delete button.
                setCertDetailPanel(buildCertificatesPanel(certHelper.getCertificateChain(selectedCertificate)), true);
                setCrlDetailPanel(buildDeleteButtonPanel());
            }
        });
    }

    private JPanel buildCertInfoPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref:grow", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(CertificateUtils.getSignText("ManagerCertInfo"), cc.xy(1, 1));
        return builder.getPanel();
    }

    /**
     * One block per chain element with a separator between neighbours: a chain of 3 gives 3 blocks
     * and 2 separators, and an empty array gives an empty panel.
     */
    protected JPanel buildCertificatesPanel(Certificate[] certificates) 
    {
        FormLayout layout = new FormLayout("pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        for (int i = 0; i < certificates.length; i++) 
        {
            builder.append(buildCertificatePanel(certificates[i]));
            if ((i + 1) != certificates.length) 
            {
                builder.appendSeparator();
            }
        }
        return builder.getPanel();
    }

    private JPanel buildCertificatePanel(Certificate certificate) 
    {
        Date now = new Date();
        byte[] encodedCertificate = null;
        try 
        {
            // If encoding fails the array stays null, and that null is what the fingerprint
            // helpers receive below.
            encodedCertificate = certificate.getEncoded();
        } 
        catch (CertificateEncodingException e) 
        {
            // ignored, fingerprints are computed from null
        }
        // Left columns 1 and 3 hold issuer and dates; right columns 5 and 7 hold algorithm,
        // version, type and fingerprints.
        FormLayout layout = new FormLayout("pref, 4dlu, pref, 50dlu, pref, 4dlu, pref:grow",
                "pref, 4dlu, pref, 4dlu, pref, 4dlu,pref, 4dlu, pref, 4dlu, pref");
        StyledPanelBuilder builder = new StyledPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        // A revoked certificate gets a red notice across all 7 columns in place of the private-key
        // title.
        if (certHelper.isRevoked(certificate)) 
        {
            builder.addRedLabel(CertificateUtils.getSignText("CRLrevokedOn1") + " "
                    + certHelper.getRevocationDateText(certificate) + " " + CertificateUtils.getSignText("CRLrevokedOn2"), cc
                    .xyw(1, 1, 7));
        } 
        else 
        {
            // privateKeyStatusText looks at selectedCertificate, not at this chain element, so
            // every block in the chain shows the key status of the selected certificate.
            builder.addTitle(privateKeyStatusText(), cc.xyw(1, 1, 3));
        }
        builder.addLabel(CertificateUtils.getSignText("ManagerIssuer"), cc.xy(1, 3));
        builder.addNavyLabel(CertificateStore.getIssuerCn(certificate), cc.xy(3, 3));
        builder.addNavyLabel(CertificateStore.getIssuerOrganization(certificate), cc.xy(3, 5));
        builder.addNavyLabel(CertificateStore.getIssuerEmail(certificate), cc.xy(3, 7));
        builder.addLabel(CertificateUtils.getSignText("ManagerIssued"), cc.xy(1, 9));
        builder.addNavyLabel(CertificateStore.getNotBeforeDate(certificate), cc.xy(3, 9));
        builder.addLabel(CertificateUtils.getSignText("ManagerExpires"), cc.xy(1, 11));
        // certificate still valid?
        if (now.before(((X509Certificate) certificate).getNotAfter())) 
        {
            builder.addNavyLabel(CertificateStore.getNotAfterDate(certificate), cc.xy(3, 11));
        } 
        else 
        {
            builder.addRedLabel(CertificateUtils.getSignText("ManagerCertExp") + " " + CertificateStore.getNotAfterDate(certificate), cc
                    .xyw(3, 11, 5));
        }
        builder.addLabel(CertificateUtils.getSignText("ManagerAlgo"), cc.xy(5, 3));
        builder.addNavyLabel(CertificateStore.getSigAlgName(certificate), cc.xy(7, 3));
        builder.addLabel(CertificateUtils.getSignText("ManagerVersion"), cc.xy(5, 5));
        builder.addNavyLabel(CertificateStore.getVersionString(certificate), cc.xy(7, 5));
        builder.addLabel(CertificateUtils.getSignText("ManagerCertType"), cc.xy(5, 7));
        builder.addNavyLabel(CertificateStore.getCertificateType(certificate), cc.xy(7, 7));
        builder.addLabel(CertificateUtils.getSignText("ManagerMD5"), cc.xy(5, 9));
        builder.addNavyLabel(CertificateVerifier.md5Fingerprint(encodedCertificate), cc.xy(7, 9));
        builder.addLabel(CertificateUtils.getSignText("ManagerSHA1"), cc.xy(5, 11));
        builder.addNavyLabel(CertificateVerifier.sha1Fingerprint(encodedCertificate), cc.xy(7, 11));
        return builder.getPanel();
    }

    /**
     * The same deleteButton instance is placed each time; a Swing component has only one parent,
     * so adding it here moves it out of any earlier row.
     */
    protected JPanel buildDeleteButtonPanel() 
    {
        FormLayout layout = new FormLayout("pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(deleteButton, cc.xy(1, 1));
        return builder.getPanel();
    }

    /**
     * Message with the password field aligned left and bottom next to it, and Cancel and OK below.
     */
    private JPanel buildPasswordPanel() 
    {
        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref, 10dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ManagerProvidePW")), cc.xy(1, 1));
        builder.add(passwordField, cc.xy(3, 1, "l,b"));
        builder.add(buildOkCancelPanel(), cc.xyw(1, 3, 3));
        return builder.getPanel();
    }

    private JPanel buildOkCancelPanel() 
    {
        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(cancelButton, cc.xy(1, 1));
        builder.add(okButton, cc.xy(3, 1));
        return builder.getPanel();
    }

    /**
     * Shown instead of the table when the second list is empty; the title is centred under a 20dlu
     * gap.
     */
    private JPanel buildNoCrlPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref:grow", "20dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addTitle(CertificateUtils.getSignText("CRLnoCRL"), cc.xy(1, 2, "c,c"));
        return builder.getPanel();
    }

    private JPanel buildCrlPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 4dlu, pref, 4dlu, fill:pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("CRLInfo")), cc.xy(1, 1));
        builder.addSeparator(CertificateUtils.getSignText("CRLTitle"), cc.xy(1, 3));
        builder.add(buildCrlTablePanel(), cc.xy(1, 5));
        return builder.getPanel();
    }

    /**
     * Same table setup as buildCertTablePanel, but backed by crlTableModel and wired to
     * configureCrlTable.
     */
    private JPanel buildCrlTablePanel() 
    {
        CertificateGridTable certificateTable = new CertificateGridTable(crlTableModel);
        configureCrlTable(certificateTable);
        Color background = UIManager.getColor("window");
        JScrollPane scrollPane = new JScrollPane(certificateTable);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBackground(background);
        scrollPane.setOpaque(false);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
        if (!Utilities.IS_OS_MAC) 
        {
            Dimension headerSize = certificateTable.getTableHeader().getPreferredSize();
            if (headerSize.height <= 15) 
            {
                headerSize.height = headerSize.height + 6;
            }
            certificateTable.getTableHeader().setPreferredSize(headerSize);
        }
        certificateTable.getTableHeader().setReorderingAllowed(false);
        certificateTable.reload();
        JPanel result = new JPanel(new GridLayout(0, 1)) 
        {
            @Override
            public void updateUI() 
            {
                super.updateUI();
                setBackground(UIManager.getColor("window"));
            }
        };
        result.setPreferredSize(new Dimension(430, 160));
        result.add(scrollPane);
        return result;
    }

    private void configureCrlTable(CertificateGridTable certificateTable) 
    {
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        crlSelection = certificateTable.getSelectionModel();
        // Unlike the certificate listener, this one leaves the delete-button row as it is.
        crlSelection.addListSelectionListener(new ListSelectionListener() 
        {
            @Override
            public void valueChanged(ListSelectionEvent e) 
            {
                if (e.getValueIsAdjusting()) 
                {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                selectedIndex = lsm.getMinSelectionIndex();
                if (selectedIndex == -1) 
                {
                    return;
                }
                selectedCertificate = crlTableModel.getCertificate(selectedIndex);
                // The revocation details are built from selectedCertificate, which was set just
                // before.
                setCertDetailPanel(buildCrlDetailPanel(), true);
            }
        });
    }

    /**
     * Reads selectedCertificate, so it must only be called after a row of the second table has
     * been selected.
     */
    protected JPanel buildCrlDetailPanel() 
    {
        FormLayout layout = new FormLayout("fill:pref, 4dlu, pref:grow", "pref, 4dlu, pref, 4dlu, pref, 4dlu,pref, 4dlu, pref");
        StyledPanelBuilder builder = new StyledPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setBorder(Borders.DIALOG_BORDER);
        builder.addLabel(CertificateUtils.getSignText("CRLrevokedBy"), cc.xy(1, 1));
        builder.addNavyLabel(CertificateStore.getIssuerCn(selectedCertificate), cc.xy(3, 1));
        builder.addNavyLabel(CertificateStore.getIssuerOrganization(selectedCertificate), cc.xy(3, 3));
        builder.addNavyLabel(CertificateStore.getIssuerEmail(selectedCertificate), cc.xy(3, 5));
        builder.addLabel(CertificateUtils.getSignText("CRLrevokeDate"), cc.xy(1, 7));
        builder.addNavyLabel(certHelper.getRevocationDateText(selectedCertificate), cc.xy(3, 7));
        builder.addLabel(CertificateUtils.getSignText("CRLserialNr"), cc.xy(1, 9));
        builder.addNavyLabel(CertificateStore.getSerialNumberString(selectedCertificate), cc.xy(3, 9));
        return builder.getPanel();
    }

    /**
     * Exactly one child is kept in detailPanel: the old one is removed before the new one is added
     * at CENTER. revalidate makes the layout pick up the change.
     */
    protected void setCertDetailPanel(JPanel panel, boolean scrollable) 
    {
        if (certDetailComponent != null) 
        {
            detailPanel.remove(certDetailComponent);
        }
        if (scrollable) 
        {
            // The scroll pane is 160 by 160 pixels, and each arrow click scrolls 50 pixels, so
            // long chains can be browsed quickly.
            certDetailComponent = new JScrollPane(panel);
            certDetailComponent.setPreferredSize(new Dimension(160, 160));
            ((JScrollPane) certDetailComponent).getHorizontalScrollBar().setUnitIncrement(50);
            ((JScrollPane) certDetailComponent).getVerticalScrollBar().setUnitIncrement(50);
            detailPanel.add(certDetailComponent, BorderLayout.CENTER);
        } 
        else 
        {
            certDetailComponent = panel;
            detailPanel.add(certDetailComponent, BorderLayout.CENTER);
        }
        detailPanel.revalidate();
    }

    /**
     * Same replace-one-child rule as setCertDetailPanel, without a scroll pane.
     */
    protected void setCrlDetailPanel(JPanel panel) 
    {
        if (crlDetailComponent != null) 
        {
            crlDetailPanel.remove(crlDetailComponent);
        }
        crlDetailComponent = panel;
        crlDetailPanel.add(crlDetailComponent, BorderLayout.CENTER);
        crlDetailPanel.revalidate();
    }

    /**
     * The store is asked for a private key under the selected certificate's alias; a null result
     * counts as no key.
     */
    private String privateKeyStatusText() 
    {
        String alias = certHelper.getAlias(selectedCertificate);
        if (certHelper.getPrivateKey2(alias) == null) 
        {
            return CertificateUtils.getSignText("ManagerNoPrvKey");
        } 
        else 
        {
            return CertificateUtils.getSignText("ManagerYesPrvKey");
        }
    }

    /**
     * Same lookup as privateKeyStatusText, as a boolean; it decides whether delete asks for a
     * password.
     */
    private boolean hasPrivateKey() 
    {
        String alias = certHelper.getAlias(selectedCertificate);
        if (certHelper.getPrivateKey2(alias) == null) 
        {
            return false;
        } 
        else 
        {
            return true;
        }
    }

    /**
     * The alias of the selected certificate is used as the path of a PKCS#12 file. Loading that
     * file with the typed password is the check; the loaded keystore is thrown away. KeyStore.load
     * reports a wrong password as IOException; that and the other exceptions yield false, and the
     * caller shows the warning once.
     */
    private boolean verifyPkcs12Password() 
    {
        KeyStore keystore = null;
        InputStream input = null;
        try 
        {
            keystorePath = certHelper.getAlias(selectedCertificate);
            // The alias comes back in lower case: the file is found by its name, ignoring case.
            String storedPath = certHelper.checkFileExists(new File(keystorePath).getName());
            // If no stored file matches the name, the alias itself is opened as a path.
            input = new FileInputStream(storedPath != null ? storedPath : keystorePath);
            keystore = KeyStore.getInstance("pkcs12");
            keystore.load(input, password);
            input.close();
            keystore = null;
            return true;
        } 
        catch (CertificateException e) 
        {
            // This and the next two handlers only print the message and fall through to the final
            // return false.
            System.out.println("CertificateException in verifyPKCS12Password() " + e.getMessage());
        } 
        catch (NoSuchAlgorithmException e) 
        {
            System.out.println("NoSuchAlgorithmException in verifyPKCS12Password() " + e.getMessage());
        } 
        catch (KeyStoreException e) 
        {
            System.out.println("KeyStoreException in verifyPKCS12Password() " + e.getMessage());
        } 
        catch (IOException ioe) 
        {
            // A wrong password or an unreadable file ends up here.
            return false;
        } 
        finally 
        {
            keystore = null;
            // The stream may already have been closed on the success path; closing it again here
            // covers the exception paths.
            if (input != null) 
            {
                try 
                {
                    input.close();
                } 
                catch (IOException ignored) 
                {
                    // already closed or not closable
                }
            }
        }
        return false;
    }

    /**
     * Deletes the selected certificate from the store, then drops the entry at selectedIndex from
     * the list and reloads the tables from the store.
     */
    private void storeCertificate() 
    {
        certHelper.deleteCertificate(selectedCertificate);
        removeCertificate(selectedIndex);
    }

    /**
     * The int parameter picks List.remove(int), so this removes by position, not by object. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    private void removeCertificate(int selectedIndex2) 
    {
        certificates.remove(selectedIndex2);
        refreshTables();
    }

    /**
     * Both models are reloaded from the store rather than from the lists, and each fires a data
     * change so its table repaints.
     */
    protected void refreshTables() 
    {
        certTableModel.setCertificates(CertificateUtils.getSortedCertificates(certHelper));
        crlTableModel.setCertificates(CertificateUtils.getSortedTrustedCertificates(certHelper));
        certTableModel.fireTableDataChanged();
        crlTableModel.fireTableDataChanged();
    }

    private void readPassword() 
    {
        // getPassword returns a new array with the field's current contents.
        password = passwordField.getPassword();
    }

    private void clearPassword() 
    {
        passwordField.setText("");
        // A zero-length array, not null, so a check run after this uses an empty password.
        password = new char[0];
    }

    @Override
    public void keyPressed(KeyEvent e) 
    {
        int keyCode = e.getKeyCode();
        // Enter runs the same check and delete as OK, but the table selections are not cleared
        // here.
        if (keyCode == KeyEvent.VK_ENTER) 
        {
            readPassword();
            if (verifyPkcs12Password()) 
            {
                storeCertificate();
                clearPassword();
                setCertDetailPanel(CertificateUtils.createBorderPanel(), false);
            } 
            else 
            {
                Dialogs.showWarning(CertificateUtils.getSignText("ImportWrongPW"));
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) 
    {
        // not implemented
    }

    @Override
    public void keyTyped(KeyEvent e) 
    {
        // not implemented
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if (deleteButton == e.getSource()) 
        {
            // A certificate with a private key is only deleted after the password form; the
            // delete-button row is emptied while the form is shown.
            if (hasPrivateKey()) 
            {
                setCertDetailPanel(buildPasswordPanel(), true);
                setCrlDetailPanel(CertificateUtils.createBorderPanel());
                return;
            } 
            else 
            {
                // Without a private key the entry is deleted at once, and the detail area, the
                // button row and both selections are cleared.
                storeCertificate();
                setCertDetailPanel(CertificateUtils.createBorderPanel(), false);
                setCrlDetailPanel(CertificateUtils.createBorderPanel());
                if (certSelection != null) 
                    certSelection.clearSelection();
                if (crlSelection != null) 
                    crlSelection.clearSelection();
                return;
            }
        } 
        else if (okButton == e.getSource()) 
        {
            readPassword();
            // A wrong password keeps the form open, shows a warning and leaves the password in the
            // field.
            if (verifyPkcs12Password()) 
            {
                storeCertificate();
                clearPassword();
                setCertDetailPanel(CertificateUtils.createBorderPanel(), false);
                if (certSelection != null) 
                    certSelection.clearSelection();
                if (crlSelection != null) 
                    crlSelection.clearSelection();
            } 
            else 
            {
                Dialogs.showWarning(CertificateUtils.getSignText("ImportWrongPW"));
            }
        } 
        else if (cancelButton == e.getSource()) 
        {
            // Cancel deletes nothing; it only clears the detail area and both selections.
            setCertDetailPanel(CertificateUtils.createBorderPanel(), false);
            if (certSelection != null) 
                certSelection.clearSelection();
            if (crlSelection != null) 
                crlSelection.clearSelection();
        } 
        else if(importButton == e.getSource()) 
        {
        	importer.execute();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) 
    {
        // On a tab switch the details of the other tab are cleared. The size checks match
        // buildPanels, which builds a table and its selection model only for a non-empty list.
        if (e.getSource().equals(tabs)) 
        {
            setCertDetailPanel(CertificateUtils.createBorderPanel(), false);
            setCrlDetailPanel(CertificateUtils.createBorderPanel());
            if (crls.size() != 0) 
                crlSelection.clearSelection();
            if (certificates.size() != 0) 
                certSelection.clearSelection();
        }
    }
    
    @Override
	public void refresh() {
        refreshTables();
    }
}
