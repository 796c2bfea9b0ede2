/*
 * Builds one CertificateStore and one CertificateVerifier per class from keytool-made files in
 * TestCertificates. The tests then run imports, signing, verification and revocation against them.
 * A .pfx file is checked with its password, imported, and used to sign data that verifies until
 * the data changes. A .cer file is imported, found and deleted, and a CRL copied into the store
 * folder marks its certificate as revoked. Private members of CertificateImportPage are reached by
 * reflection, and its file chooser and message dialog are driven on the event thread through
 * DialogsTest helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates made with keytool are imported as .pfx and as .cer into the store under the user's
 * folder, sign and verify data, and a revocation list marks a certificate as revoked.
 */
public class CertificatesTest {

    /**
     * These are shared by every test, so certificates and files that one test adds stay in place
     * for the others.
     */
    private static CertificateStore store;
    private static CertificateVerifier verifier;

    @BeforeClass
    public static void keys() {
        TestCertificates.init();
        store = CertificateStore.getInstance();
        verifier = new CertificateVerifier(store);
    }

    @Test
    public void pfxImportSignsAndVerifies() {
        // A wrong password must be rejected before the right one is accepted; verification alone
        // does not import.
        assertFalse(verifier.verifyPkcsCertificates(TestCertificates.SIGNER_PFX, "wrong".toCharArray()));
        assertTrue(verifier.verifyPkcsCertificates(TestCertificates.SIGNER_PFX, TestCertificates.PASSWORD));
        store.importPkcsFile(TestCertificates.SIGNER_PFX, TestCertificates.PASSWORD);
        // The store is reloaded after the import so that signer can find the new entry among the
        // certificates with keys.
        store.reloadCertStore();

        Certificate cert = signer(store);
        verifier.setData("form bytes".getBytes());
        // signData signs the data set just before, and verifyCertificate checks it against the
        // verifier's current data; after setData changes the bytes, the same certificate no longer
        // verifies.
        assertTrue(verifier.signData(store.getAlias(cert)));
        assertTrue(verifier.verifyCertificate(cert));
        verifier.setData("form bytes changed".getBytes());
        assertFalse(verifier.verifyCertificate(cert));
    }

    @Test
    public void cerImportListsAndDeletes() {
        Certificate cert = CertificateStore.loadCertificate(TestCertificates.SIGNER_CER);
        assertTrue(verifier.verifyJksCertificate(cert));
        store.importJksFile(TestCertificates.SIGNER_CER);
        assertTrue(store.containsCertificate(cert));
        store.deleteCertificate(cert);
        assertFalse(store.containsCertificate(cert));
    }

    @Test
    public void revokedCertificateIsReported() throws Exception {
        Certificate cert = CertificateStore.loadCertificate(TestCertificates.REVOKED_CER);
        assertTrue(verifier.verifyJksCertificate(cert));
        // Files.copy throws if revoked.crl already exists, so this test expects the security
        // directory not to have one.
        Files.copy(TestCertificates.REVOKED_CRL.toPath(),
                new File(store.getSecurityDirectory(), "revoked.crl").toPath());
        store.loadRevokedSerials();
        assertTrue(store.isRevoked(cert));
        // The certificate that passed a few steps earlier is now rejected, because
        // loadRevokedSerials has read the list.
        assertFalse(verifier.verifyJksCertificate(cert));
        assertFalse(store.isRevoked(CertificateStore.loadCertificate(TestCertificates.SIGNER_CER)));
    }

    /** A key no signature accepts is tried with each algorithm once, then reported as not verified. */
    @Test
    public void unusableKeyEndsVerification() {
        verifier.setData(new byte[] { 1 });
        // Arbitrary one-byte data and signature; only the key's algorithm differs between the two
        // calls.
        verifier.setSignatureBytes(new byte[] { 2 });
        assertFalse(verifier.verifyCertificate(certificateWithKey("RSA")));
        assertFalse(verifier.verifyCertificate(certificateWithKey("DSA")));
    }

    /** Importing copies the user's file into the store folder and leaves the original in place. */
    @Test
    public void importCopiesTheUsersFile() throws Exception {
        File own = new File(TestCertificates.FILES, "mine.cer");
        Files.copy(TestCertificates.SIGNER_CER.toPath(), own.toPath());
        CertificateImportPage page = new CertificateImportPage(store, verifier);
        // filePath and moveFileToConfigDir are private, so they are set and called through
        // reflection, skipping the dialog.
        Field path = CertificateImportPage.class.getDeclaredField("filePath");
        path.setAccessible(true);
        path.set(page, own.getPath());
        Method copy = CertificateImportPage.class.getDeclaredMethod("moveFileToConfigDir");
        copy.setAccessible(true);
        copy.invoke(page);

        File stored = new File(store.getSecurityDirectory(), "mine.cer");
        // After the copy, filePath points at the stored copy rather than the user's file.
        assertEquals(stored.getAbsolutePath(), path.get(page));
        assertTrue(own.isFile());
        assertEquals(own.length(), stored.length());
    }

    /** A chosen file that holds no certificate is neither copied over a stored file of its name nor deleted. */
    @Test
    public void unreadableFileLeavesTheStoredAndTheUsersFile() throws Exception {
        File stored = new File(store.getSecurityDirectory(), "same.cer");
        // A valid certificate is stored under the name the unreadable file also has, so an
        // overwrite would change its length.
        Files.copy(TestCertificates.SIGNER_CER.toPath(), stored.toPath());
        File own = new File(TestCertificates.FILES, "same.cer");
        Files.write(own.toPath(), "no certificate".getBytes());
        CertificateImportPage page = new CertificateImportPage(store, verifier);
        Method choose = CertificateImportPage.class.getDeclaredMethod("chooseCertFile");
        choose.setAccessible(true);
        // chooseCertFile opens a modal chooser, so it is started with invokeLater while this
        // thread waits for the dialog to appear.
        SwingUtilities.invokeLater(() -> {
            try {
                choose.invoke(page);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        JFileChooser chooser = DialogsTest.find(DialogsTest.waitFor(JDialog.class, JFileChooser.class),
                JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(own);
            chooser.approveSelection();
        });
        // The message shown for the unreadable file is closed with the look-and-feel's OK button
        // text.
        DialogsTest.clickAndWait(DialogsTest.waitFor(JDialog.class, JOptionPane.class),
                UIManager.getString("OptionPane.okButtonText"));
        // The stored file still has the signer certificate's length, so the chosen file was not
        // copied over it.
        assertEquals(TestCertificates.SIGNER_CER.length(), stored.length());
        assertTrue(own.isFile());
    }

    /** The imported signer's certificate, one with a private key in the store. */
    static Certificate signer(CertificateStore store) {
        // The entries come back as Objects and are cast; the first one whose subject CN is "Test
        // Signer" is returned, or null if there is none.
        for (Object c : store.getCertificatesWithKeys()) {
            if (CertificateStore.getSubjectCn((Certificate) c).equals("Test Signer")) {
                return (Certificate) c;
            }
        }
        return null;
    }

    private static Certificate certificateWithKey(final String algorithm) {
        // The key reports only its algorithm; its format and encoding are null.
        final PublicKey key = new PublicKey() {
            public String getAlgorithm() {
                return algorithm;
            }

            public String getFormat() {
                return null;
            }

            public byte[] getEncoded() {
                return null;
            }
        };
        // The verify methods do nothing and the encoding is empty, so the verifier's result can
        // depend only on the key this certificate returns.
        return new Certificate("X.509") {
            public byte[] getEncoded() {
                return new byte[0];
            }

            public void verify(PublicKey k) {
            }

            public void verify(PublicKey k, String provider) {
            }

            public String toString() {
                return "test";
            }

            public PublicKey getPublicKey() {
                return key;
            }
        };
    }
}
