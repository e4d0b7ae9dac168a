/*
 * Checks an in-memory XML Schema object tree for validity by visiting each kind of declaration.
 * Each visit method first skips a node already flagged as validated, then runs the checks for that
 * kind and, in most cases, sets the flag so later visits return at once. Rule violations are
 * raised as SchemaValidityException carrying a localized message from the shared resources helper.
 * visitSchema is the entry point: it checks the schema's annotations and then hands each of its
 * component lists to SchemaUtils.validateList. The protected helpers hold checks shared by several
 * kinds, such as occurrence bounds for particles and base-type rules for derivations.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * The implementation of the visitation pattern used
 * to verify that the XSD from these classes is, indeed,
 * valid.
 */
public class ValidationVisitor implements XsdVisitor {
    /**
     * Message bundle for this class, used to build the localized text of every
     * SchemaValidityException thrown below. The Class it is keyed on is resolved by name on first
     * use and cached in the static field at the end of the class.
     */
    private static final I18NHelper resources =
            I18NHelper.getInstance(ValidationVisitor.class$com$jalmedex$xml$schema$som$ValidationVisitor == null ? (ValidationVisitor.class$com$jalmedex$xml$schema$som$ValidationVisitor = class$("com.jalmedex.xml.schema.som.ValidationVisitor")) : ValidationVisitor.class$com$jalmedex$xml$schema$som$ValidationVisitor);

    /**
     * Checks annotations first and then every component list in a fixed order, so the first
     * failing list stops the walk with its exception.
     */
    public Object visitSchema(Schema decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        validateAnnotated(decl);
        SchemaUtils.validateList(decl.getAttributeList());
        SchemaUtils.validateList(decl.getAttributeGroupList());
        SchemaUtils.validateList(decl.getElementList());
        SchemaUtils.validateList(decl.getGroupList());
        SchemaUtils.validateList(decl.getImportList());
        SchemaUtils.validateList(decl.getKeyList());
        SchemaUtils.validateList(decl.getKeyRefList());
        SchemaUtils.validateList(decl.getNotationList());
        SchemaUtils.validateList(decl.getTypeList());
        SchemaUtils.validateList(decl.getUniqueList());
        // that's all we can check for now ... after this point, we're doing validation relative to the components
        // in a given descriptor
        decl.setValidated(true);
        return null;
    }

    /**
     * No rules are applied yet, so the list is only flagged and the visit cannot throw.
     */
    public Object visitFacetList(FacetList decl) throws SchemaValidityException {
        if( !decl.isValidated() ) {
            // TODO: add rules for this
            decl.setValidated(true);
        }
        return null;
    }

    /**
     * An annotation is valid when both its documentation list and its app-info list validate, and
     * only then is it flagged.
     */
    public Object visitXsdAnnotation(XsdAnnotation decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        SchemaUtils.validateList(decl.getDocumentationList());
        SchemaUtils.validateList(decl.getAppInfoList());
        decl.setValidated(true);
        return null;
    }

    /**
     * A wildcard element goes through the same particle bounds check as other particles.
     */
    public Object visitXsdAny(XsdAny decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        validateWildcardDecl(decl);
        return null;
    }

    /**
     * An attribute wildcard shares the element wildcard's check.
     */
    public Object visitXsdAnyAttribute(XsdAnyAttribute decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        validateWildcardDecl(decl);
        return null;
    }

    public Object visitXsdAppInfo(XsdAppInfo decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    /**
     * Covers two forms of attribute. A reference form must not also carry an inline type. A named
     * form must have a name, may use only a simple type, and must not name a type that was never
     * resolved to an object.
     */
    public Object visitXsdAttribute(XsdAttribute decl) throws SchemaValidityException {
        if( !decl.isValidated() ) {
            validateReferencableSchemaDecl(decl);

            // Can not have a simple type controlled by an inline declaration
            // and have an attribute reference.
            XsdSchemaType type = decl.getType();
            if( decl.hasRef() ) {
                decl.resolveReference();
                if( type != null ) {
                    throw new SchemaValidityException(resources.msg("xml.schema.som.attr.validate.1"));
                }
            } else {
                if( !decl.hasName() ) {
                    throw new SchemaValidityException(resources.msg("xml.schema.som.attr.validate.2"));
                }
                if( type != null ) {
                    // A complex type is rejected here, and the message includes the declaration's
                    // location.
                    if( type instanceof XsdComplexType ) {
                        throw new SchemaValidityException(resources.msg("xml.schema.som.attr.attrsimpleonly",decl.getLocation()));
                    }
                    
                    // if the type is a global one, it has already been validated
                    // if it is a local type, we need to check to make sure it is valid.
                    if( !type.isGlobal() ) {
                        // Global types are skipped because, as noted above, they are taken as
                        // already validated.
                        type.validate();
                    }

                }
                else if (decl.getTypeName() != null) {
                    throw new SchemaValidityException(resources.msg("xml.schema.som.attr.unresolvedtype",decl.getLocation()));
                }
            }
            decl.setValidated(true);
        }
        return null;
    }

    /**
     * A top-level attribute group must define a name, while a nested one must be a reference to a
     * named group.
     */
    public Object visitXsdAttributeGroup(XsdAttributeGroup decl) throws SchemaValidityException {
        if( !decl.isValidated() ) {
            validateReferencableSchemaDecl(decl);
            if( decl.isGlobal() ) {
                if( !decl.hasName() ) {
                    throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.toplevelname"));
                }
            }
            else {
                if( !decl.hasRef() ) {
                    throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.localref"));
                }
            }
            decl.setValidated(true);
        }
        return null;
    }

    public Object visitXsdComplexContent(XsdComplexContent decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdComplexDerivation(XsdComplexDerivation decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdComplexType(XsdComplexType decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdDocumentation(XsdDocumentation decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdElement(XsdElement decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdFacet(XsdFacet decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdField(XsdField decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdGroup(XsdGroup decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdImport(XsdImport decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdKey(XsdKey decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdKeyRef(XsdKeyRef decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdList(XsdList decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdModelGroup(XsdModelGroup decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdNotation(XsdNotation decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdSelector(XsdSelector decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdSimpleContent(XsdSimpleContent decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdSimpleDerivation(XsdSimpleDerivation decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdSimpleType(XsdSimpleType decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdUnion(XsdUnion decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    public Object visitXsdUnique(XsdUnique decl) throws SchemaValidityException {
        if( decl.isValidated() ) return null;
        return null;
    }

    /**
     * Validates the annotation list that every annotated declaration carries, and is shared by the
     * schema and derivation checks.
     */
    protected void validateAnnotated(Annotated annotated) throws SchemaValidityException {
        SchemaUtils.validateList(annotated.getAnnotationList());
    }
    
    /**
     * A derivation must have a base type. The error message names the tag looked up from the
     * derivation's type index.
     */
    protected void validateDerivation(Derivation decl) throws SchemaValidityException {
        validateAnnotated(decl);
        
        XsdSchemaType type = decl.getBaseType();
        if( type == null ) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.validation",SchemaUtils.getTagFromIndex(decl.getTypeIndex())));
        }
        // Only a base type with no name, an anonymous one, is checked here. Named base types are
        // left to their own validation.
        if( type.getName() == null ) {
            // only anonymous types are validated here
            type.validate();
        }
        if( decl.getAnyAttribute() != null ) {
            decl.getAnyAttribute().validate();
        }
        // Empty lists are skipped, so validateList is only called when there is at least one
        // entry.
        if( decl.getAttributeGroupList().size() > 0 ) {
            SchemaUtils.validateList(decl.getAttributeGroupList());
        }
        if( decl.getAttributeList().size() > 0 ) {
            SchemaUtils.validateList(decl.getAttributeList());
        }
    }

    /**
     * Checks the declaration's name hooks and then the occurrence bounds.
     */
    protected void validateParticle(XsdParticle decl) throws SchemaValidityException {
        validateReferencableSchemaDecl(decl);
        // -1 stands for an unbounded maxOccurs
        if( decl.getMaxOccurs() != -1 ) {
            // With maxOccurs unbounded (-1) any minOccurs passes. Otherwise minOccurs 2 with
            // maxOccurs 1 throws, while 1 and 1 passes.
            if( decl.getMinOccurs() > decl.getMaxOccurs() ) {
                throw new SchemaValidityException(resources.msg("xml.schema.som.particle.validate.1"));
            }
        }
    }

    /**
     * Delegates to the named-declaration hook, so referencable declarations run both hooks.
     */
    protected void validateReferencableSchemaDecl(ReferencableSchemaDecl decl) {
        validateNamedSchemaDecl(decl);
        // should we check for ref string being "good" as well?
    }

    protected void validateNamedSchemaDecl(NamedSchemaDecl decl) {
        // TODO: nothing to do here right now
    }

    /**
     * For now a wildcard is checked only as a particle, so its minOccurs and maxOccurs must
     * satisfy the bound rule above.
     */
    protected void validateWildcardDecl(WildcardDecl decl) throws SchemaValidityException {
        // TODO: We should handle the manipulation of the allowedNsList that has either ##other or actual namespaces
        // TODO: in it, so that it has the correct values in it.
        validateParticle(decl);
    }

    /**
     * Looks up a class by its fully qualified name and rethrows a lookup failure as
     * NoClassDefFoundError with the same message, so the static initializer of resources needs no
     * checked-exception handling.
     */
    static /* synthetic */ Class class$(String className) {
  try {
   return Class.forName(className);
  }
  catch (ClassNotFoundException e) {
   throw new NoClassDefFoundError(e.getMessage());
  }
 }

 /**
  * Holds the Class object once resolved. It is null until the resources initializer first asks for
  * it.
  */
 static Class class$com$jalmedex$xml$schema$som$ValidationVisitor;
}
