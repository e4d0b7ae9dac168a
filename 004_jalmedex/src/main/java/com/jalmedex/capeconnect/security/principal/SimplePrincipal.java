package com.jalmedex.capeconnect.security.principal;

import com.jalmedex.utils.StringUtils;

import java.security.Principal;

/**
 * A simple principal based upon a string.
 */
public class SimplePrincipal implements Principal {

    /**
     * The human readable name of this principal
     */
    protected String name;

    /**
     * Default constructor for externalisation
     */
    public SimplePrincipal() {
    }

    /**
     * Simple constructor with human readable identity
     *
     * @param name String identifying the principal.
     * Cannot be null or the empty string
     */
    public SimplePrincipal(String name) {
        // The null-or-empty test is delegated to StringUtils.isNullOrEmpty with its second
        // argument true.
        if (StringUtils.isNullOrEmpty(name, true)) {
            throw new IllegalArgumentException("name cannot be null or empty String");
        } else {
            this.name = name;
        }
    }

    /**
     * Return the identifying name of this principal
     *
     * @return the identifying name string
     */
    public String getName() {
        return name;
    }

    /**
     * Two principals are the same if both are SimplePrincipals
     * and have the same name.
     *
     * @param another to test
     */
    public boolean equals(Object another) {
        if (another instanceof SimplePrincipal) {
            SimplePrincipal other = (SimplePrincipal) another;
            // A null name occurs only with the no-arg constructor before a name is read in.
            if (name == null) {
                return (other.name == null);
            } else {
                return name.equals(other.name);
            }
        } else {
            return false;
        }
    }

    /**
     * Return the hash code for this class instance.
     * This will always be the hash code of the
     * human readable form of this principal
     *
     * @return the hash code
     */
    public int hashCode() {
        // Subclasses that override toString change the hash; CallerIdentity, for example, adds a
        // prefix. A null name makes this throw NullPointerException, so an unnamed instance cannot
        // go into a hash-based set.
        return toString().hashCode();
    }

    /**
     * The identifying name of this principal
     */
    public String toString() {
        return name;
    }
}
