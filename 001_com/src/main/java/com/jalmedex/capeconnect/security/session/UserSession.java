package com.jalmedex.capeconnect.security.session;

import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.api.IDisposableListener;

import java.net.InetAddress;
import java.security.Principal;

/**
 * Represents a session created by the <code>SessionManager</code>.
 *<p>
 * <em>Once this session is marked for disposal, a new session should be created.</em>
 * <p><strong>Note:</strong> Each {@link IDisposable} is responsible for invoking
 * {@link IDisposable#dispose()} on {@link IDisposable}s that it holds references to, so that
 * all such {@link IDisposableListener}s are notified.
 * </p>
 */
public interface UserSession extends IDisposable {
    /**
     * Get the session ticket.
     * @return the session ticket
     */
    String getSessionTicket();

    /**
     * Get the <code>InetAddress</code> inAddress that created this session.
     * @return InetAddress the inetAddress associated with this session
     */
    InetAddress getInetAddress();

    /**
     * Get the principal associated with this session. This must not be <code>null</code>
     * @return Principal the principal associated with this session. This is never <code>null</code>.
     */
    Principal getPrincipal();

    /**
     * Get the session expiry time.
     * @return the session expiry time in milliseconds, as obtained from
     * {@link System#currentTimeMillis()}
     */
    long getExpiryTime();

    /**
     * Add a session listener to receive notification of session {@link UserSession#dispose() disposal}.
     * If there is already a reference to the listener (based on {@link Object#equals(java.lang.Object)},
     * then the listener must not be registered.</p>
     * <p>
     * Uses the contract defined by {@link IDisposable#addDisposeListener}.
     * </p>
     * @param listener the listener
     */
    void addDisposeListener(IDisposableListener listener);

    /**
     * Remove a session listener.
     * @param listener the listener
     * @see IDisposable
     */
    void removeDisposeListener(IDisposableListener listener);
}
