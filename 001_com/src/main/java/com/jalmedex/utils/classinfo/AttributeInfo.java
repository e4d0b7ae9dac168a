package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * An attribute of a class, field, method or Code attribute. Code and LocalVariableTable are read
 * into their own classes; any other attribute keeps its name and raw bytes.
 */
public abstract class AttributeInfo extends ConstantPoolUser {

    private static final class Other extends AttributeInfo {
        private final String name;
        private final byte[] info;

        Other(ConstantPool constantPool, String name, byte[] info) {
            super(constantPool);
            this.name = name;
            this.info = info;
        }

        public String getAttributeName() {
            return name;
        }
    }

    public AttributeInfo(ConstantPool constantPool) {
        super(constantPool);
    }

    public abstract String getAttributeName();

    public static AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
        int attributeNameIndex = in.readUnsignedShort();
        int length = in.readInt();
        String name = constantPool.getConstant(attributeNameIndex).toString();
        if (Code.ATTRIBUTE_NAME.equals(name))
            return Code.read(in, constantPool);
        if (LocalVariableTable.ATTRIBUTE_NAME.equals(name))
            return LocalVariableTable.read(in, constantPool);
        byte[] info = new byte[length];
        in.readFully(info);
        return new Other(constantPool, name, info);
    }
}
