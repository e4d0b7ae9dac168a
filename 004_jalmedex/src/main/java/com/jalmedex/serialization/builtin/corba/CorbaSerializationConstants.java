package com.jalmedex.serialization.builtin.corba;

import javax.xml.namespace.QName;

/**
 * Common definitions for the jalmedex corba type serialization classes.
 */
public interface CorbaSerializationConstants {

	   /** Name for the 'any' mapped type. */
    public static final String ANY_NAME_LOCAL_PART = "CORBA.Any";
    /**
     * Jalmedex's representation of the XSD type for the contained CORBA.Any.
     */
    public static final QName JALMEDEX_CORBA_ANY_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", ANY_NAME_LOCAL_PART);
    
    
     /** Name for the CORBA.TypeCode mapped type. */
    public static final String TYPECODE_NAME_LOCAL_PART = "CORBA.TypeCode";
    /**
     * Jalmedex's representation of the XSD type for the contained CORBA.TypeCode.
     */
    public static final QName JALMEDEX_CORBA_TYPECODE_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", TYPECODE_NAME_LOCAL_PART);
    
    /** Name for the CHAR mapped type. */
    public static final String CHAR_NAME_LOCAL_PART = "Char";
    /**
     * Jalmedex's representation of the XSD type for the contained Char.
     */
    public static final QName JALMEDEX_CORBA_CHAR_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", CHAR_NAME_LOCAL_PART);
    
    /** Name for the ObjectReference mapped type. */
    public static final String OBJECT_REFERENCE_NAME_LOCAL_PART = "ObjectReference";
    /**
     * Jalmedex's representation of the XSD type for the contained ObjectReference.
     */
    public static final QName JALMEDEX_CORBA_OBJECT_REFERENCE_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", OBJECT_REFERENCE_NAME_LOCAL_PART);
    
    /** Name for CORBA.Any type member. */
    public static final String TYPE_NAME_LOCAL_PART = "type";
	/** The QName for the "type" element that reads/writes as a sub element of the Any type serialization. */
    public static final QName QNAME_ANY_MEMBER_TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", TYPE_NAME_LOCAL_PART);
    
    /** Name for CORBA.Any value member. */
    public static final String VALUE_NAME_LOCAL_PART = "value";
    /** The QName for the "value" element that reads/writes as a sub element of the Any value serialization. */
    public static final QName QNAME_ANY_MEMBER_VALUE = new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", VALUE_NAME_LOCAL_PART);
}
