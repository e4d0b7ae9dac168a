package com.jalmedex.capeconnect.security.principal;

/**
 * A group principal based upon a string
 */
public class SimpleGroup extends SimplePrincipal {
    /**
     * Simple constructor with the group's name
     *
     * @param name Must not be null or the empty string
     */
    public SimpleGroup(String name) {
        super(name);
    }

    /**
     * Two groups are equal if both are SimpleGroups with the same name
     *
     * @see SimplePrincipal#equals(Object)
     */
     public boolean equals(Object obj) {
         // Only groups are accepted here, so a plain SimplePrincipal with the same name is not
         // equal when compared from this side.
         if(!(obj instanceof SimpleGroup)) {
             return false;
         }

        SimpleGroup _group=(SimpleGroup) obj;

        // name is always non-null here, because this class has only the checking constructor.
        return name.equals(_group.name);
     }
} // class SimpleGroup
