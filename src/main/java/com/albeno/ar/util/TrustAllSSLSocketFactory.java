/*
 * Apache HttpClient socket factory that builds its TLS sockets from a JSSE SSLContext. That
 * context's trust manager hands every certificate check to the platform's default X509 trust
 * manager, and a browser-compatible hostname verifier is added on top. getDefault lazily builds
 * one shared instance. The layered createSocket wraps an existing plain socket; on API levels
 * below 11 it first writes the host name into the socket's address, then runs the hostname
 * verifier before returning the socket.
 */
package com.albeno.ar.util;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * 使用系统默认证书校验和主机名校验的SSLSocketFactory
 */

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	
	
	/**
	 * Shared instance; stays null if construction threw, so getDefault then returns null and tries
	 * again on the next call.
	 */
	private static TrustAllSSLSocketFactory instance;
	/**
	 * JSSE factory from the TLS context set up in the constructor; both createSocket overrides
	 * create sockets through it.
	 */
	private javax.net.ssl.SSLSocketFactory sslSocketFactory;
	
	
	private TrustAllSSLSocketFactory()throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super((KeyStore) null);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered; a null SecureRandom lets the
		// provider pick its default source.
		ctx.init(null, new TrustManager[]{new TrustAllManager()}, null);
		sslSocketFactory = ctx.getSocketFactory();
		
		//校验主机名
		setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
	}
	
	/**
	 * Initialising the factory with a null KeyStore loads the platform's default CA store; the
	 * first X509TrustManager found is returned, and KeyStoreException signals that none exists.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new KeyStoreException("No X509TrustManager available");
	}
	
	
	public static SocketFactory getDefault(){
		if(instance == null){
			try {
				instance = new TrustAllSSLSocketFactory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	@Override
	public Socket createSocket() throws IOException {
		return sslSocketFactory.createSocket();
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// On these old releases the host name is written into the socket's address by reflection
		// before the TLS layer is built over it.
		if (Build.VERSION.SDK_INT < 11) {
			setInetAddressHostname(socket, host);
		}
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
		// The verifier throws an IOException when the server certificate does not match host, so
		// only matching sockets reach the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
	
	/**
	 * 通过反射把主机名写入socket的InetAddress
	 */
	private void setInetAddressHostname(Socket socket,String hostName) {
		try {
			// Writes InetAddress's private hostName field; any failure, such as the field not
			// existing on the running platform, is swallowed and the socket is used as it is.
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), hostName);
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Forwards every check to the system default X509 trust manager, so a chain the platform does
	 * not trust makes checkServerTrusted throw CertificateException and fails the handshake.
	 */
	public class TrustAllManager  implements X509TrustManager {
		
		private X509TrustManager delegate;
		
		/**
		 * Fetched once and cached; synchronized so concurrent handshakes share one delegate.
		 * Lookup failures come out as CertificateException, which fails the check.
		 */
		private synchronized X509TrustManager delegate() throws CertificateException {
			if (delegate == null) {
				try {
					delegate = defaultTrustManager();
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
			}
			return delegate;
		}
		
		/**
		 * 使用系统默认的信任库校验客户端或服务器证书
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)throws CertificateException {   
			delegate().checkClientTrusted(arg0, arg1);
		}   
		
		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)throws CertificateException {   
			delegate().checkServerTrusted(arg0, arg1);
		}   
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {   
			// getAcceptedIssuers may not throw checked exceptions, so a failed lookup yields an
			// empty array instead.
			try {
				return delegate().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}  
	}
}
