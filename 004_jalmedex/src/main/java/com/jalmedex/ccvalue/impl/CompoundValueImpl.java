package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A compound value: named members in the order they were added. A name
 * added more than once (repeated elements) holds an ArrayValue of all the
 * values added under it, in order. memberIterator returns the member names.
 */
public class CompoundValueImpl
  extends CCValueImpl
  implements CompoundValue
{
  private final Map members = new LinkedHashMap();
  /** names whose member is an array collected from repeated additions */
  private final Set repeated = new HashSet();

  public CompoundValueImpl()
  {
    super();
  }

  CompoundValueImpl(String name)
  {
    super(name);
  }

  public void addMemberRepresentation(CCValue value)
    throws CCValueException
  {
    checkModifiable();
    String name = value.getName();

    if (!members.containsKey(name))
    {
      members.put(name, value);
      return;
    }

    // a repeated name: the values added under it are kept as an array
    ArrayValue array;
    if (repeated.contains(name))
    {
      array = (ArrayValue) members.get(name);
    }
    else
    {
      array = getProvider().getArrayValue();
      array.setName(name);
      array.addRepresentationValue((CCValue) members.get(name));
      members.put(name, array);
      repeated.add(name);
    }
    array.addRepresentationValue(value);
  }

  public void addMemberValue(String name, Object value)
    throws CCValueException
  {
    addMemberRepresentation(CCValueFactory.getCCValue(name, value, getProvider()));
  }

  public void setMemberRepresentation(CCValue value)
    throws CCValueException
  {
    putMember(value.getName(), value);
  }

  public void setMemberValue(String name, Object value)
    throws CCValueException
  {
    putMember(name, CCValueFactory.getCCValue(name, value, getProvider()));
  }

  private void putMember(String name, CCValue value)
  {
    checkModifiable();
    members.put(name, value);
    repeated.remove(name);
  }

  /** Returns null if there is no member of that name. */
  public CCValue getMemberRepresentation(String name)
    throws CCValueException
  {
    return (CCValue) members.get(name);
  }

  public Object getMemberValue(String name)
    throws CCValueException
  {
    CCValue member = getMemberRepresentation(name);
    return member == null ? null : member.getValue();
  }

  public Object getMemberValueAs(String name, Class type)
    throws CCValueException
  {
    CCValue member = getMemberRepresentation(name);
    return member == null ? null : member.getValueAs(type);
  }

  public boolean hasMember(String name)
  {
    return members.containsKey(name);
  }

  public Iterator memberIterator()
  {
    return members.keySet().iterator();
  }

  public int getMemberCount()
  {
    return members.size();
  }

  /** A compound value is its own representation. */
  public Object getRepresentation()
  {
    return this;
  }

  public Class getRepresentationType()
  {
    return CompoundValue.class;
  }

  public boolean isNull()
  {
    return false;
  }

  public int getTypeIndex()
  {
    // type index for compound values
    return 1;
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("CompoundValue[").append("super=").append(super.toString())
      .append(",").append("members=[");

    String comma = "";
    for (Iterator iter = members.values().iterator(); iter.hasNext();)
    {
      result.append(comma).append(iter.next());
      comma = ",";
    }

    result.append("]").append("]");
    return result.toString();
  }
}
