/*
 * Identifies a method only by its name and argument count.
 */
package com.jalmedex.capeconnect.application.metadata;

public interface MethodSignature {
	public String getMethodName();
	public int getArgCount();
}
