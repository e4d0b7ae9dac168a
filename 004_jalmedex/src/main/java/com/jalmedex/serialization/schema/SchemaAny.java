/*
 * Maps an XML schema any wildcard to Java values. serialize accepts a single Any, an Any array or
 * a DOM Element and writes it through the XmlWriter. deserialize returns an Element, an Any or an
 * Any array, chosen by the requested class or by the bound Java field's class. For Any values, the
 * type used to find a serializer or deserializer comes from the value or from the input's
 * xsi:type. It can be refined by looking up the wildcard's name in the schema registered for the
 * element's namespace. Element values skip serializers and are attached straight into the writer's
 * DOM, and the Class objects for type checks are loaded by name once and cached in static fields.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;
import com.jalmedex.xml.schema.types.Any;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class SchemaAny extends SchemaWildcard {
    /**
     * Supplies the message texts for the exceptions below. It is bound to the
     * SerializationConstants class, which the shared static cache loads on first construction.
     */
    private final I18NHelper resources = I18NHelper
            .getInstance((serializationConstantsClass == null) ? (serializationConstantsClass = loadClass("com.jalmedex.serialization.SerializationConstants")) : serializationConstantsClass);

    /**
     * minOccurs and maxOccurs limit how many Any values serializeAnyValues accepts and
     * deserializeAnyValues reads. canHandleClass treats a maxOccurs of 1 as the single-value form.
     */
    public SchemaAny(SchemaRegistry schemaRegistry, String namespace,
                     int minOccurs, int maxOccurs) {
        super(schemaRegistry, namespace, minOccurs, maxOccurs);
    }

    /**
     * Defaults to exactly one occurrence, so the wildcard binds a single Any or Element rather
     * than an array.
     */
    public SchemaAny(SchemaRegistry schemaRegistry, String namespace) {
        this(schemaRegistry, namespace, 1, 1);
    }

    public Object clone() {
        try {
            // Builds a new wildcard with the same registry, namespace and occurrence bounds, then
            // mergeWildcard copies the remaining wildcard state from this one. A SchemaException
            // is rethrown as InternalError, so callers of clone need no checked handler.
            SchemaWildcard copy = new SchemaAny(getSchemaRegistry(),
                    targetNamespace, minOccurs, maxOccurs);
            copy.mergeWildcard(this);
            return copy;
        } catch (SchemaException exception) {
            // not expected when merging from a wildcard of the same kind
            throw new InternalError("clone SchemaWildcard");
        }
    }

    /**
     * @see com.jalmedex.serialization.schema.SchemaWildcard#serialize(java.lang.Object,
     *      CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output)
            throws SerializationException {
        // Dispatch goes by runtime class: Any, Any[] or any org.w3c.dom.Element implementation.
        // Any other class raises the badtype error.
        if (value instanceof Any)
            serializeAnyValue((Any) value, (XmlWriter) output);
        else if (value instanceof Any[])
            serializeAnyValues((Any[]) value, (XmlWriter) output);
        else if (value instanceof Element) {
            serializeElementValue((Element) value, (XmlWriter) output);
        } else
            throw new SerializationException(resources.msg(
                    "serialization.schema.any.ser.badtype", value.getClass()
                            .getName()));
    }

    private void serializeElementValue(Element elementValue, XmlWriter output)
            throws SerializationException {
        // Elements are grafted straight into the writer's DOM tree, so the output must be the
        // DOM-based XmlWriterImpl. No serializer is involved.
        XmlWriterImpl writer = (XmlWriterImpl) output;
        Element element = writer.getCurrentElement();
        // DOM does not allow appending a node owned by another document. A foreign element is
        // therefore first imported deeply, children included, into the writer's document, and a
        // DOMException becomes a SerializationException.
        if (element.getOwnerDocument() != elementValue.getOwnerDocument()) {
            try {
                elementValue = (Element) element.getOwnerDocument().importNode(
                        elementValue, true);
            } catch (DOMException e) {
                throw new SerializationException(resources.msg(
                        "serialization.schema.any.ser.failedimport", e
                                .getMessage()), e);
            }
        }
        // Added as the last child of the writer's current element, which is where the wildcard's
        // content belongs.
        element.appendChild(elementValue);

    }

    /**
     * @see com.jalmedex.serialization.schema.SchemaWildcard#deserialize(java.lang.Object,
     *      java.lang.Class, CCDeserializerInput)
     */
    public Object deserialize(Object old, Class required,
                              CCDeserializerInput input) throws SerializationException {
        // An Element-compatible requested class takes priority over the bound field. Otherwise the
        // field class must be exactly Any or Any[], or the invalidtype error is raised.
        if (required != null
                && (((elementClass == null) ? (elementClass = loadClass("org.w3c.dom.Element")) : elementClass)).isAssignableFrom(required)) {
            return deserializeElementValue((XmlReader) input);
        } else {
            Class supported = getJavaField().getFieldClass();
            if (supported == ((anyClass == null) ? (anyClass = loadClass("com.jalmedex.xml.schema.types.Any")) : anyClass))
                return (deserializeAnyValue((XmlReader) input));
            if (supported == ((anyArrayClass == null) ? (anyArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.Any;")) : anyArrayClass))
                return (deserializeAnyValues((XmlReader) input));
            throw new SerializationException(resources.msg(
                    "serialization.schema.any.deser.invalidtype", supported
                            .getName()));
        }
    }

    private Object deserializeElementValue(XmlReader reader)
            throws SerializationException {
        // Returns the reader's current DOM element itself, after moving the reader to the next
        // sibling so the following particle starts past it.
        XmlReaderImpl readerImpl = (XmlReaderImpl) reader;
        CCElement current = readerImpl.getCurrent();
        reader.nextSibling();
        return current;
    }

    public boolean canHandleClass(Class javaClass) {
        // With maxOccurs 1 the wildcard binds to Any or to any Element type. With any other
        // maxOccurs only Any[] is accepted, so a multi-occurrence wildcard never binds a bare
        // Element.
        if (this.getMaxOccurs() == 1) {
            return (javaClass != null
                    && (javaClass == ((anyClass == null) ? ((anyClass = loadClass("com.jalmedex.xml.schema.types.Any"))) : anyClass) || ((((elementClass == null) ? (elementClass = loadClass("org.w3c.dom.Element")) : elementClass)))
                    .isAssignableFrom(javaClass)));
        } else {
            return (javaClass == ((anyArrayClass == null) ? (anyArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.Any;")) : anyArrayClass));
        }
    }

    private void serializeAnyValue(Any anyValue, XmlWriter output)
            throws SerializationException {
        CCSerializer serializer = null;
        QName elementName = anyValue.getName();
        Object value = anyValue.getValue();
        // A null payload writes an xsi:nil element when the Any has a name, and nothing when it
        // has none.
        if (value == null) {
            if (elementName != null)
                output.writeNil(elementName);
            return;
        }
        if (elementName == null)
            throw new SerializationException("");
        Class valueClass = value.getClass();
        QName xsiType = anyValue.getType();
        // The element is looked up by the wildcard's own name, in the schema for the value's
        // element namespace. When that declaration exists, its type replaces whatever type the Any
        // carried.
        if (serializer == null && name != null) {
            try {
                // we can try to deduce more detailed type information
                Schema schema = getSchemaRegistry().getSchemaManager().getSchema(elementName.getNamespaceURI());
                if (schema != null) {
                    // now we can check if the Any held an element that we
                    // recognize
                    XsdElement element = schema.getElement(this.name);
                    if (element != null) { // if yes, then get the nonnull type information
                        XsdSchemaType type = element.getType();
                        xsiType = type.getName();
                        // if its an anonymous type then we have to try and
                        // construct the type name from the typename
                        if (xsiType == null) {
                            QName tmpName = element.getName();
                            // An anonymous type gets a synthetic name. For example, element
                            // {urn:x}order yields type {urn:x}order_AnonType, which the serializer
                            // registry is then asked for.
                            xsiType = new QName(tmpName.getNamespaceURI(), tmpName.getLocalPart() + "_AnonType");
                        }
                    }
                }
            } catch (Exception e) {
            } // lookup failures are ignored; the type stays as given
        }
        // Lookup order is class plus type, then type alone. Without any type only the value's
        // class is tried, and a type that finds nothing is not retried by class.
        if (xsiType != null) {
            serializer = output.getSerializer(valueClass, xsiType);
            if (serializer == null) {
                serializer = output.getSerializer(null, xsiType);
            }
        } else {
            serializer = output.getSerializer(valueClass, null);
        }

        if (serializer != null)
            output.writeElement(anyValue.getName(), anyValue.getValue(),
                    serializer);
        else
            throw new SerializationException(resources.msg(
                    "serialization.schema.any.ser.noser", anyValue.getName(),
                    anyValue.getValue().getClass().getName()));
    }

    private void serializeAnyValues(Any[] anyValues, XmlWriter output)
            throws SerializationException {

        // Occurrence bounds are checked before anything is written. For example, three values
        // against minOccurs 1 and maxOccurs 2 fail with no output, and an unbounded wildcard skips
        // the upper check.
        if (anyValues.length < minOccurs || (!isUnbounded() && anyValues.length > maxOccurs))
            throw new SerializationException(
                    resources.msg("serialization.schema.wildcard.ser.occurs",
                            new Integer(anyValues.length), new Integer(
                            minOccurs), new Integer(maxOccurs)));

        // Values are written in array order through the single-value path, each with its own
        // serializer lookup.
        for (int i = 0; i < anyValues.length; i++)
            serializeAnyValue(anyValues[i], output);
    }

    private Any[] deserializeAnyValues(XmlReader input)
            throws SerializationException {

        ArrayList list = new ArrayList();

        // Reading stops at the first position with no element, at the upper bound, or at an
        // element whose namespace isAllowed rejects. That element stays unread for the next
        // particle.
        QName elementName = input.getElementName();
        while (elementName != null && (isUnbounded() || list.size() < maxOccurs)
                && isAllowed(elementName.getNamespaceURI())) {
            list.add(deserializeAnyValue(input));
            elementName = input.getElementName();
        }

        int size = list.size();
        // Only the lower bound needs a check afterwards, because the loop never passes the upper
        // one. For example, minOccurs 2 with a single matching element fails here.
        if (size < minOccurs)
            throw new SerializationException(
                    resources.msg("serialization.schema.wildcard.deser.occurs",
                            new Integer(size), new Integer(minOccurs)));

        Any[] values = (Any[]) list.toArray(new Any[size]);
        return values;
    }

    private Any deserializeAnyValue(XmlReader input)
            throws SerializationException {
        Object value = null;
        CCDeserializer deserializer = null;
        QName elementName = input.getElementName();
        // inputType keeps the xsi:type exactly as the instance gave it. xsiType may be replaced by
        // the schema-derived type and is used only to find the deserializer.
        QName inputType = input.getXsiType();
        QName xsiType = inputType;
        // The schema is consulted only when the instance carries no xsi:type, so an explicit
        // xsi:type is never overridden here.
        if (xsiType == null) {
            try {
                // we need to try and deduce more detailed type information
                Schema schema = getSchemaRegistry().getSchemaManager().getSchema(elementName.getNamespaceURI());
                if (schema != null) {
                    // now we need to check if the Any held an element that we
                    // recognize
                    XsdElement element = schema.getElement(this.name);
                    if (element != null) { // if yes, then get the non-null type
                        // information
                        XsdSchemaType type = element.getType();
                        xsiType = type.getName();
                        // if it is an anonymous type, then we have to try and
                        // construct the type name from the
                        // typename
                        if (xsiType == null) {
                            QName tmpName = element.getName();
                            xsiType = new QName(tmpName.getNamespaceURI(), tmpName.getLocalPart() + "_AnonType");
                        }
                    }
                }
            } catch (Exception e) {
            } // lookup failures are ignored; the type stays as given
        }
        // Deserializers are looked up by type alone. When neither the input nor the schema
        // supplies a type, the read fails with the nodeser error.
        if (xsiType != null)
            deserializer = input.getDeserializer(null, xsiType);

        if (deserializer != null) {
            // After the payload is read, the reader moves to the next sibling so the loop in
            // deserializeAnyValues sees the following element.
            value = deserializer.deserialize(null, null, input);
            input.nextSibling();
            // The result records the input's own xsi:type, which is null when the type was found
            // through the schema.
            Any newAny = new Any(elementName, value, inputType);
            return newAny;
        } else {
            throw new SerializationException(resources.msg(
                    "serialization.schema.any.deser.nodeser", elementName,
                    xsiType == null ? "(none)" : xsiType.toString()));
        }
    }

    /**
     * Lazily loaded class references, resolved by name.
     */
    static Class serializationConstantsClass;
    /**
     * Each of these is filled on first use by the null-check-and-assign expressions in the methods
     * above, then reused.
     */
    static Class elementClass;
    static Class anyClass;
    static Class anyArrayClass;

    /**
     * Resolves the cached Class fields. A missing class surfaces as the unchecked
     * NoClassDefFoundError, so callers declare nothing.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
