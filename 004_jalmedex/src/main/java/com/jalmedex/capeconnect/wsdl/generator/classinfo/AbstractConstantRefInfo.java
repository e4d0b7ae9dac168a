/*
 * Holds a constant pool entry that points to a class entry and a name-and-type entry by their pool
 * indexes. The raw indexes are stored. The resolving getters look them up in the shared pool on
 * each call.
 */
package com.jalmedex.capeconnect.wsdl.generator.classinfo;

import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantClassInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantInfo;
import com.jalmedex.capeconnect.wsdl.generator.classinfo.constants.ConstantNameAndTypeInfo;

public abstract class AbstractConstantRefInfo extends ConstantInfo {
    
    private final int classIndex;
	private final int nameAndTypeIndex;

	protected AbstractConstantRefInfo(ConstantPool constantPool, int tag, int classIndex, int nameAndTypeIndex) {
		super(constantPool, tag);
		this.classIndex = classIndex;
		this.nameAndTypeIndex = nameAndTypeIndex;
	}
	
    public int getClassIndex() {
        return this.classIndex;
    }
    
    public ConstantClassInfo getClassInfo() {
        // The cast throws ClassCastException if the index points to a constant of another kind.
        return (ConstantClassInfo)getConstantPool().getConstant(classIndex);
    }
    
    public int getNameAndTypeIndex() {
        return this.nameAndTypeIndex;
    }
    
    public ConstantNameAndTypeInfo getNameAndTypeInfo() {
        return (ConstantNameAndTypeInfo)getConstantPool().getConstant(nameAndTypeIndex);
    }
}
