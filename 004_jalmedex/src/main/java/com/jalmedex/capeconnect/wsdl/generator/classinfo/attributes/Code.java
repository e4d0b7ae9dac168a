package com.jalmedex.capeconnect.wsdl.generator.classinfo.attributes;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.AttributeInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

/**
 * The Code attribute of a method: stack and local sizes, the byte code, the exception table and
 * the attributes nested in it (LocalVariableTable, LineNumberTable, ...).
 */
public class Code extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "Code";

    private final int maxStack;
    private final int maxLocals;
    private final byte[] code;
    private final int[] exceptionTable;
    private final AttributeInfo[] attributes;

    Code(ConstantPool constantPool, int maxStack, int maxLocals, byte[] code, int[] exceptionTable, AttributeInfo[] attributes) {
        super(constantPool);
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.code = code;
        this.exceptionTable = exceptionTable;
        this.attributes = attributes;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public int getMaxLocals() {
        return maxLocals;
    }

    public byte[] getCode() {
        return (byte[]) code.clone();
    }

    /** Four values per entry: start pc, end pc, handler pc, catch type index. */
    public int[] getExceptionTable() {
        return (int[]) exceptionTable.clone();
    }

    public AttributeInfo[] getAttributes() {
        return attributes;
    }

    public String getAttributeName() {
        return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        int maxStack = di.readUnsignedShort();
        int maxLocals = di.readUnsignedShort();
        byte[] code = new byte[di.readInt()];
        di.readFully(code);
        int[] exceptionTable = new int[di.readUnsignedShort() * 4];
        for (int i = 0; i < exceptionTable.length; i++) {
            exceptionTable[i] = di.readUnsignedShort();
        }
        AttributeInfo[] attributes = new AttributeInfo[di.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = AttributeInfo.read(di, constantPool);
        }
        return new Code(constantPool, maxStack, maxLocals, code, exceptionTable, attributes);
    }
}
