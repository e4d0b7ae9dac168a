/*
 * Builds the WSDL types element from the IDL type symbols of a CORBA component. When the config
 * has no component, or the component has no type symbols, null is returned. Otherwise a
 * CorbaTypeGenerator is created for the schema namespace, stored on the component, and fed each
 * exception, enum, struct, union and typedef symbol. The generated type elements are then appended
 * to the first xsd:schema child of the generator's types element, which is returned.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.CorbaComponentImpl;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CorbaTypesWriter implements WsdlGenConfig {
	public static Element toXml(Document doc, Config config) throws TypesException {
		Element types = null;
		// The config's component must be a CorbaComponent, or this cast fails.
		CorbaComponent comp = (CorbaComponent) config.getComponent();		
		if (comp == null)
			return types;
			
		Symbol[] syms = comp.getTypeSymbols();

		if (syms == null)
			return types;

		return processDefinitions(doc, comp, config.getSchemaNamespace(), syms);
	}


    private static Element processDefinitions(Document doc, CorbaComponent comp, String targetNS, Symbol[] syms) {
    	int size = syms.length;
    	Symbol sym = null;
    	CorbaTypeGenerator typeGenerator = new CorbaTypeGenerator(doc, targetNS, comp.getSymbolTable());
    	((CorbaComponentImpl)comp).setCorbaTypeGenerator(typeGenerator);

    	String prefix = comp.getPackagePrefix();
    	// The package prefix is optional; with none, the generator keeps its own setting.
    	if (prefix != null)
    		typeGenerator.setPrefix(prefix);

    	// dispatch on the IDL symbol kind
    	for (int i = 0; i < size; i++) {
    		sym = syms[i];

    		// Symbols of any other kind are skipped.
    		if (sym.type == Symbol.EXCEPTION)
    			typeGenerator.generateException(sym);
    		else if (sym.type == Symbol.ENUM)
    			typeGenerator.generateEnum(sym);
    		else if (sym.type == Symbol.STRUCT)
    			typeGenerator.generateStruct(sym);
    		else if (sym.type == Symbol.UNION)
    			typeGenerator.generateUnion(sym);
    		else if (sym.type == Symbol.TYPEDEF)
    			typeGenerator.generateTypedef(sym);
    	}

    	// Read only after the loop, so it holds the types made for every symbol handled above.
    	Element[] types = typeGenerator.getTypes();
    	return outputTypes(typeGenerator, types);
    }
    private static Element outputTypes(CorbaTypeGenerator typeGen, Element[] types) {
    	Element typesElement = null;
    	Map typesMap = null;
    	typesElement = typeGen.getTypesElement();
    	if (typesMap == null)
    		typesMap = typeGen.getTypesMap();

    	NodeList childs = typesElement.getChildNodes();
    	Node schemaElement = null;
    	for (int i=0; i<childs.getLength(); i++) {
    		// Matched by exact node name, so only a child literally named xsd:schema qualifies;
    		// without one the types are not appended, but the types element is still returned.
    		if (childs.item(i).getNodeName().equals("xsd:schema")) {
    			schemaElement  = childs.item(i);
    			break;
    		}
    	}

    	if (schemaElement != null) {
    		for (int i = 0; i < types.length; i++)
    			schemaElement.appendChild(types[i]);
    	}
        return typesElement;
    }

}
