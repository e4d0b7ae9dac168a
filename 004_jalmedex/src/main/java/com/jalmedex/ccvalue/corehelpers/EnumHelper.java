/*
 * Converts enumeration values to and from a simple string value that holds the constant's key
 * name. `toRepresentation` looks up the key for an instance, and `toInstanceValue` looks up the
 * instance for a key. Both go through `getEnumClassInfo`, which builds one `EnumClassInfo` per
 * class name and class loader and keeps it in the static `cache`. `cache` is handed to
 * `CCValueFactory` when the class is first initialised.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueUtils;
import com.jalmedex.utils.IdentityKey;
import com.jalmedex.utils.assertion.Assert;

import java.util.HashMap;
import java.util.Map;

public class EnumHelper implements CCValueHelper {

    /**
     * Outer map keyed by class loader; each entry maps a class name to a per-class map, which
     * holds the EnumClassInfo under that same name.
     */
    private static final Map cache =  new HashMap();
    static {
         CCValueFactory.registerClassLoaderMap(cache);
    }
    public EnumHelper() {
    }

    public Object toInstanceValue(Class cls, CCValue rep) throws CCValueException {
        if (cls == null) {
            throw new CCValueException("cannot deserialize an enumeration without type information");
        }
        // type index 0 is a simple (string) value
        if (rep.getTypeIndex() != 0) {
            throw new CCValueException(new StringBuffer().
                append("expect string representation (SimpleValue) as enumeration key, but got ").
                append(rep.getClass().getName()).
                toString());
        }

        // An unknown name gives back null from the HashMap lookup, not an exception.
        String name = (String) rep.getRepresentation();

        EnumClassInfo info = getEnumClassInfo(cls);
        return info.getValueFromKey(name);
    }

    public CCValue toRepresentation(Object instance, CCValueProvider parent) throws CCValueException {
        EnumClassInfo info = getEnumClassInfo(instance.getClass());
        String name = info.getKeyFromValue(instance);
        if (name == null) {
            throw new CCValueException(new StringBuffer().
                append("failed to find enumeration key for value '").
                append(instance).
                append("' in class ").
                append(instance.getClass().getName()).
                toString());
        }
        CCValue result = CCValueFactory.getSimpleValue(name);
        // The Java type is recorded so the reader can pass a non-null class back to
        // toInstanceValue.
        result.setJavaType(instance.getClass());
        return result;
    }

    private EnumClassInfo getEnumClassInfo(Class cls) {
        EnumClassInfo clsInfo;
        Map clsMap = null;
        String clsName = cls.getName();

        // Lookup and creation happen under one lock, so each class is introspected once. Two
        // classes with the same name from different loaders get separate entries.
        synchronized (cache) {
        ClassLoader cl = cls.getClassLoader();
        Map map = (Map) cache.get(cl);
        if (map == null) {
            map = new HashMap();
            cache.put(cl, map);
        } else {
            clsMap = (Map) map.get(clsName);
        }
        if (clsMap == null) {
            clsMap = new HashMap();
            map.put(clsName, clsMap);
        }

        clsInfo = (EnumClassInfo) clsMap.get(clsName);

        if (clsInfo == null) {
            clsInfo = new EnumClassInfo(cls);
            clsMap.put(clsName, clsInfo);
        }

        return clsInfo;
        }
    }

    public static final class EnumClassInfo {
        private Map keyMap = new HashMap();
        private Map valueMap = new HashMap();
        /**
         * Shared probe key reused for every lookup, so getKeyFromValue must lock it while it is
         * set.
         */
        private IdentityKey tmpId = new IdentityKey(null);
        public EnumClassInfo(Class cls) {
            Assert.PreCondition(cls != null, "enumeration class cannot be null");
            String[] keys = CCValueUtils.getEnumerationNames(cls);
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                Object value = CCValueUtils.getEnumeratedValue(key, cls);
                IdentityKey idValue = new IdentityKey(value);
                // Key-to-value and value-to-key maps are filled together, so each name found
                // resolves in both directions.
                keyMap.put(key, value);
                valueMap.put(idValue, key);
            }
        }

        public Object getValueFromKey(String key) {
            return keyMap.get(key);
        }

        public String getKeyFromValue(Object value) {
            String result;
            synchronized (tmpId) {
                tmpId.setKey(value);
                result = (String) valueMap.get(tmpId);
            }
            return result;
        }
    }
}
