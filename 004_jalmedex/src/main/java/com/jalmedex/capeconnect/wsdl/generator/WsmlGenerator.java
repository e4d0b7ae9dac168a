/*
 * Builds a WSML service-mapping DOM from a WSDL types schema. generateWsmlDocument first has
 * initWsmlDocument create the servicemapping root, its service child and two using declarations,
 * then appends a types element built by getWsmlTypes under that service. getWsmlTypes walks the
 * schema's xsd:complexType elements and keeps those isMapable accepts, which rejects unnamed types
 * and those isArrayType finds restricting SOAP-ENC:Array. Each kept type refers by ID to the
 * CCStructMapper using declaration.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates a simple WSML document for a given type mapping.
 *
 */
public class WsmlGenerator {

    public WsmlGenerator() {

    }

    /**
     * The passed document is filled in place and returned. It must have no root element yet,
     * because initWsmlDocument appends a new root and DOM allows only one. The service element is
     * reached as the root's first child, so the types element ends up after the two using
     * elements.
     */
    public Document generateWsmlDocument( Element typesSchemaElement, String typesTargetNamespace, WebServiceDefinition wsd, Document wsml ) {

        Element serviceMapping = initWsmlDocument(wsml, wsd);
        serviceMapping.getFirstChild().appendChild(getWsmlTypes(wsml, typesSchemaElement, typesTargetNamespace));

        return wsml;
    }

    private Element getWsmlTypes(Document wsml, Element typesSchemaElement, String typesTargetNamespace) {
        Element typesElement = wsml.createElement(WSML_TYPES_NODE_NAME);
        
        // Add a type mapping for every named, non-array complexType in the schema
        NodeList complexTypeElements = typesSchemaElement.getElementsByTagName("xsd:complexType");
        int count = complexTypeElements.getLength(); 
        for (int i = 0; i < count; i++) {
        	Node complexType = complexTypeElements.item(i);
        	String ctName = getAttributeFromNode(complexType, "name");        	        
        	if (isMapable(complexType)){
        		Element type = wsml.createElement("type");
                typesElement.appendChild(type);
                type.setAttribute("name", ctName);
                type.setAttribute("targetNamespace", typesTargetNamespace);
                // "CCStructMapper" is the same value as WSML_ID_STRUCTMAPPER_ATTR, the ID given to
                // the second using element, which ties each type to that mapper.
                type.setAttribute("uses", "CCStructMapper");
        	}               
        }
        return typesElement;
    }

    /**
     * Compares each attribute's node name rather than its namespace, so "name" matches only an
     * unprefixed attribute. Returns null when none matches.
     */
    public String getAttributeFromNode(Node n, String attrName){
    	NamedNodeMap attrs = n.getAttributes();
    	for (int i= 0; i < attrs.getLength(); i++){
    		Node attr = attrs.item(i);
    		if ( attr.getNodeName().equals(attrName)){
    			return attr.getNodeValue();	
    		}
    	}
    	return null;
    }

    // A mapable class:
    // - should have a name
    // - does not extend SOAP-ENC:Array
    private boolean isMapable(Node complexType){
    	String complexTypeName = getAttributeFromNode(complexType,"name");    	
    	if ( complexTypeName == null){
    		return false;
    	}
    	if (isArrayType(complexType)){
    		return false;
    	}
		return true;
	}

	/**
	 * Only the first child at each level is examined, so this relies on xsd:complexContent and
	 * xsd:restriction being the first child nodes, with no whitespace text before them. For
	 * example, a type named ArrayOfString whose complexContent holds a restriction with
	 * base="SOAP-ENC:Array" returns true and gets no type mapping.
	 */
	private boolean isArrayType(Node complexType) {
		//Try to see if the type extends SOAP-ENC:Array
    	if (! complexType.hasChildNodes()){
    		return false;
    	}
    	Node child = complexType.getFirstChild();
    	if (! child.getNodeName().equals("xsd:complexContent")){
    		return false;
    	}
    	if (! child.hasChildNodes()){
    		return false;
    	}
    	Node resChild = child.getFirstChild();
    	if (! resChild.getNodeName().equals("xsd:restriction")){
    		return false;
    	}
    	String baseName = getAttributeFromNode(resChild,"base");
    	if (! baseName.equals("SOAP-ENC:Array")){
    		return false;
    	}
    	return true;
	}
   
    /*** Utility methods ***/
    /**
     * Creates a basic WSML structure in the given document. This creates
     * very little content in the actual document as it does not list any of the types.
     * @return the servicemapping root element of the WSML document.
     *
     */
    private Element initWsmlDocument(Document document, WebServiceDefinition wsd) {

      Element servicemappingElement = document.createElement(WSML_SERVICEMAPPING_NODE_NAME);
      servicemappingElement.setAttribute("name", wsd.getName());

      Element serviceElement = document.createElement(WSML_SERVICE_NODE_NAME);
      // The service element is appended before anything else so that it is the root's first child,
      // which generateWsmlDocument relies on when it adds the types.
      servicemappingElement.appendChild(serviceElement);
      document.appendChild(servicemappingElement);

      serviceElement.setAttribute("name", wsd.getName());

      /* Create first using line */
      Element usingStructElement = document.createElement(WSML_USING_NODE_NAME);
      serviceElement.appendChild(usingStructElement);
      usingStructElement.setAttribute(WSML_PROGID_ATTR_NAME, WSML_PROGID_STRUCT_ATTR);
      usingStructElement.setAttribute(WSML_CACHABLE_ATTR_NAME, WSML_CACHABLE_ATTR);
      usingStructElement.setAttribute(WSML_ID_ATTR_NAME, WSML_ID_STRUCT_ATTR);

      /* Create second using line */
      Element usingStructMapperElement = document.createElement(WSML_USING_NODE_NAME);
      // Both using elements get the cachable value "0"; appending CCStruct and then CCStructMapper
      // here fixes their place ahead of the types element.
      serviceElement.appendChild(usingStructMapperElement);
      usingStructMapperElement.setAttribute(WSML_PROGID_ATTR_NAME, WSML_PROGID_STRUCTMAPPER_ATTR);
      usingStructMapperElement.setAttribute(WSML_CACHABLE_ATTR_NAME, WSML_CACHABLE_ATTR);
      usingStructMapperElement.setAttribute(WSML_ID_ATTR_NAME, WSML_ID_STRUCTMAPPER_ATTR);

      return servicemappingElement;
    }

    /**
     * Element, attribute and value names written into the WSML. If WSML_ID_STRUCTMAPPER_ATTR
     * changes, the literal "CCStructMapper" in getWsmlTypes must change with it, or the types no
     * longer name an existing using ID.
     */
    public static final String WSML_TYPES_NODE_NAME = "types";
    public static final String WSML_TYPE_NODE_NAME = "type";
    public static final String WSML_USES_NODE_NAME = "uses";
    public static final String WSML_USING_NODE_NAME = "using";
    public static final String WSML_SERVICEMAPPING_NODE_NAME = "servicemapping";
    public static final String WSML_SERVICE_NODE_NAME = "service";
    public static final String WSML_ID_ATTR_NAME = "ID";
    public static final String WSML_ID_STRUCTMAPPER_ATTR = "CCStructMapper";
    public static final String WSML_ID_STRUCT_ATTR = "CCStruct";
    public static final String WSML_PROGID_ATTR_NAME = "PROGID";
    public static final String WSML_PROGID_STRUCT_ATTR = "CapeConnect.CCStruct";
    public static final String WSML_PROGID_STRUCTMAPPER_ATTR = "CapeConnect.CCStructMapper";
    public static final String WSML_CACHABLE_ATTR_NAME = "cachable";
    public static final String WSML_CACHABLE_ATTR = "0";

    public static final String DEFAULT_WSML_EXT = ".wsml";


	               
}
