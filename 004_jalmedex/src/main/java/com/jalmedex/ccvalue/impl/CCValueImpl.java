/*
 * Abstract base that holds a value's name, Java type name, pseudo type, URIs, attributes,
 * provider, resolver and a cached Java object. getValue turns the subclass's representation into
 * an object of the recorded type through CCValueFactory. It caches that object until
 * representationChanged or a change of type name clears it. After setReadOnly, every setter that
 * calls checkModifiable throws AccessControlException. setName, setProvider, setResolver and
 * setResovableId make no such check.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;

import java.security.AccessControlException;

public abstract class CCValueImpl implements CCValue
{
  private static final String MODULE = 
    CCValueImpl.class.getName();
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  private static final Logger logger = LogControl.getLogger(MODULE);

  private String name;
  /**
   * This field is transient and null until converted. A null conversion result is not remembered,
   * so getValue converts again on every call while the field stays null. The object is also
   * rebuilt on demand after deserialization.
   */
  private transient Object representedValue;
  private String javaTypeName;
  private String pseudoTypeName;
  private boolean readOnly;
  private String encodingUri;
  private String namespaceUri;
  private CCValueAttributeList attributes;
  private transient CCValueProvider provider;
  private CCValueResolver resolver;
  private String resolvableId;

  public CCValueImpl()
  {
  }

  CCValueImpl(String name)
  {
    this();
    setName(name);
  }
  
  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * With no javaTypeName, the factory receives a null target class. Otherwise the class is loaded
   * by name through ClassUtils with a null class loader.
   */
  public Object getValue() throws CCValueException
  {
    if(representedValue == null)
    {
      try
      {
        representedValue = getValueAs(
          javaTypeName == null ?
           null :
           ClassUtils.loadClass(null, javaTypeName));
      }
      catch(CCValueException ccvex)
      {
        // A CCValueException passes through unchanged. Any other failure, such as a class that
        // cannot be loaded, is logged and wrapped. The message names the representation type, the
        // target type and this value's toString.
        throw ccvex;
      }
      catch(Exception ex)
      {
        logger.error("getting value", ex);
        throw new CCValueException(
          "could not get instance value of type "
          + (getRepresentationType() == null ? 
              "(none)" : getRepresentationType().getName())
          + " as type " + javaTypeName 
          + " from representation data '" + this + "': "
          + ex.getClass().getName() + ": " + ex.getMessage());
      }
    }

    return this.representedValue;
  }

  /**
   * Returns the cache without converting, so this is null until getValue or setRepresentedValue
   * fills it.
   */
  public Object getOriginalValue()
  {
    return this.representedValue;
  }

  public Object getValueAs(Class targetType) throws CCValueException
  {
    return CCValueFactory.getValueAs(this, targetType);
  }

  /**
   * readOnly is only ever set to true in this class, so a value cannot be made writable again.
   */
  public void setReadOnly()
  {
    this.readOnly = true;
  }

  public boolean isReadOnly()
  {
    return this.readOnly;
  }


  public String getEncodingUri()
  {
    return encodingUri;
  }

  public void setEncodingUri(String uri)
  {
    checkModifiable(); 
    this.encodingUri = uri;
  }
  public String getNamespaceUri()
  {
    return namespaceUri;
  }

  public void setNamespaceUri(String uri)
  {
    checkModifiable(); 
    this.namespaceUri = uri;
  }


  public CCValueAttributeList getAttributeList()
  {
    return attributes;
  }
  
  public void setAttributeList(CCValueAttributeList atts)
  {
    checkModifiable();
    this.attributes = atts;
  }

  public String getAttribute(String name)
  {
    return attributes == null ?
      null :
      attributes.getAttribute(name);
  }
  /**
   * The attribute list is created through CCValueFactory on first use. The modifiable check runs
   * before that, so a read-only value never gains a list here.
   */
  public void setAttribute(String name, String value)
  {
    checkModifiable();
    if(attributes == null)
    {
      attributes = CCValueFactory.getAttributeList();
    }

    attributes.setAttribute(name, value);
  }

  public void setJavaType(Class type)
  {
    checkModifiable();
    setJavaTypeName(type == null ? null : type.getName());
  }

  public void setJavaTypeName(String javaTypeName)
  {
    checkModifiable();
    
    // The cached object was converted for the old type, so it is dropped when the name changes or
    // becomes null. For example, going from java.lang.Integer to java.lang.String clears it, while
    // setting the same name keeps it.
    if(representedValue != null && (javaTypeName == null || !javaTypeName.equals(this.javaTypeName)))
    {
      representationChanged();
    }

    this.javaTypeName = javaTypeName;
  }

  public Class getJavaType()
  {
    return getJavaType(null);
  }

  /**
   * A load failure is swallowed and the result is null. The failure is logged only when the debug
   * level is above 1.
   */
  public Class getJavaType(ClassLoader cl)
  {
    Class result = null;
    if(javaTypeName != null)
    {
      try
      {
        result = ClassUtils.loadClass(cl, javaTypeName);
      }
      catch(Exception ex)
      {
        if(DEBUG.getDebugLevel() > 1)
        {
          logger.error(
            "attempted get get instanceType in CCValue but could " 
            + "not instantiate class of type: " + javaTypeName, ex);  

        }
      }
    }
    return result;
  }

  public String getJavaTypeName()
  {
    return javaTypeName;
  }

  public void setPseudoTypeName(String type)
  {
    checkModifiable();
    this.pseudoTypeName = type;
  }

  public String getPseudoTypeName()
  {
    return pseudoTypeName;
  }
  
  public void setRepresentedValue(Object argValue) 
    throws CCValueException
  {
    checkModifiable();
    // Sets the type name directly instead of through setJavaTypeName, so the object just stored is
    // not cleared. A null argument clears both the name and the cache.
    this.javaTypeName = argValue == null ? null : argValue.getClass().getName();
    this.representedValue = argValue;
  }

  public void representationChanged()
  {
    this.representedValue = null;
  }

  public boolean isReference()
  {
    return false;
  }

  public CCValueProvider getProvider()
  {
    if(provider == null)
    {
      // The provider is fetched lazily from CCValueFactory. Because the field is transient, it is
      // fetched again after deserialization.
      provider = CCValueFactory.getProvider();
    }

    return provider;
  }

  public void setProvider(CCValueProvider provider)
  {
    this.provider = provider;
  }

  public void setResovableId(String id)
  {
    this.resolvableId = id;
  }

  public String getResolvableId()
  {
    return resolvableId;
  }

  public void setResolver(CCValueResolver resolver)
  {
    this.resolver = resolver;
  }

  public CCValueResolver getResolver()
  {
    return resolver;
  }

  protected void checkModifiable()
  {
    if(readOnly)
    {
      // This is the unchecked java.security.AccessControlException rather than CCValueException,
      // so setters need not declare it.
      throw new AccessControlException(
        "cannot modify read-only value");
    }
  }

  public String toString()
  {
    // The level is compared numerically with the char 'W', so this logs only at exactly that
    // level.
    if(DEBUG.getDebugLevel() == 'W')
    {
      logger.debug("outputting CCValue: " + getUniqueId());
    }

    StringBuffer result = new StringBuffer();
    // For the cached object, only its class name is printed, and nothing is converted here.
    result.append("CCValue[")
      .append("name=").append(this.name)
      .append(",javaTypeName=").append(this.javaTypeName)
      .append(",pseudoTypeName=").append(this.pseudoTypeName)
      .append(",representedValue=")
      .append(
         this.representedValue == null ?
         "(null)" : 
         this.representedValue.getClass().getName()
      )
      .append(",encoding=").append(encodingUri)
      .append(",namespace=").append(namespaceUri)
      .append(",attribList=").append(attributes)
      .append("]");

    return result.toString();
  }

  public String toFormattedString()
  {
    return formatCCValueString(toString());
  }

  public static String formatCCValueString(String data)
  {
    return StringUtils.formatString(data);
  }

  /**
   * Never returns null.
   */
  public String getUniqueId()
  {
    // Object.toString gives the class name, '@' and the hex identity hash code, bypassing the
    // override above.
    return super.toString();
  }
}
