/*
 * Stand-in for com.orbware.jml.dom.JMLField, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A field; private unless set public. */
public class JMLField extends JMLMember {

    private String type;

    public JMLField(String type, String name) {
        super(name, false);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
