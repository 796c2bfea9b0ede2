package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.UIFactory;
import com.beltavia.app.tool.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel showing details of digital signatures in a
 * <code>SplitPane</code>.
 */
class SignaturePanel extends AbstractPanelHolder implements ActionListener,
		ListSelectionListener {

	
	/** Utility class */
	private CertificateStore certificateUtils;
	
	/** Root node of the signer <code>Tree</code> */
	CertNode signerInfo;
	
	/** Reference to the currently selected <code>X509Certificate</code> */
	private Certificate certificate;
	
	/** List holding the backbone of the list view */
	private DefaultListModel listModel;
	
	/** List view of signers */
	private JList certList;
	
	/** Scrollable pane around the detail panel */
	private JComponent detailScroll;
	
	/** Main panel holding the split panel */
	private JPanel mainPanel;
	
	/** List view of signers */
	private JPanel listPanel;
	
	/** Detail panel showing issues of a signature */
	private JPanel detailPanel;
	
	/** Button to import the currently selected certificate */
	private JButton importButton;
	
	/** Icon for unbroken certificates */
	Icon okIcon = Resources2.getIcon("certificate_ok_small.icon");

	/** Icon for broken certificates */
	Icon brokenIcon = Resources2.getIcon("certificate_broken_small.icon");

	/** Icon for certificates that could not be validated */
	Icon warningIcon = Resources2.getIcon("certificate_warning_small.icon");

	/** Icon for invalid certificates */
	Icon errorIcon = Resources2.getIcon("certificate_error_small.icon");

	/** Icon shown when no internal timestamp is set */
	private Icon timeIcon = Resources2.getIcon("time.icon");
	
	/** Number of signers */
	private int signerCount = 0;
	
	/** Index in <code>CertificateUtils.getSignNames<code> */
	private int reasonIndex = 0;
	
	/** Whether the whole document has only one signature */
	boolean singleSigner = false;
	
	/** Whether the certificate chain is trusted */
	private boolean trusted = false;
	
	/** Whether the signed data is unmodified */
	private boolean unmodified = false;
	
	/** Whether an internal timestamp is set */
	private boolean hasIntTime = false;
	
	/** Whether the certificate has been revoked */
	private boolean revoked = false;
	
	/** Signing date as string */
	private String signedOnText = null;

	/** Signature timestamp */
	private Date signingDate;
	
	/**
	 * Builds one of four views. A signed document with child nodes gives a list whose index 0 is
	 * the root signer and whose index i is child i-1. A signed root without children gives a
	 * one-entry list. A root without a certificate gives the "no signature" label, and a null
	 * workspace gives the "no document" label.
	 */
	public SignaturePanel(CertificateStore certificateUtils, DocumentData workspace) {
		// set variables
		this.certificateUtils = certificateUtils;
		// Created before the branches because addFirstCertificate and addSignerNames append to it.
		listModel = new DefaultListModel();
		if (workspace != null) {
			// get signature root node
			signerInfo = workspace.getSignatures();
			if (signerInfo != null && signerInfo.getCertificate() != null) {
				// valid document -> has signature information
				if (signerInfo.getChildCount() > 0) {
					// multiple signers
					signerCount = signerInfo.getChildCount();
					// The root entry must go in first so it takes index 0. With two children the
					// list ends up with three entries: root, child 0, child 1.
					addFirstCertificate();
					addSignerNames();
					// Must run before createListPanel, which wraps certList in a scroll pane and
					// would otherwise wrap null.
					initList();
					listPanel = createListPanel();
					// Both listPanel and detailPanel must exist before createSplitPanel places
					// them in the split pane.
					detailPanel = createDetailPanel();
					mainPanel = createSplitPanel();
				} else {
					// single signer
					singleSigner = true;
					addFirstCertificate();
					initList();
					listPanel = createListPanel();
					detailPanel = createDetailPanel();
					mainPanel = createSplitPanel();
				}
			} else {
				// not signed
				mainPanel = createNoSignaturePanel();
			}
		} else {
			// no document
			mainPanel = createUnsignedPanel();
		}
	}
	
	/**
	 * Initialize signer <code>List</code>.
	 */
	private void initList() {
		// setup certificate list
		certList = new JList(listModel);
		certList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		certList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every completed selection rebuilds the detail form in valueChanged. Nothing is shown on
		// the right until an entry is selected.
		certList.addListSelectionListener(this);
		// renderer
		certList.setCellRenderer(new CertificateCellRenderer(this));
		// import button
		importButton = new JButton(CertificateUtils.getSignText("ImportCert"));
		// The same button instance is placed into each rebuilt detail form.
		importButton.addActionListener(this);
	}
	
	/**
	 * Add names to signer <code>List</code>.
	 */
	private void addSignerNames() {
		String displayName = null;
		// Child i is appended after the root, so it lands at list index i + 1.
		for (int i = 0; i < signerCount; i++) {
			// The list shows subject common names. selectSigner later matches against these same
			// strings.
			displayName = CertificateStore.getSubjectCn(signerInfo.getChild(i).getCertificate());
			listModel.addElement(displayName);
		}
	}
	
	/**
	 * Set details of first certificate.
	 */
	private void addFirstCertificate() {
		// initialize signing date
		Date signingDate = null;
		// get X509Certificate
		certificate = signerInfo.getCertificate();
		// get display name
		String displayName = CertificateStore.getSubjectCn(certificate);
		// add to signer list
		listModel.addElement(displayName);
	}
	
	/**
	 * Create main panels according to signer details.
	 * @see AbstractPanelHolder#buildPanel()
	 */
	@Override
	protected JPanel buildPanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:pref:grow",
				"fill:pref:grow");
		// mainPanel is assigned in every constructor branch, so it is never null here.
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// add first row
		builder.setBorder(Borders.DIALOG_BORDER);
		builder.add(mainPanel, cc.xy(1, 1));
		// return main panel
		return builder.getPanel();
	}
	
	/**
	 * Create split pane showing List and details of signers.
	 */
	private JPanel createSplitPanel() {
		// initialize layout
		JSplitPane splitPane = UIFactory.createStrippedSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				listPanel, detailPanel, 0.0d);
		// The width of 500 is the preferred width. The height of 1 leaves the vertical size to the
		// growing layout row.
		splitPane.setPreferredSize(new Dimension(500, 1));
		FormLayout layout = new FormLayout(
				"fill:pref:grow",
				"pref, 4dlu, fill:pref:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// add first row
		builder.addLabel(CertificateUtils.getSignText("SignatureInfo"), cc.xy(1, 1));
		// add split pane
		builder.add(splitPane, cc.xy(1, 3));
		// return split pane
		return builder.getPanel();
	}

	/**
	 * Create blank panel holding details.
	 */
	private JPanel createDetailPanel() {
		// initialize layout
		detailPanel = new JPanel(new BorderLayout());
		// BorderLayout lets showDetail put each new scroll pane in CENTER.
		detailPanel.setPreferredSize(new Dimension(430, 180));
		// return detail panel
		return detailPanel;
	}

	/**
	 * Create label shown when no document is available.
	 */
	private JPanel createUnsignedPanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:pref:grow",
				"20dlu, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addTitle(CertificateUtils.getSignText("SignatureNoForm"), cc.xy(1, 2, "c,c"));
		// return panel
		return builder.getPanel();
	}
	
	/**
	 * Create label for unsigned documents.
	 */
	private JPanel createNoSignaturePanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:pref:grow",
				"20dlu, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addTitle(CertificateUtils.getSignText("SignatureNoSignature"), cc.xy(1, 2, "c,c"));
		// return panel
		return builder.getPanel();
	}

	/**
	 * Create signer <code>List</code> panel.
	 */
	private JPanel createListPanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:pref:grow",
				"fill:pref:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// add content
		builder.add(new JScrollPane(certList), cc.xy(1, 1));
		// The split pane honours this minimum, so dragging the divider cannot shrink the list
		// below 160 pixels.
		builder.getPanel().setMinimumSize(new Dimension(160, 0));
		// return panel
		return builder.getPanel();
	}

	/**
	 * Create details form.
	 */
	private JPanel createDetailsForm() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:pref, 4dlu, pref, 4dlu, pref:grow",
				"pref, 4dlu, pref, 4dlu, pref, 4dlu," +
				"pref, 4dlu, pref, 4dlu, pref, 8dlu," + 
				"pref, 4dlu, pref, 4dlu, pref, 4dlu," +
				"pref, 4dlu, pref, 4dlu, pref, 4dlu," +
				"pref, 4dlu, pref, 4dlu, pref, 8dlu," +
				"pref, 4dlu, pref, 4dlu, pref");
		// Content sits on odd rows and gaps on even rows, so each entry advances row by 2. The 35
		// rows place the separator on row 1, reason on 3 and signed-on on 5. Trusted, data and
		// broken take 7, 9 and 11, and the certificate separator takes 13. The certificate details
		// run from 15 to 29, and the import block uses 31, 33 and 35.
		StyledPanelBuilder builder = new StyledPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// Trust is checked again on every build, so after an import the rebuilt form shows the new
		// state.
		builder.setBorder(Borders.DIALOG_BORDER);
		// check whether the certificate is trusted
		if (certificateUtils.containsCertificate(certificate))
			trusted = true;
		else
			trusted = false;
		int row = 1;
		// The separator goes on row 1, and the second increment skips the gap so the next entry
		// starts on row 3.
		builder.addSeparator(CertificateUtils.getSignText("SignatureStatus"), cc.xyw(1, row++, 5)); row++;
		builder.addLabel(CertificateUtils.getSignText("SignatureReason"), cc.xy(1, row));
		// reasonIndex comes from the node flags and must be a valid index into getSignNames().
		builder.addNavyLabel(CertificateUtils.getSignNames()[reasonIndex], cc.xyw(3, row, 3)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("SignatureSignedOn"), cc.xy(1, row));
		builder.addNavyLabel(signedOnText, cc.xy(3, row));
		// When no internal timestamp is set, the time icon marks the alternative text.
		if (hasIntTime)
			builder.addNavyLabel(CertificateUtils.getSignText("SignatureIntTime"), cc.xy(5, row));
		else {
			builder.addNavyLabel(CertificateUtils.getSignText("SignatureNoIntTime"), cc.xy(5, row)).setIcon(timeIcon);
		}
		row +=2;
		builder.addLabel(CertificateUtils.getSignText("SignatureTrusted"), cc.xy(1, row));
		builder.addNavyLabel(yesNoText(trusted), cc.xy(3, row)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("SignatureDataModified"), cc.xy(1, row));
		// This label is placed before the branch because both branches fill row + 2.
		builder.addLabel(CertificateUtils.getSignText("SignatureBroken"), cc.xy(1, row+2));
		// A true value is reported as "not modified" and "not broken" in navy. False shows both
		// messages in red.
		if (unmodified) {
			builder.addNavyLabel(CertificateUtils.getSignText("SignatureNotModified"), cc.xyw(3, row, 3)); row+=2;
			builder.addNavyLabel(brokenText(unmodified), cc.xyw(3, row, 3)); row+=2;
		} else {
			builder.addRedLabel(CertificateUtils.getSignText("SignatureIsModified"), cc.xyw(3, row, 3)); row+=2;
			builder.addRedLabel(brokenText(unmodified), cc.xyw(3, row, 3)); row+=2;
		}
		builder.addSeparator(CertificateUtils.getSignText("ManagerCertInfo"), cc.xyw(1, row, 5)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("ManagerIssuer"), cc.xy(1, row));
		builder.addNavyLabel(CertificateStore.getIssuerCn(certificate), cc.xyw(3, row, 3)); row += 2;
		builder.addNavyLabel(CertificateStore.getIssuerOrganization(certificate), cc.xyw(3, row, 3)); row += 2;
		builder.addNavyLabel(CertificateStore.getIssuerEmail(certificate), cc.xyw(3, row, 3)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("ManagerIssued"), cc.xy(1, row));
		builder.addNavyLabel(CertificateStore.getNotBeforeDate(certificate), cc.xy(3, row)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("ManagerExpires"), cc.xy(1, row));
		// Expiry is judged against the signing date, not the current time. signingDate is set only
		// in valueChanged, so this form is built only after a selection. The certificate must be
		// an X509Certificate for the cast.
		if (signingDate.before(((X509Certificate)certificate).getNotAfter())) {
			builder.addNavyLabel(CertificateStore.getNotAfterDate(certificate), cc.xy(3, row));
		} else {
			builder.addRedLabel(CertificateUtils.getSignText("ManagerCertExp") + " " + CertificateStore.getNotAfterDate(certificate), cc.xyw(3, row, 3));
		}
		row += 2;
		builder.addLabel(CertificateUtils.getSignText("ManagerAlgo"), cc.xy(1, row));
		builder.addNavyLabel(CertificateStore.getSigAlgName(certificate), cc.xy(3, row)); row += 2;
		builder.addLabel(CertificateUtils.getSignText("ManagerVersion"), cc.xy(1, row));
		builder.addNavyLabel(CertificateStore.getVersionString(certificate), cc.xy(3, row)); row += 2;
		if (revoked)
			builder.addRedLabel(CertificateUtils.getSignText("CRLrevoked2"), cc.xyw(1, row, 5));
		// Row 29 is reserved even when the certificate is not revoked, so the import block keeps
		// rows 31 to 35.
		row += 2;

		// Import is offered only for certificates that are neither in the store nor revoked.
		if (!trusted && !revoked) {
			builder.addSeparator("", cc.xyw(1, row, 5)); row += 2;
			builder.addLabel(CertificateUtils.getSignText("SignatureImport"), cc.xyw(1, row, 5)); row += 2;
			// import button
			builder.add(createImportPanel(), cc.xyw(1, row, 3));
		}
		// return panel
		return builder.getPanel();
	}

	/**
	 * Show <code>JPanel</code> containing certificate details.
	 * @param detailForm the detail form
	 */
	private void showDetail(JPanel detailForm) {
		// Removing the previous scroll pane leaves exactly one component in CENTER.
		if (detailScroll != null) {
			detailPanel.remove(detailScroll);
		}
		detailScroll = new JScrollPane(detailForm);
		detailPanel.add(detailScroll, BorderLayout.CENTER);
		// revalidate lays out the panel again so the new form appears.
		detailPanel.revalidate();
	}

	/**
	 * Create panel showing import button.
	 */
	private JPanel createImportPanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"pref",
				"pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// import button
		builder.add(importButton, cc.xy(1, 1));
		// return button pannel
		return builder.getPanel();
	}

	/**
	 * Show Yes or No.
	 */
	private String yesNoText(boolean yes) {
		// handle positive case
		if (yes)
			return CertificateUtils.getSignText("SignatureYes");
		// Used for the "trusted" row.
		return CertificateUtils.getSignText("SignatureNo");
	}

	/**
	 * Show whether the signature is broken.
	 */
	private String brokenText(boolean intact) {
		// handle positive case
		if (intact)
			return CertificateUtils.getSignText("SignatureIsNotBroken");
		// A true flag yields the "not broken" text, matching how the unmodified field is used in
		// createDetailsForm.
		return CertificateUtils.getSignText("SignatureIsBroken");
	}
	
	/**
	 * Format signature timestamp.
	 * @param node the <code>CertNode</code> of a signature
	 * @return timestamp as string
	 */
	private String formatSignedDate(CertNode node) {
		// format date
		SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance();
		// return formatted date
		return dateFormat.format(node.getTimestamp());
	}


	/**
	 * Handle <code>List</code> selection.
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// skip if value is changing
		if (e.getValueIsAdjusting())
			return;
		// get List as event source
		JList list = (JList) e.getSource();
		// skip if no selection is made
		if (list.isSelectionEmpty())
			return;
		// single signatures has only CertNode for signature root
		if (singleSigner) {
			// get certificate
			certificate = this.signerInfo.getCertificate();
			// set interesting signature properties
			reasonIndex = signerInfo.getFlags();
			// Node properties map to state as follows: getFlags gives the reason index, isVerified
			// gives unmodified, isTimestampSet gives hasIntTime and isRevoked gives revoked.
			signedOnText = formatSignedDate(signerInfo);
			unmodified = signerInfo.isVerified();
			hasIntTime = signerInfo.isTimestampSet();
			signingDate = signerInfo.getTimestamp();
			revoked = signerInfo.isRevoked();
		} else {
			// Index 0 is the root signer, and any other index i selects child i-1, as
			// addSignerNames built the list.
			if (list.getSelectedIndex() == 0) {
				// get certificate
				certificate = this.signerInfo.getCertificate();
				// set interesting signature properties
				reasonIndex = signerInfo.getFlags();
				signedOnText = formatSignedDate(signerInfo);
				unmodified = signerInfo.isVerified();
				hasIntTime = signerInfo.isTimestampSet();
				signingDate = signerInfo.getTimestamp();
				revoked = signerInfo.isRevoked();
			} else {
				// get signature root node
				CertNode rootNode = this.signerInfo.getChild(list.getSelectedIndex()-1);
				// get certificate
				certificate = rootNode.getCertificate();
				// set interesting signature properties
				reasonIndex = rootNode.getFlags();
				signedOnText = formatSignedDate(rootNode);
				unmodified = rootNode.isVerified();
				hasIntTime = rootNode.isTimestampSet();
				signingDate = rootNode.getTimestamp();
				revoked = rootNode.isRevoked();
			}
		}
		// All state fields above must be set before the form is built, because createDetailsForm
		// reads them instead of the node.
		showDetail(createDetailsForm()); 
	}

	/**
	 * Handle button click to import a certificate.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the import button is handled here.
		if (importButton.equals(e.getSource())) {
			// handle valid certificates
			if (certificateUtils.addCertificate(certificate)) {
				Dialogs.showWarning(CertificateUtils.getSignText("ImportSuccess"));
			} else {
				Dialogs.showError(CertificateUtils.getSignText("SignatureInvalidCert"));
			}
			// The form is rebuilt whether or not the import succeeded, so the trust row and the
			// import block reflect the store.
			showDetail(createDetailsForm());
		}
	}
	
	/**
	 * Select certificate.
	 * @param cardName the certificate name
	 */
	public void selectSigner(String cardName) {
		// The value is matched against the subject names in the list, and the list scrolls to the
		// match.
		certList.setSelectedValue(cardName, true);
	}
	
	/**
	 * Select first certificate.
	 */
	public void selectFirst() {
		// certList exists only when the document has a signature, so it is null for the
		// no-signature and no-document views.
		if (certList != null && certList.getModel() != null && certList.getModel().getSize() > 0) {
			certList.setSelectedIndex(0);
		}
	}

}
