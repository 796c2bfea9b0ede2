/*
 * Checks X.509 certificates, either one at a time or every key entry of a PKCS#12 file, by
 * signature, current validity and a revocation query to the CertificateStore, and it signs or
 * verifies a byte buffer. Signing and verifying share the data and signature fields, so call
 * setData before signData, and call setData and setSignatureBytes before verifyCertificate. Both
 * paths choose a signature algorithm from the key's algorithm through getAlgorithmNames and
 * getSignatureInstance2. Caught exceptions are printed to standard output and reported as false
 * instead of being thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

public class CertificateVerifier
{
	/**
	 * Supplies private keys for signing and answers the revocation check for each certificate the
	 * verify methods examine.
	 */
	private CertificateStore keyManager = null;

	/**
	 * Input buffer for signData and verifyCertificate; it stays null until setData is called, and
	 * signData reads its length, so it must be set first.
	 */
	private byte[] dataArray = null;
	/**
	 * Holds the last signature from signData, or one set from outside for verifyCertificate to
	 * check.
	 */
	private byte[] dataSignature = null;

	public CertificateVerifier(CertificateStore keyManager)
	{
		this.keyManager = keyManager;
	}

	//JKS Verifikation
	public boolean verifyJksCertificate(Certificate inputCert)
	{
		try
		{
			// The certificate is verified against its own public key, so only self-signed
			// certificates pass; one issued by another key throws SignatureException and the
			// method returns false.
			inputCert.verify( inputCert.getPublicKey());

			// Validity is checked at the moment of the call; an expired or not-yet-valid
			// certificate throws a CertificateException subclass, which is caught below.
			Date currentDate = new Date();
			((X509Certificate)inputCert).checkValidity(currentDate);

			// Revocation is queried only after the signature and dates pass, and a revoked
			// certificate gives false without printing anything.
			if(keyManager.isRevoked(inputCert))
			{
				return false;
			}

			return true;
		}
		catch (CertificateException e)
		{
			System.out.println( "CertificateException in verifyJKSCertificate()" + e.getMessage());
		}
		catch (NullPointerException e)
		{
			System.out.println( "NullPointerException in verifyJKSCertificate()" + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			System.out.println( "NoSuchAlgorithmException in verifyJKSCertificate()" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			System.out.println( "InvalidKeyException in verifyJKSCertificate()" + e.getMessage());
		}
		catch (NoSuchProviderException e)
		{
			System.out.println( "NoSuchProviderException in verifyJKSCertificate()" + e.getMessage());
		}
		catch (SignatureException e)
		{
			System.out.println( "SignatureException in verifyJKSCertificate()" + e.getMessage());
		}

		return false;
	}

	//PKCS Verifikation
	public boolean verifyPkcsCertificates(File inputFile, char[] password)
	{
		// Returns true only if every certificate under every key entry passes; a file with no key
		// entries returns true, and the first failure ends the scan with false.
		try
		{
			KeyStore ks = KeyStore.getInstance("pkcs12");
			InputStream is = new FileInputStream(inputFile);
			// The stream is closed in finally, so a wrong password or corrupt file during load
			// does not leave the file open.
			try
			{
				ks.load(is, password);
			}
			finally
			{
				is.close();
			}

			Certificate[] cert = null;

			Enumeration enumeration = ks.aliases();
			Date currentDate = new Date();

			while (enumeration.hasMoreElements())
			{
				String alias = (String)enumeration.nextElement();

				// Trusted-certificate entries are skipped; only aliases holding a key are checked.
				if(ks.isKeyEntry(alias) == true)
				{
					cert = ks.getCertificateChain(alias);

					if(cert != null)
					{
						// das letzte Zertifikat der Kette wird mit dem Schluessel seines Vorgaengers-Index geprueft (selbstsigniert)
						int issuerIndex = 0;
						// Each certificate is checked with the key of the next one in the chain,
						// and the last keeps the issuerIndex from the step before, which by then
						// is its own index, so the root must be self-signed. For a chain of 3 this
						// gives cert[0] by cert[1], cert[1] by cert[2] and cert[2] by cert[2]; a
						// chain of 1 checks cert[0] by itself.
						for(int i = 0; i < cert.length; i++)
						{
							if (i < cert.length-1)
							{
								issuerIndex = i+1;
							}
							cert[i].verify( cert[issuerIndex].getPublicKey());
							((X509Certificate)cert[i]).checkValidity(currentDate);

							if(keyManager.isRevoked(cert[i]))
							{
								return false;
							}
						}
						continue;
					}
					else
					{
						// Without a chain, the entry's single certificate must be self-signed to
						// pass.
						cert = new Certificate[1];

						cert[0] = ks.getCertificate(alias);
						cert[0].verify( cert[0].getPublicKey());
						((X509Certificate)cert[0]).checkValidity(currentDate);

						if(keyManager.isRevoked(cert[0]))
						{
							return false;
						}
					}
				}
				else continue;
			}
			return true;
		}
		catch (KeyStoreException e)
		{
			System.out.println( "KeyStoreException in verifyPKCSCertificate() " + e.getMessage() );
		}
		catch(FileNotFoundException e)
		{
			System.out.println( "FileNotFoundException in verifyPKCSCertificate() " + e.getMessage() );
		}
		catch(IOException e)
		{
			System.out.println( "IOException in verifyPKCSCertificate() " + e.getMessage() );
		}
		catch (CertificateException e)
		{
			System.out.println( "CertificateException in verifyPKCSCertificate()" + e.getMessage());
		}
		catch (NullPointerException e)
		{
			System.out.println( "NullPointerException in verifyPKCSCertificate()" + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			System.out.println( "NoSuchAlgorithmException in verifyPKCSCertificate()" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			System.out.println( "InvalidKeyException in verifyPKCSCertificate()" + e.getMessage());
		}
		catch (NoSuchProviderException e)
		{
			System.out.println( "NoSuchProviderException in verifyPKCSCertificate()" + e.getMessage());
		}
		catch (SignatureException e)
		{
			System.out.println( "SignatureException in verifyPKCSCertificate()" + e.getMessage());
		}

		return false;
	}



	//Daten signieren
	public boolean signData(String alias)
																										{
		// Signs dataArray with the key's first algorithm name, for example SHA1withRSA for an RSA
		// key, and stores the result through setSignatureBytes. A missing key, or a key that is
		// neither RSA nor DSA, returns false before anything is signed.
		try
		{
			PrivateKey key = keyManager.getPrivateKey2(alias);

			if(key == null) return false;

			String[] algorithms = getAlgorithmNames( (Key) key );
			if(algorithms == null) return false;
			// Index 0 is always used here, so signing never falls back to MD5withRSA or MD2withRSA
			// the way verification can.
			Signature signature = getSignatureInstance2(algorithms, 0);

			signature.initSign(key);
			signature.update(dataArray, 0, dataArray.length);

			setSignatureBytes( signature.sign() );

			return true;
		}
		catch (InvalidKeyException e)
		{
			System.out.println( "InvalidKeyException in signData()" + e.getMessage() );
		}
		catch (SignatureException e)
		{
			System.out.println( "SignatureException in signData()" + e.getMessage() );
		}

		return false;
																										}

	/**
	 * Returns the MD5 digest as upper-case hex byte pairs joined by colons, so 16 bytes give 47
	 * characters.
	 */
	public static String md5Fingerprint(byte[] buffer)
																										{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			byte[] byteData = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<byteData.length;i++) {
				if (i!=0) hexString.append(":");
				// Masking with 0xFF turns a negative byte into 0..255, so -1 becomes 255 and
				// prints as FF; a single digit, such as a for 10, is padded to 0A.
				String hex = Integer.toHexString(0xFF & byteData[i]);
				if (hex.length()==1) hexString.append("0");
				hexString.append(hex);
			}

			return hexString.toString().toUpperCase();
		} catch(NoSuchAlgorithmException nsae) {
			// If the runtime has no MD5, the caller gets an empty string instead of an exception.
			return "";
		}
																										}


	/**
	 * The name SHA selects SHA-1 in the standard providers, which gives 20 bytes and so 59
	 * characters in the same colon format as md5Fingerprint.
	 */
	public static String sha1Fingerprint(byte[] buffer)
																										{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(buffer);
			byte[] byteData = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<byteData.length;i++) {
				if (i!=0) hexString.append(":");
				String hex = Integer.toHexString(0xFF & byteData[i]);
				if (hex.length()==1) hexString.append("0");
				hexString.append(hex);
			}

			return hexString.toString().toUpperCase();
		} catch(NoSuchAlgorithmException nsae) {
			return "";
		}
																										}


	//Verifikation
	public boolean verifyCertificate(Certificate inputCert)
																										{
		// Checks the stored signature over the stored data with the certificate's public key; the
		// certificate itself is not validated here.
		PublicKey key = inputCert.getPublicKey();

		if(key == null) return false;

		return verifyWithPublicKey(key);
																										}


	private boolean verifyWithPublicKey(PublicKey key)
																										{
		return verifyWithAlgorithm( key, 0 );
																										}

	/**
	 * Tries algorithm i for the key. Only an InvalidKeyException moves on to i + 1, while a
	 * signature that does not match returns false without trying the others. An RSA key can
	 * therefore try SHA1withRSA, MD5withRSA and MD2withRSA in turn, but a DSA key has only one
	 * name.
	 */
	private boolean verifyWithAlgorithm(PublicKey key, int i)
																										{
		try
		{
			String[] algorithms = getAlgorithmNames( (Key) key );
			if(algorithms == null) return false;
			Signature signature = getSignatureInstance2(algorithms, i);

			signature.initVerify( key );
			signature.update( getData() );

			if( signature.verify( getSignatureBytes() ) )
			{
				return true;
			}
		}
		catch (InvalidKeyException e)
		{
			// Only the next algorithm is tried here; it tries the one after it in turn.
			if (i + 1 < getAlgorithmNames( (Key) key ).length)
			{
				if (verifyWithAlgorithm(key, i + 1)) return true;
			}
			// This is printed after the later attempts have failed, so a failing RSA run can print
			// up to three lines.
			System.out.println( "InvalidKeyException in verifyData()" + e.getMessage() );
		}
		catch (SignatureException e)
		{
			System.out.println( "SignatureException in verifyData()" + e.getMessage() );
		}

		return false;
																										}

	/**
	 * Returns null when no installed provider offers name[i]; i must lie within the array.
	 */
	public Signature getSignatureInstance2(String[] name, int i) {
		try
																										{
			return Signature.getInstance(name[i]);
																										}
		catch (NoSuchAlgorithmException e)
																										{
			System.out.println( "NoSuchAlgorithmException in getSignatureInstance()" + e.getMessage() );
		}

		return null;
																										}



	/**
	 * Maps the key's algorithm to candidate signature names in the order they are tried; any other
	 * key type gives null, which callers treat as failure.
	 */
	private String[] getAlgorithmNames(Key key)
																										{
		if( key.getAlgorithm().equals("RSA") )
																										{
			return new String[] {"SHA1withRSA", "MD5withRSA", "MD2withRSA"};
																										}
		else if (key.getAlgorithm().equals("DSA") )
																										{
			return new String[] {"SHA1withDSA"};
																										}

		return null;
																										}



	public byte[] getSignatureBytes()
																										{
		return dataSignature;
																										}

	public void setSignatureBytes(byte[] signatureBytes)
																										{
		this.dataSignature = signatureBytes;
																										}

	public byte[] getData()
																										{
		return dataArray;
																										}

	public void setData(byte[] data)
																										{
		this.dataArray = data;
																										}



}
