/*
 * Stand-in for com.orbware.jml.dom.JMLPackagedEntity, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** Something with a name in a package and an optional javadoc text. */
public abstract class JMLPackagedEntity implements Cloneable {

    private String name;
    private String packageName;
    private String javaDoc;

    /**
     * Sets the name. A dotted name also gives the package when none is set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the name without its package */
    public String getName() {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? name : name.substring(dot + 1);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** @return the package set, else the one the dotted name gives, else null */
    public String getPackageName() {
        if (packageName != null) {
            return packageName;
        }
        int dot = (name == null) ? -1 : name.lastIndexOf('.');
        return (dot < 0) ? null : name.substring(0, dot);
    }

    public void setJavaDoc(String javaDoc) {
        this.javaDoc = javaDoc;
    }

    public String getJavaDoc() {
        return javaDoc;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
