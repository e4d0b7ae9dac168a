/*
 * Represents a class reference in a class file's constant pool as the pool index of the class
 * name. getName resolves that index through the shared pool on every call, so the name entry must
 * be in the pool before getName runs.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a reference to a class.
 *
 */
public class ConstantClassInfo extends ConstantInfo {

    public static final int TAG = 7;
    private int nameIndex;

    public ConstantClassInfo(ConstantPool constantPool, int nameIndex) {
        super(constantPool, TAG);
        this.nameIndex = nameIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public String getName() {
        return getConstantPool().getConstant(nameIndex).toString();
    }

    /**
     * Consumes exactly two bytes, read as a big-endian unsigned name index in the range 0 to
     * 65535.
     */
    public static ConstantClassInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the nameIndex's entry already be read?
        return new ConstantClassInfo(constantPool, di.readUnsignedShort());
    }

}
