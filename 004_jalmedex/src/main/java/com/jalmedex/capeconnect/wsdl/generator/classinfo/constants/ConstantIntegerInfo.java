package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

public class ConstantIntegerInfo extends ConstantInfo {
    public static final int TAG = 3;

    private final int value;

    public ConstantIntegerInfo(ConstantPool constantPool, int value) {
        super(constantPool, TAG);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public static ConstantIntegerInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        return new ConstantIntegerInfo(constantPool, di.readInt());
    }
}
