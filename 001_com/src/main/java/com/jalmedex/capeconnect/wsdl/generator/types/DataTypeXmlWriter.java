package com.jalmedex.capeconnect.wsdl.generator.types;

import org.w3c.dom.Element;

public interface DataTypeXmlWriter {
   /**
    * Builds the schema element for one data type; conversion failures surface as TypesException.
    */
   Element toXml(DataType dataType) throws TypesException;
   
   /**
    * Indicate if the conversion of the data type has uncovered references to the swaRef
    * schema.
    * @return    true if the swaRef schema is referenced, false otherwise
    */
   boolean hasSwaRef();
}
