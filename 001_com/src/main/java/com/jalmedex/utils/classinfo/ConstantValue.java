/*
 * Holds the ConstantValue attribute. read takes one unsigned 16-bit pool index from the stream,
 * and getConstantValue looks that index up in the shared pool on every call rather than caching
 * the entry.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class ConstantValue extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "ConstantValue";

    private int constantValueIndex;

    ConstantValue(ConstantPool constantPool, int constantValueIndex) {
	super(constantPool);

	this.constantValueIndex = constantValueIndex;
    }

    public int getConstantValueIndex() {
	return constantValueIndex;
    }

    public ConstantInfo getConstantValue() {
	return getConstantPool().getConstant(constantValueIndex);
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	// Consumes exactly two bytes, so the index lies in 0 to 65535.
	int constantValueIndex = di.readUnsignedShort();

	return new ConstantValue(constantPool, constantValueIndex);
    }
}
