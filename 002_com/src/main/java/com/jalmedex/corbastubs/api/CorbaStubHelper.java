package com.jalmedex.corbastubs.api;

import org.omg.CORBA.Any;

/**
 * The IDL compiler's Helper class of one IDL type, used without knowing it at compile time.
 */
public interface CorbaStubHelper {

    /** Puts a value of the type into an Any. */
    void insert(Any any, Object value) throws CorbaStubException;

    /** @return the value of the type held in an Any */
    Object extract(Any any) throws CorbaStubException;

    /** @return the object narrowed to the IDL interface */
    Object narrow(org.omg.CORBA.Object object) throws CorbaStubException;
}
