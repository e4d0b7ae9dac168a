/*
 * Keeps user sessions as rows in a single relational table reached through JDBC, and runs its own
 * small connection pool. init must run first: it reads the JDBC URL, table name, optional pool
 * limit, optional driver class and driver properties, then builds the SQL strings that every other
 * method runs. Each public operation borrows a connection from getConnection, runs one prepared
 * statement, closes its statement and result set, and returns the connection through
 * releaseConnection. The pool state (availableConnections and connectionCount) is guarded by
 * locking the list itself, which is also the wait/notify monitor. destroy marks the store stopped
 * and closes connections as they become idle.
 */
package com.jalmedex.capeconnect.security.session.jdbc;

import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.SessionStoreInfo;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.capeconnect.security.session.impl.SessionTicketGenerator;
import com.jalmedex.capeconnect.security.session.impl.UserSessionImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This session store is backed by a JDBC (relational) database.
 * It can use any JDBC driver as configuration controls the JDBC driver to use.
 */
public class JdbcSessionStore implements SessionStore {
	
	/**
	 * Message lookup used to build exception texts and log lines from resource keys plus
	 * arguments.
	 */
	private static final I18NHelper resources =
		I18NHelper.getInstance( JdbcSessionStore.class );
	private static final Logger logger = LogControl.getLogger( JdbcSessionStore.class );
    
    /* Configuration Property Names */
    public static final String PROP_JDBC_DRIVER = "jdbc.driver.url";
	/**
	 * Parsed as an integer in init; an unparsable value only logs a warning and leaves the default
	 * of 5.
	 */
	public static final String PROP_JDBC_MAX_OPEN = "jdbc.max.open.connections";
	public static final String PROP_JDBC_TABLE_NAME = "jdbc.table.name";
	public static final String PROP_JDBC_DRIVER_CLASS = "jdbc.driver.class";
	/**
	 * Any property whose key starts with this prefix is passed to the driver with the prefix
	 * removed, e.g. "jdbc.property.user" becomes "user".
	 */
	public static final String PROP_JDBC_DRIVER_PREFIX = "jdbc.property.";
    
    /* Field names */
    public static final String FIELD_SESSIONID = "sessionid";
    /**
     * These names appear in WHERE and SET clauses; the SELECT column lists in createStatements
     * spell the same columns out literally.
     */
    public static final String FIELD_PRINCIPAL = "principal";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_EXPIRY_TIME = "expiry_time";

	/* Default maximum open connections allowed */
	private static final int DEFAULT_MAX_OPEN_CONNS = 5;
	
	/* Waiting time allowed on shutdown in ms */
	private static final long CLOSEDOWN_WAIT = 2000L;

	/* Session generator */
	private static final SessionTicketGenerator TICKET_GENERATOR = new SessionTicketGenerator();
	
	/* Properties for the database connection */
	private Properties driverProps = new Properties();
	 
	/* The JDBC URL used to access the database */
	private String jdbcURI;

	/* The name of the table holding the sessions */
	private String tableName;
	
	/* Maximum number of open connections */
	private int maxOpenConnections = DEFAULT_MAX_OPEN_CONNS;
    
	/* List of available connections */
	private LinkedList availableConnections = new LinkedList();
	
	/**
	 * Number of open connections, both borrowed and idle; changed only in createConnection and
	 * dropConnection, always while holding the availableConnections lock.
	 */
	private int connectionCount;

	/**
	 * SQL strings built once by createStatements at the end of init; they stay null until init
	 * succeeds.
	 */
	private String createSQL;
	private String deleteSQL;
	private String getSQL;
	private String refreshSQL;
	private String cleanupSQL;
	private String principalSQL;
	
    /**
     * Set by destroy; after that getConnection refuses new work with a SessionException.
     */
    private boolean stopped;

	/**
	 * Rejects a null principal or address before touching the database; the ticket comes from the
	 * shared generator and the session object is built before the row is written.
	 */
	public UserSession createSession(Principal principal, InetAddress anAddress, long anExpiryTime)
		throws SessionException
	{
        if( principal == null || anAddress == null ) {
            throw new SessionException(resources.msg("jdbc.sessionstore.invalid.sessioninfo", principal, anAddress) );
        }
        
        String sessionTicket = TICKET_GENERATOR.generateSessionTicket();
		
		UserSession session = new UserSessionImpl(principal, anExpiryTime, anAddress, sessionTicket);
        Connection conn = getConnection();
        // error stays true until every step succeeds, so the finally block drops the connection on
        // any failure instead of returning it to the pool.
        boolean error = true;
        PreparedStatement statement = null;
        try {
        	statement = conn.prepareStatement(createSQL);
        	// Values bind in the order ticket, principal name, textual host address, expiry,
        	// matching the column-less INSERT built in createStatements.
        	statement.setString(1,sessionTicket);
        	statement.setString(2,principal.getName());
        	statement.setString(3,anAddress.getHostAddress());
        	statement.setTimestamp(4, new Timestamp(session.getExpiryTime()));
        	statement.executeUpdate();
        	statement.close();
            error = false;
        } catch( SQLException sqle ) {
            throw new SessionException(
                resources.msg("jdbc.sessionstore.create.session", sqle.getMessage()),
                sqle);
        } finally {
        	closeStatement(statement);
        	releaseConnection(conn,error);
        }
        return session;
	}

	/**
	 * A ticket with no matching row just updates zero rows; no exception is raised for it.
	 */
	public void deleteSession( String aSessionTicket ) throws SessionException {
        Connection conn = getConnection();
        boolean error = true;
        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(deleteSQL);
            statement.setString(1, aSessionTicket);
            statement.executeUpdate();
            statement.close();
            error = false;
        } catch( SQLException e ) {
            throw new SessionException(
            	resources.msg("jdbc.sessionstore.error.delete", aSessionTicket, e.getMessage()),
                e);
        } finally {
        	closeStatement(statement);
            releaseConnection(conn,error);
        }
	}

	/**
	 * Returns null when no row matches the ticket; a null ticket is rejected before a connection
	 * is borrowed.
	 */
	public UserSession getSession( String aSessionTicket ) throws SessionException {
        if( aSessionTicket == null ) {
            throw new SessionException(resources.msg("jdbc.sessionstore.error.get", aSessionTicket) );
        }
        Connection conn = getConnection();
        boolean error = true;
        UserSession result=null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = conn.prepareStatement(getSQL);
            statement.setString(1, aSessionTicket);
            resultSet = statement.executeQuery();
            if( resultSet.next() ) {
                String username = resultSet.getString(1);
                String host = resultSet.getString(2);
                InetAddress address;
                try {
                    // The stored address text is turned back into an InetAddress; a failure
                    // becomes a SessionException, and because error is still true the connection
                    // is dropped.
                    address = InetAddress.getByName(host);
                } catch( UnknownHostException e ) {
                    throw new SessionException(
                    	resources.msg("jdbc.sessionstore.host.lookup", host, e.getMessage()),
                    	e);
                }
                Timestamp expiry = resultSet.getTimestamp(3);
                // The principal is rebuilt as a CallerIdentity from the stored name, so the caller
                // sees that type whatever Principal class created the session.
                result = new UserSessionImpl(new CallerIdentity(username),
                                             expiry.getTime(),
                                             address,
                                             aSessionTicket);
            }
            // Reached whether or not a row matched, so a miss still returns the connection to the
            // pool.
            error = false;
        } catch( SQLException e ) {
            throw new SessionException(
            	resources.msg("jdbc.sessionstore.error.get", aSessionTicket, e.getMessage(), e));
        } finally {
        	closeResultSet(resultSet);
        	closeStatement(statement);
            releaseConnection(conn,error);
        }
        return result;
	}

	/**
	 * Expired rows are filtered here in Java, not in SQL; each returned session carries the
	 * caller's aPrincipal object and results follow the database's row order.
	 */
	public UserSession[] getSessionsByPrincipal(Principal aPrincipal, boolean includeExpired)
		throws SessionException
	{
        Connection conn = getConnection();
        boolean error = true;
        List list = new ArrayList();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = conn.prepareStatement(principalSQL);
            statement.setString(1, aPrincipal.getName());
            resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                String ticket = resultSet.getString(1);
                String host = resultSet.getString(2);
                InetAddress address;
                try {
                    address = InetAddress.getByName(host);
                } catch( UnknownHostException e ) {
                    throw new SessionException(resources.msg("jdbc.sessionstore.host.lookup", host, e.getMessage()), e );
                }
                long expiry = resultSet.getTimestamp(3).getTime();
                // Expired means strictly before now: with now at 1000 ms, expiry 999 is expired
                // while expiry 1000 is kept even when includeExpired is false.
                boolean expired = expiry < System.currentTimeMillis();
                if( expired && !includeExpired ) continue;
                list.add(new UserSessionImpl(aPrincipal,
                                             expiry,
                                             address,
                                             ticket));
            }
            error = false;
        } catch( SQLException e ) {
            throw new SessionException(
            	resources.msg("jdbc.sessionstore.principal.list", aPrincipal, e.getMessage(), e));
        } finally {
        	closeResultSet(resultSet);
        	closeStatement(statement);
            releaseConnection(conn,error);
        }
        // Yields an empty array when the principal has no (unexpired) sessions.
        return (UserSession[])list.toArray(new UserSession[list.size()]);
	}

	/**
	 * Updates only the expiry column of the ticket's row and returns a new session copying
	 * aSession's principal, address and ticket; aSession itself is left as it was.
	 */
	public UserSession refreshExpiryTime( UserSession aSession, long anExpiryTime )
		throws SessionException
	{
        Connection conn = getConnection();
        boolean	error = true;
        UserSession result=null;
        PreparedStatement statement = null;
        try {
        	statement = conn.prepareStatement(refreshSQL);
        	statement.setTimestamp(1, new Timestamp(anExpiryTime));
        	statement.setString(2, aSession.getSessionTicket());
        	// The updated row count is not checked, so an unknown ticket still produces a returned
        	// session.
        	statement.executeUpdate();
        	result = new UserSessionImpl(aSession.getPrincipal(),
									     anExpiryTime,
									     aSession.getInetAddress(),
									     aSession.getSessionTicket());
			error = false;
        } catch( SQLException sqle ) {
            throw new SessionException(
            		resources.msg("jdbc.sessionstore.update.expiry", aSession.getSessionTicket(), sqle.getMessage()),
                    sqle);
        } finally {
        	closeStatement(statement);
            releaseConnection(conn,error);
        }
		return result;
	}

	/**
	 * Reads configuration from the params map; the URL and table name are required and trimmed,
	 * the rest are optional.
	 */
	public void init( SessionManagerParams aParams ) throws SessionException {
        Map props = aParams.getProperties();
        
        jdbcURI = (String)props.get(PROP_JDBC_DRIVER);
        if( StringUtils.isNullOrEmpty(jdbcURI, true) ) {
            throw new SessionException(resources.msg("jdbc.sessionstore.missing.driver", PROP_JDBC_DRIVER));
        }
        jdbcURI = jdbcURI.trim();
        
        String maxConns = (String)props.get(PROP_JDBC_MAX_OPEN);
        if( !StringUtils.isNullOrEmpty(maxConns, true) ) {
            try {
                // For example " 10 " is trimmed and becomes 10, while "ten" logs a warning and
                // keeps the previous value.
                maxOpenConnections = Integer.parseInt(maxConns.trim());
            } catch( NumberFormatException e ) {
                logger.warning(resources.msg("jdbc.sessionstore.invalid.maxopen", maxConns));
            }
        }
        
        tableName = (String)props.get(PROP_JDBC_TABLE_NAME);
        if( StringUtils.isNullOrEmpty(tableName, true) ) {
            throw new SessionException(resources.msg("jdbc.sessionstore.missing.tablename", PROP_JDBC_TABLE_NAME));
        }
        tableName = tableName.trim();
        
        // see if we need to explicitly register the driver
        String driverClassName = (String)props.get(PROP_JDBC_DRIVER_CLASS);
        if(!StringUtils.isNullOrEmpty(driverClassName, true)) {
            try {
            	// Loads and initialises the driver class through the thread's context class
            	// loader, letting the driver register itself with DriverManager.
            	Class.forName(driverClassName, true, Thread.currentThread().getContextClassLoader());
            } catch (Throwable t) {
                // Don't throw an error yet as the drivers get auto registered with the DriverManager.
            	logger.error(resources.msg("jdbc.sessionstore.driver.class", driverClassName, t.getMessage()), t);
            }
        }
        
        // Look for properties that start with the jdbc prefix and copy these to the driver properties. These will be passed
        // onto the driver.
        Iterator iter = props.entrySet().iterator();
        while( iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			if( key != null && key.startsWith(PROP_JDBC_DRIVER_PREFIX) ) {
			    String propName = key.substring(PROP_JDBC_DRIVER_PREFIX.length());
			    // Values are stored unchanged, e.g. "jdbc.property.password" maps to "password"
			    // with the same value.
			    driverProps.put(propName, entry.getValue());
			}        	
        }
       
        // Must follow the table name assignment because every SQL string embeds it.
        createStatements();
	}

	/**
	 * Shuts the pool down within CLOSEDOWN_WAIT (2000 ms) measured from the start; connections
	 * still borrowed after that are not waited for.
	 */
	public void destroy() {
        stopped = true;
        long start = System.currentTimeMillis();
        while( connectionCount > 0 &&
        	   (System.currentTimeMillis() - start) < CLOSEDOWN_WAIT )
        {
            synchronized( availableConnections ) {
                // Close down all connections and wait for others to arrive (if there are more in progress)
                while( availableConnections.size() > 0 ) dropConnection((Connection)availableConnections.removeFirst());
                // Remaining budget, e.g. 1500 ms after start this leaves a 500 ms wait;
                // releaseConnection's notifyAll wakes it early so the returned connection is
                // closed on the next pass.
                long waitTime = CLOSEDOWN_WAIT - (System.currentTimeMillis() - start);
                if( waitTime > 0 && connectionCount > 0 ) {
                    try {
                        availableConnections.wait(waitTime);
                    } catch( InterruptedException e ) {
                        // An interrupt ends the shutdown loop at once, leaving the remaining count
                        // as it is.
                        break;
                    }
                }
            }
        }
	}

	/**
	 * Deletes rows whose expiry is strictly before oldestKeepTime and swallows every exception,
	 * including a refused connection after destroy, which is why conn may still be null in
	 * finally.
	 */
	public void cleanupExpired( long oldestKeepTime ) {
		Connection conn = null;
		PreparedStatement statement = null;
		boolean error = true;
		try {
			conn = getConnection();
			statement = conn.prepareStatement(cleanupSQL);
			statement.setTimestamp(1, new Timestamp(oldestKeepTime));
			statement.executeUpdate();
			error = false;
		} catch (Exception e) {
			// don't bother about error
		} finally {
			closeStatement(statement);
			if (conn != null) releaseConnection(conn,error);
		}
	}

	/**
	 * A new info object is created per call; its SQL is built from the current table name.
	 */
	public SessionStoreInfo getSessionStoreInfo() throws SessionException {
		return new JdbcSessionStoreInfo();
	}

	/**
	 * Order of choice: refuse if stopped, reuse the oldest idle connection, open a new one while
	 * under the limit, otherwise wait until one is returned or a slot frees.
	 */
	private Connection getConnection() throws SessionException {
        if( stopped ) throw new SessionException(resources.msg("jdbc.sessionstore.shutdown"));
		
		synchronized( availableConnections ) {
			if( availableConnections.isEmpty() ) {
				if( connectionCount < maxOpenConnections ) {
					// createConnection runs under the lock, so the check against
					// maxOpenConnections and the increment cannot interleave with another caller.
					return createConnection();
				}
				// We have too many connections but all in use, so we wait.
				while( availableConnections.isEmpty() ) {
					try {
						availableConnections.wait();
					} catch (InterruptedException e) {
						// An interrupted wait is reported as a SessionException; no connection is
						// taken.
						throw new SessionException( resources.msg("jdbc.sessionstore.interrupt") );
					}
					// A wake-up can come from dropConnection, leaving the list empty but a slot
					// free: with a limit of 5 and five borrowed, one failing caller drops its
					// connection, the count becomes 4 and this waiter opens a replacement.
					if( availableConnections.isEmpty() && connectionCount < maxOpenConnections ) {
						return createConnection();
					}
				}
			}
			return (Connection)availableConnections.removeFirst();
		}
	}

	/**
	 * Release the connection back to the pool, or drop it if it had an error.
	 * 
	 * @param conn a connection to release to the pool
	 */
	private void releaseConnection( Connection conn, boolean hadError ) {
        if( hadError ) {
            // A connection whose operation failed is closed rather than pooled, so a connection in
            // an unknown state is not handed to another caller.
            dropConnection(conn);
        } else {
            synchronized(availableConnections) {
                availableConnections.addLast(conn);
                // Wakes both getConnection waiters and a destroy that is waiting for borrowed
                // connections.
                availableConnections.notifyAll();
            }
        }
	}

	/**
	 * Really open a JDBC connection and adjust the connection count stats for this pool.
	 */
	private Connection createConnection() throws SessionException {
		try {
			Connection result = DriverManager.getConnection(jdbcURI, driverProps);
			// The count grows only after a successful open, so a failed open does not use up a
			// pool slot.
			connectionCount++;
			return result;
		} catch( SQLException e ) {
            throw new SessionException( resources.msg("jdbc.sessionstore.connection.error", e.getMessage()), e );
		}
	}

	/**
	 * Really close this connection and adjust the connection count stats for this pool.
	 */
	private void dropConnection(Connection conn) {
		synchronized( availableConnections ) {
			// The count is lowered and waiters woken before the close, so a replacement can be
			// opened even if closing is slow or throws.
			connectionCount--;
			availableConnections.notifyAll();
		}
		try {
		    if(!conn.isClosed()) {
		        conn.close();
		    } 
		} catch (SQLException e) {
			// Ignore, too bad
		}
	}

	/**
	 * Create the statements needed by this store.
	 */
	private void createStatements() {
		// The INSERT has no column list, so values bind by position and the table's columns must
		// be in the order createSession binds them.
		createSQL =
			new StringBuffer()
			.append("INSERT INTO ")
			.append( tableName )
			.append(" VALUES (?, ?, ?, ?)")
			.toString();
		deleteSQL =
			new StringBuffer()
			.append("DELETE FROM ")
			.append( tableName )
			.append(" WHERE ")
			.append( FIELD_SESSIONID )
			.append(" = ?")
			.toString();
		// Column order principal, address, expiry_time matches the positional reads 1, 2 and 3 in
		// getSession.
		getSQL =
			new StringBuffer()
			.append("SELECT principal,address,expiry_time FROM ")
			.append( tableName )
			.append(" WHERE ")
			.append( FIELD_SESSIONID )
			.append(" = ?")
			.toString();
		// First parameter is the new expiry, second the ticket, as bound in refreshExpiryTime.
		refreshSQL =
			new StringBuffer()
			.append("UPDATE ")
			.append( tableName )
			.append(" SET ")
			.append( FIELD_EXPIRY_TIME )
			.append(" = ? ")
			.append(" WHERE ")
			.append( FIELD_SESSIONID )
			.append(" = ?")
			.toString();
			
		// Strict less-than: a row expiring exactly at oldestKeepTime is kept.
		cleanupSQL =
			new StringBuffer()
			.append("DELETE FROM ")
			.append( tableName )
			.append(" WHERE ")
			.append( FIELD_EXPIRY_TIME )
			.append(" < ?")
			.toString();
		
		// Column order sessionid, address, expiry_time matches the positional reads in
		// getSessionsByPrincipal.
		principalSQL =
			new StringBuffer()
			.append("SELECT sessionid,address,expiry_time FROM ")
			.append( tableName )
			.append(" WHERE ")
			.append( FIELD_PRINCIPAL )
			.append(" = ?")
			.toString();
	}
	
	/**
	 * Ignores a null statement and every close failure, so it can run in each finally block
	 * without hiding the original exception, even when the statement was already closed.
	 */
	private void closeStatement( Statement statement ) {
		if( statement == null ) return;
		try {
			statement.close();
		} catch (Throwable e) {
		    // Ignore
		}
	}
	
	/**
	 * Same null-tolerant, failure-swallowing close as closeStatement, for result sets.
	 */
	private void closeResultSet( ResultSet resultSet ) {
		if( resultSet == null ) return;
		try {
			resultSet.close();
		} catch (Throwable t) {
		    // Ignore
		}
	}
	
	/**
	 * Reporting view over the same table and pool; a session counts as active when its expiry is
	 * strictly after the current time at query time.
	 */
	private class JdbcSessionStoreInfo implements SessionStoreInfo {
		
		/**
		 * The alias lets getSessionCount read the count column by name.
		 */
		private static final String countAlias = "activeSessionsCount";
		
		private String activeSessionCountSQL;
		private String activePrincipalSQL;
		
		private JdbcSessionStoreInfo() {
			activeSessionCountSQL =
				new StringBuffer()
				.append("SELECT COUNT(*) AS ")
				.append(countAlias)
				.append(" FROM ")
				.append( tableName )
				.append(" WHERE ")
				.append( FIELD_EXPIRY_TIME )
				.append(" > ?")
				.toString();
			
			activePrincipalSQL =
				new StringBuffer()
				.append("SELECT ")
				.append( FIELD_PRINCIPAL )
				.append(" FROM ")
				.append( tableName )
				.append(" WHERE ")
				.append( FIELD_EXPIRY_TIME )
				.append(" > ?")
				.toString();
		}
		
		/**
		 * COUNT(*) without GROUP BY returns exactly one row, so the result of next() is not
		 * checked before reading the count.
		 */
		public int getSessionCount() throws SessionException {
			Connection conn = getConnection();
			boolean error = true;
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			try {
				statement = conn.prepareStatement(activeSessionCountSQL);
				statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				resultSet = statement.executeQuery();
				error = false;
				resultSet.next();
				return resultSet.getInt(countAlias);
			} catch (SQLException e) {
				throw new SessionException(
					resources.msg("jdbc.sessionstore.session.count", e.getMessage(), e));
			} finally {
				closeResultSet(resultSet);
				closeStatement(statement);
				releaseConnection(conn, error);
			}
		}
		
		/**
		 * Returns one name per active row with no DISTINCT, so a principal with two live sessions
		 * appears twice; an empty array when none are active.
		 */
		public String[] getSessionPrincipals() throws SessionException {
			Connection conn = getConnection();
			boolean error = true;
			List list = new ArrayList();
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			try {
				statement = conn.prepareStatement(activePrincipalSQL);
				statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				resultSet = statement.executeQuery();
				while (resultSet.next()) {
					String username = resultSet.getString(1);
					list.add(username);
				}
				error = false;
			} catch (SQLException e) {
				throw new SessionException(
						resources.msg("jdbc.sessionstore.list", e.getMessage(), e));
			} finally {
				closeResultSet(resultSet);
				closeStatement(statement);
				releaseConnection(conn, error);
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
	}
}
