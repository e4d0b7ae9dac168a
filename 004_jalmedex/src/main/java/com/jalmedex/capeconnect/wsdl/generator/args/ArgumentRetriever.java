package com.jalmedex.capeconnect.wsdl.generator.args;

import java.lang.reflect.Method;

/**
 * Interface defining operations for retrieving the arugment names of a given
 * <code>java.lang.reflect.Method</code>. Implementers must have a no parameter
 * constructor for use through the <code>ArgumentRetrieverFactory</code>.
 * 
 * @see java.lang.reflect.Method
 * @see ArgumentRetrieverFactory
 */
public interface ArgumentRetriever {
    /**
     * Given a <code>java.lang.relect.Method</code> instance, obtain an array
     * of argument names that correspond to the method's argument types
     * 
     * @param method The method for which parameter names are required. Must not
     *        be null.
     * @return An array of Strings, one for each parameter or null if the
     *         implementer was unable to determine the parameter names.
     */
    public String[] getArgumentNames(Method method);

    /**
     * Given a <code>java.lang.relect.Method</code> instance and a
     * <code>java.lang.Class</code> instance, obtain an array of argument
     * names that correspond to the method's argument types. In addition, the
     * <code>Class</code> instance may help to correctly retrieve the names
     * if the method was inherited.
     * 
     * @param method The method for which parameter names are required. Must not
     *        be null.
     * @param clazz The class containing the provided method. Must not be null.
     * @return An array of Strings, one for each parameter or null if the
     *         implementer was unable to determine the parameter names.
     */
    public String[] getArgumentNames(Method method, Class clazz);
}
