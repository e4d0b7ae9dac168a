/*
 * Abstract Node subtype with no members of its own, used as the common parent of the expression
 * node classes.
 */
package com.jalmedex.capeconnect.idlparser;

public abstract class Expr extends Node
{
}
