/*
 * Holds one session's ticket, principal, expiry time and client address. All fields are final and
 * there are no setters, so changing the expiry means building a new instance, as
 * InMemorySessionStore.refreshExpiryTime does.
 */
package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.UserSession;

import java.net.InetAddress;
import java.security.Principal;

public class UserSessionImpl implements UserSession
{
    private final String mSessionTicket;
    private final long expiryTime;
    private final InetAddress mInetAddress;
    private final Principal userPrincipal;

    /**
     * The parameter order (principal, expiry, address, ticket) differs from the field order, so
     * callers must pass the arguments in this sequence.
     */
    public UserSessionImpl(Principal inPrincipal, long anExpiryTime, InetAddress inAddress, String sessionTicket)
    {
        mSessionTicket = sessionTicket;
        userPrincipal =  inPrincipal;
        expiryTime =  anExpiryTime;
        mInetAddress = inAddress;
    }

    public String getSessionTicket()
    {
        return mSessionTicket;
    }

    public InetAddress getInetAddress()
    {
        return mInetAddress;
    }

    public Principal getPrincipal()
    {
        return userPrincipal;
    }

    public long getExpiryTime()
    {
        return expiryTime;
    }

    /**
     * InMemorySessionStore's debug logging prints this form for each session it checks.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("UserSessionImpl[ ");
        sb.append("ticket=").append(mSessionTicket);
        sb.append(" principal=").append(userPrincipal);
        sb.append(" expiry=").append(expiryTime);
        sb.append(" address=").append(mInetAddress);
        sb.append(" ]");
        return sb.toString();

    }
}
