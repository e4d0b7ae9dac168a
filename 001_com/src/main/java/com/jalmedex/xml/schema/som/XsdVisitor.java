/*
 * A visitor over the schema object model, with one visit method per component class. Each
 * component's accept method calls the one matching here; for example XsdUnion calls visitXsdUnion
 * and XsdUnique calls visitXsdUnique. Every method returns Object, so an implementation can build
 * a result per node, but the accept methods shown discard that value. A SchemaValidityException
 * thrown by a visit method propagates out through accept. The accept methods shown call only their
 * own visit method, so descending into child components is left to the visitor. A new component
 * class needs a method here, and every implementation must then supply it.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

public interface XsdVisitor {
    /**
     * The root Schema is visited through this method rather than through an XsdSchemaComponent
     * type.
     */
    Object visitSchema(Schema xsdSchema) throws SchemaValidityException;

    Object visitFacetList(FacetList facetList) throws SchemaValidityException;

    Object visitXsdAnnotation(XsdAnnotation xsdAnnotation) throws SchemaValidityException;

    Object visitXsdAny(XsdAny xsdAny) throws SchemaValidityException;

    Object visitXsdAnyAttribute(XsdAnyAttribute xsdAnyAttribute) throws SchemaValidityException;

    Object visitXsdAppInfo(XsdAppInfo xsdAppInfo) throws SchemaValidityException;

    Object visitXsdAttribute(XsdAttribute xsdAttribute) throws SchemaValidityException;

    Object visitXsdAttributeGroup(XsdAttributeGroup xsdAttributeGroup) throws SchemaValidityException;

    Object visitXsdComplexContent(XsdComplexContent xsdComplexContent) throws SchemaValidityException;

    Object visitXsdComplexDerivation(XsdComplexDerivation xsdComplexDerivation) throws SchemaValidityException;

    Object visitXsdComplexType(XsdComplexType xsdComplexType) throws SchemaValidityException;

    Object visitXsdDocumentation(XsdDocumentation xsdDocumentation) throws SchemaValidityException;

    Object visitXsdElement(XsdElement xsdElement) throws SchemaValidityException;

    Object visitXsdFacet(XsdFacet xsdFacet) throws SchemaValidityException;

    Object visitXsdField(XsdField xsdField) throws SchemaValidityException;

    Object visitXsdGroup(XsdGroup xsdGroup) throws SchemaValidityException;

    Object visitXsdImport(XsdImport xsdImport) throws SchemaValidityException;

    Object visitXsdInclude(XsdInclude xsdInclude) throws SchemaValidityException;

    Object visitXsdKey(XsdKey xsdKey) throws SchemaValidityException;

    Object visitXsdKeyRef(XsdKeyRef xsdKeyRef) throws SchemaValidityException;

    Object visitXsdList(XsdList xsdList) throws SchemaValidityException;

    Object visitXsdModelGroup(XsdModelGroup xsdModelGroup) throws SchemaValidityException;

    Object visitXsdNotation(XsdNotation xsdNotation) throws SchemaValidityException;

    Object visitXsdSelector(XsdSelector xsdSelector) throws SchemaValidityException;

    Object visitXsdSimpleContent(XsdSimpleContent xsdSimpleContent) throws SchemaValidityException;

    Object visitXsdSimpleDerivation(XsdSimpleDerivation xsdSimpleDerivation) throws SchemaValidityException;

    Object visitXsdSimpleType(XsdSimpleType xsdSimpleType) throws SchemaValidityException;

    Object visitXsdUnion(XsdUnion xsdUnion) throws SchemaValidityException;

    Object visitXsdUnique(XsdUnique xsdUnique) throws SchemaValidityException;
}
