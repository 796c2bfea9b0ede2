/*
 * Orders X509Certificate objects by subject common name, as returned by
 * CertificateStore.getSubjectCn.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator for certificates.
 *
 */
public class CertificateComparator implements Comparator
{
    public int compare (Object o1, Object o2)
    {
    	X509Certificate c1 = (X509Certificate)o1;
    	X509Certificate c2 = (X509Certificate)o2;
    	
    	String name1 = CertificateStore.getSubjectCn(c1);
        String name2 = CertificateStore.getSubjectCn(c2);
        
        // Each call makes a fresh default-locale collator; full decomposition plus IDENTICAL
        // strength means only names that are identical after normalization compare as equal.
        Collator collator = Collator.getInstance();
        collator.setDecomposition(Collator.FULL_DECOMPOSITION);
        collator.setStrength(Collator.IDENTICAL);
        
        return collator.compare(name1, name2);
    }
}
