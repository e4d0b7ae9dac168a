package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.security.principal.ImportedCredentials;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * Per-call context that keeps its data in one property map; the session ID, caller principal,
 * application context and roles are map entries under reserved keys.
 */
public class CallContextImpl implements CallContext, SOAPMessageContext
{
  
  /**
   * Key used to store the current session ID of a logged-in user. See getSessionID() and setSessionID().
   */
  private static final String SESSION_ID = "_s_i_";

  /**
   * The key used to store the caller principal.
   * @see getCallerPrincipal()
   */
  private static final String CALLER_PRINCIPAL = "_c_i_";
  
  /**
   * The key used to store the application context.
   */
  private static final String APPLICATION_NAME = "_a_c_";

  /** 
   * The key used to store the role names of a user. See getRoles().
   */
  private static final String ROLES = "_s_r_";
  
  /**
   * Holds both the reserved entries and caller-defined properties, so reset() and clone() cover
   * all of them together.
   */
  private Map properties = CollectionsFactory.createMap(17);
  /**
   * Kept in step with the APPLICATION_NAME entry by setProperty(), removeProperty() and reset().
   */
  private ApplicationContext appCtx;
  /**
   * Created on the first addDisposable() call, so it stays null for contexts that never register
   * one.
   */
  private ArrayList disposables;

  /**
   * Resets the CallContext, clearing all associated properties (including caller principal)
   * and disposing of all registered disposables.
   */
  public void reset()
  {
    properties.clear();
    // The APPLICATION_NAME entry is gone after clear(), so the field is dropped as well to keep
    // the two in step.
    appCtx = null;
    if (disposables != null)
    {
      Iterator iter = disposables.iterator();
      while (iter.hasNext())
      {
        IDisposable disposable = (IDisposable)iter.next();
        if (disposable != null)
        {
          // A failure in one disposable is swallowed so the rest are still disposed and the list
          // is still cleared.
          try
          {
            disposable.dispose();
          }
          catch (Throwable t)
          {
          }
        }
      }
      disposables.clear();
    }
  }

  /**
   * Returns the name of the application.
   * @return String
   */
  public String getAppName()
  {
    if (appCtx != null)
    {
      return appCtx.getApplicationName();
    }

    // Null when no application context was set or after reset().
    return null;
  }
  
  /**
   * WARNING: SHOULDN't BE EXPOSED, should only be reachable by container, 
   * ...can break stuff if you re-set the context with svr stuff. See above getAppName() vs. this...
   */
  public ApplicationContext getApplicationContext()
  {
    return appCtx;
  }
  

  /**
   * Returns the session identifier of the current user. 
   * @return String
   */
  public String getSessionID()
  {
    return (String)properties.get(SESSION_ID);
  }

  /**
   * Sets the session identifier for the current user.
   * @param sessionID Session identifier
   */
  public void setSessionID(final String sessionID)
  {
    properties.put(SESSION_ID, sessionID);
  }

  /**
   * Returns the 'root' security Principal for this caller. Returns null if not set.
   */
  public Principal getCallerPrincipal()
  {
    return (Principal)properties.get(CALLER_PRINCIPAL);
  }
  
  /**
   * Sets the the 'root' principal for the application context. A Principal that is not
   * serializable will be wrapped in an ImportedCredentials.
   * @param caller
   */
  public void setCallerPrincipal(Principal caller)
  {
    Principal principal;
    
    // Save off the root Principal, wrap any non-Serializable Principals
    if ((caller != null) && !(caller instanceof ImportedCredentials))
    {
      // Principals that are already ImportedCredentials are stored as they are, which avoids
      // wrapping them twice; null is stored as null.
      if (caller instanceof Serializable)
        principal = caller;
      else
        principal = new ImportedCredentials("callchain", caller);
    }
    else
      principal = caller;
    
    properties.put(CALLER_PRINCIPAL, principal);
  }
  
  /**
   * Returns the application's configuration property. Returns null (without exception)
   * if the property is not found or no application context is set.
   */
  public String getAppConfigProperty(final String name)
  {
    if (appCtx != null)
    { 
      // Init params may be absent; that case returns null like a missing name.
      Map map = appCtx.getInitParams();
      if (map != null)
        return (String)map.get(name);
    }

    return null;
  }
  
  /**
   * Returns a generic property associated with out of band information.
   * Can be used for custom information in addition to pre-defined attributes.
   * Returns null if the property does not exist.
   */
  public Object getProperty(final String key)
  {
    return properties.get(key);
  }

  /**
   * Sets a generic property associated with out of band information. Can be used for custom information 
   * in addition to pre-defined attributes. Old property is overwritten.
   */
  public void setProperty(final String key, final Object value)
  {
	// Storing under APPLICATION_NAME also sets the typed field; a value that is not an
	// ApplicationContext fails the cast before the map is changed.
	if (key == APPLICATION_NAME)
	  appCtx = (ApplicationContext)value;
    properties.put(key, value);
  }

  /**
   * Removes a generic property associated with out of band information
   * from the property list.
   */
  public void removeProperty(final String key)
  {
	// Removing APPLICATION_NAME also clears the typed field, so getAppName() then returns null.
	if (key == APPLICATION_NAME)
	  appCtx = null;
    properties.remove(key);
  }  

  /**
   * Returns an iterator over all property names
   */
  public Iterator getPropertyNames()
  {
    return properties.keySet().iterator();
  }

  /**
   * Returns true if the given property was previously set for the call context.
   */
  public boolean containsProperty(String key)
  {
    return properties.containsKey(key);
  }
  
  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.soap.SOAPMessageContext#getMessage()
   */
  public SOAPMessage getMessage()
  {
    return (SOAPMessage)getProperty("_m_");
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.soap.SOAPMessageContext#setMessage(javax.xml.soap.SOAPMessage)
   */
  public void setMessage(SOAPMessage message)
  {
    // Goes through setProperty, so the message appears in getPropertyNames() and is cleared by
    // reset().
    setProperty("_m_", message);
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.soap.SOAPMessageContext#getRoles()
   */
  public String[] getRoles()
  {
    // Throws ClassCastException if something other than a String[] was stored under the roles key.
    return (String[])getProperty(ROLES);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone() is shallow, so every field refers to the original's objects unless it is
    // reassigned below. The disposables list moves to the clone, so only the clone's reset
    // disposes those entries.
    CallContextImpl clone = (CallContextImpl)super.clone();
    clone.appCtx = appCtx;
    clone.properties = CollectionsFactory.createMap(17, properties);
    disposables = null;
    
    return clone;
  }
  
  /**
   * Entries are disposed in the order they were added; null entries are accepted and skipped by
   * reset().
   */
  public void addDisposable(IDisposable aDisposable)
  {
    if (disposables == null)
      disposables = new ArrayList();
    
    disposables.add(aDisposable);
  }
}
