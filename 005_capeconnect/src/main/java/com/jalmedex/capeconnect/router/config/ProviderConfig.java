package com.jalmedex.capeconnect.router.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Java Object representation of the POJO required to define the provider of a CapeConnect Router route:
 * the provider type (a name from the provider templates) and its properties.
 */
public class ProviderConfig implements Serializable {

    private String type;

    private StringNameValueMapAdapter properties = new StringNameValueMapAdapter();

    /**
     * Gets the provider type of this route.
     * @return The provider type, as named in the provider templates
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the properties of the provider.
     * @return Set of properties of this provider.
     */
    public Map getProperties() {
        return properties.getMap();
    }

    /**
     * Sets the properties of the provider.
     */
    public void setProperties(Map properties) {
        this.properties.setMap(properties);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("type:").append(type);
        sb.append(",props:");
        Map props = properties.getMap();
        if (props != null) {
            Iterator iter = props.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                sb.append(key).append(":").append(props.get(key));
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Equal when the types and the properties are equal.
     */
    public boolean equals(Object o) {
        if ( (o instanceof ProviderConfig) == false ) {
            return false;
        }
        ProviderConfig in = (ProviderConfig) o;
        if (type == null ? in.getType() != null : !type.equals(in.getType())) {
            return false;
        }
        Map props = getProperties();
        Map inProps = in.getProperties();
        return props == null ? inProps == null : props.equals(inProps);
    }

    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }
}
