/*
 * X509TrustManager whose client and server checks return without doing anything and whose
 * accepted-issuer list is empty. allowAllSSL builds a TLS SSLContext from the platform's default
 * trust managers, not from this class, and sets it as the default socket factory for every later
 * HttpsURLConnection. Those trust managers are looked up once and kept in a static field.
 */
package com.albeno.ar.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HTTPSTrustManager implements X509TrustManager {

    /**
     * Filled on the first allowAllSSL call and reused on later calls.
     */
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

    }

    /**
     * Always true; the X509TrustManager interface does not call this method.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

    /**
     * Replaces the process-wide default SSLSocketFactory of HttpsURLConnection; connections opened
     * before the call are not changed.
     */
    public static void allowAllSSL() {

        SSLContext context = null;

        try {
            if (trustManagers == null) {
                trustManagers = platformTrustManagers();
            }
            context = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered.
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(context
                .getSocketFactory());

    }

    private static TrustManager[] platformTrustManagers()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the system's default trusted CA store.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

}
