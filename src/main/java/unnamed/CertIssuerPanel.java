/*
 * Wraps a certificate issuer name in a clickable label. Clicking it cancels the owning settings
 * dialog and then opens a CertificateDialog for the same name string.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.ActionLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class CertIssuerPanel {
	private ActionLabel label;
	final DocumentSettingsDialog owner;
	
	public CertIssuerPanel(DocumentSettingsDialog _owner, final String cn) {
		this.owner = _owner;
		this.label =  new ActionLabel(cn);
		this.label.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					owner.doCancel();
					// The dialog opens through invokeLater, so it appears only after the current
					// click event, including the owner's cancel, has finished.
					SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								new CertificateDialog(1, cn).open();
							}
						}
					);
				}
			}
		);
	}
	public JComponent buildPanel() {
		FormLayout layout = new FormLayout
			("pref",
			 "pref");

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(this.label, cc.xy(1,1));
		builder.getPanel().setOpaque(false);
		return builder.getPanel();
	}
}
