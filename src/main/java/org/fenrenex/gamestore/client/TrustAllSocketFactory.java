/*
 * Supplies TLS sockets to the Apache HttpClient connection layer from its own SSLContext rather
 * than from the truststore given to the superclass. Both createSocket overrides delegate to that
 * context's socket factory.
 */
package org.fenrenex.gamestore.client;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory
	{
	SSLContext sslContext;

	public TrustAllSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException
		{
		// The superclass needs a truststore to be constructed, but sockets from the overrides
		// below come from sslContext, which is built without it.
		super(truststore);

		this.sslContext = SSLContext.getInstance("TLS");
		// Server certificates are checked against the platform's default trust store
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		// Null key managers and a null random source leave those to the provider's defaults.
		this.sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

	@Override
	public Socket createSocket() throws IOException
		{
		return this.sslContext.getSocketFactory().createSocket();
		}
	}
