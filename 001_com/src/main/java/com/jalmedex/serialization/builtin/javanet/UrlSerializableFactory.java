/*
 * Converts URL values to and from their external string form. serialize writes the toExternalForm
 * text and writes nothing for null. deserialize reads one string and parses it with the URL
 * constructor; a parse failure becomes a SerializationException located through the input, which
 * must be an XmlReader.
 */
package com.jalmedex.serialization.builtin.javanet;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Serialization factory that converts URLs to and from
 * their string form.
 * 
 */
public class UrlSerializableFactory extends DefaultSerializableFactory {
    private static final long serialVersionUID = 1754031827049551849L;

    /**
     * Construct factory.
     */
    public UrlSerializableFactory() {
        super();
    }

    /**{@inheritDoc}
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value == null) {
            return;
        }

        // Values that are not URLs are rejected by class name before anything is written.
        if (!(value instanceof URL)) {
            throw new SerializationException(
                    new ResourceKey("serialization.url.type"),
                    new Object[]{value.getClass().getName()});
        }

        URL url = (URL) value;
        output.writeString(url.toExternalForm());
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // The test runs from URL's side: cls must be URL or a supertype of it, so Object.class
        // passes while String.class fails. A null cls skips the check.
        if (cls != null && !cls.isAssignableFrom(URL.class)) {
            throw new SerializationException(
                    new ResourceKey("serialization.url.invalidclass"),
                    new Object[]{cls.getName()},
                    new BasicLocation(((XmlReader)input).getLocation()));
        }

        String url = input.readString();
        try {
            // Parsing is the only check on the text, so a string with no protocol, such as an
            // empty one, throws MalformedURLException and is reported together with the offending
            // text.
            return new URL(url);
        } catch (MalformedURLException exc) {
            throw new SerializationException(
                    new ResourceKey("serialization.url.unknown"),
                    new Object[]{
                        url,
                        exc.getMessage()
                    },
                    new BasicLocation(((XmlReader)input).getLocation()));
        }
    }
}
