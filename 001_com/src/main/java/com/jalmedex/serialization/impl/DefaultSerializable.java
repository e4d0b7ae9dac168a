/*
 * Serialization base that reports "cc-dom-mech" as its mechanism type; subclasses supply the rest.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCSerializable;

public abstract class DefaultSerializable extends DefaultSerializationBase implements CCSerializable {

	public String getMechanismType() {
		return "cc-dom-mech";
	}
	
}
