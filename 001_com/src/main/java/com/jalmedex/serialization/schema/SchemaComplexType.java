/*
 * Reads and writes a Java object bound to a complex type in two parts: the attribute set from
 * SchemaAttributedType, then the content component, which is for instance a model group, or a
 * SchemaSimpleType for text-only content. A value that is a CCSerializer, CCDeserializer or
 * JAX-RPC factory encodes itself through the "cc-dom-mech" mechanism. On read, a fresh instance of
 * the bound class is created and its attributes are filled before the reader enters the children.
 * Any child element left unread afterwards is an error. Errors from nested levels are wrapped once
 * with this type's context.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

/** Representation of a Schema complex type that has been successfully bound to a
 * specific Java Class or Interface type.   All items in the XSD complex type
 * have been statically (i.e., compile time) bound to corresponding structures
 * within Java class.
 */
public class SchemaComplexType extends SchemaAttributedType {
    /**
     * Used only for debug output listing the expected particles when unread elements remain.
     */
    private static final Logger logger = LogControl.getLogger(SchemaComplexType.class);

    private boolean isAbstract;
    private boolean isMixed;
    /**
     * Content model; null until setComponent is called. serialize and deserialize use it whenever
     * the value has no serializer or deserializer of its own.
     */
    private SchemaComponent component;
    private SchemaComplexType baseType;
    /**
     * True unless the content component is a SchemaSimpleType; it decides whether deserialize
     * steps into child elements.
     */
    private boolean isComplexContent = true;

    /** Creates a complex type with the given name in the registry.
     *
     * @param registry the registry this type belongs to.
     * @param typeName the name of the type.
     */
    public SchemaComplexType(SchemaRegistry registry, QName typeName) {
        super(registry, typeName);
    }

    /* ---------------------------------------------------------------
     *  public API
     * ---------------------------------------------------------------
     */

    public boolean isAbstract() {
        return isAbstract;
    }

    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    public boolean isMixed() {
        return isMixed;
    }

    public void setMixed(boolean isMixed) {
        this.isMixed = isMixed;
    }

    public SchemaComponent getComponent() {
        return component;
    }

    public void setComponent(SchemaComponent component) {
        this.component = component;
        // Derived here so it always matches the current component. A SchemaSimpleType component
        // gives false; a null component gives true, since null is not an instance of any class.
        this.isComplexContent = !(component instanceof SchemaSimpleType);
    }

    public SchemaComplexType getBaseType() {
        return baseType;
    }

    public void setBaseType(SchemaComplexType baseType) {
        this.baseType = baseType;
    }

    public boolean isComplexContent() {
        return isComplexContent;
    }

    /* ---------------------------------------------------------------
     *  Overrides for SchemaType
     * ---------------------------------------------------------------
     */

    /**
     * Serializes complex data types
     * @throws SerializationException 
     * 
     * @see com.jalmedex.serialization.CCSerializable#serialize( Object, CCSerializerOutput )
     */
    public void serialize(Object value, CCSerializerOutput writer)
        throws SerializationException
    {
        // A null value writes nothing at all, neither attributes nor content.
        if (value == null)
        {
            return;
        }
        CCSerializer ser = null;
        // A value that is itself a serializer, or a factory that supplies one for "cc-dom-mech",
        // writes itself and bypasses the schema attributes and component entirely.
        if(value instanceof CCSerializer)
        {
            ser = (CCSerializer)value;
        }
        else if (value instanceof SerializerFactory)
        {
            SerializerFactory fact = (SerializerFactory) value;
            ser = (CCSerializer)fact.getSerializerAs("cc-dom-mech");
        }
        if (ser != null)
        {
            ser.serialize(value, writer);
        }
        else
        {
            // Attributes go first because the writer must still be inside the start tag for them;
            // the component then writes the content.
            SchemaAttributes attributes = getAttributes();
            //Attributes - serialize on value
            attributes.serialize(value, writer);
            try {
               component.serialize(value, writer);
            }
            catch (SerializationException e) {
               // An error that already carries this context key was wrapped by a nested complex
               // type and is rethrown unchanged. This way each failure is wrapped only once rather
               // than once per nesting level.
               if ("serialization.schema.complextype.ser.context".equals(String.valueOf(e.getMessageKey())))
               {
                  throw e;
               }
               throw new SerializationException(
                   new ResourceKey("serialization.schema.complextype.ser.context"),
                   new Object[] { 
                       value.getClass().getName(), 
                       (getName() == null ? "(anon)" : getName().toString()),
                         getLocation(),
                       e.getMessage() },
                   e );
            }
        }
    }

    /** Deserializes an instance of the bound Java class from an XML element:
     * the attributes first, then the content.
     *
     * @param value replaced by a new instance of the bound Java class.
     * @param targetClass the desired class of the bound data element.
     * @param reader the XML Schema reader to get data from.
     */
    public Object deserialize(Object value, Class targetClass, CCDeserializerInput reader)
        throws SerializationException
    {
        XmlReader xmlReader = (XmlReader)reader;
        Class classToCreate = getJavaType().getJavaClass();
        try
        {
            // The passed-in value is discarded. newInstance needs an accessible no-argument
            // constructor on the bound class, and any failure is reported as an instance-creation
            // error. The new object is registered with the reader before any of its fields are
            // read.
            value = classToCreate.newInstance();
            xmlReader.registerValue(value);
        }
        catch (Exception e)
        {
            throw new SerializationException(
                new ResourceKey("serialization.schema.complextype.deser.instance"),
                new Object[] { classToCreate.getName() },
                e);
        }
        CCDeserializer deser = null;
        // As on the write side, an instance that can deserialize itself takes over here, and its
        // own result is returned.
        if(value instanceof CCDeserializer) 
        {             
            deser = (CCDeserializer) value;
        }
        else if(value instanceof DeserializerFactory) 
        {
            DeserializerFactory dFactory =(DeserializerFactory) value;
            deser = (CCDeserializer)dFactory.getDeserializerAs("cc-dom-mech");
        }
        
        if(deser != null) 
        {
            return deser.deserialize(value, targetClass, reader);
        }
        else
        {                
            SchemaAttributes attributes = getAttributes();        
            //Attributes - deserialize the attribs first
            attributes.deserialize(value, null, reader);
            // Only element content is entered. For simple content the reader stays where it is and
            // the component reads from there.
            if (isComplexContent()) {
               xmlReader.enterElement();
            }
            try {
                component.deserialize(value, targetClass, reader);
            }
            catch (SerializationException e) {
               if ("serialization.schema.complextype.deser.context".equals(String.valueOf(e.getMessageKey())))
               {
                  throw e;
               }
               throw new SerializationException(
                   new ResourceKey("serialization.schema.complextype.deser.context"),
                   new Object[] { 
                       value.getClass().getName(), 
                       (getName() == null ? "(anon)" : getName().toString()),
                         getLocation(),
                       e.getMessage() },
                   e,
                   new BasicLocation( xmlReader.getLocation() ) );
            }

            if (isComplexContent())
            {
                // After the component finishes, a remaining element name means a child the content
                // model did not consume, such as an extra or misplaced element. It is reported
                // with this type's name. At debug level, each expected particle's name and
                // optionality is logged first.
                if (xmlReader.getElementName() != null) {
                   String valueClassName = value.getClass().getName();
                   if (logger.isDebugEnabled() && component instanceof SchemaModelGroup) {                 
                      List expectedParticles = ((SchemaModelGroup)component).getParticleList();
                      for (Iterator iter = expectedParticles.iterator();
                           iter.hasNext(); ) {
                          SchemaParticle particle = (SchemaParticle) iter.next();
                          logger.debug(valueClassName + " deserialized - expected" +
                                       " name=" + (particle instanceof NamedSchemaParticle ?
                                                   String.valueOf(((NamedSchemaParticle)particle).getName()) :
                                                   "[N/A]") +
                                       " optional=" + particle.isOptional());
                      }
                   }
                   throw new SerializationException(
                       new ResourceKey("serialization.schema.complextype.deser.unexpected"),
                       new Object[] { 
                           xmlReader.getElementName(),
                           getName() == null ? "(anon)" : getName().toString(),
                           getLocation()
                       },
                       new BasicLocation(xmlReader.getLocation()));
                }
                // Leaving only after the check keeps enterElement and leaveElement paired on the
                // success path.
                xmlReader.leaveElement();
            }
            return value;
        }
    }    
    
    public boolean canHandleClass(Class checkClass) {
        // Null is never accepted. Otherwise the result is true when checkClass is the bound class
        // or one of its superclasses or interfaces. For example, a type bound to ArrayList accepts
        // List and Object but not LinkedList.
        if (checkClass == null)
        {
           return false;
        }
        return checkClass.isAssignableFrom(getJavaType().getJavaClass());
    }
}
