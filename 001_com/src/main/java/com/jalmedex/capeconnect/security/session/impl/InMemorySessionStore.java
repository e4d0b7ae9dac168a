/*
 * Keeps user sessions in memory, keyed by a ticket string from a shared generator, and enforces an
 * optional cap on how many entries may exist. init must run first: it creates the table and reads
 * the cap, and every other method dereferences that table. Sessions enter through createSession,
 * are swapped for a copy with a new expiry by refreshExpiryTime, and leave through deleteSession
 * or cleanupExpired, both of which call dispose on the removed session. Readers such as
 * getSessionsByPrincipal and the info view copy the table's values before iterating, so they never
 * walk the live collection.
 */
package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.SessionStoreInfo;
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
 * hashtable-based session store implementation
 */
public class InMemorySessionStore implements SessionStore {

    private static final Logger logger = LogControl
            .getLogger (InMemorySessionStore.class);
    private static final I18NHelper resources = I18NHelper
            .getInstance (SessionStore.class);

    /**
     * Static, so every store instance in the process draws its tickets from one generator.
     */
    private static final SessionTicketGenerator TICKET_GENERATOR = new SessionTicketGenerator ();

    /**
     * Maps ticket string to UserSession and stays null until init. As a Hashtable, each single
     * get, put or remove is synchronized, but sequences of these calls are not atomic.
     */
    private Map mSessionTable = null;
    /**
     * Zero or a negative value turns off the cap that createSession checks.
     */
    private int maxSessions;

    /** Creates a new instance of InMemorySessionStore */
    public InMemorySessionStore () {
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#createSession
     */
    public UserSession createSession (
            java.security.Principal aPrincipal,
            InetAddress anAddress,
            long anExpiryTime)
                throws SessionException {

        // The count includes expired entries that have not been cleaned up yet. With maxSessions 2
        // and two entries already stored, 2 >= 2, so the call throws and nothing is added.
        if ((maxSessions > 0) && (mSessionTable.size () >= maxSessions)) {
            String msg =
                resources.msg ("sessionmgr.error.maxsessions", maxSessions);
            if (logger.isDebugEnabled ()) {
                logger.debug (msg);
            }
            throw new SessionException (msg);
        }

        // The ticket is both the map key and the session's own identifier, so a later lookup by
        // this ticket finds this object.
        String sessionTicket = TICKET_GENERATOR.generateSessionTicket ();
        UserSession session =
            new UserSessionImpl (
                    aPrincipal, anExpiryTime, anAddress, sessionTicket);

        mSessionTable.put (sessionTicket, session);

        return session;
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#deleteSession
     */
    public void deleteSession (String aSessionTicket) {
        // dispose close down objects if necessary
        UserSession session = (UserSession)mSessionTable.remove (aSessionTicket);
        // Only a session actually removed here gets dispose, so deleting an unknown or already
        // removed ticket does nothing.
        if (session != null) {
            session.dispose ();            
        }
 
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#getSession
     */
    public UserSession getSession (String aSessionTicket) {
        return (UserSession)mSessionTable.get (aSessionTicket);
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#getSessionsByPrincipal
     */
    public UserSession[] getSessionsByPrincipal (
            Principal aprincipal,
            boolean includeExpired)
                throws SessionException {

        List list = new ArrayList ();

        // Iterates a copy of the values, so puts and removes from other threads cannot disturb the
        // loop.
        Iterator iter = new ArrayList (mSessionTable.values ()).iterator ();
        while (iter.hasNext ()) {
            UserSession session = (UserSession)iter.next ();
            // Matching uses equals on the given principal, so a null principal argument throws
            // NullPointerException.
            if (aprincipal.equals (session.getPrincipal ())) {
                
                // is the session expired?
                boolean isExpired =
                    session.getExpiryTime () <= System.currentTimeMillis ();
                // Expiry at or before now counts as expired: a session expiring at 1000 is skipped
                // at time 1000 unless includeExpired is true.
                if (isExpired && !includeExpired) {
                    continue;
                }
                list.add (session);
            }
        }

        return (UserSession[])list.toArray (new UserSession[list.size ()]);
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#refreshExpiryTime
     */
    public UserSession refreshExpiryTime (
            UserSession aSession,
            long anExpiryTime)
                throws SessionException {


        // create a new session with the new expiry time and the same ticket
        UserSession result = new UserSessionImpl(
            aSession.getPrincipal(), anExpiryTime,
                aSession.getInetAddress (), 
                aSession.getSessionTicket());

        // The key is the same, so this replaces the stored object rather than adding one, and the
        // cap is not checked. The new object starts with no dispose listeners, and the replaced
        // one is not disposed.
        mSessionTable.put (result.getSessionTicket (), result);

        return result;
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#init
     */
    public void init (SessionManagerParams aParams) {
        // Replaces any previous table, so calling init again discards existing sessions without
        // disposing them.
        mSessionTable = new Hashtable (89);
        maxSessions = aParams.getMaxSessions ();
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#destroy
     */
    public void destroy () {
        // Entries are dropped without calling dispose, so their listeners are not notified.
        mSessionTable.clear ();
    }

    /**
     * @see com.jalmedex.capeconnect.security.session.SessionStore#cleanupExpired
     */
    public void cleanupExpired (long maxExpiredTime) {
        long startTime = System.currentTimeMillis ();
        int numSessionsRemoved = 0;

        if (logger.isDebugEnabled ()) {
            logger.debug ("Scanning session table for expired tickets"
                    + " - maxExpiredTime=" + maxExpiredTime);
        }

        // In order to avoid concurrent modification problems, need create
        // a snapshot array of the tickets and use that instead of
        // iterating directly over the session table keys.
        Set keys = mSessionTable.keySet ();
        String[] tickets =
            (String[])keys.toArray (new String[keys.size ()]);

        for (int i = 0; i < tickets.length; i++) {
            // Get the session via the name
            UserSession userSession =
                (UserSession)mSessionTable.get (tickets[i]);

            if (logger.isDebugEnabled ()) {
                // Logging relies on the session's toString; for UserSessionImpl the ticket is
                // masked.
                logger.debug ("Checking session ticket: " + userSession);
            }
            // A ticket in the snapshot may have been removed since then by deleteSession or by
            // another cleanup. Otherwise the strict < test uses maxExpiredTime as an absolute
            // time: expiry 1000 is kept when maxExpiredTime is 1000 and removed when it is 1001.
            if (userSession == null) {
                // Ignore the session, no longer in the table
                if (logger.isDebugEnabled ()) {
                    logger.debug ("Ignoring session ticket:"
                                  + " no longer in table");
                }
            } else if (userSession.getExpiryTime () < maxExpiredTime) {
                // session has expired, remove it               
                if (mSessionTable.remove (tickets[i]) != null) {
                    // Reached only when this call did the removal; if another thread took the
                    // entry between get and remove, it is neither counted nor disposed here.
                    numSessionsRemoved++;                
                    userSession.dispose ();
                    
                    if (logger.isDebugEnabled ()) {
                        logger.debug ("Removed session ticket: "
                                        + userSession
                                        + " remaining="
                                        + mSessionTable.size ());
                    }
                }
            }
        }

        if (logger.isDebugEnabled ()) {
            int numRemainingSessions = mSessionTable.size ();
            long now = System.currentTimeMillis ();
            long scanTime = (now - startTime);
            logger.debug (this
                    + " : Finished scanning session table for expired tickets"
                    + " - removed "
                    + numSessionsRemoved
                    + " session tickets"
                    + " in "
                    + scanTime
                    + " milliseconds"
                    + " - remaining sessions = "
                    + numRemainingSessions);
        }
    }

    /**
     * Reads the enclosing store's table on each call, so results reflect the moment of the call,
     * not the moment the info object was made.
     */
    private class InMemorySessionStoreInfo 
        implements SessionStoreInfo 
    {

        /**
         * Counts only entries whose expiry is after now, using the same <= rule as
         * getSessionsByPrincipal. The result can be lower than the table size that the cap in
         * createSession uses.
         */
        public int getSessionCount() {   
            int activeCount = 0;

            Iterator iter = new ArrayList (mSessionTable.values ()).iterator ();
            while (iter.hasNext ()) {
                UserSession session = (UserSession)iter.next ();

                // is the session expired?
                boolean isExpired =
                    session.getExpiryTime () <= System.currentTimeMillis ();
                if (!isExpired) {
                   activeCount++;
                }
            }
            return activeCount;
        }
        
        /**
         * Adds one name per unexpired session, so a principal with two live sessions appears
         * twice. The order follows the Hashtable's values and is unspecified.
         */
        public String[] getSessionPrincipals() {   
            
            List list = new ArrayList ();
            
            Iterator iter = new ArrayList (mSessionTable.values ()).iterator ();
            while (iter.hasNext ()) {
                UserSession session = (UserSession)iter.next ();
                
                // is the session expired?
                boolean isExpired =
                    session.getExpiryTime () <= System.currentTimeMillis ();
                if (!isExpired) {                                    
                    list.add (session.getPrincipal().getName());
                }
            }
            return (String[])list.toArray (new String[list.size()]);
        }
        
    }

    /**
     * Each call returns a fresh view object that holds no copy of the data.
     */
    public synchronized SessionStoreInfo getSessionStoreInfo() {
        return new InMemorySessionStoreInfo();
    }

}
