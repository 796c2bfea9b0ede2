/*
 * Steps the user through a purchase flow on a CardPanel with three cards: a notice that the
 * document is not saved, a browser card, and a feedback card with a read-only response area. The
 * constructor opens on the notice only when the module is modified, and otherwise goes straight to
 * the browser card. Continue on the notice card defers continueAfterSave through ContinueTask,
 * which saves the document and moves on, or cancels the dialog if saving fails. showCard keeps
 * currentCard in step with the visible card, and actionPerformed reads it to choose the next step.
 */
package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.panels.CardPanel;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.HeaderPanel;
import com.beltavia.app.tool.MainModule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class PurchaseDialog extends BaseDialog implements ActionListener {

    private MainModule		module;
    private CardPanel		cards;
    private UIFButton		cancelButton;
    private UIFButton		continueButton;
    private UIFButton		finishButton;
    private JTextArea		responseArea;
    /**
     * Index last passed to showCard: 0 for the notice, 1 for the browser card, 2 for feedback.
     */
    private int				currentCard = 0;
    private JComponent		sendDataPanel;

    public PurchaseDialog(MainModule module) {
    	this.setTitle(getLocalizedText("DialogTitle"));
        this.module = module;
        // Buttons and cards must exist before showCard changes their visibility.
        createComponents();
        if(this.module.isModified())
        	showCard(0);
        else
        	showCard(1);        	
    }


    private void createComponents() {
        // Read-only and word-wrapped; it is shown inside the feedback card's scroll pane.
        responseArea = new JTextArea();
        responseArea.setEditable(false);
        responseArea.setLineWrap(true);
        responseArea.setWrapStyleWord(true);
        cancelButton = new UIFButton(getLocalizedText("btnCancel"));
        continueButton = new UIFButton(getLocalizedText("btnContinue"));
        finishButton= new UIFButton(getLocalizedText("btnFinish"));
        cancelButton.addActionListener(this);
        continueButton.addActionListener(this);
        finishButton.addActionListener(this);
        
        sendDataPanel = Dialogs.createMessageComponent(getLocalizedText("SendData"));
        sendDataPanel.setVisible(module.getDocumentViewer().isSendDataEnabled());
        cards = new CardPanel();
        // These names are the keys that showCard uses to switch cards.
        cards.add(createPurchasePanel(),"purchase");
        cards.add(createBrowserPanel(),"browser");
        cards.add(createFeedbackPanel(),"feedback");
    }

    private void showCard(int nr) {
    	switch(nr){
    		// Cards 0 and 1 hide only the finish button; card 2 leaves finish as the only footer
    		// button by hiding cancel and continue.
    		case(0): finishButton.setVisible(false); cards.showCard("purchase"); break;
    		case(1): finishButton.setVisible(false); cards.showCard("browser"); break;
    		case(2): {
    			finishButton.setVisible(true); 
    			cancelButton.setVisible(false);
    			continueButton.setVisible(false);
    			cards.showCard("feedback"); 
    			break;
    		}
    	}
    	currentCard = nr;
    }
    
    
    public JComponent buildContent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(cards,BorderLayout.CENTER);
        panel.add(createFooter(),BorderLayout.SOUTH);
        setDefaultButton(null);
        pack();

        return panel;
    }
 

    static protected String getLocalizedText(String resourceKey) {
        return Resources.getString("Framework", "dlgPayment." + resourceKey
                + ".text");
    }

    protected JComponent buildHeader() {
         String title = getLocalizedText("headerTitle");
         String description = getLocalizedText("headerText");
    	    return new HeaderPanel(title, description,
                Resources2.getIcon("prop_e_filing.icon"));

    }

    protected JComponent createPurchasePanel() {
            FormLayout layout = new FormLayout(
                        "fill:pref, 4dlu, pref:grow",       //Spalte
                        "pref, 4dlu, pref, 4dlu, pref, 4dlu"  // Zeile
            );
             PanelBuilder builder = new PanelBuilder(layout);
             CellConstraints cc = new CellConstraints();

             builder.setBorder(Borders.DIALOG_BORDER);
             // y steps by two, so components land on the pref rows 1, 3 and 5 and the 4dlu rows
             // stay as gaps.
             int y = 1;
             builder.add(Dialogs.createMessageComponent(getLocalizedText("FileNotSaved")),
                            cc.xyw(1, y, 3));
             y = y + 2;
             builder.addLabel(getLocalizedText(""), cc.xy(1,y));
             y = y + 2;
             builder.addLabel(getLocalizedText(""), cc.xy(1,y));
             return builder.getPanel();
    }

    protected JComponent createBrowserPanel() {
        // A single growing cell with nothing added gives an empty panel for the browser card.
        FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
        return new PanelBuilder(layout).getPanel();
    }
    
    protected JComponent createFeedbackPanel() {
        // The response area gets at least 60dlu of height and takes any extra space.
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 4dlu, fill:60dlu:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(getLocalizedText("Responce"), cc.xy(1, 1));
        builder.add(new JScrollPane(responseArea), cc.xy(1, 3));
        return builder.getPanel();
    }


    private JComponent createFooter() {
        FormLayout layout = new FormLayout("fill:pref:grow", "4dlu, pref, 4dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator("", cc.xy(1, 2));
        builder.add(createButtonBar(),cc.xy(1, 4));
        return builder.getPanel();
    }

    private JComponent createButtonBar() {
        ButtonBarBuilder b = new ButtonBarBuilder();
        // The glue pushes the buttons to the right; only cancel and continue are separated by a
        // related gap.
        b.addGlue();
        b.addFixed(cancelButton);
        b.addRelatedGap();
        b.addFixed(continueButton);
        b.addFixed(finishButton);
        return b.getPanel();
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(cancelButton)) {
            doCancel();
        } else if (e.getSource().equals(continueButton)) {
            // The work is queued with invokeLater, so it runs on the event thread after this
            // event's handling ends. On card 1 the queued task does nothing, and on card 2 the
            // button is hidden.
            if(this.currentCard == 0) //first Card
                SwingUtilities.invokeLater(new ContinueTask(this));
            else if(currentCard == 1)
            	SwingUtilities.invokeLater(new NoOpTask(this));
        } else if (e.getSource().equals(finishButton)) {
            doAccept();
        } 
    }


    /**
     * On a successful save it shows the browser card; otherwise it shows the localized error and
     * then cancels the dialog.
     */
    final void continueAfterSave() {
        if(trySave())
        	showCard(1);
        else {
            Dialogs.showError(
                    getLocalizedText("UnableToSaveFile"));
            doCancel();
            return;
        }
    }

    /**
     * Returns true without saving when nothing is modified. Otherwise it returns the result of
     * saveDocument, and commits edits quietly only after a successful save.
     */
    private boolean trySave() {
    	if(module.isModified()) { 
    		boolean saved =  module.saveDocument(); //save module if modified
    		if(saved){ 
    			module.commitEditsQuietly();   //commit if save successful					
    		}
    		return saved;
    	}
    	else
    		return true; //is already saved
    }

}
