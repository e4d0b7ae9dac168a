/*
 * Holds a CORBA object reference with an expiry time; disposing it releases the reference, so only
 * CORBA objects may be stored.
 */
package com.jalmedex.capeconnect.corba.provider;

public class ExpirableCORBAObject extends ExpirableObject {

    /**
     * @param timeoutInMilliseconds
     * @param object
     */
    public ExpirableCORBAObject(long timeoutInMilliseconds, Object object) {
        // Expiry becomes current time plus timeout, e.g. 5000 gives five seconds from now.
        super(timeoutInMilliseconds, object);
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.corba.provider.ExpirableObject#dispose()
     */
    public void dispose() {
        ((org.omg.CORBA.Object)storedObject)._release();
    }

}
