/*
 * Serializes and deserializes the content matched by an XML Schema element wildcard, mapping it to
 * and from Any wrappers, DOM Element nodes, or arrays of either. On output, serialize sends arrays
 * to a per-item loop and single values to one of two paths: an Any path, which picks a registered
 * serializer by xsi type, schema element type or Java class, or an Element path, which appends the
 * node into the DOM writer's current element. On input, deserialize chooses the array or single
 * path from the target class, and the Any path uses the inherited processContents mode to decide
 * between typed decoding and keeping the raw element. Occurrence bounds from the superclass are
 * checked on both paths.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.schema.som.SchemaUtils;
import com.jalmedex.xml.schema.som.XsdSchemaType;
import com.jalmedex.xml.schema.types.Any;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Class embodying behaviour specific to the wildcard <code>&lt;any&gt;</code>.
 * The <code>anyAttribute</code> wildcard serialisation is handled by
 * <code>SchemaAnyAttribute</code>.
 */
public class SchemaAny
        extends SchemaWildcard {
    /**
     * minOccurs and maxOccurs go to the superclass; elsewhere a negative maxOccurs is reported as
     * unbounded.
     */
    public SchemaAny(SchemaRegistry registry, int minOccurs, int maxOccurs) {
        super(registry, minOccurs, maxOccurs);
    }

    /**
     * Defaults to exactly one occurrence, so canHandleClass accepts only non-array classes.
     */
    public SchemaAny(SchemaRegistry registry) {
        this(registry, 1, 1);
    }

    /**
     * Occurrence bounds are copied through the constructor and the other wildcard settings through
     * mergeWildcard; a SchemaException from merging becomes an InternalError because clone cannot
     * declare it.
     */
    public Object clone() {
        try {
            SchemaWildcard wc = new SchemaAny(getSchemaRegistry(), 
                                              getMinOccurs(), getMaxOccurs());
            wc.mergeWildcard(this);
            return wc;
        } catch (SchemaException e) {
            throw new InternalError("clone SchemaWildcard");
        }
    }

    /**
     * Array-ness must match the cardinality: with maxOccurs 1 an Element[] is rejected, and with
     * maxOccurs 3 a bare Element is rejected. A negative maxOccurs passes both tests, so either
     * form goes on to the class check.
     */
    public boolean canHandleClass(Class javaClass) {
        boolean isArray = javaClass.isArray();
        if ((getMaxOccurs() == 1 && isArray) 
            || (getMaxOccurs() > 1 && !isArray))
        {
            return false;
        }

        if (isArray) {
            javaClass = javaClass.getComponentType();
        }
        
        // Any must match exactly, while Element and SOAPElement also accept subtypes; for arrays
        // the component class is what is tested.
        return (javaClass == anyTypeClass 
                || elementClass.isAssignableFrom(javaClass)
                || getSoapElementClass().isAssignableFrom(javaClass));
    }
    
    /**
     * Element content is accepted whatever its declared type; the namespace restriction is applied
     * during serialization and array deserialization instead.
     */
    public boolean canHandleXmlType(QName xmlType) {
        return true;
    }

    /**
     * Wildcard content has no fixed XML type of its own.
     */
    public QName getXmlType() {
        return null;
    }

    public void serialize(Object value, CCSerializerOutput output) 
        throws SerializationException 
    {
        // Arrays are counted item by item in serializeArrayValue; anything else counts as zero or
        // one occurrence.
        if (value != null && value.getClass().isArray()) {
            serializeArrayValue(value, (XmlWriter)output);
        } else {
            int occurs = value == null ? 0 : 1;
            
            // Example: a null value with minOccurs 1 gives occurs 0 and fails; a single value
            // fails only when maxOccurs is 0 and the wildcard is not unbounded.
            if (occurs < getMinOccurs() || 
                (!isUnbounded() && occurs > getMaxOccurs()))
            {
                throw new SerializationException(new ResourceKey("serialization.schema.wildcard.ser.occurs"), 
                                                 new Object[] {new Integer(occurs), new Integer(getMinOccurs()), 
                                                               (getMaxOccurs() < 0) ? "unbounded" : String.valueOf(getMaxOccurs())},
                                                 new BasicLocation(getLocation()));
            }
            
            serializeSingleValue(value, (XmlWriter)output);
        }
    }

    protected void serializeSingleValue(Object value, XmlWriter output) 
        throws SerializationException 
    {
        // Null items produce no output; the caller has already made the occurrence check.
        if (value == null) {
            return;
        }
        
        if (value instanceof Any) {
            serializeAnyValue((Any)value, output);
        } else {
            // Non-Element values are first offered to TypeUtils for conversion to an Element; a
            // failed conversion is reported with the value's class name.
            if (!(value instanceof Element)) {
                try {
                    Object convertedVal = TypeUtils.convertValue(value, elementClass);
                    if (convertedVal != null) {
                        value = convertedVal; 
                    }
                } catch (TypeConversionException e) {
                    throw new SerializationException(new ResourceKey("serialization.schema.any.node"), 
                                                     new Object[] {value.getClass().getName()});
                }
            }
            
            serializeElementValue((Element)value, output);
        }
    }

    private void serializeAnyValue(Any anyValue, XmlWriter output) 
        throws SerializationException
    {
        CCSerializer ser = null;
        QName elementName = anyValue.getName();
        Object value = anyValue.getValue();
        
        // A name is mandatory because it becomes the tag of the written element.
        if (elementName == null) {
            throw new SerializationException(new ResourceKey("serialization.schema.any.ser.noname"), 
                                             new Object[] {anyTypeClass.getName()}, 
                                             new BasicLocation(getLocation()));
        }
        
        // A null payload is written as a nil element before the namespace check, so it is emitted
        // even for a namespace the wildcard would reject.
        if (value == null) {
            output.writeNil(elementName);
            return;
        }
        
        if (!isAllowed(elementName.getNamespaceURI())) {
            throw new SerializationException(new ResourceKey("serialization.schema.any.ser.invalidns"), 
                                             new Object[] {
                                                 value.getClass().getName(), 
                                                 elementName, getNamespaces()
                                             }, 
                                             new BasicLocation(getLocation()));
        }
        
        Class javaType = value.getClass();
        QName xsiType = anyValue.getType();
        
        // An explicit type on the Any wins; otherwise the schema declaration for the element name
        // is consulted, which may also yield nothing.
        if (xsiType == null) {
            xsiType = getTypeForElement(elementName);
        }
        
        // With a type, the serializer for this class and type is preferred, then any serializer
        // for the type alone; without a type, lookup is by Java class only.
        if (xsiType != null) {
            ser = output.getSerializer(javaType, xsiType);
            if (ser == null) {
                ser = output.getSerializer(null, xsiType);
            }
        } else {
            ser = output.getSerializer(javaType, null);
        }

        if (ser != null) {
            output.writeElement(elementName, value, ser);
        } else {
            throw new SerializationException(new ResourceKey("serialization.schema.any.ser.noser"), 
                                             new Object[] {
                                                 anyValue.getName(), anyValue.getType(), 
                                                 anyValue.getValue().getClass().getName()
                                             }, 
                                             new BasicLocation(getLocation()));
        }
    }

    private void serializeElementValue(Element element, XmlWriter writer) 
        throws SerializationException
    {
        // Raw nodes are appended straight into the DOM being built, so the writer must be the DOM
        // implementation.
        XmlWriterImpl w = (XmlWriterImpl)writer;
        Element parent = w.getCurrentElement();

        // DOM forbids appending a node owned by another document, so foreign elements are
        // deep-copied with importNode first, and the copy, not the caller's element, is appended.
        if (parent.getOwnerDocument() != element.getOwnerDocument()) {
            try {
                element = 
                    (Element)parent.getOwnerDocument().importNode(element, true);
            } catch (DOMException e) {
                throw new SerializationException(new ResourceKey("serialization.schema.any.serfailedimport"),
                                                 new Object[] {e.getMessage()});
            }
        }

        parent.appendChild(element);
    }

    private void serializeArrayValue(Object array, XmlWriter writer) 
        throws SerializationException
    {
        // Null entries are skipped and not counted, so [e, null, e] yields occurs 2 and fails a
        // minOccurs of 3.
        int occurs = 0;
        int len = Array.getLength(array);
        
        for (int i = 0; i < len; i++) {
            Object value = Array.get(array, i);
            if (value != null) {
                serializeSingleValue(value, writer);
                occurs++;
            }
        }
        
        // Bounds are checked only after every item is written, so on failure the items already
        // written remain in the output.
        if (occurs < getMinOccurs() || 
            (!isUnbounded() && occurs > getMaxOccurs()))
        {
            throw new SerializationException(new ResourceKey("serialization.schema.wildcard.ser.occurs"), 
                                             new Object[] {new Integer(occurs), new Integer(getMinOccurs()), 
                                                           (getMaxOccurs() < 0) ? "unbounded" : String.valueOf(getMaxOccurs())},
                                             new BasicLocation(getLocation()));
        }
    }

    public Object deserialize(Object object, Class javaClass,
                              CCDeserializerInput input) throws SerializationException
    {
        // A null requested class falls back to the class of the bound Java field.
        javaClass = javaClass == null ? 
            getJavaField().getFieldClass() : javaClass;

        if (javaClass.isArray()) {
            return deserializeArrayValue(javaClass, (XmlReader)input);
        } else {
            return deserializeSingleValue(javaClass, (XmlReader)input);
        }
    }
    
    protected Object deserializeSingleValue(Class javaClass, XmlReader input) 
        throws SerializationException 
    {
        // Any and its subtypes take the processContents-aware path, Element and its subtypes take
        // the raw current node, and any other class is rejected.
        if (anyTypeClass.isAssignableFrom(javaClass)) {
            return deserializeAnyValue(input);
        } else if (elementClass.isAssignableFrom(javaClass)) {
            return deserializeElementValue(input);
        } else {
            throw new SerializationException(new ResourceKey("serialization.schema.any.deser.invalidtype"),
                                             new Object[] {javaClass.getName(), getLocation()}, 
                                             new BasicLocation(input.getLocation()));
        }
    }

    private Any deserializeAnyValue(XmlReader input) throws SerializationException
    {
        Object value = null;
        Any decodeValue = null;
        // The document's xsi:type is kept apart from the type used for decoding, so the returned
        // Any records what the document declared rather than what the schema lookup found.
        QName elementName = input.getElementName();
        QName origTypeName = input.getXsiType();
        QName deserType = origTypeName;
        
        // processContents: 0 = strict, 1 = lax, 2 = skip
        if (getProcessContents() == 2) {
            // Skip mode keeps the raw DOM element without any type lookup, then advances past it.
            value = ((XmlReaderImpl)input).getCurrent();
            input.nextSibling();
        } else {

            // Without an xsi:type, the schema declaration for the element name supplies the type,
            // if there is one.
            if (deserType == null) {
                deserType = getTypeForElement(elementName);
            }

            /* If deserType is still null and we're strict about it, throw */
            if (deserType == null && getProcessContents() == 0) {
                throw new SerializationException(new ResourceKey("serialization.schema.any.deser.strict"),
                                                 new Object[] {elementName},
                                                 new BasicLocation(getLocation()));
            }
            
            CCDeserializer deser = null;
            try {
                if (deserType != null) {
                    /*
                     * don't specify a class, so an Element is used unless
                     * a deserializer is found for the type
                     */
                    deser = input.getDeserializer(null, deserType);
                }
                
                if (deser != null) {
                    // The deserializer reads the current element, and the reader is then moved to
                    // the next sibling; if the deserializer throws, only lax mode advances, in the
                    // catch below.
                    value = deser.deserialize(null, null, input);
                    input.nextSibling();
                } else {
                    /* Only lax processing falls back to the raw element; strict is handled below. */
                    if (getProcessContents() == 1) {
                        value = ((XmlReaderImpl)input).getCurrent();
                        input.nextSibling();
                    }
                }
            }
            catch (SerializationException e) {
                /* do the same handling as if we didn't find a serializer */
                if (getProcessContents() == 1) {
                    value = ((XmlReaderImpl)input).getCurrent();
                    input.nextSibling();
                } else {
                    throw e;
                }
            }

            /* strict processing requires a deserializer */
            if (deser == null && getProcessContents() == 0) {
                // A type is known here, because the typeless strict case was rejected earlier;
                // this branch covers a type with no registered deserializer.
                throw new SerializationException
                    (new ResourceKey("serialization.schema.any.deser.nodeser"),
                     new Object[] {deserType == null ? "(none)" : deserType.toString(),
                                   getLocation(), elementName}, 
                     new BasicLocation(input.getLocation()));
            }
        }

        // The result pairs the element name with the decoded value or raw element, plus the
        // document's original xsi:type, which may be null.
        decodeValue = new Any(elementName, value, origTypeName);
        
        return decodeValue;
    }
    
    private Element deserializeElementValue(XmlReader input) 
        throws SerializationException
    {
        // Returns the reader's current DOM node itself and moves past it.
        XmlReaderImpl r = (XmlReaderImpl)input;
        CCElement elem = r.getCurrent();
        input.nextSibling();
        return elem;
    }
    
    private Object deserializeArrayValue
        (Class javaArrayClass, XmlReader input) throws SerializationException
    {
        Class componentClass = javaArrayClass.getComponentType();
        List list = new ArrayList();
        // An unbounded wildcard is capped only by Integer.MAX_VALUE.
        int maxOccurs = isUnbounded() ? Integer.MAX_VALUE : getMaxOccurs();
        
        QName name;
        // Collection stops at the cap, when no further element is available, or at the first
        // element whose namespace the wildcard does not allow, leaving the reader on that element.
        while (list.size() < maxOccurs &&
               (name = input.getElementName()) != null &&
               isAllowed(name.getNamespaceURI())) 
        {
            // Each item is read through deserialize with the component class, which takes the
            // single-value path for a non-array component.
            list.add(deserialize(null, componentClass, input));
        }
        
        // Only the lower bound needs checking, since the loop cannot exceed the upper one.
        if (list.size() < getMinOccurs()) {
            throw new SerializationException(new ResourceKey("serialization.schema.wildcard.deser.occurs"), 
                                             new Object[] {getLocation(), new Integer(list.size()), 
                                                           new Integer(getMinOccurs())},
                                             new BasicLocation(input.getLocation()));
        }

        // The result array has the declared component type, so an Any[] field receives an Any[]
        // rather than an Object[].
        return list.toArray((Object[])Array.newInstance(componentClass, list.size()));
    }

    private QName getTypeForElement(QName elementName) {
        // The element's declared type is looked up through the registry's schema manager; an
        // undeclared element yields null.
        XsdSchemaType schemaType = 
            SchemaUtils.getElementType(getSchemaRegistry().getSchemaManager(), 
                                        elementName);
        if (schemaType == null) {
            return null;
        }

        QName deserType = schemaType.getName();
        
        // Anonymous types have no name, so one is derived from the element: {ns}order becomes
        // {ns}order_AnonType.
        if (deserType == null) {
            deserType = new QName(elementName.getNamespaceURI(),
                                  elementName.getLocalPart() + "_AnonType");
        }
        
        return deserType;
    }

    /**
     * Class tokens shared by canHandleClass and the deserialization dispatch.
     */
    static Class anyTypeClass = Any.class;
    static Class elementClass = Element.class;
    static Class soapElementClass;

    // loaded on first use, so the SOAP API is only needed when this check is reached
    static Class getSoapElementClass() {
        if (soapElementClass == null) {
            soapElementClass = loadClass("javax.xml.soap.SOAPElement");
        }
        return soapElementClass;
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error, so callers such as
     * canHandleClass need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
