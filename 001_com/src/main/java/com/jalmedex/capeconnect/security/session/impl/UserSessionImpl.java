/*
 * Holds one session's ticket, principal, expiry time and client address, all fixed at
 * construction, plus an optional list of dispose listeners. Listeners are registered through
 * addDisposeListener and notified by dispose, which InMemorySessionStore calls when it deletes or
 * cleans up a session. Because expiry is final, a new expiry means a new object, which is what
 * refreshExpiryTime builds.
 */
package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.utils.api.IDisposableListener;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * default memory-based impl of UserSession
 */
public class UserSessionImpl implements UserSession
{
    private final String mSessionTicket;
    private final long expiryTime;
    private final InetAddress mInetAddress;
    private final Principal userPrincipal;    
    /**
     * Stays null until the first listener is added; dispose and removeDisposeListener both check
     * for null.
     */
    private List listeners; // disposable listeners - lazily instantiated
    
    public UserSessionImpl (Principal inPrincipal, long anExpiryTime, InetAddress inAddress, String sessionTicket)
    {
        super();
        mSessionTicket = sessionTicket;
        userPrincipal = inPrincipal;
        expiryTime = anExpiryTime;
        mInetAddress = inAddress;
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.UserSession#getSessionTicket()
     */
    public String getSessionTicket()
    {
        return mSessionTicket;
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.UserSession#getInetAddress()
     */
    public InetAddress getInetAddress()
    {
       return mInetAddress;
    }
    
    /**
     * @see com.jalmedex.capeconnect.security.session.UserSession#getPrincipal()
     */
    public Principal getPrincipal()
    {
        return userPrincipal;
    }
    
    /**
     * @see com.jalmedex.capeconnect.security.session.UserSession#getExpiryTime()
     */
    public long getExpiryTime()
    {
        return expiryTime;
    }

    /**
     * Synchronized on this so that two first-time callers cannot each create a list and lose one
     * registration.
     */
    public synchronized void addDisposeListener(IDisposableListener listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList (new LinkedList());
        }
        listeners.add(listener);
    }
    
    public void removeDisposeListener(IDisposableListener listener) {        
        if (listeners != null) {
           listeners.remove(listener);
        }
    }
    
    public void dispose ()
    {
        if (listeners != null) {
            // notify disposable listeners
            synchronized (listeners)
            {
                // Listeners run on a copy while the list's lock is held, so a listener that
                // removes itself from the same thread does not disturb the loop. The list is not
                // cleared, so a second dispose notifies the same listeners again.
                Object[] snapshot = listeners.toArray();
                for (int i = 0; i < snapshot.length; i++) {
                    IDisposableListener l = (IDisposableListener)snapshot[i];
                    l. disposed (this);
                }
            }
        }
    }

    /**
     * Shows **** in place of any non-null ticket and null when there is no ticket.
     */
    public String toString() {
        // don't show the real ticket for security reasons
        return new StringBuffer ()
            .append ("UserSessionImpl[ ticket=")
            .append (mSessionTicket == null ? null : "****")
            .append (" principal=")
            .append (userPrincipal)
            .append (" expiry=")
            .append (expiryTime)
            .append (" address=")
            .append (mInetAddress)
            .append (" ]")
            .toString ();
    }
}
