/*
 * Supplies SAAJ Name objects as CCName instances, through the shared instance singleton. Creating
 * elements or a Detail is not supported. The string forms of createElement first build a Name with
 * createName and then delegate to createElement(Name). They therefore throw
 * UnsupportedOperationException too, or fail earlier if CCName rejects the local name.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * Facility to generate SOAP objects, without coupling yourself to the
 * underlying soap implementation.
 */
public class CCSoapFactory extends SOAPFactory {

    /**
     * The message catalog is looked up for this class, which is loaded by name through loadClass
     * and kept in cachedClass.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(CCSoapFactory.cachedClass == null ? (CCSoapFactory.cachedClass =
            loadClass("com.jalmedex.capeconnect.soap.saaj.CCSoapFactory")) : CCSoapFactory.cachedClass);
    public static String PROP_SOAP_FACTORY = "javax.xml.soap.SOAPFactory";
    public final static CCSoapFactory instance = new CCSoapFactory();

    public Detail createDetail() throws SOAPException {
        throw new UnsupportedOperationException(resources.msg("soap.saaj.factory.createdetail"));
    }

    public SOAPElement createElement(Name name) throws SOAPException {
        throw new UnsupportedOperationException(resources.msg("soap.saaj.factory.createdetail"));
    }

    public SOAPElement createElement(String localName) throws SOAPException {
        return createElement(createName(localName));
    }

    public SOAPElement createElement(String localName, String prefix, String uri) throws SOAPException {
        return createElement(createName(localName, prefix, uri));
    }

    public Name createName(String localName, String prefix, String uri) {
        return new CCName(localName, prefix, uri);
    }

    public Name createName(String localName) {
        // The null prefix and URI go to CCName, which passes them through normalizeToEmpty.
        return createName(localName, null, null);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the same message, so the
            // static initialization that asked for it fails.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class cachedClass = null;
}
