package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

final class CertificateChecker {
    /**
     * True only if the second certificate's issuer equals the first's subject and its signature
     * verifies with the first's key.
     */
    static boolean isIssuedBy(X509Certificate x509Certificate, X509Certificate x509Certificate2) {
        if (!x509Certificate.getSubjectX500Principal().equals(x509Certificate2.getIssuerX500Principal())) {
            return false;
        }
        try {
            x509Certificate2.verify(x509Certificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException unused) {
            // Any verification error counts as not issued.
            return false;
        }
    }
}
