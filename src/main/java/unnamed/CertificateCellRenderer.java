package unnamed;

import java.awt.Component;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Render certificates in <code>JList</code> according to their status.
 */
class CertificateCellRenderer extends DefaultListCellRenderer {

	/**
	 * The renderer reads signerInfo, singleSigner and the icons from this panel rather than from
	 * the list value.
	 */
	final SignaturePanel owner;

	CertificateCellRenderer(SignaturePanel owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Initialize certificate details.
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// allowed certificate status
		boolean validSig = false;
		boolean validTime = false;
		boolean revoked = false;

		// get signature and certificate for list selection
		Date now = new Date();
		// This uses the same index mapping as the panel: the root is at 0 and child index - 1 is
		// anywhere else.
		if (owner.singleSigner) {
			validSig = owner.signerInfo.isVerified();
			// The time is treated as valid only when the timestamp lies in the past and the node
			// is locked.
			validTime = now.after(owner.signerInfo.getTimestamp())
					&& owner.signerInfo.isLocked();
			revoked = owner.signerInfo.isRevoked();
		} else if (index == 0) {
			validSig = owner.signerInfo.isVerified();
			validTime = now.after(owner.signerInfo.getTimestamp())
					&& owner.signerInfo.isLocked();
			revoked = owner.signerInfo.isRevoked();
		} else {
			CertNode node = owner.signerInfo.getChild(index - 1);
			validSig = node.isVerified();
			validTime = now.after(node.getTimestamp()) && node.isLocked();
			revoked = node.isRevoked();
		}
		// initialize label and set icon
		JLabel label = (JLabel) super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);
		// set appropriate icon according to certificate status
		if ((!validTime) && !revoked) {
			// An invalid time wins over the signature state unless the certificate is revoked. A
			// revoked certificate always gets the error icon.
			label.setIcon(owner.warningIcon);
		} else if (revoked) {
			label.setIcon(owner.errorIcon);
		} else
			label.setIcon(validSig ? owner.okIcon : owner.brokenIcon);
		return label;
	}

}
