/*
 * Keeps user sessions in a Hashtable keyed by session ticket, so each ticket maps to at most one
 * session. init must run first, because it creates the table and reads the session limit; until
 * then every other method would dereference a null table. Sessions are created under freshly
 * generated tickets, looked up or deleted by ticket, replaced with a new expiry time, and purged
 * in bulk by cleanupExpired against an absolute cutoff time. The scanning methods work over a
 * copied snapshot of the table, so other calls can add or remove entries while a scan runs.
 */
package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.InetAddress;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A session store which keeps all sessions in an in-memory table keyed by session ticket.
 *
 */
public class InMemorySessionStore implements SessionStore
{
    private static final Logger logger = LogControl.getLogger(InMemorySessionStore.class);
    private static final I18NHelper resources = I18NHelper.getInstance(SessionStore.class);
    private static final SessionTicketGenerator TICKET_GENERATOR = new SessionTicketGenerator();
    private Map mSessionTable = null;
    /**
     * Zero or a negative value turns off the limit checked in createSession; set from the
     * parameters in init.
     */
    private int maxSessions;

    public UserSession createSession(Principal aPrincipal, InetAddress anAddress, long anExpiryTime) throws SessionException
    {
        // The limit is checked before a ticket is generated, so a full table throws
        // SessionException without storing anything; e.g. with maxSessions 100 and 100 stored
        // sessions, the next call fails.
        if(maxSessions>0 && mSessionTable.size()>=maxSessions)
        {
            String msg = resources.msg("sessionmgr.error.maxsessions", maxSessions);
            if(logger.isDebugEnabled()) logger.debug(msg);
            throw new SessionException(msg);
        }

        String sessionTicket = TICKET_GENERATOR.generateSessionTicket();
        UserSession session = new UserSessionImpl(aPrincipal, anExpiryTime, anAddress, sessionTicket);
        mSessionTable.put(sessionTicket, session);
        return session;
    }

    public void deleteSession(String aSessionTicket)
    {
        mSessionTable.remove(aSessionTicket);
    }

    public UserSession getSession(String aSessionTicket)
    {
        return  (UserSession)mSessionTable.get(aSessionTicket);
    }

    public UserSession[] getSessionsByPrincipal(Principal aprincipal, boolean includeExpired) throws SessionException
    {
        List list = new ArrayList();
        // Iterates a copy of the values, so puts or removes made on the table during the loop do
        // not disturb the iteration.
        for(Iterator iter = new ArrayList(mSessionTable.values()).iterator();iter.hasNext();)
        {
            UserSession session = (UserSession)iter.next();
            // aprincipal must be non-null, because equals is called on it; a stored session's
            // principal may be null.
            if(aprincipal.equals(session.getPrincipal()))
            {
                // A session whose expiry time equals the current time already counts as expired
                // here.
                boolean isExpired = session.getExpiryTime()<=System.currentTimeMillis();
                if(!isExpired || includeExpired)
                {
                    list.add(session);
                }
            }
        }

        return (UserSession[])list.toArray(new UserSession[list.size()]);
    }

    public UserSession refreshExpiryTime(UserSession aSession, long anExpiryTime) throws SessionException
    {
        // Sessions are replaced rather than changed: the new object keeps the principal, address
        // and ticket and differs only in expiry time.
        UserSession result = new UserSessionImpl(aSession.getPrincipal(), anExpiryTime, aSession.getInetAddress(), aSession.getSessionTicket());
        // Locking the table makes containsKey and put a single step with respect to the table's
        // own synchronized methods, so a session deleted meanwhile is not stored again.
        synchronized(mSessionTable)
        {
            if(mSessionTable.containsKey(result.getSessionTicket()))
            {
                mSessionTable.put(result.getSessionTicket(), result);
            }
        }
        // The new session is returned even when its ticket was no longer stored; in that case it
        // is not in the table.
        return result;
    }

    public void init(SessionManagerParams aParams)
    {
        mSessionTable = new Hashtable(89);
        maxSessions = aParams.getMaxSessions();
    }

    public void destroy()
    {
        // The table stays allocated after clearing, so later calls still work without another
        // init.
        mSessionTable.clear();
    }

    public void cleanupExpired(long maxExpiredTime)
    {
        long startTime = System.currentTimeMillis();

        int numSessionsRemoved = 0;

        if (logger.isDebugEnabled())
        {
            logger.debug("Scanning session table for expired tickets - maxExpiredTime=" + maxExpiredTime);
        }

        Set keys = mSessionTable.keySet();
        // Copies the tickets into an array, so entries can be removed during the loop without
        // iterating the live key set.
        String tickets[] = (String[])keys.toArray(new String[keys.size()]);
        for (int i = 0; i < tickets.length; i++)
        {
            UserSession userSession = (UserSession)mSessionTable.get(tickets[i]);

            if (logger.isDebugEnabled())
            {
                logger.debug("Checking session ticket: " + userSession);
            }

            if (userSession == null)
            {
                // possibility that table was changed behind our back
                if (logger.isDebugEnabled())
                {
                    logger.debug("Ignoring session ticket: " + tickets[i] + " no longer in table");
                }
            }
            else
            {
                // The cutoff is an absolute time and the comparison is strict: with maxExpiredTime
                // 1000, a session expiring at 999 is removed and one expiring at 1000 is kept.
                if (userSession.getExpiryTime() < maxExpiredTime)
                {
                    // remove session from session table and increment removed session count
                    if (mSessionTable.remove(tickets[i]) != null)
                    {
                        // Only removals made by this call are counted; if another caller removed
                        // the ticket first, remove returns null and the count is unchanged.
                        numSessionsRemoved++;

                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Removed session ticket: " + tickets[i] +
                                    " remaining=" + mSessionTable.size());
                        }
                    }
                }
            }
        }


        if(logger.isDebugEnabled())
        {
            // The remaining count and the scan duration are computed only when debug logging is
            // enabled.
            int numRemainingSessions = mSessionTable.size();
            long now = System.currentTimeMillis();
            long scanTime = now-startTime;

            logger.debug(this +
                " : Finished scanning session table for expired tickets"
                + " - removed " + numSessionsRemoved + " session tickets"
                + " in " + scanTime + " milliseconds"
                + " - remaining sessions = " + numRemainingSessions);
        }

    }

}
