/*
 * Represents a field reference in the constant pool, tag 9, as two pool indexes passed to
 * AbstractConstantRefInfo. One index names the owning class and the other names the name-and-type
 * entry.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.AbstractConstantRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a reference to a field in a class.
 *
 */
public class ConstantFieldRefInfo extends AbstractConstantRefInfo {

    public static final int TAG = 9;

    public ConstantFieldRefInfo(ConstantPool constantPool, int classIndex, int classNameTypeIndex) {
        super(constantPool, TAG, classIndex, classNameTypeIndex);
    }

    public static ConstantFieldRefInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the referenced entries already be read?
        int classIndex = di.readUnsignedShort();
        // The name-and-type index follows the class index in the file, so the two reads must keep
        // this order.
        int classNameTypeIndex = di.readUnsignedShort();
        return new ConstantFieldRefInfo(constantPool, classIndex, classNameTypeIndex);
    }

}
