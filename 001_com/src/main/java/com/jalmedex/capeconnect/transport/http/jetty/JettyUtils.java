/*
 * Builds Jetty listeners from listener configs. createSocketListener picks one of two anonymous
 * SocketListener subclasses based on the idle timeout. createJsseListener picks an IBM or Sun JSSE
 * listener by scanning the installed security providers. Both then run configSocketListener, which
 * copies the port, thread bounds and positive timeouts onto the listener. The JSSE path adds
 * keystore, password and client-auth settings on top. Config getters can throw TransportException,
 * which propagates to the caller.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;

import org.mortbay.http.HttpConnection;
import org.mortbay.http.JsseListener;
import org.mortbay.http.SocketListener;
import org.mortbay.http.SunJsseListener;

public class JettyUtils
{

	public static SocketListener createSocketListener( HttpListenerConfig config ) throws TransportException
	{
		Logger logger = LogControl.getLogger("CCJettySocketListener" );
		
		// An idle timeout of exactly 0 selects the listener that serves one request per connection
		// on the accepting thread. Any other value, including -1 for a missing entry, selects the
		// listener with a custom low-resource test.
		SocketListener _listener =
			config.getMaxIdleTimeout() == 0
				? new SocketListener() {
					public void handleConnection(Socket socket)
						throws IOException
					{
						// Disables Nagle batching so small responses are sent without delay.
						socket.setTcpNoDelay(true);
						HttpConnection connection =
							new HttpConnection(
								this, socket.getInetAddress(), socket.getInputStream(), socket.getOutputStream(), socket) {
										// handle a single request, then stop
										public boolean handleNext() {
											super.handleNext();
											return false;
										}
									};

						try {
							// In this branch the configured idle timeout is 0, so
							// configSocketListener never sets it and getMaxIdleTimeMs returns the
							// listener's own default. The shorter persist time applies only when
							// it is positive and the pool reports low resources.
							if (getLowResourcePersistTimeMs() > 0 && isLowOnResources()) {
								socket.setSoTimeout(getLowResourcePersistTimeMs());
								connection.setThrottled(true);
							} else {
								socket.setSoTimeout(getMaxIdleTimeMs());
								connection.setThrottled(false);
							}
						} catch (Exception e) {
							// A failure while setting timeouts is only logged; the connection is
							// still handled.
							logger.warning(e.getMessage(),e);
						}
						// handle connection in this thread
						connection.handle();
					}
				}
				: new SocketListener() {
					public boolean isLowOnResources() {
						// Low only when the pool is at its maximum and idle threads are below the
						// minimum. For example, with max 10 and min 2, ten threads with one idle
						// gives true, while nine threads gives false.
						return getThreads() == getMaxThreads()
								&& getIdleThreads() < getMinThreads();
					}
				};
		configSocketListener(_listener, config);
		return _listener;
	}
	
	public static JsseListener createJsseListener(HttpsListenerConfig config) throws IOException, TransportException
	{
		Object listener = null;
		Provider[] _providers = Security.getProviders();
		for (int i = 0; i < _providers.length; i++)
		{
			Provider _provider = _providers[i];
			String _name = _provider.getName();
			// Needs "JSSE" after the first character of the provider name and a provider class
			// under com.ibm. For example, "IBMJSSE" matches at index 3, but a name that is exactly
			// "JSSE" gives 0 and does not match.
			if ( _name.indexOf("JSSE") > 0 && _provider.getClass().getName().startsWith("com.ibm.") )
			{
				listener = new IbmJsseListener();
				break;
			}
		}
		if (listener == null)
		{
			// Used when no IBM JSSE provider is installed.
			listener = new SunJsseListener();
		}
		configJsseListener((JsseListener)listener,config);
		return (JsseListener)listener;
	}
	
	
	protected static void configSocketListener( SocketListener aJettySocketListener,
																			 		 HttpListenerConfig aCfg )
																			 		 throws TransportException
	{
		aJettySocketListener.setPort(aCfg.getPort());
		aJettySocketListener.setMinThreads(aCfg.getMinThreads());
		aJettySocketListener.setMaxThreads(aCfg.getMaxThreads());
		int maxIdleTimeout = aCfg.getMaxIdleTimeout();
		if (maxIdleTimeout > 0)
		{
			// Zero or -1 keeps Jetty's default rather than disabling the timeout.
			aJettySocketListener.setMaxIdleTimeMs(maxIdleTimeout);
		}
		int maxBusyTimeout = aCfg.getMaxBusyTimeout();
		if (maxBusyTimeout > 0 )
		{
			aJettySocketListener.setLowResourcePersistTimeMs(maxBusyTimeout);
		}
	}
	
	protected static void configJsseListener( JsseListener aJettySocketListener,
	                                          HttpsListenerConfig aCfg ) throws TransportException
	{
		// Base port, thread and timeout settings are applied first, then the TLS settings.
		configSocketListener(aJettySocketListener, aCfg);
		// The two listener types have separate setters, so each needs its own branch; any other
		// JsseListener subclass would receive only the base settings.
		if (aJettySocketListener instanceof SunJsseListener)
		{
			SunJsseListener _listener = (SunJsseListener)aJettySocketListener;
			_listener.setKeyPassword( aCfg.getKeyPassword() );
			_listener.setKeystore( aCfg.getKeyStore() );
			_listener.setPassword( aCfg.getPassword() );
			_listener.setNeedClientAuth( aCfg.getNeedClientAuth() );
		}
		else if (aJettySocketListener instanceof IbmJsseListener)
		{
			IbmJsseListener _listener = (IbmJsseListener)aJettySocketListener;
			_listener.setKeyPassword( aCfg.getKeyPassword() );
			_listener.setKeystore( aCfg.getKeyStore() );
			_listener.setPassword( aCfg.getPassword() );
			_listener.setNeedClientAuth( aCfg.getNeedClientAuth() );
		}
	}

}
