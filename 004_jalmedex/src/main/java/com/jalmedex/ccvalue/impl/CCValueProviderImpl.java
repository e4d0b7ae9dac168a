/*
 * Acts as the default factory for values, attribute lists, references and resolvers. Each getter
 * builds a fresh implementation object and sets this provider on it before returning it. Objects
 * made here therefore route later creation requests back to the same provider. Nothing is cached,
 * so two calls never return the same instance.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.NullValue;
import com.jalmedex.ccvalue.SimpleValue;

/**
 * The implementation class for the CCValueProvider used in the default case.
 */
public class CCValueProviderImpl
  implements CCValueProvider
{
  public SimpleValue getSimpleValue()
  {
    SimpleValue result = new SimpleValueImpl();
    result.setProvider(this); 
    return result;
  }

  public CompoundValue getCompoundValue()
  {
    CompoundValue result = new CompoundValueImpl();
    result.setProvider(this); 
    return result;
  }

  public ArrayValue getArrayValue()
  {
    ArrayValue result = new ArrayValueImpl();
    result.setProvider(this); 
    return result;
  }

  public NullValue getNullValue()
  {
    NullValue result = new NullValueImpl();
    result.setProvider(this); 
    return result;
  }



  public CCValueAttributeList getAttributeList()
  {
    CCValueAttributeList result = new CCValueAttributeListImpl();
    result.setProvider(this); 
    return result;
  }

  public CCValueReference getReferenceValue()
  {
    CCValueReference result = new CCValueReferenceImpl();
    result.setProvider(this); 
    return result;
  }

  /**
   * The resolver is built anew on every call and receives this provider, as the other products do.
   */
  public CCValueResolver getResolver()
  {
    CCValueResolver result = new CCValueResolverImpl();
    result.setProvider(this); 
    return result;
  }
}
