package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;

/**
 * Entity reference node, read-only from construction.
 */
public class CCEntityReference extends CCParentNode implements
EntityReference
{
	String name;

	CCEntityReference(CCDocument owner, String name)
	{
		super(owner);
		this.name = name;
		setReadOnly(true);
	}

	/* begin methods from Node */
	public String getNodeName()
	{
		return name;
	}

	public short getNodeType()
	{
		return ENTITY_REFERENCE_NODE;
	}

	public Node cloneNode(boolean deep)
	{
		return super.cloneNode(deep);
	}

	/**
	 * Its children are not written either, since nothing here visits them.
	 */
	public void write(CCNode node, Writer out) throws IOException {
	    /* Entity references produce no output of their own. */
	}
}
