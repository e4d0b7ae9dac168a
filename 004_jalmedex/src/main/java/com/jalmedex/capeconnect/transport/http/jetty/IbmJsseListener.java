/*
 * Builds the SSL server socket factory for a Jetty HTTPS listener, using IBM JSSE key, trust and
 * context classes. The setters only record the keystore path, passwords, keystore type and
 * provider choice. The createFactory override reads those fields, fills in any that are still
 * unset, and loads the keystore. It then feeds that keystore to both the key managers and the
 * trust managers. Setter calls therefore affect only factories created after them.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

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
import org.mortbay.util.Log;
import org.mortbay.util.Password;

/**
 * This is an IBM specific HTTPS SSL Listener that uses the IBM JSSEProvider instead
 * of the SunJSSEProvider.
 */
public class IbmJsseListener extends JsseListener
{

  static {
    // Registers the IBM JSSE provider once, when the class loads, so the "IbmX509" factories and
    // the SSL context used in createFactory can be found.
    Security.addProvider(new JSSEProvider());
  }

  private String _keystore = DEFAULT_KEYSTORE;
  private transient Password _password;
  private transient Password _keypassword;
  private String _keystore_type = DEFAULT_KEYSTORE_TYPE;
  private String _keystore_provider_name = DEFAULT_KEYSTORE_PROVIDER_NAME;
  private String _keystore_provider_class = DEFAULT_KEYSTORE_PROVIDER_CLASS;


  /* ------------------------------------------------------------ */

  public void setKeystore(String keystore)
  {
    _keystore = keystore;
  }


  /* ------------------------------------------------------------ */

  public String getKeystore()
  {
    return _keystore;
  }


  /* ------------------------------------------------------------ */

  public void setPassword(String password)
  {
    // The password is wrapped as a Password object under the jetty.ssl.password name rather than
    // kept as a plain string.
    _password = Password.getPassword("jetty.ssl.password", password, null);
  }


  /* ------------------------------------------------------------ */

  public void setKeyPassword(String password)
  {
    _keypassword = Password.getPassword("jetty.ssl.keypassword", password, null);
  }


  /* ------------------------------------------------------------ */
  /**
   ***  Provider Type Configuration
   ***  ex. <code>PKCS#12</code>
   ***  @see java.security.KeyStore
   **/
  public void setKeystoreType(String keystore_type)
  {
    _keystore_type = keystore_type;
  }

  public String getKeystoreType()
  {
    return _keystore_type;
  }

  /* ------------------------------------------------------------ */
  /**
   ***  Provider Name Configuration
   ***  Name of a JVM Provider used to load the keystore; only
   ***  used when no provider class is configured
   ***  @see #setKeystoreProviderClass
   **/
  public void setKeystoreProviderName(String name)
  {
    _keystore_provider_name = name;
  }


  /* ------------------------------------------------------------ */
  /**
   ***  Getter method for the Provider Name
   **/
  public String getKeystoreProviderName()
  {
    return _keystore_provider_name;
  }

  /* ------------------------------------------------------------ */
  /**
   ***  Getter method for the class name
   **/
  public String getKeystoreProviderClass()
  {
    return _keystore_provider_class;
  }

  /* ------------------------------------------------------------ */
  /**
   ***  Class name configuration which will be instantiated
   ***  And registered with the JVM as a Provider
   **/
  public void setKeystoreProviderClass(String classname)
  {
    _keystore_provider_class = classname;
  }


  /* ------------------------------------------------------------ */
  public IbmJsseListener()
    throws IOException
  {
    super();
  }


  /* ------------------------------------------------------------ */
  public IbmJsseListener(InetAddrPort address)
    throws IOException
  {
    super(address);
  }


  /* ------------------------------------------------------------ */
  protected SSLServerSocketFactory createFactory()
    throws Exception
  {
    // A jetty.ssl.keystore system property overrides any path given to setKeystore, and the chosen
    // value is written back into the field.
    _keystore=System.getProperty("jetty.ssl.keystore",_keystore);
    Log.event(new StringBuffer().append("jetty.ssl.keystore=")
    .append(_keystore).toString());

    if (_password == null)
      _password = Password.getPassword("jetty.ssl.password", null, null);
    // toStarString is logged so the real password never reaches the log.
    Log.event(new StringBuffer().append("jetty.ssl.password=")
    .append(_password.toStarString()).toString());

    // With no key password set, the lookup passes the store password as its last argument, so a
    // single password can serve both the store and its keys.
    if (_keypassword == null)
      _keypassword =
        Password.getPassword("jetty.ssl.keypassword", null, _password.toString());
    Log.event(new StringBuffer().append("jetty.ssl.keypassword=")
    .append(_keypassword.toStarString()).toString());

    KeyStore ks = null;
    Log.event(new StringBuffer().append("jetty.ssl.keystore.type=")
    .append(_keystore_type).toString());

    // Provider selection goes in a fixed order: class name, then provider name, then the JVM
    // default. For example, if both a class and a name are configured, the name is ignored.
    if (_keystore_provider_class != null) {
      Provider[] installed_providers = Security.getProviders();
      Provider myprovider = null;
      // Looks for an installed provider with exactly this class name, so a repeated call does not
      // register a second instance.
      for (int i=0; i<installed_providers.length; i++) {
        if (installed_providers[i].getClass().getName().equals(_keystore_provider_class)) {
          myprovider = installed_providers[i];
          break;
        }
      }

      if (myprovider == null) {
        // Needs a public no-argument constructor. addProvider appends the provider to the end of
        // the JVM list, and getInstance then selects it explicitly by its name.
        myprovider = (Provider)Class.forName(_keystore_provider_class).newInstance();
        Security.addProvider(myprovider);
      }

      Log.event(new StringBuffer().append("jetty.ssl.keystore.provider.class=")
      .append(_keystore_provider_class).toString());

      ks = KeyStore.getInstance(_keystore_type, myprovider.getName());
    }
    else
    if (_keystore_provider_name != null) {
      Log.event(new StringBuffer().append("jetty.ssl.keystore.provider.name=")
      .append(_keystore_provider_name).toString());
      ks = KeyStore.getInstance(_keystore_type, _keystore_provider_name);
    }
    else {
      ks = KeyStore.getInstance(_keystore_type);
      Log.event("jetty.ssl.keystore.provider.name=[DEFAULT]");
    }

    // A relative path resolves against the process working directory. The finally block closes the
    // stream even when load fails, for example on a wrong password.
    FileInputStream keystoreStream = new FileInputStream(new File(_keystore));
    try {
      ks.load(keystoreStream,
        _password.toString().toCharArray());
    }
    finally {
      keystoreStream.close();
    }

    KeyManagerFactory km = KeyManagerFactory.getInstance("IbmX509");
    // The key password unlocks the private keys, while the store password above only opens the
    // keystore file.
    km.init(ks, _keypassword.toString().toCharArray());
    KeyManager[] kma = km.getKeyManagers();

    TrustManagerFactory tm = TrustManagerFactory.getInstance("IbmX509");
    // The same keystore acts as the trust store, so trusted peer certificates must be in it.
    tm.init(ks);
    TrustManager[] tma = tm.getTrustManagers();

    SSLContext sslc = SSLContext.getInstance("SSL");
    // Key managers, trust managers and a SHA1PRNG random source are combined into one SSL context,
    // whose server socket factory is returned.
    sslc.init(kma, tma, SecureRandom.getInstance("SHA1PRNG"));
    SSLServerSocketFactory ssfc = sslc.getServerSocketFactory();

    Log.event(new StringBuffer().append("SSLServerSocketFactory=")
    .append(ssfc).toString());
    return ssfc;
  }


}
