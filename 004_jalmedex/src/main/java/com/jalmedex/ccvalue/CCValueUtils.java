package com.jalmedex.ccvalue;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.types.Base64Binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Utility methods for common CCValue operations and
    internal use of CCValue implementations.
 */
public final class CCValueUtils {

  /** Map of xsd name keyed by class name.
      Note that <code>char</code> is not a 1..1 mapping. */
  private static final Map xsdClassMap = new HashMap();
  static {
    // object associations
    xsdClassMap.put("java.lang.Boolean", "boolean");
    xsdClassMap.put("java.lang.Byte", "byte");
    xsdClassMap.put("java.lang.Character", "string");
    xsdClassMap.put("java.lang.Short", "short");
    xsdClassMap.put("java.lang.Integer", "int");
    xsdClassMap.put("java.lang.Long", "long");
    xsdClassMap.put("java.lang.Float", "float");
    xsdClassMap.put("java.lang.Double", "double");
    xsdClassMap.put("java.math.BigInteger", "integer");
    xsdClassMap.put("java.math.BigDecimal", "decimal");
    // prims
    xsdClassMap.put("boolean", "boolean");
    xsdClassMap.put("byte", "byte");
    xsdClassMap.put("char", "string"); // !!!
    xsdClassMap.put("short", "short");
    xsdClassMap.put("int", "int");
    xsdClassMap.put("long", "long");
    xsdClassMap.put("float", "float");
    xsdClassMap.put("double", "double");
    // extended
    xsdClassMap.put("java.util.Date", "dateTime");
    xsdClassMap.put("java.sql.Date",  "date");
    xsdClassMap.put("java.sql.Time",  "time");
    // special
    xsdClassMap.put("java.lang.String", "string");
    xsdClassMap.put(CompoundValue.class.getName(), CCValueUtils.CCSTRUCT_TYPE_NAME);
  }
  /* The "struct" typename */
  public final static String CCSTRUCT_TYPE_NAME = "Struct";

  /** Map a class name into an XSD type, qualified by an optional
      schema ... null uses the default namespace. */
  public static String mapClassToXsdType(String xsd, Class cls) {
    String result = null;
    if (cls != null) {
      result = mapClassToXsdType(xsd,cls.getName());
    }
    return result;
  }

  /** @see   mapClassToXsdType(String,Class) */
  public static String mapClassToXsdType(String xsd, String cls) {
    String result = null;
    if (cls != null) {
      String type = (String)xsdClassMap.get(cls);
      if (type != null) {
        result = (xsd==null ? "" : (xsd+":"))+type;
      }
    }
    return result;
  }


  /** Returns the name of an enumerated value.

      @param value must have a class which has an enumeration, which the method attempts to resolve
      by finding a public, static field with the same class and value.

      @return the name of the enumerated value.  If not found, returns null.
  */
  public static final String getEnumeratedName(Object value) {
    return (value == null ? null : getEnumeratedName(value.getClass(),value));
  }

  /** Returns the name of an enumerated value.

      @param cls must have a class which has an enumeration, which the method attempts to resolve
      by finding a public, static field with the same class and value.

      @return the name of the enumerated value.  If not found, returns null.
  */
  public static final String getEnumeratedName(Class cls, Object enumValue) {
    String result = null;
    if (cls != null && enumValue != null) {
      Field[] fields = cls.getDeclaredFields();
      int len = (fields == null ? 0 : fields.length);
      Class valueCls = enumValue.getClass();
      for (int i=0; i < len; i++) {
      Field field = fields[i];
      int modifier = field.getModifiers();
      if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier)) {
        try {
          Object fieldValue = field.get(null);
          if (fieldValue!= null &&
              valueCls == fieldValue.getClass() &&
              (enumValue == fieldValue || enumValue.equals(fieldValue))) {
            result = field.getName();
            break;
          }
        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
      }

      }

    }
    return result;
  }


  /** Returns an enumerated value, given its text name.  Works
      for constants only.  Boxes value, if primitive.

      @param declareCls must have a class which has an enumeration, which the method attempts to resolve
      by finding a public, static field with the same name.

      @return the enumerated value, or null if none found.
  */
  public static final Object getEnumeratedValue(String name, Class declareCls) {
    Object result = null;
    if (declareCls != null && name != null) {
      Field[] fields = declareCls.getDeclaredFields();
      int len = (fields == null ? 0 : fields.length);
      for (int i=0; i < len; i++) {
      Field field = fields[i];
      if (name.equals(field.getName())) {
        int modifiers = field.getModifiers();
        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
          try {
            result = field.get(null);
            break;
          } catch (Exception e) {

          }
        }
      }

      }

    }
    return result;

  }

  /** Returns the declared public static final field names whose type is exactly
      the required type, based upon reflection of type declarations.
      null means any type.
  */
  public static final String[] getEnumerationNames(Class declareCls) {
    return getEnumerationNames(declareCls, declareCls);
  }
  /** @see getEnumerationNames(Class) */
  public static final String[] getEnumerationNames(Class declareCls, Class requiredType) {
    String[] result;
    if (declareCls == null) {
      // null means not defined
      result = TypeUtils.EMPTY_STRING_ARRAY;
    } else {

      Field[] fields = declareCls.getDeclaredFields();
      if (fields == null || fields.length==0) {
        result = TypeUtils.EMPTY_STRING_ARRAY;
      } else {
        List list = new ArrayList(fields.length);
        for (int i=0; i < fields.length; i++) {
          Field field = fields[i];
          int mods = field.getModifiers();
          if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && Modifier.isFinal(mods) &&
              (requiredType == null || requiredType == field.getType())) {
            list.add(field.getName());
          }
        }
        result = (String[])list.toArray(new String[list.size()]);
      }

    }
    return result;

  }



  /** Wraps a java object as a byte array for serialization.
      Not intended to replace normal serialization, since class loading
      security issues around ObjectInputStream.readObject
  */
  public static class SerializableWrapper implements Serializable {
    private Base64Binary serializedObject;

    public SerializableWrapper() {}

    /** Constructs a wrapper for serializing a Java object */
    public SerializableWrapper(Object anObject)
      throws IOException
    {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      ObjectOutput out = new ObjectOutputStream(bout);
      out.writeObject(anObject);
      out.flush();
      serializedObject = new Base64Binary(bout.toByteArray());
    }

    /** Returns the deserialized object wrapped */
    public Object getWrappedObject()
      throws IOException, ClassNotFoundException
    {
      byte[] bytes = serializedObject.getContent();
      ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
      ObjectInput in = new ObjectInputStream(bin);
      return in.readObject();
    }
  }
}
