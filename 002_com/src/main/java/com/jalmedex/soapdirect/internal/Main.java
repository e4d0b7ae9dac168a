/*
 * Loads a fixed-named class once, caching it in a static field, and prints its Package to standard
 * output.
 */
package com.jalmedex.soapdirect.internal;

public class Main {
    public static void main(String[] args) {
        Class c;
        Package p;
        c = (sdExceptionClass != null) ? sdExceptionClass : (sdExceptionClass = loadClass("com.jalmedex.soapdirect.SDException"));
        p = c.getPackage();

        System.out.println(p);
    }

    static Class sdExceptionClass;
    /**
     * Rethrows a missing class as NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
