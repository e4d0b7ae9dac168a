/*
 * Stand-in for com.orbware.jml.dom.JMLParameter, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A parameter of a method or constructor. */
public class JMLParameter {

    private String type;
    private String name;

    public JMLParameter(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public JMLParameter(Class type, String name) {
        this(typeName(type), name);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType(Class type) {
        this.type = typeName(type);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** @return the name a class has in source code, arrays as "T[]" */
    static String typeName(Class type) {
        if (type.isArray()) {
            return typeName(type.getComponentType()) + "[]";
        }
        return type.getName().replace('$', '.');
    }
}
