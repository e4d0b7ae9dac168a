package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * The LocalVariableTable attribute of a Code attribute (present when compiled with -g): the
 * names of the locals, including the parameters, by slot.
 */
public class LocalVariableTable extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "LocalVariableTable";

    public static final class LocalVariable extends ConstantPoolUser {
        private final int startPC;
        private final int length;
        private final int nameIndex;
        private final int descriptorIndex;
        private final int index;

        LocalVariable(ConstantPool constantPool, int startPC, int length, int nameIndex, int descriptorIndex, int index) {
            super(constantPool);
            this.startPC = startPC;
            this.length = length;
            this.nameIndex = nameIndex;
            this.descriptorIndex = descriptorIndex;
            this.index = index;
        }

        public int getStartPC() {
            return startPC;
        }

        public int getLength() {
            return length;
        }

        public String getName() {
            return getConstantPool().getConstant(nameIndex).toString();
        }

        public String getDescriptor() {
            return getConstantPool().getConstant(descriptorIndex).toString();
        }

        public int getIndex() {
            return index;
        }
    }

    private final LocalVariable[] localVariables;

    LocalVariableTable(ConstantPool constantPool, LocalVariable[] localVariables) {
        super(constantPool);
        this.localVariables = localVariables;
    }

    public LocalVariable[] getLocalVariables() {
        return localVariables;
    }

    public String getAttributeName() {
        return ATTRIBUTE_NAME;
    }

    public static AttributeInfo read(DataInput di, ConstantPool constantPool) throws IOException {
        LocalVariable[] localVariables = new LocalVariable[di.readUnsignedShort()];
        for (int i = 0; i < localVariables.length; i++) {
            int startPC = di.readUnsignedShort();
            int length = di.readUnsignedShort();
            int nameIndex = di.readUnsignedShort();
            int descriptorIndex = di.readUnsignedShort();
            int index = di.readUnsignedShort();
            localVariables[i] = new LocalVariable(constantPool, startPC, length, nameIndex, descriptorIndex, index);
        }
        return new LocalVariableTable(constantPool, localVariables);
    }
}
