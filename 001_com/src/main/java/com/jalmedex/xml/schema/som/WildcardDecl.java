/*
 * Models an XML Schema wildcard particle with its processContents mode and namespace constraint.
 * The constraint lives in three pieces of state that the setters keep in step: the constraints
 * bitmask, namespaceList (every token in insertion order), and allowedNamespaces (explicit URIs
 * only). setNamespace resets all three, then feeds each token through addNamespaceUri, which sends
 * the four ## keywords to their flag setters and records anything else as a URI. getNamespace
 * rebuilds the text from namespaceList.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

public abstract class WildcardDecl extends XsdParticle implements Capabilities.ProcessContentsCapable,
        Capabilities.WildcardNamespaceCapable {
    /**
     * Process contents MUST be valid.
     */
    public static final String PROCESS_CONTENTS_STRICT = "strict";

    /**
     * Process contents MAY be valid.
     */
    public static final String PROCESS_CONTENTS_LAX = "lax";

    /**
     * Do not validate process contents.
     */
    public static final String PROCESS_CONTENTS_SKIP = "skip";

    public static final String NAMESPACE_OTHER = "##other";

    public static final String NAMESPACE_TARGET = "##targetNamespace";

    public static final String NAMESPACE_ANY = "##any";

    public static final String NAMESPACE_LOCAL = "##local";

    /**
     * Single bit 3, used as the starting value of getContentAllowMask; it is unrelated to the
     * constraints flags even though MASK_LOCAL has the same value.
     */
    public static final long MASK_CONTENT = 1 << 3;

    /**
     * Flags for the constraints field: one per namespace keyword, plus MASK_URI for explicit URIs;
     * a value of 0 means no namespace constraint was recorded.
     */
    private static final int MASK_ANY = 1;
    private static final int MASK_OTHER = 1 << 1;
    private static final int MASK_TARGET = 1 << 2;
    private static final int MASK_LOCAL = 1 << 3;
    private static final int MASK_URI = 1 << 4;

    /**
     * Null until setProcessContents succeeds, after which it holds one of the three constants.
     */
    private String processContents;
    private int constraints;
    private Set allowedNamespaces = new HashSet();
    /**
     * Keeps keywords as well as URIs, and may hold duplicates if the same flag setter is called
     * twice with true.
     */
    private List namespaceList = new ArrayList();


    protected WildcardDecl(
            Schema owningSchema,
            SchemaDeclBase parent) {
        super(owningSchema, parent, 1, 1);
    }

    /**
     * Builds with the 1/1 defaults first, then applies the requested bounds, so an invalid bound
     * surfaces as the setter's exception.
     */
    protected WildcardDecl(
            Schema owningSchema,
            SchemaDeclBase parent,
            int minOccurs,
            int maxOccurs) throws SchemaValidityException {
        this(owningSchema, parent);
        setMinOccurs(minOccurs);
        setMaxOccurs(maxOccurs);
    }


    /////////////////////////////////////////////////////
    //
    // ProcessContentsCapable
    //
    /////////////////////////////////////////////////////


    public void setProcessContents(String processContents) throws SchemaValidityException {
        // The map both checks and canonicalises the value: only "strict", "lax" or "skip" are
        // found. Null, a case variant such as "Strict", or any other text gives null and raises
        // the exception below.
        String tmp = (String)processContentsMap.get(processContents);
        if (tmp == null) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.wildcard.processcontents"),
                new Object[]{ processContents },
                new BasicLocation(getLocation())
            );
        }

        this.processContents = tmp;
        // A new mode makes earlier validation stale, so validate will run again.
        setValidated(false);
    }


    public String getProcessContents() {
        return processContents == null ? PROCESS_CONTENTS_STRICT : this.processContents;
    }


    public boolean hasProcessContents() {
        return processContents != null;
    }


    /////////////////////////////////////////////////////
    //
    // WildcardNamespaceCapable
    //
    /////////////////////////////////////////////////////


    public boolean getAny() {
        // No constraint counts as any namespace, so a fresh wildcard answers true; once another
        // flag is set, only an explicit MASK_ANY keeps it true.
        return constraints == 0 || (constraints & MASK_ANY) != 0;
    }

    public void setAny(boolean any) throws SchemaValidityException {
        if (any) {
            constraints |= MASK_ANY;
            namespaceList.add(NAMESPACE_ANY);
        } else {
            // removeAll with a singleton strips every copy of the keyword, including duplicates
            // left by repeated setAny(true) calls.
            constraints &= ~MASK_ANY;
            namespaceList.removeAll(Collections.singleton(NAMESPACE_ANY));
        }
    }


    public boolean getOther() {
        return (constraints & MASK_OTHER) != 0;
    }


    public void setOther(boolean other) throws SchemaValidityException {
        if (other) {
            constraints |= MASK_OTHER;
            namespaceList.add(NAMESPACE_OTHER);
        } else {
            constraints &= ~MASK_OTHER;
            namespaceList.removeAll(Collections.singleton(NAMESPACE_OTHER));
        }
    }


    public boolean getLocal() {
        return (constraints & MASK_LOCAL) != 0;
    }


    public void setLocal(boolean local) throws SchemaValidityException {
        if (local) {
            constraints |= MASK_LOCAL;
            namespaceList.add(NAMESPACE_LOCAL);
        } else {
            constraints &= ~MASK_LOCAL;
            namespaceList.removeAll(Collections.singleton(NAMESPACE_LOCAL));
        }
    }


    public boolean getTarget() {
        return (constraints & MASK_TARGET) != 0;
    }


    public void setTarget(boolean target) throws SchemaValidityException {
        if (target) {
            constraints |= MASK_TARGET;
            namespaceList.add(NAMESPACE_TARGET);
        } else {
            constraints &= ~MASK_TARGET;
            namespaceList.removeAll(Collections.singleton(NAMESPACE_TARGET));
        }
    }


    public Set getAllowedNamespaces() {
        return Collections.unmodifiableSet(allowedNamespaces);
    }


    public void addNamespaceUri(String uri) throws SchemaValidityException {
        // Interning lets the identity comparisons below match the literal constants; "##other"
        // read from text interns to the same object as NAMESPACE_OTHER and calls setOther(true).
        uri = uri.intern();
        if (NAMESPACE_ANY == uri) {
            setAny(true);
        } else if (NAMESPACE_OTHER == uri) {
            setOther(true);
        } else if (NAMESPACE_TARGET == uri) {
            setTarget(true);
        } else if (NAMESPACE_LOCAL == uri) {
            setLocal(true);
        } else {
            // Any non-keyword token is kept both in the set returned by getAllowedNamespaces and
            // in the ordered list used by getNamespace.
            allowedNamespaces.add(uri);
            constraints |= MASK_URI;
            namespaceList.add(uri);
        }
    }


    public boolean hasNamespaceConstraint() {
        return constraints != 0;
    }


    public void setRef(QName ref) throws SchemaValidityException {
        // Null is a no-op so clearing a ref never fails; any actual reference is rejected.
        if (ref == null) {
            return;
        }
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.particle.ref"),
            new Object[]{ SchemaUtils.getTargetNS(this), getTagName() },
            new BasicLocation(getLocation())
        );
    }


    public NamedSchemaDecl resolveReference() throws SchemaValidityException {
        return this;
    }


    public void setNamespace(String namespace) throws SchemaValidityException {
        // Clearing first makes the call replace the previous constraint rather than extend it; a
        // null or blank argument leaves the wildcard unconstrained.
        allowedNamespaces.clear();
        namespaceList.clear();
        constraints = 0;

        if (StringUtils.isNullOrEmpty(namespace, true)) {
            return;
        }

        // Splits on spaces and tabs only; "##targetNamespace urn:a" sets the target flag and
        // records "urn:a" as an allowed URI.
        StringTokenizer tokens = new StringTokenizer(namespace, " \t");
        while (tokens.hasMoreTokens()) {
            addNamespaceUri(tokens.nextToken());
        }
    }


    public String getNamespace() {
        // Null distinguishes "nothing recorded" from any namespace text.
        if (namespaceList.size() == 0) {
            return null;
        }

        String result = StringUtils.getStringList(namespaceList, " ");

        // Drop the first and last characters of the list text
        return result.substring(1, result.length() - 1);
    }


    /////////////////////////////////////////////////////
    //
    // XsdParticle
    //
    /////////////////////////////////////////////////////


    public long getAttributesAllowMask(boolean omitSet) {
        // Extends the superclass mask: bit 18 follows hasNamespaceConstraint and bit 21 follows
        // hasProcessContents.
        long result = super.getAttributesAllowMask(omitSet);
        result = SchemaUtils.setMaskBit(result, omitSet, hasNamespaceConstraint(), 18);
        result = SchemaUtils.setMaskBit(result, omitSet, hasProcessContents(), 21);
        return result;
    }


    /////////////////////////////////////////////////////
    //
    // SchemaDeclBase
    //
    /////////////////////////////////////////////////////


    public long getContentAllowMask(boolean applyOrder) {
        long result = MASK_CONTENT;
        result = SchemaUtils.unsetMaskBit(result, true, hasAnnotation(), 3);
        return result;
    }


    public void validate() throws SchemaValidityException {
        // Runs the superclass checks once; setProcessContents clears the flag so a changed mode is
        // checked again.
        if (!isValidated()) {
            super.validate();
            setValidated(true);
        }
    }


    //////////////////////////////////////////////////
    //
    // Helper methods
    //
    //////////////////////////////////////////////////


    private static final Map processContentsMap = new HashMap();

    static {
        // Each value maps to itself, so setProcessContents stores the shared constant rather than
        // the caller's string.
        processContentsMap.put(PROCESS_CONTENTS_LAX, PROCESS_CONTENTS_LAX);
        processContentsMap.put(PROCESS_CONTENTS_SKIP, PROCESS_CONTENTS_SKIP);
        processContentsMap.put(PROCESS_CONTENTS_STRICT, PROCESS_CONTENTS_STRICT);
    }

}
