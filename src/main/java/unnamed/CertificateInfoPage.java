/*
 * Builds a fixed help page with three sections: certificates, their use and signing. Each section
 * is a titled separator above a message text from CertificateUtils.getSignText.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import com.beltavia.app.tool.Dialogs;

import javax.swing.JPanel;

/**
 * Holds no fields; the whole page is built in buildPanel.
 */
class CertificateInfoPage extends AbstractPanelHolder
{
//  CONSTRUCTORS
  public CertificateInfoPage()
  {
    super();
  }
  
//  METHODS
  /**
   * Creates the panel and adds the controls to it.
   * 
   * @return a JPanel with the controls contained in it.
   */
  @Override
  protected JPanel buildPanel()
  {
    // A single stretching column, with separators on rows 1, 5 and 9 and texts on rows 3, 7 and
    // 11, and 4dlu gaps between every row.
    FormLayout lay = new FormLayout("fill:pref:grow",
                                    "pref, 4dlu, pref, 4dlu, pref"
                                    +", 4dlu,pref, 4dlu, pref"
                                    +", 4dlu, pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.setBorder(Borders.DIALOG_BORDER);
    
    builder.addSeparator(CertificateUtils.getSignText("InfoSeparatorCert"), cc.xy(1,1));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("InfoCert")), cc.xy(1,3));

    builder.addSeparator(CertificateUtils.getSignText("InfoSeparatorUse"), cc.xy(1,5));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("InfoUse")), cc.xy(1, 7));

    builder.addSeparator(CertificateUtils.getSignText("InfoSeparatorSign"), cc.xy(1, 9));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("InfoSign")), cc.xy(1,11));

    return builder.getPanel();
  }
}
