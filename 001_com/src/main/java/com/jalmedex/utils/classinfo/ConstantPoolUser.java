/*
 * Base for parsed class-file pieces that must resolve indexes: it keeps the constant pool given at
 * construction and hands it back unchanged.
 */
package com.jalmedex.utils.classinfo;

public abstract class ConstantPoolUser {

	private ConstantPool constantPool;

	protected ConstantPoolUser(ConstantPool constantPool) {
		this.constantPool = constantPool;
	}

	public ConstantPool getConstantPool() {
		return constantPool;
	}
}
