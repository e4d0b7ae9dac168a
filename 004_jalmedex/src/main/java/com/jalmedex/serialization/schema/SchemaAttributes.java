package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeBinding;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Container for a collection of the attributes on an element
 * <br>
 */
public class SchemaAttributes extends SchemaComponent implements JavaTypeBinding {
    /** Empty attribute set */
    static final SchemaAttributes EMPTY_ATTRIBUTES = 
        new SchemaAttributes(new SchemaRegistry(null)) {
            // EMPTY_ATTRIBUTES is one static instance shared by every user. Each mutator is
            // overridden to throw, so nothing can be added to it.
            public void addAttribute(SchemaAttribute attribute) { 
                throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES"); 
            }
            public void addAttributes(SchemaAttributes attributes) throws SchemaException { 
                throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES"); 
            }
            public void addExtraAttribute(QName name, String value) { 
                throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES"); 
            }
            public void addWildcard(SchemaWildcard aWildcard) throws SchemaException { 
                throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES"); 
            }
        };
    /** Map of schema attribute names to integer ordering positions */
    Map attributeMap = CollectionsFactory.createMap(11);
    /** Attribute list */
    List attributeList = new ArrayList(11);
    /** Attribute wildcard */
    SchemaWildcard wildcard;
    /** Corresponding Java type */
    JavaType javaType;

    /**
     * Create a new SchemaAttributes component attached to the 
     *  specified registry 
     */
    public SchemaAttributes(SchemaRegistry registry) {
        super(registry);
    }
    /**
     * Add an attribute to the set
     * 
     * @param attribute The SchemaAttribute to add
     * @throws SchemaException
     */
    public void addAttribute(SchemaAttribute attribute) throws SchemaException {
        // Map.put returns the previous mapping, so only an instance name not already present is
        // appended to the list. A repeated name leaves the list unchanged.
        if(attributeMap.put(attribute.getInstanceName(), 
        		TypeUtils.intToInteger(attributeList.size())) == null) {                
            attributeList.add(attribute);
        }
    }
    /**
     * Add a collection of attributes to this object.
     * 
     * @param attributes the attributes to add.
     * @throws SchemaException
     */
    public void addAttributes(SchemaAttributes attributes) throws SchemaException {        
        // Attributes are copied in the source's list order. Names already present here are skipped
        // by addAttribute.
        int size = attributes.attributeList.size();
        for (int i = 0; i < size; i++) {
            addAttribute((SchemaAttribute)attributes.attributeList.get(i));
        }        
        if(attributes.wildcard != null) 
        	addWildcard(attributes.wildcard);        
    }
    /**
     * Add an xsi:anyAttribute wildcard. 
     * 
     * @param aWildcard the wildcard itself.
     * @throws SchemaException
     */
    public void addWildcard(SchemaWildcard aWildcard) throws SchemaException {
        // The first wildcard is cloned, so merging later wildcards into it never changes the
        // source's object. Any later wildcard is merged into that copy.
        if(wildcard == null)
            wildcard = (SchemaWildcard)aWildcard.clone();
        else
            wildcard.mergeWildcard(aWildcard);
    }
    /**
     * Get the attribute list
     * 
     * @return attribute list
     */
    public List getAttributeList() {
        return attributeList;
    }
    /**
     * Get the attribute map
     * 
     * @return attribute map (keyed on attribute instance name)
     */
    public Map getAttributeMap() {
        return attributeMap;
    }
    /**
     * 	Returns the wildcard.
     * 	 
     *  @return SchemaWildcard
     */
    public SchemaWildcard getWildcard() {
        return wildcard;
    }	
    /**
     * Get the Java type binding
     * 
     * @return The host Java type
     */
    public JavaType getJavaType() {
        return javaType;
    }
    /**
     * Set the Java type binding
     * 
     * @param javaType The java type
     * @throws TypesException (but never)
     */
    public void setJavaType(JavaType javaType) throws TypesException {
        this.javaType = javaType;
    }
    /**
     * Write each attribute and the wildcard from the fields of the value.
     */
    public void serialize(Object value, CCSerializerOutput writer) throws SerializationException {
        try {
            SchemaAttribute attribute = null;
            // Attributes are written in the order they were added, and the wildcard always comes
            // last. Each value is read from the component's bound field of value.
            for(int i = 0, size = attributeList.size(); i < size; ++i) {
                attribute = (SchemaAttribute)attributeList.get(i); 
                Object attrValue = attribute.javaField.get(value);
                attribute.serialize(attrValue, writer);
            }
            if(wildcard != null) {
                Object attrValue = wildcard.javaField.get(value);
                wildcard.serialize(attrValue, writer);            
            }        
        }
        catch(TypesException e) {                        
            // TypesException from field access is rewrapped with the same message, so callers only
            // ever see SerializationException.
            throw new SerializationException(e.getMessage(), e);
        }            
    }
    /**
     * Read each attribute and the wildcard into the fields of the value.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        try {
            SchemaAttribute attribute = null;
            Object attrValue;
            for(int i = 0, size = attributeList.size(); i < size; ++i) {
                attribute = (SchemaAttribute)attributeList.get(i);
                attrValue = attribute.deserialize(value, null, input);
                // A null result leaves the field untouched, so an absent attribute keeps whatever
                // value the object already held.
                if(attrValue != null) 
                    attribute.javaField.set(value, attrValue);
            }
            if(wildcard != null) {
                attrValue = wildcard.deserialize(value, null, input);
                if(attrValue != null) 
                    wildcard.javaField.set(value, attrValue);
            }
            // The object passed in is filled in place and returned; no new instance is created.
            return value;
        }
        catch(TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }                 
    }
    /* (non-Javadoc)
     * @see com.jalmedex.serialization.types.JavaTypeBinding#canHandleClass(java.lang.Class)
     */
    public boolean canHandleClass(Class checkClass) {
        // Always false, so this binding is never selected by class.
        return false;
    }
}
