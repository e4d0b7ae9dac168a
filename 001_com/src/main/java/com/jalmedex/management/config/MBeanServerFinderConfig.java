/*
 * Serializable settings that pair an implementation class name with a property map held inside a
 * StringNameValueMapAdapter, which the getter and setter reach only through its getMap and setMap.
 * Equality and hashing both use the class name and the properties, so two configs with the same
 * name and equal properties compare equal.
 */
package com.jalmedex.management.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class MBeanServerFinderConfig implements Serializable {

    private String implClass;
    /**
     * Created when the object is built and never reassigned here, so the methods below can call
     * the adapter without first checking the field for null.
     */
    private StringNameValueMapAdapter properties =
            new StringNameValueMapAdapter();


    /**
     * Gets the implClass for this MBeanServerFinderConfig.
     *
     * @return implClass
     */
    public String getImplClass() {
        return implClass;
    }


    /**
     * Sets the implClass for this MBeanServerFinderConfig.
     *
     * @param implClass
     */
    public void setImplClass(String implClass) {
        this.implClass = implClass;
    }


    public Map getProperties() {
        return this.properties.getMap();
    }


    public void setProperties(Map properties) {
        this.properties.setMap(properties);
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();

        if (this.implClass != null) {
            buff.append("\n implClass :" + this.implClass);
        }

        // After a "properties:" header, each property goes on its own tab-indented line as key
        // then value. The whole section is left out when the map is empty.
        Map props = properties.getMap();
        if (props.size() > 0) {
            buff.append("\n properties:");
            Iterator iter = props.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                buff.append("\n\tkey:" + key);
                buff.append("\tvalue:");
                buff.append(props.get(key));
            }
        }

        return buff.toString();
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof MBeanServerFinderConfig))
            return false;
        MBeanServerFinderConfig aConfig =
                (MBeanServerFinderConfig) o;

        if (implClass == null ? aConfig.getImplClass() != null :
                !implClass.equals(aConfig.getImplClass()))
            return false;

        if (this.properties != null) {
            // The other config's map is wrapped in a new adapter, so the comparison runs adapter
            // against adapter through the adapter's own equals rather than comparing the raw maps.
            StringNameValueMapAdapter otherProperties =
                new StringNameValueMapAdapter();
            otherProperties.setMap(aConfig.getProperties());
            if (!this.properties.equals(otherProperties))
                return false;
        } else {
            if (aConfig.getProperties() != null)
                return false;
        }

        return true;
    }

    public int hashCode() {
        // XOR of the class name hash and the adapter hash, with a null class name counting as
        // zero.
        return (implClass == null ? 0 : implClass.hashCode()) ^
                (properties == null ? 0 : properties.hashCode());
    }
}
