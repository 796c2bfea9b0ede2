/*
 * Dialog that sends the current document to a recipient URL and shows the server's reply. The
 * constructor reads the URL from the settings' e-filing expression and builds three cards
 * (warning, info, feedback). It then either shows the info card for confirmation or goes straight
 * to the feedback card and starts sending. showStep swaps the card and the visible buttons and
 * records currentStep, which actionPerformed reads to decide what Continue does. startSend runs
 * the upload on a Worker and writes the reply or an error into htmlPane, and its finished callback
 * shows step 2 again so the Finish button reappears.
 */
package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.panels.CardPanel;
import com.jgoodies.swing.util.Worker;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.HeaderPanel;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.WebClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SendBackDialog extends BaseDialog implements ActionListener, HyperlinkListener {

	protected MainModule mainModule;
	protected SecurityProperties settings;
	private CardPanel cards;
	protected JEditorPane htmlPane;
	/**
	 * Index of the visible card (0 warning, 1 info, 2 feedback); actionPerformed reads it to route
	 * the Continue button.
	 */
	private int currentStep = 0;
	private UIFButton cancelButton;
	private UIFButton continueButton;
	private UIFButton finishButton;
	/**
	 * Built once in initComponents and placed on the info card; hidden unless the document viewer
	 * reports send-data enabled.
	 */
	private JComponent sendDataComponent;
    // The URL to which the document is posted.
    protected String recipientUrl = "";

	public SendBackDialog(final MainModule mainModule) {
		super();

		setTitle(text("DialogTitle"));

		this.mainModule = mainModule;
		this.settings = this.mainModule.getDocument().getSettings();
		initComponents();

		// Show the info page or just start
		// sending the document.
		if (settings.isSendInfoShown()) {
			// With the info page set to show, the user first confirms on it; otherwise sending
			// starts at once.
			showStep(1);
		} else {
			showStep(2);
			// Finish stays hidden while sending, until the worker's finished callback calls
			// showStep(2) again and reveals it.
			finishButton.setVisible(false);
			startSend();
		}
	}

	@Override
	protected boolean canClose() {
		return false;
	}

	private void initComponents() {

		// Get the recipient's URL from the e-filing URL expression.
		Object url = mainModule.getDocumentViewer().evaluateValue(settings.getEfilingUrlExpression());
		// Any non-String result leaves recipientUrl as the empty string.
		if (url instanceof String) {
			this.recipientUrl = (String) url;
		}

		htmlPane = (JEditorPane) HtmlPanes.createNormalPane(Color.WHITE);
		htmlPane.setContentType("text/html");
		htmlPane.setEditable(false);
		// Makes the HTML reader ignore charset meta tags in pages loaded into the pane.
		htmlPane.getDocument().putProperty("IgnoreCharsetDirective",
				Boolean.TRUE);
		htmlPane.addHyperlinkListener(this);
		// Placeholder shown on the feedback card until the reply or an error message replaces it.
		htmlPane.setText(text("Connecting"));

		cancelButton = new UIFButton(text("btnCancel"));
		continueButton = new UIFButton(text("btnContinue"));
		finishButton = new UIFButton(text("btnFinish"));
		cancelButton.addActionListener(this);
		continueButton.addActionListener(this);
		finishButton.addActionListener(this);
		// All three buttons start hidden; showStep decides which ones appear.
		finishButton.setVisible(false);
		cancelButton.setVisible(false);
		continueButton.setVisible(false);
		
        sendDataComponent = Dialogs.createMessageComponent(text("SendData"));
        sendDataComponent.setVisible(mainModule.getDocumentViewer().isSendDataEnabled());

		// These card names must match the ones passed to cards.showCard in showStep.
		cards = new CardPanel();
		cards.add(buildWarningPanel(), "warning");
		cards.add(buildInfoPanel(), "info");
		cards.add(buildFeedbackPanel(), "feedback");
	}

	/**
	 * Steps 0 and 1 show Cancel plus Continue, and step 2 shows Finish alone; any other value
	 * leaves the cards and buttons unchanged but is still stored in currentStep.
	 */
	protected void showStep(final int step) {
		switch (step) {
		case 0:
			finishButton.setVisible(false);
			cancelButton.setVisible(true);
			continueButton.setVisible(true);
			cards.showCard("warning");
			break;
		case 1:
			finishButton.setVisible(false);
			cancelButton.setVisible(true);
			continueButton.setVisible(true);
			cards.showCard("info");
			break;
		case 2:
			finishButton.setVisible(true);
			cancelButton.setVisible(false);
			continueButton.setVisible(false);
			cards.showCard("feedback");
			break;
		}
		currentStep = step;
	}

	// Overriding Superclass Behavior ******************************************

	@Override
	public JComponent buildContent() {
		JPanel prevContent = new JPanel(new BorderLayout());
		prevContent.add(cards, BorderLayout.CENTER);
		prevContent.add(buildFooter(), BorderLayout.SOUTH);
		setDefaultButton(null);
		pack();
		return prevContent;
	}

	// Internationalization helper **********************************************

	protected static String text(final String key) {
		// Builds the bundle key from the given key, e.g. text("btnCancel") reads
		// dlgSendBack.btnCancel.text from the Framework bundle.
		return Resources.getString("Framework", "dlgSendBack." + key
				+ ".text");
	}

	/**
	 * Overrides the superclass behavior - creates the dialog's header.
	 */
	@Override
	protected JComponent buildHeader() {
		String title = text("headerTitle");
		String msg1 = text("headerText");
		return new HeaderPanel(title, msg1,
				Resources2.getIcon("prop_e_filing.icon"));
	}

	// Page panel builders **********************************************

	protected JComponent buildWarningPanel() {
		FormLayout layout = new FormLayout("fill:pref:grow", "pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.setBorder(Borders.DIALOG_BORDER);

		int y = 1;
		builder.add(Dialogs.createMessageComponent(text("FileNotSaved")),
				cc.xy(1, y));

		return builder.getPanel();
	}

	protected JComponent buildInfoPanel() {
		// Thirteen rows: content sits at odd rows 1 to 13 with 4 or 8 dlu gaps at the even rows,
		// so each add advances y by 2.
		FormLayout layout = new FormLayout(
				"fill:max(150dlu;pref):grow", "pref, 4dlu, pref, "
						+ "8dlu, pref, 4dlu,"
						+ "pref, 8dlu, pref, 4dlu, pref," + " 4dlu, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		int y = 1;
		builder.addSeparator(text("Recipient"), cc.xy(1, y));
		y += 2;
		builder.addLabel(settings.getEfilingRecipient(), cc.xy(1, y));
		y += 2;
		builder.addSeparator(text("URL"), cc.xy(1, y));
		y += 2;
		// Only the scheme and host of the recipient URL are shown, not its path.
		builder.addLabel(hostOf(recipientUrl), cc.xy(1, y));
		y += 2;
		builder.addSeparator(text("Description"), cc.xy(1, y));
		y += 2;
		builder.add(Dialogs
				.createMessageComponent(settings.getEfilingDescription()), cc.xy(1, y));
		y += 2;
		builder.add(sendDataComponent, cc.xy(1, y));

		return builder.getPanel();
	}
    
    private String hostOf(String url) {
        int idx = url.indexOf("://");
        if (idx != - 1) {
            idx = url.indexOf("/", idx + 3);
            if (idx != -1) {
                return url.substring(0, idx);
            }
        }
        return url;
    }

	protected JComponent buildFeedbackPanel() {
		FormLayout layout = new FormLayout("fill:60dlu:grow", "fill:60dlu:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(new JScrollPane(htmlPane), cc.xy(1, 1));
		return builder.getPanel();
	}

	private JComponent buildFooter() {
		// Row 1 is a 4dlu gap above the button bar, which sits in row 2.
		FormLayout layout = new FormLayout("fill:pref:grow", "4dlu, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		int y = 2;
		builder.add(buildButtonBar(), cc.xy(1, y));

		return builder.getPanel();
	}

	private JComponent buildButtonBar() {
		ButtonBarBuilder builder = new ButtonBarBuilder();
		builder.addGlue();
		builder.addFixed(cancelButton);
		builder.addRelatedGap();
		builder.addFixed(continueButton);
		builder.addFixed(finishButton);
		return builder.getPanel();
	}

	// Event handling **********************************************************

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Cancel acts at any step, while Continue depends on currentStep; Finish is only visible
		// on step 2.
		if (e.getSource().equals(cancelButton)) {
			doCancel();
		} else if (e.getSource().equals(continueButton)) {
			// Step 0 moves to the info card through showInfoStep, so a subclass can change that
			// transition.
			if (currentStep == 0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showInfoStep();
					}
				});
			} else if (currentStep == 1) {
				// Step 1 means the user confirmed: switch to the feedback card first, then start
				// sending once pending events have been processed.
				showStep(2);
				finishButton.setVisible(false);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						startSend();
					}
				});
			}
		} else if (e.getSource().equals(finishButton)) {
			doAccept();
		}
	}

	/**
	 * May be overridden by subclasses.
	 */
	protected void showInfoStep() {
		showStep(1);
	}

	protected void startSend() {
		new Worker() {
			@Override
			public Object construct() {
				// The busy cursor started here is stopped in finished.
				BusyCursor.start(SendBackDialog.this);
				WebClient client = new WebClient();
                String file = null;
				try {
                    // Special-type documents are posted as a form built from their value map;
                    // others are written to a file via sendAs and uploaded, and that file is
                    // deleted in finally.
                    if (mainModule.getDocument().isSpecialType()) {
                        client.postForm(mainModule.getDocument().getValueMap(), recipientUrl);
                    } else {
                        file = mainModule.getDocument().sendAs(settings.getSendFileNameExpression());
                        client.uploadFile(file, recipientUrl);
                    }
					// The reply is loaded as a page if it parses as a URL, otherwise shown as HTML
					// text.
					loadUrl(client.getResponse());
				} catch (Throwable t) {
					// Any Throwable, errors included, is written into the feedback pane and also
					// shown in an error dialog.
					String errorMessage = text("UnableToSendFile") + " -> " + t.getMessage();
					htmlPane.setText(errorMessage);
                    Dialogs.showError(errorMessage);
				} finally {
                    try {
                        if (file != null) {
                            // Deletion failures are ignored so they cannot replace the send
                            // result.
                            new File(file).delete();
                        }
                    } catch (Exception ignore) {};
                }
				return null;
			}

			@Override
			public void finished() {
				// construct catches every Throwable, so this runs after success and failure alike
				// and makes Finish visible.
				showStep(2);
				BusyCursor.stop(SendBackDialog.this);
			}

		}.start(1);
	}

	@Override
	public void hyperlinkUpdate(final HyperlinkEvent evt) {
		try {
			// Only activated links open the browser; entered and exited events are ignored.
			if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				BrowserLauncher.openUrl(evt.getURL().toString());
			}
		} catch (NullPointerException e) {
			// evt.getURL() is null when the link cannot form a URL, and the resulting
			// NullPointerException becomes an error dialog.
			Dialogs.showError(text("HyperlinkError"));
		}
	}
    
    protected void loadUrl(String urlName) throws IOException {
        try {
            // Building a URL only tests whether the reply is one; an IOException from setPage
            // propagates to startSend's catch.
            new URL(urlName);
            htmlPane.setPage(urlName);
        } catch (MalformedURLException e) {
            htmlPane.setText(urlName);
        }
    }

}
