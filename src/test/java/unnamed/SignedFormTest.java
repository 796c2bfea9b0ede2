package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import standin.net.LoopbackSntpServer;

/**
 * A form is signed through the program's sign path (choose the certificate and give the password,
 * drag the signing area on the page, Sign &amp; Save) with the time from a loopback SNTP server;
 * the signature shows on the page at once; reopened, it verifies, and a changed value breaks it.
 */
public class SignedFormTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        TestCertificates.init();
        LoopbackSntpServer ntp = new LoopbackSntpServer(0);
        System.setProperty("snapform.ntp.host", "127.0.0.1");
        System.setProperty("snapform.ntp.port", String.valueOf(ntp.getPort()));
        SwingUtilities.invokeAndWait(Workbench::startApplication);
    }

    @Test
    public void signedFormVerifiesOnReopenAndBreaksOnChange() throws Exception {
        CertificateStore store = CertificateStore.getInstance();
        store.importPkcsFile(TestCertificates.SIGNER_PFX, TestCertificates.PASSWORD);
        store.reloadCertStore();
        Certificate cert = CertificatesTest.signer(store);

        File f = tmp.newFile("signed.qdf");
        try (OutputStream out = new FileOutputStream(f)) {
            assertTrue(ModelFormBuilder.newForm().writeTo(out));
        }
        MainModule module = DialogsTest.openForm(f);

        // choose the certificate, give the password, confirm the reason and go to the page
        CertificateDialog d = DialogsTest.open("eSign", CertificateDialog.class);
        JTable table = DialogsTest.find(d, JTable.class, t -> t.getModel() instanceof CertificateGridModel);
        SwingUtilities.invokeAndWait(() -> {
            CertificateGridModel model = (CertificateGridModel) table.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (model.getCertificate(i).equals(cert)) {
                    table.setRowSelectionInterval(i, i);
                }
            }
        });
        JPasswordField pw = DialogsTest.find(d, JPasswordField.class, p -> p.isShowing());
        SwingUtilities.invokeAndWait(() -> pw.setText(new String(TestCertificates.PASSWORD)));
        String ok = CertificateUtils.getSignText("OK");
        DialogsTest.click(DialogsTest.find(d, javax.swing.AbstractButton.class,
                b -> ok.equals(b.getText()) && b.isShowing()));
        DialogsTest.clickAndWait(d, ok);
        assertTrue(module.isWaitCursor());

        // drag the signing area on the page
        ReportPane page = DialogsTest.find(Workbench.getActiveView(), ReportPane.class, p -> true);
        SwingUtilities.invokeAndWait(() -> {
            mouse(page, MouseEvent.MOUSE_PRESSED, 40, 40);
            mouse(page, MouseEvent.MOUSE_DRAGGED, 140, 90);
        });
        SwingUtilities.invokeLater(() -> mouse(page, MouseEvent.MOUSE_RELEASED, 140, 90));

        CertificateDialog sign = DialogsTest.waitFor(CertificateDialog.class, CertificateDialog.class);
        String signSave = CertificateUtils.getSignText("SignSaveSign");
        SwingUtilities.invokeLater(DialogsTest.find(sign, javax.swing.AbstractButton.class,
                b -> signSave.equals(b.getText()) && b.isShowing())::doClick);
        DialogsTest.clickAndWait(DialogsTest.waitFor(JDialog.class, JOptionPane.class),
                UIManager.getString("OptionPane.okButtonText"));
        DialogsTest.waitUntil(() -> !sign.isShowing());
        // the new signature shows on the page at once
        assertNotNull(DialogsTest.find(page, CertificateIcon.class, c -> true, false));

        DocumentData reopened = DocumentData.readFromDocument(f);
        assertNotNull(reopened);
        reopened.signCheck(true);
        CertNode signature = reopened.getSignatures();
        assertEquals(cert, signature.getCertificate());
        assertTrue(signature.isTimestampSet());
        assertTrue(reopened.getSignatures().isEnabled());
        assertTrue(reopened.getSignatures().isLocked());
        assertFalse(reopened.getSignatures().isHidden());

        reopened.getValues().getItem("text").applyValue("changed");
        reopened.signCheck(true);
        assertFalse(reopened.getSignatures().isEnabled());
    }

    private static void mouse(ReportPane page, int id, int x, int y) {
        page.dispatchEvent(new MouseEvent(page, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }
}
