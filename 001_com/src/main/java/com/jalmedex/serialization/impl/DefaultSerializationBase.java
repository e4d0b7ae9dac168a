/*
 * Stores the Java class, XML type and properties set by init, and answers the canHandle queries
 * against them.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCSerializationBase;
import com.jalmedex.utils.DefaultPropertySupport;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * @see com.jalmedex.serialization.CCSerializationBase
 */
public abstract class DefaultSerializationBase extends DefaultPropertySupport implements CCSerializationBase {

	private javax.xml.namespace.QName xmlType;
	private Class javaClass;
	private Map initProperties;
	
	public DefaultSerializationBase(){
	}

	public void init(Class theJavaClass, QName theXmlType, Map theProperties){
		// Fields change only when the class or the type differs by reference. A repeat call with
		// the same pair keeps the earlier properties even if theProperties differs.
		if(this.javaClass != theJavaClass || this.xmlType != theXmlType){
			this.javaClass = theJavaClass;
			this.xmlType = theXmlType;
			this.initProperties = theProperties;
		}
	}
	
	public Class getJavaClass(){
		return this.javaClass;
	}
	
	public QName getXmlType(){
		return this.xmlType;
	}
	
	public boolean canHandleClass(Class checkClass){
		return (checkClass == this.getJavaClass());
	}
	
	public boolean canHandleXmlType(QName xmlType){
		// Matches on identity first, which covers two nulls, then on QName.equals for a non-null
		// argument.
		return 	(xmlType == this.getXmlType()) ||
				((xmlType != null) && (xmlType.equals(this.getXmlType())));
	}
	
	public Map getInitProperties(){		
		return (this.initProperties == null) ? Collections.EMPTY_MAP : this.initProperties;
	}

}
