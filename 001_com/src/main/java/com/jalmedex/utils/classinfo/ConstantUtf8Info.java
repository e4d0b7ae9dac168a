package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * A CONSTANT_Utf8 entry: names, descriptors and attribute names.
 */
public class ConstantUtf8Info extends ConstantInfo {
    public static final int TAG = ConstantPool.UTF8;

    private final String string;

    public ConstantUtf8Info(ConstantPool constantPool, String string) {
        super(constantPool, TAG);
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public String toString() {
        return string;
    }

    /** The class file form is the length-prefixed modified UTF-8 that DataInput.readUTF reads. */
    public static ConstantUtf8Info read(DataInput di, ConstantPool constantPool) throws IOException {
        return new ConstantUtf8Info(constantPool, di.readUTF());
    }
}
