/*
 * Converts between a whitespace-separated list string and Java arrays, and passes plain strings
 * through unchanged. setListMemberType has to be called before any array is serialized or
 * deserialized, because it caches the member type's SimpleJavaType in componentJavaType. That
 * cached type formats each element on output and parses each token on input. stringClass is a
 * lazily filled String class shared by deserialize and canHandleClass.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.SimpleJavaType;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

public class SchemaList extends SchemaSimpleType
{

  public SchemaList(SchemaRegistry registry, QName qName)
    throws SchemaException
  {
    super(registry, qName);
  }

  // ----------------------------------------------------------------------
  // Properties
  // ----------------------------------------------------------------------

  /**
   * List member type. A list type can contain only one member type.
   */
  private SchemaSimpleType listMemberType;

  /**
   * Java type of the component type of the list
   */
  SimpleJavaType componentJavaType;

  // ----------------------------------------------------------------------
  // Methods
  // ----------------------------------------------------------------------

  /**
   * Sets list member type.
   * @param memberType Type of the constructed list member
   */
  public void setListMemberType(SchemaSimpleType memberType)
  {
    // Configure this type as a list with a component type.
    listMemberType = memberType;
    // The member's Java type is cast to SimpleJavaType, so a member type whose Java type is of
    // another kind fails here with ClassCastException.
    componentJavaType = (SimpleJavaType)listMemberType.getJavaType();
  }

  /**
   * Gets list member type.
   * @return Type of the constructed list member
   */
  public SchemaSimpleType getListMemberType()
  {
    return listMemberType;
  }

  /**
   * Serializes this simple type using a specified serializer
   */
  public void serialize (Object object, CCSerializerOutput out)
    throws SerializationException
  {
    // A null object writes nothing at all, not even an empty string.
    if (object == null)
      return;

    if (object instanceof String)
    {
      out.writeString((String)object);
    }
    else if (object.getClass().isArray())
    {
      StringBuffer buff = new StringBuffer();

      try {
        for (int i = 0; i < Array.getLength(object); ++i) {
          // Every element is followed by a space, and the trim below removes the last one: for the
          // int array {1, 2, 3} the buffer holds "1 2 3 " and "1 2 3" is written. Array.getLength
          // and Array.get also work on primitive arrays.
          buff.append(componentJavaType.asString(Array.get(object,i))).append(" ");
        }
        out.writeString(buff.toString().trim());
      } catch (Exception e) {
        // Any exception thrown while formatting an element is wrapped with the array class and
        // this list's name.
        throw new SerializationException ("serialization error: fault occurred serializing " +
        object.getClass().getName() + " into a " + getName() + " list", e);
      }
    }
    else
    {
      throw new SerializationException ("serialization error: cannot serialize an object of type " +
        object.getClass().getName() + " into a " + getName() + " list");
    }
  }

  /**
   * Deserializes this simple type using a specified deserializer
   */
  public Object deserialize (Object ignored, Class requestedClass, CCDeserializerInput in)
    throws SerializationException
  {
    String stringRep = in.readString();

    // A null requested class falls back to this type's own Java class.
    if (requestedClass == null) requestedClass = javaType.getJavaClass();
    // When a String is requested, the raw text is returned without splitting or parsing.
    if (requestedClass == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass))
      return stringRep;

    if (requestedClass.isArray())
    {
      try {
        Class componentCls = requestedClass.getComponentType();
        StringTokenizer tokenizer = new StringTokenizer(stringRep);
        // The array length equals the number of whitespace-separated tokens, so " a  b " gives 2
        // and an empty or blank string gives a zero-length array.
        int count = tokenizer.countTokens();
        Object result = Array.newInstance(componentCls, count);
        for (int i = 0; i < count; ++i) {
          String stringVal = tokenizer.nextToken();
          // Each token is parsed into componentCls, and Array.set unboxes the value when the
          // component class is primitive.
          Object value = componentJavaType.fromString(stringVal, componentCls);
          Array.set(result, i, value);
        }
        return result;
      }
      catch (Exception e) { throw new SerializationException ("deserialization error: fault occurred deserializing " +
        stringRep + " into a " + requestedClass.getComponentType().getName() + " object", e); }
    }

    // Reached only when the requested class is neither String nor an array class.
    throw new SerializationException ("deserialization error: cannot deserialize a " + getName() +
      " list into a " + requestedClass.getName() + " object");
  }

  public boolean canHandleClass (Class objectClass)
  {
    // Any array class is accepted, whatever its component type.
    return objectClass.isArray() || (objectClass == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
  }

  static Class stringClass;

  /**
   * A missing class becomes NoClassDefFoundError, which is an Error, so callers don't have to
   * handle a checked exception.
   */
  static Class classForName (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
