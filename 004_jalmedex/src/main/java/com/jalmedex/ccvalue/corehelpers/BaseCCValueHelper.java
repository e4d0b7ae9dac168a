/*
 * Builds instances of arbitrary classes by reflection for value helpers to fill in.
 * constructInstance first looks for a no-argument constructor through getDefaultConstructor.
 * Failing that, it tries each public constructor in turn, passing zero values for primitive
 * parameters and null for all others, and keeps the first that succeeds. Any failure is reported
 * as a CCValueException naming the class and the underlying exception. The two-argument form also
 * records the new instance on the given CCValue before returning it.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCCValueHelper
    implements CCValueHelper
{
    /**
     * MODULE is this class's fully qualified name.
     */
    public static final String MODULE = BaseCCValueHelper.class.getName();

    protected static final Logger logger = LogControl.getLogger(MODULE);

    public static final Object[] NO_ARGS = new Object[0];
    public static final Class[] NO_PARAMS = new Class[0];

    /**
     * Maps each of the eight primitive types to its zero value; reference types have no entry, so
     * lookups for them yield null.
     */
    private static final Map defaultValueMap;
    
    static {
        defaultValueMap = new HashMap();
        defaultValueMap.put(boolean.class, Boolean.FALSE);
        defaultValueMap.put(byte.class, new Byte((byte) 0));
        defaultValueMap.put(char.class, new Character((char) 0));
        defaultValueMap.put(short.class, new Short((short) 0));
        defaultValueMap.put(int.class, new Integer(0));
        defaultValueMap.put(long.class, new Long(0));
        defaultValueMap.put(float.class, new Float(0));
        defaultValueMap.put(double.class, new Double(0));
    }

    protected Object constructInstance(Class cls) throws CCValueException {
        Object value = null;
        Exception exception = null;

        // A no-argument constructor wins outright: when one exists, the other constructors are
        // never tried, even if it fails.
        Constructor cons = getDefaultConstructor(cls);
        if (cons != null) {
            try {
                value = cons.newInstance(NO_ARGS);
            }
            catch (Exception e) {
                exception = e;
            }
        }
        else {
            Constructor[] constructors = cls.getConstructors();
            if (constructors != null && constructors.length > 0) {
                // try to construct using the all default arguments
                for (int i = 0 ; i < constructors.length ; i++ ) {
                    cons = constructors[i];
                    Class[] classes = cons.getParameterTypes();
                    Object[] args = new Object[classes.length];
                    for (int iarg = 0 ; iarg < args.length ; iarg++ ) {
                        // For example, a constructor taking (int, String, boolean) is called with
                        // (0, null, false).
                        args[iarg] = defaultValueMap.get(classes[iarg]);
                    }
                    try {
                        value = cons.newInstance(args);
                        // Clears the failure saved from an earlier constructor so that a later
                        // success is not reported as an error.
                        exception = null;
                        break;
                    }
                    catch (Exception e) {
                        // save the last exception
                        exception = e;
                    }
                }
            }
            
            // When every constructor threw, or the class has no public constructors, this message
            // replaces the last saved exception.
            if (value == null) {
                // no constructor worked
                exception = new IllegalArgumentException("no constructors found");
            }
        }

        if (exception != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("failed to create class '" + cls.getName() + "'" + exception.getMessage());
            }
            throw new CCValueException("failed to instantiate instance of class: " + cls.getName() + ": " + 
                                       exception.getClass().getName() + ": " +
                                       exception.getMessage());
        }

        return value;
    }

    protected Object constructInstance(Class cls, CCValue ccvalue) throws CCValueException {
        Object instance = constructInstance(cls);
        // set this before calling helper methods which could be recursive to avoid infinite recursion
        ccvalue.setRepresentedValue(instance);
        return instance;
    }
    
    /**
     * Returns the public no-argument constructor if there is one, otherwise a declared one of any
     * access, or null when the class has neither; lookup exceptions are swallowed.
     */
    protected Constructor getDefaultConstructor(Class cls) {
        Constructor result = null;
        
        try {
            result = cls.getConstructor(NO_PARAMS);
        }
        catch (Exception e) { }
        if (result == null) {
            try {
                result = cls.getDeclaredConstructor(NO_PARAMS);
            }
            catch (Exception e) { }
        }
          
        return result;
    }
}
