package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Superclass for the components of the intermediate schema language.
 * <br>
 */
public abstract class SchemaComponent extends DefaultSerializableFactory {
    /** Internationalization helper */
    protected final static I18NHelper resources = 
        I18NHelper.getInstance(SchemaComponent.serializationConstantsClass == null ?
            (serializationConstantsClass = classForName("com.jalmedex.serialization.SerializationConstants")) : 
                SchemaComponent.serializationConstantsClass);
    /** Schema registry */
    private SchemaRegistry registry;
    /** Extra attributes */
    private Map extraAttributes = Collections.EMPTY_MAP;    
    /** Whether this component is immutable */
    private boolean readOnly;   
    /** Location information - for error reporting, etc */
    private String location;  
    /** Application data looked up from schema definition (for use by derived code) */
    private List appInfoList;
    /** Cached class */
    static Class serializationConstantsClass;
    
    /**
     * Create a new schema component attached to the registry.
     *
     * @param registry the originating schema registry.
     */
    public SchemaComponent(SchemaRegistry registry) {
        // Every component must have a registry, so getSchemaRegistry never returns null.
        Assert.PreCondition(registry != null, "SchemaComponent must be attached to registry");
        this.registry = registry;        
    }
    /**
     * Get the schema registry this component is attached to.
     *
     * @return Returns the registry.
     */
    public SchemaRegistry getSchemaRegistry() {
        return registry;
    }
    /**
     * Return a (crude) description of the location of the component within
     *  the schema definition, for debugging and error reporting.   
     * 
     * @return String location
     */
    public String getLocation() {
        // "??" stands in for an unset location, so error messages always have some text.
        if(this.location == null)
            return "??";
        return this.location;
    }
    /**
     * Set the location of the schema component within the schema definition
     *  for error reporting, etc. This may well be null
     * 
     * @param location the new location 
     */
    public void setLocation(String location) {
        this.location = location;
    }    
    /**
     * If this schema object has been marked as read-only.
     *
     * @return true if this object has been set to read-only.
     */
    public boolean isReadOnly() {
        return readOnly;
    }
    /**
     * Set this schema object to read-only.
     */
    public void setReadOnly() {
        readOnly = true;
    }
    /**
     * This method will throw a security exception if the 
     * schema object is marked as readonly.
     */
    protected void checkReadOnly() {
        if (readOnly) {
            // SecurityException is unchecked, so mutators can call this without declaring it.
            throw new java.lang.SecurityException(
                "attempt to modify read-only component");    
        }
    }
    
    // EXTRA ATTRIBUTES SUPPORT
    /**
     * Register an extra attribute ...
     *
     * @param name the name of the extra attribute.
     * @param value the value of the extra attribute.
     */
    public void addExtraAttribute (QName name, String value) {
        checkReadOnly();
        // EMPTY_MAP is an immutable shared placeholder that rejects put. It is swapped for a real
        // map on the first add, and the test checks identity, not emptiness.
        if (extraAttributes == Collections.EMPTY_MAP) {
            extraAttributes = CollectionsFactory.createMap(11);
        }
        extraAttributes.put(name, value);
    }
    /**
     * Get the Map of extra attributes (Map key: QName,
     *  value: String)
     *
     * @return extraAttribute
     */
    public Map getExtraAttributes() {
        // This returns the live map, or the immutable empty map when nothing has been added.
        return extraAttributes;
    }
    /**
     * Set the extra attributes from a Map (Map key: QName,
     *  value: String)
     *
     * @param extraAttributes the extra Attributes.
     */
    public void setExtraAttributes(Map extraAttributes) {
        checkReadOnly();
        // Null clears the extras. A non-null map is merged into the existing entries rather than
        // replacing them. Keys must be QName and values String, or the casts throw.
        if(extraAttributes == null) {
            this.extraAttributes = Collections.EMPTY_MAP;
        }
        else {
            for(Iterator iter = extraAttributes.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                addExtraAttribute((QName)entry.getKey(), (String)entry.getValue());
            }
        }
    }    
    /**
     * Get a list of any AppInfo that might exist inside this node in the schema 
     *
     * @return appInfoList
     */
    public List getAppInfoList() {
        return this.appInfoList;
    }
    /**
     * Set the AppInfo text for this node.
     *
     * @param list the List of strings containing the contents of all app:info 
     *   elements under this node.
     */
    public void setAppInfoList(List list) {
        this.appInfoList = list;
    }
    
    /**
     * Serialization mechanism defaults to dom
     */
    public String getMechanismType() {
        return "cc-dom-mech";
    }    
    
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}  	
   }
}
