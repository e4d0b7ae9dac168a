/*
 * Converts between Map instances and an array representation in which each entry becomes a struct
 * holding "key" and "value" members. The constructor looks up put, get, size, keySet and the
 * key-set iterator methods by reflection on the given interface, and both directions call only
 * through those cached Methods. Serializing walks the key set and fetches each value with get.
 * Deserializing instantiates the requested class or the default, then calls put once per struct.
 * The default implementation class is chosen once, at class load, from a debug flag.
 */
package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;

public class MapHelper implements CCValueHelper {
    // static state
    private static final Logger logger = LogControl.getLogger(MapHelper.class);
    private static final Object[] NO_ARGS = {};
    private static final DebugFlag mapDefault = DebugControl.getDebugFlag("feature/serialization/mapDefault");
    private static Class DEFAULT_IMPLEMENTATION; 

    static {
	// Debug level 0 selects HashMap; any other level selects Hashtable, whose put throws
	// NullPointerException on a null key or value, so with that default an entry holding a null
	// member fails during deserialization.
	switch(mapDefault.getDebugLevel()) {
	case 0:
	    DEFAULT_IMPLEMENTATION = java.util.HashMap.class;
	    break;
	default:
	    DEFAULT_IMPLEMENTATION = java.util.Hashtable.class;
	    break;
	}
    }

    private static final Class DEFAULT_INTERFACE = java.util.Map.class;

    // instance state
    private final Class implementedInterface;
    private final Class defaultImplementation;
    private static final String TAG_KEY = "key";
    private static final String TAG_VALUE = "value";
    private final Method mapPutMethod;
    private final Method mapGetMethod;
    private final Method mapSizeMethod;
    private final Method mapKeySetMethod;
    private final Method setIterMethod;
    private final Method iterNextMethod;
    private final Method iterHasNextMethod;
    /**
     * Interface name plus "$Entry", e.g. "java.util.Map$Entry" for the default interface; every
     * entry struct written by toRepresentation is tagged with it.
     */
    private final String mapEntryClassName;

    public MapHelper() {
	this(DEFAULT_INTERFACE, DEFAULT_IMPLEMENTATION);
    }

    /**
     * The interface must declare put(Object,Object), get(Object), size() and keySet(), and
     * keySet's declared return type must declare iterator(); if any lookup fails the constructor
     * throws IllegalArgumentException. The default implementation is not checked here and is only
     * instantiated later, when toInstanceValue needs it.
     */
    public MapHelper(Class interfaceImplemented, Class defaultImplementation) {
	// set instance fields
	this.implementedInterface = interfaceImplemented;
	this.defaultImplementation = defaultImplementation;

	// prepare reflection methods to use
	try {
	    mapPutMethod = this.implementedInterface.getMethod("put",
						       Object.class,
						       Object.class);
	    mapGetMethod = this.implementedInterface.getMethod("get",
						       Object.class);
	    mapSizeMethod = this.implementedInterface.getMethod("size");
	    mapKeySetMethod = this.implementedInterface.getMethod("keySet");
	    
	    // prepare the class name for serialized MapEntry instances
	    mapEntryClassName = this.implementedInterface.getName() + "$Entry";
	    
	    // get iterators etc.
	    setIterMethod = mapKeySetMethod.getReturnType().getMethod("iterator");
	    // next and hasNext are resolved on iterator()'s declared return type, not on any runtime
	    // iterator class.
	    Class iterClass = setIterMethod.getReturnType();
	    iterNextMethod = iterClass.getMethod("next");
	    iterHasNextMethod = iterClass.getMethod("hasNext");
	    

	} catch (Exception e) {
	    throw new IllegalArgumentException("failed to prepare Map type " + 
					       this.implementedInterface.getName() +
					       ": " + e.getClass().getName() + 
					       ": " + e.getMessage());
	}

    }


    /**
     * A null ccvalue, or one whose representation is null, yields null; a non-null value whose
     * type index is not 2 is rejected before anything is built.
     */
    @Override
    public Object toInstanceValue(Class cls, CCValue ccvalue) throws CCValueException {
	// type index 2 is the array representation
	if (ccvalue != null && ccvalue.getTypeIndex() != 2) {
	    throw new CCValueException("expected ArrayValue representation for Map but got " +
				       ccvalue.getClass().getName());
	}
	
	Object mapInstance = null;
	CCValue[] arrayItems = ccvalue == null ? null : (CCValue[])ccvalue.getRepresentation();

	// need a representation value
	if (arrayItems != null) {
	    // use actual type if it's a Map implementation
	    if (cls != null &&
		cls != implementedInterface &&
		implementedInterface.isAssignableFrom(cls)) {
		// Only a class that implements the interface without being the interface itself is tried;
		// if its no-arg construction fails for any reason, the error is ignored and the default
		// implementation is used instead.
		try {
		    mapInstance = cls.newInstance();
		} catch (Exception ignore) {
		}
	    }
	    if (mapInstance == null) {
		try {
		    mapInstance = defaultImplementation.newInstance();
		} catch (Exception cce) {
		    throw new CCValueException("could not instantiate default Map implementation '" +
					       defaultImplementation.getName() + "': " +
					       cce.getMessage());
		}
	    }
	    // put the items into the new Map
	    try {
		// One argument array is reused for every put call, with both slots overwritten before each
		// invocation.
		Object [] args = new Object[2];
		int j = arrayItems.length;
		for (int i = 0; i < j; i++) {
		    CCValue elem = arrayItems[i];
		    // Null array slots are skipped and add no entry.
		    if (elem != null) {
			// type index 1 is the struct representation
			if (elem.getTypeIndex() != 1) {
			    throw new CCValueException("each entry in Map must be represented as Struct");
			}
			CompoundValue entry = (CompoundValue)elem;
			Object key = entry.getMemberValue(TAG_KEY);
			Object value = entry.getMemberValue(TAG_VALUE);
			if (logger.isDebugEnabled()) {
			    logger.debug("adding item to map: key=" + key + ", value=" + value);
			}
			args[0] = key;
			args[1] = value;
			mapPutMethod.invoke(mapInstance, args);
		    }
		}
	    } catch (IllegalAccessException iae) {
		// Access failures become InternalError; any other failure, including the non-struct
		// CCValueException thrown above and exceptions raised inside put, is rewrapped below with
		// its class name and message.
		throw new InternalError("failed to call Map put method using reflection: " +
					iae.getClass().getName() + ": " + iae.getMessage());
	    } catch (Exception ite) {
		throw new CCValueException("failed to deserialize " + implementedInterface.getName() + 
					   ": " + ite.getClass().getName() + ": " + ite.getMessage());
		
	    }
	}
	return mapInstance;
    }
    
    /**
     * A null object returns null; an object not assignable to the interface throws
     * IllegalArgumentException rather than CCValueException.
     */
    @Override
    public CCValue toRepresentation(Object object, CCValueProvider provider) 
      throws CCValueException {
	// first check the instance 
        ArrayValue arrayValue = null;
        if (object != null) {
	    // must be a Map implementation of some kind
	    if (!implementedInterface.isAssignableFrom(object.getClass())) {
		throw new IllegalArgumentException("Helper " + getClass().getName() + 
						   " can only process " +
						   implementedInterface.getName() + 
						   " implementations, not " + 
						   object.getClass().getName());
	    }
            
            // use the provider to create a new ArrayValue
	    try {
		// The size is read before iterating and passed to setSize; for a map of 3 entries this
		// gives setSize(3) followed by three addRepresentationValue calls.
		int mapSize = ((Integer)mapSizeMethod.invoke(object, NO_ARGS)).intValue();
		// get the key set
		Object keySet = mapKeySetMethod.invoke(object, NO_ARGS);
		// use the set to get an iterator over the keys
		Object iterator = setIterMethod.invoke(keySet, NO_ARGS);
		arrayValue = provider.getArrayValue();
		arrayValue.setSize(mapSize);

		// build the serialized map using Struct values to hold the key-value pairs
		Object[] mapGetMethodArgs = new Object[1];
		while ((Boolean)iterHasNextMethod.invoke(iterator, NO_ARGS)) {
		    Object mapKey = iterNextMethod.invoke(iterator, NO_ARGS);
		    mapGetMethodArgs[0] = mapKey;
		    // Each value is looked up again with get for its key instead of being read from an
		    // entry.
		    Object mapValue = mapGetMethod.invoke(object, mapGetMethodArgs);
		    // make a struct to hold the key and value
		    CompoundValue struct = provider.getCompoundValue();
		    struct.setMemberValue(TAG_KEY, mapKey);
		    struct.setMemberValue(TAG_VALUE, mapValue);
		    struct.setJavaTypeName(mapEntryClassName);
		    arrayValue.addRepresentationValue(struct);
		}
	    } catch (IllegalAccessException iae) {
		throw new InternalError("failed to call Map method using reflection: " +
					iae.getClass().getName() + ": " + iae.getMessage());
	    } catch (Exception ite) {
		ite.printStackTrace();
		throw new CCValueException("failed to serialize " + implementedInterface.getName() + 
					   ": " + ite.getClass().getName() + ": " + ite.getMessage());
                
            }
	    // Set only after the loop succeeds, and always to java.util.Map's name, whatever interface
	    // this helper was built for.
	    arrayValue.setJavaTypeName(java.util.Map.class.getName());

        }
        return arrayValue;
    }

}
