/*
 * Builds all the test key material once, in a static initializer that runs the first time the
 * class is touched; `init()` has an empty body, so calling it only triggers that initializer
 * early. Each file comes from a keytool child process started from the running JDK, in a fixed
 * order for each pair: generate a PKCS#12 key pair, export its certificate as PEM, read back that
 * certificate's serial, then sign a revocation list naming that serial with the same key. If any
 * step throws, class initialization fails, and every later use of the class fails with it.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Points user.home at a temporary folder before the certificate store is first used (it is one
 * instance per JVM), and makes key pairs with the JDK's keytool: a signer (.pfx and .cer, and a
 * .crl that revokes it) and a second certificate (.cer) with a revocation list (.crl)
 * that revokes it.
 */
final class TestCertificates {

    /**
     * Every keytool call below passes the same literal as store and key password, so this constant
     * and those arguments must change together.
     */
    static final char[] PASSWORD = "secret".toCharArray();
    static final File HOME;
    static final File FILES;
    static final File SIGNER_PFX;
    static final File SIGNER_CER;
    /** Revokes SIGNER_CER. */
    static final File SIGNER_CRL;
    static final File REVOKED_CER;
    /** The key and certificate of REVOKED_CER, password PASSWORD. */
    static final File OTHER_PFX;
    static final File REVOKED_CRL;

    static {
        try {
            HOME = Files.createTempDirectory("certhome").toFile();
            // This runs before any keytool call and before a test can reach the certificate store,
            // so the store's folder is created under this temporary home.
            System.setProperty("user.home", HOME.getPath());
            FILES = Files.createTempDirectory("certfiles").toFile();
            SIGNER_PFX = new File(FILES, "signer.pfx");
            SIGNER_CER = new File(FILES, "signer.cer");
            keyPair(SIGNER_PFX, "CN=Test Signer, O=Test");
            keytool("-exportcert", "-rfc", "-alias", "key", "-file", SIGNER_CER.getPath(),
                    "-keystore", SIGNER_PFX.getPath(), "-storetype", "pkcs12", "-storepass", "secret");
            SIGNER_CRL = new File(FILES, "signer.crl");
            // The list is signed with the signer's own key under alias "key" and names the serial
            // read back from `SIGNER_CER`, so the export above must come first.
            keytool("-gencrl", "-alias", "key", "-id", serial(SIGNER_CER).toString(), "-file",
                    SIGNER_CRL.getPath(), "-keystore", SIGNER_PFX.getPath(), "-storetype", "pkcs12",
                    "-storepass", "secret");
            File other = new File(FILES, "other.p12");
            OTHER_PFX = other;
            REVOKED_CER = new File(FILES, "revoked.cer");
            REVOKED_CRL = new File(FILES, "revoked.crl");
            // The same steps run for the second pair; its CN is the name that the
            // certificate-table row lookup in the tests matches.
            keyPair(other, "CN=Revoked Person, O=Test");
            keytool("-exportcert", "-rfc", "-alias", "key", "-file", REVOKED_CER.getPath(),
                    "-keystore", other.getPath(), "-storetype", "pkcs12", "-storepass", "secret");
            keytool("-gencrl", "-alias", "key", "-id", serial(REVOKED_CER).toString(), "-file",
                    REVOKED_CRL.getPath(), "-keystore", other.getPath(), "-storetype", "pkcs12",
                    "-storepass", "secret");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestCertificates() {
    }

    /**
     * A call does nothing itself, but it forces the static initializer to run at the caller's
     * chosen moment.
     */
    static void init() {
    }

    /**
     * Parses the exported certificate (PEM, from -rfc) and returns its serial; the stream is
     * closed even when parsing throws.
     */
    static BigInteger serial(File cer) throws Exception {
        FileInputStream in = new FileInputStream(cer);
        try {
            return ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in))
                    .getSerialNumber();
        } finally {
            in.close();
        }
    }

    private static void keyPair(File store, String dname) throws Exception {
        // Makes a 2048-bit RSA key with 30 days' validity, long enough to cover a test run; the
        // store and key share one password.
        keytool("-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", dname, "-keystore", store.getPath(), "-storetype", "pkcs12",
                "-storepass", "secret", "-keypass", "secret");
    }

    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // Uses the keytool of the JDK that runs the tests, so nothing depends on PATH.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Stderr is merged into stdout, and the output is read to the end before `waitFor`, so a
        // full pipe cannot stall the child; on a nonzero exit that output goes into the exception.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out));
        }
    }
}
