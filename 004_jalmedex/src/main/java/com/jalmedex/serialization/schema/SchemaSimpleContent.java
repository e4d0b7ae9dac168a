/*
 * Maps a simple type onto objects that carry their value through getContent and setContent methods
 * found by reflection. On write, the content is read and handed to the base simple type. On read,
 * the base type parses the text, and the result is stored into a supplied or newly created object.
 * Each lookup is cached in a field and repeated when the target class changes.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

public class SchemaSimpleContent extends SchemaSimpleType {

    private static final String GET_CONTENT_METHOD = "getContent";
    private static final String SET_CONTENT_METHOD = "setContent";

    /**
     * One cached Method per direction. The cache holds whatever class was looked up last, so
     * alternating classes repeat the reflective lookup.
     */
    private Method getcontent;
    private Method setcontent;

    public SchemaSimpleContent(SchemaRegistry registry, QName name) throws SchemaException {
        super(registry, name);
    }

    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value == null) {
            return;
        }

        // A null value writes nothing; a non-null value whose class has no public no-argument
        // getContent is an error.
        Method getter = getGetContentMethod(value.getClass());
        if (getter == null) {
            throw new SerializationException("Cannot find getContent method on "+value.getClass().getName());
        }
        try {
            Object content = getter.invoke(value, null);
            // Null content is skipped, so the base type is only asked to write real values.
            if (content != null) {
                getBaseType().serialize(content, output);
            }
        }
        catch (InvocationTargetException exc) {
            throw new SerializationException("while calling " + getter + " to get content", exc);
        }
        catch (IllegalAccessException exc) {
            throw new SerializationException("while calling " + getter + " to get content", exc);
        }
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // Parsing happens before any target checks, so the input is consumed even if the later
        // steps throw.
        Object content = getBaseType().deserialize(null, null, input);
        // The target class comes from cls when given, otherwise from the existing value; having
        // neither is an error.
        Class intoClass = cls;
        if (intoClass == null) {
            if (value == null) {
                throw new SerializationException("while deserializing: no value or class supplied");
            }
            intoClass = value.getClass();
        }
        Object intoValue = value;
        // A new target is only created when value is null, and cls is then known to be non-null
        // because of the check above.
        if (intoValue == null) {
            try {
                intoValue = cls.newInstance();
            }
            catch (Exception e) {
                throw new SerializationException("while deserializing " + intoClass.getName(), e);
            }
        }
        // The setter must take exactly the base type's Java class as its parameter.
        Method setter = getSetContentMethod(intoClass);
        if (setter == null) {
            throw new SerializationException("Cannot find getContent method on "+intoClass.getName());
        }
        try {
            setter.invoke(intoValue, content);
        }
        catch (InvocationTargetException exc) {
            throw new SerializationException("while calling " + setter + " to set content: " + content, exc);
        }
        catch (IllegalAccessException exc) {
            throw new SerializationException("while calling " + setter + " to set content" + content, exc);
        }
        return intoValue;
    }

    public boolean canHandleClass(Class checkClass) {
        // A class qualifies only when it has both accessors; getContent needs no parameters, and
        // setContent takes the base type's Java class.
        return getGetContentMethod(checkClass) != null && getSetContentMethod(checkClass) != null;
    }

    private Method getGetContentMethod(Class cls) {
        // getDeclaringClass differs from cls whenever the method is inherited, so for such classes
        // the lookup runs again on each call.
        if (getcontent == null || !getcontent.getDeclaringClass().equals(cls)) {
            try {
                getcontent = cls.getMethod(GET_CONTENT_METHOD, null);
            } catch (NoSuchMethodException exc) {
                // no such method on this class: drop the cached one
                getcontent = null;
            }
        }
        return getcontent;
    }

    private Method getSetContentMethod(Class cls) {
        if (setcontent == null || !setcontent.getDeclaringClass().equals(cls)) {
            // The parameter type comes from the base type, so getBaseType() must be set before
            // this is used.
            Class type = getBaseType().getJavaType().getJavaClass();
            try {
                setcontent = cls.getMethod(SET_CONTENT_METHOD, type);
            } catch (NoSuchMethodException exc) {
                // no such method on this class: drop the cached one
                setcontent = null;
            }
        }
        return setcontent;
    }


}
