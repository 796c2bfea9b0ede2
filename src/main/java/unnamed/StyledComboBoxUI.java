/*
 * Combo box UI that builds a PopupList popup and an ArrowButton and hands each to the combo box.
 * The combo box must be a SmartComboBox, because both methods cast to it.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

class StyledComboBoxUI extends BasicComboBoxUI {
    protected ComboPopup createPopup() {
        PopupList popup = new PopupList(comboBox);
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        ((SmartComboBox) comboBox).setPopup(popup);
        
        return popup;
    }
    
    protected JButton createArrowButton() {
        final ArrowButton arrowButton = new ArrowButton(this);
        ((SmartComboBox) comboBox).setArrowButton(arrowButton);
        
        // The arrow button's hover flag follows the mouse entering and leaving it.
        arrowButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent event) {
                arrowButton.setHover(true);
            }
            
            public void mouseExited(MouseEvent event) {
                arrowButton.setHover(false);
            }
        });
        
        return arrowButton;
    }
    
    /// Constants
    
    static final Color hoverColor = new Color(128, 128, 128, 64);
}
