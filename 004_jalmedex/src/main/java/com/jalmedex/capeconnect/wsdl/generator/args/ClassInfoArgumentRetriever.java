package com.jalmedex.capeconnect.wsdl.generator.args;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ClassInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.MethodInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;

/**
 * Implementation of the ArgumentRetriever interface for retrieving method
 * argument names from the CapeConnect classinfo package.
 */
class ClassInfoArgumentRetriever implements ArgumentRetriever {
    /** Module name */
    private static String MODULE = "ClassInfoArgumentRetriever";

    /** Logger instance. */
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /** No-arguments constructor required as mentioned in the interface. */
    ClassInfoArgumentRetriever() {
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever#getArgumentNames(java.lang.reflect.Method)
     */
    public String[] getArgumentNames(Method method) {
        // Uses the declaring class, so an inherited method is looked up in the class file that
        // actually declares it.
        return getArgumentNames(method, method.getDeclaringClass());
    }

    /**
     * Given a <code>java.lang.relect.Method</code> instance and a
     * <code>java.lang.Class</code> instance, obtain an array of argument
     * names that correspond to the method's argument types. In addition, the
     * <code>Class</code> instance may help to correctly retrieve the names
     * if the method was inherited.
     * 
     * @param method The method for which parameter names are required. Must not
     *        be null.
     * @param c The class containing the provided method. Must not be null.
     * @return An array of Strings, one for each parameter or null if the
     *         implementer was unable to determine the parameter names.
     */
    public String[] getArgumentNames(Method method, Class c) {
        String[] names = null;
        ClassInfo classInfo;
        try {
            // Reads the .class resource through c's class loader. Any failure to locate or parse
            // it lands in the catch below.
            classInfo = ClassInfo.readClass(c);
            // Null when c does not itself declare the method. The following call then fails and
            // the result becomes null.
            MethodInfo methodInfo = classInfo.getMethodInfo(method);
            names = methodInfo.getMethodDescriptor().getArgNames();

        } catch (Exception e) {
            // Every failure is reported as null, as the interface requires, rather than thrown.
            logger.error("While loading class info", e);
            names = null;
        }
        return names;
    }
}
