package com.jalmedex.ccvalue;

import java.io.Serializable;

/** A CCValue is the canonical representation of a value: a named element
    with a namespace, an encoding, attributes and a type, holding either a
    simple representation ({@link SimpleValue}), named members
    ({@link CompoundValue}), ordered items ({@link ArrayValue}), a reference
    to another value ({@link CCValueReference}) or nothing ({@link NullValue}).
    <p>
    The type index tells the kind of representation without instanceof
    checks: 0 simple, 1 compound, 2 array, 3 a reference (or null value,
    which stands for any kind), 4 a reference not yet resolved.
*/
public interface CCValue extends CCValueResolvable, CCValueProvidable, Serializable {

  /** The class loader of the CCValue package, used for the system helper registry. */
  public static final ClassLoader CCVALUE_CLASSLOADER = CCValue.class.getClassLoader();

  //--- identity ---

  public void setName(String name);
  public String getName();

  public String getNamespaceUri();
  public void setNamespaceUri(String uri);

  public String getEncodingUri();
  public void setEncodingUri(String uri);

  //--- attributes ---

  public CCValueAttributeList getAttributeList();
  public void setAttributeList(CCValueAttributeList atts);
  public String getAttribute(String name);
  public void setAttribute(String name, String value);

  //--- types ---

  public void setJavaType(Class type);
  public void setJavaTypeName(String javaTypeName);
  /** The recorded Java type, or null if none is recorded or it cannot be loaded. */
  public Class getJavaType();
  public Class getJavaType(ClassLoader cl);
  public String getJavaTypeName();

  public void setPseudoTypeName(String type);
  public String getPseudoTypeName();

  //--- representation ---

  /** The internal representation: the simple object, this compound, the array of item values. */
  public Object getRepresentation();
  public Class getRepresentationType();
  /** 0 simple, 1 compound, 2 array, 3 reference or null value, 4 unresolved reference. */
  public int getTypeIndex();
  public boolean isNull();
  public boolean isReference();

  //--- conversion to java instances ---

  /** The instance this value represents, converted to the recorded Java type. */
  public Object getValue() throws CCValueException;
  /** The instance this value represents, converted to the given type (null: the recorded type). */
  public Object getValueAs(Class targetType) throws CCValueException;
  /** The instance this value was made from or last converted to, if any; no conversion. */
  public Object getOriginalValue();
  public void setRepresentedValue(Object value) throws CCValueException;
  /** Drops the cached instance, so the next getValue converts again. */
  public void representationChanged();

  //--- modification ---

  public void setReadOnly();
  public boolean isReadOnly();

  //--- output ---

  public String toFormattedString();
  public String getUniqueId();
}
