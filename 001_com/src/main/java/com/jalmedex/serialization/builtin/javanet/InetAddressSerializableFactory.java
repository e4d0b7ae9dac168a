/*
 * Converts InetAddress values to and from the host-address string that the XML serializer writes
 * and reads. serialize writes the getHostAddress text and writes nothing for null. deserialize
 * reads that text back and resolves it through InetAddress, returning one address or, when an
 * array type is requested, every address for the name. Type mismatches and unresolvable names are
 * raised as SerializationException; deserialization errors carry a location taken from the input,
 * which must be an XmlReader.
 */
package com.jalmedex.serialization.builtin.javanet;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Serialization factory for handling {@link java.net.InetAddress} classes.
 *
 */
public class InetAddressSerializableFactory extends DefaultSerializableFactory {
    private static final long serialVersionUID = -6115550843054963331L;

    /**
     * Construct factory.
     */
    public InetAddressSerializableFactory() {
        super();
    }

    /**{@inheritDoc}
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value == null) {
            return;
        }

        // Any value that is not an InetAddress is rejected with its class name, so nothing is
        // written for it.
        if (!(value instanceof InetAddress)) {
            throw new SerializationException(
                    new ResourceKey("serialization.inetaddress.type"),
                    new Object[]{ value.getClass().getName() });
        }

        InetAddress address = (InetAddress) value;
        output.writeString(address.getHostAddress());
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // For an array request such as InetAddress[], the element type is checked instead; a null
        // cls leaves actualType null and skips the check.
        Class actualType = cls != null && cls.isArray() ? cls.getComponentType() : cls;
        if (cls != null && !InetAddress.class.isAssignableFrom(actualType)) {
            throw new SerializationException(
                    new ResourceKey("serialization.inetaddress.invalidclass"),
                    new Object[]{actualType.getName()},
                    new BasicLocation(((XmlReader)input).getLocation()));
        }

        String address = input.readString();
        try {
            // actualType differs from cls only for arrays: InetAddress.class gets one address from
            // getByName, while InetAddress[].class gets the InetAddress[] from getAllByName. A
            // null cls makes both sides null and so also takes the single-address branch.
            return actualType == cls ? (Object)InetAddress.getByName(address) : InetAddress.getAllByName(address);
        } catch (UnknownHostException exc) {
            throw new SerializationException(
                    new ResourceKey("serialization.inetaddress.unkown"),
                    new Object[]{
                        address,
                        exc.getMessage()
                    },
                    new BasicLocation(((XmlReader)input).getLocation()));
        }
    }
}
