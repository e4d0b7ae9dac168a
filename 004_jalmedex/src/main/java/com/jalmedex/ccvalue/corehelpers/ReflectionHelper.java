package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ReflectionHelper extends BaseCCValueHelper
{
    public static final String MODULE = ReflectionHelper.class.getName();
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);

    protected static final String SEP = "|";

    /*
    This map of maps uses the Classloader as a key to a map of class fields.
    For classes, the classname is used as the key to the FieldInfo describing
    the class. To clear the cache for a given classloader, the dropClassLoaderCache
    method accepts a classloader and can be programatically used to erase the information.
    */
    private static final Map fieldMaps = Collections.synchronizedMap(new HashMap());

    static
    {
        CCValueFactory.registerClassLoaderMap(fieldMaps);
    }

    public ReflectionHelper()
    {
    }

    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        CompoundValue result;

        if (instance == null)
        {
            result = provider.getNullValue();
        }
        else
        {
            try	{
                result = provider.getCompoundValue();
                reflectClass(instance, instance.getClass(), result);

            } catch (IllegalAccessException e)  {
                throw new SecurityException("could not access a class instance field - access denied. You must give the capeconnect classes the ReflectPermission for 'suppressAccessChecks'");
            }
        }

        return result;
    }

    public Object toInstanceValue(Class cls, CCValue representation)
        throws CCValueException
    {
        Object result = null;

        if (representation == null || representation.isNull())
        {
            // ignore null object
        }
        else
        {
            if (representation.getTypeIndex() != 1)
            {
                if (representation.getTypeIndex() == 0 &&
                    StringUtils.isNullOrEmpty((String)representation.getRepresentation(), true))
                {
                    // treat an empty simple value as an empty compound
                    CompoundValue tmp = CCValueFactory.getCompoundValue();
                    tmp.setName(representation.getName());
                    tmp.setEncodingUri(representation.getEncodingUri());
                    tmp.setAttributeList(representation.getAttributeList());
                    tmp.setJavaTypeName(representation.getJavaTypeName());
                    tmp.setPseudoTypeName(representation.getPseudoTypeName());
                    representation = tmp; // fall through
                }
                else
                {
                    throw new CCValueException("ReflectionHelper only supports helping CompoundValue instances, not " + representation.getClass().getName());
                }
            }

            /*
            The requested type and the representation's own type are reconciled as follows:
                1. if the requested type is not object (ie. a real type), the representation's
                    java type is used when it is assignable to the requested type; otherwise
                    the requested type is kept.
                2. If no type or java.lang.Object is requested, the typename given in the
                    representation is loaded.
                3. If that gives no usable type, throw an exception.
            */
            if (cls != null && cls != Object.class)
            {
                // look to see if cls matches representation
                Class realClass = representation.getJavaType(cls.getClassLoader());
                if (realClass != null && cls.isAssignableFrom(realClass))
                {
                    cls = realClass;
                }
            }
            else
            {
                // cls is not helpful, attempt to locate type from the representation
                cls = representation.getJavaType();

                if (cls == null || cls == Object.class)
                {
                    throw new CCValueException("cannot convert representation to  instance without any type information");
                }
            }

            try
            {
                result = reflectClassOut(null, cls, (CompoundValue)representation);
            }
            catch (IllegalAccessException ex)
            {
                /*
                rewrapping an IllegalAccess will provide the user the option to discover
                that they denied ReflectPermissions on suppressing security restrictions
                */
                throw new SecurityException("could not access a class instance field - access denied. You must give the capeconnect classes the ReflectPermission for 'suppressAccessChecks' to allow automatic serialization of arbitrary java types");
            }
            catch (CCValueException ex)
            {
                throw ex;
            }
            catch (RuntimeException ex)
            {
                logger.error("error deserializing value to class " + cls.getName(), ex);
                throw new CCValueException("deserialization error: " + ex.getClass().getName() + ": " + ex.getMessage());
            }
        }

        return result;
    }

    protected void reflectClass(Object value, Class cls, CompoundValue compound)
        throws IllegalAccessException, CCValueException
    {
        if (DEBUG.getDebugLevel() == 88)
        {
            logger.debug(getClass().getName() + " :" + " ClassLoader=" + getClass().getClassLoader());
            logger.debug(getClass().getName() + " :" + " ProtectionDomain=" + getClass().getProtectionDomain());
        }

        FieldInfo fieldInfo = getFieldInfo(cls);
        List fieldList = fieldInfo.getFieldList();

        for (int ii = 0, size = fieldList.size(); ii < size; ++ii)
        {
            Field field = (Field)fieldList.get(ii);

            String fieldName = ClassUtils.cleanFieldName(field.getName());
            if (logger.isDebugEnabled())
                logger.debug("extracting field: name=" + field.getName() + ", normalized=" + fieldName);

            Object fieldValue = field.get(value);

            CCValue fieldRepr = getFieldRepresentation(field, fieldName, fieldValue);

            if (fieldRepr != null)
                compound.setMemberRepresentation(fieldRepr);
        }
    }

    /**
        This method can be overridden to insert custom serialization for instance fields.
    */
    protected CCValue getFieldRepresentation(Field field, String fieldName, Object fieldValue) throws CCValueException
    {
        return CCValueFactory.getCCValue(fieldName, fieldValue);
    }


    protected Object reflectClassOut(Object value, Class cls, CompoundValue compound)
        throws IllegalAccessException, CCValueException
    {
        if (value == null)
        {
            value = constructInstance(cls, compound);
        }

        FieldInfo fieldInfo = getFieldInfo(cls);
        Map fieldMap = fieldInfo.getFieldMap();

        // do the fields that are set in the message
        Iterator iter = compound.memberIterator();
        while (iter.hasNext())
        {
            String name = (String)iter.next();
            Field field = (Field)fieldMap.get(name);
            if (field == null)
            {
                // member has no matching field in the class
                continue;
            }

            try
            {
                setField(value, field, compound);
            }
            catch(Exception e)
            {
                throw new CCValueException("error setting field '" + field.getName() + "' in class " + cls.getName() + ": " + e.getMessage(), e);
            }
        }


        return value;
    }

    public FieldInfo getFieldInfo(Class cls)
    {
        FieldInfo fieldInfo = null;

        ClassLoader classLoader = cls.getClassLoader();
        String clsName = cls.getName();

        synchronized (fieldMaps)
        {
            Map clMap = (Map)fieldMaps.get(cls.getClassLoader());
            if (clMap == null)
            {
                // nothing available, make classloader entry
                clMap = new HashMap();
                fieldMaps.put(classLoader, clMap);
            }
            else
            {
                // try to recover field description
                fieldInfo = (FieldInfo)clMap.get(clsName);
            }


            if (fieldInfo == null)
            {
                // if field info is not present, fetch and cache for later
                fieldInfo = new FieldInfo(cls);
                clMap.put(clsName, fieldInfo);
            }
        }

        return fieldInfo;
    }

    public static void dropClassLoaderCache(ClassLoader cl)
    {
        fieldMaps.remove(cl);
    }

    private void setField(Object value, Field field, CompoundValue compound) throws IllegalAccessException, CCValueException
    {
        String fieldName = ClassUtils.cleanFieldName(field.getName());
        try
        {
            CCValue fieldCCValue = compound.getMemberRepresentation(fieldName);
            Class fieldValueType = field.getType();

            Object fieldValue = getFieldValue(fieldName, fieldCCValue, fieldValueType);

            field.set(value, fieldValue);
        }
        catch (NoSuchElementException nse)
        {
            StringBuffer buf;
            if (logger.isDebugEnabled())
            {
                buf = new StringBuffer("failed to get field with name " + fieldName + " in CompoundValue with members:");
                Iterator iter = compound.memberIterator();
                while (iter.hasNext())
                {
                    buf.append(' ').append(iter.next());
                }
                logger.debug(buf.toString());
            }

            throw nse;
        }
    }

    /**
        Converts a member value to the field's type; can be overridden to change
        the instance field mapping.
    */
    protected Object getFieldValue(String name, CCValue fieldCCValue, Class fieldValueType) throws CCValueException
    {
        Class javaType = fieldCCValue.getJavaType(fieldValueType.getClassLoader());

        if (javaType != null && fieldValueType.isAssignableFrom(javaType))
        {
            fieldValueType = javaType;
        }

        Object fieldValue = null;

        if (fieldCCValue != null)
        {
            fieldValue = fieldCCValue.getValueAs(fieldValueType);
        }
        return fieldValue;
    }

    protected Constructor getDefaultConstructor(Class cls)
    {
        FieldInfo fieldInfo = getFieldInfo(cls);
        return fieldInfo.getDefaultConstructor();
    }

    public static class FieldInfo
    {
        final Map map = new HashMap();
        final List list = new ArrayList(10);

        Constructor defaultConstructor;
        final Class cls;

        public FieldInfo(Class cls)
        {
            this.cls = cls;
            populate(cls);

            // first try to acquire public constructor
            try {
                defaultConstructor = cls.getConstructor(NO_PARAMS);
            } catch (Throwable t) {
                // no public no-arg constructor
            }
        }

        public Map getFieldMap()
        {
            return map;
        }

        public List getFieldList()
        {
            return list;
        }

        public Constructor getDefaultConstructor()
        {
            return defaultConstructor;
        }

        private void populate(Class cls)
        {
            Class superClass = cls.getSuperclass();
            if (! (superClass == null || superClass == Object.class ))
                populate(superClass);

            // now read all declared fields for this class
            Field[] fields = cls.getDeclaredFields();
            if (fields != null)
            {
                for (int jj = 0; jj < fields.length; jj++)
                {
                    Field field = fields[jj];

                    int mods = field.getModifiers();
                    if (Modifier.isStatic(mods) || Modifier.isTransient(mods))
                        continue;

                    // a private field of a JDK class (e.g. Throwable's cause, which refers back to the
                    // exception itself) or of a class in a module closed to this code is not reflected
                    if (!Modifier.isPublic(mods)
                        && (field.getDeclaringClass().getName().startsWith("java.") || !field.trySetAccessible()))
                        continue;

                    String name = field.getName();
                    String normalizedName = ClassUtils.cleanFieldName(name);
                    map.put(name, field);
                    map.put(normalizedName, field);
                    if (logger.isDebugEnabled())
                        logger.debug("Adding FieldInfo[" + cls.getName() + "]: name=" + name + ", normalized=" + normalizedName);
                    list.add(field);
                }
            }
        }

    }
}
