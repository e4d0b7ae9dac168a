package com.jalmedex.security.ccauthenticate;

import com.jalmedex.api.security.authentication.IAuthenticationProvider;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 *  This class implements the IAuthenticationProvider interface.
 *
 *@see        com.jalmedex.api.security.authentication.IAuthenticationProvider
 */
public class CCAuthenticate implements IAuthenticationProvider {
        private static final String MODULE = "capeconnect.security.CCAuthenticate";

        protected final static Logger mLogger = LogControl.getLogger( MODULE );

        protected UserDetails myUsers = null;
        protected File mUserFile = null;

	/** Create a message Digest.  */
	private MessageDigest mMessageDigest;

        /**
         *  Constructor for the CCAuthenticate object without any user data.
         */
        public CCAuthenticate() {
            myUsers = new UserDetails();
            if ( mLogger.isDebugEnabled()) {
                mLogger.debug( "CCAuthenticate.CCAuthenticate( ) : No user data found." );
            }
        }

        /**
         *  Constructor for the CCAuthenticate object
         *
         *@param  inProperties  A Java Properties object.
         */
        public CCAuthenticate( Properties inProperties ) {
                String theUsersFilePath
                        = inProperties.getProperty( "com.jalmedex.security.authentication.data.path" );
                if ( mLogger.isDebugEnabled()) {
                    mLogger.debug( "CCAuthenticate.CCAuthenticate( Properties ) : "
                             + " user.xml data file: <" + theUsersFilePath + ">." );
                }
                mUserFile = new File(theUsersFilePath);

                myUsers = loadUserDetails(theUsersFilePath);
				try {
					mMessageDigest = MessageDigest.getInstance(myUsers.getDigestType());
				}
				catch (NoSuchAlgorithmException nsaExc) {
					mLogger.error("Unable to get message digest instance for digest type " + myUsers.getDigestType(),
									nsaExc);
				}
		  		if (instance == null) {
		  			synchronized (CCAuthenticate.class) {
		  				instance = this;
		  			}
                }
        }

	/** The singleton instance of CCAuthenticate */
	private static CCAuthenticate instance;

	/** Return the singleton instance of CCAuthenticate. */
	public static CCAuthenticate getInstance() {
		return instance;
	}

	/** Returns the String hash as a hex String */
	protected static String doHashString( MessageDigest digest, String inText ) {
		digest.reset();
		digest.update( inText.getBytes() );
		byte [] digestBytes = digest.digest();
		StringBuffer digestBuffer = new StringBuffer(32);
		for ( int i = 0; i < digestBytes.length; i++ ) {
			String byteHexString = Integer.toHexString(digestBytes[ i ]);
			int len = byteHexString.length();
			if (len < 2) {
				digestBuffer.append( "0" );   // need a leading zero
				digestBuffer.append( byteHexString );
			}
			else {
				digestBuffer.append( byteHexString.substring( len - 2 ) );   // only the last 2 hex digits
			}
		}
		return digestBuffer.toString();
	}


	/**
         *  Authenticate the supplied username and passPhrase.
         *
         *@param  username    The username.
         *@param  passPhrase  The passPhrase.
	 *@param  inAddress  The InetAddress of the client.
         *@return             True if authentication succeeded, False otherwise.
         */
        public boolean authenticate( String username, String passPhrase, InetAddress inAddress ) {
		if (passPhrase == null) {
			return false;
		}
		// Check for an updated user file
                myUsers = (UserDetails) AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                                if( mUserFile != null && mUserFile.exists() && mUserFile.lastModified() >
                                myUsers.getTimeStamp() ) {
                                    return loadUserDetails(mUserFile.getAbsolutePath());
                                }
                                else {
                                        return myUsers;
                                }
                        }
                });

                String theActualPassPhrase = myUsers.getUserPassPhrase(username);

                String theHashedPassPhrase = null;
                boolean theAccessGranted = false;
		// Get a new Message Digest as they aren't thread safe and we might
		// have been running in another thread.
		MessageDigest theDigest;
		try {
			theDigest = MessageDigest.getInstance(myUsers.getDigestType());
			mMessageDigest = theDigest;
		}
		catch (NoSuchAlgorithmException nsaExc) {
			mLogger.error("Unable to get message digest instance for digest type " + myUsers.getDigestType(), nsaExc);
			return false;
		}
		theHashedPassPhrase = doHashString( theDigest, passPhrase );
		if ( (theActualPassPhrase != null)
			 && digestsMatch( theActualPassPhrase, theHashedPassPhrase ) ) {
			theAccessGranted = true;
            }

            if ( mLogger.isDebugEnabled()) {
                mLogger.debug( "CCAuthenticate.authenticate( " + username
                         + ", " + "****** ) : Access Granted: " + theAccessGranted );
            }

            return theAccessGranted;
        }

        /** Compares two digest strings in time independent of where they differ. */
        private static boolean digestsMatch( String expected, String actual ) {
            if ( expected.length() != actual.length() ) {
                return false;
            }
            int diff = 0;
            for ( int i = 0; i < expected.length(); i++ ) {
                diff |= expected.charAt( i ) ^ actual.charAt( i );
            }
            return diff == 0;
        }

        private UserDetails loadUserDetails (final String filename) {
            UserDetails details=null;
            try {
                details = CCAuthenticateDataLoader.load(filename);
            }catch (CCException cce) {
                mLogger.error("CCAuthenticate( Properties ) : No user data found in file " + filename, cce);
            }
            if (details == null) {
                    if ( mLogger.isDebugEnabled()) {
                        mLogger.debug( "CCAuthenticate( Properties ) : No user data found in file " + filename);
                    }
                    details = new UserDetails();
            }
            return details;
        }
}
