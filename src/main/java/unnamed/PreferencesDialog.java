/*
 * Shows the preferences dialog: a header, the settings form from a PreferencesPanel, and a footer
 * with OK and Cancel plus, when the workbench is idle, a clickable proxy status label. The panel
 * is made in the constructor, so its controls show the settings as they were then. doApply() hands
 * back to the panel to write the controls into the settings.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.ActionLabel;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.AppSettings;
import com.beltavia.app.tool.HeaderPanel;
import com.beltavia.app.tool.Workbench;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class PreferencesDialog extends BaseDialog {

	// Preset model:
	private AppSettings settings;
	/**
	 * One instance serves both buildContent and doApply, so the controls shown are the ones
	 * applied.
	 */
	private PreferencesPanel preferencesPanel;
	private ActionLabel proxyStatusLabel;

	/**
	 * Constructs a PreferencesDialog using the given settings.
	 *
	 * @param settings
	 *            the settings to browse and change
	 */
	public PreferencesDialog(AppSettings settings) {
		this.settings = settings;
		this.preferencesPanel = new PreferencesPanel(this.settings);
		this.proxyStatusLabel = new ActionLabel(proxyStatusText());
		proxyStatusLabel.addActionListener(event -> {
			// The label refresh runs only after open() returns, so its text is recomputed from the
			// proxy state left by that dialog.
			SwingUtilities.invokeLater(() -> {
				new ProxySettingsDialog().open();
				proxyStatusLabel.setText(proxyStatusText());
			});
		});
	}// PreferencesDialog

	private String proxyStatusText() {
		// Creates a fresh PreferencesProxySettings on each call and picks the active or inactive
		// text from its isVisible() result.
		if (new PreferencesProxySettings().isVisible())
			return Resources.getString("Framework", "DlgProxy.StatusActive.text"); //$NON-NLS-1$  //$NON-NLS-2$
		else
			return Resources.getString("Framework", "DlgProxy.StatusNotactive.text"); //$NON-NLS-1$  //$NON-NLS-2$
	}

	// Customized initialize logic ********************************************

	@Override
	protected void build() {
		super.build();
		// Focus keys and size are set after super.build() so they act on the built content pane;
		// pack() then sizes the window to its contents' preferred size.
		configureFocusKeys();
		setSize(initialSize);
		pack();
	}

	// Implementing Abstract Methods ******************************************

	@Override
	protected JComponent buildHeader() {
		return new HeaderPanel(localize("Preferences"), "                             ", //$NON-NLS-1$  //$NON-NLS-2$
				Resources2.getIcon("preferences.icon")); //$NON-NLS-1$
	}

	@Override
	protected JComponent buildContent() {
		JComponent checkBoxPanel = preferencesPanel.buildPanel();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(checkBoxPanel, BorderLayout.CENTER);
		panel.add(buildFooter(), BorderLayout.SOUTH);
		pack(); // preferred size
		return panel;
	}

	private JComponent buildFooter() {
		JComponent buttonBar = super.buildButtonBarWithOKCancel();
		// The button bar's own border is moved onto the whole footer, so the proxy label and the
		// buttons share one outer margin.
		Border bbBorder = buttonBar.getBorder();
		buttonBar.setBorder(null);
		// Three columns: proxy label, a growing gap, then the buttons at the right; when the
		// workbench is not idle, column one stays empty.
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref, 1dlu:grow, pref", "pref"));
		CellConstraints cc = new CellConstraints();
		if (Workbench.isIdle())
			builder.add(proxyStatusLabel, cc.xy(1, 1));
		builder.add(buttonBar, cc.xy(3, 1));
		builder.getPanel().setBorder(bbBorder);
		return builder.getPanel();
	}

	@Override
	protected UIFButton createCancelButton() {
		UIFButton button = super.createCancelButton();
		button.setText(localize("btnCancel")); //$NON-NLS-1$
		return button;
	}

	@Override
	protected UIFButton createOKButton(boolean close) {
		UIFButton button = super.createOKButton(close);
		button.setText(localize("btnOK")); // $NON-NLS-1$
		return button;
	}

	@Override
	public void doApply() {
		preferencesPanel.applySettings();
	}// doApply

	@Override
	protected void resizeHook(JComponent h) {
	}

	// Helper Code ************************************************************

	/**
	 * Looks up and returns a text from the properties file.
	 *
	 * @param key
	 *            the key that describes the localized message
	 * @return the localized text
	 */
	protected static String localize(String key) {
		// Builds keys such as Preferences.btnOK.text from "btnOK" in the Framework bundle.
		return Resources.getString("Framework", "Preferences." + key + ".text"); //$NON-NLS-2$
	}// localize

	/**
	 * Makes Tab and Enter move the focus forward and Shift+Tab move it
	 * backward, starting from the content pane's forward and backward
	 * traversal keys.
	 */
	private void configureFocusKeys() {
		Container delegate = getContentPane();
		// The set returned by getFocusTraversalKeys is unmodifiable, so it is copied before keys
		// are added.
		Set forwardKeys = new HashSet(
				delegate.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		delegate.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
		Set backwardKeys = new HashSet(
				delegate.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		delegate.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
	}

}
