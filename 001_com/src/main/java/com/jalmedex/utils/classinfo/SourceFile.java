/*
 * Holds the SourceFile attribute. read takes one 16-bit pool index, and getSourceFile turns the
 * indexed pool entry into text through its toString on every call.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class SourceFile extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "SourceFile";

    private int sourceFileIndex;

    SourceFile(ConstantPool constantPool, int sourceFileIndex) {
	super(constantPool);

	this.sourceFileIndex = sourceFileIndex;
    }

    public int getSourceFileIndex() {
	return sourceFileIndex;
    }

    public String getSourceFile() {
	// Accepts any entry type, and the result is whatever that entry's toString gives.
	return getConstantPool().getConstant(sourceFileIndex).toString();
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	int sourceFileIndex = di.readUnsignedShort();

	return new SourceFile(constantPool, sourceFileIndex);
    }
}
