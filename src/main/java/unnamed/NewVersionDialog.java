/*
 * Tells the user a newer version is required and offers a vendor link plus Update and Continue
 * buttons. The constructor sets the title and creates the controls, and buildContent later places
 * them in a message panel and a button bar. Update runs an UpdateChecker and then accepts the
 * dialog; Continue cancels it.
 */
package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.ActionLabel;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.UpdateChecker;
import com.beltavia.app.tool.Workbench;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class NewVersionDialog extends BaseDialog{

	private ActionLabel vendorLink;
	private UIFButton updateButton;
	private UIFButton continueButton;


	public NewVersionDialog(){
		//create and configure		
		setTitle(Workbench.getGlobals().getWindowTitle());
		// The buttons and link must exist before buildContent, which places them into the panels.
		initControls();
	}
	protected static String translate(String key) {
		return Resources.getString("Framework","dlgNeedNewVersion."+key+".text");
	}

	protected void build() {
		super.buildDialog(false);
	}

	private void initControls(){

		updateButton = new UIFButton(translate("btnUpdate"));
		updateButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onUpdate();
			}
		});
		
		continueButton = new UIFButton(translate("btnContinue"));
		continueButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onContinue();
			}
		});
				
		vendorLink = new ActionLabel(Workbench.getGlobals().getVendorURL());
		vendorLink.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				BrowserLauncher.open(Workbench.getGlobals().getVendorURL());
			}
		});	
	}

	public JComponent buildContent() {
		// build
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(buildMessagePanel(), BorderLayout.CENTER);
		holder.add(buildButtonBar(),    BorderLayout.SOUTH);
		this.pack();
		return holder;
	}


	/**
	 * The empty override drops any resizing the base class hook would do, leaving the size to
	 * pack().
	 */
	protected void resizeHook(JComponent panel) {
		//do nothing
	}



	private JComponent buildButtonBar(){
		
		JPanel buttonBar;
		// The button order depends on the platform: on Mac, Continue comes first and Update
		// second; elsewhere Update comes first.
		if(Utilities.IS_OS_MAC) {
			buttonBar = ButtonBarFactory.buildCenteredBar(continueButton,updateButton);
		}
		else{
			buttonBar = ButtonBarFactory.buildCenteredBar(updateButton,continueButton);
		}
		
		buttonBar.setOpaque(false);

		//add default button behaviour
		setDefaultButton(updateButton);
	
		return buttonBar;
	}


	/**
	 * Listener for the update button.
	 */
	private void onUpdate(){
		UpdateChecker checker = new UpdateChecker();
		// open link to new version, if available
		checker.checkForUpdate();
		// If a newer version is found, its release page opens; otherwise a not-ready notice is
		// shown.
		if(checker.isNewerVersion())
			checker.openReleasePage();
		else
			checker.showNotReady();
		// The dialog is accepted in either case, whatever the check found.
		this.doAccept();
	}

	/**
	 * Listener for the continue button.
	 */
	private void onContinue(){
		doCancel();
	}



	private JPanel buildMessagePanel(){

		// Row 1 holds the message, row 3 the centered vendor link, and row 4 adds 10dlu of space
		// at the bottom. The column is at least 100dlu wide.
		FormLayout layout = new FormLayout(
			"fill:max(100dlu;pref):grow",
			"pref, 4dlu, pref, 10dlu"
		);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.getPanel().setOpaque(false);

		CellConstraints cc = new CellConstraints();

		builder.add(
				Dialogs.createMessageComponent(translate("NewVersionRequired")),
				cc.xy(1, 1));
		builder.add(vendorLink, cc.xy(1,3, "c,c"));
		return builder.getPanel();
	}


}
