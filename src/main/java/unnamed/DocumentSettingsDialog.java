/*
 * Shows the current document's form settings read-only in a tabbed dialog. The tabs are identity,
 * security, e-filing only when e-filing is allowed, RDF metadata, and certificates only when a
 * signature with a certificate exists. The constructor takes the settings, form and signature node
 * from the module's document, then loadInfo builds one InfoSection per metadata group and
 * loadCertificates flattens the signature node into certificateList. The tab builders read these
 * fields, so they must be filled before buildContent runs. Most tabs are a FormLayout grid inside
 * a transparent, borderless scroll pane, with value labels drawn in dark blue.
 */
package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.ActionLabel;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.MainModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class DocumentSettingsDialog extends BaseDialog{
	protected SecurityProperties docSettings;
	protected Project form;
	protected XmpDocument metadata;
	protected CertificateStore certificateStore;
	/**
	 * Root node of the document's signatures; when null, certificateList stays null and no
	 * certificate tab is built.
	 */
	protected CertNode signature;
	/**
	 * One InfoSection per metadata group, in the same order as metadata.
	 */
	protected ArrayList infoSections;
	/**
	 * Certificates shown on the certificate tab: the root certificate first, then one per direct
	 * child node. It is null when there is no signature node and empty when the root has no
	 * certificate.
	 */
	protected ArrayList certificateList;
	protected MainModule module;

	/**
	 * Creates a new DocumentSettingsDialog object.
	 */
	public DocumentSettingsDialog(MainModule _module) {
		super();
		this.setTitle(translate("DialogTitle"));

		this.module = _module;
		this.docSettings = module.getDocument().getForm().getSettings();
		this.form = module.getDocument().getForm();
		this.certificateStore = CertificateStore.getInstance();
		this.signature = module.getDocument().getSignatures();
		// Both loaders read fields assigned just above (form, module, signature), so they must
		// stay after those assignments.
		loadInfo();
		loadCertificates();
	 }

	/**
	 * Creates a label showing yes or no.
	 * 
	 * @param booleanValue The value to show
	 * 
	 * @return The Label containing the text value
	 */
	private static JLabel createBooleanLabel(boolean booleanValue) {
		// Both branches use the same dark blue (0,0,128) as createLabel; only the translated Yes
		// or No text differs.
		if (booleanValue) {
			JLabel label = new JLabel(translate("Yes"));
			label.setForeground(new Color(0,0,128));
			return label;
		}

		JLabel label = new JLabel(translate("No"));
		label.setForeground(new Color(0,0,128));
		return label;
	}

	/**
	 * Also used by InfoSection for titles and values. Values are drawn in dark blue (0,0,128),
	 * while captions added through addLabel keep the default color.
	 */
	static JLabel createLabel(String content) {
		JLabel label = new JLabel(content);
		label.setForeground(new Color(0,0,128));
		return label;
	}

	/**
	 * The tabs fill the center and the close button bar sits below them.
	 */
	public JComponent buildContent() {
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(buildTabs(), BorderLayout.CENTER);
		holder.add(buildButtonBarWithClose(), BorderLayout.SOUTH);
		pack();

		return holder;
	}

	/**
	 * @return the tabbed component layered on the topmost panel 
	 */
	private JComponent buildTabs() {
		JTabbedPane tab = new JTabbedPane();
		// Passing true adds the printing section to the identity tab.
		tab.add(translate("Identity"),buildIdentityPanel(true));
		tab.add(translate("Security"),buildSecurityPanel());
		// The e-filing tab exists only when e-filing is allowed, so the positions of the
		// later tabs depend on this flag.
		if (docSettings.isEfilingAllowed()) {
			tab.add(translate("EFiling"),buildEFilingPanel());
		}
		tab.add(translate("RDFMetadata"),buildRdfPanel());
		// certificateList is non-null here, because loadCertificates creates it whenever signature
		// is non-null.
		if (signature != null && !signature.hasNoCertificate())
			tab.add(translate("Certificate"),buildCertificatePanel());
		System.err.println(tab.getPreferredSize());
		return tab;
	}

	/**
	 * @return the component holding the identity
	 */
	public JComponent buildIdentityPanel(boolean showPrintInfo) {
		// Columns 2 and 4 hold captions and values, with spacer columns between them. Content sits
		// on even rows: row 2 is the identity separator, rows 4 to 14 the six fields, row 16 the
		// printing separator, and rows 18 and 20 the two printing flags. Rows 15 to 20 stay in the
		// layout even when showPrintInfo is false, so their fixed spacer rows still add height.
		FormLayout layout = new FormLayout
			("2dlu, right:pref, 4dlu, fill:pref:grow",
			 "4dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu," 
			 +"pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,8dlu, pref, 4dlu"
			 + ", pref, 2dlu, pref");

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		// The link text is the certificate file value; on click the listener reads the value again
		// from docSettings and opens it with BrowserLauncher.
		ActionLabel qmapActionLabel =  new ActionLabel(docSettings.getCertificateFile());
		qmapActionLabel.setForeground(new Color(0,0,128));
		qmapActionLabel.addActionListener(
			new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
												 BrowserLauncher.open(docSettings.getCertificateFile());
											 }
			 }
		);
		
		
		builder.addSeparator(translate("IdentityOptions"), cc.xyw(2, 2, 3)).setOpaque(false);
		
		builder.addLabel(translate("LicensedTo"), cc.xy(2, 4));
		builder.add(createLabel(docSettings.getCreator()), cc.xy(4, 4));
		builder.addLabel(translate("HomeURL"), cc.xy(2, 6));
		builder.add(qmapActionLabel, cc.xy(4,6));
		builder.addLabel(translate("HomeEMail"), cc.xy(2, 8));
		builder.add(createLabel(docSettings.getProducerEmail()), cc.xy(4,8));
		builder.addLabel(translate("FormID"), cc.xy(2, 10));
		builder.add(createLabel(docSettings.getFormId()), cc.xy(4,10));
		builder.addLabel(translate("Version"), cc.xy(2, 12));
		builder.add(createLabel(docSettings.getFormVersion()), cc.xy(4,12));
		builder.addLabel(translate("ExpiryDate"), cc.xy(2, 14));
		builder.add(createLabel(docSettings.getCreationDateText()), cc.xy(4,14));

		if(showPrintInfo) {
			builder.addSeparator(translate("Printing"), cc.xyw(2, 16, 3)).setOpaque(false);
		
			builder.addLabel(translate("PrintFitTo")+":", cc.xy(2, 18));
			builder.add(createBooleanLabel(docSettings.isSigningEnabled()), cc.xy(4,18));
			builder.addLabel(translate("PrintDuplex")+":", cc.xy(2, 20));
			builder.add(createBooleanLabel(docSettings.isPrintDuplex()), cc.xy(4,20));
			// The dialog border is set only in this branch, so a panel built with showPrintInfo
			// false has no border.
			builder.setBorder(Borders.DIALOG_BORDER);
		}
		
		builder.getPanel().setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane();
		// Fixed 250 by 250 preferred size; larger content scrolls by 50 pixels per unit in either
		// direction.
		scrollPane.setPreferredSize(new Dimension(250,250));
		scrollPane.setViewportView(builder.getPanel());
		
		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		
		// Both the viewport and the scroll pane are made non-opaque so the non-opaque form panel
		// shows the background behind it.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		return scrollPane;
    }

	/**
	 * Builds the tab listing the security options.
	 * 
	 * @return the scrollable security panel
	 */
	private JComponent buildSecurityPanel() {
		// Two caption/value pairs of columns: 2 and 4 on the left, 6 and 8 on the right, split by
		// a 30dlu gap in column 5. Each pair fills rows 4 to 16 with seven entries, and the
		// separator spans columns 2 to 8 (width 7). The layout defines 28 rows, and rows past 16
		// hold nothing.
		FormLayout layout = new FormLayout
			("2dlu, right:pref, 4dlu, pref, 30dlu, right:pref,"
				+"4dlu, pref:grow",
			 "4dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu, pref,"
			 +"2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,"
			 +"2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,"
			 +"2dlu, pref, 2dlu, pref");

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		ActionLabel qmapActionLabel =  new ActionLabel(docSettings.getCertificateFile());
		qmapActionLabel.addActionListener(
			new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
												 BrowserLauncher.open(docSettings.getCertificateFile());
											 }
			 }
		);
		builder.addSeparator(translate("SecurityOptions"), cc.xyw(2, 2, 7)).setOpaque(false);
		
		builder.addLabel(translate("AllowWrite"), cc.xy(2, 4));
		builder.add(createBooleanLabel(docSettings.isFillInAllowed()), cc.xy(4,4));

		builder.addLabel(translate("AllowPrint"), cc.xy(2, 6));
		builder.add(createBooleanLabel(docSettings.isPrintAllowed()), cc.xy(4,6));
		
		builder.addLabel(translate("AllowPrintValues"), cc.xy(2, 8));
		builder.add(createBooleanLabel(docSettings.isPrintValuesAllowed()), cc.xy(4, 8));

		builder.addLabel(translate("AllowSave"), cc.xy(2, 10));
		builder.add(createBooleanLabel(docSettings.isSaveAllowed()), cc.xy(4,10));

		builder.addLabel(translate("AllowSaveAs"), cc.xy(2, 12));
		builder.add(createBooleanLabel(docSettings.isSaveAsAllowed()), cc.xy(4,12));

		builder.addLabel(translate("AllowXMLExport"), cc.xy(2, 14));
		builder.add(createBooleanLabel(docSettings.isXmlExportAllowed()), cc.xy(4,14));

		builder.addLabel(translate("AllowXMLImport"), cc.xy(2, 16));
		builder.add(createBooleanLabel(docSettings.isXmlImportAllowed()), cc.xy(4,16));

		// The right-hand pair starts again at row 4, level with the first left-hand entry.
		builder.addLabel(translate("AllowBinaryExport"), cc.xy(6, 4));
		builder.add(createBooleanLabel(docSettings.isBinaryExportAllowed()), cc.xy(8,4));

		builder.addLabel(translate("AllowBinaryImport"), cc.xy(6, 6));
		builder.add(createBooleanLabel(docSettings.isBinaryImportAllowed()), cc.xy(8,6));

		builder.addLabel(translate("ImportCompatible"), cc.xy(6, 8));
		builder.add(createBooleanLabel(docSettings.isCompatibleImportAllowed()), cc.xy(8, 8));

		builder.addLabel(translate("AllowEFile"), cc.xy(6, 10));
		builder.add(createBooleanLabel(docSettings.isEfilingAllowed()), cc.xy(8,10));

		builder.addLabel(translate("AllowEFileIncomplete"), cc.xy(6,12));
		builder.add(createBooleanLabel(docSettings.isIncompleteEfilingAllowed()), cc.xy(8,12));

		builder.addLabel(translate("AllowEFileIncomplete"), cc.xy(6,14));
		builder.add(createBooleanLabel(docSettings.isAccessibilityAllowed()), cc.xy(8, 14));

		builder.addLabel(translate("AllowToSaveIncomplete"), cc.xy(6,16));
		builder.add(createBooleanLabel(docSettings.isIncompleteSaveAllowed()), cc.xy(8,16));

		builder.setBorder(Borders.DIALOG_BORDER);
		
		builder.getPanel().setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane();
		// The preferred width is the form's own width so both column pairs fit side by side; only
		// the height is fixed at 250.
		scrollPane.setPreferredSize(new Dimension(builder.getPanel().getPreferredSize().width,250));
		scrollPane.setViewportView(builder.getPanel());

		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		return scrollPane;
    }

	/**
	 * Builds the tab listing the e-filing options.
	 * 
	 * @return the scrollable e-filing panel
	 */
	private JComponent buildEFilingPanel() {
		// Row 4 holds the recipient name and row 6 the description.
		FormLayout layout = new FormLayout("2dlu, right:pref, 4dlu,"
											   +" fill:pref:grow",
										   "4dlu, pref, 4dlu, pref, 2dlu, pref");

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.addSeparator(translate("EFilingOptions"), cc.xyw(2, 2, 3)).setOpaque(false);
		
		builder.addLabel(translate("RecipientName"), cc.xy(2, 4));
		builder.add(createLabel(docSettings.getEfilingRecipient()), cc.xy(4,4));

		// The caption is aligned right and top so it stays level with the first line when the
		// description is taller than one line.
		builder.addLabel(translate("eFilingDescription"), cc.xy(2, 6,"r,t"));
		builder.add(
			Dialogs.createMessageComponent(docSettings.getEfilingDescription(),true), cc.xy(4,6))
		.setForeground(new Color(0,0,128));

		builder.setBorder(Borders.DIALOG_BORDER);
		builder.getPanel().setOpaque(false);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(250,250));
		scrollPane.setViewportView(builder.getPanel());

		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		return scrollPane;
    }

	private JComponent buildRdfPanel() {
		// The layout starts with no rows. Rows are appended below and then addressed by number:
		// row 1 is the 4dlu gap, row 2 the separator and row 3 the growing info panel. Changing
		// the appendRow order shifts these numbers.
		FormLayout layout = new FormLayout
			("fill:pref:grow",
			 "");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setBorder(Borders.DIALOG_BORDER);
		builder.appendRow("4dlu");
		builder.nextLine();
		builder.appendRow("pref");
		builder.nextLine();
		builder.addSeparator(translate("RDFMetadataOptions"), cc.xy(1, 2)).setOpaque(false);
		builder.appendRow("fill:pref:grow");
		
		// The info panel brings its own scroll pane, so only the metadata list scrolls while the
		// separator above it stays in place.
		builder.add(buildInfoPanel(), cc.xy(1, 3));
		
		builder.getPanel().setOpaque(false);;
		return builder.getPanel();
	}
	
	private JComponent buildInfoPanel() {
		FormLayout layout = new FormLayout("fill:pref:grow","");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		InfoSection current;
		// Each section is followed by an 8dlu gap row, and a separator is appended after every
		// section except the last. With three sections, separators follow the first and second
		// only; with none, the scroll pane wraps an empty panel.
		for (int i=0; i<infoSections.size(); i++) {
			current = (InfoSection)infoSections.get(i);
			JComponent sectionPanel = current.buildPanel();
			builder.append(sectionPanel);
			builder.appendRow("8dlu");
			builder.nextLine();
			if (i < infoSections.size()-1) {
				builder.appendSeparator();
			}
		}
		
		builder.getPanel().setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(250,250));
		scrollPane.setViewportView(builder.getPanel());
		
		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		return scrollPane;
	}

	/**
	 * Sections read their title and entries from metadata by index, so the mapping must be
	 * applied before the sections are created.
	 */
	private void loadInfo() {
		metadata = new XmpDocument(form.getMetadata());
		metadata.applyMapping(module.getDocumentViewer());
		infoSections = new ArrayList();
		// Index i matches the metadata group order. Each InfoSection constructor reads
		// owner.metadata at once, so metadata must be assigned and mapped before this loop.
		for (int i=0; i<metadata.getCount(); i++) {
			infoSections.add(new InfoSection(this, i));
		}
	}

	private void loadCertificates() {
		// With no signature node, certificateList stays null and buildTabs skips the certificate
		// tab.
		if (signature == null) return;
		certificateList = new ArrayList();
		// A root node without a certificate leaves the list empty.
		if (signature.getCertificate() == null) return;
		certificateList.add(signature.getCertificate());
		if (signature.getChildCount() > 0) {
			CertNode currentNode;
			// Only direct children are visited, in index order, so the list is the root
			// certificate followed by one certificate per child; deeper nodes are not included.
			for (int i=0; i<signature.getChildCount(); i++) {
				currentNode = signature.getChild(i);
				certificateList.add(currentNode.getCertificate());
			}
		}
	}
	/**
	 * Same row scheme as buildRdfPanel: row 1 is a 4dlu gap and row 2 the separator. The
	 * certificate entries are then appended after it in list order.
	 */
	private JComponent buildCertificatePanel() {
		FormLayout layout = new FormLayout
			("fill:pref:grow",
			 "");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setBorder(Borders.DIALOG_BORDER);
		builder.appendRow("4dlu");
		builder.nextLine();
		builder.appendRow("pref");
		builder.nextLine();
		builder.addSeparator(translate("Certificate"), cc.xy(1, 2)).setOpaque(false);
		if ((certificateList.size()) > 0) {
			for (int i=0; i<certificateList.size(); i++) {
				builder.append(buildCertificateEntry((X509Certificate)certificateList.get(i)));
			}
		}
		builder.getPanel().setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(250,250));
		scrollPane.setViewportView(builder.getPanel());

		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		return scrollPane;
	}
	/**
	 * The issuer name from CertificateStore.getIssuerCn becomes the link text; clicking it cancels
	 * this dialog and then opens the certificate dialog.
	 */
	private JComponent buildCertificateEntry(X509Certificate certificate) {
		CertIssuerPanel certIssuerPanel = new CertIssuerPanel(this,
			CertificateStore.getIssuerCn(certificate));
		FormLayout layout = new FormLayout
			("pref, 4dlu, pref:grow",
			 "pref");

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		builder.addLabel(translate("CertIssuer"), cc.xy(1, 1));
		builder.add(certIssuerPanel.buildPanel(), cc.xy(3, 1));

		builder.getPanel().setOpaque(false);
		return builder.getPanel();
	}

	/**
	 * Keys are looked up in the Framework bundle under the dialog prefix, so "Yes" becomes
	 * dlgDocSettings.Yes.text.
	 */
	protected static String translate(String key) {
		return Resources.getString("Framework","dlgDocSettings."+key+".text");
	}
}
