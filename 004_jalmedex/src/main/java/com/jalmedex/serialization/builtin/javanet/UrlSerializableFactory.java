/*
 * Converts java.net.URL values to and from a single string, the URL's external form. serialize
 * rejects any other type and writes toExternalForm(). deserialize checks that the requested class,
 * if given, is URL or a subtype, then reads the string and builds a new URL from it. A
 * MalformedURLException is wrapped in SerializationException, and the URL Class object is looked
 * up once and kept in a static field.
 */
package com.jalmedex.serialization.builtin.javanet;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Serialization for the {@link java.net.URL} class.
 *
 * The factory only uses the URL.external-form and creates a new URL instance during deserialization.
 *
 */
public class UrlSerializableFactory extends DefaultSerializableFactory {
    static Class urlClass;

    /**
     * @see SerializableFactory#serialize(java.lang.Object,CCSerializerOutput)
     */
    public void serialize(Object obj, CCSerializerOutput output) throws SerializationException {
        if(!(obj instanceof URL)) {
            throw new SerializationException("cannot serialize type: "+obj.getClass().getName());
        }

        URL url = (URL)obj;
        output.writeString(url.toExternalForm());
    }

    /**
     * @see SerializableFactory#deserialize(Object,Class,CCDeserializerInput)
     */
    public Object deserialize(Object result, Class javaClass, CCDeserializerInput input) throws SerializationException {
        // A null javaClass skips the type check. Otherwise the cached URL class is filled on first
        // use, and a request such as String.class is rejected before any input is read.
        if(javaClass!=null && !(urlClass!=null ? urlClass : (urlClass=classForName("java.net.URL"))).isAssignableFrom(javaClass)) {
            throw new SerializationException("cannot serialize type: "+javaClass.getName());
        }

        String url = input.readString();
        try {
            return new URL(url);
        } catch(MalformedURLException exc) {
            throw new SerializationException("while creating the java.net.URL object from: " + url,exc);
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of try-catch
    }
}
