/*
 * Writes and reads maps from the com.sun.java.util.collections library as XML. serialize emits one
 * map-entry element per entry, each holding a key element and then a value element, and
 * deserialize reads that layout back in the same order. The Class objects for Map and HashMap are
 * looked up by name on first use and cached in static fields shared by the constructor and
 * deserialize. deserialize builds an instance of the requested class when it is a concrete Map
 * type and otherwise uses a HashMap.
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
 * A serialization Factory for com.sun.java.util.collections Maps.
 *
 */
public class Map11SerializationFactory extends MapSerializationFactory
{

	/**
	 * Null until the constructor or deserialize first resolves it; a repeated lookup only yields
	 * the same class again.
	 */
	static private Class mapClass;
	static private Class hashMapClass;

	public Map11SerializationFactory() {
		// Hands the superclass the Map interface, HashMap as the default implementation and the
		// map type constant, resolving each class only once.
		super((mapClass == null) ? (mapClass = classForName("com.sun.java.util.collections.Map")) : mapClass,
			  (hashMapClass == null) ? (hashMapClass = classForName("com.sun.java.util.collections.HashMap")) : hashMapClass,
			  SerializationConstants.JALMEDEX_MAP_TYPE);
	}


	/** {@inheritDoc} */
	public void serialize(final Object value, final CCSerializerOutput output) throws SerializationException
	{
		// Both casts assume a Map and an XmlWriter; any other type fails here with
		// ClassCastException.
		final Map map = (Map)value;
		final XmlWriter writer = (XmlWriter)output;

		for (final Iterator iter = map.entrySet().iterator(); iter.hasNext() ; )
		{
			final Map.Entry entry = (Map.Entry)iter.next();
			// An empty map writes no entries, and key must come before value because deserialize
			// reads them in that order.
			writer.startElement(QNAME_MAPENTRY);
			writer.writeElement(QNAME_KEY, entry.getKey());
			writer.writeElement(QNAME_VALUE, entry.getValue());
			writer.endElement();
		}
	}

	/** {@inheritDoc} */
	public Object deserialize(final Object value,
							  final Class factoryClass,
							  final CCDeserializerInput input) throws SerializationException
	{
		Map result = null;

		// create map of the required type
		if ((factoryClass != null) && (mapClass == null ? (mapClass = classForName("com.sun.java.util.collections.Map")) : mapClass).isAssignableFrom(factoryClass)) {
			// Interfaces and abstract classes cannot be instantiated, so they fall through to the
			// HashMap default.
			if (! factoryClass.isInterface() && ! Modifier.isAbstract(factoryClass.getModifiers())) {
				// Any construction failure, such as a class with no public no-argument
				// constructor, is ignored and leaves result null.
				try { result = (Map)factoryClass.newInstance(); } catch (final Exception e) { /*ignore*/ }
			}
		}
		if (result == null) result = new HashMap();
		final XmlReader reader = (XmlReader)input;

		// The loop runs while the reader reports another child element; a null name ends it.
		QName mapQName = reader.enterElement();
		while (mapQName != null)
		{
			reader.enterElement(QNAME_KEY);
			// No expected type is given, so the reader decides the key's type from the data alone.
			final Object mapKey = reader.readObject(null, (Class)null, null);
			reader.leaveElement();

			reader.enterElement(QNAME_VALUE);
			final Object mapValue = reader.readObject(null, (Class)null, null);
			reader.leaveElement();

			// With a duplicate key, the later entry replaces the earlier one.
			result.put(mapKey, mapValue);
			mapQName = reader.nextSibling();
		}
		// Balances the enterElement made before the loop.
		reader.leaveElement();
		return result;
	}

	static private Class classForName(final String className) {
		try {
			return Class.forName(className);
		}
		catch (final ClassNotFoundException nc) {
			// The checked exception becomes an Error, so the constructor needs no throws clause.
			throw new NoClassDefFoundError(nc.getMessage());
		}
	}

}
