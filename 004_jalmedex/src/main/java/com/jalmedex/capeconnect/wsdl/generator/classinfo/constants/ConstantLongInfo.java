package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

public class ConstantLongInfo extends ConstantInfo {
    public static final int TAG = 5;

    private final long value;

    public ConstantLongInfo(ConstantPool constantPool, long value) {
        super(constantPool, TAG);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public static ConstantLongInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        return new ConstantLongInfo(constantPool, di.readLong());
    }
}
