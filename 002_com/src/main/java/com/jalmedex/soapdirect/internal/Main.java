/*
 * Prints the package of SDException to standard output, in the form Package.toString gives.
 */
package com.jalmedex.soapdirect.internal;

public class Main {
    public static void main(String[] args) {
        Class c;
        Package p;
        c = com.jalmedex.soapdirect.SDException.class;
        p = c.getPackage();

        System.out.println(p);
    }

}
