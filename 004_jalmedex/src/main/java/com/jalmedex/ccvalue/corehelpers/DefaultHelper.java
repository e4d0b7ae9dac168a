/*
 * Picks the real helper for a conversion and forwards the call to it. Array classes and array
 * instances go to the helper registered for ArrayValue. Other instances go to the CompoundValue
 * helper, and other target classes go to the helper registered for the representation's own class.
 * The chosen helper is then registered under the Java class name, so later registry lookups for
 * that class reach it directly instead of coming back here.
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
 * A default value helper which delegates all calls to real
 * helpers based on whether the target class is an array or not 
 */
public class DefaultHelper
    implements CCValueHelper
{

    /**
     * Keys both the debug flag and the logger used below.
     */
    private static final String MODULE = "common.ccvalue.corehelpers.DefaultHelper";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    private static final Logger logger = LogControl.getLogger(MODULE);

    // CCValueHelper interface methods
    
    public  Object toInstanceValue(Class cls, CCValue representation)
        throws CCValueException
    {
        CCValueHelper helper;
        CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance();
        if (cls != null && cls.isArray()) {
            helper = registry.getHelper(com.jalmedex.ccvalue.ArrayValue.class,
                                        true);
        }
        else {
            // The lookup follows the representation's runtime class, so on this path a null
            // representation cannot be handled.
            helper = registry.getHelper(representation.getClass(), true);
        }
        
        if (cls != null) {
            // A null cls registers nothing, since there is no class name to key the helper on.
            registry.registerHelper(cls.getName(), helper, true);
        }
        
        if (DEBUG.isActive()) {
            logger.debug("toInstanceValue(class=" + cls +
                         " representation value=[" + representation +"]" +
                         " type=" + (representation == null ? "(null)" : representation.getClass().getName()) +
                         " delegateHelper=" + helper.getClass().getName()
                         );
        }
        return helper.toInstanceValue(cls, representation);
    }
    
    public  CCValue toRepresentation(Object instance,
                                     CCValueProvider provider)
        throws CCValueException
    {
        CCValue result = null;
        CCValueHelper helper = null;

        if (instance == null) {
            // Null needs no helper: the provider supplies its own null representation.
            result = provider.getNullValue();
        }
        else {
            // call different helpers if we get array
            CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance();
            if (instance.getClass().isArray()) {
                helper = registry.getHelper(com.jalmedex.ccvalue.ArrayValue.class,
                                            false);
            }
            else {
                helper = registry.getHelper(com.jalmedex.ccvalue.CompoundValue.class,
                                            false);
            }
            
            // Whenever instance is non-null, result is still null here, so this block always runs
            // on that path.
            if (result == null) {
                // If the registry answers with another DefaultHelper, delegating would come
                // straight back here and recurse without end, so the call fails instead.
                if (helper.getClass() == getClass()) {
                    throw new CCValueException("helper loop for type " + instance.getClass().getName());
                }
                // register fell through the registry - register this 
                // helper as the best choice for the rest of the time.
                registry.registerHelper(instance.getClass().getName(),
                                        helper,
                                        true);
                
                result = helper.toRepresentation(instance, provider);
            }
        }


        return result;
    }

}
