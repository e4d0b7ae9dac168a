package com.jalmedex.capeconnect.wsdl.generator.args;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.classinfo.ClassInfo;
import com.jalmedex.utils.classinfo.MethodInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the ArgumentRetriever that uses the ClassInfo classes
 * to get method arguments names for a given method. Class metadata is cached
 * per class.
 */
class ClassInfoArgumentRetriever implements ArgumentRetriever {

    private static String MODULE = "ClassInfoArgumentRetriever";
    protected static final Logger logger = LogControl.getLogger(MODULE);
    /**
     * Keyed by Class and static, so all instances share it. Entries are never removed.
     */
    private static final Map cache = new HashMap();

    public ClassInfoArgumentRetriever() {
    }

    /**
     * Get the method arguments for a given method
     * @param method to get arguments for parameter names.
     * @return array of parameter names in order they're declared on the method. NULL is returned if the array could not be generated
     */
    public String[] getArgumentNames(Method method) {
        // Reads metadata from the declaring class. Use the two-argument form to read it from a
        // concrete subclass.
        return getArgumentNames(method,method.getDeclaringClass());
    }

    /**
     * Get the method arguments for a given method with a specified concrete class
     * @param method to get arguments for parameter names.
     * @param c the class implementing the method to retrieve argument names
     * @return array of parameter names in order they're declared on the method. NULL is returned if the array could not be generated
     */
    public String[] getArgumentNames(Method method, Class c) {
        ClassInfo classInfo = (ClassInfo) cache.get(c);

        if (classInfo == null) {
            try {
                classInfo = ClassInfo.readClass(c);
                // Only successful reads are cached, so a class that failed is read again on the
                // next call.
                cache.put(c,classInfo);
            } catch (IOException e) {
                logger.warning("failed getting class metadata for '" + c.getName() + "'. Reason: " + e.getMessage());
            }
        }
        String names[] = null;
        if (classInfo != null) {
            // Any exception during the method lookup is logged, and null is returned instead of
            // names.
            try {
                MethodInfo methodInfo = classInfo.getMethodInfo(method);
                names = methodInfo.getMethodDescriptor().getArgNames();
            } catch (Exception e) {
                logger.warning("Failed retrieving method argument names for method '" + method.getName() + "' in class '" + c.getName() + "'. Reason: " + e.getMessage());
            }
        }
        return names;
    }
}
