/*
 * Writes a java.util.Map as a sequence of keyValuePair elements, each holding a key and a value
 * element, and rebuilds a map from that shape. serialize walks entrySet() and hands each key and
 * value to the XmlWriter. deserialize picks a concrete map class, then reads pairs until the
 * reader reports no more children. The interface passed to the constructor goes to init and
 * decides what canHandleClass accepts, while implClass is the fallback instantiated when the
 * requested class cannot be. Subclasses reuse the element names and constructor for other map
 * types.
 */
package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base serialization factory for the {@link java.util.Map} object.
 * This factory can be used as a default or it can be extended by sub-classes that implement other collection sub-interfaces.
 *
 */
public class MapSerializationFactory extends DefaultSerializableFactory {
    /**
     * Element names are unqualified; the same three names are read back in deserialize and reused
     * by subclasses.
     */
    public static final QName QNAME_MAPENTRY = new QName(null, "keyValuePair");
    public static final QName QNAME_KEY = new QName(null, "key");
    public static final QName QNAME_VALUE = new QName(null, "value");

    /**
     * Concrete map class created with its no-argument constructor whenever the requested class is
     * null, abstract, unrelated to Map or fails to instantiate.
     */
    private final Class implClass;

    /**
     * Default constructor; defaults the interface to {@link java.util.Map} and the default
     * implementation to {@link java.util.HashMap}.
     */
    public MapSerializationFactory() {
        this(mapInterfaceClass==null?(mapInterfaceClass=classForName("java.util.Map")):mapInterfaceClass,
             hashMapClass==null?(hashMapClass=classForName("java.util.HashMap")):hashMapClass,
             SerializationConstants.JALMEDEX_MAP_TYPE);
    }
    /**
     * Lazily filled Class caches shared by the default constructor and deserialize.
     */
    static Class mapInterfaceClass;
    static Class hashMapClass;

    public MapSerializationFactory(Class intf, Class impl, QName xmlType) {
        init(intf,xmlType,null);
        implClass = impl;
    }

    /**
     * @see SerializableFactory#serialize(java.lang.Object,CCSerializerOutput)
     */
    public void serialize(Object obj, CCSerializerOutput output) throws SerializationException {
        Map map = (Map)obj;
        XmlWriter writer = (XmlWriter)output;

        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            // Each entry becomes one keyValuePair element whose key is written before its value,
            // the order deserialize reads them in.
            writer.startElement(QNAME_MAPENTRY);
            writer.writeElement(QNAME_KEY,entry.getKey());
            writer.writeElement(QNAME_VALUE,entry.getValue());
            writer.endElement();
        }
    }

    /**
     * @see SerializableFactory#deserialize(java.lang.Object,java.lang.Class,CCDeserializerInput)
     */
    public Object deserialize(Object result, Class requestedClass, CCDeserializerInput input) throws SerializationException {
        Map map = null;
        // Only a concrete Map subtype is instantiated directly, so a request for TreeMap yields a
        // TreeMap. A request for Map itself, or a null request, leads to implClass.
        if(requestedClass!=null && (mapInterfaceClass!=null ? mapInterfaceClass : (mapInterfaceClass=classForName("java.util.Map"))).isAssignableFrom(requestedClass)) {
            if((requestedClass.isInterface() )|| (Modifier.isAbstract(requestedClass.getModifiers()))) {
                // can't create an object
            } else {
                try {
                    map = (Map)requestedClass.newInstance();
                } catch(Exception exc) {
                    // fall back to the default implementation below
                } // end of try-catch
            } // end of if-else
        } // end of if

        if(map==null) {
            try {
                map = (Map)implClass.newInstance();
            } catch(Exception exc) {
                throw new SerializationException("failed to create default Map instance for class: "+implClass.getName());
            } // end of try-catch
        } // end of if

        XmlReader reader = (XmlReader)input;
        // enterElement() returning null means no pair was written, so an empty map comes back
        // empty. Later pairs with an equal key replace earlier ones through put.
        for(QName subElementName=reader.enterElement();subElementName!=null;) {
            reader.enterElement(QNAME_KEY);
            Object mapKey = reader.readObject(null,null,null);
            reader.leaveElement();
            reader.enterElement(QNAME_VALUE);
            Object mapValue = reader.readObject(null,null,null);
            reader.leaveElement();
            map.put(mapKey,mapValue);
            subElementName = reader.nextSibling();
        } // end of for
        reader.leaveElement();

        return map;
    }

    /**
     * @see SerializableFactory#canHandleClass(java.lang.Class)
     */
    public boolean canHandleClass(Class javaClass) {
        return javaClass!=null && getJavaClass().isAssignableFrom(javaClass);
    }

    public Class getImplClass() {
        return implClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of try-catch
    }
}
