/*
 * Parses the InnerClasses attribute into an array of InnerClass records, each built from four
 * 16-bit values read in a fixed order. Each record keeps the constant pool, so its getters resolve
 * indexes only when called. Class entries are cast to ConstantClassInfo, and the inner name is
 * taken from the indexed entry's toString.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

public class InnerClasses extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "InnerClasses";

    /**
     * One table record. Three fields are pool indexes, and innerAccessFlags is a raw bit mask kept
     * exactly as read.
     */
    public static final class InnerClass extends ConstantPoolUser {
	private int innerClassInfoIndex;
	private int outerClassInfoIndex;
	private int innerNameIndex;
	private int innerAccessFlags;

	InnerClass(ConstantPool constantPool, int innerClassInfoIndex,
		int outerClassInfoIndex, int innerNameIndex, int innerAccessFlags) {
	    super(constantPool);

	    this.innerClassInfoIndex = innerClassInfoIndex;
	    this.outerClassInfoIndex = outerClassInfoIndex;
	    this.innerNameIndex = innerNameIndex;
	    this.innerAccessFlags = innerAccessFlags;
	}

	public int getInnerClassInfoIndex() {
	    return innerClassInfoIndex;
	}

	public ConstantClassInfo getInnerClassInfo() {
	    // A non-null entry of any other type at this index makes the cast throw
	    // ClassCastException.
	    return (ConstantClassInfo) getConstantPool().getConstant(
		    innerClassInfoIndex);
	}

	public int getOuterClassInfoIndex() {
	    return outerClassInfoIndex;
	}

	public ConstantClassInfo getOuterClassInfo() {
	    return (ConstantClassInfo) getConstantPool().getConstant(
		    outerClassInfoIndex);
	}

	public int getInnerNameIndex() {
	    return innerNameIndex;
	}

	public String getInnerName() {
	    // If getConstant returns null for this index, the toString call throws
	    // NullPointerException.
	    return getConstantPool().getConstant(innerNameIndex).toString();
	}

	public int getInnerAccessFlags() {
	    return innerAccessFlags;
	}
    }

    private InnerClass[] classes;

    InnerClasses(ConstantPool constantPool, InnerClass[] classes) {
	super(constantPool);

	this.classes = classes;
    }

    public InnerClass[] getClasses() {
	return classes;
    }

    public String getAttributeName() {
	return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool)
	    throws IOException {
	// An unsigned count, so 0 to 65535 records. A count of zero reads nothing more.
	int numberOfClasses = di.readUnsignedShort();
	InnerClass[] classes = new InnerClass[numberOfClasses];

	for (int i = 0; i < numberOfClasses; i++) {
	    // Each record is eight bytes, read as inner, outer, name and flags. Reordering these reads
	    // would shift every later value in the stream.
	    int innerInfoIndex = di.readUnsignedShort();
	    int outerInfoIndex = di.readUnsignedShort();
	    int innerNameIndex = di.readUnsignedShort();
	    int innerAccessFlags = di.readUnsignedShort();

	    classes[i] = new InnerClass(constantPool, innerInfoIndex,
		    outerInfoIndex, innerNameIndex, innerAccessFlags);
	}

	return new InnerClasses(constantPool, classes);
    }
}
