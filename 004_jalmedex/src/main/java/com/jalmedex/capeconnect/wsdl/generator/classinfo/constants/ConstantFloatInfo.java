/*
 * Wraps a float constant-pool entry, tag 4. read decodes four bytes as a big-endian IEEE 754
 * float, and toString renders the value with String.valueOf.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a floating point number constant.
 *
 */
public class ConstantFloatInfo extends ConstantInfo {

    public static final int TAG = 4;
    private final float value;

    public ConstantFloatInfo(ConstantPool constantPool, float value) {
        super(constantPool, TAG);
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Gives forms such as "1.5", "NaN" or "Infinity".
     */
    public String toString() {
        return String.valueOf(value);
    }

    public static ConstantFloatInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        return new ConstantFloatInfo(constantPool, di.readFloat());
    }

}
