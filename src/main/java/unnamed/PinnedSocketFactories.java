/*
 * Builds a TLS socket factory whose trust manager runs the platform's default chain check and then
 * requires a pin match in the server's chain. create wraps the default X509TrustManager and
 * installs it in a new TLS SSLContext. fingerprint gives lowercase hex of the SHA-1 over each
 * certificate's encoded form, for comparison with the pins.
 */
package unnamed;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories that trust a server only when the system trusts its chain and one certificate of the chain has
 * one of the pinned SHA-1 fingerprints.
 */
final class PinnedSocketFactories {

    static SSLSocketFactory create(Context context, final String[] sha1Hashes) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CAs.
            factory.init((KeyStore) null);
            final X509TrustManager system = (X509TrustManager) factory.getTrustManagers()[0];
            X509TrustManager pinned = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    system.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Runs first, so an untrusted chain throws before any pin is compared, and a
                    // pin alone never admits a server.
                    system.checkServerTrusted(chain, authType);
                    for (X509Certificate certificate : chain) {
                        String fingerprint = fingerprint(certificate);
                        for (String hash : sha1Hashes) {
                            // Case-insensitive, but pins must be plain hex without separators,
                            // e.g. 40 digits for a 20-byte SHA-1.
                            if (hash.equalsIgnoreCase(fingerprint)) {
                                // One match anywhere in the chain, leaf or CA, is enough.
                                return;
                            }
                        }
                    }
                    // Also reached when sha1Hashes is empty, so an empty pin list rejects every
                    // server.
                    throw new CertificateException("No pinned certificate in the server's chain");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{pinned}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No TLS socket factory", e);
        }
    }

    private static String fingerprint(X509Certificate certificate) throws CertificateException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lowercase digits per byte; a negative byte formats as its unsigned value,
                // e.g. (byte) -1 as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Rethrown as CertificateException, so checkServerTrusted reports the failure as a
            // rejected chain.
            throw new CertificateException(e);
        }
    }
}
