package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.api.IDisposable;

/**
 * Objects of this class contain an Object, together
 * with an expiry time.
 */
public class ExpirableObject implements IDisposable {

    protected final static Logger logger = LogControl.getLogger( ExpirableObject.class );
    
    /**
     * The stored object.
     */
    Object storedObject;
    
    /**
     * The timeout delay value in milliseconds.
     */
    long timeoutInMilliseconds;

    /*
     * The system time that this object expires, i.e. the number of milliseconds
     * since January 1, 1970, 00:00:00 GMT plus the timeoutInMilliseconds.
     */
    long expiryTimeInMilliseconds;
    
    /**
     * Constructor works out the expiry time in milliseconds since January 1, 1970, 00:00:00 GMT
     * as the timeoutInMilliseconds plus the system time.
     * @param timeoutInMilliseconds milliseconds to wait, before this object expires.
     */
    public ExpirableObject(long timeoutInMilliseconds, Object object) {
        storedObject = object;
        this.timeoutInMilliseconds = timeoutInMilliseconds;
        // Expiry is measured from construction, so an object is never left with a zero expiry
        // time.
        refreshExpiryTime();
    }

    
    /**
     * Extends the expiry time of this ExpirableObject
     * Note: If the object has already expired, do not call this method.
     */
    public void refreshExpiryTime() {
        // Internally adds the current system time
        expiryTimeInMilliseconds = System.currentTimeMillis() + timeoutInMilliseconds;
        // For example, timeout 30000 at time 1000 gives an expiry of 31000.
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Updated expiry time to " + expiryTimeInMilliseconds + " on " + this );
        }
    }

    /**
     * Checks to see if this object has expired.
     * @return true if the timeoutInMilliseconds has expried.
     */
    public boolean hasExpired() {
        long timeNow = System.currentTimeMillis();
        // Uses >=, so a timeout of 0 expires at once. A Long.MAX_VALUE timeout overflows the sum
        // to a negative number and also expires at once.
        if (timeNow >= expiryTimeInMilliseconds) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("ExpirableObject expired at "+timeNow+"\ninstance "+this);
            }            
            return true;
        }
        return false;
    }

    /*
     * Gets the absolute system time when this object expires.
     * @return a long representing the absolute system time. 
     */
    public long getExpiryTimeInMilliseconds() {
        // This is an absolute time, not the remaining delay.
        return expiryTimeInMilliseconds;
    }

    /**
     * Disposes the managed object. 
     */
    public void dispose() {
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ExpirableObject[ timeoutInMilliseconds=");
        sb.append(timeoutInMilliseconds);
        sb.append(", expiryTimeInMilliseconds=");
        sb.append(expiryTimeInMilliseconds);
        sb.append(", object=");
        sb.append(storedObject);
        sb.append(" ]");
        return sb.toString();
    }

} // end of class
