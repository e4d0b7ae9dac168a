package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/** Schema part parser for Any declarations.
 */

public class AnyParser extends BasePartParser {

	/** Creates a SchemaDeclBase under a parent. */
	public SchemaDeclBase
	createPart(Element element, Map attribs, SchemaDeclBase container, Namespaces namespaces)
		throws SchemaValidityException
	{
		// The container must support any lists; otherwise the cast throws ClassCastException.
		return ((Capabilities.AnyListCapable) container).createAny();
	}

}
