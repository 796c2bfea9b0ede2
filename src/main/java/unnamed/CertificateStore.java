/*
 * Keeps one on-disk keystore of certificates and private keys in a per-user security directory. It
 * also keeps a map of revoked serial numbers read from the CRL files in that same directory. The
 * single shared instance loads the keystore first, creating the directory and an empty keystore
 * when the file is absent, and then scans that directory for ".crl" files to fill the revocation
 * map. The import, add and delete methods change the in-memory keystore and then rewrite the whole
 * keystore file. Lookups such as isRevoked and getRevocationDateText join keystore chains to the
 * revocation map by serial number, while static helpers pull display text such as CN, O, email and
 * dates out of certificates and CRLs; checked failures are printed and turned into null, false or
 * partial results rather than thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as its own FileFilter; accept is what loadRevokedSerials uses to pick the CRL files out of
 * the security directory listing.
 */
public class CertificateStore implements FileFilter {

  //these are useful: 
  //keyStore.aliases() - returns the aliases of all entries in the keystore 
  //keyStore.getCertificateChain(alias); returns the certificate chain stored under the given alias
 private static final char[] password = {'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E'};

  /**
   * The shared instance, built lazily on the first getInstance call and reused afterwards.
   */
  private static CertificateStore instance = null;

  /**
   * Field initializers run in declaration order before the constructor body. So the keystore is
   * loaded, and the security directory is created if the keystore file was missing, before
   * loadRevokedSerials lists that directory. The field holds null if loading failed.
   */
  private KeyStore keyStore = loadKeyStore();
  /**
   * Maps each revoked serial number (BigInteger) to its X509CRLEntry. It is keyed by serial alone,
   * so equal serials from different CRLs share one slot and the entry read last wins; every later
   * loadRevokedSerials call also replaces the map.
   */
  private HashMap revokedSerials = loadRevokedSerials();

  /**
   * Private so instances come only from getInstance; initialize runs only after both fields above
   * have been filled.
   */
  private CertificateStore() {
    initialize();
  }

  public static CertificateStore getInstance() {
    // The first call pays for reading the keystore and parsing every CRL file, and later calls
    // return that same object.
    if (instance == null) {
      instance = new CertificateStore();
    }
    return instance;
  }

  /**
   * Opens the keystore file with the class password. When the file is missing, it creates the
   * security directory, writes a new empty keystore of the default type and returns that. Any
   * other failure, including a wrong password or a missing-file error while creating, is printed
   * and gives null.
   */
  private KeyStore loadKeyStore() {
    try {
      try {
        FileInputStream stream = new FileInputStream(getKeyStoreFilePath());
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(stream, password);
        stream.close();
        return keyStore;
      } catch (FileNotFoundException e) {

        // Create the security directory
        new File(getSecurityDirectory()).mkdirs();

        // Create the keystore
        FileOutputStream stream = new FileOutputStream(getKeyStoreFilePath());
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream is what puts a fresh KeyStore into the initialized, empty
        // state; store throws on an instance that was never loaded.
        keyStore.load(null, password); // initialize the KeyStore
        keyStore.store(stream, password); // generate and store keystore
        stream.close();
        return keyStore;

      }
    } catch (CertificateException e) {
      System.out.println("CertificateException in createKeyStore() " + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in createKeyStore() " + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in createKeyStore() " + e.getMessage());
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in createKeyStore() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in createKeyStore() " + e.getMessage());
    }

    return null;

  }

  /**
   * Puts the certificate under the alias in memory, then rewrites the whole keystore file,
   * returning true only after that write finishes. An existing trusted-certificate entry with the
   * same alias is replaced. If the write fails, the entry stays in the in-memory keystore but not
   * on disk, and false is returned.
   */
  public boolean addCertificateEntry(Certificate certificate, String alias) {

    try {
      keyStore.setCertificateEntry(alias, certificate);

        FileOutputStream stream = new FileOutputStream(getKeyStoreFilePath());
        keyStore.store(stream, password); // generate and store keystore
        stream.close();
        return true;


    } catch (CertificateException e) {
      System.out.println("CertificateException in addToKeyStore() " + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in addToKeyStore() " + e.getMessage());
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in addToKeyStore() " + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in addToKeyStore() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in addToKeyStore() " + e.getMessage());
    }
    return false;
  }

  /**
   * Parses every X.509 certificate in the file (one or more, DER or PEM) and adds each through
   * addCertificateEntry under one alias, the file's path as given. So each certificate triggers a
   * full rewrite of the keystore file, and a later certificate replaces the entry an earlier one
   * made. The file is read as certificate data, not as a keystore.
   */
  public void importJksFile(File certificateFile) {

    try {

      /* Reads in the certificate file and puts its certificates into the KeyStore,
       * using the file name as the alias.
       */
      InputStream stream = new FileInputStream(certificateFile);
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      Certificate[] certificates = certificateFactory.generateCertificates(stream).
          toArray(new Certificate[]{});

// insert each certificate into KeyStore
      for (Certificate certificate : certificates) {
        addCertificateEntry(certificate, certificateFile.toString());
      }
      stream.close();
    } catch (CertificateException e) {
      System.out.println("CertificateException in importJKSCertificateFiles() " + e.getMessage());
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in importJKSCertificateFiles() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in importJKSCertificateFiles() " + e.getMessage());
    }
  }

  /**
   * Opens the file as a PKCS#12 keystore with the caller's password and copies each key entry, key
   * plus chain, into the main keystore under the file's absolute path; entries without a key are
   * skipped. The caller's password must open both the file and each key in it. Because all copied
   * entries share that alias, the last key entry read is the one kept, and the keystore file is
   * written once after the loop.
   */
  public void importPkcsFile(File certificateFile, char[] password) {
    try {
      InputStream stream = new FileInputStream(certificateFile);
      KeyStore pkcs12 = KeyStore.getInstance("pkcs12");
      pkcs12.load(stream, password);
      stream.close();
      Key key = null;
      Certificate[] certificates = null;
      Enumeration enumeration = pkcs12.aliases();
      while (enumeration.hasMoreElements()) {
        String alias = (String) enumeration.nextElement();
        if (pkcs12.isKeyEntry(alias)) {
          key = pkcs12.getKey(alias, password);
          certificates = pkcs12.getCertificateChain(alias);
          alias = certificateFile.getAbsolutePath();
          // The parameter named password shadows the static field, so this.password is needed to
          // protect the copied key with the keystore's own password rather than the file's.
          keyStore.setKeyEntry(alias, key, this.password, certificates);
        }
        key = null;
        certificates = null;
      }


// save the KeyStore

      OutputStream outputStream = new FileOutputStream(getKeyStoreFilePath());
      keyStore.store(outputStream, this.password);
      outputStream.close();

    } catch (CertificateException e) {
      System.out.println("CertificateException in importPKCSCertificateFiles() " + e.getMessage());
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in importPKCSCertificateFiles() " + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in importPKCSCertificateFiles() "
          + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in importPKCSCertificateFiles() " + e.getMessage());
    } catch (UnrecoverableKeyException e) {
      System.out.println("KeyStoreException in importPKCSCertificateFiles() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in importPKCSCertificateFiles() " + e.getMessage());
    }
  }


  /**
   * Stores the certificate under a path-like alias: the security directory path plus the issuer's
   * CN and ".cert". For example, issuer CN "Test CA" gives an alias ending in "Security", a
   * separator, then "Test CA.cert". Two certificates from the same issuer therefore share an
   * alias, and the later one replaces the earlier.
   */
  public boolean addCertificate(Certificate anX509Cert) {

    String alias = getIssuerCn(anX509Cert) + ".cert";

    if (addCertificateEntry(anX509Cert,
        System.getProperty("user.home") + File.separatorChar + "Snapform" + File.separatorChar
            + "Security" + File.separatorChar + alias)) {
      return true;
    }
    return false;
  }

  /**
   * Finds the entry by matching the certificate, removes it and rewrites the keystore file. The
   * alias is then treated as a path, and its last name part is looked up in the security directory
   * through checkFileExists.
   */
  public void deleteCertificate(Certificate anX509Cert) {
    try {
      String alias = getAlias(anX509Cert);
      keyStore.deleteEntry(alias);
      FileOutputStream stream = new FileOutputStream(getKeyStoreFilePath());
      keyStore.store(stream, password); // generate and store KeyStore
      stream.close();
      File deleteFile = new File(alias);
      String fileName = deleteFile.getName();
      deleteFile = null;
      checkFileExists(fileName);
    } catch (CertificateException e) {
      System.out.println("CertificateException in deleteJKSfromKeyStore() " + e.getMessage());
    } catch (SecurityException e) {
      System.err.println("SecurityException in deleteJKSfromKeyStore() " + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in deleteJKSfromKeyStore() " + e.getMessage());
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in deleteJKSfromKeyStore() " + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in deleteJKSfromKeyStore() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in deleteJKSfromKeyStore() " + e.getMessage());
    }
  }

  /**
   * Gives the parsed certificate, or null when the file is missing or cannot be parsed;
   * readCertificate closes the stream after a successful parse.
   */
  public static Certificate loadCertificate(File certificateFile) {
    try {
      // Read in the CertificateFile and return it.
      InputStream stream = new FileInputStream(certificateFile);
      return readCertificate(stream);
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in getCertificate() " + e.getMessage());
    }
    return null;
  }

  /**
   * Parses exactly one certificate from the stream and closes the stream. Parse and IO failures
   * are printed and give null.
   */
  protected static Certificate readCertificate(InputStream stream) {
    try {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
          stream);
      stream.close();
      return certificate;
    } catch (CertificateException e) {
      System.out.println("CertificateException in getCertificate() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in getCertificate() " + e.getMessage());
    }
    return null;
  }

  /**
   * Returns the X.509 CRLs in the file, or null if the file is missing or cannot be parsed. An
   * empty list means the file parsed but held no X.509 CRL.
   */
  public ArrayList readCrlFile(File crlFile) {
    try {
// Reads in the CRL file
      InputStream stream = new FileInputStream(crlFile);
      return parseCrls(stream);
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException in getCRL() " + e.getMessage());
    }
    return null;
  }

  /**
   * Given an input stream on a file containing the certificate revocation list, parses the list and
   * returns it as an array list.
   */
  private ArrayList parseCrls(InputStream is) {
    ArrayList crls = new ArrayList();
    try {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

      // Generates a collection of raw CRLs parsed from the stream.
      Collection rawCrls = certificateFactory.generateCRLs(is);

      // Keeps only the X509 CRLs
      Iterator iterator = rawCrls.iterator();
      while (iterator.hasNext()) {
        Object rawCrl = iterator.next();
        // Only X509CRL objects are kept because loadRevokedSerials casts each element to X509CRL.
        if (rawCrl instanceof X509CRL) {
          crls.add(rawCrl);
        }
      }
      is.close();
      return crls;
    } catch (CertificateException e) {
      System.out.println("CertificateException in getCRL() " + e.getMessage());
    } catch (CRLException e) {
      System.out.println("CRLException in getCRL() " + e.getMessage());
    } catch (IOException e) {
      System.out.println("IOException in getCRL() " + e.getMessage());
    }
    return null;
  }

  /**
   * Given the inputted certificate this returns its alias in the keystore.
   */
  public String getAlias(Certificate certificate) {
    String alias;
    try {
      // KeyStore returns the alias of the first entry whose trusted certificate, or the first
      // certificate of whose chain, equals the argument, and null when none does.
      alias = keyStore.getCertificateAlias(certificate);
      return alias;
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in getAlias() " + e.getMessage());
      return null;
    }
  }

  /**
   * Gets the directory that will house all certificates and revocation lists
   */
  public String getSecurityDirectory() {
    // Built from the user.home system property. addCertificate spells out the same path on its
    // own, so both must change together.
    return (System.getProperty("user.home") + File.separatorChar + "Snapform" + File.separatorChar + "Security");
  }


  /**
   * Gets the file path of the keystore.
   * @return the file path of the keystore.
   */
  public String getKeyStoreFilePath() {
    return (getSecurityDirectory() + File.separatorChar + "Certificate.keystore");
  }

  /**
   * Looks for a file with the given name, ignoring case, in the security directory and returns its
   * path, or null. The key store keeps its aliases, the imported files' paths, in lower case.
   */
  String checkFileExists(String fileName) {


    File directory = new File(getSecurityDirectory());
    // list gives bare names, so each is joined with the directory to test whether it is a regular
    // file; subdirectories with a matching name are passed over.
    String[] files = directory.list();
    int i = 0;

    while (i < files.length) {
      File file = new File(directory, files[i]);

      if (file.isFile()) {

        // The match ignores case, so the first listed file whose name equals fileName up to case
        // is returned; the listing order is set by the file system.
        if (fileName.equalsIgnoreCase(file.getName())) {
          return file.getPath();
        }

      }

      i++;
      file = null;
    }
    files = null;
    directory = null;
    return null;
  }

  /**
   * Called by the constructor after the keystore and revocation map are loaded; with an empty body
   * it adds no work.
   */
  public void initialize() {
  }

  /**
   *
   * @param alias of corresponding certificate
   * @return private key
   */
  public PrivateKey getPrivateKey2(String alias) {

    PrivateKey privateKey = null;
    String keyStoreLabel;
    try {
      // Scans all aliases for one equal to the argument up to case, so callers may pass an alias
      // in any case. The first such match decides: its key is returned, or null when that entry is
      // a trusted certificate with no key. No match, or a failure, also gives null.
      Enumeration enumeration = keyStore.aliases();

      while (enumeration.hasMoreElements()) {
        keyStoreLabel = (String) enumeration.nextElement();

        if (keyStoreLabel.equalsIgnoreCase(alias)) {
          privateKey = (PrivateKey) keyStore.getKey(keyStoreLabel, password);
          keyStoreLabel = null;
          return privateKey;
        }

        keyStoreLabel = null;
      }
    } catch (UnrecoverableKeyException e) {
      System.out.println("UnrecoverableKeyException in getPrivateKey() " + e.getMessage());

    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in getPrivateKey() " + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in getPrivateKey() " + e.getMessage());
    }


    return null;



  }

  /**
   *
   * @param alias of corresponding certificate
   * @return true if a private key is stored under the alias
   */
  private boolean hasPrivateKey(String alias) {

    PrivateKey privateKey = null;
    String keyStoreLabel;

    try {
      Enumeration enumeration = keyStore.aliases();

      while (enumeration.hasMoreElements()) {
        keyStoreLabel = (String) enumeration.nextElement();

        // Unlike getPrivateKey2, a case-insensitive match without a key does not end the scan. So
        // true results if any alias equal up to case holds a key.
        if (keyStoreLabel.equalsIgnoreCase(alias)) {
          privateKey = (PrivateKey) keyStore.getKey(keyStoreLabel, password);
          if (privateKey != null) {
            return true;
          }
        }
        keyStoreLabel = null;
      }
    } catch (UnrecoverableKeyException e) {
      System.out.println("UnrecoverableKeyException in getPrivateKey() " + e.getMessage());

    } catch (NoSuchAlgorithmException e) {
      System.out.println("NoSuchAlgorithmException in getPrivateKey() " + e.getMessage());
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in getPrivateKey() " + e.getMessage());
    }
    return false;



  }

  /**
   * Checks to see if the inputted certificate is in the keystore.
   * @param certificate to look for
   * @return true if it exists or false
   */
  public boolean containsCertificate(Certificate certificate) {
    // Relies on getAlias, so a certificate held only as a later member of some chain, such as an
    // issuer inside a key entry's chain, counts as absent.
    if (getAlias(certificate) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Outputs ArrayList containing all certificates in KeyStore.
   * @return  ArrayList of certificates in this KeyStore.
   */
  public ArrayList getAllCertificates() {

    ArrayList allCerts = new ArrayList();

    try {
      Enumeration enumeration = keyStore.aliases();
      String label;
      Certificate certificate;

      while (enumeration.hasMoreElements()) {
        label = (String) enumeration.nextElement();

        // For a key entry, the first chain element is the entry's own certificate; a trusted entry
        // has no chain and yields its stored certificate. Other chain members are not listed.
        Certificate[] certificates = keyStore.getCertificateChain(label);
        certificate = null;

        if (certificates != null) {
          certificate = certificates[0];
        } else {
          certificate = keyStore.getCertificate(label);
        }

        if (certificate != null) {
          allCerts.add(certificate);
        }

        label = null;
        certificate = null;
        certificates = null;
      }
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in getPrivateKey() " + e.getMessage());
    }

    return allCerts;
  }

  /**
   * Outputs ArrayList containing all certificates in KeyStore that have an associated key.
   * @return  ArrayList of certificates in this KeyStore.
   */
  public ArrayList getCertificatesWithKeys() {

    ArrayList allCerts = new ArrayList();

    try {
      Enumeration enumeration = keyStore.aliases();
      String label;
      Certificate certificate;

      while (enumeration.hasMoreElements()) {
        label = (String) enumeration.nextElement();

        // For a key entry, getCertificate gives the first certificate of its chain, so
        // hasPrivateKey is what filters out trusted-only entries. Since hasPrivateKey rescans
        // every alias, the work grows with the square of the entry count.
        certificate = keyStore.getCertificate(label);

        if (certificate != null) {
          if (hasPrivateKey(label)) {
            allCerts.add(certificate);
          }
        }

        label = null;
        certificate = null;
      }
    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in getPrivateKey() " + e.getMessage());
    }

    return allCerts;
  }

  /**
   *
   * @return ArrayList of revoked certs
   */
  public ArrayList getRevokedCertificates2() {

    // Compares serial numbers only, not issuers, against the revocation map. Every member of each
    // key entry's chain is checked, and trusted entries are checked alone. A certificate found in
    // several chains is added once per chain; for example, two key entries sharing a CA with
    // revoked serial 7 put that CA in the list twice.
    ArrayList revokedCerts = new ArrayList();

    Certificate certificate = null;

    try {
      Enumeration enumeration = keyStore.aliases();
      String label;
      BigInteger serialNum;
      Certificate[] certificates;

      while (enumeration.hasMoreElements()) {
        label = (String) enumeration.nextElement();

        certificates = keyStore.getCertificateChain(label);

        if (certificates != null) {

          for (int i = 0; i < certificates.length; i++) {
            certificate = certificates[i];
            serialNum = ((X509Certificate) certificate).getSerialNumber();
            if (revokedSerials.containsKey(serialNum)) {
              revokedCerts.add(certificate);
            }
          }
        } else {
          certificate = keyStore.getCertificate(label);
          serialNum = ((X509Certificate) certificate).getSerialNumber();
          if (revokedSerials.containsKey(serialNum)) {
            revokedCerts.add(certificate);
          }
        }

        serialNum = null;
        label = null;
        certificate = null;
        certificates = null;
      }

    } catch (KeyStoreException e) {
      System.out.println("KeyStoreException in buildCrlList() " + e.getMessage());
    }

    return revokedCerts;
  }

  /**
   * Returns the revoked serial numbers found in the security directory.
   * @return the revoked serial numbers found in the security directory.
   */
  public HashMap loadRevokedSerials() {
    // Lists the security directory, keeps the files accepted by accept, and parses each as CRLs.
    // Every revoked entry goes into a new map keyed by serial number, and an entry read later
    // replaces one with the same serial. The new map is both stored in revokedSerials and
    // returned, so calling this again refreshes later revocation checks.
    HashMap revokedSerialNumbers = new HashMap();
    X509CRLEntry entry = null;
    File crlDirectory = new File(getSecurityDirectory());
    File[] crlFiles = crlDirectory.listFiles();
    for (int i = 0; i < crlFiles.length; i++) {
      if (accept(crlFiles[i])) { //so just the crl files are read

        ArrayList crlList = readCrlFile(crlFiles[i]);

        // Adds the entries of this revocation list to the map, keyed by serial number.
        for (int location = 0; location < crlList.size(); location++) {
          // getRevokedCertificates gives null rather than an empty set for a CRL that revokes
          // nothing, hence the null check.
          Set entries = ((X509CRL) crlList.get(location)).getRevokedCertificates();

          if (entries != null) {
            Object[] entryArray = entries.toArray();
            for (int j = 0; j < entryArray.length; j++) {
              entry = (X509CRLEntry) entryArray[j];
              revokedSerialNumbers.put(entry.getSerialNumber(), entry);
            }
          }
        }
      }
    }

    revokedSerials = revokedSerialNumbers;
    return revokedSerialNumbers;
  }

  /**
   * Reads the keystore file again, so entries written to it since are seen.
   */
  public void reloadCertStore() {
    // Only the keystore is reread; the revocation map keeps its contents until loadRevokedSerials
    // is called. If reading fails, keyStore becomes null.
    keyStore = loadKeyStore();
  }

  public String getRevocationDateText(Certificate certificate) {
    Certificate[] certificateChain = null;
    // For a certificate stored with a chain, the text comes from the chain; otherwise it comes
    // from the certificate's own serial. Revocation is matched by serial alone.
    String alias = getAlias(certificate);

    if (alias != null) {
      try {
        // A KeyStoreException here is ignored and leaves the chain null, which falls through to
        // the certificate's own serial below.
        certificateChain = keyStore.getCertificateChain(alias);
      } catch (KeyStoreException e) {

      }

      if (certificateChain != null) {
        String text = "(no date available)";

        for (int i = 0; i < certificateChain.length; i++) {
          text = formatRevocationDate(getSerialNumber2(certificateChain[i]));
          if (text.length() > 0) {
            break;
          }
        }
        return text;

      }
    }

    return formatRevocationDate(getSerialNumber2(certificate));
  }

  /**
   * Looks the serial up in the revocation map and formats that entry's revocation date in the
   * default locale's SHORT date style. When there is no entry, it returns the fixed "(no date
   * available)" text, so the result is never empty.
   */
  private String formatRevocationDate(BigInteger serialNumber) {
    if (revokedSerials.containsKey(serialNumber)) {
      X509CRLEntry entry = (X509CRLEntry) revokedSerials.get(serialNumber);

      if (entry != null) {
        SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance(
            DateFormat.SHORT);
        return formatter.format(entry.getRevocationDate());
      }
    }
    return "(no date available)";
  }

  /**
   *
   * @param certificate
   * @return true if certificate is in a revocation list
   */
  public boolean isRevoked(Certificate certificate) {
    // For a certificate stored with a chain, any chain member whose serial is in the revocation
    // map counts, so a revoked issuer marks the certificate revoked. For example, chain serials
    // [5, 1] with 1 in the map give true. Otherwise only the certificate's own serial is checked.
    Certificate[] certificateChain = null;
    String alias = getAlias(certificate);

    if (alias != null) {
      try {
        certificateChain = keyStore.getCertificateChain(alias);
      } catch (KeyStoreException e) {
      }

      if (certificateChain != null) {
        for (int i = 0; i < certificateChain.length; i++) {
          if (revokedSerials.containsKey(getSerialNumber2(certificateChain[i]))) {
            return true;
          }
        }
        return false;
      }
    }

    return revokedSerials.containsKey(getSerialNumber2(certificate));
  }

  /**
   * Serial number of input certificate.
   * @param certificate
   * @return serial number of this certificate
   */
  private static BigInteger getSerialNumber2(Certificate certificate) {
    // Casts to X509Certificate, so a certificate of another type throws ClassCastException; the
    // X.509 accessors below share this cast.
    return ((X509Certificate) certificate).getSerialNumber();
  }

  /**
   * Returns the serial number of the certificate as a string.
   */
  public static String getSerialNumberString(Certificate certificate) {
    // Decimal form of the serial; for example, serial 0x1F gives "31".
    return ((X509Certificate) certificate).getSerialNumber().toString();
  }

  /**
   *
   * @param certificate
   * @return string of issuer's common name
   */
  public static String getIssuerCn(Certificate certificate) {
    // Passes the issuer DN's toString form to extractCn, which cuts out the CN value.
    return extractCn(((X509Certificate) certificate).getIssuerDN().toString());
  }

  /**
   *
   * @param certificate
   * @return string of issuer's organization
   */
  public static String getIssuerOrganization(Certificate certificate) {
    return extractOrganization(((X509Certificate) certificate).getIssuerDN().toString());
  }

  /**
   *
   * @param certificate
   * @return string of issuer's e-mail
   */
  public static String getIssuerEmail(Certificate certificate) {
    return extractEmail(((X509Certificate) certificate).getIssuerDN().toString());
  }

  /**
   *
   * @param certificate
   * @return common name
   */
  public static String getSubjectCn(Certificate certificate) {
    return extractCn(((X509Certificate) certificate).getSubjectDN().toString());
  }

  /**
   *
   * @param certificate
   * @return subject's organization
   */
  public static String getSubjectOrganization(Certificate certificate) {
    return extractOrganization(((X509Certificate) certificate).getSubjectDN().toString());
  }

  /**
   * Conversion of a DN string to cn: returns the value after the last "CN=" up to the next comma.
   */
  private static String extractCn(String dName) {
    // Takes the text after the last "CN=" and keeps it up to the first comma. For example, with
    // "CN=Test CA, O=Example Org, C=US", lastIndexOf gives 0 and the remainder is "Test CA,
    // O=Example Org, C=US"; the first comma is at index 7, so "Test CA" is returned.
    int counter = 0;
    int newIndex = 0;
    // With no "CN=" in the string, lastIndexOf gives -1 and the remainder starts at index 2.
    String remainder = dName.substring(dName.lastIndexOf("CN=") + 3, dName.length());
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {

      if (charArr[j] == ',') {
        // counter advances in step with j, so newIndex ends up as the index of the first comma.
        newIndex = counter;
        break;
      }
      counter++;

    }

    // A zero newIndex means either no comma or a comma at index 0, and both cases return the whole
    // remainder.
    if (newIndex == 0) {

      return remainder.substring(0, remainder.length());

    } else {
      return remainder.substring(0, newIndex);
    }
  }

  private static String extractOrganization(String dName) {

    int counter = 0;
    int newIndex = 0;
    // Same scan as extractCn, with the two-character "O=" marker; "CN=Test CA, O=Example Org,
    // C=US" yields "Example Org".
    String remainder = dName.substring(dName.lastIndexOf("O=") + 2, dName.length());
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {

      if (charArr[j] == ',') {
        newIndex = counter;
        break;
      }
      counter++;

    }

    if (newIndex == 0) {
      return remainder.substring(0, remainder.length());
    } else {
      return remainder.substring(0, newIndex);
    }
  }

  private static String extractEmail(String dName) {

    int counter = 0;
    int newIndex = 0;
    int charInd = dName.lastIndexOf("EMAILADDRESS=");
    String remainder = null;
    // 13 is the length of "EMAILADDRESS="; without that marker the localized "NoEmailAvailable"
    // text is returned instead.
    if (charInd != -1) {
      remainder = dName.substring(dName.lastIndexOf("EMAILADDRESS=") + 13, dName.length());
    } else {
      return getText("NoEmailAvailable");
    }
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {
      if (charArr[j] == ',') {
        newIndex = counter;
        break;
      }
      counter++;

    }

    if (newIndex == 0) {
      return remainder.substring(0, remainder.length());
    } else {
      return remainder.substring(0, newIndex);
    }
  }

  /**
   * Formats the notBefore date in the default locale's SHORT date style.
   */
  public static String getNotBeforeDate(Certificate certificate) {
    SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance(
        DateFormat.SHORT);

    return formatter.format(((X509Certificate) certificate).getNotBefore());

  }

  public static String getNotAfterDate(Certificate certificate) {
    SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance(
        DateFormat.SHORT);

    return formatter.format(((X509Certificate) certificate).getNotAfter());
  }

  public static String getSigAlgName(Certificate certificate) {
    return ((X509Certificate) certificate).getSigAlgName();
  }

  public static String getVersionString(Certificate certificate) {
    // Returns the version as decimal text, for example "3" for a version 3 certificate.
    return Integer.toString(((X509Certificate) certificate).getVersion());

  }

  public static String getCertificateType(Certificate certificate) {
    return certificate.getType();
  }

  /**
   * Same CN scan as extractCn, run on the CRL's issuer DN; the CRL must be an X509CRL.
   */
  public static String getCrlIssuerCn(CRL crl) {
    int counter = 0;
    int newIndex = 0;
    String issuerName = ((X509CRL) crl).getIssuerDN().toString();
    String remainder = issuerName.substring(issuerName.lastIndexOf("CN=") + 3, issuerName.length());
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {

      if (charArr[j] == ',') {
        newIndex = counter;
        break;
      }
      counter++;

    }

    if (newIndex == 0) {
      return remainder.substring(0, remainder.length());
    } else {
      return remainder.substring(0, newIndex);
    }
  }

  /**
   * Same "O=" scan as extractOrganization, run on the CRL's issuer DN.
   */
  public static String getCrlIssuerOrganization(CRL crl) {
    int counter = 0;
    int newIndex = 0;
    String issuerName = ((X509CRL) crl).getIssuerDN().toString();

    String remainder = issuerName.substring(issuerName.lastIndexOf("O=") + 2, issuerName.length());
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {

      if (charArr[j] == ',') {
        newIndex = counter;
        break;
      }
      counter++;
    }

    if (newIndex == 0) {
      return remainder.substring(0, remainder.length());
    } else {
      return remainder.substring(0, newIndex);
    }
  }

  /**
   * Same scan as extractEmail, run on the CRL's issuer DN, with the same localized fallback when
   * no email marker is present.
   */
  public static String getCrlIssuerEmail(CRL crl) {
    int counter = 0;
    int newIndex = 0;
    String issuerName = ((X509CRL) crl).getIssuerDN().toString();

    int charInd = issuerName.lastIndexOf("EMAILADDRESS=");
    String remainder = null;
    if (charInd != -1) {
      remainder = issuerName.substring(issuerName.lastIndexOf("EMAILADDRESS=") + 13, issuerName.length());
    } else {
      return getText("NoEmailAvailable");
    }
    char[] charArr = remainder.toCharArray();

    for (int j = 0; j < charArr.length; j++) {

      if (charArr[j] == ',') {
        newIndex = counter;
        break;
      }
      counter++;

    }
    if (newIndex == 0) {

      return remainder.substring(0, remainder.length());

    } else {

      return remainder.substring(0, newIndex);
    }
  }

  /**
   * Formats the CRL's nextUpdate date in the default locale's SHORT date style.
   */
  public static String getCrlNextUpdate(CRL crl) {

    SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance(
        DateFormat.SHORT);

    return formatter.format(((X509CRL) crl).getNextUpdate());
  }

  /**
   * Accepts .crl extension files only
   * @param file to check out
   */
  @Override
  public boolean accept(File file) {
    // Matches the ".crl" suffix case-sensitively on the absolute path, so a name ending in ".CRL"
    // is not read; it does not test whether the path is a regular file.
    String path = file.getAbsolutePath();
    if (path.endsWith(".crl")) {
      return true;
    }
    return false;
  }

   /**
    * Returns the stored chain for a key entry, or a one-element array holding the trusted
    * certificate otherwise, so callers get an array either way. After a KeyStoreException, that
    * single element is null.
    */
   public Certificate[] getCertificateChain
      (Certificate certificate) {
		String alias = getAlias (certificate);
			Certificate[] certificateChain = null;
			Certificate singleCertificate = null;

			try {
				certificateChain = keyStore.getCertificateChain (alias);

				if (certificateChain != null) {
						return certificateChain;
				}
				else {
					singleCertificate = keyStore.getCertificate (alias);
				}
			}
			catch (KeyStoreException e) {
				System.out.println ("KeyStoreException in getChain() " + e.getMessage());
			}
			return new Certificate [] { singleCertificate };
		}

    /**
     * Builds a key such as "Manager.NoEmailAvailable.text" and looks it up through
     * Resources.getString, with "Framework" as the first argument.
     */
    protected static String getText (String resourceName) {
		return Resources.getString ("Framework", "Manager." + resourceName + ".text");
	}

  }
