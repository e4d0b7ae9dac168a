/*
 * Holds a name-and-type constant-pool entry, tag 12, as two unresolved pool indexes: one for the
 * member name and one for its descriptor. read takes them as unsigned shorts in that order.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a field or method.
 *
 */
public class ConstantNameAndTypeInfo extends ConstantInfo {

    public static final int TAG = 12;
    /**
     * Both indexes are final and point into the same pool that was passed to the constructor.
     */
    private final int nameIndex;
    private final int descriptorIndex;

    public ConstantNameAndTypeInfo(ConstantPool constantPool, int nameIndex, int descriptorIndex) {
        super(constantPool, TAG);
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public int getDescriptorIndex() {
        return descriptorIndex;
    }

    public static ConstantNameAndTypeInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the referenced entries already be read?
        int nameIndex = di.readUnsignedShort();
        // The descriptor index comes straight after the name index, so the entry uses four bytes
        // in total.
        int descriptorIndex = di.readUnsignedShort();
        return new ConstantNameAndTypeInfo(constantPool, nameIndex, descriptorIndex);
    }

}
