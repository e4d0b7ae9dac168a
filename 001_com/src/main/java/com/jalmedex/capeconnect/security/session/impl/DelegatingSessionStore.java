/*
 * Forwards every SessionStore call to one wrapped store, which either comes from the constructor
 * or is created during init from the class name held under PROP_DELEGATE_CLASS_NAME in the manager
 * params. When the no-argument constructor is used, init must run before the other calls, because
 * delegate stays null until then and only destroy checks for that. The same params object is
 * passed on to the delegate's own init, so the wrapped store sees every property this class saw.
 */
package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.SessionStoreInfo;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.utils.ClassUtils;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Map;

/**
 * delegating impl where SessionStore implementation is looked up from params
 */
public class DelegatingSessionStore implements SessionStore
{
    /**
     * Key in the params property map whose value is the fully qualified name of the SessionStore
     * class to create; it is read only when no delegate was given to the constructor.
     */
    public static final String PROP_DELEGATE_CLASS_NAME = "session.store.delegate.class";

    /**
     * Set once, either by the constructor or on the first init; later init calls reuse this
     * instance rather than create a new one, even after destroy.
     */
    private SessionStore delegate;

    public DelegatingSessionStore()
    {
    }

    public DelegatingSessionStore(SessionStore aDelegate)
    {
        delegate = aDelegate;
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#init(com.jalmedex.capeconnect.security.session.SessionManagerParams)
     */
    public void init(SessionManagerParams aParams) throws SessionException
    {
        Map props = aParams.getProperties();
        // A delegate supplied through the constructor takes precedence, so the class name property
        // is then ignored and may be absent.
        if (delegate == null) {
            // create session store based on params
            String delegateName = (String)props.get(PROP_DELEGATE_CLASS_NAME);
            if (delegateName == null) {
                throw new SessionException("delegate SessionStore must be set using property '"
                                           + PROP_DELEGATE_CLASS_NAME + "'");
            }
                    
            // load class and instantiate
            try {
                // Class.newInstance needs a public no-argument constructor. The cast sits inside
                // the try, so a class that is not a SessionStore fails with a ClassCastException,
                // which is wrapped below as a SessionException just like a missing class or a
                // failing constructor.
                delegate = (SessionStore)ClassUtils.loadClass(delegateName).newInstance();
            }
            catch (Exception e) {
                throw new SessionException(
                        "failed to load delegate class '" + delegateName + "': " + e.getMessage(), e);
            }
        }    
        
        // init the delegate
        delegate.init(aParams);        
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#destroy()
     */
    public void destroy()
    {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#createSession(java.security.Principal,
     *      java.net.InetAddress, long)
     */
    public UserSession createSession(Principal aPrincipal, InetAddress anAddress, long aExpiryTime)
            throws SessionException
    {
        // Pure pass-through: the arguments, result and exceptions are those of the delegate, with
        // no checks added here; the same holds for the methods below.
        return delegate.createSession(aPrincipal, anAddress, aExpiryTime);
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#deleteSession(java.lang.String)
     */
    public void deleteSession(String aSessionTicket) throws SessionException
    {
        delegate.deleteSession(aSessionTicket);        
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#getSession(java.lang.String)
     */
    public UserSession getSession(String aSessionTicket) throws SessionException
    {
        return delegate.getSession(aSessionTicket);
    }


    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#getSessionsByPrincipal(java.security.Principal, boolean)
     */
    public UserSession[] getSessionsByPrincipal (Principal aPrincipal, boolean includeExpired)
        throws SessionException
    {
        return delegate.getSessionsByPrincipal (aPrincipal, includeExpired);
    }
    
    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#refreshExpiryTime(com.jalmedex.capeconnect.security.session.UserSession, long)
     */
    public UserSession refreshExpiryTime(UserSession aSession, long expiryTime)
        throws SessionException
    {
        return delegate.refreshExpiryTime(aSession, expiryTime);
    }
 
    /* cleanup any expired sessions */
    public void cleanupExpired(long maxExpiredTime) {
        delegate.cleanupExpired(maxExpiredTime);
    }
    
    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#getSessionStoreInfo()
     */
    public SessionStoreInfo getSessionStoreInfo() 
        throws SessionException
    {
      
        return delegate.getSessionStoreInfo();
    }
}
