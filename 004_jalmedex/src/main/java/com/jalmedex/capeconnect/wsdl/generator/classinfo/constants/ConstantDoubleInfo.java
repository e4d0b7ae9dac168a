package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

public class ConstantDoubleInfo extends ConstantInfo {
    public static final int TAG = 6;

    private final double value;

    public ConstantDoubleInfo(ConstantPool constantPool, double value) {
        super(constantPool, TAG);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public static ConstantDoubleInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        return new ConstantDoubleInfo(constantPool, di.readDouble());
    }
}
