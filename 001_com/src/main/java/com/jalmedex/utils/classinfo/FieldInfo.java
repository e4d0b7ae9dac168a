package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * A field entry of a class file, laid out as a method entry is: access flags, name and
 * descriptor indices, then its attributes. Only read past; ClassInfo keeps the methods' names.
 */
public class FieldInfo extends ConstantPoolUser {

    FieldInfo(ConstantPool constantPool) {
        super(constantPool);
    }

    static FieldInfo read(DataInput in, ConstantPool constantPool) throws IOException {
        in.readUnsignedShort();  // access flags
        in.readUnsignedShort();  // name index
        in.readUnsignedShort();  // descriptor index
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            AttributeInfo.read(in, constantPool);
        }
        return new FieldInfo(constantPool);
    }
}
