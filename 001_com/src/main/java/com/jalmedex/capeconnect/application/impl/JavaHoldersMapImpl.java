package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.config.TypeMappingConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.types.ElementHolder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.BigDecimalHolder;
import javax.xml.rpc.holders.BigIntegerHolder;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.BooleanWrapperHolder;
import javax.xml.rpc.holders.ByteArrayHolder;
import javax.xml.rpc.holders.ByteHolder;
import javax.xml.rpc.holders.ByteWrapperHolder;
import javax.xml.rpc.holders.CalendarHolder;
import javax.xml.rpc.holders.DoubleHolder;
import javax.xml.rpc.holders.DoubleWrapperHolder;
import javax.xml.rpc.holders.FloatHolder;
import javax.xml.rpc.holders.FloatWrapperHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.IntegerWrapperHolder;
import javax.xml.rpc.holders.LongHolder;
import javax.xml.rpc.holders.LongWrapperHolder;
import javax.xml.rpc.holders.ObjectHolder;
import javax.xml.rpc.holders.QNameHolder;
import javax.xml.rpc.holders.ShortHolder;
import javax.xml.rpc.holders.ShortWrapperHolder;
import javax.xml.rpc.holders.StringHolder;

import org.w3c.dom.Element;

/**
 * Maps a Java type, per schema type qname, to the JAX-RPC holder class used for it. Lookups also
 * cache what they resolve, so the maps grow after construction.
 */
class JavaHoldersMapImpl implements JavaHoldersMap {
    private static final long serialVersionUID = 3899795291275582004L;

    /**
     * Standard JAX-RPC pairs, plus DOM Element. It is filled once in the static block and then
     * wrapped read-only.
     */
    private static Map jaxRPCMap = CollectionsFactory.createMap(31);
    private static QName ANY_QNAME;
    private Map qnameMaps;
    /**
     * The map under ANY_QNAME. Lookups for every schema type fall back to it, so mappings with no
     * schema type apply everywhere.
     */
    private Map anyQnameJavaMap;
    private final ClassLoader appClassloader;

    //populate jax-rpc defined mappings
    static {
        jaxRPCMap.put(BigDecimal.class,
							BigDecimalHolder.class);
        jaxRPCMap.put(BigInteger.class,
    						BigIntegerHolder.class);
        jaxRPCMap.put(boolean.class,
    						BooleanHolder.class);
        jaxRPCMap.put(Boolean.class,
    						BooleanWrapperHolder.class);
        jaxRPCMap.put(byte[].class,
    						ByteArrayHolder.class);
        jaxRPCMap.put(byte.class,
    						ByteHolder.class);
        jaxRPCMap.put(Byte.class,
    						ByteWrapperHolder.class);
        jaxRPCMap.put(Calendar.class,
    						CalendarHolder.class);
        jaxRPCMap.put(double.class,
    						DoubleHolder.class);
        jaxRPCMap.put(Double.class,
    						DoubleWrapperHolder.class);
        jaxRPCMap.put(float.class,
    						FloatHolder.class);
        jaxRPCMap.put(Float.class,
    						FloatWrapperHolder.class);
        jaxRPCMap.put(Integer.class,
    						IntegerWrapperHolder.class);
        jaxRPCMap.put(int.class,
    						IntHolder.class);
        jaxRPCMap.put(long.class,
    						LongHolder.class);
        jaxRPCMap.put(Long.class,
    						LongWrapperHolder.class);
        jaxRPCMap.put(Object.class,
    						ObjectHolder.class);
        jaxRPCMap.put(QName.class,
    						QNameHolder.class);
        jaxRPCMap.put(short.class,
    						ShortHolder.class);
        jaxRPCMap.put(Short.class,
    						ShortWrapperHolder.class);
        jaxRPCMap.put(String.class,
    						StringHolder.class);

        // DOM
        jaxRPCMap.put(Element.class,
    						ElementHolder.class);
        // Wrapped only after every put above, since the puts would fail on the read-only view.
        jaxRPCMap = Collections.unmodifiableMap(jaxRPCMap);
        ANY_QNAME = new QName("");
    }


    public JavaHoldersMapImpl(ClassLoader anAppClassloader,
                              TypeMappingConfigList[] aTargetProviderMappings,
                              TypeMappingConfigList[] anApplicationMappings) throws ClassNotFoundException {
        appClassloader = anAppClassloader;
        //Creates a 11 based map for xsi types
        qnameMaps = CollectionsFactory.createMap(11);
        // Built from jaxRPCMap, so the standard holders are found under ANY_QNAME before any
        // explicit mapping is added.
        anyQnameJavaMap = CollectionsFactory.createMap(11, jaxRPCMap);
        qnameMaps.put(ANY_QNAME, anyQnameJavaMap);
        // add mapping in order
        addToExplicitMap(aTargetProviderMappings);
        // Application mappings are added after provider mappings, so an application entry for the
        // same qname and Java type replaces the provider's.
        addToExplicitMap(anApplicationMappings);
    }



	/**
	 * Adds the explicit holder mappings, keyed by the schema type qname (or the any qname
	 * when no schema type is given). Mappings added later overwrite earlier ones.
	 * @param aTargetProviderMappings the type mapping lists to add
	 */
    private void addToExplicitMap(TypeMappingConfigList[] aTargetProviderMappings) throws ClassNotFoundException {
		for (int i = 0; i < aTargetProviderMappings.length; i++) {
			TypeMappingConfig[] _typeMappingConfigs = aTargetProviderMappings[i].getMapping(); // list of type mapping configs
			String _nsUri = aTargetProviderMappings[i].getNsUri();
			for (int j = 0; j < _typeMappingConfigs.length; j++) {
				TypeMappingConfig _typeMappingConfig = _typeMappingConfigs[j];
				String _holderType = _typeMappingConfig.getHolder();
				// An entry with no holder is skipped and adds no qname map.
				if (StringUtils.isNullOrEmpty(_holderType, true)) {
					continue;
				}
				String _xmlLocalName = _typeMappingConfig.getSchemaType();
				// An entry with no schema type goes into the any map, not under its namespace.
				QName _key = StringUtils.isNullOrEmpty(_xmlLocalName, true) ? ANY_QNAME : new QName(_nsUri, _xmlLocalName);
				Map _javamap = (Map) qnameMaps.get(_key);
				if (_javamap == null) {
					_javamap = CollectionsFactory.createMap(3);
					qnameMaps.put(_key, _javamap);
				}
				// TODO errors if the classes don't exist
				Class _javaTypeClass = ClassUtils.classForNameOrPrimitive(_typeMappingConfig.getJavaType(), true, appClassloader);
				Class _holderClass = ClassUtils.classForNameOrPrimitive(_typeMappingConfig.getHolder(), true, appClassloader);
				_javamap.put(_javaTypeClass, _holderClass);
			}
		}
	}


    /**
     * Search order is the map for anXmlType, then the any map, then ObjectHolder.
     */
    public Class getHolderTypeFor(Class aJavaType, QName anXmlType) {
        //check on the xml qname map
        Map _javaMap = (Map) qnameMaps.get(anXmlType);
        Class _result = null;
        if (_javaMap != null) {
            _result = getHolder(_javaMap, aJavaType);
        }
        // Compared by identity so the any map is not searched twice when anXmlType is ANY_QNAME.
        if ((_result == null) && (_javaMap != anyQnameJavaMap)) { // the map isn't anyqname map
            _javaMap = anyQnameJavaMap;
            _result = getHolder(_javaMap, aJavaType);
        }
        // The fallback is cached against aJavaType in the any map, so the next call for that type
        // finds it without the superclass walk or class loading.
        if (_result == null) { // fall back to the object holder
            _result = ObjectHolder.class;
			_javaMap.put(aJavaType, _result);
        }
        return _result;
    }

	/**
	 * Looks up the holder for a java type, trying its superclasses and then a class named
	 * after the type with a "Holder" suffix. Found holders are cached in the map.
	 * @param aJavaMap qname map
	 * @param aJavaType the java type
	 * @return the holder class, or null if none was found
	 */
    private Class getHolder(Map aJavaMap, Class aJavaType) {
        Class _result = (Class) aJavaMap.get(aJavaType);
        if (_result == null) {
            // traverse superclasses
            Class _javaType = aJavaType;
            // Interfaces and primitives have no superclass, so for them the loop ends at once.
            while (_result == null) {
                _javaType = _javaType.getSuperclass();
                // The walk stops before Object so ObjectHolder is not inherited, which leaves the
                // naming rule below a chance. A subclass of BigDecimal finds BigDecimalHolder
                // here.
                if ((_javaType != null) && !_javaType.equals(Object.class)) {
                    _result = (Class) aJavaMap.get(_javaType);
                    if (_result == ObjectHolder.class) {
                        // A cached ObjectHolder fallback is not inherited either.
                        _result = null;
                    }
                } else {
                    break;
                }
            }
            if (_result != null) {
                // Cached under the original type so the walk is not repeated.
                aJavaMap.put(aJavaType, _result);
            }
        }
        if (_result == null) {
                try {
                    // Naming rule: for a class com.x.Foo this tries com.x.FooHolder through the
                    // application class loader. Errors such as linkage failures are not Exceptions
                    // and are not caught here.
                    _result = Class.forName(aJavaType.getName() + "Holder", true, appClassloader);
                } catch (Exception anExc) {
                    // no such holder class, the result stays null
                 }
                if (_result != null) {
                    // A failed lookup is not cached here, but getHolderTypeFor caches the
                    // ObjectHolder fallback.
                    aJavaMap.put(aJavaType, _result);
                }
         }
        return _result;
    }



}
