/*
 * Handles maps from com.sun.java.util.collections using the same keyValuePair/key/value layout as
 * MapSerializationFactory, whose constructor registers the interface and the map XML type.
 * serialize and deserialize are reimplemented here to work on that package's Map, Map.Entry and
 * Iterator types instead of the java.util ones. On read, a concrete requested Map class is
 * instantiated if possible; otherwise a HashMap from that package is created. Each pair is then
 * put into that map.
 */
package com.jalmedex.serialization.builtin.javautil.collections11;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.builtin.javautil.MapSerializationFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;

import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

/**
 * Serialization factory for the {@link com.sun.java.util.collections.Map} object.
 *
 */
public class Map11SerializationFactory extends MapSerializationFactory {

    /**
     * Default constructor; defaults the interface to {@link com.sun.java.util.collections.Map} and the default
     * implementation to {@link com.sun.java.util.collections.HashMap}.
     */
    public Map11SerializationFactory() {
        // The super call resolves and caches this package's Map and HashMap classes before the
        // base constructor stores them, so the first instance fills the static caches.
        super((collectionsMapClass!=null ? collectionsMapClass : (collectionsMapClass= classForName("com.sun.java.util.collections.Map"))),
              (collectionsHashMapClass!=null ? collectionsHashMapClass : (collectionsHashMapClass= classForName("com.sun.java.util.collections.HashMap"))),
              SerializationConstants.JALMEDEX_MAP_TYPE);
    }
    static Class collectionsMapClass;
    static Class collectionsHashMapClass;

    /**
     * @see com.jalmedex.serialization.SerializableFactory#serialize(java.lang.Object,com.jalmedex.serialization.CCSerializerOutput)
     */
    public void serialize(Object obj, CCSerializerOutput output) throws SerializationException {
        Map map = (Map)obj;
        XmlWriter writer = (XmlWriter)output;

        // Entries are visited through this package's Iterator and Map.Entry and written as
        // keyValuePair elements, key before value.
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            writer.startElement(QNAME_MAPENTRY);
            writer.writeElement(QNAME_KEY,entry.getKey());
            writer.writeElement(QNAME_VALUE,entry.getValue());
            writer.endElement();
        }
    }

    /**
     * @see com.jalmedex.serialization.SerializableFactory#deserialize(java.lang.Object,java.lang.Class,com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object result, Class requestedClass, CCDeserializerInput input) throws SerializationException {
        Object obj = null;
        // A request naming a concrete subtype of this package's Map is instantiated directly. A
        // null, abstract, interface or unrelated request, or one whose newInstance throws, leaves
        // obj null.
        if(requestedClass!=null && (collectionsMapClass!=null ? collectionsMapClass : (collectionsMapClass=classForName("com.sun.java.util.collections.Map"))).isAssignableFrom(requestedClass)) {
            if((requestedClass.isInterface() )|| (Modifier.isAbstract(requestedClass.getModifiers()))) {
                // can't create an object
            } else {
                try {
                    obj = (Map)requestedClass.newInstance();
                } catch(Exception exc) {
                    // fall back to a HashMap below
                } // end of try-catch
            } // end of if-else
        } // end of if

        if(obj==null) {
            // The fallback is created here directly rather than through getImplClass(), so it is
            // always this package's HashMap.
            obj = new HashMap();
        } // end of if

        Map map = (Map)obj;

        XmlReader reader = (XmlReader)input;
        // Pairs are read until enterElement or nextSibling returns null, so an empty element
        // yields an empty map; for duplicate keys the last value is kept.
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

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of try-catch
    }
}
