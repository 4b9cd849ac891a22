/*
 * Apache HttpClient socket factory whose sockets come from its own TLS context, which trusts the
 * key store passed to the constructor. The layered createSocket wraps an already connected socket
 * in TLS and checks the host name with the factory's verifier before returning it. The no-argument
 * createSocket returns an unconnected socket and checks nothing itself.
 */
package com.selsadex.controller;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class XtrSSLSocketFactory extends SSLSocketFactory {
	
	  /**
	   * Field initializers run after super(truststore), so this context exists before the
	   * constructor body initializes it.
	   */
	  SSLContext sslContext = SSLContext.getInstance("TLS");
	  
	  public XtrSSLSocketFactory(KeyStore truststore)
		      throws NoSuchAlgorithmException, KeyManagementException,
		      KeyStoreException, UnrecoverableKeyException {
		    super(truststore);

		    // Trust the given store, or the system default when it is null
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		    tmf.init(truststore);

		    // With no key managers, no client certificate is offered, and a null random source
		    // means the default one is used.
		    sslContext.init(null, tmf.getTrustManagers(), null);
	  }

	  @Override
	  public Socket createSocket(Socket socket, String host, int port,
	      boolean autoClose) throws IOException, UnknownHostException {
	    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
	        autoClose);
	    // The verifier throws if the certificate does not match host, so a socket that fails the
	    // check is never returned.
	    getHostnameVerifier().verify(host, sslSocket);
	    return sslSocket;
	  }

	  @Override
	  public Socket createSocket() throws IOException {
	    return sslContext.getSocketFactory().createSocket();
	  } 

}
