/*
 * Builds the appinfo part of a schema. The container must be an XsdAnnotation, and the element's
 * children are kept as the declaration's raw content instead of being parsed as schema parts.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdAppInfo;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** Schema part parser for AppInfo declarations.
 */

public class AppInfoParser extends BasePartParser {

	/** Creates a SchemaDeclBase under a parent. */
	public SchemaDeclBase
	createPart(Element element, Map attribs, SchemaDeclBase container, Namespaces namespaces)
		throws SchemaValidityException
	{
		XsdAppInfo decl = ((XsdAnnotation) container).createAppInfo();
        // The element's child nodes become the appinfo content unparsed.
        decl.setContent(element.getChildNodes());
		return decl;
	}

    /**
     * This override does nothing, so the children stored by createPart are not processed again as
     * schema parts.
     */
    public void
	processChildren(SchemaParser parser,
					SchemaDeclBase declBase, Element element,
					Namespaces namespaces, List containerList,
					long allowAttributes)
		throws SchemaValidityException
	{
        // nothing to do
	}


}
