/*
 * Converts InetAddress values to and from a single string holding the textual IP address.
 * serialize rejects any other type and writes getHostAddress(). deserialize checks the requested
 * class, reads the string back and resolves it through InetAddress. It returns one address, or
 * every address the string resolves to when an array type was requested. The InetAddress Class
 * object is looked up once and cached in a static field.
 */
package com.jalmedex.serialization.builtin.javanet;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Serialization for the {@link java.net.InetAddress} class.
 *
 * The factory only writes the textual IP address of the InetAddress and uses InetAddress.getByName(String)
 * (or InetAddress.getAllByName(String) for arrays) to get a new instance during deserialization.
 *
 */
public class InetAddressSerializableFactory extends DefaultSerializableFactory {
    /**
     * Cached Class for java.net.InetAddress; it stays null until deserialize first needs it and is
     * then filled by classForName.
     */
    static Class inetAddressClass;

    /**
     * @see SerializableFactory#serialize(java.lang.Object,CCSerializerOutput)
     */
    public void serialize(Object obj, CCSerializerOutput output) throws SerializationException {
        if(!(obj instanceof java.net.InetAddress)) {
            throw new SerializationException("cannot serialize type: "+obj.getClass().getName());
        }

        InetAddress in = (InetAddress)obj;
        output.writeString(in.getHostAddress());
    }

    /**
     * @see SerializableFactory#deserialize(Object,Class,CCDeserializerInput)
     */
    public Object deserialize(Object result, Class requestedClass, CCDeserializerInput input) throws SerializationException {
        // For an array request the element type is checked instead, so InetAddress[].class gives
        // InetAddress. A null request leaves javaClass null and skips the check below.
        Class javaClass = (requestedClass!=null && requestedClass.isArray()) ? requestedClass.getComponentType() : requestedClass;
        if(requestedClass!=null && !(inetAddressClass!=null ? inetAddressClass : (inetAddressClass=classForName("java.net.InetAddress"))).isAssignableFrom(javaClass)) {
            throw new SerializationException("cannot serialize type: "+javaClass.getName());
        }

        String addr = input.readString();
        try {
            // javaClass differs from requestedClass only for array requests, so InetAddress[] gets
            // the array from getAllByName. Everything else, including a null request, gets a
            // single address.
            return (javaClass==requestedClass) ? InetAddress.getByName(addr) : InetAddress.getAllByName(addr);
        } catch(UnknownHostException exc) {
            throw new SerializationException("while creating the java.net.InetAddress object from: " + addr,exc);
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
