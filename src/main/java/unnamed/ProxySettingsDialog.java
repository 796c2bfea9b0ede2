/*
 * Edits proxy settings held in a PreferencesProxySettings object. The constructor creates the
 * widgets and then copies the stored values into them; doApply writes the widget values back and
 * calls saveSettings. The two check boxes drive updateEnabledState, which enables the host, port,
 * test button and credential fields according to the proxy and authentication choices. The test
 * button tries an HTTP and then an HTTPS connection through the entered proxy, and reports the
 * first failure or the overall success in a dialog.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.HeaderPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A dialog to configure HTTP proxy settings.
 *
 */
public class ProxySettingsDialog extends BaseDialog {

	/**
	 * Receives the cause of a failed proxy test at INFO level; the user sees only the localized
	 * error.
	 */
	private static final Logger LOG = Logger
            .getLogger(ProxySettingsDialog.class.getName());

    /**
     * Read once by loadSettings in the constructor and written only in doApply.
     */
    private PreferencesProxySettings settings;
    private JCheckBox proxyCheckBox;
    private JTextField hostField;
    private JFormattedTextField portField;
    private JCheckBox authCheckBox;
    private JTextField userField;
    private JPasswordField passwordField;
    private JButton testButton;

    /**
     * Widgets must exist before loadSettings fills them, so createWidgets runs first.
     */
    public ProxySettingsDialog() {
        createWidgets();

        settings = new PreferencesProxySettings();
        loadSettings();
    }

    private void createWidgets() {
        proxyCheckBox = new JCheckBox(getLocalizedText("usingProxy"));
        // A change to either check box re-runs updateEnabledState, so the dependent fields follow
        // the boxes while the user clicks.
        proxyCheckBox.addItemListener(event -> updateEnabledState());

        hostField = new JTextField();
        portField = new JFormattedTextField();
        authCheckBox = new JCheckBox(getLocalizedText("proxyAuthenticating"));
        authCheckBox.addItemListener(event -> updateEnabledState());
        userField = new JTextField();
        passwordField = new JPasswordField();
        testButton = new JButton(getLocalizedText("testProxySettings"));
        testButton.addActionListener(event -> runProxyTests());

        // Port text is parsed by ProxyPortFormatter: up to six digits become an Integer and
        // anything else becomes 0.
        portField.setFormatterFactory(new DefaultFormatterFactory(
                new ProxyPortFormatter(this)));
    }
    
    private void loadSettings() {
    	proxyCheckBox.setSelected(settings.isVisible());
    	hostField.setText(settings.getText());
    	portField.setText(String.valueOf(settings.getLevel()));
    	authCheckBox.setSelected(settings.isEnabled());
    	userField.setText(settings.getLink());
    	passwordField.setText(new String(settings.getChars()));
    	
    	// setSelected fires an item event only when the state actually changes, so this explicit
    	// call is still needed when a stored flag equals the box's initial unselected state.
    	updateEnabledState();
    }

    // Overridden Superclass Behavior
    // ------------------------------------------------------
    
    @Override
    protected void build() {
    	super.build();
    	setupFocusKeys();
    	setSize(this.initialSize);
    	pack();
    }
    
    @Override
	protected JComponent buildHeader() {
    	return new HeaderPanel(getLocalizedText("title"),
    			"                             ",
                Resources2.getIcon("proxy_big.icon"));
    }

    @Override
    protected JComponent buildContent() {
    	Component content = createContentPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(content, BorderLayout.CENTER);
        panel.add(buildButtonBarWithOKCancel(), BorderLayout.SOUTH);
        pack();
        return panel;
    }

    private Component createContentPanel() {
    	FormLayout layout = new FormLayout(
    			"10dlu, 3dlu, 10dlu, 3dlu, default:grow",
    			"pref, 6dlu, pref, 10dlu, pref, 12dlu:grow, pref");
    	PanelBuilder builder = new PanelBuilder(layout);
    	CellConstraints cc = new CellConstraints();
    	
    	// Columns 1 and 3 are 10dlu indents: the host panel spans all five columns, while the
    	// authentication panel starts at column 3 and so sits 13dlu further right. The growing row
    	// 6 takes spare height and keeps the separator at the bottom.
    	builder.add(createHostPanel(), cc.xyw(1,1,5));
    	builder.add(createAuthPanel(), cc.xyw(3,3,3));
    	builder.add(createTestPanel(), cc.xyw(1,5,5));
    	builder.addSeparator("", cc.xyw(1,7,5));
    	
    	return builder.getPanel();    	
    }
    
    private Component createTestPanel(){
    	FormLayout layout = new FormLayout("pref, 1dlu:grow", "pref");
    	PanelBuilder builder = new PanelBuilder(layout);
    	CellConstraints cc = new CellConstraints();
    	builder.add(testButton, cc.xy(1,1));
    	return builder.getPanel();
    }
    
    private Component createHostPanel(){
        FormLayout layout = new FormLayout(
                "pref, 3dlu, pref, 3dlu, 80dlu, 3dlu, pref, 3dlu, 25dlu",
                "pref, 3dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        
        // The check box spans all nine columns. The labels sit in columns 3 and 7, leaving column
        // 1 as an indent, with an 80dlu host field and a 25dlu port field.
        builder.add(proxyCheckBox, cc.xyw(1,1,9));
        builder.addLabel(getLocalizedText("proxyHost"), cc.xy(3,3));  //$NON-NLS-1$
        builder.add(hostField, cc.xy(5,3));
        builder.addLabel(getLocalizedText("proxyPort"), cc.xy(7,3));  //$NON-NLS-1$
        builder.add(portField, cc.xy(9,3));
        
        return builder.getPanel();
    }

    private Component createAuthPanel() {
        FormLayout layout = new FormLayout(
                "pref, 3dlu, pref, 3dlu, 80dlu, 3dlu, pref, 3dlu, 70dlu",
                "pref, 3dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        
        builder.add(authCheckBox, cc.xyw(1,1,9));
        builder.addLabel(getLocalizedText("proxyUser"), cc.xy(3,3));  //$NON-NLS-1$
        builder.add(userField, cc.xy(5,3));
        builder.addLabel(getLocalizedText("proxyPassword"), cc.xy(7,3));  //$NON-NLS-1$
        builder.add(passwordField, cc.xy(9,3));
        
        return builder.getPanel();
    }
    
    
    @Override
    protected UIFButton createCancelButton() {
    	// Keeps the superclass button and its behavior and replaces only the text with this
    	// dialog's localized label.
    	UIFButton button = super.createCancelButton();
    	button.setText(getLocalizedText("btnCancel"));
    	return button;
    }
    
    @Override
    protected UIFButton createOKButton(boolean allowCommit) {
    	UIFButton button = super.createOKButton(allowCommit);
    	button.setText(getLocalizedText("btnOK"));
    	return button;
    }
    
    @Override
    public void doApply() {
        // Every widget is written back whatever its enabled state, so the host and credentials are
        // kept even when the proxy box is off.
        settings.setEnabled(proxyCheckBox.isSelected());
        settings.setHost(hostField.getText());
        int port;
        try {
            port = Integer.parseInt(portField.getText());
        } catch (NumberFormatException e) {
            // Text that is not digits counts as 0, as the port formatter treats it.
            port = 0;
        }
        settings.setPort(port);
        settings.setAuthenticationEnabled(authCheckBox.isSelected());
        settings.setUser(userField.getText());
        settings.setPassword(passwordField.getPassword());
        settings.saveSettings();
    }


	@Override
	protected void resizeHook(JComponent content) {
	}    
    
    

    // Private Helper Code
    // -----------------------------------------------------

    static protected String getLocalizedText(String resourceKey) {
        // Keys follow DlgProxy.<key>.text in the Framework bundle; for example title reads
        // DlgProxy.title.text.
        return Resources.getString("Framework", "DlgProxy." + resourceKey //$NON-NLS-1$ //$NON-NLS-2$
                + ".text"); //$NON-NLS-1$
    }
    
    private void setupFocusKeys(){
        // Forward traversal keys: the existing forward keys plus
        // TAB and ENTER.
        Container contentPane = getContentPane();
        // The current key set is copied into a new HashSet before keys are added, so the traversal
        // keys already in force stay active.
        Set forwardKeys = 
          contentPane.getFocusTraversalKeys(
                                           KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS
                                           );
        Set newForwardKeys = new HashSet(forwardKeys);
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        // With ENTER as a forward key, pressing Enter in a field moves focus to the next
        // component.
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
        contentPane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,newForwardKeys);
        
        // Backward traversal keys: the existing backward keys plus
        // shift TAB.
        Set backwardKeys = 
          contentPane.getFocusTraversalKeys(
                                           KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS
                                           );
        Set newBackwardKeys = new HashSet(backwardKeys);
        // SHIFT_MASK makes this Shift+TAB.
        newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_MASK));
        contentPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,newBackwardKeys);
    }
    
    /**
     * The credential fields need both boxes checked, and the authentication box itself follows the
     * proxy box. For example, proxy on and authentication off enables the test button, host, port
     * and authentication box but disables user and password.
     */
    private void updateEnabledState() {
        boolean proxyEnabled = proxyCheckBox.isSelected();
        boolean authEnabled = authCheckBox.isSelected();
        
        testButton.setEnabled(proxyEnabled);
        hostField.setEnabled(proxyEnabled);
        portField.setEnabled(proxyEnabled);
        authCheckBox.setEnabled(proxyEnabled);
        userField.setEnabled(proxyEnabled && authEnabled);
        passwordField.setEnabled(proxyEnabled && authEnabled);
    }
    
    private void runProxyTests() {
        try  {
            // The wait cursor stays up during both blocking connection attempts; the finally block
            // restores the default cursor on every exit, including the early returns after a
            // failure.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The test URL can be overridden by a system property. Integer.parseInt is inside
                // the try, so a port that is not a number is reported as a failed HTTP test rather
                // than thrown.
                HttpConnector.connectThroughProxy(
                        System.getProperty("snapform.proxytest.http.url", "http://www.google.com/"), //$NON-NLS-1$
                        false, hostField.getText(),
                        Integer.parseInt(portField.getText()),
                        authCheckBox.isSelected(), userField.getText(),
                        passwordField.getPassword());
            } catch (Throwable e) {
                // Any Throwable ends the test here: the cause is logged, a localized error is
                // shown, and the HTTPS step is skipped.
                LOG.log(Level.INFO, "HTTP proxy test failed", e); //$NON-NLS-1$
                Dialogs.showError(getLocalizedText("http.test.failed")); //$NON-NLS-1$
                return;
            }
            try {
                // Runs only after the HTTP test succeeded, passing true where that call passed
                // false, together with the HTTPS test URL.
                HttpConnector.connectThroughProxy(
                        System.getProperty("snapform.proxytest.https.url", "https://license.vendor.example/"), //$NON-NLS-1$
                        true, hostField.getText(),
                        Integer.parseInt(portField.getText()),
                        authCheckBox.isSelected(), userField.getText(),
                        passwordField.getPassword());
            } catch (Throwable e) {
                LOG.log(Level.INFO, "HTTPS proxy test failed", e); //$NON-NLS-1$
                Dialogs.showError(getLocalizedText("https.test.failed")); //$NON-NLS-1$
                return;
            }
            // Reached only when both connections succeeded; the success message is shown through
            // the warning dialog.
            Dialogs.showWarning(
                    getLocalizedText("tests.succeeded")); //$NON-NLS-1$
        } finally {
            setCursor(null);
        }
    }    
}
