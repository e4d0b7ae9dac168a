package com.jalmedex.serialization.builtin.axis;

/**
 * Constants for the Axis extensions.
 */
public interface AxisInteropConstants {

    /**
     * The Apache Axis namespace.
     */
    public static final String NS_AXIS = "http://xml.apache.org/xml-soap";
}
