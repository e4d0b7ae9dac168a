/*
 * Serializable type that reports its XML type as a QName.
 */
package com.jalmedex.serialization.generated;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface GeneratedSimpleFault extends Serializable {
	
	public QName getXmlType();
	
}
