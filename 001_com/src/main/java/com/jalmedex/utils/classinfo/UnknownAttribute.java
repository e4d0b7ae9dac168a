/*
 * Keeps any attribute without its own class as its name plus raw body bytes, so getAttributeName
 * returns the name taken from the data, not a constant.
 */
package com.jalmedex.utils.classinfo;

public class UnknownAttribute extends AttributeInfo {
    private final String name;
    private final byte[] info;

    public UnknownAttribute(ConstantPool constantPool, String name, byte[] info) {
	super(constantPool);

	this.name = name;
	this.info = info;
    }

    public byte[] getInfo() {
	return info;
    }

    public String getAttributeName() {
	return name;
    }
}
