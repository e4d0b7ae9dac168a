package com.jalmedex.capeconnect.corba.stubs;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * The operations of the Helper class the IDL compiler generates for an IDL type.
 */
public interface CorbaStubHelper
{
    /** The Java class of the IDL type. */
    Class getJavaType();

    /** Helper.type() */
    TypeCode getCorbaType() throws CorbaStubException;

    /** Helper.insert(any, value) */
    void insert(Any any, Object value) throws CorbaStubException;

    /** Helper.extract(any) */
    Object extract(Any any) throws CorbaStubException;
}
