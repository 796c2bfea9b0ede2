/*
 * Lets the user pick a PKCS#12 (.pfx/.p12) file, a single certificate file or a CRL file, shows
 * what was read from it, and then hands it to the certificate store for import. Each pick fills
 * two containers below the three find buttons: crlContainer gets a header, and certContainer gets
 * either the password prompt or a details panel with cancel and import buttons. Any cancel or
 * finished import swaps both back to empty panels. The chosen path, the loaded certificate or CRL
 * and the password are kept in fields, so a find must run before its import. Chosen files are
 * copied into the store's security directory, and filePath is then repointed to the copy.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import com.beltavia.app.tool.Dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 * One instance listens to every button and to key presses in the password field, so a single
 * actionPerformed dispatches all clicks.
 */
class CertificateImportPage extends AbstractPanelHolder implements ActionListener, KeyListener 
{
//  VARIABLES
  private CertificateStore certManager;
  /**
   * The store supplies the security directory, file parsing and the import calls; the verifier
   * decides whether a parsed certificate or a PKCS#12 file may be imported.
   */
  private CertificateVerifier certValidator;
  
//  General   
  private Certificate certificate;
  /**
   * certificate is set by chooseCertFile or loadPkcs12 and read by the certificate details panel
   * and the JKS import; crl holds the first CRL of the last chosen CRL file.
   */
  private CRL crl;
  
  /**
   * Path of the last chosen file of any kind, repointed to its copy in the security directory once
   * a copy succeeds.
   */
  private String filePath;
  /**
   * Left holding the last alias enumerated by loadPkcs12, whether or not that alias is a key
   * entry.
   */
  private String alias = null;
  
// Password
  private char[] password = null;

//  Components
  private JComponent certView;
  /**
   * The component currently inside each container, remembered so the show methods can remove it
   * before adding the next one.
   */
  private JComponent crlView;
  
  /**
   * Created once in initComponents and placed by buildPanel; only their centre content changes
   * afterwards, so the page layout stays put.
   */
  private JPanel certContainer;
  private JPanel crlContainer;

//  GUI Controls  
  private JButton findPfxButton;
  private JButton findCertButton;
  private JButton importCertButton;
  private JButton cancelCertButton;

  /**
   * okButton and the Enter key in passwordField both submit the password by the same steps.
   */
  private JButton okButton;
  private JButton cancelPasswordButton;

  private JButton findCrlButton;
  private JButton importCrlButton;
  
  private JPasswordField passwordField;
  
//  CONSTRUCTORS
  
  public CertificateImportPage(CertificateStore certManager, CertificateVerifier certValidator)
  {
    super();
    this.certManager = certManager;
    this.certValidator = certValidator;
    // The controls are created here so that buildPanel, which clears passwordField and places the
    // two containers, finds them ready.
    initComponents();
  }
  
//  METHODS
  
//  Create GUI Controls
 
  private void initComponents()
  {
    // All three find buttons share one label key; actionPerformed tells them apart by object
    // identity, not by their text.
    findPfxButton = new JButton(CertificateUtils.getSignText("ImportFind"));
    findPfxButton.addActionListener(this);
    
    findCertButton = new JButton(CertificateUtils.getSignText("ImportFind"));
    findCertButton.addActionListener(this);
    
    importCertButton = new JButton(CertificateUtils.getSignText("ImportCert"));
    importCertButton.addActionListener(this);
    
    cancelCertButton = new JButton(CertificateUtils.getSignText("Cancel"));
    cancelCertButton.addActionListener(this);
    
    okButton = new JButton(CertificateUtils.getSignText("OK"));      
    okButton.addActionListener(this);
    
    cancelPasswordButton = new JButton(CertificateUtils.getSignText("Cancel"));
    cancelPasswordButton.addActionListener(this);

    findCrlButton = new JButton(CertificateUtils.getSignText("ImportFind"));
    findCrlButton.addActionListener(this);
    
    importCrlButton = new JButton(CertificateUtils.getSignText("ImportCrl"));
    importCrlButton.addActionListener(this);
    
    // Fifteen columns wide and echoing '*'; the key listener lets Enter submit the password
    // without clicking OK.
    passwordField = new JPasswordField(15);
    passwordField.setEchoChar('*');
    passwordField.addKeyListener(this);
    
    // Both containers start empty; showCrlView and showCertView put their content at
    // BorderLayout.CENTER.
    crlContainer = CertificateUtils.createBorderPanel();
    certContainer = CertificateUtils.createBorderPanel();
  }
  
  /**
   * Creates the panel and adds the controls to it.
   * 
   * @return a JPanel with the controls contained in it.
   */
  @Override
  protected JPanel buildPanel()
  {
    // Each rebuild of the page first empties the field and resets the stored password.
    clearPassword();

    // One stretching column; rows 1, 3 and 5 hold the find panel, crlContainer and certContainer,
    // with a 15dlu gap after the find panel and 4dlu between the containers.
    FormLayout lay = new FormLayout("fill:pref:grow",
                                    "pref, 15dlu, pref, 4dlu, pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.setBorder(Borders.DIALOG_BORDER);
    builder.add(createPrivateKeyPanel(), cc.xy(1, 1));
    builder.add(crlContainer, cc.xy(1, 3));
    builder.add(certContainer, cc.xy(1, 5));    
    return builder.getPanel();
  }
  
  private JPanel createPrivateKeyPanel()
  {
    // Three sections of separator, message and find button on rows 1-3, 5-7 and 9-11; column 3
    // holds each find button aligned right and bottom ('r,b') beside its text.
    FormLayout lay = new FormLayout("fill:pref:grow, 4dlu, pref",
                                    "pref, 2dlu, pref, 4dlu, pref"
                                    +", 2dlu,pref, 4dlu, pref, 2dlu, pref" );
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.addSeparator(CertificateUtils.getSignText("ImportPrvSeparator"), cc.xyw(1,1,3));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ImportPrvText")), cc.xy(1,3));
    builder.add(findPfxButton, cc.xy(3,3,"r,b"));

    builder.addSeparator(CertificateUtils.getSignText("ImportPubSeparator"), cc.xyw(1,5,3));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ImportPubText")), cc.xy(1,7));
    builder.add(findCertButton, cc.xy(3,7,"r,b"));

    builder.addSeparator(CertificateUtils.getSignText("ImportCrlSeparator"), cc.xyw(1,9,3));
    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ImportCrlText")), cc.xy(1,11));
    builder.add(findCrlButton, cc.xy(3,11,"r,b"));
    
    return builder.getPanel();
  }

  private JPanel createCertButtonPanel()
  {
    // Cancel on the left and import on the right, 4dlu apart in one row.
    FormLayout lay = new FormLayout("pref, 4dlu, pref",
                                    "pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.add(cancelCertButton, cc.xy(1,1));
    builder.add(importCertButton, cc.xy(3,1));
    
    return builder.getPanel();
  }
  
  private JPanel createCertDetailsPanel()
  {
    // Column 1 holds labels and column 3 values; the organization and email rows carry values
    // only, so they sit under the issuer's common name, and a 20dlu gap precedes the button row
    // 11.
    FormLayout lay = new FormLayout("fill:pref, 4dlu, pref:grow",
                                    "pref, 4dlu, pref, 4dlu, pref"
                                    +", 4dlu,pref, 4dlu, pref, 20dlu, pref" );
    StyledPanelBuilder builder = new StyledPanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.setBorder(Borders.DIALOG_BORDER);

    builder.addLabel(CertificateUtils.getSignText("ManagerIssuer"), cc.xy(1,1));
    // Every value on this panel is read from the certificate field, so that field must be set
    // before the panel is built.
    builder.addNavyLabel(CertificateStore.getIssuerCn(certificate), cc.xy(3,1));
    
    builder.addNavyLabel(CertificateStore.getIssuerOrganization(certificate), cc.xy(3,3));

    builder.addNavyLabel(CertificateStore.getIssuerEmail(certificate), cc.xy(3,5));

    builder.addLabel(CertificateUtils.getSignText("ManagerIssued"), cc.xy(1,7));
    builder.addNavyLabel(CertificateStore.getNotBeforeDate(certificate), cc.xy(3,7));

    builder.addLabel(CertificateUtils.getSignText("ManagerExpires"), cc.xy(1,9));
    builder.addNavyLabel(CertificateStore.getNotAfterDate(certificate), cc.xy(3,9));

    builder.add(createCertButtonPanel(),cc.xyw(1,11,3));

    return builder.getPanel();
  }
   
  private JPanel createCertHeaderPanel()
  {
    FormLayout lay = new FormLayout("fill:pref:grow",
                                    "pref");
    StyledPanelBuilder builder = new StyledPanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    // Holds only a titled separator; callers place it in crlContainer above the details in
    // certContainer, for certificates as well as for CRLs.
    builder.addSeparator(CertificateUtils.getSignText("ManagerCertInfo"), cc.xy(1,1));
    
    return builder.getPanel();
  }
  
  private JPanel createCrlButtonPanel()
  {
    FormLayout lay = new FormLayout("pref, 4dlu, pref",
                                    "pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    // The CRL panel reuses cancelCertButton, so cancelling here runs the same branch that empties
    // both views.
    builder.add(cancelCertButton, cc.xy(1,1));
    builder.add(importCrlButton, cc.xy(3,1));
    
    return builder.getPanel();
  }
  
  private JPanel createCrlDetailsPanel()
  {
    FormLayout lay = new FormLayout("fill:pref, 4dlu, pref:grow",
                                    "pref, 4dlu, pref, 4dlu, pref"
                                    +", 4dlu,pref, 20dlu, pref" );
    StyledPanelBuilder builder = new StyledPanelBuilder(lay);
    
    CellConstraints cc = new CellConstraints();

    builder.setBorder(Borders.DIALOG_BORDER);

    builder.addLabel(CertificateUtils.getSignText("CRLcrlIssuer"), cc.xy(1,1));
    // The values come from the crl field, which chooseCrlFile sets just before building this
    // panel.
    builder.addNavyLabel(CertificateStore.getCrlIssuerCn(crl), cc.xy(3,1));
    
    builder.addNavyLabel(CertificateStore.getCrlIssuerOrganization(crl), cc.xy(3,3));

    builder.addNavyLabel(CertificateStore.getCrlIssuerEmail(crl), cc.xy(3,5));

    builder.addLabel(CertificateUtils.getSignText("ManagerIssued"), cc.xy(1,7));
    builder.addNavyLabel(CertificateStore.getCrlNextUpdate(crl), cc.xy(3,7));

    builder.add(createCrlButtonPanel(),cc.xyw(1,9,3));

    return builder.getPanel();
  }

  private JPanel createCrlHeaderPanel()
  {
    FormLayout lay = new FormLayout("fill:pref:grow",
                                    "pref");
    StyledPanelBuilder builder = new StyledPanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.addSeparator(CertificateUtils.getSignText("CRLIssuerInfo"), cc.xy(1,1));
    
    return builder.getPanel();
  }

  private JPanel createPasswordPanel()
  {
    // Prompt and field share row 1; the cancel and OK buttons span both columns on row 3 after a
    // 10dlu gap.
    FormLayout lay = new FormLayout("pref, 4dlu, pref",
                                    "pref, 10dlu, pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();
    
    builder.setBorder(Borders.DIALOG_BORDER);

    builder.add(Dialogs.createMessageComponent(CertificateUtils.getSignText("ImportProvidePW")), cc.xy(1,1));
    builder.add(passwordField, cc.xy(3,1,"l,b"));
    builder.add(createPasswordButtonPanel(), cc.xyw(1,3,3));
    
    return builder.getPanel();
  }
  
  private JPanel createPasswordButtonPanel()
  {
    FormLayout lay = new FormLayout("pref, 4dlu, pref",
                                    "pref");
    PanelBuilder builder = new PanelBuilder(lay);
    CellConstraints cc = new CellConstraints();

    builder.add(cancelPasswordButton, cc.xy(1,1));
    builder.add(okButton, cc.xy(3,1));
    
    return builder.getPanel();
  }
  
//  Show selections in GUI components container 
  
  private void showCertView(JPanel component, boolean scroll)
  {
    // Removing the old view first leaves exactly one component in the container's centre.
    if (certView != null)
      certContainer.remove(certView);

    // With scroll the panel is wrapped in a new JScrollPane; the empty reset panels are passed
    // without it.
    if (scroll)
      certView = new JScrollPane(component);
    else
      certView = component;

    certContainer.add(certView, BorderLayout.CENTER);
    // revalidate makes Swing lay the container out again after the remove and add.
    certContainer.revalidate();
  }
  
  private void showCrlView(JPanel component)
  {
    if (crlView != null)
      crlContainer.remove(crlView);
    
    crlView = component;
    
    crlContainer.add(crlView, BorderLayout.CENTER);
    crlContainer.revalidate();
  }
  
//  Certificate file chooser
  
  private boolean importCertificate()
  {
    // Lower-casing makes the extension test case-insensitive: "C:\Keys\Me.P12" becomes
    // "c:\keys\me.p12" and takes the PKCS#12 branch, while any other name goes to the JKS branch.
    String path = filePath.toLowerCase();
    
    if (path.endsWith(".pfx") || path.endsWith(".p12"))
    {
      // When verification fails, false is returned before any file is copied or imported.
      if (!certValidator.verifyPkcsCertificates(new File(filePath), password))
      {
        Dialogs.showError(CertificateUtils.getSignText("ImportInvalid"));
        return false;        
      }
      Dialogs.showWarning(CertificateUtils.getSignText("ImportValid"));
      // The PKCS#12 file is copied into the security directory only after verification, and the
      // import then reads filePath, which names the copy unless the copy failed; the password is
      // the one read at OK or Enter.
      moveFileToConfigDir();
      certManager.importPkcsFile(new File(filePath), password);
    }
    else
    {
      // The JKS branch verifies the certificate chooseCertFile already parsed, not the file; that
      // file was copied when chosen, so filePath names the copy here.
      if (!certValidator.verifyJksCertificate(certificate))
      {
        Dialogs.showError(CertificateUtils.getSignText("ImportInvalid"));
        return false;        
      }
      Dialogs.showWarning(CertificateUtils.getSignText("ImportValid"));
      certManager.importJksFile(new File(filePath));
    }
    
    // Both branches end with the same success message and return true; only a failed verification
    // returns false.
    Dialogs.showWarning(CertificateUtils.getSignText("ImportSuccess"));
    return true;
  }

  private void chooseCertFile()
  {
    // Opens in the store's security directory and offers only files accepted by CertFileFilter,
    // since the accept-all filter is turned off.
    JFileChooser fileChooser = new JFileChooser(certManager.getSecurityDirectory());
    fileChooser.setDialogTitle(CertificateUtils.getSignText("ImportFileTitle"));
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(new CertFileFilter());
    
    if (fileChooser.showOpenDialog(null)== JFileChooser.APPROVE_OPTION)
    {
      // The file is parsed before it is copied into the security directory, so a file that
      // yields no certificate neither overwrites a file of its name there nor is deleted.
      filePath = fileChooser.getSelectedFile().getAbsolutePath();
      File file = new File(filePath);
      certificate = CertificateStore.loadCertificate(file);
      
      // If the file yields no certificate, an error is shown and the views stay unchanged.
      if (certificate == null)
      {
        Dialogs.showError(CertificateUtils.getSignText("ImportInvalid"));
        return;
      }
      moveFileToConfigDir();
    
      // The certificate header goes into crlContainer and the details, with cancel and import
      // buttons, into certContainer.
      showCrlView(createCertHeaderPanel());
      showCertView(createCertDetailsPanel(), true);
    }
  }

  private void choosePfxFile()
  {
    JFileChooser fileChooser = new JFileChooser(certManager.getSecurityDirectory());
    fileChooser.setDialogTitle(CertificateUtils.getSignText("ImportFileTitle"));
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(new PfxFileFilter());
    
    if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
    {
      filePath = fileChooser.getSelectedFile().getAbsolutePath();
      // Nothing is parsed yet: the PKCS#12 file is only opened once a password is entered, so the
      // password panel takes certContainer's place.
      showCertView(createPasswordPanel(), true);
    }
  }

  private void chooseCrlFile()
  {
    List crlList;

    JFileChooser fileChooser = new JFileChooser(certManager.getSecurityDirectory());
    fileChooser.setDialogTitle(CertificateUtils.getSignText("ImportFileTitle"));
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(new CrlFileFilter());
    
    fileChooser.setSelectedFile(null);
    
    if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
    {
      filePath = fileChooser.getSelectedFile().getAbsolutePath();
      // readCrlFile returns a list; only its first entry is kept in crl and shown, and an empty
      // list shows an error and leaves the views unchanged. The file is copied only when import is
      // pressed.
      crlList = certManager.readCrlFile(new File(filePath));
      
      if (crlList.size() > 0)
      {
        crl = (CRL) crlList.get(0);
        showCrlView(createCrlHeaderPanel());
        showCertView(createCrlDetailsPanel(), true);
      }
      else
        Dialogs.showError(CertificateUtils.getSignText("ImportInvalid"));
    }
  }
    
//  Get Certificate info from loaded PKCS12
  private boolean loadPkcs12()
  {
    try 
    {
      // The keystore is opened with the password read from passwordField; KeyStore.load throws
      // IOException when the password is wrong, and the last catch turns any IOException into the
      // wrong-password warning.
      InputStream is = new java.io.FileInputStream(filePath);
      KeyStore store = KeyStore.getInstance("pkcs12");
      store.load(is, password);
      is.close();

      Object iterator = null;
      Enumeration enumeration = store.aliases();
      
      // Every alias is visited; when several are key entries, the certificate of the last one
      // wins, taken as element 0 of its chain.
      while (enumeration.hasMoreElements())
      {
        alias = (String) enumeration.nextElement();
        
        if (store.isKeyEntry(alias))
        {
//          Get certificate path
          Certificate[] certPath = store.getCertificateChain(alias);
//          Get certificate
          certificate = certPath[0];
        }
      }                                              
    }
    catch (CertificateException e)
    {
      // These failures are only printed to standard output and return false, which makes the
      // caller empty both views.
      System.out.println("CertificateException in getPKCS12Info() " + e.getMessage());
      return false;
    }
    catch (NoSuchAlgorithmException e) 
    {
      System.out.println("NoSuchAlgorithmException in getPKCS12Info() " + e.getMessage());
      return false;
    }
    catch (FileNotFoundException e)
    {
      System.out.println("FileNotFoundException in getPKCS12Info() " + e.getMessage());
      return false;
    }
    catch (KeyStoreException e) 
    {
      System.out.println("KeyStoreException in getPKCS12Info() " + e.getMessage());
      return false;
    }
    catch (IOException e) 
    {
      Dialogs.showWarning(CertificateUtils.getSignText("ImportWrongPW"));          
      return false;
    }
    return true;
  }

  private void moveFileToConfigDir()
  {
    try 
    {
      File file = new File(filePath);
      // The copy keeps the file name, so an existing file of that name in the security directory
      // is overwritten.
      File newFile = new File(certManager.getSecurityDirectory(), file.getName());
      // Source already in the target directory: copying onto itself would truncate it
      if (newFile.getAbsoluteFile().equals(file.getAbsoluteFile()))
      {
        filePath = newFile.getAbsolutePath();
        return;
      }
  		FileInputStream input = new FileInputStream(file);
  		FileOutputStream output = new FileOutputStream(newFile);
  		int eof;
  		
  		// Copies one byte per read call until read returns -1 at end of file.
  		while ((eof = input.read()) != -1)
  			output.write(eof);
      
  		input.close();
  		output.close();  
      // The user's own file stays where it is; filePath is repointed to the copy only after a
      // full copy. On an IOException it keeps its old value.
      filePath = newFile.getAbsolutePath();
    }
    catch (IOException e)
    {
      System.err.println("IOException in moveFile() " + e.getMessage());
    }
  }
  
  private void readPassword()
  {
    // getPassword hands back the field's characters as a char array, kept until the next clear or
    // read.
    password = passwordField.getPassword();
  }
  
  private void clearPassword()
  {
    passwordField.setText("");
    // An empty array rather than null, so after a clear loadPkcs12 passes an empty, non-null
    // password.
    password = new char[0];
  }
  
  @Override
  public void keyPressed(KeyEvent event)
  {
    // Only Enter acts; it runs the same steps as the OK button, showing details on success and
    // empty views on failure.
    if (event.getKeyCode() == KeyEvent.VK_ENTER)
    {
      this.readPassword();
      
    if (loadPkcs12())
    {
      showCrlView(createCertHeaderPanel());
      showCertView(createCertDetailsPanel(), true);
      return;
    }
    
    showCrlView(CertificateUtils.createBorderPanel());
    showCertView(CertificateUtils.createBorderPanel(), false);                                                
    }
  }

  /**
   * Required by KeyListener; only keyPressed has behaviour.
   */
  @Override
  public void keyReleased(KeyEvent event) {}
  @Override
  public void keyTyped(KeyEvent event) {}
  
  @Override
  public void actionPerformed(ActionEvent event)
// The source object is responsible for firing the event
  {
    // Each branch compares the event source with one button and returns, so one click runs one
    // branch; the PFX find clears the old password before a new file is chosen.
    if (findPfxButton.equals(event.getSource()))
    {
      clearPassword();
      this.choosePfxFile();
      return;
    } 

    if (findCertButton.equals(event.getSource()))
    {
      this.chooseCertFile();
      return;
    } 
  
    if (importCertButton.equals(event.getSource()))
    {
      // Success and failure reset both views the same way; importCertificate has already shown its
      // own messages.
      if (!this.importCertificate())
      {
        showCrlView(CertificateUtils.createBorderPanel());
        showCertView(CertificateUtils.createBorderPanel(), false);  
        return;
      }
    
      showCrlView(CertificateUtils.createBorderPanel());
      showCertView(CertificateUtils.createBorderPanel(), false);  
      return;
    }
    
    if (cancelCertButton.equals(event.getSource()))
    {
      showCrlView(CertificateUtils.createBorderPanel());
      showCertView(CertificateUtils.createBorderPanel(), false);
      return;
    }

    if (okButton.equals(event.getSource()))
    {
      this.readPassword();
      
    // On a failed load the password panel is replaced by empty panels, so the file has to be
    // chosen again to retry.
    if (loadPkcs12())
    {
      showCrlView(createCertHeaderPanel());
      showCertView(createCertDetailsPanel(), true);
      return;
    }
    
    showCrlView(CertificateUtils.createBorderPanel());
    showCertView(CertificateUtils.createBorderPanel(), false);                                                
    return;
    }

    if (cancelPasswordButton.equals(event.getSource()))
    {
      showCrlView(CertificateUtils.createBorderPanel());
      showCertView(CertificateUtils.createBorderPanel(), false);
      return;
    }

    if (findCrlButton.equals(event.getSource()))
    {
      this.chooseCrlFile();
      return;
    }

    if (importCrlButton.equals(event.getSource()))
    {
      // The CRL file is copied into the security directory first, and then both stores are
      // reloaded.
      moveFileToConfigDir();
      // The success message and the emptied views come before the store reloads its revoked
      // serials and then its certificates.
      Dialogs.showWarning(CertificateUtils.getSignText("ImportCRLSuccess"));
      showCrlView(CertificateUtils.createBorderPanel());
      showCertView(CertificateUtils.createBorderPanel(), false);  
      certManager.loadRevokedSerials();
      certManager.reloadCertStore();
      return;
    }
  }
}
