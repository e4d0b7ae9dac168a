/*
 * Turns an in-memory schema object model into a DOM tree of XSD elements, one element per
 * declaration, and keeps the result as this writer's document. write validates the schema, creates
 * an empty CCDocument and hands it to writeComponent, which appends the element, writes its
 * attributes and annotations, and then dispatches on the declaration's type index to a
 * type-specific writer. Those writers call writeComponent and writeComponentList again for nested
 * declarations, so the tree is built depth-first. A Namespaces instance is passed through every
 * call and gains prefixes as new namespace URIs are met. Each new declaration is written as an
 * xmlns attribute on the document's root element.
 */
package com.jalmedex.xml.schema.writers;

import com.jalmedex.utils.I18NHelper;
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
 * Generates XSD from SOM using the DOM model, producing a DOM Document
 * that holds the schema.
 */
public class DOMSchemaWriter implements SchemaWriter {
    /**
     * Supplies the localized messages for unknown type indices and for failures wrapped while
     * writing standard attributes.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(DOMSchemaWriter.class);

    /**
     * Output tree for the most recent write; replaced by initOutput at the start of each write and
     * read back through getDocument.
     */
    private Document document;

    /**
     * Default constructor.
     */
    public DOMSchemaWriter() {
    }

    /**
     * The primary implemented Method
     * @param schema The Schema to write
     * @throws IOException the output could not be initialised
     * @throws SchemaValidityException the schema object model is not valid (not sufficiently assembled)
     */
    public void write(Schema schema) throws IOException, SchemaValidityException {
        // Validation runs before initOutput, so a schema that fails validation leaves document
        // holding whatever the previous write produced, or null on the first call. The schema is
        // then written with the bare Document as parent, so its element becomes the document
        // element.
        Namespaces namespaces = schema.getDefinedNamespaces();

        // Do quick global schema validation
        schema.validate();

        // Create the output document
        initOutput(schema, namespaces);

        writeComponent(document, schema, namespaces);
    }

    /**
     * Returns null until write has reached initOutput, and afterwards the tree built by the latest
     * write.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Subclasses can override this to supply another output. writeNode casts the owner document to
     * CCDocument, so a replacement document must be of that type for documentation content to be
     * copied.
     */
    protected void initOutput(Schema schema, Namespaces namespaces) throws IOException {
        document = new CCDocument();
    }

    // --- Schema level writers ----------------------------------------------
    protected void writeSchema(Object output, Schema schema, Namespaces namespaces) throws SchemaValidityException {
        // This runs only after writeComponent has appended the schema element to the document, so
        // document.getDocumentElement() inside initializeNamespaces finds that element and
        // receives the xmlns declarations.
        initializeNamespaces(namespaces);
        
        // Imports are written before all other top-level components, so they come first among the
        // schema element's children, right after any annotations.
        writeComponentList(output, schema.getImportList(), namespaces);
        writeComponentList(output, schema.getComponentOrder(), namespaces);
    }

    /**
     * Writes each entry as a child of output, in list order. Entries must be SchemaDeclBase
     * instances, and null entries are skipped by writeComponent.
     */
    protected void writeComponentList(Object output, List list, Namespaces namespaces) throws SchemaValidityException {
        for (int i = 0; i < list.size(); i++) {
            writeComponent(output, (SchemaDeclBase) list.get(i), namespaces);
        }
    }

    /**
     * Central recursive step. It creates the element for decl under output (a Document or an
     * Element), writes its standard attributes and annotations, then lets the type-specific writer
     * add nested content. A null decl writes nothing, which lets callers pass optional parts such
     * as getAnyAttribute() without checking them.
     */
    protected void writeComponent(Object output, SchemaDeclBase decl, Namespaces namespaces) throws SchemaValidityException {
        if (decl == null) {
            return;
        }

        Node parent = (Node)output;
        // The tag name comes from SchemaUtils, given a mask in which only the bit at this
        // declaration's type index is set.
        String compName = SchemaUtils.getListFromTagMask(1L << decl.getTypeIndex());
        String xsdTag = getXsdNamespaceTag(namespaces, decl);
        // The XSD prefix comes from the namespaces map for the owning schema's schema namespace. A
        // null or empty prefix leaves the tag unprefixed, for example "element" rather than
        // "xs:element".
        if (xsdTag != null && !"".equals(xsdTag)) {
            compName = new StringBuffer().append(xsdTag).append(':').append(compName).toString();
        }
        // A Document has no owner document, so it has to create the element itself. Any other node
        // delegates to its owner document.
        Element element = (parent instanceof Document) ? ((Document)parent).createElement(compName) : parent.getOwnerDocument().createElement(compName);
        // The element is attached before any attribute is written, because addNamespaceDefinition
        // puts xmlns declarations on the document element and needs the root to exist already.
        parent.appendChild(element);

        // Write out common attributes...
        writeStandardAttributes(element, decl, namespaces);
        // Annotations are written before the type-specific content, so annotation children precede
        // every other child element.
        if (decl instanceof Capabilities.AnnotationListCapable) {
            if (((Capabilities.AnnotationListCapable) decl).hasAnnotation()) {
                writeComponentList(element, ((Capabilities.AnnotationListCapable) decl).getAnnotationList(), namespaces);
            }
        }

        // The cast in each case decides which writer handles the index. An index that maps to the
        // wrong class here fails with a ClassCastException rather than a SchemaValidityException.
        switch (decl.getTypeIndex()) {
            case 26:
                writeSchema(element, (Schema) decl, namespaces);
                break;

            case 6:
                writeImport(element, (XsdImport) decl, namespaces);
                break;

            case 0:
                writeAttribute(element, (XsdAttribute) decl, namespaces);
                break;

            case 4:
                writeSimpleType(element, (XsdSimpleType) decl, namespaces);
                break;

            case 5:
                writeComplexType(element, (XsdComplexType) decl, namespaces);
                break;

            case 9:
                writeElement(element, (XsdElement) decl, namespaces);
                break;

            case 1:
                writeAttributeGroup(element, (XsdAttributeGroup) decl, namespaces);
                break;

            case 10:
                writeGroup(element, (XsdGroup) decl, namespaces);
                break;

            case 18:
                writeSimpleTypeList(element, (XsdList) decl, namespaces);
                break;

            case 19:
                writeSimpleTypeUnion(element, (XsdUnion) decl, namespaces);
                break;

            case 2:
            case 23:
                writeWildcard(element, (WildcardDecl) decl, namespaces);
                break;

            case 11:
            case 12:
            case 13:
                writeModelGroup(element, (XsdModelGroup) decl, namespaces);
                break;

            case 20:
            case 21:
            case 22:
                writeUniqueConstraint(element, (UniqueConstraintBase) decl, namespaces);
                break;

            case 3:
                writeAnnotation(element, (XsdAnnotation) decl, namespaces);
                break;

            case 28:
                writeDocumentation(element, (XsdDocumentation) decl, namespaces);
                break;

            case 29:
                writeAppInfo(element, (XsdAppInfo) decl, namespaces);
                break;

            case 8:
            case 14:
                writeContentModel(element, (ContentModel) decl, namespaces);
                break;

            case 16:
            case 17:
                writeDerivation(element, (Derivation) decl, namespaces);
                break;

            // These indices get only the element, its standard attributes and any annotations,
            // with no nested children.
            case 7:
            case 15:
            case 24:
            case 25:
            case 27:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                // the element and its attributes are all that is written
                break;

            default:
                // Any index not listed above stops the whole write with a localized message that
                // includes the index.
                throw new SchemaValidityException(resources.msg("xml.schema.writers.unknown", new Integer(decl.getTypeIndex())));
        }
    }

    /**
     * All documentation children are written before all appinfo children, whatever order they had
     * in the model.
     */
    protected void writeAnnotation(Object element, XsdAnnotation decl, Namespaces namespaces) throws SchemaValidityException {
        writeComponentList(element, decl.getDocumentationList(), namespaces);
        writeComponentList(element, decl.getAppInfoList(), namespaces);
    }

    protected void writeWildcard(Object element, WildcardDecl decl, Namespaces namespaces) throws SchemaValidityException {
        // The namespace attribute is written only when the wildcard carries a constraint.
        // "##other" overrides every other setting, and with no local, target or listed namespaces
        // the value falls back to "##any".
        if (decl.hasNamespaceConstraint()) {
            String namespace;
    
            if (decl.getOther()) {
                namespace = "##other";
            } else if (decl.getLocal() || decl.getTarget() || (decl.getAllowedNamespaces().size() > 0)) {
                StringBuffer buf = new StringBuffer(64);
                if (decl.getLocal()) {
                    buf.append("##local");
                }
                // Each later token is preceded by a space, and the final trim removes the leading
                // one when local is not set. For example, target with allowed ["urn:a"] gives "
                // ##targetNamespace urn:a", which is trimmed to "##targetNamespace urn:a".
                if (decl.getTarget()) {
                    buf.append(' ').append("##targetNamespace");
                }
                for (Iterator iter = decl.getAllowedNamespaces().iterator(); iter.hasNext(); ) {
                    buf.append(' ').append((String)iter.next());
                }
                namespace = buf.toString().trim();
            } else {
                namespace = "##any";
            }
    
            // The constraint is stored in the namespace attribute, resolved through addAttribute
            // like any other standard attribute.
            addAttribute(SchemaConstants.ATTRIB_QNAME_NAMESPACE, namespace, element, namespaces);
        }
    }

    protected void writeAppInfo(Object element, XsdAppInfo decl, Namespaces namespaces) throws SchemaValidityException {
        // app info content is not written
    }

    protected void writeModelGroup(Object element, XsdModelGroup decl, Namespaces namespaces) throws SchemaValidityException {
        // Particles are written in list order as children of the model group element.
        writeComponentList(element, decl.getParticleList(), namespaces);
    }

    protected void writeComplexContent(Object element, XsdComplexContent decl, Namespaces namespaces) throws SchemaValidityException {
        // The content wrapper adds only its derivation; a null derivation writes nothing.
        writeComponent(element, decl.getDerivation(), namespaces);
    }

    protected void writeDocumentation(Object element, XsdDocumentation decl, Namespaces namespaces) throws SchemaValidityException {
        // Documentation content is copied node by node into the output document rather than
        // appended, because the nodes belong to another DOM document.
        writeNodeList(decl.getContent(), (Element)element, namespaces);
    }

    protected void writeDerivation(Object element, Derivation decl, Namespaces namespaces)
            throws SchemaValidityException {
        // For a complex derivation a model group takes precedence over a named group, so at most
        // one of the two is written.
        if (decl instanceof XsdComplexDerivation) {
            XsdComplexDerivation xcd = (XsdComplexDerivation) decl;
            if (xcd.hasModelGroup()) {
                writeComponent(element, xcd.getModelGroup(), namespaces);
            } else if (xcd.hasGroup()) {
                writeComponent(element, xcd.getGroup(), namespaces);
            }
        } else {
            XsdSimpleDerivation xsd = (XsdSimpleDerivation) decl;
            // An unnamed base type is written inline as a child. A named one is written only as
            // the base attribute by writeStandardAttributes, which checks for a non-null name.
            if (xsd.getBaseType().getName() == null) {
                writeComponent(element, xsd.getBaseType(), namespaces);
            }
            writeComponentList(element, xsd.getFacetList(), namespaces);
        }

        // Attributes, attribute groups and the wildcard attribute are written for both derivation
        // kinds, after the particle or facets.
        writeComponentList(element, decl.getAttributeList(), namespaces);
        writeComponentList(element, decl.getAttributeGroupList(), namespaces);
        writeComponent(element, decl.getAnyAttribute(), namespaces);
    }

    protected void writeUniqueConstraint(Object element, UniqueConstraintBase decl, Namespaces namespaces) throws SchemaValidityException {
        // The selector comes before the fields; a missing selector is skipped by writeComponent's
        // null check.
        writeComponent(element, decl.getSelector(), namespaces);
        writeComponentList(element, decl.getFieldList(), namespaces);
    }

    protected void writeContentModel(Object element, ContentModel decl, Namespaces namespaces) throws SchemaValidityException {
        // A content model writes only its derivation as a child.
        writeComponent(element, decl.getDerivation(), namespaces);
    }

    protected void writeImport(Object output, XsdImport imp, Namespaces namespaces) throws SchemaValidityException {
        String namespace = imp.getNamespace();

        if (namespace != null) {
            // An import namespace with no prefix gets a generated one declared on the root
            // element. This makes names from that namespace resolvable later in the document.
            if (namespaces.getPrefixForURI(namespace) == null) {
                addNamespaceDefinition(output, null, namespace, namespaces);
            }
            // Note that writeStandardAttributes may also have set this same attribute through
            // NamespaceUriCapable. The second setAttribute call with the same name simply
            // overwrites the value.
            addAttribute(SchemaConstants.ATTRIB_QNAME_NAMESPACE, namespace, output, namespaces);
        }

        // A null schema location leaves the attribute off.
        String schemaLocation = imp.getSchemaLocation();
        if (schemaLocation != null) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_SCHEMALOCATION, schemaLocation, output, namespaces);
        }
    }

    protected void writeAttribute(Object output, XsdAttribute decl, Namespaces namespaces) throws SchemaValidityException {
        // Only an anonymous attribute type is written as a child. A named type is expressed by the
        // type attribute set in writeStandardAttributes.
        XsdSimpleType type = (XsdSimpleType) decl.getType();
        if (type != null) {
            if (type.getName() == null) {
                // write anonymous type...
                writeComponent(output, type, namespaces);
            }
        }
    }

    private void writeOtherAttributes(Object output, SchemaDeclBase decl, Namespaces namespaces) {
        // Extra attributes keyed by QName are written with their namespace resolved to a prefix,
        // declaring one if needed. The order follows the map's key iteration order.
        Map others = decl.getOtherNSAttributeMap();
        if (others != null && others.size() > 0) {
            for (Iterator iter = others.keySet().iterator(); iter.hasNext(); ) {
                QName name = (QName) iter.next();
                String value = (String) others.get(name);
                addAttribute(name, value, output, namespaces);
            }
        }
    }

    protected void writeSimpleType(Object output, XsdSimpleType decl, Namespaces namespaces) throws SchemaValidityException {
        SchemaDeclBase component;

        // Exactly one child is written: a list if present, else a union, else the
        // restriction-style derivation.
        if (decl.hasList()) {
            component = decl.getList();
        } else if (decl.hasUnion()) {
            component = decl.getUnion();
        } else {
            component = decl.getDerivation();
        }

        writeComponent(output, component, namespaces);
    }

    protected void writeComplexType(Object output, XsdComplexType decl, Namespaces namespaces) throws SchemaValidityException {
        // Without complex or simple content, the particle, group and attribute parts sit directly
        // under the complexType element. Otherwise everything goes through the content model
        // wrapper.
        if (!decl.hasComplexContent() && !decl.hasSimpleContent()) {
            writeComponent(output, decl.getModelGroup(), namespaces);
            writeComponent(output, decl.getGroup(), namespaces);
            writeComponentList(output, decl.getAttributeList(), namespaces);
            writeComponentList(output, decl.getAttributeGroupList(), namespaces);
            writeComponent(output, decl.getAnyAttribute(), namespaces);
        } else {
            writeComponent(output, decl.getContentModel(), namespaces);
        }
    }

    protected void writeSimpleTypeList(Object output, XsdList decl, Namespaces namespaces) throws SchemaValidityException {
        QName itemType = decl.getItemType();
        // A named item type becomes an itemType attribute holding a prefixed name. Without one,
        // the anonymous item type is written as a child.
        if (itemType != null) {
            addAttribute(SchemaConstants.ATTRIB_QNAME_LISTITEMTYPE, itemType, output, namespaces);
        } else {
            writeComponent(output, decl.getType(), namespaces);
        }
    }

    protected void writeSimpleTypeUnion(Object output, XsdUnion decl, Namespaces namespaces) throws SchemaValidityException {
        List memberTypeList = decl.getMemberTypes();
        // Member type names are joined with single spaces, and the separator stays empty for the
        // first entry. For example, two types x and y in a namespace mapped to prefix "a" give
        // "a:x a:y".
        if (memberTypeList.size() > 0) {
            String space = "";
            StringBuffer buf = new StringBuffer(128);

            for (Iterator iter = memberTypeList.iterator(); iter.hasNext(); ) {
                QName typeName = (QName) iter.next();
                // getQValue declares a prefix on the root for any member namespace not yet mapped.
                buf.append(space).append(getQValue(typeName.getNamespaceURI(), typeName.getLocalPart(), namespaces, output));
                space = " ";
            }
            ((Element)output).setAttribute("memberTypes", buf.toString());
        }

        // Anonymous member types are written as children in addition to any memberTypes attribute.
        writeComponentList(output, decl.getSimpleTypes(), namespaces);
    }

    protected void writeElement(Object output, XsdElement decl, Namespaces namespaces) throws SchemaValidityException {
        XsdSchemaType type = decl.getType();
        // An anonymous element type is written inline. A named type appears only as the type
        // attribute.
        if (type != null && type.getName() == null) {
            writeComponent(output, type, namespaces);
        }
        
        // Identity constraints are grouped by kind, with keys, then keyrefs, then uniques,
        // regardless of how they were interleaved in the model.
        writeComponentList(output, decl.getKeyList(), namespaces);
        writeComponentList(output, decl.getKeyRefList(), namespaces);
        writeComponentList(output, decl.getUniqueList(), namespaces);
    }

    protected void writeAttributeGroup(Object output, XsdAttributeGroup decl, Namespaces namespaces) throws SchemaValidityException {
        // The children follow the same order as in the complex type: attributes, nested attribute
        // groups, then the wildcard attribute.
        writeComponentList(output, decl.getAttributeList(), namespaces);
        writeComponentList(output, decl.getAttributeGroupList(), namespaces);
        writeComponent(output, decl.getAnyAttribute(), namespaces);
    }

    protected void writeGroup(Object output, XsdGroup decl, Namespaces namespaces) throws SchemaValidityException {
        // A group writes only its model group; a reference-only group has no children.
        writeComponent(output, decl.getModelGroup(), namespaces);
    }

    /**
     * Each capability interface the declaration implements adds its attribute only when its
     * has-check is true, so unset values are left off rather than written as defaults. Any
     * SchemaValidityException raised in here is rethrown as an unchecked RuntimeException with a
     * localized message.
     */
    public void writeStandardAttributes(Object element, SchemaDeclBase decl, Namespaces namespaces) {
        // Write out common attributes...
        try {
            // Only the local part of the name is written; the name's namespace is not expressed
            // here.
            if (decl instanceof Capabilities.NameCapable) {
                if (((Capabilities.NameCapable) decl).hasName()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_NAME, ((Capabilities.NameCapable) decl).getName().getLocalPart(), element, namespaces);
                }
            }
            if (decl.hasId()) {
                addAttribute(SchemaConstants.ATTRIB_QNAME_ID, decl.getId(), element, namespaces);
            }
            if (decl instanceof Capabilities.AbstractCapable) {
                if (((Capabilities.AbstractCapable) decl).hasAbstract()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_ABSTRACT, ((Capabilities.AbstractCapable) decl).isAbstract(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.TypeCapable) {
                // The presence check uses getTypeName, but the value written is the type object's
                // name, resolved to a prefixed form.
                if (((Capabilities.TypeCapable) decl).hasType() && ((Capabilities.TypeCapable) decl).getTypeName() != null) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_TYPE, ((Capabilities.TypeCapable) decl).getType().getName(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.BaseTypeCapable) {
                // Only a named base type becomes an attribute. An anonymous one is written as a
                // child by writeDerivation.
                if (((Capabilities.BaseTypeCapable) decl).hasBaseType() && ((Capabilities.BaseTypeCapable) decl).getBaseType().getName() != null) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_BASE, ((Capabilities.BaseTypeCapable) decl).getBaseType().getName(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.BlockCapable) {
                if (((Capabilities.BlockCapable) decl).hasBlock()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_BLOCK, ((Capabilities.BlockCapable) decl).getBlockList(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.BoundsCapable) {
                if (((Capabilities.BoundsCapable) decl).hasMinOccurs()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_MINOCCURS, "" + ((Capabilities.BoundsCapable) decl).getMinOccurs(), element, namespaces);
                }
                if (((Capabilities.BoundsCapable) decl).hasMaxOccurs()) {
                    // A stored maximum of -1 stands for no upper bound. For example, -1 is written
                    // as "unbounded" and 3 as "3".
                    int max = ((Capabilities.BoundsCapable) decl).getMaxOccurs();
                    String maxOccurs = (max == -1) ? "unbounded" : String.valueOf(max);
                    addAttribute(SchemaConstants.ATTRIB_QNAME_MAXOCCURS, maxOccurs, element, namespaces);
                }
            }
            if (decl instanceof Capabilities.DefaultCapable) {
                if (((Capabilities.DefaultCapable) decl).hasDefault()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_DEFAULT, ((Capabilities.DefaultCapable) decl).getDefault(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.FinalCapable) {
                if (((Capabilities.FinalCapable) decl).hasFinal()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_FINAL, ((Capabilities.FinalCapable) decl).getFinalList(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.FixedCapable) {
                if (((Capabilities.FixedCapable) decl).hasFixed()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_FIXED, ((Capabilities.FixedCapable) decl).getFixed(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.FormCapable) {
                if (((Capabilities.FormCapable) decl).hasForm()) {
                    // The boolean form flag is mapped to the two XSD keywords "qualified" and
                    // "unqualified".
                    String form = (((Capabilities.FormCapable) decl).getFormQualified()) ? "qualified" : "unqualified";
                    addAttribute(SchemaConstants.ATTRIB_QNAME_FORM, form, element, namespaces);
                }
            }
            if (decl instanceof Capabilities.MixedCapable) {
                if (((Capabilities.MixedCapable) decl).hasMixed()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_MIXED, ((Capabilities.MixedCapable) decl).isMixed(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.NamespaceUriCapable) {
                if (((Capabilities.NamespaceUriCapable) decl).hasNamespace()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_NAMESPACE, ((Capabilities.NamespaceUriCapable) decl).getNamespace(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.NillableCapable) {
                if (((Capabilities.NillableCapable) decl).hasNillable()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_NILLABLE, ((Capabilities.NillableCapable) decl).isNillable(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.ProcessContentsCapable) {
                if (((Capabilities.ProcessContentsCapable) decl).hasProcessContents()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_PROCESSCONTENTS, ((Capabilities.ProcessContentsCapable) decl).getProcessContents(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.PublicCapable) {
                if (((Capabilities.PublicCapable) decl).hasPublic()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_PUBLIC, ((Capabilities.PublicCapable) decl).getPublic(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.RefCapable) {
                if (((Capabilities.RefCapable) decl).hasRef()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_REF, ((Capabilities.RefCapable) decl).getRef(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.ReferCapable) {
                if (((Capabilities.ReferCapable) decl).hasRefer()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_REFER, ((Capabilities.ReferCapable) decl).getRefer(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.SchemaLocationCapable) {
                if (((Capabilities.SchemaLocationCapable) decl).hasSchemaLocation()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_SCHEMALOCATION, ((Capabilities.SchemaLocationCapable) decl).getSchemaLocation(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.SourceCapable) {
                if (((Capabilities.SourceCapable) decl).hasSource()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_SOURCE, ((Capabilities.SourceCapable) decl).getSource(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.SubstitutionGroupCapable) {
                if (((Capabilities.SubstitutionGroupCapable) decl).hasSubstitutionGroup()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_SUBSTITUTIONGROUP, ((Capabilities.SubstitutionGroupCapable) decl).getSubstitutionGroup(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.SystemCapable) {
                if (((Capabilities.SystemCapable) decl).hasSystem()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_SYSTEM, ((Capabilities.SystemCapable) decl).getSystem(), element, namespaces);
                }
            }
            
            if (decl instanceof Capabilities.UseCapable) {
                // A use of "optional" is left out because it is the XSD default; any other value,
                // such as "required", is written.
                if (((Capabilities.UseCapable) decl).hasUse() && !"optional".equals(((Capabilities.UseCapable) decl).getUse())) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_USE, ((Capabilities.UseCapable) decl).getUse(), element, namespaces);
                }
            }
            
            if (decl instanceof Capabilities.ValueCapable) {
                if (((Capabilities.ValueCapable) decl).hasValue()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_VALUE, ((Capabilities.ValueCapable) decl).getValue(), element, namespaces);
                }
            }
            if (decl instanceof Capabilities.XPathCapable) {
                if (((Capabilities.XPathCapable) decl).hasXPath()) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_XPATH, ((Capabilities.XPathCapable) decl).getXPath(), element, namespaces);
                }
            }
            // targetNamespace is checked only for the schema declaration itself and is written as
            // the raw URI.
            if (decl instanceof Schema) {
                if (((Schema) decl).getTargetNamespaceUri() != null) {
                    addAttribute(SchemaConstants.ATTRIB_QNAME_TARGETNAMESPACE, ((Schema) decl).getTargetNamespaceUri(), element, namespaces);
                }
            }
            
            // Foreign-namespace attributes come last, so a foreign attribute resolving to the same
            // qualified name as a standard one replaces its value.
            writeOtherAttributes(element, decl, namespaces);
        } catch (SchemaValidityException e) {
            // The cause is reduced to its message, so the original stack trace is not kept in the
            // RuntimeException.
            throw new RuntimeException(resources.msg("xml.schema.writers.failed", e.getMessage()));
        }
    }

    // --- attribute standard set --------------------------------------------

    protected void addAttribute(QName name, QName value, Object element, Namespaces namespaces) {
        // A QName value is turned into its prefixed text form, with no default-namespace prefix
        // allowed, before it is stored as a string attribute.
        addAttribute(name, getResolvedName(value, element, namespaces, false), element, namespaces);
    }

    protected void addAttribute(QName name, boolean value, Object element, Namespaces namespaces) {
        // Booleans are written as "true" or "false".
        addAttribute(name, String.valueOf(value), element, namespaces);
    }

    protected void addAttribute(QName name, String value, Object element, Namespaces namespaces) {
        // The attribute name is resolved to a prefixed form and set with DOM Level 1 setAttribute,
        // so the attribute carries only its qualified name, not a namespace URI.
        String qName = getResolvedName(name, element, namespaces, false);
        ((Element)element).setAttribute(qName, value);
    }

    /**
     * Builds "prefix:local" for qName. The name "xmlns" is returned untouched, and an empty or
     * null URI yields just the local part. With allowDefaultNS false, a prefix is looked up
     * through the non-default lookup; when none is found, one is obtained and declared on the
     * root. For example, with "urn:a" mapped to "a", local name "foo" becomes "a:foo".
     */
    protected String getResolvedName(QName qName, Object output, Namespaces namespaces, boolean allowDefaultNS) {
        String localPart = qName.getLocalPart();
        
        // "xmlns" bypasses namespace handling so it is never given a prefix.
        if ("xmlns".equals(localPart)) {
            return localPart;
        }

        String prefix = "";
        String uri = qName.getNamespaceURI();

        if (uri != null && !"".equals(uri)) {
            // The default-namespace lookup is allowed only on request. Attribute names here pass
            // false, so they are resolved through the non-default lookup.
            prefix = allowDefaultNS ? namespaces.getPrefixForURI(uri) : namespaces.getNonDefaultPrefixForURI(uri);
            if (prefix == null) {
                // declare a new prefix for the namespace
                prefix = addNamespaceDefinition(output, null, uri, namespaces);
            }
            // An empty prefix adds no colon, so the result is the bare local name.
            if (!"".equals(prefix)) {
                prefix = new StringBuffer().append(prefix).append(':').toString();
            }
        }

        return new StringBuffer().append(prefix).append(localPart).toString();
    }

    /**
     * Works like getResolvedName but takes the URI and local name separately and uses the lookup
     * that allows the default prefix. When no prefix is found, it obtains one from
     * getNamespacePrefixOrAdd(nsUri) and declares it on the root element of output's document.
     */
    private String getQValue(String nsUri, String localName, Namespaces namespaces, Object output) {
    	String result;
        // A null URI, or one that is empty after trimming, gives the plain local name with no
        // lookup.
        if (nsUri == null) {
            result = localName;
        } else if ("".equals(nsUri = nsUri.trim())) {
            result = localName;
        } else {
            // The trimmed URI is the one looked up and declared. An empty tag gives an unprefixed
            // name, for example "foo" instead of ":foo".
            String tag = namespaces.getPrefixForURI(nsUri);
            if (tag == null) {
                tag = namespaces.getNamespacePrefixOrAdd(nsUri);
                addNamespaceDefinition(output, tag, nsUri, namespaces);
            }
            result = new StringBuffer()
                    .append(tag.length() == 0 ? "" : new StringBuffer().append(tag).append(':').toString())
                    .append(localName).toString();
        }
        return result;
    }

    /**
     * Records a prefix for nsUri and writes the matching xmlns attribute, returning the tag used.
     * A null tag asks namespaces for one, and a given tag is registered as is. With namespaces
     * null, nothing is registered and the tag passed in is used unchanged.
     */
    private String addNamespaceDefinition(Object output, String tag, String nsUri, Namespaces namespaces) {
        // initializeNamespaces passes null here, because its prefixes already come from namespaces
        // and only need writing out.
        if (namespaces != null) {
            if (tag == null) {
                tag = namespaces.getNamespacePrefixOrAdd(nsUri, false);
            } else {
                namespaces.addNamespacePrefix(tag, nsUri);
            }
        }
        if (output != null) {
            // The declaration always goes on the document's root element, not on output itself, so
            // every prefix is in scope for the whole document.
            Element root = (output instanceof Document) ? ((Document)output).getDocumentElement() : ((Element) output).getOwnerDocument().getDocumentElement();
            // A null or empty tag produces a default-namespace declaration "xmlns"; any other tag
            // produces "xmlns:tag".
            String name = (tag != null && !"".equals(tag)) ? new StringBuffer().append("xmlns:").append(tag).toString() : "xmlns";
            root.setAttribute(name, nsUri);
        }
        return tag;
    }

    private String getXsdNamespaceTag(Namespaces namespaces, SchemaDeclBase decl) {
        Schema schema = (decl instanceof Schema) ? ((Schema) decl) : decl.getOwningSchema();
    
        return namespaces.getPrefixForURI(schema.getSchemaNamespace());
    }

    /**
     * Copies every prefix already known to namespaces onto the root element as an xmlns attribute.
     * Here document.getDocumentElement() is the schema element appended by writeComponent.
     */
    protected void initializeNamespaces(Namespaces namespaces) {
        Set seen = new HashSet();
        Iterator iter = namespaces.getNamespacePrefixes();
        while (iter.hasNext()) {
        	String tag = (String)iter.next();
    		// The set skips a tag the iterator returns more than once, so each prefix is declared
    		// once.
    		if (seen.contains(tag)) {
    			continue;
    		}
    		seen.add(tag);
    		
    		String uri = namespaces.getURIForPrefix(tag);
        	// The root Element is passed as output, so addNamespaceDefinition resolves its owner
        	// document's root, which is that same element.
        	addNamespaceDefinition(document.getDocumentElement(), tag, uri, null);
        }
    }

    /**
     * Serializes contextNode to os with an identity Transformer and no XML declaration.
     * Configuration and transform failures are printed to the error stream and not thrown, so a
     * caller cannot tell that output failed or is partial.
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
            // The stream is neither flushed nor closed here; that is left to the caller.
            tce.printStackTrace();
        } catch (TransformerException te) {
            te.printStackTrace();
        }
    }

    /**
     * Copies each node of nodes under parent. Null and empty lists write nothing.
     */
    protected void writeNodeList(NodeList nodes, Element parent, Namespaces namespaces) {
        if (nodes == null) {
            return;
        }

        int size = nodes.getLength();
        // A node list of length zero is treated the same as a null one.
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            Node node = nodes.item(i);
            writeNode(node, parent, namespaces);
        }
    }

    /**
     * Copies the attributes of a source element onto parent, keeping each attribute's namespace
     * URI. The name comes from getQValue, which may declare a new prefix on the root element.
     */
    protected void writeAttributeList(NamedNodeMap nodes, Element parent, Namespaces namespaces) {
        if (nodes == null) {
            return;
        }

        int size = nodes.getLength();
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            Node node = nodes.item(i);
            String uri = node.getNamespaceURI();
            String qname = getQValue(uri, node.getLocalName(), namespaces, parent);
            // setAttributeNS is given a qualified name that is unprefixed when the URI is null or
            // empty, and "prefix:local" otherwise.
            parent.setAttributeNS(uri, qname, ((Attr)node).getValue());
        }
    }

    /**
     * Recreates node in parent's document. Elements are rebuilt with resolved names, and their
     * attributes and children are copied recursively. Processing instructions, text, CDATA and
     * comments are copied by their data. Any other node type is dropped without notice.
     */
    protected void writeNode(Node node, Element parent, Namespaces namespaces) {
        // The parent's owner document must be a CCDocument, which holds for documents made by
        // initOutput.
        CCDocument doc = (CCDocument) parent.getOwnerDocument();

        switch(node.getNodeType()) {
            case Node.ELEMENT_NODE:
                String uri = node.getNamespaceURI();
                // The element name is resolved against the writer's namespaces rather than the
                // source prefix, so a source "x:foo" may come out under a different prefix.
                String qname = getQValue(uri, node.getLocalName(), namespaces, parent);
                Element element = doc.createElementNS(uri, qname);

                parent.appendChild(element);
                // The attributes and children receive a new Namespaces built from the current one,
                // so the local reassignment does not replace the caller's reference.
                namespaces = new Namespaces(namespaces);
                writeAttributeList(node.getAttributes(), element, namespaces);
                writeNodeList(node.getChildNodes(), element, namespaces);
                break;

            // Processing instructions keep their target and data unchanged.
            case Node.PROCESSING_INSTRUCTION_NODE:
                ProcessingInstruction pi = (ProcessingInstruction)node;
                parent.appendChild(doc.createProcessingInstruction(pi.getTarget(), pi.getData()));
                break;

            case Node.TEXT_NODE:
                parent.appendChild(doc.createTextNode(((Text)node).getData()));
                break;

            case Node.CDATA_SECTION_NODE:
                parent.appendChild(doc.createCDATASection(((CDATASection)node).getData()));
                break;

            case Node.COMMENT_NODE:
                parent.appendChild(doc.createComment(((Comment)node).getData()));
                break;

        }
    }
}
