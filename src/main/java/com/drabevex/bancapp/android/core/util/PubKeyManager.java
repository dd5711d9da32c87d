/*
 * Checks a server's certificate chain in two stages. First, the chain must pass every trust
 * manager built from the platform's default trust store. Then at least one certificate must carry
 * a public key whose hex form matches one of the strings given to the constructor. A failure in
 * either stage ends in a CertificateException.
 */
package com.drabevex.bancapp.android.core.util;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PubKeyManager implements X509TrustManager {
    private String[] publicKeys;

    public PubKeyManager(String[] keys) {
        this.publicKeys = keys;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string)
            throws CertificateException {
        if (xcs == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (xcs.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        try {
            // Initialising with a null KeyStore makes the factory use the system default trust
            // store. Any error here, including a rejected chain, is rethrown below as a
            // CertificateException carrying the original exception's text.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(xcs, string);
            }
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }

        // at least one certificate in the chain must carry a pinned public key
        boolean trusted = false;
        for (X509Certificate certificate : xcs) {
            PublicKey publicKey =  certificate.getPublicKey();;
            // The encoded key bytes are read as an unsigned number, so leading zero nibbles
            // disappear: bytes 0x0A 0xFF become "aff". Pinned strings must be written the same
            // way, though case is ignored.
            String encoded = new BigInteger(1, publicKey.getEncoded()).toString(16);
            for (String key : publicKeys) {
                if (key.equalsIgnoreCase(encoded)) {
                    trusted = true;
                    break;
                }
            }
        }

        if (!trusted) {
            throw new CertificateException("Not trusted");
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
