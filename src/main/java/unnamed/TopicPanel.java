/*
 * Column of topic labels that reports which topic is selected to a listener given at construction,
 * using the label's key as the action command. A TopicLabel calls select, this panel deselects the
 * previous label, and the listener is notified.
 */
package unnamed;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class TopicPanel extends JPanel {
    private static final ImageIcon managerIcon =
	    Resources2.getIcon("manager.icon");
    private static final ImageIcon importIcon =
	    Resources2.getIcon("import.icon");
    private static final ImageIcon signatureIcon =
	    Resources2.getIcon("signature.icon");
    private static final ImageIcon certIcon =
	    Resources2.getIcon("cert.icon");
    private static final ImageIcon certInfoIcon =
	Resources2.getIcon("certinfo.icon");

    private TopicLabel managerTopic;
    private TopicLabel importTopic;
    private TopicLabel signTopic;
    private TopicLabel signatureTopic;
    private TopicLabel certInfoTopic;

    private ActionListener listener;
    /**
     * Holds the most recently selected label, or null before any selection.
     */
    private TopicLabel selected = null;
    
    public TopicPanel(ActionListener listener) {
	this.listener = listener;
	setOpaque(true);
	setBackground(Color.WHITE);
	createTopics();
    }

    private void createTopics() {
	managerTopic = new TopicLabel(this,
	    CertificateUtils.getSignText("TopicManager"),
	    managerIcon,
	    "MANAGER"); 
	importTopic = new TopicLabel(this,
	    CertificateUtils.getSignText("TopicImport"),
	    importIcon,
	    "IMPORT"); 
	signTopic = new TopicLabel(this,
	    CertificateUtils.getSignText("TopicSign"),
	    signatureIcon,
	    "SIGN"); 
	signatureTopic = new TopicLabel(this,
	    CertificateUtils.getSignText("TopicSignature"),
	    certIcon,
	    "SIGNATURE"); 
	certInfoTopic = new TopicLabel(this,
	    CertificateUtils.getSignText("TopicCertInfo"),
	    certInfoIcon,
	    "CERT_INFO"); 
    }

    public JComponent buildView() {
	FormLayout layout = new FormLayout(
	    // 1         2          3
	    "1dlu, fill:pref:grow, 1dlu",
	    // 1     2             3             4             5             6
	    "1dlu, pref:grow,    pref:grow,    pref:grow,    pref:grow,    pref:grow,    1dlu");

	// Passing this panel makes the builder lay components out directly into it.
	DefaultFormBuilder builder =
	    new DefaultFormBuilder(layout, this);
	CellConstraints cc = new CellConstraints();

        // Rows 2 to 5 hold four labels, and the last grow row stays empty.
        builder.add(signTopic, cc.xy(2, 2));
        builder.add(signatureTopic, cc.xy(2, 3));
	builder.add(importTopic, cc.xy(2, 4));
        builder.add(managerTopic, cc.xy(2, 5));

	// Returns a scroll pane around this panel instead of the panel itself.
	return new JScrollPane(this);
   }

    /**
     * Indices 0 to 4 choose a label, and any other index does nothing; for example, 2 selects the
     * import topic.
     */
    public void selectTopic(int index) {
	switch (index) {
	case 0:
	    signTopic.select();
	    break;
	case 1:
	    signatureTopic.select();
	    break;
	case 2:
	    importTopic.select();	    
	    break;
	case 3:
	    managerTopic.select();
	    break;
	case 4:
	    certInfoTopic.select();
	    break;
	}
    }

    public void select(TopicLabel button) {
	clearSelection();
	selected = button;
	// The listener receives this panel as the source, id 0, and the label key, such as "SIGN", as
	// the action command.
	listener.actionPerformed(new ActionEvent(
	    this, 0, button.getKey()));
    }

    public void clearSelection() {
	if (selected != null) {
	    selected.deselect();
	}
    }

    /**
     * Returns the selected label's display text, with '|' turned into spaces, or an empty string
     * when nothing is selected.
     */
    public String getSelectedKey() {
	if (selected != null) {
	    return selected.getPlainText();
	}
	return "";
    }
}
