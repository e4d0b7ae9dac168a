package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PortTypeImpl implements PortType
{
	private String name, compName;
	private Operation[] operations;

	/**
	 * Without a NamesSet, the name is kept exactly as passed.
	 */
	public PortTypeImpl(NamesSet names, String name, String compName)
	{
		setName(name, names);
		setComponentName(compName);
	}
	
	void setName(String name, NamesSet names)
	{
		this.name       = names == null ? name : names.getName(name);
	}
	
	void setComponentName(String name)
	{
		this.compName = name;
	}
	
	/**
	 * The caller's array is sorted in place and kept, not copied. A null array becomes an empty
	 * one.
	 */
	void setOperations(Operation[] operations)
	{
		this.operations = operations == null ? new Operation[0] : sort(operations);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getComponentName()
	{
		return compName;
	}
	
	/**
	 * Also covers the case where setOperations was never called, which leaves operations null.
	 * getOperations then returns null.
	 */
	public int getOperationCount()
	{
		return operations == null ? 0 : operations.length;
	}
	
	public Operation[] getOperations()
	{
		return operations;
	}
	
	/**
	 * Ordering is by name only. Passing anything other than a PortType throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return this.getName().compareTo(((PortType) o).getName());
	}
	
	private static Operation[] sort(Operation[] ops)
	{
		// we use asList here because the list will be backed by the array, and
		// sort does an in-place sort of this type of list.  We get the advantage
		// that we only have one array to deal with - we do NOT need to re-get
		// the sorted elements from the list and put them back into the array again.
		List list = Arrays.asList(ops);
		Collections.sort(list);
		// toArray returns ops itself, because the array already has the list's size.
		return	(Operation [])list.toArray(ops);
	}
}
