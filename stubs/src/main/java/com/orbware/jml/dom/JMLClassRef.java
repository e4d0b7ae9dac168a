/*
 * Stand-in for com.orbware.jml.dom.JMLClassRef, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

/** A reference to a class or interface by name. */
public class JMLClassRef extends JMLPackagedEntity {

    private boolean isInterface;

    public void setInterface(boolean isInterface) {
        this.isInterface = isInterface;
    }

    public boolean isInterface() {
        return isInterface;
    }
}
