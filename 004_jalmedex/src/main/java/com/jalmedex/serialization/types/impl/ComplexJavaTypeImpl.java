/*
 * Describes a class with named fields, using flavor 1. The field list comes from an extractor at
 * construction, can be replaced later, and is searched linearly by name or by field class. The
 * superclass's JavaType is resolved through the factory on first request and cached.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;

public class ComplexJavaTypeImpl extends AbstractJavaType implements ComplexJavaType {

    private JavaField[] fieldList = NO_FIELDS;
    private JavaType baseType;

    public ComplexJavaTypeImpl(JavaTypeFactory factory, Class cls, JavaFieldExtractor extractor) throws TypesException{
        super(factory, 1, cls);
        if(extractor == null){
            extractor = factory.getDefaultExtractor();
        }
        fieldList = extractor.extractFields(factory, cls);
    }
	
    public JavaField[] getFields(){
    	return fieldList; 
    }
    
    public JavaField getField(String fieldName) {
    	for(int i=0; i<fieldList.length; i++){
    		if(fieldList[i].getName().equals(fieldName)){
    			return fieldList[i];
    		}
    	}
    	return null;
    }
    
    /**
     * Matches the exact field class with equals, not by assignability, and returns the first match
     * or null.
     */
    public JavaField getField(Class fieldClass) {
        for(int i=0; i<fieldList.length; i++){
            if(fieldList[i].getFieldClass().equals(fieldClass)){
                return fieldList[i];
            }
        }
        return null;
    }
    
    public void setFields(JavaField[] fields) throws TypesException{
    	// Null is stored as NO_FIELDS so the lookup loops never see a null array.
    	this.fieldList = fields == null ? NO_FIELDS : fields;
    }

    public JavaType getBaseType() throws TypesException{
       if (baseType == null){
           baseType = factory.getJavaType(cls.getSuperclass());
       }
        return baseType;
    }
}
