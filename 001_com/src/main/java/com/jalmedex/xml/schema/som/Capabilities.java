/*
 * Declares small capability interfaces that schema-model components combine, each covering one
 * attribute or child kind through get/set/has/remove methods or list-style create/add/remove
 * methods. Mutators and most resolving getters declare the checked SchemaValidityException, but
 * none of the has* queries does, so presence can be tested without handling it. Some interfaces
 * build on others: ComplexContentCapable and SimpleContentCapable extend ContentModelCapable,
 * whose getContentModel returns a ContentModel, and that class implements DerivationCapable,
 * RestrictionCapable and ExtensionCapable. Collections come back as raw List, Map or Set, so
 * callers must cast the elements.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

public interface Capabilities {

    /**
     * hasAbstract is a separate query from isAbstract, so whether the flag is present is reported
     * apart from its value, and removeAbstract is the way back to the unset state.
     */
    interface AbstractCapable {
        void setAbstract(boolean aBoolean) throws SchemaValidityException;
        void removeAbstract() throws SchemaValidityException;
        boolean isAbstract() throws SchemaValidityException;
        boolean hasAbstract();
    }

    /**
     * createAnnotation returns a new XsdAnnotation, while addAnnotation and removeAnnotation
     * change the list that getAnnotationList exposes; getAnnotationList and hasAnnotation declare
     * no exception.
     */
    interface AnnotationListCapable {
        XsdAnnotation createAnnotation() throws SchemaValidityException;
        List getAnnotationList();
        void addAnnotation(XsdAnnotation annotation) throws SchemaValidityException;
        void removeAnnotation(XsdAnnotation annotation) throws SchemaValidityException;
        boolean hasAnnotation();
    }

    /**
     * A single optional wildcard attribute, with the same create, set, remove and has shape used
     * by the other single-child capabilities here.
     */
    interface AnyAttributeCapable {
        XsdAnyAttribute getAnyAttribute();
        XsdAnyAttribute createAnyAttribute() throws SchemaValidityException;
        void setAnyAttribute(XsdAnyAttribute anyAttribute) throws SchemaValidityException;
        void removeAnyAttribute() throws SchemaValidityException;
        boolean hasAnyAttribute();
    }

    /**
     * The second addAny overload takes an insert position nPos, so callers can keep document order
     * instead of always appending.
     */
    interface AnyListCapable {
        List getAnyList();
        XsdAny createAny() throws SchemaValidityException;
        void addAny(XsdAny any) throws SchemaValidityException;
        void addAny(XsdAny any, int nPos) throws SchemaValidityException;
        void removeAny(XsdAny any) throws SchemaValidityException;
    }
    
    /**
     * createAttribute takes a String, while the reference capability below takes a QName, so
     * callers pass textual names here.
     */
    interface AttributeListCapable {
        List getAttributeList();
        void addAttribute(XsdAttribute newDecl) throws SchemaValidityException;
        void addAttribute(XsdAttribute newDecl, int nPos) throws SchemaValidityException;
        XsdAttribute createAttribute(String refQualified) throws SchemaValidityException;
        void removeAttribute(XsdAttribute attr) throws SchemaValidityException;
    }
    
    interface AttributeGroupListCapable {
        List getAttributeGroupList();
        void addAttributeGroup(XsdAttributeGroup newDecl) throws SchemaValidityException;
        void addAttributeGroup(XsdAttributeGroup newDecl, int nPos) throws SchemaValidityException;
        XsdAttributeGroup createAttributeGroup(String refQualified) throws SchemaValidityException;
        void removeAttributeGroup(XsdAttributeGroup attrGroup) throws SchemaValidityException;
    }
    
    /**
     * The setter takes a QName but getBaseType returns a resolved XsdSchemaType, so reading can
     * fail with SchemaValidityException when the name cannot be resolved.
     */
    interface BaseTypeCapable {
        void setBaseType(QName theType) throws SchemaValidityException;
        XsdSchemaType getBaseType() throws SchemaValidityException;
        boolean hasBaseType();
    }
    
    /**
     * The block value is written as one String list and read back both as that String and as a
     * long mask; how tokens map to mask bits is left to implementations.
     */
    interface BlockCapable {
        void setBlockList(String sList) throws SchemaValidityException;

        long getBlockMask() throws SchemaValidityException;
        
        String getBlockList() throws SchemaValidityException;

        boolean hasBlock();
    }

    /**
     * Both bounds are plain int values, with the UNBOUNDED constant used in place of a number for
     * the maximum.
     */
    interface BoundsCapable {
        /** Constant indicating that a minOccurs or maxOccurs value is unbounded. */
        static final int UNBOUNDED = -1;

        void setMinOccurs(int i) throws SchemaValidityException;
        int getMinOccurs() throws SchemaValidityException;
        void removeMinOccurs() throws SchemaValidityException;
        
        /**
         * UNBOUNDED is -1, so a numeric comparison must test for it first: otherwise an unbounded
         * maxOccurs of -1 would compare as smaller than a minOccurs of 1.
         */
        void setMaxOccurs(int i) throws SchemaValidityException;
        int getMaxOccurs() throws SchemaValidityException;
        void removeMaxOccurs() throws SchemaValidityException;

        boolean hasMinOccurs();
        boolean hasMaxOccurs();
    }
    
    interface DefaultCapable {
        String getDefault() throws SchemaValidityException;
        void setDefault(String dft) throws SchemaValidityException;
        boolean hasDefault();
    }
    
    /**
     * Follows the same String list and long mask pair as BlockCapable.
     */
    interface FinalCapable {
        void setFinalList(String sList) throws SchemaValidityException;

        long getFinalMask() throws SchemaValidityException;

        String getFinalList() throws SchemaValidityException;

        boolean hasFinal();
    }

    interface FixedCapable {
        String getFixed() throws SchemaValidityException;
        void setFixed(String ffixed) throws SchemaValidityException;
        boolean hasFixed();
    }

    /**
     * The form can be set either from a String or from a boolean, but it is read back only as the
     * boolean from getFormQualified.
     */
    interface FormCapable {
        void setForm(String sForm) throws SchemaValidityException;
        void setFormQualified(boolean bFormQualified) throws SchemaValidityException;
        boolean getFormQualified() throws SchemaValidityException;
        boolean hasForm();
    }
    
    /**
     * getId declares no exception, unlike most string getters here.
     */
    interface IdCapable {
        void setId(String sId) throws SchemaValidityException;
        String getId();
        boolean hasId();
    }

    interface MixedCapable {
        void setMixed(boolean mixed) throws SchemaValidityException;
        boolean isMixed() throws SchemaValidityException;
        boolean hasMixed();
    }
    
    /**
     * The setter takes an unqualified String, while getName returns a QName, so the namespace part
     * of the result comes from the implementing component, not from the caller.
     */
    interface NameCapable {
        void setName(String sUnqualifiedName) throws SchemaValidityException;
        QName getName() throws SchemaValidityException;
        String getLocalName() throws SchemaValidityException;
        boolean hasName();
    }

    interface NillableCapable {
        void setNillable(boolean n) throws SchemaValidityException;
        boolean isNillable() throws SchemaValidityException;
        boolean hasNillable();
    }
    
    /**
     * Attributes from other namespaces are keyed by QName; getOtherNSAttributeMap returns a raw
     * Map of those entries.
     */
    interface OtherNSAttributesCapable {
        void addOtherNSAttribute(QName name, String value) throws SchemaValidityException;
        Map getOtherNSAttributeMap();
        String getOtherNSAttribute(QName name);
        void removeOtherNSAttribute(QName name) throws SchemaValidityException;
    }

    interface ProcessContentsCapable {
        void setProcessContents(String processContents) throws SchemaValidityException;
        String getProcessContents() throws SchemaValidityException;
        boolean hasProcessContents();
    }
    
    interface PublicCapable {
        void setPublic(String sId) throws SchemaValidityException;
        String getPublic() throws SchemaValidityException;
        boolean hasPublic();
    }

    /**
     * setRef and getRef hold only the QName; resolveReference turns it into a NamedSchemaDecl and
     * can throw when it cannot, and refChanged is a separate notification call.
     */
    interface RefCapable {
        void setRef(QName sUnqualifiedName) throws SchemaValidityException;
        QName getRef() throws SchemaValidityException;
        void removeRef() throws SchemaValidityException;
        boolean hasRef();
        NamedSchemaDecl resolveReference() throws SchemaValidityException;
        void refChanged() throws SchemaValidityException;
    }

    /**
     * Stores a QName, and getReferencedKey resolves it to an XsdKey.
     */
    interface ReferCapable {
        void setRefer(QName s) throws SchemaValidityException;
        QName getRefer() throws SchemaValidityException;
        XsdKey getReferencedKey() throws SchemaValidityException;
        boolean hasRefer();
    }

    interface SchemaLocationCapable {
        void setSchemaLocation(String s) throws SchemaValidityException;
        String getSchemaLocation() throws SchemaValidityException;
        boolean hasSchemaLocation();
    }
    
    interface SourceCapable {
        void setSource(String sSource) throws SchemaValidityException;
        String getSource() throws SchemaValidityException;
        boolean hasSource();
    }
    
    /**
     * Stores the group head as a QName, and getSubstitutionGroupElement resolves it to an
     * XsdElement.
     */
    interface SubstitutionGroupCapable {
        void setSubstitutionGroup(QName subst) throws SchemaValidityException;
        QName getSubstitutionGroup() throws SchemaValidityException;
        XsdElement getSubstitutionGroupElement() throws SchemaValidityException;
        boolean hasSubstitutionGroup();
    }
    
    interface SystemCapable {
        void setSystem(String sId) throws SchemaValidityException;
        String getSystem() throws SchemaValidityException;
        boolean hasSystem();
    }
    
    /**
     * The type can be given either by QName or directly as an XsdSchemaType; getTypeName declares
     * no exception, whereas getType declares SchemaValidityException.
     */
    interface TypeCapable {
        void setType(QName type) throws SchemaValidityException;
        void setType(XsdSchemaType type) throws SchemaValidityException;
        XsdSchemaType getType() throws SchemaValidityException;
        void removeType() throws SchemaValidityException;
        boolean hasType();
        QName getTypeName();
    }
    
    /**
     * Unlike the other list getters here, getTypeList declares SchemaValidityException.
     */
    interface TypeListCapable {
        void addType(XsdSchemaType newType) throws SchemaValidityException;
        void addType(XsdSchemaType newType, int pos) throws SchemaValidityException;
        List getTypeList() throws SchemaValidityException;
        void removeType(XsdSchemaType type) throws SchemaValidityException;
    }

    interface UseCapable {
        String getUse() throws SchemaValidityException;
        void setUse(String str) throws SchemaValidityException;
        boolean hasUse();
    }
    
    interface ValueCapable {
        void setValue(String value) throws SchemaValidityException;
        String getValue() throws SchemaValidityException;
        boolean hasValue();
    }

    /**
     * The namespace constraint is available as four boolean switches, as a Set of allowed
     * namespaces, and as one String through setNamespace and getNamespace.
     */
    interface WildcardNamespaceCapable {

        void setAny(boolean on) throws SchemaValidityException;
        boolean getAny();

        void setOther(boolean on) throws SchemaValidityException;
        boolean getOther();

        void setLocal(boolean on) throws SchemaValidityException;
        boolean getLocal();

        void setTarget(boolean on) throws SchemaValidityException;
        boolean getTarget();

        Set getAllowedNamespaces();
        
        public void addNamespaceUri(String namespaceUri) throws SchemaValidityException;
        
        boolean hasNamespaceConstraint();

        void setNamespace(String s) throws SchemaValidityException;
        String getNamespace() throws SchemaValidityException;
    }

    /**
     * ContentModel passes this String into a BasicLocation when it builds its validation
     * exception.
     */
    interface LocationCapable {
        String getLocation();
    }

    interface XPathCapable {
        void setXPath(String s) throws SchemaValidityException;
        String getXPath();
        boolean hasXPath();
    }

    interface XmlLangCapable {
        void setLang(String sLang) throws SchemaValidityException;
        String getLang() throws SchemaValidityException;
        boolean hasLang();
    }

    /**
     * getContentModel declares no exception, and the ContentModel it returns holds the component's
     * Derivation.
     */
    interface ContentModelCapable {
        ContentModel getContentModel();
        void setContentModel(ContentModel cModel) throws SchemaValidityException;
        void removeContentModel() throws SchemaValidityException;
        boolean hasContentModel();
    }

    /**
     * Adds only a factory for complex content; storing and removing it go through the inherited
     * ContentModelCapable methods.
     */
    interface ComplexContentCapable extends ContentModelCapable {
        XsdComplexContent createComplexContent() throws SchemaValidityException;
    }

    /**
     * Adds only a factory for simple content; the rest comes from ContentModelCapable.
     */
    interface SimpleContentCapable extends ContentModelCapable {
        XsdSimpleContent createSimpleContent() throws SchemaValidityException;
    }

    /**
     * The factory takes a String, like the other create methods that take refQualified.
     */
    interface ComplexTypeCapable {
        XsdComplexType createComplexType(String refQualified) throws SchemaValidityException;
    }
    interface SimpleTypeCapable {
        XsdSimpleType createSimpleType(String refQualified) throws SchemaValidityException;
    }
    
    /**
     * Both add and create come in appending and positional forms, so new elements can be placed at
     * an index.
     */
    interface ElementListCapable {
        List getElementList();
        void addElement(XsdElement newElement) throws SchemaValidityException;
        void addElement(XsdElement newElement, int nPos) throws SchemaValidityException;
        XsdElement createElement(String name) throws SchemaValidityException;
        XsdElement createElement(String name, int nPos) throws SchemaValidityException;
        void removeElement(XsdElement element) throws SchemaValidityException;
    }
    
    /**
     * getParent returns a SchemaDeclBase, the same type ContentModel passes to its superclass
     * constructor as the parent.
     */
    interface ParentCapable {
        SchemaDeclBase getParent();
    }

    /**
     * replaceParticle swaps one particle for another in a single call, unlike the other list
     * capabilities, which offer only add and remove.
     */
    interface ParticleListCapable {
        List getParticleList();
        void addParticle(XsdParticle p) throws SchemaValidityException;
        void addParticle(XsdParticle p, int nPos) throws SchemaValidityException;
        void replaceParticle(XsdParticle oldParticle, XsdParticle newParticle) throws SchemaValidityException;
        void removeParticle(XsdParticle p) throws SchemaValidityException;
    }

    /**
     * ContentModel implements this interface by keeping a single Derivation field.
     */
    interface DerivationCapable {
        Derivation getDerivation();
        void setDerivation(Derivation derivation) throws SchemaValidityException;
        void removeDerivation() throws SchemaValidityException;
        boolean hasDerivation();
    }

    /**
     * Adds only a factory; setting and removing go through the inherited DerivationCapable
     * methods.
     */
    interface RestrictionCapable extends DerivationCapable {
        Derivation createRestriction() throws SchemaValidityException;
    }

    /**
     * Adds only a factory, in the same way as RestrictionCapable.
     */
    interface ExtensionCapable extends DerivationCapable {
        Derivation createExtension() throws SchemaValidityException;
    }

    interface ImportListCapable {
        List getImportList();
        XsdImport createImport(String nameSpace, String sSchemaLocation) throws SchemaValidityException;
        void addImport(XsdImport imp) throws SchemaValidityException;
        void addImport(XsdImport imp, int nPos) throws SchemaValidityException;
        void removeImport(XsdImport imp) throws SchemaValidityException;
    }
    
    /**
     * An include can be created from a Schema object or from a location String, and
     * removeIncludedSchema removes by Schema rather than by XsdInclude.
     */
    interface IncludeListCapable {
        List getIncludeList();
        XsdInclude createInclude(Schema schema) throws SchemaValidityException;
        XsdInclude createInclude(String sSchemaLocation) throws SchemaValidityException;
        void addInclude(XsdInclude incl) throws SchemaValidityException;
        void addInclude(XsdInclude incl, int nPos) throws SchemaValidityException;
        void removeInclude(XsdInclude incl) throws SchemaValidityException;
        void removeIncludedSchema(Schema toRemove) throws SchemaValidityException;
    }

    interface KeyListCapable {
        List getKeyList();
        XsdKey createKey(String refQualified) throws SchemaValidityException;
        void addKey(XsdKey key) throws SchemaValidityException;
        void addKey(XsdKey key, int nPos) throws SchemaValidityException;
        void removeKey(XsdKey key) throws SchemaValidityException;
    }

    interface KeyRefListCapable {
        List getKeyRefList();
        XsdKeyRef createKeyRef(String refQualified) throws SchemaValidityException;
        void addKeyRef(XsdKeyRef keyRef) throws SchemaValidityException;
        void addKeyRef(XsdKeyRef keyRef, int nPos) throws SchemaValidityException;
        void removeKeyRef(XsdKeyRef keyRef) throws SchemaValidityException;
    }

    /**
     * Declares createModelGroup(int) with the same signature as ModelGroupListCapable, so a class
     * implementing both supplies one method that serves both.
     */
    interface ModelGroupCapable {
        XsdModelGroup getModelGroup();
        XsdModelGroup createModelGroup(int choiceOrSequence) throws SchemaValidityException;
        void setModelGroup(XsdModelGroup g) throws SchemaValidityException;
        void removeModelGroup() throws SchemaValidityException;
        boolean hasModelGroup();
    }

    /**
     * The int argument selects the kind of group, and its accepted values are defined by the
     * implementing class.
     */
    interface ModelGroupListCapable {
        List getModelGroupList();
        XsdModelGroup createModelGroup(int choiceOrSequence) throws SchemaValidityException;
        void addModelGroup(XsdModelGroup newGroup) throws SchemaValidityException;
        void addModelGroup(XsdModelGroup newGroup, int nPos) throws SchemaValidityException;
        void removeModelGroup(XsdModelGroup theGroup) throws SchemaValidityException;
    }

    interface NotationListCapable {
        List getNotationList();
        XsdNotation createNotation(String name, String pubId) throws SchemaValidityException;
        void addNotation(XsdNotation notation) throws SchemaValidityException;
        void addNotation(XsdNotation notation, int nPos) throws SchemaValidityException;
        void removeNotation(XsdNotation notation) throws SchemaValidityException;
    }

    /**
     * Holds one optional XsdList, with the same has, get, create, set and remove shape as
     * UnionCapable.
     */
    interface ListCapable {
        boolean hasList();

        XsdList getList();

        XsdList createList() throws SchemaValidityException;

        void setList(XsdList list) throws SchemaValidityException;

        void removeList() throws SchemaValidityException;
    }

    /**
     * createGroup(String) has the same signature as in GroupListCapable, so a class implementing
     * both supplies one method for both.
     */
    interface GroupCapable {
        XsdGroup createGroup(String s) throws SchemaValidityException;
        XsdGroup getGroup() throws SchemaValidityException;
        void setGroup(XsdGroup s) throws SchemaValidityException;
        void removeGroup() throws SchemaValidityException;
        boolean hasGroup();
    }
    
    interface GroupListCapable {
        List getGroupList();
        XsdGroup createGroup(String s) throws SchemaValidityException;
        void addGroup(XsdGroup grp) throws SchemaValidityException;
        void addGroup(XsdGroup grp, int nPos) throws SchemaValidityException;
        void removeGroup(XsdGroup grp) throws SchemaValidityException;
    }
    
    /**
     * There is no positional addFacet, and getFacetCount gives the number of facets as an int
     * alongside the raw List.
     */
    interface FacetCapable {
        List getFacetList();

        XsdFacet createFacet(String facetName, String s) throws SchemaValidityException;
        
        void addFacet(XsdFacet facet) throws SchemaValidityException;

        void removeFacet(XsdFacet facet) throws SchemaValidityException;

        boolean hasEnumeration();

        int getFacetCount();
    }

    
    /**
     * Holds one optional XsdUnion, in the same way that ListCapable holds one XsdList.
     */
    interface UnionCapable {
        boolean hasUnion();

        XsdUnion getUnion();

        XsdUnion createUnion() throws SchemaValidityException;

        void setUnion(XsdUnion union) throws SchemaValidityException;

        void removeUnion() throws SchemaValidityException;
    }

    /**
     * Uses the same create, add, positional add and remove shape as KeyListCapable and
     * KeyRefListCapable.
     */
    interface UniqueListCapable {
        List getUniqueList();

        XsdUnique createUnique(String refQualified) throws SchemaValidityException;

        void addUnique(XsdUnique unique) throws SchemaValidityException;

        void addUnique(XsdUnique unique, int nPos) throws SchemaValidityException;

        void removeUnique(XsdUnique unique) throws SchemaValidityException;
    }

    /**
     * createField takes an XPath String, and the positional addField names its index nIndex rather
     * than nPos.
     */
    interface FieldListCapable {
        List getFieldList();
        XsdField createField(String sXPath) throws SchemaValidityException;
        void addField(XsdField field) throws SchemaValidityException;
        void addField(XsdField field, int nIndex) throws SchemaValidityException;
        void removeField(XsdField field) throws SchemaValidityException;
    }

    /**
     * Holds one optional selector created from an XPath String.
     */
    interface SelectorCapable {
        XsdSelector getSelector();
        XsdSelector createSelector(String sXPath) throws SchemaValidityException;
        void setSelector(XsdSelector selector) throws SchemaValidityException;
        void removeSelector() throws SchemaValidityException;
        boolean hasSelector();
    }
}
