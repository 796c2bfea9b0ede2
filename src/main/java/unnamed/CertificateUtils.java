/*
 * Static helpers for certificate dialogs: localized signature-type names looked up in the
 * "Framework" resources, certificate lists from a CertificateStore sorted by subject common name
 * through CertificateComparator, and a BorderLayout panel factory.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * Certificate helper methods.
 *
 */
public class CertificateUtils
{    
    /**
     * Returns names of available document signature types.
     */
    public static String[] getSignNames ()
    {
    	// The seven names come in a fixed order, so position 0 always holds the "SignNone" text.
    	return new String []
       		{
    			CertificateUtils.getSignText("SignNone"),
	            CertificateUtils.getSignText("SignAuthor"),
	            CertificateUtils.getSignText("SignReviewed"),
	            CertificateUtils.getSignText("SignApprove"),
	            CertificateUtils.getSignText("SignAttest"),
	            CertificateUtils.getSignText("SignTerms"),
	            CertificateUtils.getSignText("SignPortions")
    		};
    }
    
    public static String getSignText (String key)
    {
    	// A key "X" resolves to "dlgCertificate.X.text", so "SignAuthor" reads
    	// "dlgCertificate.SignAuthor.text".
    	return Resources.getString("Framework", "dlgCertificate." + key + ".text");
    }
    
    /**
     * Returns the certificates of the given store, sorted by name.
     */
    public static List getSortedCertificates (CertificateStore store)
    {
    	List certs = store.getAllCertificates();
        // The list is sorted in place and returned; a list with zero or one entry skips the sort.
        if (certs.size() > 1)
        	Collections.sort(certs, new CertificateComparator());
        return certs;
    }
    
    public static List getSortedCrossCertificates (CertificateStore store)
    {
    	// Only the store's certificates that have keys are taken, and they are sorted the same
    	// way.
    	List certs = store.getCertificatesWithKeys();
        if (certs.size() > 1)
        	Collections.sort(certs, new CertificateComparator());
        return certs;
    }
    
    public static List getSortedTrustedCertificates (CertificateStore store)
    {
    	List certs = store.getRevokedCertificates2();
        if (certs.size() > 1)
        	Collections.sort(certs, new CertificateComparator());
        return certs;
    }
    
    /**
     * Creates a JPanel with default border layout
     */
    public static JPanel createBorderPanel ()
    {
        return new JPanel(new BorderLayout());
    }
}
