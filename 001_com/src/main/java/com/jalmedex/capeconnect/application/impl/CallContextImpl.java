package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.security.principal.ImportedCredentials;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * Provides the message/request-specific environment.
 * This class provides the message-specific properties,
 * the SOAP message, the session id, the caller principal
 * and any other context information.
 *
 */
public class CallContextImpl implements CallContext, SOAPMessageContext {

  /**
   * Properties start as the shared immutable empty map, and a real map replaces it on the first
   * setProperty. Every mutator checks identity against EMPTY_MAP, so the shared instance is never
   * written.
   */
  private Map properties = Collections.EMPTY_MAP;
  private ApplicationContext appCtx;
  private ArrayList disposables;

  public CallContextImpl() {
  }

  public void reset() {
    appCtx = null;
    // Clearing keeps the allocated map for reuse after reset.
    if (properties != Collections.EMPTY_MAP)
      properties.clear();

    // Disposables run in registration order and null entries are skipped. The list is cleared
    // afterwards, so a second reset disposes nothing again.
    if (disposables != null) {
      Iterator iter = disposables.iterator();
      while (iter.hasNext()) {
        // errors should not block someone else from disposing
        IDisposable disposable = (IDisposable)iter.next();
        if (disposable != null) {
          try {
            disposable.dispose();
          } catch (Throwable t) {
          }
        }
      }
      disposables.clear();
    }
  }

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.CallContext#getAppName()
   */
  public String getAppName() {
    if (appCtx != null) {
      return appCtx.getApplicationName();
    } else {
      return null;
    }
  }

  public ApplicationContext getApplicationContext() {
    return appCtx;
  }

  public String getSessionID() {
    return (String)properties.get("_s_i_");
  }

  public void setSessionID(String sessionID) {
    setProperty("_s_i_", sessionID);
  }

  public Principal getCallerPrincipal() {
    return (Principal) properties.get("_c_i_");
  }

  public void setCallerPrincipal(Principal caller) {
    // A principal that is neither Serializable nor already ImportedCredentials is wrapped. A null
    // caller is stored as a null value under the key.
    if (!(caller == null || caller instanceof ImportedCredentials) && !(caller instanceof Serializable))
      caller = new ImportedCredentials("callchain", caller);
    setProperty("_c_i_", caller);
  }

  /**
   * Access an application configuration property.
   *
   * @param name the name of the property
   *
   * @return the property value. <code>Null</code> is returned
   *   if the property does not exist.
   */
  public String getAppConfigProperty(String name) {
    if (appCtx != null) {
      Map map = appCtx.getInitParams();
      if (map != null) {
        return (String)map.get(name);
      }
    }
    return null;
  }

  /**
   * Access a user property.
   *
   * @param name the name of the property
   *
   * @return the property value.  <code>Null</code> is returned
   *   if the property does not exist.
   */
  public Object getProperty(String name) {
    return properties.get(name);
  }

  /**
   * Set a user property.
   *
   * @param name the name of the property
   * @param value the value of the property
   */
  public void setProperty(String name, Object value) {
    // This is a reference comparison. Only the same String instance as the literal updates appCtx.
    // An equal string built at runtime still stores the value but leaves appCtx unchanged.
    if (name == "_a_c_") {
      appCtx = (ApplicationContext) value;
    }

    // The real map is allocated lazily, so contexts without properties never allocate one.
    if (properties == Collections.EMPTY_MAP) {
      properties = CollectionsFactory.createMap(11);
    }

    properties.put(name, value);
  }

  /**
   * Remove a property.
   *
   * @param name the name of the property to remove.
   */
  public void removeProperty(String name) {
    // Nothing was ever stored, and appCtx can only have been set through setProperty, which
    // allocates the map.
    if (properties == Collections.EMPTY_MAP) {
      return;
    }

    if (name == "_a_c_") {
      appCtx = null;
    }

    properties.remove(name);
  }

  /**
   * Access all the names of the set properties.
   *
   * @return an iterator over the property names.
   */
  public Iterator getPropertyNames() {
    // This iterates the map's own key set, not a copy. The shared empty map yields no names.
    return properties.keySet().iterator();
  }

  public boolean containsProperty(String name) {
    return properties.containsKey(name);
  }

  /**
   * Access the SOAP message in context.
   *
   * @return the message in context.  Can be <code>null</code>
   *   if there is no message in context.
   */
  public SOAPMessage getMessage() {
    return (SOAPMessage)getProperty("_m_");
  }

  /**
   * Update the SOAP message in context.
   *
   * @param message the new message to be associated with the context. Can be
   *   <code>null</code> to clear the message.
   */
  public void setMessage(SOAPMessage message) {
    setProperty("_m_", message);
  }

  public String[] getRoles() {
    return (String[]) getProperty("_s_r_");
  }

  /**
   * Clone the call context for later use.
   *
   * @return a clone of the call context.
   */
  public Object clone() throws CloneNotSupportedException {
    // The clone gets its own property map, so later changes do not cross between the two. The
    // disposables list moves to the clone, so only the clone's reset disposes those entries.
    CallContextImpl clone = (CallContextImpl) super.clone();
    clone.appCtx = appCtx;
    clone.properties = CollectionsFactory.createMap(17, properties);
    disposables = null;
    return clone;
  }

  public void addDisposable(IDisposable aDisposable) {
    // Null is accepted here. reset skips null entries.
    if (disposables == null) {
      disposables = new ArrayList();
    }
    disposables.add(aDisposable);
  }
}
