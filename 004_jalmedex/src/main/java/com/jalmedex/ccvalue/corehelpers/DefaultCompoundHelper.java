/*
 * Chooses, per object class, between a JavaBeanHelper and a ReflectionHelper, and hands conversion
 * in both directions to the one chosen. JavaBeanHelper is used only when a class named after the
 * target plus the suffix BeanInfo can be loaded. The nojavabean feature flag, when explicitly set
 * and active, forces ReflectionHelper regardless. After choosing, both directions register the
 * chosen helper in the CCValueHelperRegistry under the class name before delegating.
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
 * standard ccvalue helper for serialization and deserialization of
 * a compoundvalue object to and from a class according to the
 * the java bean conventions
 */
public class DefaultCompoundHelper
    implements CCValueHelper
{

    // logging and debugging stuff

    public static final String MODULE = "common.ccvalue.corehelpers.DefaultCompoundHelper";

    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    protected static final Logger logger = LogControl.getLogger(MODULE);

    public static final String FEATURE_NOJAVABEAN = "feature/serialization/nojavabean";
    /**
     * The flag takes effect only when it is both explicit and active; otherwise the BeanInfo check
     * decides.
     */
    private static final DebugFlag featureNoJavaBean = DebugControl.getDebugFlag(FEATURE_NOJAVABEAN);

    /**
     * Both delegates are single shared instances used by every call and every class.
     */
    private static final CCValueHelper reflectionHelper = new ReflectionHelper();

    private static final CCValueHelper javaBeanHelper = new JavaBeanHelper();

    // CCValueHelper interface methods

    public Object toInstanceValue (Class cls, CCValue ccvalue)
        throws CCValueException
    {
        // Without a class from the caller, the value's own Java type is required; the error
        // message names the value.
        if (cls == null) {
            cls = ccvalue.getJavaType();
            if (cls == null) {
                throw new CCValueException("missing type information for '" + ccvalue.getName() + "'");
            }
        }

        CCValueHelper result = getHelperForClass(cls);

        // register this helper for all time
        CCValueHelperRegistry.getInstance().registerHelper(cls.getName(), result, false);

        // now delegate the call
        return result.toInstanceValue(cls, ccvalue);
    }

    public CCValue toRepresentation (Object instance,
                                     CCValueProvider provider)
        throws CCValueException
    {
        CCValue result;
        // A null instance gets the provider's null value without choosing or registering any
        // helper.
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            Class cls = instance.getClass();
            CCValueHelper helper = getHelperForClass(cls);
            // register this helper for all time
            CCValueHelperRegistry.getInstance().registerHelper(cls.getName(), helper, false);
            result = helper.toRepresentation(instance, provider);
        }

        return result;
    }


    /**
     * For example, class a.B leads to loading a.BBeanInfo through B's class loader. If that
     * succeeds JavaBeanHelper is chosen, otherwise ReflectionHelper.
     */
    protected CCValueHelper getHelperForClass(Class cls)
    {
        CCValueHelper result;
        if (featureNoJavaBean.isExplicit() && featureNoJavaBean.isActive()) {
            // set explicitly false
            result = reflectionHelper;
        }
        else {
            Class beanInfoClass = null;
            try {
                logger.debug("getting classloader for class: " + (cls == null ? null : cls.getName()));
                ClassLoader cl = cls.getClassLoader();
                if (cl == null) {
                    // for builtin resources like java.util.Date the classloader is null
                    // which means the system classloader
                    cl = Thread.currentThread().getContextClassLoader();
                }
                // Only ClassNotFoundException is swallowed; other loading errors propagate to the
                // caller.
                beanInfoClass = cl.loadClass(cls.getName() + "BeanInfo");
            }
            catch (ClassNotFoundException e) { }

            result = (beanInfoClass == null ? reflectionHelper : javaBeanHelper);
        }

        if (DEBUG.isActive()) {
            logger.debug("using " + (result == reflectionHelper ? "ReflectionHelper" : "JavaBeanHelper") + " for class " + cls.getName());
        }

        return result;
    }


}
