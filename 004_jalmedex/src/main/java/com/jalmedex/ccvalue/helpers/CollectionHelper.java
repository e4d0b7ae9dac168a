package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** A converter which transforms Collection types into CCValue representations.
 *
 * <p> This class handles serialization for classes which implement the Collection
 * interface. The serialized value is returned as an <code>ArrayValue</code>,
 * with the elements of the Collection added as values of the ArrayValue.</p>
 */
public class CollectionHelper implements CCValueHelper {
    // static state
    private static final Object [] NO_ARGS = {};

    // instance state
    private final Class defaultImplementation;
    private final Class interfaceImplemented;
    private final Class javaType;
    private final Method collectionAddMethod;
    private final Method collectionIterMethod;
    private final Method iterNextMethod;
    private final Method iterHasNextMethod;

    /**
     * The no-arg form handles the Collection interface, builds an ArrayList when no concrete class
     * can be used, and marks serialized arrays with the Java type List.
     */
    public CollectionHelper() {
	this(java.util.ArrayList.class,
	     java.util.Collection.class,
	     java.util.List.class);
    }
    
    
     /**
      * The add(Object), iterator(), next() and hasNext() methods are resolved once here, so each
      * conversion only invokes them. If any lookup fails, for example on an interface without
      * add(Object), construction throws IllegalArgumentException.
      */
     protected CollectionHelper(Class defaultClass, Class interfaceClass, Class javaType) {
	 // set instance fields
	 defaultImplementation = defaultClass;
	 interfaceImplemented = interfaceClass;
	 this.javaType = javaType;
	 
	 // prepare reflection methods to use
	 try {
	     collectionAddMethod = interfaceImplemented.getMethod("add", 
				Object.class);
	     collectionIterMethod = interfaceImplemented.getMethod("iterator");
	     // next and hasNext are looked up on the declared return type of iterator(), not on a
	     // fixed Iterator class.
	     Class iterClass = collectionIterMethod.getReturnType();
	     iterNextMethod = iterClass.getMethod("next");
	     iterHasNextMethod = iterClass.getMethod("hasNext");
	 } catch (Exception e) {
	     throw new IllegalArgumentException(
			         "failed to initialize Collection Helper " +
	                         "for interface " + interfaceImplemented.getName() +
				 ": " + e.getClass().getName() + 
				 ": " + e.getMessage());
	 }
     }

    @Override
    public Object toInstanceValue(Class cls, CCValue ccvalue) throws CCValueException {
        Object instance = null;
	Object arrayItems = ccvalue == null ? null : ccvalue.getRepresentation();

	// need a representation value
	if (arrayItems != null) {
	    if (!arrayItems.getClass().isArray()) {
		throw new CCValueException("representation of " + 
					   interfaceImplemented.getName() +
					   " must be array, not " + 
					   arrayItems.getClass().getName());
	    }

	    // use actual type if it's a Collection implementation
	    try {
		// A class is instantiated directly only if it is concrete and implements the interface.
		// Interfaces, abstract classes, unrelated types and classes whose construction fails all
		// fall back to the default implementation.
		if (cls != null &&
		    !cls.isInterface() &&
		    !Modifier.isAbstract(cls.getModifiers()) &&
		    interfaceImplemented.isAssignableFrom(cls)) { 
		    try {
			// A construction failure is swallowed on purpose so that the default implementation is
			// tried next.
			instance = cls.newInstance();
		    } catch (Exception ignore) {
		    }
		} 
		if (instance == null) {
		    instance = defaultImplementation.newInstance();
		}
	    } catch (Exception cce) {
		throw new CCValueException("CollectionHelper only supports creating Collection implementations, not " +
					   cls.getName() +
					   ": " + cce.getClass().getName() +
					   ": " + cce.getMessage());
	    }

	    // put the items into the new Collection
	    try {
		// One argument array is reused for every add call. Elements are added in array order, and
		// a null entry adds null instead of being skipped.
		Object [] args = new Object[1];
		int j = Array.getLength(arrayItems);	    
		for (int i = 0; i < j; i++) {
		    CCValue elem = (CCValue)Array.get(arrayItems, i);
		    if (elem == null) {
			args[0] = null;
		    } else {
			args[0] = elem.getValue();
		    }
		    // The boolean result of add is ignored, so an element that the target rejects, such as
		    // a duplicate in a Set, is dropped without error.
		    collectionAddMethod.invoke(instance, args);
		}
	    }  
	    catch(InvocationTargetException ie) {
		Throwable cause = ie.getTargetException();
		throw new CCValueException("failed converting to type " + 
					   instance.getClass().getName() +
					   ": " + cause.getClass().getName() +
					   ": " + cause.getMessage());
	    }
	    catch(Throwable t) {
		throw new CCValueException("failed converting to type " +
					   instance.getClass().getName() +
					   ": " + t.getClass().getName() + 
					   ": " + t.getMessage());
	    }
	}
	// A null ccvalue or a null representation gives null, not an empty collection.
	return instance;
    }

    @Override
    public CCValue toRepresentation(Object object,
                                    CCValueProvider provider) 
      throws CCValueException {
	// first check the instance 
        ArrayValue arrayValue = null;
        if (object != null) {
            // must be a Collection implementation of some kind
            if (!interfaceImplemented.isAssignableFrom(object.getClass())) {
                throw new IllegalArgumentException("CollectionHelper can only process Collection " +
                                                   "implementations, not " + object.getClass().getName());
            }
            
            // use the provider to create a new ArrayValue
            arrayValue = provider.getArrayValue();
	    
	    // set the Java type if specified
	    if (javaType != null) {
		arrayValue.setJavaType(javaType);
	    }
            
            // add each item of the collection to the array
	    try {
		Object iterator = collectionIterMethod.invoke(object, NO_ARGS);
		// Items enter the ArrayValue in the collection's own iteration order.
		while ((Boolean)iterHasNextMethod.invoke(iterator, NO_ARGS)) {
		    Object value = iterNextMethod.invoke(iterator, NO_ARGS);
		    arrayValue.addValue(value);
		}
	    } catch (IllegalAccessException iae) {
		// An access failure on methods resolved at construction is reported as an internal error,
		// not as a conversion failure.
		throw new InternalError("failed to call Collection method using reflection: " +
					iae.getClass().getName() + ": " + iae.getMessage());
	    } catch (Exception ite) {
                throw new CCValueException("failed to serialize " + interfaceImplemented.getName() + 
                                           ": " + ite.getClass().getName() + ": " + ite.getMessage());
                
            }
        }
        // A null object gives a null representation.
        return arrayValue;
    }
}
