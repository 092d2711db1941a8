/*
 * Adapts a given SSLContext to HttpClient's SSLSocketFactory. The constructor hands the parent an
 * empty key store as its trust store. Both createSocket overrides, the plain one and the one
 * layered over an existing socket, ask the context's own socket factory for the socket, so the
 * sockets carry the context's TLS settings.
 */
package com.bralanix.utilities;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HttpClient socket factory whose sockets come from the given SSL context.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext;

	public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException, CertificateException, IOException {
		// The parent's constructor needs a key store; loading one with a null stream and a null
		// password leaves it empty.
		super(emptyKeyStore());
		sslContext = context;
	}

	private static KeyStore emptyKeyStore() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		return keyStore;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
