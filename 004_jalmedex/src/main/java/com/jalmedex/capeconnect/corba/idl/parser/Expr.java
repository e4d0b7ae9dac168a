/*
 * Abstract base for expression nodes that adds nothing to Node, so each concrete subclass must
 * supply accept.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public abstract class Expr extends Node {
}
