/*
 * Represents the Deprecated marker attribute, which has no body. read consumes no bytes from the
 * stream and only attaches the constant pool.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class Deprecated extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "Deprecated";

    public Deprecated(ConstantPool constantPool) {
	super(constantPool);
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	return new Deprecated(constantPool);
    }
}
