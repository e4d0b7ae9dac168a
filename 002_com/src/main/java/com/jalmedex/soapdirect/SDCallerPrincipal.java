package com.jalmedex.soapdirect;

import java.io.Serializable;
import java.security.Principal;

/**
* Specific implementation of a java.security.Principal.
*
* Serializable, as the call chain carries a principal as it is only when it is serializable.
*/
public class SDCallerPrincipal implements Principal, Serializable {
    /**
     * The ticket may be null, and two principals with null tickets compare equal.
     */
    private String sessionTicket = null;

    /**
     * Create a tiny principal object to store the details of this authenticated sessions user.
     * @param sessionString the session Id
     */
    public SDCallerPrincipal(String sessionString)  {
        sessionTicket = sessionString;
    }


    /**
     * Returns the Principal's name.
     * @return java.lang.String
     */
    public String getName() {
        return sessionTicket;
    }


    /**
     * <code>equals</code> will compare two <code>SDCallerPrincipal's</code> for equality based
     * on the principal name.
     * @param another object to compare to.
     * @return true if this Object equals the <code>SDCallerPrincipal</code>, false otherwise
     */
    public boolean equals(Object another) {
        if (another instanceof SDCallerPrincipal) {
            SDCallerPrincipal other = (SDCallerPrincipal)another;
            if (sessionTicket==null) return other.sessionTicket==null;
            return sessionTicket.equals(other.sessionTicket);
        }
        return false;
    }


    /**
     * <code>hashCode</code> gets the hash code for this object.
     * @return int.
     */
    public int hashCode() {
        // The hash is taken from toString, which embeds the ticket, so principals that are equal
        // get equal hashes, including the null-ticket case.
        return toString().hashCode();
    }

    /**
     * Returns the string form of this <code>SDCallerPrincipal</code>.
     * @return java.lang.String that represents this Object.
     */
    public String toString() {
        // A ticket "abc" gives "unique SDCallerPrincipal String:abc". hashCode depends on this
        // text, so changing the prefix changes every hash.
        return new StringBuffer().
            append("unique SDCallerPrincipal String:").
                append(sessionTicket).
                    toString();
    }


}//end of class SDCallerPrincipal
