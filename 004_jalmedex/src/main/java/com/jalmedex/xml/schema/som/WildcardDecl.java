package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A common base class for handling wildcards.
 */
public abstract class WildcardDecl extends XsdParticle implements Capabilities.ProcessContentsCapable, Capabilities.WildcardNamespaceCapable {
    // mask bits for content elements
    public static final long MASK_CONTENT = 8L;
    
    // for our processContents values
    public static final String PROCESS_CONTENTS_STRICT = "strict";
    public static final String PROCESS_CONTENTS_LAX = "lax";
    public static final String PROCESS_CONTENTS_SKIP = "skip";
    
    // for namespace declarations and special handling
    public static final String NAMESPACE_OTHER = "##other";
    public static final String NAMESPACE_TARGET = "##targetNamespace";
    public static final String NAMESPACE_ANY = "##any";
    public static final String NAMESPACE_LOCAL = "##local";

    // namespace constraints
    private static final int MASK_ANY              =  1;
    private static final int MASK_OTHER            =  1 << 1;
    private static final int MASK_TARGET           =  1 << 2;
    private static final int MASK_LOCAL            =  1 << 3;
    private static final int MASK_URI              =  1 << 4;
    
    private String processContents;

    // the state of the # namespace management
    private int constraints;

    // the set of specified URIs that are acceptable for this decl
    private Set allowedNamespaces = new HashSet();

    /**
     * Each accepted value maps to its own constant, so the stored string is always one of the
     * three constants. Any other value has no entry and is rejected.
     */
    private static final Map processContentsMap = new HashMap();
    static {
        processContentsMap.put(PROCESS_CONTENTS_LAX,PROCESS_CONTENTS_LAX);
        processContentsMap.put(PROCESS_CONTENTS_SKIP,PROCESS_CONTENTS_SKIP);
        processContentsMap.put(PROCESS_CONTENTS_STRICT,PROCESS_CONTENTS_STRICT);
    }
  
    /**
     * Wildcards default to exactly one occurrence (min 1, max 1).
     */
    protected WildcardDecl(Schema schema, SchemaDeclBase parent) {
        super(schema,parent,1,1);
    }

    /**
     * The occurrence setters may reject the given range, so this constructor can throw.
     */
    protected WildcardDecl(Schema schema, SchemaDeclBase parent, int minOccurs, int maxOccurs) throws SchemaValidityException {
        this(schema,parent);
        setMinOccurs(minOccurs);
        setMaxOccurs(maxOccurs);
    }

    public void setProcessContents(String processContents) {
        String tmp = (String)processContentsMap.get(processContents);
        if( tmp == null ) throw new IllegalArgumentException(resources.msg("xml.schema.som.wc.processcontents",processContents));
        this.processContents = tmp;
        // Changing the value clears the validated flag, so the next validate() runs again.
        setValidated(false);
    }
    
    public String getProcessContents() {
        // An unset value reads as strict. hasProcessContents still reports false, which keeps mask
        // bit 21 unset.
        return processContents == null ? PROCESS_CONTENTS_STRICT : processContents;
    }
    
    public boolean hasProcessContents() {
        return processContents != null;
    }

    public boolean getAny() {
        // No constraint at all also means any namespace.
        return constraints == 0 || ( constraints & MASK_ANY ) != 0;
    }

    public void setAny(boolean any) throws SchemaValidityException {
        if( any ) {
            // ##any cannot be mixed with other namespace constraints. Setting it again when it is
            // already the only flag is accepted.
            if( constraints == 0 || constraints == MASK_ANY ) constraints |= MASK_ANY;
            else throw new SchemaValidityException(resources.msg("xml.schema.som.wc.mixnsany"));
        }
        else {
            // This clears only this flag. If nothing else is set, getAny() returns true again
            // because constraints is 0.
            constraints &= ~MASK_ANY;
        }
    }

    public boolean getOther() {
        return ( constraints & MASK_OTHER ) != 0;
    }

    public void setOther(boolean other) throws SchemaValidityException {
        if( other ) {
            // ##other must also stand alone, the same rule as ##any.
            if( constraints == 0 || constraints == MASK_OTHER ) constraints |= MASK_OTHER;
            else throw new SchemaValidityException(resources.msg("xml.schema.som.wc.mixnsother"));
        }
        else {
            constraints &= ~MASK_OTHER;
        }
    }

    public boolean getLocal() {
        return ( constraints & MASK_LOCAL ) != 0;
    }

    public void setLocal(boolean local) throws SchemaValidityException {
        if( local ) {
            // ##local may join ##targetNamespace and explicit URIs, but not ##any or ##other.
            if( ( constraints & ( MASK_ANY | MASK_OTHER ) ) == 0 ) constraints |= MASK_LOCAL;
            else throw new SchemaValidityException(resources.msg("xml.schema.som.wc.mixnslocal"));
        }
        else {
            constraints &= ~MASK_LOCAL;
        }
    }

    public boolean getTarget() {
        return ( constraints & MASK_TARGET ) != 0;
    }

    public void setTarget(boolean target) throws SchemaValidityException {
        if( target ) {
            // ##targetNamespace follows the same rule as ##local.
            if( ( constraints & ( MASK_ANY | MASK_OTHER ) ) == 0 ) constraints |= MASK_TARGET;
            else throw new SchemaValidityException(resources.msg("xml.schema.som.wc.mixnstarget"));
        }
        else {
            constraints &= ~MASK_TARGET;
        }
    }

    public Set getAllowedNamespaces() {
        return Collections.unmodifiableSet(allowedNamespaces);
    }

    public void addNamespaceUri(String nsUri) throws SchemaValidityException {
        // Surrounding whitespace is trimmed. Null, empty or blank values are rejected.
        if( nsUri == null || ( nsUri = nsUri.trim() ).length() == 0 ) {
            throw new IllegalArgumentException(resources.msg("xml.schema.som.wc.emptyns"));
        }
        // Interning lets the == comparisons below match the string-literal constants, which Java
        // interns.
        nsUri = nsUri.intern();
        if( NAMESPACE_ANY == nsUri ) {
            setAny(true);
        }
        else if( NAMESPACE_OTHER == nsUri ) {
            setOther(true);
        }
        else if( NAMESPACE_TARGET == nsUri ) {
            setTarget(true);
        }
        else if( NAMESPACE_LOCAL == nsUri ) {
            setLocal(true);
        }
        else if( nsUri.equals(getTargetNamespaceUri()) ) {
            setTarget(true);
        }
        else {
            // The set absorbs duplicate URIs. Once MASK_URI is set, a later ##any or ##other
            // throws because constraints is no longer 0.
            allowedNamespaces.add(nsUri);
            constraints |= MASK_URI;
        }
    }
    
    public boolean hasNamespaceConstraint() {
        return constraints != 0;
    }

    public long getAttributesAllowMask(boolean encoding) {
        long result = super.getAttributesAllowMask(encoding);

        // Bit 18 follows whether any namespace constraint is set, and bit 21 follows whether
        // processContents was given explicitly.
        result = SchemaUtils.setMaskBit(result,encoding,hasNamespaceConstraint(),18);
        result = SchemaUtils.setMaskBit(result,encoding,hasProcessContents(),21);

        return result;
    }

    public long getContentAllowMask(boolean encoding) {
        // since the only item that a wildcard can have is the annotation, we just check the annotation
        // and return the mask directly
        long result = 8L;

        // 8L equals 1 << 3, the same bit passed here, so the only content slot depends on
        // hasAnnotation().
        result = SchemaUtils.unsetMaskBit(result,true,hasAnnotation(),3);

        return result;
    }

    /**
     * The superclass checks run first. The flag is set only if they pass.
     */
    public void validate() throws SchemaValidityException {
        if( !isValidated() ) {
            super.validate();
            // TODO: We can do the enforcement of the list here.  First we have to look at each of the items
            // TODO: keeping in mind that if we have ##other that we only have an entry for that if the value of
            // TODO: the targetNamespace doesn't appear in the list.
            // TODO: Also to consider here is the use of the VALUE_LOCAL where we need to make sure that the
            // TODO: elementFormDefault value applies here, since it might come from a type rather than a global
            // TODO: element definition.  This should not carry-over past the point of manipulation where we have
            // TODO: this as a piece of schema ... we normalize here and keep things consistent.
            setValidated(true);
        }
    }
}
