/*
 * Keeps string attributes in a HashMap keyed by name, so setting an existing name replaces its
 * value. Unknown names read as null, and nameIterator follows no set order. A provider is fetched
 * from CCValueFactory on first request unless one has been set.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCValueAttributeListImpl 
  implements CCValueAttributeList
{
  /**
   * This field is transient, so it is null after deserialization, and getProvider then fetches the
   * factory default again.
   */
  private transient CCValueProvider provider;
  private Map attribs = new HashMap();

  public void setAttribute(String name, String value)
  {
    attribs.put(name, value);
  }

  public String getAttribute(String name)
  {
    return (String) attribs.get(name);
  }
  
  public Iterator nameIterator()
  {
    return attribs.keySet().iterator();
  }

  public CCValueProvider getProvider()
  {
    if(provider == null)
    {
      provider = CCValueFactory.getProvider();
    }

    return provider;
  }

  public void setProvider(CCValueProvider provider)
  {
    this.provider = provider;
  }

  public int size()
  {
    return attribs.size();
  }
  
  public String toString()
  {
    return attribs.toString();
  }
}
