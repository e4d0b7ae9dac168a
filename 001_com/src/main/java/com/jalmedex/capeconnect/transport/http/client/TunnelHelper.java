package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.UnknownHostException;

public class TunnelHelper {

	private final static I18NHelper resources = I18NHelper
			.getInstance(TunnelHelper.class);

	/**
	 * Request-line terminator; kept apart from the end-of-headers marker, though both are CRLF.
	 */
	private static final String END_OF_LINE = "\r\n";
	private static final String END_OF_HEADERS_MARKER = "\r\n";

	/**
	 * Ends with CRLF plus the marker, giving the blank line that ends the CONNECT request. It must
	 * be appended last.
	 */
	private static final String headerTrailer = "User-agent: "
			+ resources.msg("httpclient.extra.user_agent") + END_OF_LINE
			+ END_OF_HEADERS_MARKER;

	/**
	 * Connects to the proxy and runs the CONNECT handshake. The returned socket's streams then
	 * carry bytes to and from the destination. Version "1.1" gives "HTTP/1.1".
	 */
	static Socket openTunnelSocket(String httpVersion, 
			String proxyHost, int proxyPort, String destinationHost, int destinationPort)
			throws UnknownHostException, IOException {
		Socket tunnelSocket = null;
		tunnelSocket = new Socket(proxyHost, proxyPort);
		String httpVersionString = "HTTP" + "/" + httpVersion;
		boolean handshakeDone = false;
		try {
			performTunnelHandshake(tunnelSocket, httpVersionString, destinationHost,
					destinationPort);
			handshakeDone = true;
		} finally {
			if (!handshakeDone) {
				try {
					tunnelSocket.close();
				} catch (IOException closeExc) {
					// the handshake failure is the exception reported
				}
			}
		}
		return tunnelSocket;
	}

	/**
	 * Open the tunnel through the proxy server. 
	 * 
	 * @param tunnelSocket
	 * @param httpVersionString
	 * @param destHost
	 * @param destPort
	 * @throws IOException
	 */
	private static void performTunnelHandshake(Socket tunnelSocket,
			String httpVersionString, 
			String destHost, int destPort) throws IOException {
		OutputStream ostream = tunnelSocket.getOutputStream();
		StringBuffer messageBuffer = new StringBuffer("CONNECT");
		messageBuffer.append(" ");
		messageBuffer.append(destHost + ":" + destPort);
		messageBuffer.append(" " + httpVersionString);
		messageBuffer.append(END_OF_LINE);

		messageBuffer.append("Host");
		messageBuffer.append(": ");
		messageBuffer.append(destHost + ":" + destPort);
		messageBuffer.append(END_OF_LINE);

		messageBuffer.append( headerTrailer );
		
		String message = messageBuffer.toString();
			
		byte[] request;
		try
		{
		    // If the JVM doesn't know this charset name, the platform default encoding is used
		    // instead.
		    request = message.getBytes("ASCII7");
		}
		catch( UnsupportedEncodingException unsuppEncExc )
		{
		    request = message.getBytes();
		}
		
		ostream.write(request);
		ostream.flush();
		
		// Now we're hoping to see an HTTP "HTTP/<n.n> 200";
		byte[] response = new byte[200];
		int responseLength = 0;
		int newLinesSeen = 0;
		boolean headerDone = false;

		InputStream istream = tunnelSocket.getInputStream();
		// Reads one byte at a time so nothing past the proxy's blank line is consumed. The
		// caller's TLS handshake starts on the very next byte. CR is ignored and any other byte
		// resets the count, so only two consecutive LFs end the loop.
		while (newLinesSeen < 2) {
			int chr = istream.read();
			if (chr < 0) // the socket has been closed, presumably
				throw new IOException(resources.msg("tunnelhelper.error.eof_from_proxy", tunnelSocket
						.getInetAddress().getHostName(), new Integer(tunnelSocket
						.getPort())));
					
			if (chr == '\n')
				newLinesSeen++;
			else if (chr != '\r') {
				newLinesSeen = 0;
				// Only the first 200 non-CR/LF bytes are kept; longer headers are read and
				// dropped. Line breaks are not stored.
				if (!headerDone && responseLength < response.length)
					response[responseLength++] = (byte)chr;
			}
		}

		// Any code other than 200 fails the tunnel, including -1 when no code could be parsed.
		int statusCode = extractStatusCode(response);

		if (statusCode != HttpURLConnection.HTTP_OK) {
			String responseString;
			try
			{
			    responseString = new String(response, 0, responseLength, "ASCII7");
			}
			catch( UnsupportedEncodingException unsuppEncExc )
			{
			    responseString = new String( response, 0, responseLength );
			}
			throw new IOException(resources.msg("tunnelhelper.error.proxy_refused_connection", new Object[] {tunnelSocket
					.getInetAddress().getHostName(), new Integer(tunnelSocket
					.getPort()), new Integer(statusCode), responseString }));
		}
	}

	/**
	 * Extract the status code from the response from the proxy server.
	 * 
	 * @param response
	 * @return the status code - or -1 if it couldn't be extracted
	 */
	private static int extractStatusCode(byte[] response) { 
		// Skips the protocol token, then the next run of blanks. For "HTTP/1.1 200 Connection
		// established", index starts at 8, stays at 8 on the space, and moves to 9, so "200" is
		// parsed.
		int index = "HTTP/1.0".length();
		int statusCode = -1;
		int responseLen = response.length;
		
		// skip masses of spaces or tabs between 'HTTP/1.0' and the status code
		
		for (; index < responseLen; index++)
			if (response[index] == ' ' || response[index] == '\t')
				break;	
		
		for (; index < responseLen; index++)
			if (response[index] != ' ' && response[index] != '\t')
				break;
		
		// Now there should be a three digit status code follow, as long as
		// the proxy follows the spec.

		String statusStr = new String(response, index, 3);
		try {
			statusCode = Integer.parseInt(statusStr);
		} catch (NumberFormatException numFormatExc) {
			// statusCode stays -1
		}

		return statusCode;
	}

}
