package com.jalmedex.soapdirect;

/**
 * Represents a mapping of an XML Schema data type to an SoapDirect Java data type.
 */
interface SDDataType {

  //No methods at the moment, its purely to have a way of conveniently listing our currently allowed complex data types
}
