package com.jalmedex.serialization.schema;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Schema representation of a complex type (either named or anonymous).<br>
 */
public class SchemaComplexType extends SchemaAttributedType {
	/** Logger */
    private final static Logger logger =
    		LogControl.getLogger(SchemaComplexType.schemaComplexTypeClass == null ? 
    				(schemaComplexTypeClass = classForName("com.jalmedex.serialization.schema.SchemaComplexType")) : 
    					SchemaComplexType.schemaComplexTypeClass);
    /** Internationalization helper */
    private final static I18NHelper resources =
        I18NHelper.getInstance(SchemaComplexType.serializationConstantsClass == null ?
            (serializationConstantsClass = classForName("com.jalmedex.serialization.SerializationConstants")) : 
                SchemaComplexType.serializationConstantsClass);
    /** Type is marked as abstract */
    boolean isAbstract;
    /** Type is marked as mixed */
    boolean isMixed;
    /** Component which defines the model group for the type */        
    SchemaComponent component;
    /** Base type being extended/restricted          */
    SchemaComplexType baseType;
    /** Type is complex content */
    boolean isComplexContent = true;      
    /** Cached class */
    static Class schemaComplexTypeClass;
    /** Cached class */
    static Class serializationConstantsClass;
      
    /**
     * Create a new complex type attached to the specified registry
     *
     * @param registry the originating registry
     * @param qName the type name    
     * @throws SchemaException if a schema error is detected 
     */
    public SchemaComplexType(SchemaRegistry registry, QName qName) throws SchemaException {    
        super(registry, qName);
    }   
    /**
     * Is this type abstract?
     *
     * @return true if abstract
     */
    public boolean isAbstract() {
        return isAbstract;
    }
    /**
     * Set whether this type is abstract
     *  
     * @param isAbstract a <code>boolean</code> input
     */
    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }
    /**
     * Get whether this type is a mixed content model or not.
     * 
     * @return boolean
     */
    public boolean isMixed() {
		return isMixed;
	}
	/**
	 * Set whether this type is mixed content model or not.
	 * 
	 * @param mixed boolean
	 */
	public void setMixed(boolean mixed) {
		isMixed = mixed;
	}
	/**
     * Get the content model component.
     * 
     * @return SchemaComponent
     */
    public SchemaComponent getComponent() {
		return component;
	}
	/**
	 * Set the content model component.
	 * @param component SchemaComponent
	 */
	public void setComponent(SchemaComponent component) {
		this.component = component;
		// Simple content is read from the current element itself. deserialize enters a child
		// element only when this flag is true.
		isComplexContent = !(component instanceof SchemaSimpleType);
	}
	/**
	 * Get the implied base type
	 * 
	 * @return SchemaComplexType
	 */
	public SchemaComplexType getBaseType() {
		return baseType;
	}
	/**
	 * Set the implied base type
	 * 
	 * @param baseType SchemaComplexType
	 */
	public void setBaseType(SchemaComplexType baseType) {
		this.baseType = baseType;
	}
	/**
	 * Indicates if the type is complex content.
	 *
	 * @return boolean
	 */
	public boolean isComplexContent() {
		return isComplexContent;
	}

    /**
     * Write the attributes and the content of the value.
     */
    public void serialize(Object data, CCSerializerOutput cso) throws SerializationException {      
        // Nothing to write for null data
        if (data == null) {
            // Null data writes neither attributes nor content.
            return;
        }

        // Write out any attributes
        attributes.serialize(data, cso);
        
        // Write out the data itself
        try {
            // Attributes have already been written before this point. Any failure is wrapped with
            // the XML type and Java class, and "null" is reported when javaType is unset.
            component.serialize(data, cso);
        } catch (Exception e) {
            throw new SerializationException(resources.msg(
                "serialization.schema.complextype.ser", getXmlType(), 
                javaType == null ? "null" : javaType.getJavaClass().getName()), e);
        }
    }
    /**
     * Create a new instance of the bound Java class and read the attributes
     *  and content into it.
     */
    public Object deserialize(Object value, Class componentType, CCDeserializerInput cdi) throws SerializationException {
        // The deserialization input must be an XmlReader.
        XmlReader reader = (XmlReader)cdi;
        
        // Instantiate an object for the deserialized data.
        Class classToCreate = javaType.getJavaClass();
        try {
            // A fresh instance is always created, replacing the value argument, so the bound class
            // needs an accessible no-argument constructor. It is registered with the reader before
            // any of its content is read.
            value = classToCreate.newInstance();
            reader.registerValue(value);
        } catch (Exception e) {
            throw new SerializationException(resources.msg(
                "serialization.schema.complextype.instance", classToCreate.getName()), e);
        }
        
        // Deserialize the attribute data into the value.
        attributes.deserialize(value, null, cdi);
        
        // Enter the element that contains the data for the content of the type
        if (isComplexContent())
            reader.enterElement();
        
        // Deserialize the data into the value.
        try {
            component.deserialize(value, componentType, cdi);
        } catch (Exception e) {
            throw new SerializationException(resources.msg(
                "serialization.schema.complextype.deser", getXmlType(), 
                javaType.getJavaClass().getName()), e);
        }
        
        // Leave the element that contains the data for the content of the type
        if (isComplexContent()) {
            // Once the content is read, any remaining element name is an unconsumed child. It is
            // reported as an error rather than skipped.
            if (reader.getElementName() != null) {
                // Throw an exception if there is an element left unconsumed.

                String valueClassName = value.getClass().getName();

                //if debugging is enabled log the expected particles
                if(logger.isDebugEnabled() && component instanceof SchemaModelGroup) {
                    // Expected particles are listed only at debug level, and only when the content
                    // is a model group.
                    SchemaModelGroup group = (SchemaModelGroup)component;
                    List l = group.getParticleList();
                    Iterator iter = l.iterator();

                    while(iter.hasNext()) {
                        SchemaParticle particle = (SchemaParticle)iter.next();
                        logger.debug(
                                  valueClassName + " deserialized - expected" +
                                  " name=" + particle.getName() +
                                  " optional=" + particle.isOptional());
                    }
                }

                throw new SerializationException(resources.msg(
                    "serialization.schema.complextype.unexpected", 
                    reader.getElementName(), reader.getLocation(), valueClassName));
            }
            // Leaving the element pairs with the enterElement call made for complex content.
            reader.leaveElement();
        }

        return value;
    }
    /* (non-Javadoc)
     * @see com.jalmedex.serialization.types.JavaTypeBinding#canHandleClass(java.lang.Class)
     */
    public boolean canHandleClass(Class checkClass) {
    	// This is an exact class match, so subclasses of the bound class are not handled.
    	return checkClass == javaType.getJavaClass();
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
