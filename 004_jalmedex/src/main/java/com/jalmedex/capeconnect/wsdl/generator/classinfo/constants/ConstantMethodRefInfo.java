/*
 * Represents a constant-pool reference to a class method, tag 10, as two indexes handed to
 * AbstractConstantRefInfo. One is for the declaring class and one is for the name-and-type entry.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.AbstractConstantRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a reference to a method in a class.
 *
 */
public class ConstantMethodRefInfo extends AbstractConstantRefInfo {

    public static final int TAG = 10;

    public ConstantMethodRefInfo(ConstantPool constantPool, int classIndex, int classNameTypeIndex) {
        super(constantPool, TAG, classIndex, classNameTypeIndex);
    }

    public static ConstantMethodRefInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the referenced entries already be read?
        int classIndex = di.readUnsignedShort();
        // The class index comes first in the file, so swapping these reads would mix up the two
        // indexes.
        int classNameTypeIndex = di.readUnsignedShort();
        return new ConstantMethodRefInfo(constantPool, classIndex, classNameTypeIndex);
    }

}
