package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * This interface defines the methods required for visiting a schema using
 * a visitor pattern.  Concrete classes that implement this interface
 * may perform a variety of actions at each part of the given schema.  An
 * example would be to simplify the schema for use with bindings or a
 * document generator.  Visitors may pass as well as receive arguments
 * when each schema part is visited and may return some information which
 * may also have been collected during these visits.
 */
public interface XsdVisitor {

    /**
     * Each method handles one part type and returns an Object whose meaning is up to the
     * implementation. All are abstract, so adding a method here requires every implementation to
     * add it.
     */
    Object visitSchema(Schema s) throws SchemaValidityException;
    /**
     * FacetList has its own entry besides XsdFacet, so a visitor can handle the whole facet set
     * and each facet separately.
     */
    Object visitFacetList(FacetList f) throws SchemaValidityException;
    Object visitXsdAnnotation(XsdAnnotation t) throws SchemaValidityException;
    Object visitXsdAny(XsdAny t) throws SchemaValidityException;
    Object visitXsdAnyAttribute(XsdAnyAttribute t) throws SchemaValidityException;
    Object visitXsdAppInfo(XsdAppInfo t) throws SchemaValidityException;
    Object visitXsdAttribute(XsdAttribute t) throws SchemaValidityException;
    Object visitXsdAttributeGroup(XsdAttributeGroup t) throws SchemaValidityException;
    Object visitXsdComplexContent(XsdComplexContent t) throws SchemaValidityException;
    Object visitXsdComplexDerivation(XsdComplexDerivation t) throws SchemaValidityException;
    Object visitXsdComplexType(XsdComplexType t) throws SchemaValidityException;
    Object visitXsdDocumentation(XsdDocumentation t) throws SchemaValidityException;
    Object visitXsdElement(XsdElement t) throws SchemaValidityException;
    Object visitXsdFacet(XsdFacet t) throws SchemaValidityException;
    Object visitXsdField(XsdField t) throws SchemaValidityException;
    Object visitXsdGroup(XsdGroup t) throws SchemaValidityException;
    Object visitXsdImport(XsdImport t) throws SchemaValidityException;
    Object visitXsdKey(XsdKey t) throws SchemaValidityException;
    Object visitXsdKeyRef(XsdKeyRef t) throws SchemaValidityException;
    Object visitXsdList(XsdList t) throws SchemaValidityException;
    Object visitXsdModelGroup(XsdModelGroup t) throws SchemaValidityException;
    Object visitXsdNotation(XsdNotation t) throws SchemaValidityException;
    /**
     * Every method may throw SchemaValidityException, so a visitor can report an invalid part from
     * any node.
     */
    Object visitXsdSelector(XsdSelector t) throws SchemaValidityException;
    Object visitXsdSimpleContent(XsdSimpleContent t) throws SchemaValidityException;
    Object visitXsdSimpleDerivation(XsdSimpleDerivation t) throws SchemaValidityException;
    Object visitXsdSimpleType(XsdSimpleType t) throws SchemaValidityException;
    Object visitXsdUnion(XsdUnion t) throws SchemaValidityException;
    Object visitXsdUnique(XsdUnique t) throws SchemaValidityException;

}
