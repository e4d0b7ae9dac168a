/*
 * Stand-in for com.orbware.jml.dom.JMLConstructor, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A constructor; it takes its class's name when written. */
public class JMLConstructor extends JMLCallable {

    public JMLConstructor() {
        super(null);
    }
}
