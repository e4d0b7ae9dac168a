package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves ids to values (e.g. "#id1" for an element with id="id1") and
 * java instances to the values made from them. A reference asked for an id
 * that is not yet registered resolves when the id is registered.
 */
public class CCValueResolverImpl
  implements CCValueResolver
{
  /** id -> registered value */
  private final Map ids = new HashMap();
  /** id -> references waiting for that id */
  private final Map pendingIds = new HashMap();
  /** java instance (by identity) -> value */
  private transient Map instances;
  private transient CCValueProvider provider;

  public CCValueResolverImpl()
  {
  }

  public void setProvider(CCValueProvider newProvider)
  {
    this.provider = newProvider;
  }

  public CCValueProvider getProvider()
  {
    if (this.provider == null)
    {
      this.provider = CCValueFactory.getProvider();
    }
    return this.provider;
  }

  public void registerId(String resolvableId, CCValue ccvalue)
    throws CCValueException
  {
    if (ccvalue == null)
    {
      throw new CCValueException("cannot register null value for id '" + resolvableId + "'");
    }

    ids.put(resolvableId, ccvalue);
    if (ccvalue.getResolvableId() == null)
    {
      ccvalue.setResovableId(resolvableId);
    }

    // resolve the references that were waiting for this id
    List waiting = (List) pendingIds.remove(resolvableId);
    if (waiting != null)
    {
      for (Iterator iter = waiting.iterator(); iter.hasNext();)
      {
        ((CCValueReference) iter.next()).setReferencedValue(ccvalue);
      }
    }
  }

  /**
   * With promotable false, returns the registered value or null. With
   * promotable true, returns a new reference to the id, unresolved if the
   * id is not registered yet.
   */
  public CCValue resolveId(String resolvableId, boolean promotable)
  {
    CCValue registered = (CCValue) ids.get(resolvableId);
    if (!promotable)
    {
      return registered;
    }

    CCValueReference ref = getProvider().getReferenceValue();
    ref.setResolver(this);
    ref.setReferenceId(resolvableId);
    if (registered == null)
    {
      List waiting = (List) pendingIds.get(resolvableId);
      if (waiting == null)
      {
        waiting = new ArrayList();
        pendingIds.put(resolvableId, waiting);
      }
      waiting.add(ref);
    }
    return ref;
  }

  private Map instances()
  {
    if (this.instances == null)
    {
      this.instances = new IdentityHashMap();
    }
    return this.instances;
  }

  /**
   * Registers an instance whose value is being made: until the value is
   * registered, the instance resolves to a reference that resolves then.
   */
  public void registerInstance(Object aJavaInstance)
  {
    if (!instances().containsKey(aJavaInstance))
    {
      CCValueReference ref = getProvider().getReferenceValue();
      ref.setResolver(this);
      instances().put(aJavaInstance, ref);
    }
  }

  public CCValue registerInstance(Object aJavaInstance, CCValue aCCValue)
  {
    Object previous = instances().put(aJavaInstance, aCCValue);
    if (previous instanceof CCValueReference && previous != aCCValue
        && ((CCValueReference) previous).getTypeIndex() == 4)
    {
      ((CCValueReference) previous).setReferencedValue(aCCValue);
    }
    return aCCValue;
  }

  public CCValue resolveInstance(Object instance)
  {
    return instance == null ? null : (CCValue) instances().get(instance);
  }

  public CCValue resolveCCValue(CCValue originator)
  {
    if (originator == null)
    {
      return null;
    }
    Object instance = originator.getOriginalValue();
    CCValue registered = instance == null ? null : (CCValue) instances().get(instance);
    return registered == null ? originator : registered;
  }
}
