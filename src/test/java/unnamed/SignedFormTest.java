package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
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
 * A revoked signer's stamp is still drawn on the page.
 * A certificate with a key is deleted from the open certificates dialog with its password.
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
        Certificate cert = importSigner(store);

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
        assertTrue(reopened.getSignatures().isVerified());
        assertTrue(reopened.getSignatures().isLocked());
        assertFalse(reopened.getSignatures().isRevoked());

        reopened.getValues().getItem("text").applyValue("changed");
        reopened.signCheck(true);
        assertFalse(reopened.getSignatures().isVerified());
    }

    /**
     * A form signed through the program's signer, whose certificate a revocation list in the store
     * then revokes, still has its stamp drawn on the page once the page is built after the check.
     */
    @Test
    public void revokedSignersStampIsDrawnOnThePage() throws Exception {
        CertificateStore store = CertificateStore.getInstance();
        Certificate cert = importSigner(store);
        File f = ModelFormBuilder.writeQdf(ModelFormBuilder.newForm(), tmp.newFile("revoked.qdf"));
        DocumentData doc = DocumentData.readFromDocument(f);
        CertificateVerifier signer = new CertificateVerifier(store);
        signer.setData(doc.getSignedBytes());
        assertTrue(signer.signData(store.getAlias(cert)));
        CertNode node = new CertNode();
        node.setCertificate(cert);
        node.setData(signer.getSignatureBytes());
        node.setBounds(new Rectangle(40, 40, 120, 50));
        doc.addSignature(node);
        assertTrue(doc.saveAs(f, false));

        File crl = new File(store.getSecurityDirectory(), "signer.crl");
        Files.copy(TestCertificates.SIGNER_CRL.toPath(), crl.toPath());
        store.loadRevokedSerials();
        try {
            // opening a signed form tells the result of the check; answer No
            Thread answer = new Thread(() -> {
                try {
                    DialogsTest.clickAndWait(DialogsTest.waitFor(JDialog.class, JOptionPane.class),
                            UIManager.getString("OptionPane.noButtonText"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            MainModule module = DialogsTest.openForm(f);
            answer.join();
            assertTrue(module.getDocument().getSignatures().isRevoked());
            // the page and its stamp are built after the answer, and the layout they queue ends first
            DialogsTest.waitUntil(() -> DialogsTest.find(Workbench.getActiveView(), CertificateIcon.class, c -> true, false) != null);
            SwingUtilities.invokeAndWait(() -> { });
            // a refresh builds the page's stamp again, now after the check
            ReportPane page = DialogsTest.find(Workbench.getActiveView(), ReportPane.class, p -> true);
            CertificateIcon first = DialogsTest.find(page, CertificateIcon.class, c -> true);
            SwingUtilities.invokeAndWait(module::refreshDocumentLater);
            DialogsTest.waitUntil(() -> DialogsTest.find(page, CertificateIcon.class, c -> c != first, false) != null);
            // the refresh that adds the new stamp, and the layout it queues, end before the page is measured
            SwingUtilities.invokeAndWait(() -> { });
            CertificateIcon stamp = DialogsTest.find(page, CertificateIcon.class, c -> true);
            BufferedImage image = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_ARGB);
            SwingUtilities.invokeAndWait(() -> page.paint(image.getGraphics()));
            int drawn = 0;
            for (int x = stamp.getX(); x < stamp.getX() + stamp.getWidth(); x++) {
                for (int y = stamp.getY(); y < stamp.getY() + stamp.getHeight(); y++) {
                    drawn += image.getRGB(x, y) >>> 24 == 0 ? 0 : 1;
                }
            }
            assertTrue("stamp not drawn", drawn > 0);
        } finally {
            crl.delete();
            store.loadRevokedSerials();
        }
    }

    /** Imports the signer's key file into the store and gives its certificate. */
    private static Certificate importSigner(CertificateStore store) {
        store.importPkcsFile(TestCertificates.SIGNER_PFX, TestCertificates.PASSWORD);
        store.reloadCertStore();
        return CertificatesTest.signer(store);
    }

    /**
     * Options, Certificates: a certificate with a key, imported while the dialog is open, shows on
     * its Certificates page. Deleting it asks for the password of its file, which import copied
     * into the store's folder under a name with capitals: a wrong one is refused with one warning,
     * the right one deletes it from the store and the list.
     */
    @Test
    public void deletingACertificateWithAKeyNeedsItsPassword() throws Exception {
        CertificateDialog d = DialogsTest.open("eSignature", CertificateDialog.class);
        try {
            CertificateStore store = CertificateStore.getInstance();
            File copy = new File(store.getSecurityDirectory(), "Other Key.p12");
            Files.copy(TestCertificates.OTHER_PFX.toPath(), copy.toPath());
            store.importPkcsFile(copy, TestCertificates.PASSWORD);
            int before = store.getAllCertificates().size();
            TopicLabel topic = DialogsTest.find(d, TopicLabel.class, t -> "MANAGER".equals(t.getKey()));
            SwingUtilities.invokeAndWait(topic::select);
            JTable table = DialogsTest.find(d, JTable.class, t -> t.isShowing());
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row(table), row(table)));
            DialogsTest.click(button(d, CertificateUtils.getSignText("ManagerDelete")));
            JPasswordField pw = DialogsTest.find(d, JPasswordField.class, p -> p.isShowing());
            javax.swing.AbstractButton ok = button(d, CertificateUtils.getSignText("OK"));

            SwingUtilities.invokeAndWait(() -> pw.setText("wrong"));
            SwingUtilities.invokeLater(ok::doClick);
            assertTrue("wrong password taken", warningClosed());
            assertFalse("a second warning", warningClosed());
            assertEquals(before, store.getAllCertificates().size());

            SwingUtilities.invokeAndWait(() -> pw.setText(new String(TestCertificates.PASSWORD)));
            SwingUtilities.invokeLater(ok::doClick);
            assertFalse("right password refused", warningClosed());
            assertEquals(before - 1, store.getAllCertificates().size());
            assertEquals(-1, row(table));
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    /**
     * Closes the warning that the events queued so far have shown, if any, and tells whether one
     * did (a modal dialog handles later events while it shows).
     */
    private static boolean warningClosed() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w.isShowing() && DialogsTest.find(w, JOptionPane.class, p -> true, false) != null) {
                SwingUtilities.invokeAndWait(w::dispose);
                return true;
            }
        }
        return false;
    }

    /** The row of the certificate imported from OTHER_PFX, or -1. */
    private static int row(JTable table) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if ("Revoked Person".equals(CertificateStore.getSubjectCn(
                    ((CertificateGridModel) table.getModel()).getCertificate(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        return DialogsTest.find(c, javax.swing.AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
    }

    private static void mouse(ReportPane page, int id, int x, int y) {
        page.dispatchEvent(new MouseEvent(page, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }
}
