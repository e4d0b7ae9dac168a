/*
 * Keeps an ordered list of attribute particles plus at most one merged wildcard, and moves their
 * values between the fields of an object and the attributes of an XML start tag. Attributes are
 * added in order, and a map from instance name to list position makes a repeated name be skipped;
 * wildcards from several sources are merged into one. serialize reads each attribute's field from
 * the value and writes it, then does the same for the wildcard. deserialize reads each attribute,
 * stores each non-null result into the field of the given object, handles the wildcard last, and
 * returns that same object.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeBinding;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A <code> SchemaAttributes </code> represents a list of XML Schema attributes,
 * optionally with an attribute wildcard.
 */
public class SchemaAttributes extends SchemaComponent implements JavaTypeBinding {
    /**
     * Global, read-only empty set of AttributeBindings. 
     * It is used where no attributes are bound to the element.
     */
    static final SchemaAttributes EMPTY_ATTRIBUTES = new SchemaAttributes(new SchemaRegistry(null)) {
        // The shared empty instance overrides these add methods to throw, so no caller can put
        // attributes or a wildcard into the set every other user of EMPTY_ATTRIBUTES sees.
        public void addAttribute(SchemaAttribute anAttribute) {
            throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES");
        }

        public void addAttributes(SchemaAttributes someAttributes) {
            throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES");
        }

        public void addExtraAttribute(QName name, String value) {
            throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES");
        }

        public void addWildcard(SchemaWildcard aWildcard) {
            throw new RuntimeException("attempt to modify EMPTY_ATTRIBUTES");
        }
    };
    
    
    //Map containing the corresponding position in attributeList
    private Map attributeMap         = CollectionsFactory.createMap(11);
    
    /**
     * Attributes in insertion order; the Integer stored in attributeMap for an instance name is
     * that attribute's index in this list.
     */
    private List attributeList       = new ArrayList(11);
    /**
     * Null until addWildcard is first called; after that it is the single wildcard that later
     * wildcards are merged into.
     */
    private SchemaWildcard wildcard;
    
    private JavaType javaType;

    public SchemaAttributes(SchemaRegistry registry) {
        super(registry);
    }
    
    public void addAttribute(SchemaAttribute attribute) throws SchemaException {
            // A name that is already present is neither mapped nor appended again, so adding
            // a, b, a gives the list [a, b].
            if(!attributeMap.containsKey(attribute.getInstanceName()))
            {
                // The stored index is the size before the append, which is exactly the slot the
                // attribute then takes: with two attributes present, a third is mapped to 2 and
                // added at index 2.
                attributeMap.put(attribute.getInstanceName(), TypeUtils.intToInteger(attributeList.size()));
                attributeList.add(attribute);
            }
    }
    
    public void addAttributes(SchemaAttributes attributes) throws SchemaException
    {
        int size = attributes.attributeList.size();
        // Copying goes through addAttribute, so names already present here are skipped and the
        // first attribute added under a name wins.
        for(int i=0; i<size; ++i) { addAttribute((SchemaAttribute) attributes.attributeList.get(i));}
        if(attributes.wildcard != null){
            addWildcard(attributes.wildcard);
        }
    }
    
    public void addWildcard(SchemaWildcard aWildcard) throws SchemaException 
    {   
        if(wildcard == null){
            // The first wildcard is kept as a clone; any later wildcard is merged into that stored
            // instance rather than replacing it.
            wildcard = (SchemaWildcard)aWildcard.clone();
        }else{
            wildcard.mergeWildcard(aWildcard);
        }
    }
    
    /**
     * The internal list is returned directly, and its order matches the indices held in
     * getAttributeMap.
     */
    public List getAttributeList(){
        return attributeList;
    }
    
    public Map getAttributeMap(){
        return attributeMap;
    }
    
    //Deserialize attribute wildcard into anyAttribute field in class
    public SchemaWildcard getWildcard()
    {
        return wildcard;
    }
    
    /* ---------------------------------------------------------------
     *  JavaTypeBinding Implementation
     * ---------------------------------------------------------------
     */

    public boolean canHandleClass(Class aClass) {
        // This binding reports that it handles no class at all.
        return false;
    }
    
    public JavaType getJavaType() {
        return javaType;
    }

    public void setJavaType(JavaType javaType) throws TypesException {
        this.javaType = javaType;        
    }

    /**
     * Serializes the attributes and the attribute wildcard of the value
     * @throws SerializationException 
     * 
     * @see com.jalmedex.serialization.CCSerializable#serialize( Object, CCSerializerOutput )
     */
    public void serialize(Object value, CCSerializerOutput writer)
        throws SerializationException
     {

        SchemaAttribute attribute = null;
        int size = attributeList.size();
        // Attributes are written in list order, each from its bound field;
        // SchemaAttribute.serialize turns a null field value into the default or fixed value,
        // skips it when optional, or throws when required.
        for(int i=0; i<size; ++i)
        {
            attribute = (SchemaAttribute)attributeList.get(i);

            try
            {
                Object attVal = attribute.getJavaField().get(value);
                attribute.serialize(attVal, writer);
             }
             catch (TypesException e)
             {
                 // A failed field read is reported with the field name, the value's class, the
                 // attribute's instance name and the cause message.
                 throw new SerializationException(
                     new ResourceKey("serialization.schema.attribs.getfield"),
                     new Object[] { attribute.getJavaField().getName(), value.getClass().getName(),
                              attribute.getInstanceName(), e.getMessage() },
                     new BasicLocation(attribute.getLocation()));
             }
         }
        
        // The wildcard is written after all named attributes, from its own bound field.
        if(wildcard != null)
        {
            try
            {
                Object wildVal = wildcard.getJavaField().get(value);
                wildcard.serialize(wildVal, writer);
            }
            catch(TypesException e)
            {
                throw new SerializationException(
                    new ResourceKey("serialization.schema.attribs.getwildcard"),
                    new Object[] { wildcard.getJavaField().getName(), value.getClass().getName(), e.getMessage() },
                    new BasicLocation(wildcard.getLocation()));
            }
        }
    }
    
    public Object deserialize(Object previous, Class targetClass, CCDeserializerInput reader)
        throws SerializationException
    {
        SchemaAttribute attribute = null;
        int size = attributeList.size();
        for(int i=0; i<size; ++i)
        {
            attribute = (SchemaAttribute) attributeList.get(i);

            //TargetClass is null, attribs deserialize on themselves 
            Object childValue = attribute.deserialize(previous, null, reader);
            // A null result, such as an optional attribute that is absent and has neither a
            // default nor a fixed value, leaves the field as it was.
            if (childValue != null) 
            {
                try
                {                
                    // The value is stored into the object passed in as previous, which is the
                    // object being filled rather than a newly built one.
                    attribute.getJavaField().set(previous, childValue);
                }
                catch (TypesException e)
                {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.attribs.setfield"),
                        new Object[] { attribute.getJavaField().getName(), 
                            previous.getClass().getName(), attribute.getInstanceName(), e.getMessage() },
                            new BasicLocation(attribute.getLocation()));
                }
            }
        }
        
        if(wildcard != null) //Handle wildcard deserialization
        {
            // The wildcard is read only after every named attribute, and its result is stored only
            // when non-null.
            Object wildVal = wildcard.deserialize(previous, null, reader);
            if (wildVal != null) 
            {          
                try
                {
                    wildcard.getJavaField().set(previous, wildVal);
                }
                catch(TypesException e)
                {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.attribs.setwildcard"),
                        new Object[] { wildcard.getJavaField().getName(), previous.getClass().getName(), e.getMessage() },
                        new BasicLocation(wildcard.getLocation()));
                }
            }
        }
        // The same object passed in is returned, now holding the attribute values that were found;
        // targetClass is not used here.
        return previous;
    }
}
