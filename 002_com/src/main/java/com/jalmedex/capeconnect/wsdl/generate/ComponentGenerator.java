/*
 * Contract for generators that are given a web service component and build its WSDL parts,
 * exposing messages, types, port type and binding as DOM elements, plus a generateWsdl step that
 * takes a target Document and returns a boolean.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ComponentGenerator {

	public abstract void setWSComponent(WebServiceComponent component);

	public abstract Element[] getMessages();

	public abstract Element getPortType();

	public abstract Element[] getTypes();

	public abstract Element getBinding();

	public abstract TypeGenerator getTypeGenerator();

	public abstract void build() throws CCException;

	public abstract boolean generateWsdl(Document document) throws CCException;
}
