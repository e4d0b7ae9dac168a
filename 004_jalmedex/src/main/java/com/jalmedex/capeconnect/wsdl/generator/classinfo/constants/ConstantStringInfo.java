package com.jalmedex.capeconnect.wsdl.generator.classinfo.constants;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a constant string stored in the {@link ConstantPool} of a class file.
 * <p>Note: the JVM spec calls this type of entry a {@code String}.</p>
 *
 */
public class ConstantStringInfo extends ConstantInfo {

    public static final int TAG = 8;
    private int stringIndex;

    public ConstantStringInfo(ConstantPool constantPool, int stringIndex) {
        super(constantPool, TAG);
        this.stringIndex = stringIndex;
    }

    public int getStringIndex() {
        return stringIndex;
    }

    /**
     * Resolves through the pool on every call with no caching, so the result reflects whatever
     * entry is at stringIndex at call time.
     */
    public String getString() {
        // Get the string.
        return getConstantPool().getConstant(stringIndex).toString();
    }

    /**
     * Printing this entry gives the referenced text, not the index.
     */
    public String toString() {
        return getString();
    }

    public static ConstantStringInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        // TODO: Should the stringIndex's entry already be read?
        return new ConstantStringInfo(constantPool, di.readUnsignedShort());
    }

}
