/*
 * Stand-in for com.orbware.jml.dom.JMLMethod, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A method; its return type is void until set. */
public class JMLMethod extends JMLCallable {

    private String returnType = "void";

    public JMLMethod() {
        super(null);
    }

    public JMLMethod(String name) {
        super(name);
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnType() {
        return returnType;
    }
}
