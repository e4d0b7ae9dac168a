/*
 * Recovers a method's parameter names by reading the local variable table from its class file
 * through the serp bytecode library. Both public lookups end in the two-argument version. It loads
 * the class into the instance's Project, finds the declared method by name and parameter types,
 * and maps local variable slots to names. Null input, a method with no parameters, or a missing
 * class, method, code or table all return null, and any exception is logged and also returns null.
 */
package com.jalmedex.capeconnect.wsdl.generator.args;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;
import java.util.Vector;

import serp.bytecode.BCClass;
import serp.bytecode.BCMethod;
import serp.bytecode.Code;
import serp.bytecode.LocalVariable;
import serp.bytecode.LocalVariableTable;
import serp.bytecode.Project;

/**
 * Implementation of ArgumentRetriever utilising the SerpByteCode project
 * (http://serp.sourceforge.net) to extract argument names.
 * 
 * <p>
 * Argument name information is extracted directly from the class file.
 * </p>
 * 
 * @see com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever
 */
public class SerpArgumentRetriever implements ArgumentRetriever {
    /** Class name */
    private static String MODULE = "SerpArgumentRetriever";

    /** Logger */
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /* Project instance to allow class loading and Serp-based retrieval */
    private Project project;

    /**
     * No-arguments constructor.
     */
    public SerpArgumentRetriever() {
        // One Project per instance; every lookup loads classes through it.
        project = new Project();
    }

    /*
     * @see ArgumentRetriever#getArgumentNames(Method)
     */
    public String[] getArgumentNames(Method method) {
        // Searches the declaring class, whose class file holds the method body.
        return getArgumentNames(method, method.getDeclaringClass());
    }

    /*
     * @see ArgumentRetriever#getArgumentNames(Method, Class)
     */
    public String[] getArgumentNames(Method method, Class c) {
        String[] argNames = null;

        try {
            if (method == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: method is null");
                }

                return null;
            }

            if (c == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cannot find argument names: class is null");
                }
                return null;
            }

            // The parameter types give both the number of names expected and the signature used to
            // pick the right overload from the bytecode.
            Class[] types = method.getParameterTypes();
            int numArgs = types.length;

            /* No names to find if there are no arguments in the method */
            if (numArgs == 0) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: no arguments");
                }
                return null;
            }

            /*
             * Load the class, check for existence, then obtain the relevant
             * method.
             */
            BCClass bcClass = project.loadClass(c.getName(), c
                    .getClassLoader());
            if (bcClass == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: cannot find class: "
                                    + c.getName());
                }
                return null;
            }
            // Name plus parameter types tells overloads apart; only methods declared in c are
            // searched, so an inherited method gives null here.
            BCMethod bcMethod = bcClass.getDeclaredMethod(method.getName(),
                    types);
            if (bcMethod == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: cannot find method: "
                                    + method);
                }
                return null;
            }

            /* Extracting code to obtain local variable information */
            Code code = bcMethod.getCode(false);
            // Abstract and native methods carry no code attribute, so there is nothing to read.
            if (code == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: cannot find code for method: "
                                    + method);
                }
                return null;
            }

            // The table is present only if the class was compiled with debug information; passing
            // false asks serp not to add one when it is absent.
            LocalVariableTable lvTable = code.getLocalVariableTable(false);
            if (lvTable == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Cannot find argument names: cannot find local variable table for method: "
                                    + method);
                }
                return null;
            }

            LocalVariable[] vars = lvTable.getLocalVariables();

            argNames = new String[numArgs];
            // Indexed by local variable slot number, so names land in slot order whatever order
            // the table lists them in.
            Vector tmp = new Vector();

            /* Find all arguments from vars list */
            for (int i = 0; i < vars.length; i++) {
                // Slot 0 of an instance method holds the receiver, which is not a parameter.
                if (!vars[i].getName().equals("this")) {
                    int index = vars[i].getLocal();
                    if (tmp.size() < (index + 1)) {
                        // Grows the vector so the slot index is addressable; slots with no name
                        // stay null.
                        tmp.setSize(index + 1);
                    }
                    tmp.setElementAt(vars[i].getName(), index);
                }
            }

            /* Populate argNames array */
            int argIndex = 0;
            // Parameters fill the lowest slots, so the first numArgs non-null entries are the
            // parameters. For instance foo(long a, String b) with a local c: this is slot 0, a
            // takes slots 1-2, b is 3, c is 4, so tmp is [null, a, null, b, c] and the result is
            // {a, b}.
            for (int k = 0; k < tmp.size(); k++) {
                if (tmp.elementAt(k) != null) {
                    argNames[(argIndex++)] = (String) tmp.elementAt(k);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found argument name [" + (argIndex - 1)
                                + "]: " + argNames[(argIndex - 1)]);
                    }

                    // Stops once every parameter position is filled, so later locals are never
                    // copied.
                    if (argIndex == numArgs) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the bytecode is logged and turned into a null result.
            logger.error("Cannot find argument names", e);
            argNames = null;
        }

        // If fewer named slots than parameters were found, the trailing entries remain null.
        return argNames;
    }
}
