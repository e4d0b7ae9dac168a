/*
 * Stand-in for com.orbware.jml.dom.JMLMember, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A member of a class: a name and its modifiers. */
public abstract class JMLMember {

    private String name;
    private boolean isPublic;
    private boolean isStatic;

    protected JMLMember(String name, boolean isPublic) {
        this.name = name;
        this.isPublic = isPublic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
