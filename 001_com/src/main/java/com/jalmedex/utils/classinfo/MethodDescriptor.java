/*
 * Parses a method's descriptor from the constant pool into a return type and argument types. It
 * then names each argument from the LocalVariableTable inside the method's Code attribute, using
 * "argN" where no name is found. The parsed arrays are filled once in the constructor and returned
 * by the getters. toString joins them into a Java-like signature.
 */
package com.jalmedex.utils.classinfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class MethodDescriptor extends ConstantPoolUser {
    private static final String[] NO_STRINGS = new String[0];

    private MethodInfo methodInfo;
    private String returnType;
    private String[] argTypes = NO_STRINGS;
    private String[] friendlyArgTypes = NO_STRINGS;
    private String[] argNames = NO_STRINGS;

    public MethodDescriptor(MethodInfo methodInfo) {
        super(methodInfo.getConstantPool());
        this.methodInfo = methodInfo;
        String methodDescriptor = getConstantPool().getConstant(methodInfo.getDescriptorIndex()).toString();
        // For a descriptor such as "(IJ)V", args becomes "IJ" and ret becomes "V"; returnType
        // stays null only when nothing follows ')'.
        int closeBracket = methodDescriptor.indexOf(')');
        String args = methodDescriptor.substring(1, closeBracket);
        String ret = methodDescriptor.substring(closeBracket+1);
        if (!"".equals(ret)) {
            this.returnType = ret;
        }
        if (!"".equals(args)) {
            List argList = new ArrayList();
            // Each pass cuts the returned type's length off the front of args, so the loop relies
            // on typeFromString returning a non-empty leading piece of args.
            while (args.length() > 0) {
                String type = ClassInfoUtils.typeFromString(args);
                argList.add(type);
                args = args.substring(type.length());
            }
            argTypes = (String[])argList.toArray(new String[argList.size()]);
            LocalVariableTable.LocalVariable[] localVariables = getLocalVariables(methodInfo);
            this.argNames = new String[argTypes.length];
            this.friendlyArgTypes = new String[argTypes.length];
            // non-static methods keep 'this' in local variable slot 0
            int index = (methodInfo.getAccessFlags() & Modifier.STATIC) == 0 ? 1 : 0;
            for (int i=0; i<this.argTypes.length; i++) {
                this.friendlyArgTypes[i] = ClassInfoUtils.typeToFriendlyName(argTypes[i]);
                if (localVariables != null) {
                    for (int v=0; v<localVariables.length; v++) {
                        // Parameters are live from method entry, so only variables whose scope
                        // starts at pc 0 and whose slot equals the expected slot are matched.
                        if (localVariables[v].getStartPC() == 0 && index == localVariables[v].getIndex()) {
                            this.argNames[i] = localVariables[v].getName();
                            // long and double fill two slots: for an instance method (long a, int
                            // b), a is in slot 1 and b in slot 3.
                            index += "long".equals(friendlyArgTypes[i]) || "double".equals(friendlyArgTypes[i]) ? 2 : 1;
                            break;
                        }
                    }
                }
                // Used when there is no table or no matching entry, giving e.g. "arg0".
                if (this.argNames[i] == null) this.argNames[i] = "arg" + i;
            }
        }

    }

    public String getReturnType() {
        return returnType;
    }
    public String[] getArgTypes() {
        return argTypes;
    }
    public String[] getFriendlyArgTypes() {
        return friendlyArgTypes;
    }
    public String[] getArgNames() {
        return argNames;
    }
    public int getArgCount() {
        return argTypes.length;
    }
    /**
     * Takes the first Code attribute, then the first LocalVariableTable among its attributes, and
     * returns null when the method has no attributes, no Code or no table.
     */
    private LocalVariableTable.LocalVariable[] getLocalVariables(MethodInfo methodInfo) {
        AttributeInfo[] attributes = methodInfo.getAttributes();
        if (attributes == null) return null;
        Code code = null;
        for (int i=0; i<attributes.length; i++) {
            if (attributes[i] instanceof Code) {
                code = (Code)attributes[i];
                break;
            }
        }
        if (code==null) return null;
        attributes = code.getAttributes();
        LocalVariableTable table = null;
        for (int i=0; i<attributes.length; i++) {
            if (attributes[i] instanceof LocalVariableTable) {
                table = (LocalVariableTable)attributes[i];
                break;
            }
        }
        if (table==null) return null;
        return table.getLocalVariables();
    }

    /**
     * Prints e.g. "type name( t1 n1, t2 n2 );", with "void" when returnType is null. Constructors
     * print "Constructor(" with no return type. A method with no arguments ends in "( );".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(128);
        boolean isConstructor = "<init>".equals(methodInfo.getName());
        if (!isConstructor) {
            if (returnType == null) {
                buffer.append("void");
            } else {
                buffer.append(ClassInfoUtils.typeToFriendlyName(returnType));
            }
            buffer.append(' ').append(methodInfo.getName()).append('(');
        } else {
            buffer.append("Constructor(");
        }
        String comma = " ";
        for (int i=0; i<this.argTypes.length; i++) {
            buffer.append(comma).append(ClassInfoUtils.typeToFriendlyName(argTypes[i]))
                    .append(' ').append(argNames[i]);
            comma = ", ";
        }
        buffer.append(" );");
        return buffer.toString();
    }
}
