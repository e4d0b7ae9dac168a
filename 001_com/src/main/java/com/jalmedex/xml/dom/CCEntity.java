package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Entity;
import org.w3c.dom.Node;

/**
 * CapeConnect implementation of Level 2 Core {@link org.w3c.dom.Entity Entity}.
 * The only relevant data is the name used for comparison and serialization in
 * appropriate applications (which CapeConnect isn't.)
 */
public class CCEntity extends CCParentNode implements Entity {

	//
	// Data
	//

	String name;
	String publicId;
	String systemId;
	String notationName;

	//
	// Constructors
	//

	/** Construct a node for a given document and name */
	CCEntity(CCDocument owner, String name) {
		super(owner);
		this.name = name;
		// Entities start out read-only. Package code that adds children, such as importNode, has
		// to clear the flag first and set it again afterwards.
		setReadOnly(true);
	}

	/** For Level 3 {@link org.w3c.dom.Entity Entity} interface */
	public String getInputEncoding() {
		return null;
	}

	/** For Level 3 {@link org.w3c.dom.Entity Entity} interface */
	public String getXmlEncoding() {
		return null;
	}

	/** For Level 3 {@link org.w3c.dom.Entity Entity} interface */
	public String getXmlVersion() {
		return null;
	}

	//
	// Node methods
	//

	public String getNodeName() {
		return name;
	}

	public short getNodeType() {
		return Node.ENTITY_NODE;
	}

	//
	// Entity methods
	//

	public String getNotationName() {
		return notationName;
	}

	/**
	 * The setters are package-private, so only package code can change these values after
	 * construction.
	 */
	void setNotationName(String name) {
		notationName = name;
	}

	public String getPublicId() {
		return publicId;
	}

	void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public String getSystemId() {
		return systemId;
	}

	void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * A start-tag form is written with no closing tag, and the values are written as they are.
	 */
	public void write(CCNode node, Writer out) throws IOException {
		out.write('<');
		out.write(name);
		if (publicId != null) {
			out.write(" publicId='");
			out.write(publicId);
			out.write('\'');
		}
		if (systemId != null) {
			out.write(" systemId='");
			out.write(systemId);
			out.write('\'');
		}
		out.write('>');
	}
}
