package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.xml.schema.som.XsdFacet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Maps an XML Schema enumeration to a Java class whose constants are public static final fields of
 * its own type and which has a public getValue method.
 */
public class SchemaEnumeration extends SchemaSimpleType
{

  public SchemaEnumeration(SchemaRegistry registry, QName qName)
    throws SchemaException
  {
    super(registry, qName);
  }

  // ----------------------------------------------------------------------
  // Properties
  // ----------------------------------------------------------------------

  private Class enumerationClass;

  /**
   * Invoked with no arguments on an enumeration constant to get the value written out.
   */
  private Method getValueMethod;

  // mapping from enumeration values to the Java enum objects
  private HashMap enumValueToJavaValueMap;

  // ----------------------------------------------------------------------
  // Methods
  // ----------------------------------------------------------------------

  /**
   * Sets the Enumeration class
   * @param enumerationClass The enumeration class
   */
  public void setEnumerationClass(List enumFacetList,
                                  Class enumerationClass)
    throws SerializationException
  {
    // Set the enumeration class.
    this.enumerationClass = enumerationClass;

    // Find the public static field value for a value and add it to the map if it
    // exists.
    HashMap javaFieldMap = new HashMap();

    // Only fields that are public, static, final and of the enumeration class itself are kept,
    // keyed by field name.
    Field[] fields = enumerationClass.getDeclaredFields();
    for (int i = 0; i < fields.length; ++i)
    {
      int modifiers = fields[i].getModifiers();
      if (Modifier.isPublic(modifiers) &&
          Modifier.isStatic(modifiers) &&
          Modifier.isFinal(modifiers) &&
          (fields[i].getType() == enumerationClass))
      {
        try
        {
          javaFieldMap.put(fields[i].getName(),
                           fields[i].get(null)); // get the static value
        }
        catch (Exception e)
        {
          throw new SerializationException (resources.msg("serialization.schema.enum.javaval", fields[i].getName(), enumerationClass.getName()),
                                            e);
        }
      }
    }

    // Find the getValue method.
    Method methods[] = enumerationClass.getDeclaredMethods();
    // Only methods declared on the class itself are searched, and getDeclaredMethods returns them
    // in no fixed order.
    for (int i = 0; i < methods.length; ++i)
    {
      int modifiers = methods[i].getModifiers();
      if (Modifier.isPublic(modifiers) &&
          methods[i].getName().equals("getValue"))
      {
        // use the first public getValue method
        getValueMethod = methods[i];
        break;
      }
    }

    if (getValueMethod == null)
      throw new SerializationException (resources.msg("serialization.schema.enum.jaxenum", enumerationClass.getName()));

    // map from enumeration values to the Java enum objects
    enumValueToJavaValueMap = new HashMap();

    // Counts only facets whose value names no field: for facets "a b", "x", "c d" where only x is
    // a field, "a b" maps to value1 and "c d" to value2.
    int alternativeValueIncrement = 1;

    // scan all the values specified in the facets
    for (int i = 0; i < enumFacetList.size(); ++i)
    {
      String enumValue = ((XsdFacet)enumFacetList.get(i)).getValue();
      Object javaValue = javaFieldMap.get(enumValue); // get value of facet

      if (javaValue == null) // value wasn't found
      {
        // some enums may use "valueN" as names
        String alternativeFieldName = "value" + alternativeValueIncrement;
        javaValue = javaFieldMap.get(alternativeFieldName);

        if (javaValue == null) // still couldn't be found
          throw new SerializationException (resources.msg("serialization.schema.enum.findfield", alternativeFieldName, enumerationClass.getName(), enumValue));

        ++alternativeValueIncrement;
      }

      // add the enum object to the table
      enumValueToJavaValueMap.put(enumValue, javaValue);
    }
  }

  /**
   * Serializes this simple type using a specified serializer
   */
  public void serialize (Object value, CCSerializerOutput out)
    throws SerializationException
  {
    if (value == null)
      throw new SerializationException (resources.msg("serialization.schema.enum.nullvalue"));

    String stringRep;
    try
    {
      // The result of getValue is turned into text by this type's SimpleJavaType; any failure is
      // wrapped below.
      stringRep = ((SimpleJavaType)javaType).asString(getValueMethod.invoke(value, null));
    }
    catch (Exception e)
    {
      throw new SerializationException (resources.msg("serialization.schema.enum.getmethod", enumerationClass.getName(), getValueMethod.getName()), e);
    }

    // Facets are applied to the text form, after conversion and before writing.
    stringRep = getFacets().applyUnparsedFacets(stringRep);

    out.writeString(stringRep);
  }

  /**
   * Deserializes this simple type using a specified deserializer
   */
  public Object deserialize (Object ignored, Class requestedClass, CCDeserializerInput in)
    throws SerializationException
  {
    String stringRep = in.readString();

    stringRep = getFacets().applyUnparsedFacets(stringRep);

    // A String request gets the facet-processed text itself, with no lookup.
    if (requestedClass == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass))
      return stringRep;

    // Text matching no facet value is rejected with an exception.
    checkEnumValue(true, stringRep);
    return enumValueToJavaValueMap.get(stringRep); // look up the enum
  }

  /**
   *  Can handle strings and instances of the enumeration class.
   **/
  public boolean canHandleClass (Class objectClass)
  {
    return (objectClass == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) ||
            objectClass == enumerationClass);
  }

  /**
   * Builds the allowed list as comma-separated keys in HashMap iteration order, e.g. "a,b,c".
   */
  private void checkEnumValue(boolean deserializing, String value)
    throws SerializationException
  {
    if (!enumValueToJavaValueMap.containsKey(value))
    {
      StringBuffer allowed = new StringBuffer();
      for (Iterator iter = enumValueToJavaValueMap.keySet().iterator(); iter.hasNext();)
        allowed.append(iter.next()).append(",");
      allowed.deleteCharAt(allowed.length() - 1);

      throw new SerializationException (resources.msg("serialization.schema.enum.illegal", new Object[]{deserializing ? "deserialization" : "serialization", value, enumerationClass.getName(), allowed.toString()}));
    }
  }

  /**
   * Cached on first use; concurrent first calls each store the same Class object.
   */
  static Class stringClass;

  static Class classForName (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe)
    {
      // Turns the checked exception into an error so callers need not declare it.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
