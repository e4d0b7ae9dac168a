/*
 * Walks a schema object model depth-first, visiting each node's annotations first and then its
 * child components, either through visitList or by calling accept(this) on a single child. Each
 * visit method first checks defaultToError and, when it is set, throws
 * UnsupportedOperationException before doing anything else; otherwise it returns null once its
 * children are done. Anonymous types under elements, attributes and list item types are descended
 * into, while global types are reached only through their schema's component order. Imported and
 * included schemas are followed recursively, guarded by two sets kept for the life of the visitor
 * instance.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.IdentityKey;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility base class for creating schema visitors.
 * Can be instantiated directly to visit all elements
 * or extended to perform specific behaviour.
 */
public class BaseXsdVisitor implements XsdVisitor {
  /**
   * Filled lazily on the first import that has a non-null schema, keyed by an IdentityKey built
   * from that schema. It is never cleared, so reusing one visitor for a second walk skips every
   * schema already imported in the first.
   */
  private Set /*Schema*/ visitedImports;
  /**
   * Kept apart from visitedImports, so a schema reached both by import and by include is walked
   * once through each path.
   */
  private Set /*Schema*/ visitedIncludes;
  /**
   * When true, every visit method here throws before visiting, so a subclass must override each
   * visit it expects to be reached; visitList does not check this flag.
   */
  private final boolean defaultToError;

  /**
   * Default mode: every visit method walks its children instead of throwing.
   */
  public BaseXsdVisitor() {
    this(false);
  }

  public BaseXsdVisitor(boolean defaultToError) {
    this.defaultToError = defaultToError;
  }

  /**
   * Imports and includes are walked before this schema's own components, so the contents of a
   * referenced schema are visited before the components listed in getComponentOrder.
   */
  public Object visitSchema(Schema decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitSchema not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    components = decl.getImportList();
    visitList(components);

    components = decl.getIncludeList();
    visitList(components);

    components = decl.getComponentOrder();
    visitList(components);

    return null;
  }

  public Object visitFacetList(FacetList decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitFacetList not supported");
    }
    visitList(decl.getFacetList());

    return null;
  }

  /**
   * Documentation and appinfo nodes are leaves for this visitor, so this walks one level and
   * stops.
   */
  public Object visitXsdAnnotation(XsdAnnotation decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdAnnotation not supported");
    }
    visitList(decl.getDocumentationList());
    visitList(decl.getAppInfoList());

    return null;
  }

  /**
   * Unlike visitXsdAnyAttribute, this does not walk the wildcard's annotation list.
   */
  public Object visitXsdAny(XsdAny decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdAny not supported");
    }
    return null;
  }

  public Object visitXsdAnyAttribute(XsdAnyAttribute decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdAttribute not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
   
    return null;
  }

  public Object visitXsdAppInfo(XsdAppInfo decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdAppInfo not supported");
    }
    return null;
  }


  public Object visitXsdAttribute(XsdAttribute decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitAttribute not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // Only an anonymous type is descended into. A global type is visited once as a top-level
    // component of its schema, not again for each attribute that refers to it.
    XsdSchemaType sType = decl.getType();
     
    if (sType != null && !sType.isGlobal ()) {
      sType.accept (this);
    }
    
    return null;
  }

  public Object visitXsdAttributeGroup(XsdAttributeGroup decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdAttributeGroup not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    components = decl.getAttributeList();
    visitList(components); // Handles a null list anyway

    components = decl.getAttributeGroupList();
    visitList(components); // Handles a null list anyway

    // The attribute wildcard is visited last, after the declared attributes and attribute groups.
    if (decl.hasAnyAttribute()) {
      decl.getAnyAttribute().accept (this);
    }

    return null;
  }

  public Object visitXsdComplexContent(XsdComplexContent decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdComplexContent not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // A null derivation is skipped here by a null test, where visitXsdSimpleContent asks
    // hasDerivation instead.
    if (decl.getDerivation() != null) {
      decl.getDerivation().accept (this);
    }
    
    return null;
  }

  public Object visitXsdComplexDerivation(XsdComplexDerivation decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdComplexDerivation not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
    
    // Children are visited in the order group reference, model group, attributes, attribute
    // groups, and then the wildcard.
    if (decl.hasGroup()) {
      decl.getGroup().accept (this);
    }

    if (decl.hasModelGroup()) {
      decl.getModelGroup().accept (this);
    }

    components = decl.getAttributeList();
    visitList(components); // Handles null list anyway

    components = decl.getAttributeGroupList();
    visitList(components); // Handles null list anyway

    if (decl.hasAnyAttribute()) {
      decl.getAnyAttribute().accept (this);
    }

    return null;
  }

  public Object visitXsdComplexType(XsdComplexType decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdComplexType not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
    
    // Same child order as visitXsdComplexDerivation: group, model group, attributes, attribute
    // groups, wildcard.
    if (decl.hasGroup()) {
      decl.getGroup().accept (this);
    }

    if (decl.hasModelGroup()) {
      decl.getModelGroup().accept (this);
    }

    components = decl.getAttributeList();
    visitList(components); // Handles null list anyway

    components = decl.getAttributeGroupList();
    visitList(components); // Handles null list anyway

    if (decl.hasAnyAttribute()) {
      decl.getAnyAttribute().accept (this);
    }

    return null;
  }

  public Object visitXsdDocumentation(XsdDocumentation decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdDocumentation not supported");
    }    
    return null;
  }

  public Object visitXsdElement(XsdElement decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdElement not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // Identity constraints are visited in the order keys, keyrefs, uniques, all before any
    // anonymous type of the element.
    components = decl.getKeyList();
    visitList(components);
    components = decl.getKeyRefList();
    visitList(components);
    components = decl.getUniqueList();
    visitList(components);
      
    XsdSchemaType sType = decl.getType();
        
    // As with attributes, a global type is skipped here so it is walked only once, from the
    // schema's component order.
    if (sType != null && !sType.isGlobal()) {
      sType.accept (this);
    }
    
    return null;
  }

  public Object visitXsdFacet(XsdFacet decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdFacet not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
      
    return null;
  }

  public Object visitXsdField(XsdField decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdField not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
      
    return null;
  }

  /**
   * Only the group's annotations are walked; nothing else reachable from the group is visited by
   * this method.
   */
  public Object visitXsdGroup(XsdGroup decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdGroup not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
    return null;
  }

  public Object visitXsdImport(XsdImport decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdImport not supported");
    }
    
    // An import whose schema is null is skipped without error.
    Schema sh = decl.getSchema();
    if (sh != null) {
      IdentityKey identity = new IdentityKey(sh);
      if (visitedImports == null) {
        visitedImports = new HashSet();
      } 
      // Stops cycles between schemas. If schema A imports B and B imports A, walking A adds B and
      // walks it; B's import adds A and walks it again; A's import of B then finds B in the set
      // and returns, so the recursion ends.
      if (!visitedImports.contains(identity)) {
        visitedImports.add(identity);
        sh.accept (this);
      }
    }
    
    return null;
  }

  public Object visitXsdInclude(XsdInclude decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdInclude not supported");
    }
    
    Schema sh = decl.getSchema();
    if (sh != null) {
      IdentityKey identity = new IdentityKey(sh);
      if (visitedIncludes == null) {
        visitedIncludes = new HashSet();
      } 
      // Same cycle guard as for imports, but kept in its own set.
      if (!visitedIncludes.contains(identity)) {
        visitedIncludes.add(identity);
        sh.accept (this);
      }
    } 
    
    return null;
  }


  public Object visitXsdKey(XsdKey decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdKey not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
      
    return null;
  }


  public Object visitXsdKeyRef(XsdKeyRef decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdKeyRef not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
      
    return null;
  }

  public Object visitXsdList(XsdList decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdList not supported");
    }
    
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);
    
    // Unlike the attribute and element visitors, there is no null test before isGlobal is called
    // on the item type.
    XsdSchemaType sType = decl.getItemType();
    
    if (! sType.isGlobal()) {
      sType.accept (this);
    }

    return null;
  }

  public Object visitXsdModelGroup(XsdModelGroup decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdModelGroup not supported");
    }
    
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // The particles of the model group (elements, nested groups, wildcards) are visited in list
    // order after the annotations.
    components = decl.getParticleList();
    visitList(components); // deals with a null list anyway.

    return null;
  }

  public Object visitXsdNotation(XsdNotation decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdNotation not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    return null;
  }

  public Object visitXsdSelector(XsdSelector decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdSelector not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    return null;
  }

  public Object visitXsdSimpleContent(XsdSimpleContent decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdSimpleContent not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // The derivation is reached only when hasDerivation reports one.
    if (decl.hasDerivation()) {
      decl.getDerivation().accept (this);
    }

    return null;
  }

  public Object visitXsdSimpleDerivation(XsdSimpleDerivation decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdSimpleDerivation not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // Facets are visited before attributes, attribute groups and the attribute wildcard.
    components = decl.getFacetList();
    visitList(components); // Handles a null list anyway.

    components = decl.getAttributeList();
    visitList(components); // Handles a null list anyway.

    components = decl.getAttributeGroupList();
    visitList(components); // Handles null list anyway

    if (decl.hasAnyAttribute()) {
      decl.getAnyAttribute().accept (this);
    }
    return null;
  }

  public Object visitXsdSimpleType(XsdSimpleType decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdSimpleType not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // Derivation, list and union are each tested separately, so whichever of them are present are
    // all visited, in that order.
    if (decl.hasDerivation()) {
      decl.getDerivation().accept (this);
    }

    if (decl.hasList()) {
      decl.getList().accept (this);
    }

    if (decl.hasUnion()) {
      decl.getUnion().accept (this);
    }

    return null;
  }

  public Object visitXsdUnion(XsdUnion decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitXsdUnion not supported");
    }
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    // Each entry of getSimpleTypes is visited without the isGlobal test used for element and
    // attribute types.
    components = decl.getSimpleTypes();
    visitList(components); // Handles a null list anyway.

    return null;
  }

  /**
   * Visits a list of schema components.
   */
  protected void visitList(List /*SchemaComponent*/ scomps) throws SchemaValidityException {
    // Null and empty lists both return at once, which is why the callers above pass list getters
    // straight in without checking them first.
    if (scomps == null || scomps.size() == 0) {
      return; // Nothing to do
    }

    for (int i = 0; i < scomps.size(); i++) {
      // Every entry is cast to SchemaDeclBase, so a list holding any other type throws
      // ClassCastException here. size() is read again on each pass, so the loop goes by the list's
      // current length.
      SchemaDeclBase sdb = (SchemaDeclBase) scomps.get(i);
      sdb.accept(this);
    }
  }

  public Object visitXsdUnique(XsdUnique decl) throws SchemaValidityException {
    if (defaultToError) {
      throw new UnsupportedOperationException("visitUnique not supported");
    }
    // As with keys and keyrefs, only the annotation list of the unique constraint is walked.
    List /*SchemaComponent*/ components = decl.getAnnotationList();
    visitList (components);

    return null;
  }
}
