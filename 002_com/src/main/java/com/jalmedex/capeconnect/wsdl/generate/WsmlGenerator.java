package com.jalmedex.capeconnect.wsdl.generate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for creating the web service mapping (WSML)
 * document, which lists the mappable complex types of the WSDL types schema.
 */

public class WsmlGenerator {

  // Generate the WSML document from the WSDL types schema.
  public Document generateWsmlDocument(Element typesSchemaElement,
				       String typesTargetNamespace,
				       WebServiceDefinition wsd,
				       Document document) {
    Element serviceMapping = initWsmlDocument(document, wsd);
    // The service element is the first child because it is appended first, so the types list lands
    // inside service after the two using elements.
    serviceMapping.getFirstChild().appendChild(getWsmlTypes(document, typesSchemaElement, typesTargetNamespace));
    return document;
  }
  
  // Find the complex types that need to be converted out of the
  // WSDL and add them to the WSML document.
  private Element getWsmlTypes(Document document,
			       Element typesSchemaElement,
			       String typesTargetNamespace) {
    Element typesElement = document.createElement("types");
    // Matches the qualified name literally and searches all descendants, so only complex types
    // written with the "xsd:" prefix are found, nested ones included.
    NodeList complexTypeElements = typesSchemaElement.getElementsByTagName("xsd:complexType");
    int complexTypeCount = complexTypeElements.getLength();
    for (int i = 0; i < complexTypeCount; i++) {
      Node ct = complexTypeElements.item(i);
      String ctName = getAttributeFromNode(ct, "name");
      if (isMapable(ct)) {
	// Create the type node in the WSML document.
	Element type = document.createElement("type");
	typesElement.appendChild(type);
	type.setAttribute("name", ctName);
	type.setAttribute("targetNamespace", typesTargetNamespace);
	// This must match the ID of the mapper "using" element created in initWsmlDocument.
	type.setAttribute("uses", "CCStructMapper");
      }
    }    
    return typesElement;
  }

  /**
   * Returns null when no attribute has exactly this qualified name.
   */
  public String getAttributeFromNode(Node n, String attrName) {
    NamedNodeMap attrs = n.getAttributes();
    for(int i=0;i<attrs.getLength();i++) {
      Node attr = attrs.item(i);
      if(attr.getNodeName().equals(attrName)) 
	return attr.getNodeValue();
    }
    return null;
  }

  // Checks to see if the complex type has a name and is not an array type.
  private boolean isMapable(Node complexType) {
    // A complex type without a name cannot be referenced by name, so it is not listed.
    String complexTypeName = getAttributeFromNode(complexType, "name");
    if (complexTypeName == null) {
      return false;
    } else {
      return (!isArrayType(complexType));
    }
  }
  
  // An array type is a complexContent restriction of SOAP-ENC:Array.
  private boolean isArrayType(Node complexType) {
    if (! complexType.hasChildNodes()) {
      return false;
    } else {
      // Only first children are examined: the type must be complexContent, then restriction, each
      // as the first child.
      Node child = complexType.getFirstChild();
      if (! child.getNodeName().equals("xsd:complexContent")) {
	return false;
      } else {
	if (! child.hasChildNodes()) {
	  return false;
	} else {
	  Node resChild = child.getFirstChild();
	  if (! resChild.getNodeName().equals("xsd:restriction")) {
	    return false;
	  } else {
	    String baseName = getAttributeFromNode(resChild, "base");
	    if (! baseName.equals("SOAP-ENC:Array")) {
	      return false;
	    } else {
	      return true;
	    }
	  }
	}
      }
    }
  }

  // Create the basic servicemapping element and service.
  private Element initWsmlDocument(Document document, WebServiceDefinition
wsd) {
    Element servicemappingElement = document.createElement("servicemapping");
    servicemappingElement.setAttribute("name", wsd.getName());
    
    Element serviceElement = document.createElement("service");
    servicemappingElement.appendChild(serviceElement);
    // Appends the root element, so the document passed in must not have one yet.
    document.appendChild(servicemappingElement);

    serviceElement.setAttribute("name", wsd.getName());

    Element usingStructElement = document.createElement("using");
    serviceElement.appendChild(usingStructElement);
    usingStructElement.setAttribute("PROGID", "CapeConnect.CCStruct");
    usingStructElement.setAttribute("cachable", "0");
    usingStructElement.setAttribute("ID", "CCStruct");

    Element usingStructMapperElement = document.createElement("using");
    serviceElement.appendChild(usingStructMapperElement);
    usingStructMapperElement.setAttribute("PROGID", "CapeConnect.CCStructMapper");
    usingStructMapperElement.setAttribute("cachable", "0");
    usingStructMapperElement.setAttribute("ID", "CCStructMapper");

    return servicemappingElement;
  }

}
