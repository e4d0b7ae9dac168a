/*
 * Parses the LocalVariableTable attribute into LocalVariable records, each made of five 16-bit
 * fields read in stream order. Each record keeps the constant pool so getName can resolve the name
 * index on demand. The descriptor index is exposed only as a raw number.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class LocalVariableTable extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "LocalVariableTable";

    /**
     * The variable is live over bytecode offsets from startPC up to, but not including, startPC +
     * length, and index is its local-variable slot.
     */
    public static final class LocalVariable extends ConstantPoolUser {
	private int startPC;
	private int length;
	private int nameIndex;
	private int descriptorIndex;
	private int index;

	LocalVariable(ConstantPool constantPool, int startPC, int length,
		int nameIndex, int descriptorIndex, int index) {
	    super(constantPool);

	    this.startPC = startPC;
	    this.length = length;
	    this.nameIndex = nameIndex;
	    this.descriptorIndex = descriptorIndex;
	    this.index = index;
	}

	public int getStartPC() {
	    return startPC;
	}

	public int getLength() {
	    return length;
	}

	public int getNameIndex() {
	    return nameIndex;
	}

	public String getName() {
	    // Any entry type is accepted and turned into text through toString. If getConstant returns
	    // null here, this throws NullPointerException.
	    return getConstantPool().getConstant(nameIndex).toString();
	}

	public int getDescriptorIndex() {
	    return descriptorIndex;
	}

	public int getIndex() {
	    return index;
	}
    }

    private LocalVariable[] localVariables;

    LocalVariableTable(ConstantPool constantPool, LocalVariable[] localVariables) {
	super(constantPool);

	this.localVariables = localVariables;
    }

    public LocalVariable[] getLocalVariables() {
	return localVariables;
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	int len = di.readUnsignedShort();
	LocalVariable[] localVariables = new LocalVariable[len];

	for (int i = 0; i < len; i++) {
	    // Each record is ten bytes, read as startPC, length, name, descriptor and slot. For
	    // example, len 3 consumes 30 bytes after the count.
	    int startPC = di.readUnsignedShort();
	    int length = di.readUnsignedShort();
	    int nameIndex = di.readUnsignedShort();
	    int descriptorIndex = di.readUnsignedShort();
	    int index = di.readUnsignedShort();

	    localVariables[i] = new LocalVariable(constantPool, startPC, length,
		    nameIndex, descriptorIndex, index);
	}

	return new LocalVariableTable(constantPool, localVariables);
    }
}
