/*
 * Converts values between DOM nodes and SAAJ nodes in either direction, using the SAAJ helper
 * methods, and hands other DOM targets to the converter registered for Element; any other request
 * yields null.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapElementTypeConverter implements TypeConverter {

    private TypeConverter domTypeConverter;
    {
        domTypeConverter = TypeUtils.getTypeConverter(Element.class);
    }

    public SoapElementTypeConverter() {
    }

    public Object convert(Object value, Class targetClass)
            throws TypeConversionException {
        // SAAJ node types also extend the DOM node interface, so this test must come before the
        // DOM test or SAAJ targets would take the DOM branch.
        if (javax.xml.soap.Node.class.isAssignableFrom(targetClass)) {
            if (value instanceof Node) {
                return SAAJUtils.getSAAJNode((Node) value);
            }
        }
        else if (Node.class.isAssignableFrom(targetClass)) {
            if (value instanceof javax.xml.soap.Node) {
                return SAAJUtils.getDOMNode((javax.xml.soap.Node) value);
            }
            // A value that is not a SAAJ node goes to the Element converter looked up when the
            // instance was created.
            if (domTypeConverter != null)
                return domTypeConverter.convert( value, targetClass);
        }

         // Reached for non-node targets, or a SAAJ target given a non-DOM value.
         return null;
     }

}
