package com.selsadex.controller;

import android.util.Base64;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs the platform's default chain checks, then requires the leaf certificate's public key hash
 * to be in the pinned list.
 */
public class XtrPublicKeyManager implements X509TrustManager {

    /**
     * Class to represent pinned keys
     */
    public static final class Key {

        private String host;
        private String publicKey;

        public Key(String host, String publicKey) {
            this.host = host;
            this.publicKey = publicKey;
        }

        public final String getHost() {
            return host;
        }

        public final String getPublicKey() {
            return publicKey;
        }
    }

    /**
     * Chained builder
     */
    public static final class Builder {

        private final List<Key> keys = new ArrayList<>();

        /**
         * Add list of keys to public key pin manager
         */
        public final Builder add(Key... keys) {
            for (Key key : keys) {
                this.keys.add(key);
            }
            return this;
        }

        /**
         * Build an instance of XtrPublicKeyManager
         *
         * @return instance of XtrPublicKeyManager
         */
        public final XtrPublicKeyManager build() {
            return new XtrPublicKeyManager(keys);
        }

    }

    private List<Key> pinnedKeys;

    /**
     * Constructor
     *
     * @param keys list of pinned keys to initialize
     */
    public XtrPublicKeyManager(List<Key> keys) {
        // The list is held as given and not copied. An empty list rejects every server.
        this.pinnedKeys = keys;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client certificates are not checked
    }

    /**
     * Normal checks with exception of adding in pinning
     *
     * @param chain    certificates 
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            // A null or empty chain throws IllegalArgumentException rather than
            // CertificateException.
            throw new IllegalArgumentException("In checkServerTrusted: found X509Certificate array is null");
        } else if (chain.length <= 0) {
            throw new IllegalArgumentException("In checkServerTrusted: found X509Certificate is empty");
        }

        try {
            /*
             * Standard check for certificates
             */
            TrustManagerFactory x509TrustManagerFactory = TrustManagerFactory
                    .getInstance("X509");
            // A null KeyStore makes the factory use the system default CA store.
            x509TrustManagerFactory.init((KeyStore) null);

            // Every default manager must accept the chain. Any failure is rethrown as
            // CertificateException.
            for (TrustManager trustManager : x509TrustManagerFactory.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }

        // chain[0] is the server's own certificate. Pins must be SHA-256 of this encoded key in
        // Base64 without line breaks, 44 characters long.
        byte[] cKey = chain[0].getPublicKey().getEncoded();

        boolean isInnerChainPinned = false;

        try {
            isInnerChainPinned = isKeyPinned(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(cKey), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }

        if (!isInnerChainPinned) {
            throw new CertificateException("Public key Not trusted");
        }
    }

    /**
     * Checks whether the given key hash matches one of the pinned keys
     *
     * @param publicKey base64 SHA-256 hash of the server's public key
     * @return true if key pinned and matching, otherwise false
     */
    private boolean isKeyPinned(String publicKey) {
        // Check if keys match. If they do, return true
        for (Key key : this.pinnedKeys) {
            // Pins are compared ignoring case.
            if (publicKey.equalsIgnoreCase(key.getPublicKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
