/*
 * Builds the XML Schema types section of a WSDL document from parsed IDL definitions, and records
 * the Java class that stands for each generated schema name. Callers pass symbols one at a time to
 * the generate methods. These build DOM elements in the shared document and file them by dotted,
 * fully qualified name in a map that getTypes later reads. A second map, exposed by getTypesMap,
 * pairs those names with prefixed Java class names. Sequences and arrays become SOAP-encoded array
 * types, and a bound map keeps one definition per name, widening it to unbounded when bounds
 * disagree. setPrefix must run before generation, because the prefix is copied into each map entry
 * as it is written.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba.types;

import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idltypedefs.ArrayDef;
import com.jalmedex.capeconnect.idltypedefs.BaseTypeDef;
import com.jalmedex.capeconnect.idltypedefs.CaseDef;
import com.jalmedex.capeconnect.idltypedefs.Def;
import com.jalmedex.capeconnect.idltypedefs.EnumDef;
import com.jalmedex.capeconnect.idltypedefs.EnumeratorDef;
import com.jalmedex.capeconnect.idltypedefs.ExceptionDef;
import com.jalmedex.capeconnect.idltypedefs.MemberDef;
import com.jalmedex.capeconnect.idltypedefs.ScopedNameDef;
import com.jalmedex.capeconnect.idltypedefs.SequenceDef;
import com.jalmedex.capeconnect.idltypedefs.StructDef;
import com.jalmedex.capeconnect.idltypedefs.TypeDef;
import com.jalmedex.capeconnect.idltypedefs.TypeSpecDef;
import com.jalmedex.capeconnect.idltypedefs.UnionDef;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.ccvalue.CCValueUtils;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the WSDL type section as required by CorbaIIOP clients.
 */
public class CorbaTypeGenerator extends TypeGenerator {

    private static String MODULE = "capeconnect.wsdl.generate.types.CorbaTypeGenerator";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

    private CorbaClassNameFinder _classFinder;

    /**
     * Schema type name to its generated element; a later put under the same name replaces the
     * earlier definition, so getTypes returns only the last one.
     */
    private final Map _types = new HashMap();
    private Document _document;
    private String _targetNamespace;
    private static final Set _collections = new HashSet();
    /**
     * Schema type name to the Java class name (prefix included) that represents it; filled as each
     * type is generated and handed out by getTypesMap.
     */
    private Map _typesmap = new HashMap();
    private SymTab _table;
    private int seqNumber = 0;
    /**
     * Array or sequence type name to the Long bound it was last generated with, where 0 means
     * unbounded; used to decide whether a repeated name needs a new definition.
     */
    private Map _seqTypeMap = new HashMap();
    /**
     * Package prefix in dotted form, ending in "." unless empty; prepended to every stub class
     * stored in _typesmap.
     */
    private String prefix = "";

    /**
     * Keeps its own references to the document and namespace, because the private helpers below
     * create elements directly in that document.
     */
    public CorbaTypeGenerator(Document doc, String targetNamespace, SymTab symtab) {
        super(doc, targetNamespace);
        _table = symtab;
        _document = doc;
        _targetNamespace = targetNamespace;
        _classFinder = new CorbaClassNameFinder();
    }

    public void setPrefix(String pfx) {
        // Slash-separated paths become dotted and gain a trailing dot, so "com/acme" gives
        // "com.acme." and "a.b." stays as it is. An empty prefix stays empty, so stub class names
        // are then stored bare.
        this.prefix = pfx.replace('/', '.');
        if (pfx.length() > 0 && !prefix.endsWith(".")) {
            prefix += ".";
        }
    }

    public Element getTypesElement() {
        // Each call appends a new CCReference complexType to the schema returned by the
        // superclass. The type has one optional, nillable string element, and it is the target
        // that getTypeInfo uses for object references.
        Element schema = super.getTypesElement();
        // add CCReference complexType
        Element ccref = _document.createElement("xsd:complexType");
        ccref.setAttribute("name", "CCReference");
        Element sequence = _document.createElement("xsd:sequence");
        Element reference = _document.createElement("xsd:element");
        reference.setAttribute("name", "reference");
        reference.setAttribute("type", "xsd:string");
        reference.setAttribute("nillable", "true");
        reference.setAttribute("minOccurs", "0");
        reference.setAttribute("maxOccurs", "1");
        sequence.appendChild(reference);
        ccref.appendChild(sequence);
        schema.appendChild(ccref);

        return schema;
    }

    public Element generatePartElement(String name, TypeSpecDef typeDef) {
        Element partChild = _document.createElement("part");
        partChild.setAttribute("name", name);
        TypeInfo argType = null;
        boolean generated = false;
        // 6: scoped name
        if (typeDef.type == 6) {
            // Resolve the scoped name in the symbol table so that a part typed through a typedef
            // can point straight at the typedef's target.
            Symbol type = _table.searchScopes(typeDef.name());
            if (type != null) {
                Def theDef = type.defn;
                // The exact class-name comparison only matches TypeDef itself, not any subclass,
                // so only plain typedefs take this shortcut.
                if (theDef.getClass().getName().equals("com.jalmedex.capeconnect.idltypedefs.TypeDef")) {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = (TypeSpecDef) def.typeSpec();
                    int finalType = tsDef.type;
                    // not a sequence, array or scoped name
                    if (finalType != 2
                            && finalType != 11
                            && finalType != 6) {
                        argType = getTypeInfo(tsDef);
                        generated = true;
                    }
                }
            }
        }
        // Covers direct types, names that do not resolve, and non-typedef symbols.
        if (!generated) {
            argType = getTypeInfo(typeDef);
        }
        partChild.setAttribute("type", argType.getReference());
        return partChild;
    }

    public Element[] getTypes() {
        // The array is sized to the map, and entries are taken in HashMap order, which is
        // unspecified. A null value is skipped and leaves a trailing null slot.
        Element[] ourTypes = new Element[_types.size()];
        int i = 0;

        if (!_types.keySet().isEmpty()) {
            Iterator iter = _types.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (DEBUG.isActive()) {
                    logger.debug("key is " + key);
                }
                Element e = (Element) _types.get(key);
                if (e != null) {
                    ourTypes[i] = e;
                    i++;
                }
            }
            return ourTypes;
        } else {
            return ourTypes;
        }
    }

    public Element generateUnion(Symbol sym) {
        if (sym == null) {
            return null;
        }
        UnionDef unionDef = (UnionDef) sym.defn;
        // Records the union's Java stub class under its dotted name before building the schema
        // type. The false flag to the class finder differs from the true flag that generateTypedef
        // passes.
        String fqn = getFQN(unionDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);
        _typesmap.put(fqn, prefix + stubClass);
        // The element is also stored in _types by handleUnion, so callers may ignore the return
        // value.
        return handleUnion(unionDef);
    }

    /**
     * Produces a complexType holding a "discriminator" element typed from the switch type,
     * followed by an xsd:choice with one element per case. Each case element is named after its
     * declarator; the case label values themselves are not written into the schema.
     */
    public Element handleUnion(UnionDef unionDef) {
        if (unionDef == null) {
            return null;
        }
        Element unionType = _document.createElement("xsd:complexType");
        String unionName = getFQN(unionDef);
        unionType.setAttribute("name", unionName);
        TypeInfo descTypeInfo = getTypeInfo(unionDef.switchType);
        Element seqElement = _document.createElement("xsd:sequence");
        Element descType = _document.createElement("xsd:element");
        descType.setAttribute("name", "discriminator");
        descType.setAttribute("type", descTypeInfo.getReference());
        Element choiceElement = _document.createElement("xsd:choice");
        Iterator caseIt = unionDef.caseIterator();
        boolean hasCases = true;
        // A union with no case iterator still gets its discriminator and an empty choice.
        if (caseIt != null) {
            while (caseIt.hasNext()) {
                CaseDef caseDef = (CaseDef) caseIt.next();
                String labelValue = null;

                labelValue = caseDef.declarator().name();
                Element caseName = _document.createElement("xsd:element");
                caseName.setAttribute("name", labelValue);
                caseName.setAttribute("type", getTypeInfo(caseDef.typeSpec()).getReference());
                choiceElement.appendChild(caseName);
            }
        }
        seqElement.appendChild(descType);
        seqElement.appendChild(choiceElement);
        unionType.appendChild(seqElement);
        _types.put(unionName, unionType);
        return unionType;
    }

    public Element generateStruct(Symbol sym) {
        if (sym == null) {
            return null;
        }
        StructDef structDef = (StructDef) sym.defn;
        String fqn = getFQN(structDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        // handleStruct does not touch _typesmap, so anonymous structs reached through
        // generateTypedef get a schema type but no stub class entry.
        return handleStruct(structDef);
    }

    /**
     * Builds a complexType whose sequence has one required, single-occurrence element per member,
     * in declaration order. Sequence and array members cause their array types to be generated on
     * the fly, and the element is typed with the reference that is returned.
     */
    public Element handleStruct(StructDef structDef) {
        Element complexType = _document.createElement("xsd:complexType");
        String structName = getFQN(structDef);
        complexType.setAttribute("name", structName);

        Element seqElement = _document.createElement("xsd:sequence");
        Iterator fieldIt = structDef._memberList.iterator();
        while (fieldIt.hasNext()) {
            MemberDef memberDef = (MemberDef) fieldIt.next();
            Element memChild = _document.createElement("xsd:element");
            memChild.setAttribute("name", memberDef._decl.name());
            if (memberDef._typeSpec.type == 2) { // sequence
                SequenceDef seqDef = (SequenceDef) memberDef._typeSpec;
                // Both nulls request an anonymous array type named from the element type rather
                // than from a typedef.
                memChild.setAttribute("type", handleSequence(seqDef, null, null));
            } else if (memberDef._typeSpec.type == 11) { // array
                ArrayDef arrayDef = (ArrayDef) memberDef._typeSpec;
                String arrayName = getFQN(arrayDef);
                // If a typedef for this array was already generated, reuse its name and stub
                // class. Otherwise passing a null name makes handleArray derive an anonymous array
                // type from the element type.
                String stubClass = (String) _typesmap.get(arrayName);
                if (stubClass == null) {
                    arrayName = null;
                } else if (stubClass.startsWith(prefix)) {
                    stubClass = stubClass.substring(prefix.length());
                }
                memChild.setAttribute("type", handleArray(arrayDef, arrayName, stubClass));
            } else {
                TypeInfo memberType = getTypeInfo(memberDef._typeSpec);
                memChild.setAttribute("type", memberType.getReference());
            }
            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");
            // these member kinds are never nillable
            switch (memberDef._typeSpec.type) {
                case 1:
                case 5:
                case 8:
                case 9:
                case 12:
                    break;

                default:
                    memChild.setAttribute("nillable", "true");
            }
            seqElement.appendChild(memChild);
        }
        complexType.appendChild(seqElement);
        _types.put(structName, complexType);
        return complexType;
    }

    /**
     * Unlike struct and union, the schema element is built before the stub class is recorded; the
     * two steps do not depend on each other.
     */
    public Element generateEnum(Symbol sym) {
        if (sym == null) {
            return null;
        }
        EnumDef enumDef = (EnumDef) sym.defn;
        Element enumType = handleEnum(enumDef);

        String fqn = getFQN(enumDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        return enumType;
    }

    /**
     * An enum becomes a string restriction with one xsd:enumeration per enumerator name, in
     * declaration order; the ordinal values are not written.
     */
    private Element handleEnum(EnumDef enumDef) {
        if (enumDef == null) {
            return null;
        }
        Element simpleType = _document.createElement("xsd:simpleType");
        String enumName = getFQN(enumDef);
        simpleType.setAttribute("name", enumName);

        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "xsd:string");
        simpleType.appendChild(restriction);
        Iterator it = enumDef.enumerators();
        while (it.hasNext()) {
            Element enumeration = _document.createElement("xsd:enumeration");
            enumeration.setAttribute("value", ((EnumeratorDef) it.next()).name());
            restriction.appendChild(enumeration);
        }
        _types.put(enumName, simpleType);
        return simpleType;
    }

    public Element generateException(Symbol sym) {
        if (sym == null) {
            return null;
        }
        ExceptionDef exceptionDef = (ExceptionDef) sym.defn;
        if (exceptionDef == null) {
            return null;
        }

        // Exception members are all resolved through getTypeInfo, so unlike struct members a
        // sequence or array member does not generate its array type here.
        Element complexType = _document.createElement("xsd:complexType");
        String exceptionName = getFQN(exceptionDef);
        complexType.setAttribute("name", exceptionName);

        Element seqElement = _document.createElement("xsd:sequence");
        complexType.appendChild(seqElement);
        Iterator memIt = exceptionDef._memberList.iterator();
        while (memIt.hasNext()) {
            MemberDef memberDef = (MemberDef) memIt.next();
            Element memChild = _document.createElement("xsd:element");
            memChild.setAttribute("name", memberDef._decl.name());
            memChild.setAttribute("type", getTypeInfo(memberDef._typeSpec).getReference());
            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");
            // Only basic-type members (code 1) are non-nillable; all other member kinds, enums
            // included, are marked nillable.
            if (memberDef._typeSpec.type != 1) {
                memChild.setAttribute("nillable", "true");
            }
            seqElement.appendChild(memChild);
        }
        _types.put(exceptionName, complexType);
        return complexType;
    }

    /**
     * Dispatches on the kind of the typedef's target. Arrays, sequences and scoped names are
     * generated under the typedef's own name with a stub class from the class finder (third flag
     * true). Structs, unions and enums are generated under their own names. Any other kind, such
     * as a basic type, produces nothing here; uses of such typedefs are resolved at each reference
     * by getTypeDefTypeInfo.
     */
    public void generateTypedef(Symbol sym) {
        if (sym == null) {
            return;
        }
        TypeDef typeDef = (TypeDef) sym.defn;
        if (typeDef == null) {
            return;
        }
        String typedefName = getFQN(typeDef);
        switch (typeDef.typeSpec().type) {
            case 11: // array
                ArrayDef arrayDef = (ArrayDef) typeDef.typeSpec();

                boolean nested = isNestedType(sym);
                String stubClass = _classFinder.getClassName(typedefName, nested, true);

                handleArray(arrayDef, typedefName, stubClass);
                break;
            case 6: // scoped name
                // The variables nested and stubClass are declared in the array case and reused by
                // the later cases, since all switch cases share one scope.
                nested = isNestedType(sym);
                stubClass = _classFinder.getClassName(typedefName, nested, true);
                handleScopedName(typedefName, (ScopedNameDef) typeDef.typeSpec(), stubClass);
                break;
            case 7: // struct
                handleStruct((StructDef) typeDef.typeSpec());
                break;
            case 8: // union
                handleUnion((UnionDef) typeDef.typeSpec());
                break;
            case 9: // enum
                handleEnum((EnumDef) typeDef.typeSpec());
                break;
            case 2: // sequence
                SequenceDef seqDef = (SequenceDef) typeDef.typeSpec();
                nested = isNestedType(sym);
                stubClass = _classFinder.getClassName(typedefName, nested, true);

                handleSequence(seqDef, typedefName, stubClass);
                break;
            default:
        }
    }

    /**
     * Returns the schema reference that a member or part should use for this sequence. With no
     * name, the type is anonymous: it is named from its element type, and its Java type comes from
     * CorbaTypeMap. With a name (a typedef), the typedef name and the given stub class are used.
     * In both cases a _typesmap entry is written before the element is created.
     */
    public String handleSequence(SequenceDef seqDef, String seqName, String seqStubClass) {
        TypeInfo baseType;
        TypeInfo seqType;

        if (seqName == null) {
            // Resolving through getTypeDefTarget makes a sequence whose element is a typedef'd
            // sequence or array become an array of arrays, rather than an array of the typedef
            // name.
            baseType = getTypeDefTarget(seqDef._typeSpec);
            seqType = TypeInfo.newArrayType(baseType);

            _typesmap.put(seqType.getName(), CorbaTypeMap.getJavaArrayType(baseType, prefix));
        } else {
            seqType = new TypeInfo(seqName);
            baseType = getTypeInfo(seqDef._typeSpec);

            _typesmap.put(seqName, prefix + seqStubClass);
        }

        // The returned element is discarded; it may be null when an identical or unbounded
        // definition already exists, and the reference is still valid in that case.
        createSequenceElement(seqDef, seqType.getName(), baseType);
        if (DEBUG.isActive())
            logger.debug(
                "handleSequence: seqTypeName = "
                    + seqType.getName()
                    + ", seqTypeRef = "
                    + seqType.getReference());
        return seqType.getReference();
    }

    /**
     * A new definition is needed unless this name was already generated either unbounded (0) or
     * with the same bound. For example, after a bound of 10 is stored, asking for 10 returns
     * false, asking for 5 returns true, and after 0 is stored anything returns false.
     */
    private boolean isNewSequenceArrayRequired(String mapKey, long newBound) {

        boolean isRequired = true;
        Long existingBound = (Long) _seqTypeMap.get(mapKey);

        if (existingBound != null
            && (existingBound.longValue() == 0 || existingBound.longValue() == newBound)) {
            isRequired = false;
        }
        if (DEBUG.isActive())
            logger.debug(
                "isNewSequenceArrayRequired, key is "
                    + mapKey
                    + ", existingBound = "
                    + (existingBound == null ? "null" : existingBound.toString())
                    + ", new bound = "
                    + newBound
                    + ", isRequired = "
                    + (isRequired ? "true" : "false"));
        return isRequired;
    }

    /**
     * Given a sequence (or array) being generated, this method returns
     * an appropriate bound for the constructed target type. A value of 0 indicates
     * that the type is unbounded, which happens when a type of the same name
     * already exists with a different bound.
     */
    private long getNewSequenceArrayBound(String mapKey, long newBound) {
        // Starts at 0, so any existing entry with a different bound widens the result to
        // unbounded.
        long requiredBound = 0L;
        Long existingBound = (Long) _seqTypeMap.get(mapKey);
        // Callers only reach this after isNewSequenceArrayRequired returned true, so in practice
        // the result is the new bound for a first sighting and 0 for a bound conflict.
        if (existingBound == null || existingBound.longValue() == newBound) {
            requiredBound = newBound;
        }
        if (DEBUG.isActive())
            logger.debug(
                "getNewSequenceArrayBound, key is "
                    + mapKey
                    + ", existingBound = "
                    + (existingBound == null ? "null" : existingBound.toString())
                    + ", new bound = "
                    + newBound
                    + ", requiredBound = "
                    + requiredBound);
        return requiredBound;
    }

    /**
     * Emits a SOAP-encoded array type: a restriction of SOAP-ENC:Array with one optional "item"
     * element, plus a wsdl:arrayType attribute of the element reference followed by "[]". Returns
     * null and changes nothing when isNewSequenceArrayRequired says the existing definition
     * already covers this bound.
     */
    public Element createSequenceElement(
        SequenceDef seqDef,
        String sequenceName,
        TypeInfo baseType) {

        long bound = seqDef.bound;

        if (!isNewSequenceArrayRequired(sequenceName, bound)) {
            return null;
        }

        // Now check for an existing bound on this type.
        bound = getNewSequenceArrayBound(sequenceName, bound);

        Element complexType = _document.createElement("xsd:complexType");
        complexType.setAttribute("name", sequenceName);

        Element complexContent = _document.createElement("xsd:complexContent");
        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "SOAP-ENC:Array");
        Element sequence = _document.createElement("xsd:sequence");
        Element elementDef = _document.createElement("xsd:element");
        elementDef.setAttribute("name", "item");
        elementDef.setAttribute("type", baseType.getReference());
        elementDef.setAttribute("minOccurs", "0");
        // A final bound of 0, whether from an unbounded sequence or from widening after a
        // conflict, is written as "unbounded".
        elementDef.setAttribute("maxOccurs", bound == 0 ? "unbounded" : String.valueOf(bound));
        sequence.appendChild(elementDef);
        Element attribute = _document.createElement("xsd:attribute");
        attribute.setAttribute("ref", "SOAP-ENC:arrayType");
        String typeSpec = baseType.getReference() + "[]";
        attribute.setAttribute("wsdl:arrayType", typeSpec);
        restriction.appendChild(sequence);
        restriction.appendChild(attribute);
        complexContent.appendChild(restriction);
        complexType.appendChild(complexContent);
        // Replaces any earlier element of the same name, so a widened definition overrides the
        // bounded one in getTypes.
        _types.put(sequenceName, complexType);

        // Recording the bound used, possibly widened to 0, means later uses of this name no longer
        // generate a definition.
        _seqTypeMap.put(sequenceName, new Long(bound));

        return complexType;
    }

    /**
     * Wraps the schema type of the given element spec as an array type; used only by
     * getTypeDefTarget.
     */
    private TypeInfo getArrayType(TypeSpecDef typeSpec) {
        TypeInfo typeInfo = getTypeInfo(typeSpec);

        return TypeInfo.newArrayType(typeInfo);
    }

    public Map getTypesMap() {
        // Returns the live internal map, so later generation calls keep adding to what the caller
        // holds.
        return _typesmap;
    }

    /**
     * Same scheme as handleSequence: anonymous arrays are named from their resolved element type,
     * and named arrays use the typedef name with the prefixed stub class. The returned reference
     * is what a member or part should use.
     */
    public String handleArray(ArrayDef arrayDef, String arrayName, String arrayStubClass) {
        TypeInfo baseType;
        TypeInfo arrayType;

        if (arrayName == null) {
            baseType = getTypeDefTarget(arrayDef._typeSpec);
            arrayType = TypeInfo.newArrayType(baseType);

            _typesmap.put(arrayType.getName(), CorbaTypeMap.getJavaArrayType(baseType, prefix));
        } else {
            arrayType = new TypeInfo(arrayName);
            baseType = getTypeInfo(arrayDef._typeSpec);

            _typesmap.put(arrayName, prefix + arrayStubClass);
        }

        createArrayElement(arrayDef, arrayType.getName(), baseType);

        if (DEBUG.isActive())
            logger.debug(
                "handleArray: arrayTypeName = "
                    + arrayType.getName()
                    + ", arrayTypeRef = "
                    + arrayType.getReference());
        return arrayType.getReference();
    }

    public Element createArrayElement(ArrayDef arrayDef, String arrayName, TypeInfo baseType) {
        // Only the first dimension takes part in the bound check and widening. The array must
        // declare at least one bound, or this next() throws.
        Iterator arrayIterator = arrayDef.bounds();
        Long bound = (Long) arrayIterator.next();
        if (!isNewSequenceArrayRequired(arrayName, bound.longValue())) {
            return null;
        }
        bound = new Long(getNewSequenceArrayBound(arrayName, bound.longValue()));

        Element complexType = _document.createElement("xsd:complexType");
        if (arrayName == null)
            arrayName = getFQN(arrayDef);
        complexType.setAttribute("name", arrayName);

        Element complexContent = _document.createElement("xsd:complexContent");
        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "SOAP-ENC:Array");
        Element sequence = _document.createElement("xsd:sequence");
        // A second iterator walks every dimension and emits one "item" element per dimension. For
        // int a[3][4] the result is two items, with maxOccurs 3 and 4. Only the first item's
        // maxOccurs can be widened to "unbounded".
        Iterator it = arrayDef.bounds();
        boolean first = true;
        while (it.hasNext()) {
            Element elementDef = _document.createElement("xsd:element");
            elementDef.setAttribute("name", "item");
            elementDef.setAttribute("type", baseType.getReference());
            elementDef.setAttribute("minOccurs", "0");
            if (first) {
                first = false;
                String arrayBound = bound.longValue() == 0 ? "unbounded" : bound.toString();
                elementDef.setAttribute("maxOccurs", arrayBound);
                // The value is consumed only to advance the iterator, because the first bound was
                // already read, and possibly widened, above.
                it.next(); // skip the first bound, already handled above
            } else {
                elementDef.setAttribute("maxOccurs", ((Long) it.next()).toString());
            }
            sequence.appendChild(elementDef);
        }
        Element attribute = _document.createElement("xsd:attribute");
        attribute.setAttribute("ref", "SOAP-ENC:arrayType");
        String typeSpec = baseType.getReference() + "[]";
        attribute.setAttribute("wsdl:arrayType", typeSpec);
        restriction.appendChild(sequence);
        restriction.appendChild(attribute);
        complexContent.appendChild(restriction);
        complexType.appendChild(complexContent);
        _types.put(arrayName, complexType);

        // Stores the Long after widening, so a later check against this name sees 0 if a conflict
        // occurred.
        _seqTypeMap.put(arrayName, bound);
        return complexType;
    }

    /**
     * Registers a typedef of another named type as a simpleType under the typedef's name,
     * restricting the target's dotted name, for example "/Bank/Account" gives base "Bank.Account".
     * The base is written without a namespace prefix. The stub class is recorded with the prefix.
     */
    public Element handleScopedName(String typedefedName, ScopedNameDef nameDef, String stubClass) {
        Element simpleType = _document.createElement("xsd:simpleType");
        String scopedName = getFQN(nameDef);
        if (scopedName.charAt(0) == '/') {
            scopedName = scopedName.substring(1);
        }
        scopedName = scopedName.replace('/', '.');
        simpleType.setAttribute("name", typedefedName);
        Element restrictionElement = _document.createElement("xsd:restriction");
        simpleType.appendChild(restrictionElement);
        restrictionElement.setAttribute("base", scopedName);

        // need to add the typedef name in as a first class type...
        _types.put(typedefedName, simpleType);
        _typesmap.put(typedefedName, prefix + stubClass);

        return simpleType;

    }

    /**
     * Maps an IDL type spec to the schema type it is referenced by. The checks run in order:
     * typedefs of scalar or string-like kinds collapse to their target, basic types map through
     * getBaseType, codes 3 and 4 become xsd:string, and scoped names whose symbol type is 3 become
     * the CCReference type. Anything else is referenced by its dotted name in the "xsd1:"
     * namespace.
     */
    private TypeInfo getTypeInfo(Def tSpec) {
        TypeSpecDef typeSpec = (TypeSpecDef) tSpec;

        TypeInfo typeInfo = getTypeDefTypeInfo(typeSpec);
        if (typeInfo != null) {
            return typeInfo;
        }

        if (typeSpec.type == 1) { // basic type
            return new TypeInfo(filterPrimitiveToSchemaBasic(typeSpec));
        }

        if (typeSpec.type == 3 || typeSpec.type == 4) {
            return new TypeInfo("xsd:", "string");
        }

        if (typeSpec.type == 6) { // scoped name
            String theType = typeSpec.name();
            Symbol sym = _table.searchScopes(theType);
            // The symbol is looked up again here even though getTypeDefTypeInfo may already have
            // searched for it, because that helper only returns a value for scalar typedef
            // targets.
            if (sym.type == 3) {
                return new TypeInfo("xsd1:", "CCReference");
            }
        }

        String name = getFQN(typeSpec);

        //for scoped names that start with "/" ie: /myinterfacename/tname1
        name = name.substring(name.indexOf('/') + 1);

        name = name.replace('/', '.');

        // Return with dummy prefix.
        return new TypeInfo("xsd1:", name);
    }

    /**
     * Only a basic type whose base code maps to "void" counts as having no return value; every
     * other spec, scoped names included, is treated as a return type.
     */
    public boolean hasReturnType(TypeSpecDef typeSpec) {
        if (typeSpec.type == 1) {
            if (this.getBaseType(typeSpec).equals("void")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The base type name gets the "xsd:" prefix, except CCReference, which is defined in this
     * schema's own "xsd1:" namespace by getTypesElement.
     */
    private String filterPrimitiveToSchemaBasic(Def primitiveDef) {

        String type = getBaseType(primitiveDef);
        if (type.equals("CCReference")) { // to deal with xsd1 namespace for CCReference
            return "xsd1:" + type;
        }
        return "xsd:" + type;
    }

    /**
     * Translates the base-type code into a schema type name, mostly by passing a Java primitive
     * name to CCValueUtils. Several codes share one primitive name (1 and 4 give short, 2 and 5
     * give int, 3 and 6 give long, 7 and 9 give char). The literal results, such as "Unsupported"
     * and "Unknown", still receive the "xsd:" prefix from filterPrimitiveToSchemaBasic.
     */
    private String getBaseType(Def def) {
        String type = null;
        int baseType = ((BaseTypeDef) def).baseType;
        switch (baseType) {
            case 0:
                type = "void";
                break;

            case 1:
                type = CCValueUtils.mapClassToXsdType(null, "short");
                break;

            case 2:
                type = CCValueUtils.mapClassToXsdType(null, "int");
                break;

            case 3:
                type = CCValueUtils.mapClassToXsdType(null, "long");
                break;

            case 4:
                type = CCValueUtils.mapClassToXsdType(null, "short");
                break;

            case 5:
                type = CCValueUtils.mapClassToXsdType(null, "int");
                break;

            case 6:
                type = CCValueUtils.mapClassToXsdType(null, "long");
                break;

            case 7:
            case 9:
                type = CCValueUtils.mapClassToXsdType(null, "char");
                break;

            case 11:
                type = CCValueUtils.mapClassToXsdType(null, "float");
                break;

            case 12:
                type = CCValueUtils.mapClassToXsdType(null, "double");
                break;

            case 13:
                type = "Unsupported";
                break;

            case 14:
                type = CCValueUtils.mapClassToXsdType(null, "byte");
                break;

            case 15:
                type = "anyType";
                break;

            case 16:
                type = CCValueUtils.mapClassToXsdType(null, "boolean");
                break;

            case 17:
                type = "CCReference";
                break;

            default:
                type = "Unknown";
                break;
        }
        return type;
    }
    /**
     * A definition with no enclosing scope keeps its plain name. Otherwise the scope's
     * slash-separated full name has its leading '/' trimmed and its slashes turned into dots, so
     * "/Bank/Account" becomes "Bank.Account".
     */
    private String getFQN(Def definition) {
        if (definition.enclosedBy() == null) {
            return definition.name();
        }

        String name = definition.enclosedBy().fullyQualifiedName(definition.name());

        if (name.charAt(0) == '/') { //trim the first "/"
            name = name.substring(1);
        }

        return name.replace('/', '.');
    }

    /**
     * A symbol counts as nested only when its enclosing scope has a non-empty name and that
     * scope's own symbol is not of type 4. Symbols with no enclosing scope, or in the unnamed
     * outer scope, are never nested. The result selects the stub class naming in
     * CorbaClassNameFinder.
     */
    public static boolean isNestedType(Symbol sym) {
        if (sym._enclosing != null) { // trivially return false (not nested)
            if (!sym._enclosing.name().equals("")) {
                SymTab enc = sym._enclosing;

                String parentScope = enc.name();

                // The enclosing scope is found by searching for its own name from inside that
                // scope.
                Symbol parentsym = enc.searchScopes(parentScope);

                // 4: enclosed directly by a module
                if (parentsym.type == 4) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // checks for an underlying type in a typedef
    // if the underlying type is not a scalar then
    // null is returned.....
    TypeInfo getTypeDefTypeInfo(TypeSpecDef typeDef) {
        // Package-private. Only type codes 1, 3 and 4 are resolved; typedefs of structs,
        // sequences, arrays or other names return null, so the caller references the typedef name
        // itself.
        TypeInfo argType = null;
        if (typeDef.type == 6) {

            Symbol type = _table.searchScopes(typeDef.name());
            if (type != null) {
                Def theDef = type.defn;
                if (theDef.getClass().getName().equals("com.jalmedex.capeconnect.idltypedefs.TypeDef")) {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = (TypeSpecDef) def.typeSpec();
                    int finalType = tsDef.type;
                    if (finalType == 1 || finalType == 3 || finalType == 4) {
                        argType = getTypeInfo(tsDef);
                    }
                }
            }
        }
        return argType;
    }

    public void reset() {

    }

    // resolves a typedef'd sequence or array to its array type;
    // falls back to getTypeInfo otherwise
    private TypeInfo getTypeDefTarget(TypeSpecDef typeDef) {
        // Unlike generatePartElement, this switch does not exclude nested scoped names; only array
        // and sequence targets are unwrapped, and only one level deep. For example, if LongSeq is
        // a typedef for sequence<long>, an anonymous sequence<LongSeq> gets an element type that
        // is an array of long, not LongSeq.
        TypeInfo realType = null;
        boolean generated = false;
        if (typeDef.type == 6) {
            Symbol type = _table.searchScopes(typeDef.name());
            if (type != null) {
                Def theDef = type.defn;
                if (theDef.getClass().getName().equals("com.jalmedex.capeconnect.idltypedefs.TypeDef")) {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = (TypeSpecDef) def.typeSpec();
                    int finalType = tsDef.type;
                    switch (def.typeSpec().type) {
                        case 11: // array
                            ArrayDef arrayDef = (ArrayDef) def.typeSpec();
                            realType = getArrayType(arrayDef._typeSpec);
                            break;
                        case 2: // sequence
                            SequenceDef seqDef = (SequenceDef) def.typeSpec();
                            realType = getArrayType(seqDef._typeSpec);
                            break;
                        default:
                            break;

                    }
                }
            }
        }
        // Non-typedef names, unresolved names, and typedefs of other kinds fall back to the normal
        // reference.
        if (realType == null) {
            realType = getTypeInfo(typeDef);
        }
        return realType;
    }

}
