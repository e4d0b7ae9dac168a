package com.jalmedex.corbastubs.api;

/**
 * A stub through which calls are made on CORBA objects of one IDL interface, made by a
 * CorbaStubFactory from the IDL compiler's generated classes.
 */
public interface CorbaStub {
}
