package com.jalmedex.corbastubs.api;

import org.omg.CORBA.TypeCode;

/** A generated type whose CORBA TypeCode is known. */
public interface CorbaStubBase {

    /** @return the TypeCode of the IDL type */
    TypeCode getCorbaType() throws CorbaStubException;
}
