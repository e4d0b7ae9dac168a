/*
 * Splits a method's descriptor text from the constant pool into a return type and argument types,
 * all inside the constructor. It then names each argument from the LocalVariableTable nested in
 * the method's Code attribute, or as arg0, arg1 and so on when none is found. The getters return
 * the arrays built there, and toString renders a Java-like signature from the same fields. A
 * method without arguments keeps the shared empty arrays.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.attributes.Code;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.attributes.LocalVariableTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the signature of a method.
 *
 */
public class MethodDescriptor extends ConstantPoolUser {
    /**
     * One shared zero-length array, so a method without arguments reports empty arrays rather than
     * null.
     */
    private static final String[] NO_STRINGS = new String[0];

    private MethodInfo methodInfo;

    /**
     * Null only when the descriptor has no text after ')'.
     */
    private String returnType;
    private String[] argTypes = NO_STRINGS;
    private String[] friendlyArgTypes = NO_STRINGS;
    private String[] argNames = NO_STRINGS;

    /**
     * Constructs a MethodDesciptor.
     */
    public MethodDescriptor(MethodInfo methodInfo) {
	super(methodInfo.getConstantPool());

	this.methodInfo = methodInfo;

	String methodDescriptor = getConstantPool()
		.getConstant(methodInfo.getDescriptorIndex()).toString();
	// The descriptor must start with '(' and contain ')'. For example, "(IJ)V" gives args "IJ" and
	// ret "V". Without ')', indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
	int closeBracket = methodDescriptor.indexOf(')');
	String args = methodDescriptor.substring(1, closeBracket);
	String ret = methodDescriptor.substring(closeBracket + 1);

	if (!"".equals(ret)) {
	    returnType = ret;
	}

	if (!"".equals(args)) {
	    List argList = new ArrayList();

	    while (args.length() > 0) {
		// Each pass cuts the returned token's length off the front of args, so the token must be a
		// non-empty prefix of args for the loop to advance.
		String type = ClassInfoUtils.typeFromString(args);

		argList.add(type);
		args = args.substring(type.length());
	    }

	    argTypes = (String[]) argList.toArray(new String[argList.size()]);

	    // Null when no table is found, which switches naming to the argN fallback below.
	    LocalVariableTable.LocalVariable[] localVariables = getLocalVariables(methodInfo);

	    argNames = new String[argTypes.length];
	    friendlyArgTypes = new String[argTypes.length];

	    // Non-static methods keep "this" in the first local variable slot.
	    int varPos = (methodInfo.getAccessFlags() & 8) == 0 ? 1
		    : 0;

	    // Example: an instance method, with static bit 8 clear, and two arguments takes names from
	    // table entries 1 and 2. A static one takes them from entries 0 and 1.
	    for (int i = 0; i < argTypes.length; i++) {
		friendlyArgTypes[i] = ClassInfoUtils
			.typeToFriendlyName(argTypes[i]);

		if (localVariables == null) {
		    argNames[i] = "arg" + i;
		} else {
		    // Entries are taken by their position in the table array, not by each entry's slot
		    // field. varPos advances once per argument.
		    argNames[i] = localVariables[varPos++].getName();
		}
	    }
	}
    }

    /**
     * Returns the return type for the method.
     */
    public String getReturnType() {
	return returnType;
    }

    /**
     * Returns an array of the arguments types for the method.
     */
    public String[] getArgTypes() {
	return argTypes;
    }

    /**
     * Returns an array if friendly names of the types for the arguments to the
     * method.
     */
    public String[] getFriendlyArgTypes() {
	return friendlyArgTypes;
    }

    /**
     * Returns the names of the arguments to the method.
     */
    public String[] getArgNames() {
	return argNames;
    }

    /**
     * How many arguments does the method take?
     */
    public int getArgCount() {
	return argTypes.length;
    }

    /**
     * Returns null if the method has no attributes, has no Code attribute, or its Code has no
     * LocalVariableTable. Only the first match at each level is used.
     */
    private LocalVariableTable.LocalVariable[] getLocalVariables(MethodInfo methodInfo) {
	AttributeInfo[] attributes = methodInfo.getAttributes();

	if (attributes == null) {
	    return null;
	}

	Code code = null;

	for (int i = 0; i < attributes.length; i++) {
	    if (attributes[i] instanceof Code) {
		code = (Code) attributes[i];

		break;
	    }
	}

	if (code == null) {
	    return null;
	}

	attributes = code.getAttributes();

	LocalVariableTable table = null;

	for (int i = 0; i < attributes.length; i++) {
	    if (attributes[i] instanceof LocalVariableTable) {
		table = (LocalVariableTable) attributes[i];

		break;
	    }
	}

	if (table == null) {
	    return null;
	}

	return table.getLocalVariables();
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer(128);

	// Constructors are recognised by the JVM name <init> and print as "Constructor(" with no
	// return type.
	boolean isConstructor = "<init>".equals(methodInfo.getName());

	// Print the return type.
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

	// Print the arguments.
	String comma = " ";

	// The first argument gets a leading space and later ones ", ". For example, types A and B
	// named x and y render as "( A x, B y );", and no arguments gives "( );".
	for (int i = 0; i < argTypes.length; i++) {
	    buffer.append(comma).append(
		    ClassInfoUtils.typeToFriendlyName(argTypes[i])).append(' ')
		    .append(argNames[i]);
	    comma = ", ";
	}

	buffer.append(" );");

	return buffer.toString();
    }
}
