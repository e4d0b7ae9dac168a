/*
 * Lets a class that implements CCValueHelper act as its own helper. When serializing, the instance
 * itself is cast to CCValueHelper, registered in the shared CCValueHelperRegistry under its class
 * name, and asked for its representation. When deserializing, a fresh instance of the target class
 * is created, registered the same way, and asked to build the value. If no class is given, the
 * representation's Java type is used.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Support helper for classes that implement the CCValueHelper interface.
 */
public class DirectSupportHelper implements CCValueHelper {

    /**
     * Module name for use with debug and logging tools.
     */
    public static final String MODULE = "common.ccvalue.corehelpers.DirectSupportHelper";
    /**
     * Debug flag for use with debug and logging tools.
     */
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);

    public CCValue toRepresentation(Object instance,
                                    CCValueProvider parent) throws CCValueException {
        // If the instance does not implement CCValueHelper, the cast throws ClassCastException,
        // which this method does not catch.
        CCValueHelper helper = (CCValueHelper) instance;
        CCValueHelperRegistry.getInstance().registerHelper(instance.getClass().getName(),
                                                           helper,
                                                           false);
        // The instance serves as both the helper and the value passed to it.
        return helper.toRepresentation(instance, parent);
    }

    public Object toInstanceValue(Class cls,
                                  CCValue representation) throws CCValueException {
        if (cls == null) {
            cls = representation.getJavaType();
        }
        try {
            // newInstance needs an accessible no-argument constructor. Failures here, including a
            // failed cast, fall into the Throwable branch below.
            CCValueHelper helper = (CCValueHelper) cls.newInstance();
            CCValueHelperRegistry.getInstance().
                registerHelper(cls.getName(), helper, false);
            return helper.toInstanceValue(cls, representation);
        } catch (CCValueException e) {
            // The helper's own CCValueException is rethrown unchanged, so it is not wrapped a
            // second time.
            throw e;
        } catch (Throwable e) {
            // Only the class name, exception type and message survive the wrapping. The original
            // exception is not attached as a cause.
            throw new CCValueException(new StringBuffer().
                append("failed to use class as own helper to get instance value (class=").
                append(cls == null ? "[null]" : cls.getName()).
                append("): ").
                append(e.getClass().getName()).
                append(": ").
                append(e.getMessage()).
                toString());
        }
    }
}
