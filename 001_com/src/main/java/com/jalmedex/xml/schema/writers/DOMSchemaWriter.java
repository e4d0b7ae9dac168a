/*
 * Converts a schema object model into a W3C DOM tree. write optionally validates the model,
 * creates a fresh document, then recursively turns each declaration into an element in the schema
 * namespace. writeComponent is the central dispatch point: it creates the element, fills the
 * standard attributes from the capability interfaces the declaration implements, writes
 * annotations, then hands off to a per-kind method that recurses back through writeComponent for
 * child declarations. A single Namespaces object is threaded through every call and grows as new
 * namespace URIs are met, and each new binding is also declared as an xmlns attribute on the
 * document element. The result is read with getDocument and can be serialized with writeDOM.
 */
package com.jalmedex.xml.schema.writers;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.SchemaWriter;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.ContentModel;
import com.jalmedex.xml.schema.som.Derivation;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaHolder;
import com.jalmedex.xml.schema.som.SchemaUtils;
import com.jalmedex.xml.schema.som.UniqueConstraintBase;
import com.jalmedex.xml.schema.som.WildcardDecl;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdAppInfo;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.som.XsdAttributeGroup;
import com.jalmedex.xml.schema.som.XsdComplexContent;
import com.jalmedex.xml.schema.som.XsdComplexDerivation;
import com.jalmedex.xml.schema.som.XsdComplexType;
import com.jalmedex.xml.schema.som.XsdDocumentation;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdGroup;
import com.jalmedex.xml.schema.som.XsdImport;
import com.jalmedex.xml.schema.som.XsdInclude;
import com.jalmedex.xml.schema.som.XsdList;
import com.jalmedex.xml.schema.som.XsdModelGroup;
import com.jalmedex.xml.schema.som.XsdSchemaType;
import com.jalmedex.xml.schema.som.XsdSimpleDerivation;
import com.jalmedex.xml.schema.som.XsdSimpleType;
import com.jalmedex.xml.schema.som.XsdUnion;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * DOMSchemaWriter is reponsible for writing a SOM object model out to 
 * a W3C DOM Document object.
 * @see SchemaWriter
 *
 */
public class DOMSchemaWriter implements SchemaWriter {
    /**
     * Shared by all instances; used only to warn about declarations whose kind has no branch in
     * writeComponent.
     */
    private static final Logger logger = LogControl.getLogger(DOMSchemaWriter.class);

    /**
     * the document being constructed. 
     */
    private Document document;
    
    /**
     * When true, write calls schema.validate first, so a model that fails validation produces no
     * new document.
     */
    private boolean validate = true;
    
    /**
     * Validation stays enabled with this constructor.
     */
    public DOMSchemaWriter(){
        
    }
    
    /**
     * Passing false makes write skip schema.validate and emit the model as it stands.
     */
    public DOMSchemaWriter(boolean validate){
        this.validate = validate;
    }
    
    /**
     * write a Schema object model out to a schema document.
     * @param schema the schema object model
     * @exception IOException thrown in case the output cannot be initialized
     * @exception SchemaValidityException thrown in case the schema object model is not valid
     */
    public void write(Schema schema) throws IOException, SchemaValidityException {
    	
        // The namespace set is obtained before validation and shared by every write call below;
        // prefixes the writer needs and cannot find are added to it.
        final Namespaces namespaces = schema.getDefinedNamespaces();
        if (validate) {
            // If validation throws, initOutput is never reached, so document keeps whatever the
            // previous write left there, which is null before the first write.
            schema.validate();
        }
        // Must run before writeComponent, because the document field it sets is the root parent
        // and is later read by initializeNamespaces.
        initOutput(schema, namespaces);
        // The document itself is the parent here, so the schema element becomes the document
        // element; writeComponent then routes it to writeSchema through the INDEX_SCHEMA case.
        writeComponent(document, schema, namespaces);
    }
    
    /**
     * Returns null until a write has reached initOutput; each later write replaces the document.
     */
    public Document getDocument(){
    	return document;
    }
    /**
     * Initialize the output.
     * Subsequent writing output will be added into a newly created document.
     * @param schema the schema being written.
     * @param namespaces the set of namespaces in use in the schema.
     */
    protected void initOutput(Schema schema, Namespaces namespaces)
    		throws IOException {
    	
        // A CCDocument is needed rather than any Document because writeNode casts the owner
        // document to CCDocument when copying documentation content, so an override must keep
        // producing one.
        document = new CCDocument();
    }
    
    /**
     * Reached from writeComponent after the schema element exists and carries its standard
     * attributes; output is that element, so it is cast to Element for every attribute.
     */
    protected void writeSchema(Object output, Schema s, Namespaces namespaces)
    		throws SchemaValidityException {

        // Declares every prefix already in the set on the document element. This depends on the
        // schema element already being the document element, which holds because writeComponent
        // appends it to the document before dispatching here.
        initializeNamespaces(namespaces);

        // write attributes
        if (s.getTargetNamespaceUri() != null) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_TARGETNAMESPACE, s.getTargetNamespaceUri(), (Element)output, namespaces);
        }
        if (s.hasElementFormDefault()) {
            // The boolean maps to the two XSD keywords: true writes qualified and false writes
            // unqualified. The attributeFormDefault line below follows the same rule.
            addAttribute(SchemaConstants.ATTRIB_QNAME_ELEM_FORM_DEFAULT, s.getElementFormDefault() ? "qualified" : "unqualified", (Element)output, namespaces);
        }
        if (s.hasAttributeFormDefault()) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_ATTR_FORM_DEFAULT, s.getAttributeFormDefault() ? "qualified" : "unqualified", (Element)output, namespaces);
        }
        if (s.hasBlock()) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_BLOCKDEFAULT, s.getBlockList(), (Element)output, namespaces);
        }
        if (s.hasFinal()) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_FINALDEFAULT, s.getFinalList(), (Element)output, namespaces);
        }

        // Includes and imports are written ahead of every definition, as the XSD content model of
        // schema requires.
        writeComponentList(output, s.getIncludeList(), namespaces);
        writeComponentList(output, s.getImportList(), namespaces);
        
        // write the components in the correct order as best we can!
        writeComponentList(output, s.getComponentOrder(), namespaces);
    }
    
    /**
     * write each of the components in the list.
     * @param items the list of items to write. Note: the list object must
     * contain SchemaDeclBase objects
     * @param namespaces the set of namespaces the items in use in the document
     * @throws SchemaValidityException thrown in case a schema consistency error 
     * is encountered.
     */
    protected void writeComponentList(Object output, List items, Namespaces namespaces)
            throws SchemaValidityException {
        // Each item is cast to SchemaDeclBase, so a list holding any other type fails with
        // ClassCastException; null entries are skipped by writeComponent, and an empty list writes
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            writeComponent(output, (SchemaDeclBase) items.get(i), namespaces);
        }
    }
        
    /**
     * write a schema object model component.
     * @param output the output object (Document or Element)
     * @param decl the component to write.
     * @param namespaces the namespace set in use in the doucment (this is used for identifying qualifies names)
     * @throws SchemaValidityException thrown in case a schema consistency error 
     * is encountered.
     */
    protected void writeComponent(Object output, SchemaDeclBase decl, Namespaces namespaces)
            throws SchemaValidityException {
        // Lets callers pass optional children, such as an anyAttribute or a group, without
        // checking for null first.
        if (decl == null) {
            return;
        }

        // output is the Document only for the root schema and an Element otherwise; anything else
        // fails this cast.
        Node parent = (Node) output;
        
        //  get the component name
        String compName = SchemaUtils.getListFromTagMask(1L << decl.getTypeIndex());

        //  convert it to a QName (of [namespace] [localname])
        Schema schema = (decl instanceof Schema) ? (Schema) decl : decl.getOwningSchema();
        // The namespace comes from the owning schema, so every element written for one schema
        // shares one namespace URI whatever the declaration kind.
        String xsdUri = schema.getSchemaNamespace();
        // Reuses any prefix the set already binds to the schema namespace. Only when none exists
        // is xsd registered; for the root schema this happens before writeSchema runs, so
        // initializeNamespaces then declares xmlns:xsd on the document element.
        String xsdTag = namespaces.getPrefixForURI(xsdUri);
        if (xsdTag == null) {
            xsdTag = "xsd";
            namespaces.addNamespacePrefix("xsd", xsdUri);
        }
        // An empty prefix means the schema namespace is the default one, so the name stays
        // unprefixed: prefix xsd with component name N gives xsd:N, and prefix "" gives N alone.
        String elementName = (xsdTag != null && !"".equals(xsdTag)) ? (xsdTag + ':' + compName) : compName;
        
        // createElementNS needs a Document; for an Element parent the owner document is used, so
        // all elements land in the document made by initOutput.
        Element element =  
        	parent instanceof Document ?
        		((Document)parent).createElementNS(xsdUri, elementName) :
        		parent.getOwnerDocument().createElementNS(xsdUri, elementName);
        
        //	and write it out
        parent.appendChild(element);
        // Runs after appendChild because addAttribute may add namespace declarations through
        // getOwnerDocument().getDocumentElement(), which for the root schema is this element and
        // would be null before it is appended.
        writeStandardAttributes(element, decl, namespaces);
        
        //  then see if there are any annotations to write out.
        if (decl instanceof Capabilities.AnnotationListCapable &&
            ((Capabilities.AnnotationListCapable)decl).hasAnnotation()){
                
            // Annotations are written right after the attributes, so they precede the
            // type-specific children, matching the XSD rule that annotation comes first.
            writeComponentList(
                element, 
                ((Capabilities.AnnotationListCapable)decl).getAnnotationList(), 
                namespaces);
        }
                    
        //  write the content specific to the component type

        switch (decl.getTypeIndex()) {
            // Each case casts decl to the class that matches its index; a declaration whose index
            // disagrees with its class fails with ClassCastException.
            case SchemaConstants.INDEX_ANNOTATION: // annotation
                writeAnnotation(element, (XsdAnnotation) decl, namespaces);
                break;
                
            case SchemaConstants.INDEX_APPINFO: // appinfo
                writeAppInfo(element, (XsdAppInfo) decl, namespaces);
                break;

            case SchemaConstants.INDEX_ATTRIBUTE: // attribute
                writeAttribute(element, (XsdAttribute) decl, namespaces);
                break;

            case SchemaConstants.INDEX_ATTRIBUTEGROUP: // attribute group
                writeAttributeGroup(element, (XsdAttributeGroup) decl, namespaces);
                break;

            // anyAttribute and any share one writer; only the namespace attribute is added there,
            // while processContents comes from writeStandardAttributes.
            case SchemaConstants.INDEX_ANYATTRIBUTE:
            case SchemaConstants.INDEX_ANY: // wildcards
                writeWildcard(element, (WildcardDecl) decl, namespaces);
                break;

            case SchemaConstants.INDEX_SEQUENCE:
            case SchemaConstants.INDEX_ALL:
            case SchemaConstants.INDEX_CHOICE: // model groups
                writeModelGroup(element, (XsdModelGroup) decl, namespaces);
                break;

            // Both content model kinds are written the same way, as their single derivation child.
            case SchemaConstants.INDEX_COMPLEXCONTENT:
            case SchemaConstants.INDEX_SIMPLECONTENT: // content models
                writeContentModel(element, (ContentModel) decl, namespaces);
                break;            
            case SchemaConstants.INDEX_COMPLEXTYPE: // complex type
                writeComplexType(element, (XsdComplexType) decl, namespaces);
                break;
            case SchemaConstants.INDEX_DOCUMENTATION: // documentation
                writeDocumentation(element, (XsdDocumentation) decl, namespaces);
                break;
            case SchemaConstants.INDEX_ELEMENT: // element
                writeElement(element, (XsdElement) decl, namespaces);
                break;
            // Extension and restriction share writeDerivation, which tells complex from simple
            // derivations by class rather than by this index.
            case SchemaConstants.INDEX_EXTENSION:
            case SchemaConstants.INDEX_RESTRICTION: // derivations
                writeDerivation(element, (Derivation)decl, namespaces);
                break;
            case SchemaConstants.INDEX_GROUP: // group
                writeGroup(element, (XsdGroup) decl, namespaces);
                break;
            case SchemaConstants.INDEX_IMPORT: // import
                writeImport(element, (XsdImport) decl, namespaces);
                break;

            case SchemaConstants.INDEX_INCLUDE: // include
                writeInclude(element, (XsdInclude) decl, namespaces);
                break;

            case SchemaConstants.INDEX_UNIQUE:
            case SchemaConstants.INDEX_KEY:
            case SchemaConstants.INDEX_KEYREF: // unique constraints
                writeUniqueConstraint(element, (UniqueConstraintBase) decl, namespaces);
                break;

            case SchemaConstants.INDEX_LIST: // list
                writeSimpleTypeList(element, (XsdList) decl, namespaces);
                break;    
                
            case SchemaConstants.INDEX_UNION: // union
                writeSimpleTypeUnion(element, (XsdUnion) decl, namespaces);
                break;
                
            // A nested schema declaration gets the full schema treatment, including another
            // initializeNamespaces pass over the shared set.
            case SchemaConstants.INDEX_SCHEMA: // schema
                writeSchema(element, (Schema) decl, namespaces);
                break;
                
            case SchemaConstants.INDEX_SIMPLETYPE: // simple type
                writeSimpleType(element, (XsdSimpleType)decl, namespaces);
                break;
                
            // For these kinds the element with its standard attributes and annotations is the
            // whole output.
            case SchemaConstants.INDEX_REDEFINE:
            case SchemaConstants.INDEX_SELECTOR:
            case SchemaConstants.INDEX_FIELD:
            case SchemaConstants.INDEX_NOTATION:
            case SchemaConstants.INDEX_MININCLUSIVE:
            case SchemaConstants.INDEX_MINEXCLUSIVE:
            case SchemaConstants.INDEX_MAXINCLUSIVE:
            case SchemaConstants.INDEX_MAXEXCLUSIVE:
            case SchemaConstants.INDEX_PATTERN:
            case SchemaConstants.INDEX_SCALE:
            case SchemaConstants.INDEX_PRECISION:
            case SchemaConstants.INDEX_LENGTH:
            case SchemaConstants.INDEX_MINLENGTH:
            case SchemaConstants.INDEX_MAXLENGTH:
            case SchemaConstants.INDEX_ENUMERATION:
            case SchemaConstants.INDEX_WHITESPACE:
            case SchemaConstants.INDEX_FRACTIONDIGITS:
            case SchemaConstants.INDEX_TOTALDIGITS:
                // nothing further to write for these
                break;
            // An unknown index only logs a warning; the element has already been appended with its
            // attributes and annotations and stays in the document.
            default:
                logger.warning(
                        SchemaValidityException.BUNDLE,
                        new ResourceKey("xml.schema.writers.unknown"),
                        new Object[] { SchemaUtils.getTargetNS(decl), 
                                       SchemaUtils.getTagFromIndex(decl.getTypeIndex()), 
                                       decl.getLocation() });
                break;
        }
    }

    protected void writeAnnotation(Object element, XsdAnnotation decl, Namespaces namespaces)
    		throws SchemaValidityException {

        // Documentation children are always written before appinfo children, regardless of how
        // they were interleaved in the model.
        writeComponentList(element, decl.getDocumentationList(), namespaces);
        writeComponentList(element, decl.getAppInfoList(), namespaces);
    }
    
    protected void writeWildcard(Object element, WildcardDecl decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // The namespace attribute appears only when a constraint is recorded and its value is
        // non-null; otherwise the wildcard element carries none.
        if (decl.hasNamespaceConstraint()) {
            String namespace = decl.getNamespace();
            if (namespace != null) {
                addAttribute(SchemaConstants.ATTRIB_QNAME_NAMESPACE, namespace, element, namespaces);
            }
        }
    }

    protected void writeAppInfo(Object element, XsdAppInfo decl, Namespaces namespaces)
    		throws SchemaValidityException {
        // app info content is not written
    }
    
    protected void writeModelGroup(Object element, XsdModelGroup decl, Namespaces namespaces)
    		throws SchemaValidityException {

        // Particles keep their list order, which matters for a sequence.
        writeComponentList(element, decl.getParticleList(), namespaces);
    }

    protected void writeComplexContent(Object element, XsdComplexContent decl, Namespaces namespaces) 
    		throws SchemaValidityException {
    	
        // The derivation is the only child written; a null derivation writes nothing.
        writeComponent(element, decl.getDerivation(), namespaces);
    }

    protected void writeDocumentation(Object element, XsdDocumentation decl, Namespaces namespaces) 
    		throws SchemaValidityException {
        // The documentation content is an existing DOM node list, copied node by node into this
        // document by writeNodeList.
        writeNodeList(decl.getContent(), (Element)element, namespaces);
    }

    protected void writeDerivation(Object element, Derivation decl, Namespaces namespaces)
            throws SchemaValidityException {
        // Complex derivations are recognised by class; every other derivation is treated as simple
        // and cast to XsdSimpleDerivation.
        if (decl instanceof XsdComplexDerivation) {
            XsdComplexDerivation xcd = (XsdComplexDerivation)decl;
            // When both are present only the model group is written; the group is used only when
            // there is no model group.
            if (xcd.hasModelGroup()){
                writeComponent(element, xcd.getModelGroup(), namespaces);
            } else if (xcd.hasGroup()) {
                writeComponent(element, xcd.getGroup(), namespaces);
            }
        } else {
            XsdSimpleDerivation xsd = (XsdSimpleDerivation)decl;
            
            // A base type without a name is written inline as a child. Named bases were already
            // written as the base attribute by writeStandardAttributes, which skips unnamed ones.
            if (xsd.getBaseType().getName() == null) {
                // anonymous type definition
                writeComponent(element, xsd.getBaseType(), namespaces);
            }
            
            // Facets follow the inline base type, matching the XSD order for restriction content.
            writeComponentList(element, xsd.getFacetList(), namespaces);
        }
        // For both complex and simple derivations, attribute declarations, attribute groups and
        // anyAttribute follow the content in that order; a null anyAttribute writes nothing.
        writeComponentList(element, decl.getAttributeList(), namespaces);
        writeComponentList(element, decl.getAttributeGroupList(), namespaces);
        writeComponent(element, decl.getAnyAttribute(), namespaces);
    }

    protected void writeUniqueConstraint(Object element, UniqueConstraintBase decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // The selector is written before the fields, the order the XSD identity-constraint content
        // model requires.
        writeComponent(element, decl.getSelector(), namespaces);
        writeComponentList(element, decl.getFieldList(), namespaces);
    }
    
    protected void writeContentModel(Object element, ContentModel decl, Namespaces namespaces)
    		throws SchemaValidityException {

        // Simple and complex content both delegate to their derivation; a null derivation writes
        // nothing.
        writeComponent(element, decl.getDerivation(), namespaces);
    }

    protected void writeImport(Object output, XsdImport imp, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        String namespace = imp.getNamespace();
        // With a null namespace the import carries at most a schemaLocation attribute.
        if (namespace != null) {
            
            // add namespace definition if needed
            if (namespaces.getPrefixForURI(namespace) == null) {
                // A namespace with no prefix yet gets a generated one, registered in the set and
                // declared on the document element, so later lookups for that URI find a binding.
                addNamespaceDefinition(output, null, namespace, namespaces);
            }            
            addAttribute(SchemaConstants.ATTRIB_QNAME_NAMESPACE, namespace, output, namespaces);
        }
        
        writeSchemaLocation(output, imp, namespaces);
    }
    
    protected void writeInclude(Object output, XsdInclude include, Namespaces namespaces)
    		throws SchemaValidityException {
        writeSchemaLocation(output, include, namespaces);        
    }
    
    protected void writeSchemaLocation(Object output, SchemaHolder include, Namespaces namespaces)
    		throws SchemaValidityException {

        // Shared by import and include; a null location adds no attribute.
        String schemaLocation = include.getSchemaLocation();
        
        if (schemaLocation != null) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_SCHEMALOCATION, schemaLocation, output, namespaces);
        }        
    }
    
    protected void writeAttribute(Object output, XsdAttribute decl, Namespaces namespaces)
    		throws SchemaValidityException {

        // The type is cast to XsdSimpleType, so an attribute whose type is another class fails
        // here. A named type is already the type attribute written by writeStandardAttributes;
        // only an unnamed one is written inline as a child.
        XsdSimpleType type = (XsdSimpleType) decl.getType();
        if (type != null && type.getName() == null) {
            // anonymous definition
            writeComponent(output, type, namespaces);
        }
    }

    /**
     * Copies foreign-namespace attributes stored on the declaration; keys must be QName and values
     * String. Each name is prefix-resolved through addAttribute, which can add new namespace
     * declarations to the document element.
     */
    private void writeOtherAttributes(Object output, SchemaDeclBase decl, Namespaces namespaces) {
        Map others = decl.getOtherNSAttributeMap();
        if (others != null && others.size() > 0){
            Iterator iter = others.keySet().iterator();
            
            while(iter.hasNext()){
                QName name = (QName)iter.next();
                String value = (String)others.get(name);                
                addAttribute(name, value, output, namespaces);
            }
        }
    }

    protected void writeSimpleType(Object output, XsdSimpleType decl, Namespaces namespaces)
    		throws SchemaValidityException {

        SchemaDeclBase component;
        
        // Exactly one child is chosen: a list wins over a union, a union over a derivation. A null
        // derivation writes nothing.
        if (decl.hasList()) {
            component = decl.getList();
        } else if (decl.hasUnion()) {
            component = decl.getUnion();
        } else {
            component = decl.getDerivation();
        }
        
        writeComponent(output, component, namespaces);
    }

    protected void writeComplexType(Object output, XsdComplexType decl, Namespaces namespaces)
            throws SchemaValidityException {
        
        // With simple or complex content, particles and attributes live inside the content model's
        // derivation, so writing them here as well would duplicate them.
        if (decl.hasComplexContent() || decl.hasSimpleContent()) {
            // in this case, the content model includes the simple or complex 
            // type, so just write the contentModel
            writeComponent(output, decl.getContentModel(), namespaces);
        }
        else{
            // Model group and group may each be null, and writeComponent ignores nulls; the
            // emitted order is model group, group, attributes, attribute groups, anyAttribute.
            writeComponent(output, decl.getModelGroup(), namespaces);
            writeComponent(output, decl.getGroup(), namespaces);
            writeComponentList(output, decl.getAttributeList(), namespaces);
            writeComponentList(output, decl.getAttributeGroupList(), namespaces);
            writeComponent(output, decl.getAnyAttribute(), namespaces);
        }        
    } 

    protected void writeSimpleTypeList(Object output, XsdList decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        QName itemTypeName = decl.getItemTypeName();
        
        // A named item type becomes the itemType attribute; otherwise the anonymous item type is
        // written as a child, so only one of the two is produced.
        if (itemTypeName != null) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_LISTITEMTYPE, itemTypeName, output, namespaces);
        } else {
            writeComponent(output, decl.getItemType(), namespaces);
        }
    }

    protected void writeSimpleTypeUnion(Object output, XsdUnion decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // The member type list must be non-null; an empty list writes no memberTypes attribute.
        List memberTypeList = decl.getMemberTypes();
        
        if (memberTypeList.size() > 0) {
            // Builds a space-separated list of prefixed names: two member types a and b in a
            // namespace bound to xs give "xs:a xs:b". A namespace without a prefix gets one
            // generated and declared on the document element by getQValue.
            String space = "";
            StringBuffer buf = new StringBuffer(128);
            
            Iterator iter = memberTypeList.iterator();
            while(iter.hasNext()) {
                QName typeName = (QName)iter.next();
                buf.append(space).append(getQValue(typeName.getNamespaceURI(), typeName.getLocalPart(), namespaces, output));
                space = " ";
            }

            ((Element)output).setAttribute("memberTypes", buf.toString());
        }
        // Anonymous member types are written as child elements after the attribute is set.
        writeComponentList(output, decl.getSimpleTypes(), namespaces);
    }

    protected void writeElement(Object output, XsdElement decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // Element references carry no type, so type stays null and nothing is written inline. A
        // declared element with an unnamed type gets that type written inline, while a named type
        // is already the type attribute.
        XsdSchemaType type = null;
        if (decl.getRef() == null) {
            type = decl.getType();
        } 
        if (type != null && type.getName() == null) {
            writeComponent(output, type, namespaces);
        }
        // Identity constraints follow the inline type, grouped by kind: all keys, then all
        // keyrefs, then all uniques.
        writeComponentList(output, decl.getKeyList(), namespaces);
        writeComponentList(output, decl.getKeyRefList(), namespaces);
        writeComponentList(output, decl.getUniqueList(), namespaces);
    }
    
    protected void writeAttributeGroup(Object output, XsdAttributeGroup decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // Uses the same attribute order as derivations and complex types, and a null anyAttribute
        // writes nothing.
        writeComponentList(output, decl.getAttributeList(), namespaces);
        writeComponentList(output, decl.getAttributeGroupList(), namespaces);
        writeComponent(output, decl.getAnyAttribute(), namespaces);
    }
    
    protected void writeGroup(Object output, XsdGroup decl, Namespaces namespaces)
    		throws SchemaValidityException {
    	
        // Only the model group is written here; name and ref come from writeStandardAttributes.
        writeComponent(output, decl.getModelGroup(), namespaces);
    }

    /**
     * Maps each capability interface the declaration implements to one attribute and writes it
     * only when the model records a value. The checks run in a fixed order, and foreign-namespace
     * attributes are appended last.
     */
    public void writeStandardAttributes(Object element, SchemaDeclBase decl, Namespaces namespaces)
    		throws SchemaValidityException {

        if (decl instanceof Capabilities.NameCapable &&
            ((Capabilities.NameCapable)decl).hasName()){
            
            // Only the local part is written, since name in XSD is an unqualified NCName.
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_NAME,  
                ((Capabilities.NameCapable)decl).getName().getLocalPart(),  
                element, 
                namespaces);          
        }
            
        if (decl.hasId()){
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_ID, 
                decl.getId(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.AbstractCapable &&
            ((Capabilities.AbstractCapable)decl).hasAbstract()) {
                
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_ABSTRACT, 
                ((Capabilities.AbstractCapable)decl).isAbstract(), 
                element, 
                namespaces);
        }

        // Only a named type becomes the attribute; an unnamed one is left to the per-kind writer
        // to emit inline. The QName overload of addAttribute turns the name into prefixed text.
        if (decl instanceof Capabilities.TypeCapable &&
            ((Capabilities.TypeCapable)decl).hasType() &&
            ((Capabilities.TypeCapable)decl).getTypeName() != null) {
            
            addAttribute(SchemaConstants.ATTRIB_QNAME_TYPE,
                         ((Capabilities.TypeCapable)decl).getType().getName(), 
                         element, 
                         namespaces);
        }
            
        // The same rule applies to base: only named bases become attributes, and writeDerivation
        // writes unnamed simple bases inline.
        if (decl instanceof Capabilities.BaseTypeCapable &&
            ((Capabilities.BaseTypeCapable)decl).hasBaseType() &&
            ((Capabilities.BaseTypeCapable)decl).getBaseType().getName() != null){
            
            addAttribute(SchemaConstants.ATTRIB_QNAME_BASE,
                         ((Capabilities.BaseTypeCapable)decl).getBaseType().getName(), 
                         element, 
                         namespaces);
        }
            
        if (decl instanceof Capabilities.BlockCapable &&
            ((Capabilities.BlockCapable)decl).hasBlock()) {
                
            addAttribute(SchemaConstants.ATTRIB_QNAME_BLOCK, 
                         ((Capabilities.BlockCapable)decl).getBlockList(), 
                         element, 
                         namespaces);
        }
            
        if (decl instanceof Capabilities.BoundsCapable) {
            if ( ((Capabilities.BoundsCapable)decl).hasMinOccurs() ){                    

                // minOccurs is converted by string concatenation, so 0 becomes "0".
                addAttribute(SchemaConstants.ATTRIB_QNAME_MINOCCURS,
                             "" + ((Capabilities.BoundsCapable)decl).getMinOccurs(), 
                             element, 
                             namespaces);
            }
            if( ((Capabilities.BoundsCapable)decl).hasMaxOccurs() ){
                String maxOccurs;

                // -1 encodes unbounded: max -1 writes unbounded, max 3 writes 3.
                int max = ((Capabilities.BoundsCapable)decl).getMaxOccurs();
                maxOccurs = (max == -1) ? "unbounded" : String.valueOf(max);
                    
                addAttribute(SchemaConstants.ATTRIB_QNAME_MAXOCCURS, 
                             maxOccurs, 
                             element, 
                             namespaces);
            }
        }            
            
        if (decl instanceof Capabilities.DefaultCapable && 
            ((Capabilities.DefaultCapable)decl).hasDefault()){
            
            addAttribute(SchemaConstants.ATTRIB_QNAME_DEFAULT,
                         ((Capabilities.DefaultCapable)decl).getDefault(), 
                         element, 
                         namespaces);
        }
        
        if (decl instanceof Capabilities.FinalCapable &&
            ((Capabilities.FinalCapable)decl).hasFinal()){
                
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_FINAL, 
                ((Capabilities.FinalCapable)decl).getFinalList(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.FixedCapable &&
             ((Capabilities.FixedCapable)decl).hasFixed()){

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_FIXED, 
                ((Capabilities.FixedCapable)decl).getFixed(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.FormCapable &&
            ((Capabilities.FormCapable)decl).hasForm() ){
                
            // true writes qualified and false writes unqualified.
            String form = ((Capabilities.FormCapable)decl).getFormQualified() ? "qualified" : "unqualified";
                
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_FORM, 
                form, 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.MixedCapable &&
            ((Capabilities.MixedCapable)decl).hasMixed() ){
            
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_MIXED, 
                ((Capabilities.MixedCapable)decl).isMixed(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.NillableCapable &&
            ((Capabilities.NillableCapable)decl).hasNillable() ){
                
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_NILLABLE, 
                ((Capabilities.NillableCapable)decl).isNillable(), 
                element,
                namespaces);
        }
            
        if (decl instanceof Capabilities.ProcessContentsCapable && 
            ((Capabilities.ProcessContentsCapable)decl).hasProcessContents() ){

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_PROCESSCONTENTS,
                ((Capabilities.ProcessContentsCapable)decl).getProcessContents(), 
                element, 
                namespaces);
        }
            
        if (decl instanceof Capabilities.PublicCapable && 
            ((Capabilities.PublicCapable)decl).hasPublic() ){
            
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_PUBLIC,
                ((Capabilities.PublicCapable)decl).getPublic(), 
                element, 
                namespaces);
        }
            
        if (decl instanceof Capabilities.RefCapable && 
            ((Capabilities.RefCapable)decl).hasRef()) {
            
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_REF,
                ((Capabilities.RefCapable)decl).getRef(), 
                element, 
                namespaces);
        }
            
        if (decl instanceof Capabilities.ReferCapable && 
            ((Capabilities.ReferCapable)decl).hasRefer() ){

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_REFER,
                ((Capabilities.ReferCapable)decl).getRefer(), 
                element, 
                namespaces);
        }
            
        if (decl instanceof Capabilities.SourceCapable && 
            ((Capabilities.SourceCapable)decl).hasSource() ){

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_SOURCE,
                ((Capabilities.SourceCapable)decl).getSource(), 
                element, 
                namespaces);
        }

        if (decl instanceof Capabilities.SubstitutionGroupCapable && 
            ((Capabilities.SubstitutionGroupCapable)decl).hasSubstitutionGroup()){
                
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_SUBSTITUTIONGROUP,
                ((Capabilities.SubstitutionGroupCapable)decl).getSubstitutionGroup(), 
                element, 
                namespaces);
        }
            
        if (decl instanceof Capabilities.SystemCapable && 
            ((Capabilities.SystemCapable)decl).hasSystem() ) {
        
            addAttribute(
                SchemaConstants.ATTRIB_QNAME_SYSTEM,
                ((Capabilities.SystemCapable)decl).getSystem(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.UseCapable && 
                ((Capabilities.UseCapable)decl).hasUse()) {
            // optional is skipped because it is the XSD default for use; any other value is
            // written as is.
            if(!"optional".equals(((Capabilities.UseCapable)decl).getUse())) {
                addAttribute(
                        SchemaConstants.ATTRIB_QNAME_USE,
                        ((Capabilities.UseCapable)decl).getUse(), 
                        element, 
                        namespaces);
            }
        }

        if (decl instanceof Capabilities.ValueCapable && 
            ((Capabilities.ValueCapable)decl).hasValue()) {

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_VALUE,
                ((Capabilities.ValueCapable)decl).getValue(), 
                element, 
                namespaces);
        }
        
        if (decl instanceof Capabilities.XPathCapable && 
            ((Capabilities.XPathCapable)decl).hasXPath()) {

            addAttribute(
                SchemaConstants.ATTRIB_QNAME_XPATH,
                ((Capabilities.XPathCapable)decl).getXPath(), 
                element, 
                namespaces);
        }

        // Foreign attributes come last, and setAttribute replaces an existing attribute, so one
        // that resolves to the same name as a standard attribute overrides it.
        writeOtherAttributes(element, decl, namespaces);
    }

    
    /**
     * The value QName is resolved to prefix:local text with the default namespace excluded before
     * writing; a QName Foo in a namespace bound to tns gives tns:Foo.
     */
    protected void addAttribute(QName name, QName value, Object element, Namespaces namespaces){

        String prefix = getResolvedName(value, element, namespaces, false);
        addAttribute(name, prefix, element, namespaces);
    }
    
    /**
     * String.valueOf yields true or false in lowercase, the XSD boolean lexical forms.
     */
    protected void addAttribute(QName name, boolean value, Object element, Namespaces namespaces){
        addAttribute(name, String.valueOf(value), element, namespaces);
    }

    /**
     * The name is resolved to prefix:local and set through the non-namespace-aware setAttribute,
     * so the DOM node keeps no namespace URI. The xmlns declarations on the document element are
     * what give the prefix its meaning on serialization.
     */
    protected void addAttribute(QName name, String value, Object element, Namespaces namespaces){

        String qName = getResolvedName(name, element, namespaces, false);
        
        ((Element)element).setAttribute(qName, value);
    }
    
    /**
     * Used for attribute names and for QName values. xmlns is returned untouched so namespace
     * declarations are never prefixed. A QName with no namespace resolves to its bare local part;
     * otherwise a prefix is found or created, so URI u bound to p with local name x gives p:x, and
     * an empty prefix gives x.
     */
    protected String getResolvedName(QName qName, Object output, Namespaces namespaces, boolean allowDefaultNS){
        
        String localPart = qName.getLocalPart();
        
        if ("xmlns".equals(localPart)) {
            return localPart;
        }
        
        String prefix = "";
        
        String uri = qName.getNamespaceURI();
        if (uri != null && !"".equals(uri)) {

            // All callers here pass false, asking for a prefix other than the default namespace,
            // because an unprefixed attribute name belongs to no namespace under the XML
            // Namespaces rules.
            prefix =  allowDefaultNS ? namespaces.getPrefixForURI(uri) : namespaces.getNonDefaultPrefixForURI(uri);
            
            if (prefix == null) {
                // When no binding exists, a prefix is generated, registered and declared on the
                // document element.
                prefix = addNamespaceDefinition(output, null, uri, namespaces);
            }
            if (!"".equals(prefix)){
                prefix += ':';
            }
        }

        return (prefix + localPart);
    }
    
    /**
     * Builds prefixed text for element names and memberTypes entries. The URI is trimmed, and a
     * null or blank URI gives the local name alone. Unlike getResolvedName it accepts a
     * default-namespace binding, in which case the empty prefix yields an unprefixed name.
     */
    private String getQValue(String nsUri, String localName, Namespaces namespaces, Object output) {

        String result = localName;
        
        if (nsUri != null) {
            nsUri = nsUri.trim();
            if (!"".equals(nsUri)) {
                String tag = namespaces.getPrefixForURI(nsUri);
                if (tag == null) {
                    // A missing prefix is obtained from the set, generating one if needed, and
                    // then declared on the document element under that exact tag.
                    tag = namespaces.getNamespacePrefixOrAdd(nsUri);
                    addNamespaceDefinition(output, tag, nsUri, namespaces);
                }
                result = (tag.length() == 0 ? "" : (tag + ':')) + localName;
            }
        }
        return result;
    }
    
    /**
     * Registers the binding in the set, generating a prefix when tag is null, and writes the
     * matching xmlns declaration on the document element rather than on output, so every
     * declaration collects on the root. With null namespaces only the declaration is written,
     * which initializeNamespaces relies on for prefixes already in the set. A null or empty tag
     * becomes a default namespace declaration. Returns the tag, which stays null when both tag and
     * namespaces are null.
     */
    private String addNamespaceDefinition(Object output, String tag, String nsUri, Namespaces namespaces) {
        
        if (namespaces != null) {
            if (tag == null) {
                tag = namespaces.getNamespacePrefixOrAdd(nsUri, false);
            } else {
                namespaces.addNamespacePrefix(tag, nsUri);
            }
        }
        if (output != null){
            Element root = 
                output instanceof Document ?
                ((Document) output).getDocumentElement() :
                ((Element) output).getOwnerDocument().getDocumentElement();

            String name = (tag == null || "".equals(tag)) ? "xmlns" : ("xmlns:" + tag);
                
            root.setAttribute(name, nsUri);
        }
        return tag;        
    }
    
    /**
     * Requires document to have a document element, so it may run only after the root element has
     * been appended. The seen set ensures each prefix is declared once even if the iterator
     * repeats it.
     */
    protected void initializeNamespaces(Namespaces namespaces) {
        Set seen = new HashSet();
        Iterator iter = namespaces.getNamespacePrefixes();
        while (iter.hasNext()) {
            String tag = (String)iter.next();
            if (!seen.contains(tag)) {
                seen.add(tag);
                String uri = namespaces.getURIForPrefix(tag);
                addNamespaceDefinition(document.getDocumentElement(), tag, uri, null);
            }
        }
    }
        
    /**
     * Serializes any node through an identity transformer with the XML declaration omitted.
     * Transformer errors are printed and swallowed, so the caller receives no exception; the
     * stream is left open for the caller.
     */
    public static void writeDOM(Node contextNode, OutputStream os) {	

        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();	    	
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(contextNode);
            StreamResult result = new StreamResult(os);
            transformer.transform(source, result);
        } catch (TransformerConfigurationException tce) {
            tce.printStackTrace();
        } catch (TransformerException te) {
            te.printStackTrace();
        }
    }	
    
    /**
     * A null or empty list writes nothing; otherwise nodes are copied in document order.
     */
    protected void writeNodeList(NodeList nodes, Element parent, Namespaces namespaces) {

        if (nodes != null) {
            int size = nodes.getLength();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Node node = nodes.item(i);
                    
                    writeNode(node, parent, namespaces);
                }
            }
        }
    }
    
    /**
     * Copies attributes namespace-aware. Each attribute's name is rebuilt with a prefix from the
     * writer's set, declaring new prefixes on the document element as needed, and an attribute
     * with no namespace keeps its bare local name.
     */
    protected void writeAttributeList(NamedNodeMap nodes, Element parent, Namespaces namespaces) {

        if (nodes != null) {
            int size = nodes.getLength();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Node node = nodes.item(i);
                    String uri = node.getNamespaceURI();
                    String qname = getQValue(uri, node.getLocalName(), namespaces, parent);
                    parent.setAttributeNS(uri, qname, ((Attr)node).getValue());
                }
            }
        }
    }
    
    /**
     * DOM does not allow appending a node from another document directly, so each supported kind
     * is recreated through the target document. Any other node type is skipped.
     */
    protected void writeNode(Node node, Element parent, Namespaces namespaces) {
        // The cast requires parent to belong to a CCDocument, which initOutput ensures for
        // everything built by write.
        CCDocument doc = (CCDocument)parent.getOwnerDocument();

        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                String uri = node.getNamespaceURI();
                // The element name is resolved against the outer context before the new context is
                // made, so its prefix comes from the parent's scope.
                String qname = getQValue(uri, node.getLocalName(), namespaces, parent);
                Element element = doc.createElementNS(uri, qname);
                parent.appendChild(element);
                // Attributes and descendants use a context built on the current one instead of the
                // caller's set.
                namespaces = new NamespaceContext(namespaces);
                writeAttributeList(node.getAttributes(), element, namespaces);
                writeNodeList(node.getChildNodes(), element, namespaces);
                break;
                
            case Node.TEXT_NODE:
                parent.appendChild(doc.createTextNode(((Text)node).getData()));
                break;
                
            case Node.CDATA_SECTION_NODE:
                parent.appendChild(doc.createCDATASection(((CDATASection)node).getData()));
                break;
                
            case Node.PROCESSING_INSTRUCTION_NODE:
                ProcessingInstruction pi = (ProcessingInstruction)node;
                parent.appendChild(doc.createProcessingInstruction(pi.getTarget(), pi.getData()));
                break;
                
            case Node.COMMENT_NODE:
                parent.appendChild(doc.createComment(((Comment)node).getData()));
                break;

        }
    }

}
