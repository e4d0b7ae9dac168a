package com.jalmedex.invocation;

/** Something that carries out invocation requests. */
public interface Invocable {

    InvocationResponse invoke(InvocationRequest request);
}
