/*
 * Parses the constant pool of a Java class file from a DataInput into an array indexed by pool
 * slot. read takes the entry count, then reads each tagged entry and hands it to the per-type
 * reader, passing the pool being built so entries can refer back to it. Slot 0, the second slot of
 * each long or double, and the skipped kinds stay null.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantClassInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantDoubleInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantFieldRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantFloatInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantIntegerInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantInterfaceMethodRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantLongInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantMethodRefInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantNameAndTypeInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantStringInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantUtf8Info;

import java.io.DataInput;
import java.io.IOException;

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

    /**
     * Indexed by pool slot. Index 0 is never filled, and some slots are null.
     */
    private ConstantInfo[] constants;

    public ConstantPool(ConstantInfo[] constants) {
	this.constants = constants;
    }

    public ConstantInfo[] getConstants() {
	// Returns a shallow copy, so callers cannot replace this pool's slots.
	return (ConstantInfo[]) constants.clone();
    }

    /**
     * Returns null for unused slots. An index outside the array throws.
     */
    public ConstantInfo getConstant(int index) {
	return constants[index];
    }

    static ConstantPool read(DataInput di) throws IOException {
	// The stored count is one more than the slots used, so the loop starts at 1. For example, a
	// count of 5 fills slots 1 to 4.
	int size = di.readUnsignedShort();

	ConstantInfo[] constants = new ConstantInfo[size];
	// The pool exists before it is filled, so when entry i is read, slots after i are still null.
	ConstantPool result = new ConstantPool(constants);

	for (int i = 1; i < size; i++) {
	    int type = di.readUnsignedByte();

	    switch (type) {
	    case UTF8:
		constants[i] = ConstantUtf8Info.read(di, result);
		break;
	    case INTEGER:
		constants[i] = ConstantIntegerInfo.read(di, result);
		break;
	    case FLOAT:
		constants[i] = ConstantFloatInfo.read(di, result);
		break;
	    case LONG:
		constants[i] = ConstantLongInfo.read(di, result);
		// A long at slot 3 fills slots 3 and 4. The next entry goes in slot 5, and slot 4 stays
		// null.
		i++; // Yes! Longs take up two spots.
		break;
	    case DOUBLE:
		constants[i] = ConstantDoubleInfo.read(di, result);
		i++; // Yes! Doubles take up two spots.
		break;
	    case CLASS:
		constants[i] = ConstantClassInfo.read(di, result);
		break;
	    case STRING:
		constants[i] = ConstantStringInfo.read(di, result);
		break;
	    case FIELDREF:
		constants[i] = ConstantFieldRefInfo.read(di, result);
		break;
	    case METHODREF:
		constants[i] = ConstantMethodRefInfo.read(di, result);
		break;
	    case INTERFACE_METHODREF:
		constants[i] = ConstantInterfaceMethodRefInfo.read(di, result);
		break;
	    case NAME_AND_TYPE:
		constants[i] = ConstantNameAndTypeInfo.read(di, result);
		break;
	    case 15: // method handle: reference kind and reference index; slot stays null
		di.readUnsignedByte();
		di.readUnsignedShort();
		break;
	    // Each of these kinds carries a single two-byte index. It is read and dropped so the
	    // stream stays aligned.
	    case 16: // method type
	    case 19: // module
	    case 20: // package
		di.readUnsignedShort();
		break;
	    case 17: // dynamic
	    case 18: // invokedynamic
		// Both two-byte fields are consumed by one four-byte read.
		di.readInt();
		break;
	    default:
		// An unknown tag has no known length, so the rest of the pool cannot be parsed.
		throw new IOException("unknown class constant: " + type);
	    }
	}

	return result;
    }
}
