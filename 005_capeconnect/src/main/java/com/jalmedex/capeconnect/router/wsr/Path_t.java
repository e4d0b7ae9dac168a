/*
 * Data type for a path record with action, to, from, id and relatesTo strings, a Fwd_t, a Rev_t
 * and a Fault_t, plus open attributes. As in the other types here, the element values sit in a
 * nested Path_tSequence, which getPath_tSequence creates on first use, while attributes stay on
 * the outer object. Path_tHolder wraps it for holder parameters. Through fwd and fault it reaches
 * Fwd_t, Fault_t and in turn Found_t.
 */
package com.jalmedex.capeconnect.router.wsr;

import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class Path_t implements GeneratedDelegatingType, java.io.Serializable
{
    /**
     * Contains the single entry "path_tSequence", which equals the name of the element field
     * below.
     */
    private static final String[] _fields_ = new String[]
    { "path_tSequence" };

    private static final String[] _attributes_ = new String[]
    { "anyAttributes" };

    /**
     * Null until the first delegating call or an explicit set. Setting it to null makes the next
     * access create an empty sequence.
     */
    private com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence path_tSequence;

    /**
     * Holds the caller's array by reference, with no copy.
     */
    private com.jalmedex.xml.schema.types.AnyAttribute[] anyAttributes;

    public Path_t()
    {
    }

    /**
     * Creates the sequence lazily, so all eight delegating getters and setters work on a new
     * Path_t without a null check. A getter on a fresh object returns null and leaves an empty
     * sequence behind.
     */
    public com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence getPath_tSequence()
    {
        if(path_tSequence == null)
        {
            path_tSequence = createPath_tSequence();
        }

        return path_tSequence;
    }

    public void setPath_tSequence(com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence value)
    {
        this.path_tSequence = value;
    }

    /**
     * Returns a new sequence on each call, with all eight fields null. It is not attached to any
     * Path_t.
     */
    public static com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence createPath_tSequence()
    {
        com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence value = new com.jalmedex.capeconnect.router.wsr.Path_t.Path_tSequence();
        return value;
    }

    public java.lang.String getAction()
    {
        java.lang.String value = getPath_tSequence().getAction();
        return value;
    }

    public void setAction(java.lang.String value)
    {
        getPath_tSequence().setAction(value);
    }

    public java.lang.String getTo()
    {
        java.lang.String value = getPath_tSequence().getTo();
        return value;
    }

    public void setTo(java.lang.String value)
    {
        getPath_tSequence().setTo(value);
    }

    /**
     * Returns the nested Fwd_t object itself, so changes made to it through the result are seen by
     * this path.
     */
    public com.jalmedex.capeconnect.router.wsr.Fwd_t getFwd()
    {
        com.jalmedex.capeconnect.router.wsr.Fwd_t value = getPath_tSequence().getFwd();
        return value;
    }

    public void setFwd(com.jalmedex.capeconnect.router.wsr.Fwd_t value)
    {
        getPath_tSequence().setFwd(value);
    }

    public com.jalmedex.capeconnect.router.wsr.Rev_t getRev()
    {
        com.jalmedex.capeconnect.router.wsr.Rev_t value = getPath_tSequence().getRev();
        return value;
    }

    public void setRev(com.jalmedex.capeconnect.router.wsr.Rev_t value)
    {
        getPath_tSequence().setRev(value);
    }

    public java.lang.String getFrom()
    {
        java.lang.String value = getPath_tSequence().getFrom();
        return value;
    }

    public void setFrom(java.lang.String value)
    {
        getPath_tSequence().setFrom(value);
    }

    public java.lang.String getId()
    {
        java.lang.String value = getPath_tSequence().getId();
        return value;
    }

    public void setId(java.lang.String value)
    {
        getPath_tSequence().setId(value);
    }

    public java.lang.String getRelatesTo()
    {
        java.lang.String value = getPath_tSequence().getRelatesTo();
        return value;
    }

    public void setRelatesTo(java.lang.String value)
    {
        getPath_tSequence().setRelatesTo(value);
    }

    /**
     * Returns the nested Fault_t object itself. Its own sequence is created only when one of its
     * accessors is called.
     */
    public com.jalmedex.capeconnect.router.wsr.Fault_t getFault()
    {
        com.jalmedex.capeconnect.router.wsr.Fault_t value = getPath_tSequence().getFault();
        return value;
    }

    public void setFault(com.jalmedex.capeconnect.router.wsr.Fault_t value)
    {
        getPath_tSequence().setFault(value);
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
     * Plain holder for the eight element values. The order of its _fields_ entries matches the
     * order of the field declarations.
     */
    public static class Path_tSequence implements GeneratedCode
    {

        /**
         * The eight names equal the field names declared below and follow their declaration order.
         */
        private static final String[] _fields_ = new String[]
        { "action", "to", "fwd", "rev", "from", "id", "relatesTo", "fault" };

        private java.lang.String action;

        private java.lang.String to;

        /**
         * The fwd, rev and fault members are object references stored as given. Setting them
         * replaces the reference without copying its contents.
         */
        private com.jalmedex.capeconnect.router.wsr.Fwd_t fwd;

        private com.jalmedex.capeconnect.router.wsr.Rev_t rev;

        private java.lang.String from;

        private java.lang.String id;

        private java.lang.String relatesTo;

        private com.jalmedex.capeconnect.router.wsr.Fault_t fault;

        public Path_tSequence()
        {
        }

        public java.lang.String getAction()
        {
            return action;
        }

        public void setAction(java.lang.String value)
        {
            this.action = value;
        }

        public java.lang.String getTo()
        {
            return to;
        }

        public void setTo(java.lang.String value)
        {
            this.to = value;
        }

        public com.jalmedex.capeconnect.router.wsr.Fwd_t getFwd()
        {
            return fwd;
        }

        public void setFwd(com.jalmedex.capeconnect.router.wsr.Fwd_t value)
        {
            this.fwd = value;
        }

        public com.jalmedex.capeconnect.router.wsr.Rev_t getRev()
        {
            return rev;
        }

        public void setRev(com.jalmedex.capeconnect.router.wsr.Rev_t value)
        {
            this.rev = value;
        }

        public java.lang.String getFrom()
        {
            return from;
        }

        public void setFrom(java.lang.String value)
        {
            this.from = value;
        }

        public java.lang.String getId()
        {
            return id;
        }

        public void setId(java.lang.String value)
        {
            this.id = value;
        }

        public java.lang.String getRelatesTo()
        {
            return relatesTo;
        }

        public void setRelatesTo(java.lang.String value)
        {
            this.relatesTo = value;
        }

        public com.jalmedex.capeconnect.router.wsr.Fault_t getFault()
        {
            return fault;
        }

        public void setFault(com.jalmedex.capeconnect.router.wsr.Fault_t value)
        {
            this.fault = value;
        }

    }
}
