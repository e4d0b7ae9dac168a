/*
 * Describes a Java method by name and arguments, counts its output arguments, and can copy itself
 * without the first input argument.
 */
package com.jalmedex.capeconnect.application.metadata;

public interface MethodInfo {
	public MethodInfo cloneWithoutFirstInArg();
	public String getMethodName();
	public int getArgCount();
	public MethodArg getArgument(int index);
	public int getNumberOfOutputArgs();
	public MethodSignature getMethodSignature();
	public String toString();
}
