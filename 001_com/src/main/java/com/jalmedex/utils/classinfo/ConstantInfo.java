package com.jalmedex.utils.classinfo;

/**
 * An entry of the constant pool, tagged with its class file kind.
 */
public abstract class ConstantInfo extends ConstantPoolUser {
    private final int tag;

    protected ConstantInfo(ConstantPool constantPool, int tag) {
        super(constantPool);
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
