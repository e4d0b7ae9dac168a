/*
 * Data type whose single element is a String array named at, kept in a nested Found_tSequence that
 * is created on first access. Open attributes are kept on the outer object. Fault_t refers to this
 * type for its found value, and Found_tHolder wraps it for holder parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class Found_t implements GeneratedDelegatingType, java.io.Serializable
{
    /**
     * Contains the single entry "found_tSequence", which equals the name of the element field
     * below.
     */
    private static final String[] _fields_ = new String[]
    { "found_tSequence" };

    private static final String[] _attributes_ = new String[]
    { "anyAttributes" };

    private com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence found_tSequence;

    private com.jalmedex.xml.schema.types.AnyAttribute[] anyAttributes;

    public Found_t()
    {
    }

    /**
     * Creates the sequence lazily, so getAt and setAt work on a fresh Found_t. On a new object
     * getAt returns null.
     */
    public com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence getFound_tSequence()
    {
        if(found_tSequence == null)
        {
            found_tSequence = createFound_tSequence();
        }

        return found_tSequence;
    }

    public void setFound_tSequence(
    com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence value)
    {
        this.found_tSequence = value;
    }

    /**
     * Returns a new sequence on each call, whose array starts out null.
     */
    public static com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence createFound_tSequence()
    {
        com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence value = new com.jalmedex.capeconnect.router.wsr.Found_t.Found_tSequence();
        return value;
    }

    /**
     * Returns the stored array itself, not a copy. setAt likewise keeps the caller's array by
     * reference.
     */
    public java.lang.String[] getAt()
    {
        java.lang.String[] value = getFound_tSequence().getAt();
        return value;
    }

    public void setAt(java.lang.String[] value)
    {
        getFound_tSequence().setAt(value);
    }

    public com.jalmedex.xml.schema.types.AnyAttribute[] getAnyAttributes()
    {
        return anyAttributes;
    }

    public void setAnyAttributes(com.jalmedex.xml.schema.types.AnyAttribute[] values)
    {
        this.anyAttributes = values;
    }

    public static class Found_tSequence implements GeneratedCode
    {

        private static final String[] _fields_ = new String[]
        { "at" };

        /**
         * Null until it is set. No length or content rules are applied here.
         */
        private java.lang.String[] at;

        public Found_tSequence()
        {
        }

        public java.lang.String[] getAt()
        {
            return at;
        }

        public void setAt(java.lang.String[] value)
        {
            this.at = value;
        }

    }
}
