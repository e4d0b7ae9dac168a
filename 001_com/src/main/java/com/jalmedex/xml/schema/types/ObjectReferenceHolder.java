package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class ObjectReferenceHolder implements Holder
{
	public ObjectReference value;
	
	/**
	 * Creates a new ObjectReferenceHolder instance holding an empty ObjectReference.
	 */
	public ObjectReferenceHolder()
	{
		// The no-arg constructor leaves a non-null ObjectReference in value, whose url stays null
		// until it is set.
		this.value = new ObjectReference();
	}

	/**
	 * Creates a new ObjectReferenceHolder instance with the supplied value.
	 *
	 * @param value
	 *      The ObjectReference value for this holder.
	 */
	public ObjectReferenceHolder(ObjectReference value)
	{
		this.value = value;
	}}
