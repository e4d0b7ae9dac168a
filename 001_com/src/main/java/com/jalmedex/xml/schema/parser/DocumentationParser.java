/*
 * Turns a documentation element into a part of its parent annotation, keeping the element's child
 * nodes as raw content instead of parsing them as schema parts.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdDocumentation;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:documentation&gt; elements
 */
public class DocumentationParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		// The parent must be an XsdAnnotation; any other parent fails the cast.
		XsdDocumentation doc = ((XsdAnnotation) parent).createDocumentation();
		// Stores all child nodes, text and markup alike, which is why processChildren below does
		// nothing.
		doc.setContent(el.getChildNodes());
		return doc;
	}

	protected void processChildren(SchemaParser parser, 
			SchemaDeclBase part, Element el, Namespaces ns, List children, 
			long flags) throws SchemaParserException, SchemaValidityException {
		// don't process children (which have already been incorporated in the part)
	}
}
