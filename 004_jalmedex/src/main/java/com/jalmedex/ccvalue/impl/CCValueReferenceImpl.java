/*
 * Stands in for another value, known by id, and forwards most calls to it once it is known.
 * Attribute and Java type lookups check the reference's own data first and fall back to the
 * referenced value. Representation, member and item calls are forwarded to the referenced value.
 * Calls that change members or items, or read them by name or index, go through
 * getReferencedValue, so they throw UnresolvedCCValueException while the reference is unresolved.
 * The count and lookup queries instead return empty defaults in that case. The reference becomes
 * resolved either through setReferenceId with a resolver that knows the id, or through
 * setReferencedValue.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.ccvalue.UnresolvedCCValueException;

import java.util.Collections;
import java.util.Iterator;

/**
 * A reference to another value, by id. Name, namespace and the local
 * attributes belong to the reference; the representation, members and
 * items are those of the referenced value. Until the referenced value is
 * known the type index is 4 (unresolved), then 3.
 */
public class CCValueReferenceImpl
  extends CCValueImpl
  implements CCValueReference
{
  /**
   * May hold an id that has no resolved value yet. setReferencedValue replaces it with the
   * target's resolvable id when that id is non-null.
   */
  private String referenceId;
  /**
   * Null means unresolved. getTypeIndex, isNull, getRepresentation and all forwarding calls depend
   * on this field.
   */
  private CCValue referencedValue;

  public CCValueReferenceImpl()
  {
    super();
  }

  CCValueReferenceImpl(String name)
  {
    super(name);
  }

  // --- CCValueReference ---

  /** Sets the id; if a resolver is set and knows the id, the reference resolves now. */
  public void setReferenceId(String refId)
  {
    this.referenceId = refId;

    // Resolution is tried only when a resolver is present. If the resolver returns null,
    // referencedValue keeps whatever it held before, so the reference may stay unresolved until
    // setReferencedValue is called.
    CCValueResolver resolver = getResolver();
    if (resolver != null && refId != null)
    {
      CCValue resolved = resolver.resolveId(refId, false);
      if (resolved != null)
      {
        this.referencedValue = resolved;
      }
    }
  }

  public String getReferenceId()
  {
    return this.referenceId;
  }

  public void setReferencedValue(CCValue refCCValue)
  {
    // Rejecting null means this setter can never turn a resolved reference back into an unresolved
    // one.
    if (refCCValue == null)
    {
      throw new NullPointerException("referenced value must not be null");
    }
    this.referencedValue = refCCValue;
    // Keeps the id in step with the target. If the target has no resolvable id, the previously set
    // id is kept.
    if (refCCValue.getResolvableId() != null)
    {
      this.referenceId = refCCValue.getResolvableId();
    }
  }

  public CCValue getReferencedValue()
    throws UnresolvedCCValueException
  {
    // Every compound and array operation that changes or reads content passes through here. Those
    // operations therefore fail with UnresolvedCCValueException instead of working on nothing.
    if (this.referencedValue == null)
    {
      throw new UnresolvedCCValueException("unresolved reference '" + this.referenceId + "'");
    }
    return this.referencedValue;
  }

  public CCValueAttributeList getLocalAttributes()
  {
    return super.getAttributeList();
  }

  /** The referenced value's attributes, overridden by the local ones. */
  public CCValueAttributeList getAttributeList()
  {
    // The local attributes are copied last, so they win. For example, referenced {a=1, b=2} and
    // local {b=3} give {a=1, b=3}. When both lists exist, a new list from the factory is filled,
    // so neither source list changes. When only one exists, that list itself is returned.
    CCValueAttributeList local = super.getAttributeList();
    CCValueAttributeList referenced =
      this.referencedValue == null ? null : this.referencedValue.getAttributeList();

    if (referenced == null)
    {
      return local;
    }
    if (local == null)
    {
      return referenced;
    }

    CCValueAttributeList result = CCValueFactory.getAttributeList(getProvider());
    copyAttributes(referenced, result);
    copyAttributes(local, result);
    return result;
  }

  private static void copyAttributes(CCValueAttributeList from, CCValueAttributeList to)
  {
    for (Iterator iter = from.nameIterator(); iter.hasNext();)
    {
      String name = (String) iter.next();
      to.setAttribute(name, from.getAttribute(name));
    }
  }

  public String getAttribute(String name)
  {
    // A locally set attribute hides the referenced value's attribute of the same name.
    String result = super.getAttribute(name);
    if (result == null && this.referencedValue != null)
    {
      result = this.referencedValue.getAttribute(name);
    }
    return result;
  }

  // --- CCValue ---

  public String getJavaTypeName()
  {
    // A Java type name set on the reference takes precedence over the referenced value's type
    // name. The referenced value is asked only when none is set locally.
    String result = super.getJavaTypeName();
    if (result == null && this.referencedValue != null)
    {
      result = this.referencedValue.getJavaTypeName();
    }
    return result;
  }

  public Class getJavaType(ClassLoader cl)
  {
    // The type is first resolved from the reference's own type information. The referenced value
    // is used only when that gives null.
    Class result = super.getJavaType(cl);
    if (result == null && this.referencedValue != null)
    {
      result = this.referencedValue.getJavaType(cl);
    }
    return result;
  }

  public Object getRepresentation()
  {
    return this.referencedValue == null ? null : this.referencedValue.getRepresentation();
  }

  public Class getRepresentationType()
  {
    return this.referencedValue == null ? null : this.referencedValue.getRepresentationType();
  }

  /**
   * An unresolved reference counts as null, as does a resolved reference to a null value.
   */
  public boolean isNull()
  {
    return this.referencedValue == null || this.referencedValue.isNull();
  }

  public boolean isReference()
  {
    return true;
  }

  public int getTypeIndex()
  {
    // 3 for a resolved reference, 4 while unresolved
    return this.referencedValue == null ? 4 : 3;
  }

  /** The value of a reference is that of the referenced value. */
  public Object getValueAs(Class targetType) throws CCValueException
  {
    // Conversion is done entirely by the referenced value. Local attributes and the local Java
    // type play no part in it.
    return getReferencedValue().getValueAs(targetType);
  }

  // --- SimpleValue ---

  public void setRepresentation(Object value)
  {
    ((SimpleValue) getReferencedValue()).setRepresentation(value);
  }

  // --- CompoundValue ---

  private CompoundValue compound()
  {
    // Throws UnresolvedCCValueException while unresolved. Throws ClassCastException when the
    // target is not a CompoundValue.
    return (CompoundValue) getReferencedValue();
  }

  public void addMemberRepresentation(CCValue value) throws CCValueException
  {
    compound().addMemberRepresentation(value);
  }

  public void addMemberValue(String name, Object value) throws CCValueException
  {
    compound().addMemberValue(name, value);
  }

  public void setMemberRepresentation(CCValue value) throws CCValueException
  {
    compound().setMemberRepresentation(value);
  }

  public void setMemberValue(String name, Object value) throws CCValueException
  {
    compound().setMemberValue(name, value);
  }

  public CCValue getMemberRepresentation(String name) throws CCValueException
  {
    return compound().getMemberRepresentation(name);
  }

  public Object getMemberValue(String name) throws CCValueException
  {
    return compound().getMemberValue(name);
  }

  public Object getMemberValueAs(String name, Class type) throws CCValueException
  {
    return compound().getMemberValueAs(name, type);
  }

  public boolean hasMember(String name)
  {
    // Unlike the delegating operations, these queries never throw. They report false, an empty
    // iterator or 0 when the reference is unresolved or its target is not compound.
    return this.referencedValue instanceof CompoundValue
      && ((CompoundValue) this.referencedValue).hasMember(name);
  }

  public Iterator memberIterator()
  {
    return this.referencedValue instanceof CompoundValue
      ? ((CompoundValue) this.referencedValue).memberIterator()
      : Collections.EMPTY_LIST.iterator();
  }

  public int getMemberCount()
  {
    return this.referencedValue instanceof CompoundValue
      ? ((CompoundValue) this.referencedValue).getMemberCount()
      : 0;
  }

  // --- ArrayValue ---

  private ArrayValue array()
  {
    // Throws UnresolvedCCValueException while unresolved. Throws ClassCastException when the
    // target is not an ArrayValue.
    return (ArrayValue) getReferencedValue();
  }

  public void setSize(int newSize) throws CCValueException
  {
    array().setSize(newSize);
  }

  public int getSize()
  {
    // As with the member queries, size, offset and component type fall back to 0, 0 and null
    // instead of throwing.
    return this.referencedValue instanceof ArrayValue
      ? ((ArrayValue) this.referencedValue).getSize()
      : 0;
  }

  public void setOffset(int newOffset) throws CCValueException
  {
    array().setOffset(newOffset);
  }

  public int getOffset()
  {
    return this.referencedValue instanceof ArrayValue
      ? ((ArrayValue) this.referencedValue).getOffset()
      : 0;
  }

  public void addRepresentationValue(CCValue newValue) throws CCValueException
  {
    array().addRepresentationValue(newValue);
  }

  public void addRepresentationValue(int index, CCValue newValue) throws CCValueException
  {
    array().addRepresentationValue(index, newValue);
  }

  public CCValue getRepresentationValue(int index)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    return array().getRepresentationValue(index);
  }

  public void addValue(Object value) throws CCValueException
  {
    array().addValue(value);
  }

  public void addValue(int index, Object value) throws CCValueException
  {
    array().addValue(index, value);
  }

  public Object getValue(int index)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    return array().getValue(index);
  }

  public Object getValueAs(int index, Class type)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    return array().getValueAs(index, type);
  }

  public void setPseudoComponentType(String newType) throws CCValueException
  {
    array().setPseudoComponentType(newType);
  }

  public String getPseudoComponentType()
  {
    return this.referencedValue instanceof ArrayValue
      ? ((ArrayValue) this.referencedValue).getPseudoComponentType()
      : null;
  }

  public String toString()
  {
    // the referenced value is named by id only, so cyclic references print
    return "CCValueReference[super=" + super.toString()
      + ",referenceId=" + this.referenceId
      + ",resolved=" + (this.referencedValue != null) + "]";
  }
}
