/*
 * Tells whether certificate was issued by issuer. The issuer's subject must equal the
 * certificate's issuer name, and the certificate's signature must verify with the issuer's public
 * key. Any verification exception yields false.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

final class CertificateChecker {
    static boolean isIssuedBy(X509Certificate issuer, X509Certificate certificate) {
        if (!issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException unused) {
            return false;
        }
    }
}
