package com.jalmedex.capeconnect.router.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines a Message Processor template configuration.
 */
public class TemplateConfig implements Serializable
{
    private String type;
    private String description;
    private String javaClass;
    /**
     * Created in the constructor; getProperties and setProperties both go through this adapter's
     * map.
     */
    private StringNameValueMapAdapter properties;
    
    public TemplateConfig()
    {
        this.properties = new StringNameValueMapAdapter();
    }
    
    /**
     * Returns the template type.
     * 
     * @return String
     */
    public String getType()
    {
        return this.type;
    }
    
    /**
     * Sets the template type.
     * 
     * @param String
     */
    public void setType(String type)
    {
        this.type = type;
    }
	    
    /**
     * Returns the template description.
     * 
     * @return String
     */
    public String getDescription()
    {
        return this.description;
    }
    
    /**
     * Sets the template description.
     * 
     * @param String
     */
    public void setDescription(String desc)
    {
        this.description = desc;
    }
	    
    /**
     * Returns the template java class name.
     * 
     * @return String
     */
    public String getJavaClass()
    {
        return this.javaClass;
    }
    
    /**
     * Sets the template java class name.
     * 
     * @param String
     */
    public void setJavaClass(String className)
    {
        this.javaClass = className;
    }
    
    /**
     * Returns a map of properties required to configure this template.
     * 
     * @return Map
     */
    public Map getProperties()
    {
        return properties.getMap();
    }
    
    /**
     * Sets the template required property map.
     * 
     * @param Map
     */
    public void setProperties(Map properties)
    {
        this.properties.setMap(properties);
    }

    /** 
     * Returns a string representation of the object.
     */
    public String toString()
    {
        // Output starts with a comma, and property entries run together with no separator, e.g.
        // type "http", no description, class "C", one property a=1 gives
        // ",type:http,desc:null,class:C,props:a:1".
        StringBuffer b = new StringBuffer();
        b.append(",type:").append(type);
        b.append(",desc:").append(description);
        b.append(",class:").append(javaClass);
        b.append(",props:"); 
        if (properties!=null)
        {
            Map props = properties.getMap();
            Iterator iter = props.keySet().iterator();
            while ( iter.hasNext())
            {
                Object key = iter.next();
                b.append(key).append(":").append(props.get(key));
            }
        }
        return b.toString();
    }
    
    /**
     * Returns true if the two objects have identical properties.
     */
    public boolean equals( Object o )
    {
        // Equality is decided by comparing toString output, so any field added to toString takes
        // part in equals, and any field left out is ignored.
        if ( o instanceof TemplateConfig )
        {
            TemplateConfig in = (TemplateConfig) o;
            return toString().equals( in.toString() );
        }
        else return false;
    }

    /**
     * Returns a hash code consistent with equals.
     */
    public int hashCode()
    {
        return toString().hashCode();
    }
}
