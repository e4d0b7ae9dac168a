/*
 * Parses the Exceptions attribute into a plain array of constant-pool indexes. read reads a 16-bit
 * count, then that many 16-bit indexes, in stream order.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class Exceptions extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "Exceptions";

    private int[] exceptionIndexTable;

    public Exceptions(ConstantPool constantPool, int[] exceptionIndexTable) {
	super(constantPool);

	this.exceptionIndexTable = exceptionIndexTable;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this attribute.
     */
    public int[] getExceptionIndexTable() {
	return exceptionIndexTable;
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	// The count is unsigned, 0 to 65535. Zero gives an empty array and no further reads, and a
	// count of 3 consumes six more bytes.
	int count = di.readUnsignedShort();
	int[] exceptions = new int[count];

	for (int i = 0; i < count; i++) {
	    exceptions[i] = di.readUnsignedShort();
	}

	return new Exceptions(constantPool, exceptions);
    }
}
