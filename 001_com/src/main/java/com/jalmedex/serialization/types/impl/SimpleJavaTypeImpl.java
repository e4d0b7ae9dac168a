package com.jalmedex.serialization.types.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Constructor;

/**
 * The default implementation of SimpleJavaType, creating instances
 * through a public constructor taking a single String.
 * 
 */
public class SimpleJavaTypeImpl 
    extends AbstractJavaType 
    implements SimpleJavaType 
{
    /**
     * Resolved on the first fromString call that needs it and then reused. It is only read or
     * written while holding this instance's lock.
     */
    private Constructor constructor;
    /**
     * A single argument array is reused for every call, so it must only be written inside the
     * synchronized block.
     */
    private Object[] args = new Object[1];
    protected Class primitiveOrWrapper;
    
    /**
     * Creates a new SimpleJavaTypeImpl.
     *
     * @param cls
     *   the Java class handled by this JavaType
     */
    public SimpleJavaTypeImpl(Class cls) 
    {
        this(null, cls);
    }

    /**
     * Creates a new SimpleJavaTypeImpl.
     *
     * @param jtf
     *   instance of JavaTypeFactory for use in JavaType resolution
     * @param cls
     *   the Java class handled by this JavaType
     */
    public SimpleJavaTypeImpl(JavaTypeFactory jtf, Class cls) 
    {
      super(jtf, 0, cls);
      this.primitiveOrWrapper = TypeUtils.getWrapperOrPrimitive(cls);
    }
    
    /**
     * Returns a String representation of a Java instance of the
     * Class specified for this JavaType.
     *
     * @param instance
     *   a Java instance ({@link #canHandleClass} <i>must</i> be true
     *   for <code>instance.getClass()</code>)
     */
    public String asString(Object instance)
        throws TypesException
    {
      return (instance == null)?null:instance.toString();
    }

    /**
     * Returns a Java instance handled by this JavaType from a String
     * presentation of the value.
     *
     * @param str
     *   a String presentation of a value for the Java instance.
     * @param instanceType
     *   the requested type of instance representing the result. If it
     *   is String, the given String itself is returned.
     */
    public Object fromString(String str, Class instanceType)
        throws TypesException
    {
      if (str == null) {
	// A primitive has no null value, so a null string for a primitive class is an error. Any other
	// class yields null.
	if (cls.isPrimitive()) {
	  throw new TypesException(new ResourceKey(
	    "serialization.types.simpleimpl.primitivenull"), 
	    new Object[] { cls.getName() });
	}
	//for null Strings or null instances handled by reflected
	//constructors
	return null;
      }
      
      // This is an identity check, so only exactly String.class skips construction and returns the
      // input itself.
      if (instanceType == String.class) {
	return str;
      }
      else {
	synchronized (this) {
	  if (constructor == null) 
	  {
	    //only the public constructor taking a single String is used
	    try {
	      // Primitives have no constructors, so the wrapper's String constructor is used instead,
	      // e.g. Short(String) for short.
	      Class objCls = TypeUtils.primitiveToWrapper(cls, true);
	      Constructor c = objCls.getConstructor(new Class[] { String.class });
	      constructor = c;
	    }
	    catch (Exception ex) {
	      // The field stays null on failure, so every later call retries the lookup and fails the
	      // same way.
	      throw new TypesException(new ResourceKey(
		  "serialization.types.simpleimpl.constructor"), 
		  new Object[] { cls.getName() });
	    }
	  }		  
	  try {
	    args[0] = str;
	    return constructor.newInstance(args);
	  }
	  catch (Exception ex) {
	    // Constructor failures, such as an unparsable number, are reported with the target class
	    // and the offending input.
	    throw new TypesException(new ResourceKey(
	      "serialization.types.simpleimpl.instance"), 
	      new Object[] { getJavaClass().getName(), str, ex.getMessage() }, ex);
	  }
	}
      }
    }
    
    //wrappers may be passed in where primitive support is declared
    //for that wrapper (e.g. a complex type with properties of
    //primitive and wrapper types)
    public boolean canHandleClass(Class checkCls)
    {
      // The check is true if checkCls is a supertype of cls or of its primitive/wrapper
      // counterpart. Object.class therefore passes for any non-primitive cls.
      return (checkCls.isAssignableFrom(cls) || 
	      (primitiveOrWrapper != null && 
	       checkCls.isAssignableFrom(primitiveOrWrapper)));
    }

}
