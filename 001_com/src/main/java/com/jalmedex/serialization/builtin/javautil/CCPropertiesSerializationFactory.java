/*
 * Writes a java.util.Properties, or anything TypeUtils can turn into a Map, as a sequence of
 * property elements with name and value attributes, and reads such a sequence back into a map.
 * Both directions cast the stream interfaces to XmlWriter and XmlReader, and a null value
 * round-trips as an XML nil. Reading is strict: each entry needs both attributes and keys must be
 * unique. Property elements may hold no text or children, only empty text may sit around them, and
 * any other sibling element ends the read with an error.
 */
package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * Serialization factory for handling {@link java.util.Properties} XML elements.
 * <p>
 * Sample XML (the jalmedex prefix is bound to the namespace of {@link #QNAME_PROPERTIES}):
 * <pre>
 * &lt;jalmedex:properties
 * &nbsp;  jalmedex:type='jalmedex:Properties'&gt;
 * &nbsp;&nbsp;  &lt;jalmedex:property name='key1' value='val1'/&gt;
 * &nbsp;&nbsp;  &lt;jalmedex:property name='key2' value='val2'/&gt;
 * &nbsp;&nbsp;  &lt;jalmedex:property name='key3' value='val3'/&gt;
 * &lt;/jalmedex:properties&gt;
 * </pre>
 *
 */
public class CCPropertiesSerializationFactory extends DefaultSerializableFactory {
    private static final long serialVersionUID = 2384648072031197267L;

    public static final QName QNAME_PROPERTIES = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "properties");
    public static final QName QNAME_PROPERTIES_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Properties");
    public static final QName QNAME_PROPERTY = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "property");
    /**
     * name and value are unqualified attribute names, while the element and type names above are
     * in the collection-types namespace.
     */
    public static final QName QNAME_NAME = new QName("name");
    public static final QName QNAME_VALUE = new QName("value");

    /**
     * Construct factory.
     */
    public CCPropertiesSerializationFactory() {
        super();
        init(Properties.class, QNAME_PROPERTIES_TYPE, null);
    }

    /**{@inheritDoc}
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        XmlWriter writer = (XmlWriter)output;
        if (value == null) {
            writer.writeNil(null);
            return;
        }

        Map map;
        try {
            // A conversion failure is reported with the source class name rather than with the
            // conversion message.
            map = (Map) TypeUtils.convertValue(value, Map.class);
        } catch (TypeConversionException e) {
            throw new SerializationException(
                    new ResourceKey("serialization.properties.converttomap"),
                    new Object[]{value.getClass().getName()});
        }

        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();

            // A null key or value is refused, not written as the text "null".
            String key = String.valueOf(entry.getKey());
            String val = String.valueOf(entry.getValue());
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new SerializationException(new ResourceKey("serialization.properties.null"));
            }

            // Each entry becomes one empty property element, in whatever order the map's entry set
            // yields; for a Properties, which is a Hashtable, that order is not fixed.
            writer.startElement(QNAME_PROPERTY);
            writer.addAttribute(QNAME_NAME, key);
            writer.addAttribute(QNAME_VALUE, val);
            writer.endElement();
        }
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        XmlReader reader = (XmlReader)input;
        if (reader.isNil()) {
            return null;
        }

        // Try to instantiate the requested class as a map; fall back to Properties.
        Map result = null;
        if (cls != null) {
            try {
                // Any failure here is swallowed and the Properties fallback below is used. This
                // includes a cls that is abstract, and a cls that is not a Map, which fails the
                // cast with ClassCastException.
                result = (Map) cls.newInstance();
            } catch (Exception e) {}
        }

        if (result == null) {
            result = new Properties();
        }

        // Text directly inside the properties element before its first child is an error unless
        // StringUtils counts it as empty.
        if (!StringUtils.isNullOrEmpty(reader.readString(), true)) {
            throw new SerializationException(
                    new ResourceKey("serialization.properties.invalidleadtext"),
                    new Object[]{
                        QNAME_PROPERTY
                    },
                    new BasicLocation(reader.getLocation()));
        }

        QName elementName;
        // enterElement yields the first child's name and nextSibling yields each following one.
        // The loop consumes only property elements, so an empty properties element skips it and
        // returns an empty map.
        for (elementName = reader.enterElement(); QNAME_PROPERTY.equals(elementName); elementName = reader.nextSibling()) {
            String key = reader.getAttributeValue(QNAME_NAME);
            if (key == null) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.missing"),
                        new Object[]{QNAME_NAME},
                        new BasicLocation(reader.getLocation()));

            }

            // Duplicates are checked against the map being filled, so a repeated name fails
            // instead of overwriting the earlier value.
            if (result.containsKey(key)) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.duplicatekey"),
                        new Object[]{key},
                        new BasicLocation(reader.getLocation()));
            }

            String val = reader.getAttributeValue(QNAME_VALUE);
            if (val == null) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.missing"),
                        new Object[]{QNAME_VALUE},
                        new BasicLocation(reader.getLocation()));

            }

            if (!StringUtils.isNullOrEmpty(reader.readString(), true)) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.invalidcontenttext"),
                        new BasicLocation(reader.getLocation()));
            }

            // A non-null result means the property element has a child element, which is not
            // allowed.
            if (reader.enterElement() != null) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.invalidelement"),
                        new Object[]{reader.getElementName()},
                        new BasicLocation(reader.getLocation()));
            }

            reader.leaveElement();

            // The pair is stored only after every check on this element has passed.
            result.put(key, val);

            // Text between one property element and the next must also be empty.
            if (!StringUtils.isNullOrEmpty(reader.readString(), true)) {
                throw new SerializationException(
                        new ResourceKey("serialization.properties.invalidtrailingtext"),
                        new Object[]{QNAME_PROPERTIES},
                        new BasicLocation(reader.getLocation()));
            }
        }

        reader.leaveElement();

        // A non-null name here means the loop stopped on a sibling that is not a property. For
        // example, the children property, property, item stop at item and raise trailingelement.
        if (elementName != null) {
            throw new SerializationException(
                    new ResourceKey("serialization.properties.trailingelement"),
                    new Object[]{elementName, QNAME_PROPERTY},
                    new BasicLocation(reader.getLocation()));
        }

        return result;
    }
}
