package com.jalmedex.utils.classinfo;

/**
 * Contains a constant value stored in the {@link ConstantPool} of a class file.
 *
 */
public abstract class ConstantInfo extends ConstantPoolUser {

    // What kind of constant this is?
    private final int tag;

    /**
     * Each subclass passes its own TAG constant, and getTag returns it unchanged.
     */
    protected ConstantInfo(ConstantPool constantPool, int tag) {
        super(constantPool);
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

}
