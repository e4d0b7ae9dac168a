/*
 * A named field of a data type, giving its schema DataType and factory.
 */
package com.jalmedex.capeconnect.wsdl.generate.types;

public interface DataTypeField {

    public DataType getType();

    public String getName();

    public DataTypeFactory getDataTypeFactory();

}
