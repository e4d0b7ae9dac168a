package com.jalmedex.utils.classinfo;

/**
 * Base of the class file parts that resolve their names through the constant pool.
 */
public abstract class ConstantPoolUser {
    private ConstantPool constantPool;

    protected ConstantPoolUser(ConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    public ConstantPool getConstantPool() {
        return constantPool;
    }
}
