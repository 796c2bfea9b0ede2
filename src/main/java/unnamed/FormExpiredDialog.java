package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.ActionLabel;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.Workbench;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A JOptionPane with some more predefined features.
 */
public final class FormExpiredDialog extends JOptionPane implements ActionListener{
	private String url = "";
	private String message = "";
	private ActionLabel downloadLink = null;

	
	
	/**
	 * Creates a FormExpiredDialog.
	 * @param url An optional string representing the url the user should go to in case of an expired version.
	 */
	public FormExpiredDialog(String url, String message) {
		super();

		this.url = url;

		// A null or empty message falls back to the translated "FormExpired" text.
		if(message==null || message.length()<=0)
			this.message = translate("FormExpired");
		else
			this.message = message;

		//create component or option pane
		setMessageType(WARNING_MESSAGE);
		// The message must be assigned before this call, because the panel embeds it.
		setMessage(buildMessagePanel());
		setOptionType(DEFAULT_OPTION);
	}
	
	
	//Labeloutput
	protected static String translate(final String key) {
		// Looks up the key in the "Framework" bundle as dlgFormExpired.<key>.text.
		return Resources.getString(
			"Framework",
			"dlgFormExpired." + key + ".text");
	}

	/**
	 * ActionListener interface for the downloadLink item
	 */
	public void actionPerformed(ActionEvent evt) {
		BrowserLauncher.open(url);
	}
	
	/**
	 * Show the action dialog and wait for events
	 */
	public void show() {
		// createDialog builds a modal dialog, so this call blocks until the user closes it.
		JDialog dialog = createDialog(Workbench.getCurrentFrame(),Workbench.getGlobals().getWindowTitle());
		dialog.show();
	}	
	
	
	private JPanel buildMessagePanel() {
		FormLayout layout = new FormLayout(
			"fill:max(60dlu;pref):grow",
			""
		);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.getPanel().setOpaque(false);
		builder.append(com.beltavia.app.tool.Dialogs.createMessageComponent(message));
		//only add download URL if set
		if (url.length() > 0) {
			downloadLink = new ActionLabel(url);
			downloadLink.addActionListener(this);
			
			builder.append(translate("DownloadNewForm"));
			builder.append(downloadLink);
		}
		
		return builder.getPanel();
	}
}
