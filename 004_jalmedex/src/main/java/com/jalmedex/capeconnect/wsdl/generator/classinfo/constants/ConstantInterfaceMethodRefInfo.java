/*
 * Represents a constant-pool reference to an interface method, tag 11, as two indexes kept by
 * AbstractConstantRefInfo. One is for the declaring interface and one is for the name-and-type
 * entry.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.AbstractConstantRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a reference to a method in an interface.
 *
 */
public class ConstantInterfaceMethodRefInfo extends AbstractConstantRefInfo {

    public static final int TAG = 11;

    public ConstantInterfaceMethodRefInfo(ConstantPool constantPool, int classIndex, int classNameTypeIndex) {
        super(constantPool, TAG, classIndex, classNameTypeIndex);
    }

    public static ConstantInterfaceMethodRefInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the referenced entries already be read?
        int classIndex = di.readUnsignedShort();
        // The second two-byte index comes straight after the class index, for four bytes in total.
        int classNameTypeIndex = di.readUnsignedShort();
        return new ConstantInterfaceMethodRefInfo(constantPool, classIndex, classNameTypeIndex);
    }

}
