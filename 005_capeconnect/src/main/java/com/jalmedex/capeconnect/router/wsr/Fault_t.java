/*
 * Data type for a fault record: a numeric code, a reason, an endpoint, a Found_t value, and
 * numeric maxsize, maxtime and retryAfter values, plus open attributes. The element values live in
 * a nested Fault_tSequence. The outer getters and setters reach it through getFault_tSequence,
 * which creates it on first use. Attributes are kept directly on the outer object. Path_t refers
 * to this type for its fault value, and Fault_tHolder wraps it for holder parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class Fault_t implements GeneratedDelegatingType, java.io.Serializable
{
    /**
     * Contains the single entry "fault_tSequence", which equals the name of the element field
     * declared below.
     */
    private static final String[] _fields_ = new String[]
    { "fault_tSequence" };

    /**
     * Contains the single entry "anyAttributes", which equals the name of the attribute field
     * declared below.
     */
    private static final String[] _attributes_ = new String[]
    { "anyAttributes" };

    /**
     * Null until the first delegating call or an explicit set. Setting it to null makes the next
     * access create a fresh, empty sequence.
     */
    private com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence fault_tSequence;

    /**
     * Holds whatever array was passed to the setter, by reference. Changes made later to that
     * array show through the getter.
     */
    private com.jalmedex.xml.schema.types.AnyAttribute[] anyAttributes;

    public Fault_t()
    {
    }

    /**
     * Creates the sequence lazily, so every delegating accessor works on a new Fault_t without a
     * null check. A getter called on a fresh object returns null and leaves an empty sequence
     * behind.
     */
    public com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence getFault_tSequence()
    {
        if(fault_tSequence == null)
        {
            fault_tSequence = createFault_tSequence();
        }

        return fault_tSequence;
    }

    public void setFault_tSequence(com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence value)
    {
        this.fault_tSequence = value;
    }

    /**
     * Returns a new sequence on each call, with all seven fields null. It is not attached to any
     * Fault_t.
     */
    public static com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence createFault_tSequence()
    {
        com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence value = new com.jalmedex.capeconnect.router.wsr.Fault_t.Fault_tSequence();
        return value;
    }

    /**
     * Each delegating getter and setter goes through getFault_tSequence. On a new object even a
     * read creates the sequence first.
     */
    public java.math.BigInteger getFaultcode()
    {
        java.math.BigInteger value = getFault_tSequence().getFaultcode();
        return value;
    }

    public void setFaultcode(java.math.BigInteger value)
    {
        getFault_tSequence().setFaultcode(value);
    }

    public java.lang.String getFaultreason()
    {
        java.lang.String value = getFault_tSequence().getFaultreason();
        return value;
    }

    public void setFaultreason(java.lang.String value)
    {
        getFault_tSequence().setFaultreason(value);
    }

    public java.lang.String getEndpoint()
    {
        java.lang.String value = getFault_tSequence().getEndpoint();
        return value;
    }

    public void setEndpoint(java.lang.String value)
    {
        getFault_tSequence().setEndpoint(value);
    }

    /**
     * Returns the nested Found_t object itself, so changes to it are seen through this fault.
     */
    public com.jalmedex.capeconnect.router.wsr.Found_t getFound()
    {
        com.jalmedex.capeconnect.router.wsr.Found_t value = getFault_tSequence().getFound();
        return value;
    }

    public void setFound(com.jalmedex.capeconnect.router.wsr.Found_t value)
    {
        getFault_tSequence().setFound(value);
    }

    public java.math.BigInteger getMaxsize()
    {
        java.math.BigInteger value = getFault_tSequence().getMaxsize();
        return value;
    }

    public void setMaxsize(java.math.BigInteger value)
    {
        getFault_tSequence().setMaxsize(value);
    }

    public java.math.BigInteger getMaxtime()
    {
        java.math.BigInteger value = getFault_tSequence().getMaxtime();
        return value;
    }

    public void setMaxtime(java.math.BigInteger value)
    {
        getFault_tSequence().setMaxtime(value);
    }

    public java.math.BigInteger getRetryAfter()
    {
        java.math.BigInteger value = getFault_tSequence().getRetryAfter();
        return value;
    }

    public void setRetryAfter(java.math.BigInteger value)
    {
        getFault_tSequence().setRetryAfter(value);
    }

    /**
     * Returns the stored array itself, not a copy, or null if it was never set.
     */
    public com.jalmedex.xml.schema.types.AnyAttribute[] getAnyAttributes()
    {
        return anyAttributes;
    }

    public void setAnyAttributes(com.jalmedex.xml.schema.types.AnyAttribute[] values)
    {
        this.anyAttributes = values;
    }

    /**
     * Plain holder for the seven element values. The order of its _fields_ entries matches the
     * order of the field declarations.
     */
    public static class Fault_tSequence implements GeneratedCode
    {

        /**
         * The seven names equal the field names declared below and follow their declaration order.
         */
        private static final String[] _fields_ = new String[]
        { "faultcode", "faultreason", "endpoint", "found", "maxsize", "maxtime", "retryAfter" };

        /**
         * The numeric values are BigInteger, so they have no fixed range, and each one is null
         * until it is set.
         */
        private java.math.BigInteger faultcode;

        private java.lang.String faultreason;

        private java.lang.String endpoint;

        private com.jalmedex.capeconnect.router.wsr.Found_t found;

        private java.math.BigInteger maxsize;

        private java.math.BigInteger maxtime;

        private java.math.BigInteger retryAfter;

        public Fault_tSequence()
        {
        }

        public java.math.BigInteger getFaultcode()
        {
            return faultcode;
        }

        public void setFaultcode(java.math.BigInteger value)
        {
            this.faultcode = value;
        }

        public java.lang.String getFaultreason()
        {
            return faultreason;
        }

        public void setFaultreason(java.lang.String value)
        {
            this.faultreason = value;
        }

        public java.lang.String getEndpoint()
        {
            return endpoint;
        }

        public void setEndpoint(java.lang.String value)
        {
            this.endpoint = value;
        }

        public com.jalmedex.capeconnect.router.wsr.Found_t getFound()
        {
            return found;
        }

        public void setFound(com.jalmedex.capeconnect.router.wsr.Found_t value)
        {
            this.found = value;
        }

        public java.math.BigInteger getMaxsize()
        {
            return maxsize;
        }

        public void setMaxsize(java.math.BigInteger value)
        {
            this.maxsize = value;
        }

        public java.math.BigInteger getMaxtime()
        {
            return maxtime;
        }

        public void setMaxtime(java.math.BigInteger value)
        {
            this.maxtime = value;
        }

        public java.math.BigInteger getRetryAfter()
        {
            return retryAfter;
        }

        public void setRetryAfter(java.math.BigInteger value)
        {
            this.retryAfter = value;
        }

    }
}
