/*
 * Parses the LineNumberTable attribute into an array of plain (startPC, lineNumber) pairs kept in
 * stream order. read takes a 16-bit entry count, then four bytes per entry. Unlike the other
 * records, the entries hold no pool reference, because both values are used as they are.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class LineNumberTable extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "LineNumberTable";

    /**
     * Immutable pair of a bytecode offset and a source line number, each in 0 to 65535.
     */
    public static final class LineNumberTableEntry {
	private int startPC;
	private int lineNumber;

	public LineNumberTableEntry(int startPC, int lineNumber) {
	    this.startPC = startPC;
	    this.lineNumber = lineNumber;
	}

	public int getStartPC() {
	    return startPC;
	}

	public int getLineNumber() {
	    return lineNumber;
	}
    }

    private LineNumberTableEntry[] lineNumberTableEntries;

    LineNumberTable(ConstantPool constantPool,
	    LineNumberTableEntry[] lineNumberTableEntries) {
	super(constantPool);

	this.lineNumberTableEntries = lineNumberTableEntries;
    }

    public LineNumberTableEntry[] getLineNumberTableEntries() {
	return lineNumberTableEntries;
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	int lineNumberTableLength = di.readUnsignedShort();
	LineNumberTableEntry[] entries = new LineNumberTableEntry[lineNumberTableLength];

	// Example: a length of 2 consumes eight more bytes and could yield the entries (0, 10) and (4,
	// 11).
	for (int i = 0; i < lineNumberTableLength; i++) {
	    int startPC = di.readUnsignedShort();
	    int lineNumber = di.readUnsignedShort();

	    entries[i] = new LineNumberTableEntry(startPC, lineNumber);
	}

	return new LineNumberTable(constantPool, entries);
    }
}
