/*
 * Null value that answers the calls of simple, compound and array values at once. Reads give null,
 * false, zero or an empty iterator, item access throws ArrayIndexOutOfBoundsException for every
 * index, and any call that would add or set content throws. The only state it keeps beyond the
 * base class is the pseudo component type, which can be set and read freely.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.NullValue;

import java.util.Collections;
import java.util.Iterator;

/**
 * The null value: it has no representation, no members and no items, and
 * stands in for a null simple, compound or array value. Anything that
 * would add content to it fails.
 */
public class NullValueImpl
  extends CCValueImpl
  implements NullValue
{
  /**
   * Kept only so the setter and getter below round-trip; no other method here reads it.
   */
  private String pseudoComponentType;

  public NullValueImpl()
  {
    super();
  }

  NullValueImpl(String name)
  {
    super(name);
  }

  /**
   * Null, together with getRepresentationType below, matching isNull returning true.
   */
  public Object getRepresentation()
  {
    return null;
  }

  public Class getRepresentationType()
  {
    return null;
  }

  public boolean isNull()
  {
    return true;
  }

  public int getTypeIndex()
  {
    // a null value stands for any kind of value, like a reference
    return 3;
  }

  // --- SimpleValue ---

  public void setRepresentation(Object value)
  {
    // Setting null is accepted and changes nothing, since there is no representation to hold; any
    // other value throws the unchecked IllegalStateException rather than CCValueException.
    if (value != null)
    {
      throw new IllegalStateException("cannot set a representation on a null value");
    }
  }

  // --- CompoundValue ---

  public void addMemberRepresentation(CCValue value) throws CCValueException
  {
    throw new CCValueException("cannot add member to a null value");
  }

  public void addMemberValue(String name, Object value) throws CCValueException
  {
    throw new CCValueException("cannot add member to a null value");
  }

  public void setMemberRepresentation(CCValue value) throws CCValueException
  {
    throw new CCValueException("cannot set member of a null value");
  }

  public void setMemberValue(String name, Object value) throws CCValueException
  {
    throw new CCValueException("cannot set member of a null value");
  }

  /**
   * Member reads return null instead of throwing, as CompoundValueImpl does for a missing name, so
   * callers can read from a null value without a special case.
   */
  public CCValue getMemberRepresentation(String name) throws CCValueException
  {
    return null;
  }

  public Object getMemberValue(String name) throws CCValueException
  {
    return null;
  }

  public Object getMemberValueAs(String name, Class type) throws CCValueException
  {
    return null;
  }

  public boolean hasMember(String name)
  {
    return false;
  }

  public Iterator memberIterator()
  {
    return Collections.EMPTY_LIST.iterator();
  }

  public int getMemberCount()
  {
    return 0;
  }

  // --- ArrayValue ---

  public void setSize(int newSize) throws CCValueException
  {
    // Throws even for a size of 0, though getSize already reports 0.
    throw new CCValueException("cannot set size of a null value");
  }

  public int getSize()
  {
    return 0;
  }

  public void setOffset(int newOffset) throws CCValueException
  {
    throw new CCValueException("cannot set offset of a null value");
  }

  public int getOffset()
  {
    return 0;
  }

  public void addRepresentationValue(CCValue newValue) throws CCValueException
  {
    throw new CCValueException("cannot add item to a null value");
  }

  public void addRepresentationValue(int index, CCValue newValue) throws CCValueException
  {
    throw new CCValueException("cannot add item to a null value");
  }

  /**
   * Throws for every index, including 0, since getSize is 0; getValue and getValueAs behave the
   * same.
   */
  public CCValue getRepresentationValue(int index)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    throw new ArrayIndexOutOfBoundsException(index);
  }

  public void addValue(Object value) throws CCValueException
  {
    throw new CCValueException("cannot add item to a null value");
  }

  public void addValue(int index, Object value) throws CCValueException
  {
    throw new CCValueException("cannot add item to a null value");
  }

  public Object getValue(int index)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    throw new ArrayIndexOutOfBoundsException(index);
  }

  public Object getValueAs(int index, Class type)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    throw new ArrayIndexOutOfBoundsException(index);
  }

  /**
   * Unlike every other setter here, this one succeeds.
   */
  public void setPseudoComponentType(String newType) throws CCValueException
  {
    this.pseudoComponentType = newType;
  }

  public String getPseudoComponentType()
  {
    return this.pseudoComponentType;
  }

  public String toString()
  {
    return "NullValue[super=" + super.toString() + "]";
  }
}
