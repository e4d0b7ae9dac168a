package com.jalmedex.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the public method of a class that a call by name, with given arguments, is meant for.
 * <p>
 * Without signatures, a method matches when its name is right and its leading parameters accept
 * the given argument types in order; at most maxUnmatched further parameters may be left without
 * an argument. With signatures (taken from the service description), the signature for the
 * method name gives the parameter names in order, and the given arguments are matched to the
 * parameters by name.
 * <p>
 * The result gives, per method parameter, the type of the argument matched to it, or null for a
 * parameter no argument was matched to.
 */
public class MethodFinder
{
    private final Class methodClass;
    private final MethodSignature[] signatures;

    /**
     * @param cls the class whose public methods are searched
     * @param signatures the known signatures of its methods, or null to match by type only
     */
    public MethodFinder(Class cls, MethodSignature[] signatures)
    {
        this.methodClass = cls;
        this.signatures = signatures;
    }

    public Class getMethodClass()
    {
        return methodClass;
    }

    /**
     * Finds a method by name with numParams parameters, or with up to maxUnmatched more.
     * A method with fewer extra parameters is preferred.
     *
     * @throws NoSuchMethodException if no method fits
     */
    public MethodCallInfo findMethod(String methodName, int numParams, int maxUnmatched)
        throws NoSuchMethodException
    {
        Method[] methods = methodClass.getMethods();
        for (int extra = 0; extra <= maxUnmatched; extra++) {
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (m.getName().equals(methodName)
                    && m.getParameterTypes().length == numParams + extra) {
                    Class[] types = m.getParameterTypes();
                    Class[] argTypes = new Class[types.length];
                    System.arraycopy(types, 0, argTypes, 0, numParams);
                    return new MethodCallInfo(m, argTypes);
                }
            }
        }
        throw new NoSuchMethodException("no method " + methodClass.getName() + "."
                                        + methodName + " with " + numParams + " parameters");
    }

    /**
     * Finds the method for a call with the given argument names and types. A null name or type
     * stands for an argument whose name or type is not known; a null type matches any
     * non-primitive parameter.
     *
     * @throws NoSuchMethodException if no method fits
     */
    public MethodCallInfo findMethod(String methodName, String[] argNames, Class[] argTypes,
                                     int maxUnmatched)
        throws NoSuchMethodException
    {
        if (signatures != null) {
            for (int i = 0; i < signatures.length; i++) {
                MethodSignature sig = signatures[i];
                if (methodName.equals(sig.getMethodName())) {
                    MethodCallInfo result = matchSignature(sig, argNames, argTypes, maxUnmatched);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        Method[] methods = methodClass.getMethods();
        for (int extra = 0; extra <= maxUnmatched; extra++) {
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                Class[] types = m.getParameterTypes();
                if (!m.getName().equals(methodName) || types.length != argTypes.length + extra) {
                    continue;
                }
                Class[] matched = new Class[types.length];
                boolean ok = true;
                for (int p = 0; p < argTypes.length && ok; p++) {
                    ok = accepts(types[p], argTypes[p]);
                    matched[p] = types[p];
                }
                if (ok) {
                    return new MethodCallInfo(m, matched);
                }
            }
        }
        throw new NoSuchMethodException("no method " + methodClass.getName() + "." + methodName
                                        + " accepts " + argTypes.length + " given arguments");
    }

    /**
     * Matches the arguments to the parameters of the signature by name. The arguments keep their
     * order: each is matched to the next parameter of its name. Null if the arguments do not fit.
     */
    private MethodCallInfo matchSignature(MethodSignature sig, String[] argNames,
                                          Class[] argTypes, int maxUnmatched)
    {
        String[] paramNames = sig.getParamNames();
        Method m = sig.getMethod();
        if (m == null || paramNames == null) {
            return null;
        }
        Class[] types = m.getParameterTypes();
        if (paramNames.length != types.length) {
            return null;
        }
        Class[] matched = new Class[types.length];
        int param = 0;
        for (int a = 0; a < argTypes.length; a++) {
            String name = argNames == null ? null : argNames[a];
            while (param < paramNames.length && name != null && !name.equals(paramNames[param])) {
                param++;
            }
            if (param >= paramNames.length || !accepts(types[param], argTypes[a])) {
                return null;
            }
            matched[param] = types[param];
            param++;
        }
        int unmatched = types.length - argTypes.length;
        if (unmatched > maxUnmatched) {
            return null;
        }
        return new MethodCallInfo(m, matched);
    }

    private static boolean accepts(Class paramType, Class argType)
    {
        if (argType == null) {
            return !paramType.isPrimitive();
        }
        if (paramType.isAssignableFrom(argType)) {
            return true;
        }
        // a wrapper value is passed to a primitive parameter and the reverse
        return TypeUtils.getWrapperOrPrimitive(paramType) == argType
            || TypeUtils.getWrapperOrPrimitive(argType) == paramType;
    }

    /**
     * The method found for a call, and per parameter the type of the argument matched to it
     * (null where no argument was matched).
     */
    public static class MethodCallInfo
    {
        private final Method method;
        private final Class[] argTypes;

        MethodCallInfo(Method method, Class[] argTypes)
        {
            this.method = method;
            this.argTypes = argTypes;
        }

        public Method getMethod()
        {
            return method;
        }

        public Class[] getArgTypes()
        {
            return argTypes;
        }
    }

    /**
     * A method of a class as a service describes it: its name, parameter types and parameter
     * names in order.
     */
    public static class MethodSignature
    {
        private final String methodName;
        private final String[] paramNames;
        private final Method method;

        /**
         * @param cls the class that has the method
         * @param methodName the method name
         * @param paramTypes the parameter types; null, or null entries, when not known
         * @param paramNames the parameter names in order, or null
         */
        public MethodSignature(Class cls, String methodName, Class[] paramTypes,
                               String[] paramNames)
        {
            this.methodName = methodName;
            this.paramNames = paramNames;
            this.method = lookup(cls, methodName, paramTypes, paramNames);
        }

        /**
         * The public method of that name whose parameter count equals the names count and whose
         * parameters accept the known types; null if none does.
         */
        private static Method lookup(Class cls, String name, Class[] types, String[] names)
        {
            int count = names != null ? names.length : (types != null ? types.length : -1);
            Method[] methods = cls.getMethods();
            List found = new ArrayList();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                Class[] params = m.getParameterTypes();
                if (!m.getName().equals(name) || (count >= 0 && params.length != count)) {
                    continue;
                }
                boolean ok = true;
                for (int p = 0; types != null && p < types.length && p < params.length && ok; p++) {
                    ok = types[p] == null || accepts(params[p], types[p]);
                }
                if (ok) {
                    found.add(m);
                }
            }
            return found.isEmpty() ? null : (Method)found.get(0);
        }

        String getMethodName()
        {
            return methodName;
        }

        String[] getParamNames()
        {
            return paramNames;
        }

        Method getMethod()
        {
            return method;
        }
    }
}
