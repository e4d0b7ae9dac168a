package com.jalmedex.capeconnect.wsdl.generator.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * A field entry of a class file: access flags, name and descriptor (constant pool indices) and
 * its attributes.
 */
public class FieldInfo extends ConstantPoolUser {

    private final int accessFlags;
    private final int nameIndex;
    private final int descriptorIndex;
    private final AttributeInfo[] attributes;

    FieldInfo(ConstantPool constantPool, int accessFlags, int nameIndex, int descriptorIndex, AttributeInfo[] attributes) {
        super(constantPool);
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributes = attributes;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public String getName() {
        return getConstantPool().getConstant(nameIndex).toString();
    }

    public int getDescriptorIndex() {
        return descriptorIndex;
    }

    public String getDescriptor() {
        return getConstantPool().getConstant(descriptorIndex).toString();
    }

    public AttributeInfo[] getAttributes() {
        return attributes;
    }

    static FieldInfo read(DataInput in, ConstantPool constantPool) throws IOException {
        int accessFlags = in.readUnsignedShort();
        int nameIndex = in.readUnsignedShort();
        int descriptorIndex = in.readUnsignedShort();
        int count = in.readUnsignedShort();
        AttributeInfo[] attributes = new AttributeInfo[count];
        for (int i = 0; i < count; i++) {
            attributes[i] = AttributeInfo.read(in, constantPool);
        }
        return new FieldInfo(constantPool, accessFlags, nameIndex, descriptorIndex, attributes);
    }
}
