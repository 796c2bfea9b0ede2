package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Manage CA certificates and digital signatures by importing, removing,
 * verifying and checking them.
 */
public class CertificateDialog extends BaseDialog implements Task,
		ActionListener {

	/** Reference to the main application module */
	private MainModule mainModule; 
	
	/** Certificate manager */
	private CertificateStore certificateStore;
	
	/** Signature checker and CA certificate importer */
	private CertificateVerifier signatureHelper;

	/** Navigator component */
	private JComponent sideComponent;

	/** Main view panel for switching content panels */
	private JComponent centerPanel;

	/** Content pane in the center panel */
	private JComponent contentPane;
	
	/** Title bar showing the current tab title */
	private TitleBar titleLabel;

	/** Navigator allowing to switch between different views */
	private TopicPanel navigator;

	/** Panel holding signing functionality */
	private SignatureDialog signPanel;
	
	/** Panel holding signature checker functionality */
	private SignaturePanel signatureView;
	
	/** Panel holding certificate importer functionality */
	private CertificateImportPage importPanel;
	
	/** Panel holding manager functionality */
	private CertManagerPanel managerPanel;

	/** Panel holding certificate information */
	private CertificateInfoPage infoPanel;

	/** Button to exit the dialog */
	private JButton closeButton;

	private List managerCerts;
	
	private List signerCerts;
	
	private List certsList;
	
	/** Index of the tab selected at startup */
	private int initialTab = 0;
	
	/** Shape entry to load into the sign panel */
	private ShapeEntry signTarget;

	/** Signer to select in the signature view */
	private String preselectedSigner;

	/**
	 * Create new certificate dialog showing manage view.
	 */
	public CertificateDialog() {
		// Tab 0 is shown with no sign target and no preselected signer.
		this(0);
	}

	/**
	 * Create new certificate dialog showing all tabs.
	 * @param signTarget the selected shape entry
	 */
	public CertificateDialog(ShapeEntry signTarget) {
		this(0, signTarget, null);
	}
	
	/**
	 * Create new certificate dialog.
	 * @param initialTab the default tab
	 */
	public CertificateDialog(int initialTab) {
		this(initialTab, null, null);
	}

	/**
	 * Create new certificate dialog.
	 * @param initialTab the default tab
	 * @param signer the signer to select
	 */
	public CertificateDialog(int initialTab, String signer) {
		this(initialTab, null, signer);
	}

	/**
	 * Create new certificate dialog.
	 * @param initialTab the default tab
	 * @param signTarget the selected shape entry
	 * @param signer the signer to select
	 */
	public CertificateDialog(int initialTab, ShapeEntry signTarget, String signer) {
		// All fields are assigned before initComponents, because the panels built there read
		// signTarget, mainModule and the stores.
		setTitle(CertificateUtils.getSignText("dlgTitle"));
		this.signTarget = signTarget;
		// set variables
		mainModule = Workbench.getMainModule();
		this.initialTab = initialTab;
		this.preselectedSigner = signer;
		// The dialog uses the shared store instance, so imports affect every user of it.
		certificateStore = CertificateStore.getInstance();
		signatureHelper = new CertificateVerifier(certificateStore);
		// initialize components
		initComponents();
	}

	/**
	 * Create navigator, certificate importer and signature detail components.
	 */
	private void initComponents() {
		BusyCursor.start();
		// action buttons
		closeButton = new JButton(CertificateUtils.getSignText("Close"));
		closeButton.addActionListener(this);
		// The manager, cross and trusted certificate lists are read here and handed to the panels,
		// which read them again each time their page is shown.
		managerCerts = CertificateUtils.getSortedCertificates(certificateStore);
		signerCerts = CertificateUtils.getSortedCrossCertificates(certificateStore);
		certsList = CertificateUtils.getSortedTrustedCertificates(certificateStore);
		// create components
		managerPanel = new CertManagerPanel(this, certificateStore, managerCerts, certsList);
		importPanel = new CertificateImportPage(certificateStore, signatureHelper);
		signPanel = new SignatureDialog(this, mainModule, signTarget, certificateStore, signatureHelper, signerCerts);
		// getDocument may return null, and SignaturePanel then shows its "no document" label.
		signatureView = new SignaturePanel(certificateStore, mainModule.getDocument());
		infoPanel = new CertificateInfoPage();
		// create navigator
		navigator = new TopicPanel(this);
		sideComponent = navigator.buildView();
		titleLabel = new TitleBar("Test title");
		// create view
		centerPanel = createBlankPanel();
		BusyCursor.stop();
	}

	/**
	 * Select navigator entry and set size.
	 * @see BaseDialog#build()
	 */
	@Override
	protected void build() {
		// initialTab is applied only here, after the dialog has been sized and packed.
		super.build();
		setSize(initialSize);
		pack();
		navigator.selectTopic(initialTab);
	}

	/**
	 * Create navigator panel and manager components.
	 * @see BaseDialog#buildContent()
	 */
	@Override
	public JComponent buildContent() {
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(createMainPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonBar(), BorderLayout.SOUTH);
		return contentPane;
	}

	/**
	 * Create main panel holding {@link TopicPanel} and center panel.
	 */
	public JComponent createMainPanel() {
		// initialize layout
		FormLayout layout = new FormLayout(
				"fill:75dlu, 8dlu, fill:pref:grow",
				"fill:pref, 4dlu, fill:pref:grow, 10dlu,pref, 4dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// components
		builder.add(sideComponent, cc.xywh(1, 1, 1, 3));
		builder.add(titleLabel, cc.xy(3, 1));
		builder.add(centerPanel, cc.xy(3, 3));
		builder.addSeparator("", cc.xyw(1, 5, 3));
		// return panel
		return builder.getPanel();
	}

	/**
	 * Create empty center panel.
	 */
	private JComponent createBlankPanel() {
		// initialize layout
		JPanel centerPanel = new JPanel(new BorderLayout());
		// The width of 650 fixes the preferred content width. The height of 1 leaves the height to
		// the growing layout row.
		centerPanel.setPreferredSize(new Dimension(650, 1));
		return centerPanel;
	}

	/**
	 * Create button bar.
	 */
	private JComponent createButtonBar() {
		ButtonBarBuilder builder = new ButtonBarBuilder();
		// help and close buttons
		builder.addFixed(createHelpButton("dlgCertificate.help"));
		builder.addGlue();
		builder.addUnrelatedGap();
		builder.addFixed(closeButton);
		// return button bar
		return builder.getPanel();
	}
	
	/**
	 * Show tab specified by pane.
	 * @param pane the top level pane to show
	 * @param title the tab title
	 */
	protected void showTab(AbstractPanelHolder pane, String title) {
		// Only one tab view is held in the center panel at a time.
		if (contentPane != null) {
			centerPanel.remove(contentPane);
		}
		titleLabel.setTitle(title);
		// createPanel is called on every switch, and refresh runs after the new view has been
		// added.
		contentPane = new JScrollPane(pane.createPanel());
		((JScrollPane)contentPane).getHorizontalScrollBar().setUnitIncrement(50);
		((JScrollPane)contentPane).getVerticalScrollBar().setUnitIncrement(50);
		centerPanel.add(contentPane, BorderLayout.CENTER);
		// refresh contents
		pane.refresh();
	}
	
	/**
	 * Handle navigator events and buttons.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Navigator commands are matched by string, and each branch returns after showing its tab.
		if (e.getActionCommand().equals("MANAGER")) {
					showTab(managerPanel, navigator.getSelectedKey());
					return;
		}
		if (e.getActionCommand().equals("IMPORT")) {
					showTab(importPanel, navigator.getSelectedKey());
					return;
		}
		if (e.getActionCommand().equals("SIGN")) {
					showTab(signPanel, navigator.getSelectedKey());
					// The sign target is loaded after the tab is shown, every time the tab is
					// selected.
					if (signTarget != null) {
						signPanel.loadEntry(signTarget);
					}
					return;
		}
		if (e.getActionCommand().equals("SIGNATURE")) {
					showTab(signatureView, navigator.getSelectedKey());
					// The preselected signer is applied each time this tab is shown. Without one,
					// the first signer is selected.
					if (preselectedSigner != null) {
						signatureView.selectSigner(preselectedSigner);
					} else {
						signatureView.selectFirst();
					}
					return;
		}
		if (e.getActionCommand().equals("CERT_INFO")) {
					showTab(infoPanel, navigator.getSelectedKey());
					return;
		}
		// close button
		if (closeButton.equals(e.getSource())) {
			doCancel();
			return;
		}
	}

	/**
	 * Select certificate importer tab.
	 * @see Task#execute()
	 */
	@Override
	public void execute() {
		// set certificate importer selected
		navigator.selectTopic(2);
		// Topic 2 is selected and the import panel is shown directly.
		showTab(importPanel, navigator.getSelectedKey());
	}

}
