/*
 * Converts values between SAAJ nodes and DOM nodes. When the target type is a SAAJ node type, a
 * DOM node value is wrapped through SAAJUtils. When it is a DOM node type, a SAAJ node is
 * unwrapped, and any other value goes to the converter registered for DOM Element. The Class
 * objects are loaded once on demand and cached in static fields.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import org.w3c.dom.Node;

public class SoapElementTypeConverter implements TypeConverter {

    private TypeConverter domTypeConverter;
    {
        // This instance initializer runs for each new object and fetches the type converter
        // registered for DOM Element.
        domTypeConverter = TypeUtils.getTypeConverter(domElementClass == null ?
                                                      (domElementClass = loadClass("org.w3c.dom.Element")) :
                                                      domElementClass);
    }

    static Class domElementClass;
    static Class soapNodeClass;
    static Class domNodeClass;

    public SoapElementTypeConverter() {
    }

    public Object convert(Object value, Class targetClass)
            throws TypeConversionException {
        // The SAAJ case is tested first, because a SAAJ node type may also be assignable to a DOM
        // Node type.
        if ((soapNodeClass == null ?
                                (soapNodeClass = loadClass("javax.xml.soap.Node")) :
                                soapNodeClass).isAssignableFrom(targetClass)) {
            if (value instanceof Node) {
                return SAAJUtils.getSAAJNode((Node) value);
            }
        }
        else if ((domNodeClass == null ?
                                    (domNodeClass = loadClass("org.w3c.dom.Node")) :
                                    domNodeClass).isAssignableFrom(targetClass)) {
            if (value instanceof javax.xml.soap.Node) {
                return SAAJUtils.getDOMNode((javax.xml.soap.Node) value);
            }
            if (domTypeConverter != null)
                return domTypeConverter.convert( value, targetClass);
        }

         // The result is null when no branch applies, for example a String value requested as a
         // SAAJ node.
         return null;
     }

     /**
      * A missing class is rethrown as an unchecked NoClassDefFoundError.
      */
     static Class loadClass(String className) {
         try {
            return Class.forName(className);
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
     }

}
