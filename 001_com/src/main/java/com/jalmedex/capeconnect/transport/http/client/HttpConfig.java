package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration information for HTTP connections
 */

 public class HttpConfig {
   
    private Map properties;
    
    
    public HttpConfig(Map props) {
        // A null map is replaced by an empty one. A given map is stored as is, so changes made
        // through the setters are visible to the caller's map.
        this.properties = props == null ? new HashMap() : props;
    }
    
    public Map getProperties() {
        return properties;
    }
    
    public void setProperties(Map properties) {
        this.properties = properties;
    }

	/**
	 * @return Returns the keyStorePassword.
	 */
	public String getKeyStorePassword() {
		return (String)properties.get("jalmedex.http.client.keyStorePassword");
	}
	/**
	 * @param keyStorePassword The keyStorePassword to set.
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		removeOrSet("jalmedex.http.client.keyStorePassword", keyStorePassword);
	}
	/**
	 * @return Returns the keyStoreFile.
	 */
	public String getKeyStoreFile() {
		return (String)properties.get("jalmedex.http.client.keyStore");
	}
	/**
	 * @param keyStoreFile The keyStoreFile to set.
	 */
	public void setKeyStoreFile(String keyStoreFile) {
		removeOrSet("jalmedex.http.client.keyStore", keyStoreFile);
	}
	/**
	 * @return Returns the keyPassword.
	 */
	public String getKeyPassword() {
		return (String)properties.get("jalmedex.http.client.keyPassword");
	}
	/**
	 * @param keyPassword The keyPassword to set.
	 */
	public void setKeyPassword(String keyPassword) {
		removeOrSet("jalmedex.http.client.keyPassword", keyPassword);
	}
	/**
	 * @return Returns the retry count.
	 */
	public int getRetries() {
		// Values are read back through TypeUtils with 0 as the fallback, so an absent key means no
		// retries.
		return TypeUtils.getint(properties.get("jalmedex.http.client.retry.count"), 0);
	}
	/**
	 * @param retries The retry count to set.
	 */
	public void setRetries(int retries) {
		// Numeric and boolean settings are stored as Strings and converted on each read by
		// TypeUtils.
		properties.put("jalmedex.http.client.retry.count", String.valueOf(retries));
	}
	/**
	 * @return Returns the retry delay.
	 */
	public int getRetryDelay() {
		// The fallback when the key is absent is 3000.
		return TypeUtils.getint(properties.get("jalmedex.http.client.retry.delay"), 3000);
	}
	/**
	 * @param retryDelay The retry delay to set.
	 */
	public void setRetryDelay(int retryDelay) {
		properties.put("jalmedex.http.client.retry.delay", String.valueOf(retryDelay));
	}
	/**
	 * @return Returns whether retries are logged.
	 */
	public boolean getLogRetries() {
		return TypeUtils.getboolean(properties.get("jalmedex.http.client.retry.log"), false);
	}
	/**
	 * @param doLogging Whether retries are logged.
	 */
	public void setLogRetries(boolean doLogging) {                
                properties.put("jalmedex.http.client.retry.log", String.valueOf(doLogging));
        }
    
      public void setHttpsProxyHost(String hostname)
              {
                    removeOrSet("jalmedex.http.client.https.proxyHost",hostname);   
              }
    
      public String getHttpsProxyHost()
              {
                    return (String)properties.get("jalmedex.http.client.https.proxyHost");   
              }
    
      public void setHttpsProxyPort(int portNumber)
              {
                    // Unlike the host setter, the port is always stored and never removed; reads
                    // fall back to 0.
                    properties.put("jalmedex.http.client.https.proxyPort", String.valueOf(portNumber));   
              }

      public int getHttpsProxyPort()
              {
                    return TypeUtils.getint(properties.get("jalmedex.http.client.https.proxyPort"), 0);   
              }

  
    /**
     * Get the HTTP version this client should send to servers. 1.0 and 1.1 are the expected values.
     * 
     * @return a String representing the HTTP protocol version
     */
    public String getHttpVersion() {
        String version = (String)properties.get("jalmedex.http.client.protocol.version");
        
        // A missing or empty version gives "1.0". Otherwise surrounding whitespace is trimmed,
        // e.g. " 1.1 " returns "1.1".
        if (StringUtils.isNullOrEmpty(version, true)) {
            return "1.0";
        }
        
        return version.trim();
    }
    
    /**
     * A null value removes the key, so the matching getter returns null instead of an earlier
     * value.
     */
    private void removeOrSet(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
    
 }
