package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Serialization factory for generic {@link java.util.Map} types of elements.
 * <p>
 * Note that the schema representation for a serialized map is defined by
 * {@link SerializationConstants#JALMEDEX_MAP_TYPE}.
 * <p>
 * Example XML (with as attributes = false)
 * <pre>
 * &lt;jalmedex:myMap jalmedex:type="ext:JalmeDexMap"&gt;
 * &nbsp;  &lt;jalmedex:keyValuePair&gt;
 * &nbsp;&nbsp;  &lt;key&gt;Blue&lt;/key&gt;
 * &nbsp;&nbsp;  &lt;value&gt;Milk&lt;/value&gt;
 * &nbsp;  &lt;/jalmedex:keyValuePair&gt;
 * &lt;/jalmedex:myMap&gt;
 * </pre>
 * <p>
 * Example XML (with as attributes = true)
 * <pre>
 * &lt;jalmedex:juiceMap jalmedex:type="ext:JalmeDexMap"&gt;
 * &nbsp;  &lt;jalmedex:juiceKey key="apple" value="poisoned" /&gt;
 * &nbsp;  &lt;jalmedex:juiceKey key="orange" value="poisoned" /&gt;
 * &nbsp;  &lt;jalmedex:juiceKey key="grapefruit" value="poisoned" /&gt;
 * &lt;/jalmedex:juiceMap&gt;
 * </pre>
 *
 */
public class MapSerializationFactory extends DefaultSerializableFactory {
    private static final long serialVersionUID = -5180647579669062959L;

    /**
     * QName of key value element.
     */
    public static final QName QNAME_MAPENTRY = new QName(null, "keyValuePair");

    /**
     * QName of map key element/attribute name.
     */
    public static final QName QNAME_KEY = new QName(null, "key");

    /**
     * QName of map value element/attribute name.
     */
    public static final QName QNAME_VALUE = new QName(null, "value");

    /**
     * Created when the requested class is null, an interface, abstract, or fails to construct; it
     * is not checked until then.
     */
    private final Class implClass;

    private final QName mapEntryName;
    private final QName keyName;
    private final QName valueName;
    /**
     * True writes key and value as attribute text; false writes them as child elements holding
     * whole objects.
     */
    private final boolean asAttributes;

    /**
     * Construct factory to serialize/deserialize
     * {@link java.util.Map} types.  Note that
     * elements within the map will have an element name of {@link #QNAME_MAPENTRY}
     * and key/value sub-element names of {@link #QNAME_KEY} and {@link #QNAME_VALUE}
     * respectively.
     */
    public MapSerializationFactory() {
        // Defaults to Map, with HashMap created on deserialize and the shared map schema type.
        this(Map.class, HashMap.class, SerializationConstants.JALMEDEX_MAP_TYPE);
    }

    /**
     * Construct a factory representing the
     * specified map interface class using the
     * optional specified implementation class.
     * Note that elements within the map will have an element name of {@link #QNAME_MAPENTRY}
     * and key/value sub-element names of {@link #QNAME_KEY} and {@link #QNAME_VALUE}
     * respectively.
     * @param       intf            The interface/class of maps the
     *                              factory will manage.
     * @param       impl            The implementation class of maps this
     *                              factory will create when deserializing
     *                              maps if the requested class cannot be
     *                              instantiated.
     * @param       xmlType         The xml schema type this map will be
     *                              serialized as.
     */
    public MapSerializationFactory(Class intf, Class impl, QName xmlType) {
        this(intf, impl, xmlType, QNAME_MAPENTRY, QNAME_KEY, QNAME_VALUE);
    }

    /**
     * Construct a factory representing the
     * specified map interface class using the
     * optional specified implementation class.
     * <p>
     * Note that the qnames of elements within the map will correspond
     * to the given values.
     * @see         #MapSerializationFactory(Class, Class, QName, QName, QName, QName, boolean)
     * @param       intf            The interface/class of maps the
     *                              factory will manage.
     * @param       impl            The implementation class of maps this
     *                              factory will create when deserializing
     *                              maps if the requested class cannot be
     *                              instantiated.
     * @param       xmlType         The xml schema type this map will be
     *                              serialized as.
     * @param       mapEntryName    The name of the map entry element.
     * @param       keyName         The name of the key element/attribute.
     * @param       valueName       The name of the value element/attribute.
     */
    public MapSerializationFactory(Class intf, Class impl, QName xmlType, QName mapEntryName, QName keyName, QName valueName) {
        this(intf, impl, xmlType, mapEntryName, keyName, valueName, false);
    }

    /**
     * Construct a factory representing the
     * specified map interface class using the
     * optional specified implementation class.
     * <p>
     * Note that the qnames of elements within the map will correspond
     * to the given values.
     * @param       intf            The interface/class of maps the
     *                              factory will manage.
     * @param       impl            The implementation class of maps this
     *                              factory will create when deserializing
     *                              maps if the requested class cannot be
     *                              instantiated.
     * @param       xmlType         The xml schema type this map will be
     *                              serialized as.
     * @param       mapEntryName    The name of the map entry element.
     * @param       keyName         The name of the key element/attribute.
     * @param       valueName       The name of the value element/attribute.
     * @param       asAttributes    Whether key/Value data will be declared
     *                              as attributes.
     */
    public MapSerializationFactory(Class intf, Class impl, QName xmlType, QName mapEntryName, QName keyName, QName valueName, boolean asAttributes) {
        // Registers intf and xmlType; a null or unusable impl only surfaces when deserialize needs
        // it.
        init(intf, xmlType, null);

        implClass = impl;
        this.mapEntryName = mapEntryName;
        this.keyName = keyName;
        this.valueName = valueName;
        this.asAttributes = asAttributes;
    }

    /**{@inheritDoc}
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        // value is expected to be a non-null Map; anything else fails on the cast or on entrySet.
        Map map = (Map) value;

        XmlWriter writer = (XmlWriter)output;

        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            writer.startElement(mapEntryName);
            if (asAttributes) {
                // In attribute mode the key must be non-null; a null value is written as value=""
                // and so reads back as "", not null.
                writer.addAttribute(keyName, entry.getKey().toString());
                String text = entry.getValue() == null ? "" : entry.getValue().toString();
                writer.addAttribute(valueName, text);
            } else {
                // Element mode writes key and value as objects, so their types are kept, null
                // included.
                writer.writeElement(keyName, entry.getKey());
                writer.writeElement(valueName, entry.getValue());
            }

            writer.endElement();
        }
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        Map result = null;
        // The requested class is used only when it is a concrete Map class.
        if (cls != null && Map.class.isAssignableFrom(cls) && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
            try {
                result = (Map) cls.newInstance();
            } catch (Exception e) {
                //cls may not be instantiatable
            }
        }

        if (result == null) {
            try {
                result = (Map) implClass.newInstance();
            } catch (Exception e) {
                throw new SerializationException(
                        new ResourceKey("serialization.map.instantiation"),
                        new Object[]{implClass == null ? null : implClass.getName(), e.getMessage()},
                        new BasicLocation(((XmlReader)input).getLocation()));
            }
        }

        XmlReader reader = (XmlReader) input;
        QName name = reader.enterElement();
        while (name != null) {
            Object mapKey;
            Object mapValue;

            if (asAttributes) {
                // A missing value attribute yields a null value, while a missing key attribute is
                // an error.
                Map attributes = reader.getAttributes();
                mapKey = attributes.remove(keyName);
                mapValue = attributes.remove(valueName);

                if (mapKey == null) {
                    throw new SerializationException(
                            new ResourceKey("serialization.map.missing.key"),
                            new Object[]{keyName});
                }

            } else {

                // Element mode expects the key element first and then the value element inside
                // each entry.
                reader.enterElement(keyName);
                mapKey = reader.readObject(null, (Class) null, null);
                reader.leaveElement();

                reader.enterElement(valueName);
                mapValue = reader.readObject(null, (Class) null, null);
                reader.leaveElement();
            }

            // A repeated key silently replaces the earlier value.
            result.put(mapKey, mapValue);

            // Entry element names are not checked against mapEntryName; every child is read as an
            // entry.
            name = reader.nextSibling();
        }
        reader.leaveElement();
        return result;
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#canHandleClass(java.lang.Class)
     */
    public boolean canHandleClass(Class checkClass) {
        // Accepts the handled interface and every class that implements or extends it.
        return checkClass != null && getJavaClass().isAssignableFrom(checkClass);
    }

    /**
     * Get the implementation class to create when
     * deserializing the value from the input.
     * @return      The implementation class to use.
     */
    public Class getImplClass() {
        return implClass;
    }
}
