/*
 * Supplies SSL sockets that reach their destination through an HTTPS proxy. A plain socket is
 * opened to the proxy and turned into a tunnel by an HTTP CONNECT exchange in TunnelHelper, and
 * the wrapped factory then layers TLS over it. Cipher suite queries and layering onto an existing
 * socket go straight to the wrapped factory, and binding to a local address is refused.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TunnelSSLSocketFactory extends SSLSocketFactory {

	private final static I18NHelper resources = I18NHelper
			.getInstance(TunnelSSLSocketFactory.class);

	private SSLSocketFactory socketFactory;
	private HttpConfig config;

	private TunnelSSLSocketFactory(SSLSocketFactory socketFactory, HttpConfig config) {
		this.socketFactory = socketFactory;
		this.config = config;
	}

	/**
	 * Returns the wrapped factory unchanged when no HTTPS proxy host is configured, so tunnelling
	 * happens only when a proxy is set; the url argument is not consulted.
	 */
	public static SSLSocketFactory getInstance(URL url, HttpConfig httpConfig,
			SSLSocketFactory socketFactory) {
		if (httpConfig.getHttpsProxyHost() != null)
			return new TunnelSSLSocketFactory(socketFactory, httpConfig);
		return socketFactory;
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean auto_close) throws IOException {
		return socketFactory.createSocket(socket, host, port, auto_close);
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		Socket tunnelSocket = TunnelHelper.openTunnelSocket(config.getHttpVersion(), 
				config.getHttpsProxyHost(), config.getHttpsProxyPort(), host,
				port);
		// autoClose is true, so closing the SSL socket also closes the tunnel socket under it; the
		// handshake is started here so TLS failures surface from this call rather than on first
		// read or write.
		SSLSocket sslSocket = (SSLSocket)socketFactory.createSocket(tunnelSocket, host, port, true);
        sslSocket.startHandshake();
        return sslSocket;
	}

	public Socket createSocket(InetAddress inetAddress, int port)
			throws IOException {
		return createSocket(inetAddress.getHostName(), port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		throw new UnsupportedOperationException(resources.msg("tunnelfactory.error.unsupported_tunnel_bound_local_address"));
	}

	public Socket createSocket(InetAddress inetAddress, int port,
			InetAddress localAddress, int localPort) throws IOException {
		throw new UnsupportedOperationException(resources.msg("tunnelfactory.error.unsupported_tunnel_bound_local_address"));
	}

	public String[] getDefaultCipherSuites() {
		return socketFactory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return socketFactory.getSupportedCipherSuites();
	}

}
