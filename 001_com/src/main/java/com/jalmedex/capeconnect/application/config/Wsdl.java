/*
 * Holds the WSDL settings of an application: its location, the parameter style, target mappings
 * and fault mappings. Target mappings sit in a small nested holder whose array getTargetMappings
 * and setTargetMappings read and replace directly. Fault mappings are rebuilt on read if they were
 * set to null, and a null parameter style falls back to the no-wrapper style. Equality and hashing
 * use only the location and the target mappings.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;

/**
 * Configuration of the WSDL external description.
 */
public class Wsdl implements Serializable {

    /**
     * type of parameter style
     */
    public static final String WRAPPER_STYLE = "wrapper";
    /**
     * type of parameter style
     */
    public static final String NOWRAPPER_STYLE = "nowrapper";
    /**
     * The style used both as the initial value and whenever setParameterStyle receives null.
     */
    private static final String DEFAULT_STYLE_WHEN_MISSING = NOWRAPPER_STYLE;

    private String url = "";

    private String parameterStyle = DEFAULT_STYLE_WHEN_MISSING;
    private WsdlTargetMappings targetMappings = new WsdlTargetMappings();

    private WsdlFaultMappings faultMappings = new WsdlFaultMappings();

    public String getLocation() {
        return url;
    }

    public void setLocation(String aUrl) {
        url = aUrl;
    }

    public WsdlTargetMapping[] getTargetMappings() {
        // Returns the holder's array itself, so the setter and getter share one array reference.
        return targetMappings.targetMapping;
    }

    public void setTargetMappings(WsdlTargetMapping[] aTargetMappings) {
        targetMappings.targetMapping = aTargetMappings;
    }

    public WsdlFaultMappings getFaultMappings() {
        // A null set through setFaultMappings is replaced here by a fresh empty object, so this
        // getter never returns null.
        if (faultMappings == null) {
            faultMappings = new WsdlFaultMappings();
        }
        return faultMappings;
    }

    public void setFaultMappings(WsdlFaultMappings faultMappings) {
        this.faultMappings = faultMappings;
    }

    /**
     * Get the entire parameter style string, whether wrapper or no wrapper
     * @return  String of parameterStyle.
     */

    public String getParameterStyle() {
        return parameterStyle;
    }

    /**
     * Set the parameterStyle, falling back to the no wrapper style for null.
     * @param parameterStyle the parameter style, may be null
     */
    public void setParameterStyle(final String parameterStyle) {
        // E.g. null stores nowrapper, while any other string, including one that is neither
        // constant, is stored unchanged.
        this.parameterStyle = parameterStyle == null ? DEFAULT_STYLE_WHEN_MISSING : parameterStyle;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Wsdl)) {
            return false;
        }
        Wsdl aWsdl = (Wsdl) o;
        // Parameter style and fault mappings take no part in equality, so two Wsdl objects
        // differing only in those compare equal.
        if (!targetMappings.equals(aWsdl.targetMappings)) return false;
        if (!url.equals(aWsdl.url)) return false;
        return true;
    }

    public int hashCode() {
        // Sum of the location hash and the holder's hash, built from the same two parts equals
        // compares.
        return url.hashCode() + targetMappings.hashCode();
    }

    public static class WsdlTargetMappings {

        /**
         * Shared empty default array for every new holder.
         */
        static WsdlTargetMapping[] EMPTY = new WsdlTargetMapping[0];

        WsdlTargetMapping[] targetMapping = EMPTY;

        public boolean equals(Object o) {
            if (!(o instanceof WsdlTargetMappings)) {
                return false;
            }
            WsdlTargetMappings aWsdlTargetMappings = (WsdlTargetMappings) o;
            return ArrayUtils.equals(targetMapping, aWsdlTargetMappings.targetMapping);
        }

        public int hashCode() {
            return ArrayUtils.hashCode(targetMapping);
        }
    }
}
