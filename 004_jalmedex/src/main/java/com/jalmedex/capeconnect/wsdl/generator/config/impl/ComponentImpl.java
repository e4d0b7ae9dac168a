package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.Component;

/**
 * The comment shared by all components; subclasses supply the rest.
 */
public abstract class ComponentImpl implements Component {

	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
