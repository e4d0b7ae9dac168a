/*
 * Data type whose single element is an array of Via_t, kept in a nested Fwd_tSequence that is
 * created on first access. Open attributes are kept on the outer object. Path_t uses this type for
 * its fwd value, and Fwd_tHolder wraps it for holder parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class Fwd_t implements GeneratedDelegatingType, java.io.Serializable
{
    /**
     * Contains the single entry "fwd_tSequence", which equals the name of the element field below.
     */
    private static final String[] _fields_ = new String[]
    { "fwd_tSequence" };

    private static final String[] _attributes_ = new String[]
    { "anyAttributes" };

    private com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence fwd_tSequence;

    private com.jalmedex.xml.schema.types.AnyAttribute[] anyAttributes;

    public Fwd_t()
    {
    }

    /**
     * Creates the sequence lazily, so getVia and setVia work on a fresh Fwd_t. On a new object
     * getVia returns null.
     */
    public com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence getFwd_tSequence()
    {
        if(fwd_tSequence == null)
        {
            fwd_tSequence = createFwd_tSequence();
        }

        return fwd_tSequence;
    }

    public void setFwd_tSequence(com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence value)
    {
        this.fwd_tSequence = value;
    }

    public static com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence createFwd_tSequence()
    {
        com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence value = new com.jalmedex.capeconnect.router.wsr.Fwd_t.Fwd_tSequence();
        return value;
    }

    /**
     * Returns the stored array itself, not a copy. setVia keeps the caller's array by reference as
     * well.
     */
    public com.jalmedex.capeconnect.router.wsr.Via_t[] getVia()
    {
        com.jalmedex.capeconnect.router.wsr.Via_t[] value = getFwd_tSequence().getVia();
        return value;
    }

    public void setVia(com.jalmedex.capeconnect.router.wsr.Via_t[] value)
    {
        getFwd_tSequence().setVia(value);
    }

    public com.jalmedex.xml.schema.types.AnyAttribute[] getAnyAttributes()
    {
        return anyAttributes;
    }

    /**
     * Stores the given array by reference, with no copy and no null check.
     */
    public void setAnyAttributes(com.jalmedex.xml.schema.types.AnyAttribute[] values)
    {
        this.anyAttributes = values;
    }

    public static class Fwd_tSequence implements GeneratedCode
    {

        private static final String[] _fields_ = new String[]
        { "via" };

        /**
         * Null until it is set. Neither the order nor the length of the array is checked here.
         */
        private com.jalmedex.capeconnect.router.wsr.Via_t[] via;

        public Fwd_tSequence()
        {
        }

        public com.jalmedex.capeconnect.router.wsr.Via_t[] getVia()
        {
            return via;
        }

        public void setVia(com.jalmedex.capeconnect.router.wsr.Via_t[] value)
        {
            this.via = value;
        }

    }
}
