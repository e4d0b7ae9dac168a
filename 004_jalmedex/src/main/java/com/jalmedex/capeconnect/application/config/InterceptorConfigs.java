/*
 * Keeps an ordered array of interceptor configurations, rebuilt as a new array whenever add or
 * remove changes it, and can filter it by interceptor type. add and remove match entries by object
 * identity, not equals.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class InterceptorConfigs implements Serializable
{
  private InterceptorConfig[] interceptor;

  public InterceptorConfigs()
  {
    interceptor = new InterceptorConfig[0];
  }

  public void addInterceptor(InterceptorConfig intConfig)
  {
    ArrayList _list = new ArrayList();
    // enumerate the list and find it
    boolean _found = false;

    for (int i = 0; i < interceptor.length; i++)
    {
      _list.add(interceptor[i]);

      // Identity check: an equal but distinct config is still appended, while adding the same
      // object twice leaves the array untouched.
      if (interceptor[i] == intConfig)
      {
        _found = true;
      }
    }

    if (!_found)
    {
      _list.add(intConfig);
      interceptor = (InterceptorConfig[]) _list
              .toArray(new InterceptorConfig[_list.size()]);
    }
  }

  public void removeInterceptor(InterceptorConfig intConfig)
  {
    ArrayList _list = new ArrayList();
    // enumerate the list and find it

    for (int i = 0; i < interceptor.length; i++)
    {
      // Drops every slot holding this same object, so repeated references are all removed.
      if (interceptor[i] != intConfig)
      {
        _list.add(interceptor[i]);
      }
    }

    interceptor = (InterceptorConfig[]) _list.toArray(new InterceptorConfig[_list
            .size()]);
  }

  public void removeInterceptor(int index)
  {
    ArrayList _list = new ArrayList();

    for (int i = 0; i < interceptor.length; i++)
    {
      // An index outside 0 to length-1 removes nothing, but the array is still replaced by a copy.
      if (i != index)
      {
        _list.add(interceptor[i]);
      }
    }

    interceptor = (InterceptorConfig[]) _list.toArray(new InterceptorConfig[_list
            .size()]);
  }

  /**
   * Returns the internal array itself, so writing into its slots changes this object.
   */
  public InterceptorConfig[] getInterceptors()
  {
    return interceptor;
  }

  public void setInterceptors(InterceptorConfig[] theInterceptor)
  {
    this.interceptor = theInterceptor;
  }

  public InterceptorConfig[] getInterceptorsByType(InterceptorType type)
  {
    ArrayList _list = new ArrayList();
    for (int i = 0; i < this.interceptor.length; i++)
    {
      InterceptorConfig _interceptorConfig = this.interceptor[i];
      // Compares by reference. getType returns the constants from InterceptorType's lookup map, so
      // pass one of those constants, e.g. InterceptorType.CallInterceptor.
      if (_interceptorConfig.getType() == type)
      {
        _list.add(_interceptorConfig);
      }
    }

    InterceptorConfig[] _interceptors = new InterceptorConfig[_list.size()];
    return (InterceptorConfig[]) _list.toArray(_interceptors);
  }

  public boolean equals(Object o)
  {
    if (o instanceof InterceptorConfigs)
    {
      return ArrayUtils.equals(interceptor, ((InterceptorConfigs) o).interceptor);
    }
    return false;
  }

  public int hashCode()
  {
    return ArrayUtils.hashCode(interceptor);
  }
}
