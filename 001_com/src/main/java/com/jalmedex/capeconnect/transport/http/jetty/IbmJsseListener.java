/*
 * Builds the SSL server socket factory for a Jetty JsseListener using IBM's JSSE classes, which a
 * static block registers as a security provider when the class loads. Keystore location,
 * passwords, type and provider come from setters, with defaults taken from JsseListener.
 * createFactory fills in still-unset values from system properties, then picks or installs the
 * keystore provider and loads the keystore file. It feeds that one keystore to both the IbmX509
 * key and trust manager factories and returns the server socket factory of the resulting
 * SSLContext.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.ibm.jsse.JSSEProvider;
import com.ibm.net.ssl.KeyManager;
import com.ibm.net.ssl.KeyManagerFactory;
import com.ibm.net.ssl.SSLContext;
import com.ibm.net.ssl.TrustManager;
import com.ibm.net.ssl.TrustManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;

import org.mortbay.http.JsseListener;
import org.mortbay.util.InetAddrPort;
import org.mortbay.util.Password;

/** JsseListener using the IBM JSSE provider.
 */
public class IbmJsseListener extends JsseListener
{
	/**
	 * Runs once per class load, appending the provider to the JVM provider list before any
	 * listener instance exists.
	 */
	static
	{
		Security.addProvider(new JSSEProvider() );
	}


	private static final Logger logger = LogControl.getLogger(IbmJsseListener.class);	

	private String _keystore=DEFAULT_KEYSTORE;	
	/**
	 * Transient, so Java serialization leaves both passwords out; createFactory resolves them if
	 * they were never set.
	 */
	private transient Password _password;
	private transient Password _keypassword;
	private String _keystore_type=DEFAULT_KEYSTORE_TYPE;
	private String _keystore_provider_name=DEFAULT_KEYSTORE_PROVIDER_NAME;
	private String _keystore_provider_class=DEFAULT_KEYSTORE_PROVIDER_CLASS;

	public void setKeystore(String keystore) {
		this._keystore = keystore;
	}

	public String getKeystore() {
		return _keystore;
	}

	public void setPassword(String password) {
		this._password = Password.getPassword("jetty.ssl.password",password,null);
	}

	public void setKeyPassword(String password) {
		this._keypassword = Password.getPassword("jetty.ssl.keypassword",password,null);
	}

	public void setKeystoreType(String keystore_type) {
		this._keystore_type = keystore_type;
	}

	public String getKeystoreType() {
		return _keystore_type;
	}

	public void setKeystoreProviderName(String name) {
		this._keystore_provider_name = name;
	}

	public String getKeystoreProviderName() {
		return _keystore_provider_name;
	}

	public String getKeystoreProviderClass() {
		return _keystore_provider_class;
	}

	public void setKeystoreProviderClass(String classname) {
		this._keystore_provider_class = classname;
	}

	public IbmJsseListener()
		throws IOException
	{
		super();
	}

	public IbmJsseListener(InetAddrPort p_address)
		throws IOException
	{
		super(p_address);
	}

	protected SSLServerSocketFactory createFactory()
		throws Exception
	{
		// The jetty.ssl.keystore system property, when set, overrides both the default and any
		// setKeystore value.
		_keystore=System.getProperty("jetty.ssl.keystore",_keystore);
		logger.info("jetty.ssl.keystore="+_keystore);
		if (_password==null) {
			_password=Password.getPassword("jetty.ssl.password",null,null);
		}
		logger.info("jetty.ssl.password="+_password.toStarString());
		// The store password must be resolved first, because its text is passed here as the
		// default for the key password.
		if (_keypassword==null) {
			_keypassword=Password.getPassword("jetty.ssl.keypassword",
					null,_password.toString());
		}
		logger.info("jetty.ssl.keypassword="+_keypassword.toStarString());
		KeyStore ks = null;

		logger.info("jetty.ssl.keystore.type="+_keystore_type);

		// A provider class takes precedence over a provider name. With neither set, the JVM's
		// default provider for the keystore type is used.
		if (_keystore_provider_class!=null) {
			Provider[] installed_providers = Security.getProviders();
			Provider myprovider = null;
			// Matches on the exact class name, so an already registered instance is reused instead
			// of adding a second one.
			for (int i = 0 ; i < installed_providers.length ; i++) {
				if (installed_providers[i].getClass().getName().equals(_keystore_provider_class)) {
					myprovider = installed_providers[i];
					break;
				}
			}
			if (myprovider == null) {
				// Uses the no-argument constructor. A missing class or a failed construction
				// propagates out of createFactory.
				myprovider = (Provider)Class.forName(_keystore_provider_class).newInstance();
				Security.addProvider(myprovider);
			}
			logger.info("jetty.ssl.keystore.provider.class="+_keystore_provider_class);
			ks = KeyStore.getInstance(_keystore_type,myprovider.getName());
		} else if (_keystore_provider_name != null) {
			logger.info("jetty.ssl.keystore.provider.name="+_keystore_provider_name);
			ks = KeyStore.getInstance(_keystore_type,_keystore_provider_name);
		} else {
			ks=KeyStore.getInstance(_keystore_type);
			logger.info("jetty.ssl.keystore.provider.name=[DEFAULT]");
		}

		// The finally block closes the stream even when the password is wrong or the file is not a
		// valid keystore of this type.
		FileInputStream keystoreStream = new FileInputStream(new File(_keystore));
		try {
			ks.load(keystoreStream,_password.toString().toCharArray());
		} finally {
			keystoreStream.close();
		}

		KeyManagerFactory km = KeyManagerFactory.getInstance("IbmX509");
		km.init(ks, _keypassword.toString().toCharArray());
		KeyManager[] kma = km.getKeyManagers();
		TrustManagerFactory tm = TrustManagerFactory.getInstance("IbmX509");
		// The same keystore serves as the trust store, so trust decisions are also made from its
		// entries.
		tm.init(ks);
		TrustManager[] tma = tm.getTrustManagers();
		SSLContext sslc = SSLContext.getInstance("SSL");
		sslc.init(kma, tma, SecureRandom.getInstance("SHA1PRNG"));
		SSLServerSocketFactory ssfc = sslc.getServerSocketFactory();
		logger.info("SSLServerSocketFactory=" + ssfc);
		return ssfc;
	}
}
