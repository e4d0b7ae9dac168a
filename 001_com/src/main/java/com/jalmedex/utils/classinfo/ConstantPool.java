package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * Keeps only UTF8 constants from a class file. Every other kind is skipped and leaves a null slot
 * at its index.
 */
public class ConstantPool {
    public static final int UTF8 = 1;
    public static final int INTEGER = 3;
    public static final int FLOAT = 4;
    public static final int LONG = 5;
    public static final int DOUBLE = 6;
    public static final int CLASS = 7;
    public static final int STRING = 8;
    public static final int FIELDREF = 9;
    public static final int METHODREF = 10;
    public static final int INTERFACE_METHODREF = 11;
    public static final int NAME_AND_TYPE = 12;
    public static final int METHOD_HANDLE = 15;
    public static final int METHOD_TYPE = 16;
    public static final int DYNAMIC = 17;
    public static final int INVOKE_DYNAMIC = 18;
    public static final int MODULE = 19;
    public static final int PACKAGE = 20;

    private ConstantInfo[] constants;

    public ConstantPool(ConstantInfo[] constants) {
        this.constants = constants;
    }

    public ConstantInfo[] getConstants() {
        return (ConstantInfo[])constants.clone();
    }

    /**
     * Get the constant corresponding to the given index.
     *
     * Note: The index is the position of the constant in the pool, not the position in the underlying array. All other classes that
     * operate on the constant pool indices (such as Class, or Fieldref do so against the position in the constant pool).
     * For this reason, this method does not perform an index check, as it expects valid access.
     * @param index a correctly formed index into the constant pool
     * @return the constant info for the given index within the constant pool
     */
    public ConstantInfo getConstant(int index) {
        return constants[index];
    }
    
    static ConstantPool read(DataInput di) throws IOException {
        // Per the class file format, the count is one more than the number of entries. Slot 0 is
        // unused, so array indices equal pool indices.
        int size = di.readUnsignedShort();
        ConstantInfo[] constants = new ConstantInfo[size];
        // The pool exists before its entries so each UTF8 entry can be given a reference to it.
        ConstantPool result = new ConstantPool(constants);
        for (int i=1; i<size; i++) {
            int type = di.readUnsignedByte();
            switch (type) {
                case UTF8:
                    constants[i] = ConstantUtf8Info.read(di, result);
                    break;
                case INTEGER:
                    di.skipBytes(4);
                    break;
                case FLOAT:
                    di.skipBytes(4);
                    break;
                case LONG:
                    di.skipBytes(8);
                    // Long and double constants take two pool slots, so the next index is left
                    // empty.
                    i++;
                    break;
                case DOUBLE:
                    di.skipBytes(8);
                    i++;
                    break;
                case CLASS:
                    di.skipBytes(2);
                    break;
                case STRING:
                    di.skipBytes(2);
                    break;
                case FIELDREF:
                    di.skipBytes(4);
                    break;
                case METHODREF:
                    di.skipBytes(4);
                    break;
                case INTERFACE_METHODREF:
                    di.skipBytes(4);
                    break;
                case NAME_AND_TYPE:
                    di.skipBytes(4);
                    break;
                case METHOD_HANDLE:
                    di.skipBytes(3);
                    break;
                case METHOD_TYPE:
                case MODULE:
                case PACKAGE:
                    di.skipBytes(2);
                    break;
                case DYNAMIC:
                case INVOKE_DYNAMIC:
                    di.skipBytes(4);
                    break;
                default:
                    // The byte length of an unlisted tag is unknown, so the rest of the stream
                    // cannot be read.
                    throw new IOException("unknown class constant: " + type);
            }
        }
        return result;
    }
}
