/*
 * Builds XML Schema type definitions, as DOM elements, for the IDL types held in a symbol table,
 * and records for each generated type the Java stub, holder and serializer class names that go
 * with it. The generate* entry points take a Symbol or typedef and pass its definition to the
 * handle* methods. Those methods emit complexType or simpleType elements and recurse into member,
 * case and element types, following typedef and scoped-name chains through the SymTab. Results
 * build up in shared maps keyed by dotted fully qualified names: _types holds the elements that
 * getTypes returns, while _typesmap, _holdersmap and _serializerMap hold class names exposed by
 * their getters. Sequences and arrays also rework a Java array descriptor from CorbaTypeMap until
 * it names a concrete element class, and _seqTypeMap keeps their bounds so a repeated name is
 * emitted once or widened to unbounded. getTypesElement reads containsUnion, so it must run after
 * the unions are generated.
 */
package com.jalmedex.capeconnect.wsdl.generator.corba.types;

import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ArrayDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.BaseTypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.CaseDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.Def;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumeratorDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ExceptionDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.MemberDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ScopedNameDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.SequenceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.StringDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.StructDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.UnionDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.WStringDef;
import com.jalmedex.capeconnect.wsdl.generator.types.TypeGenerator;
import com.jalmedex.capeconnect.wsdl.generator.writers.ImportsWriter;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CorbaTypeGenerator extends TypeGenerator {
    private static String MODULE = "CorbaTypeGenerator";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Derives Java stub class names from dotted schema names; the third argument passed is true
     * only in generateTypedef's sequence and array cases and false everywhere else.
     */
    private CorbaClassNameFinder _classFinder;
    /**
     * Maps each schema type name to the DOM element that defines it; getTypes returns the values,
     * and a later put under the same name replaces the earlier element, which is how repeated
     * handle* calls end up with a single definition.
     */
    private final Map _types = new HashMap();
    /**
     * Maps enum and union schema type names to the serializer factory class that handles them; no
     * other kind of type is entered.
     */
    private final Map _serializerMap = new HashMap();
    /**
     * Names of the sequence and array types that handleSequence or handleArray has processed; when
     * a Java array descriptor names one of them as its element, its Java class is taken from
     * _typesmap instead of being looked up again.
     */
    private final ArrayList _arrays = new ArrayList();

    private final static String ENUM_SERIALIZER = "com.jalmedex.capeconnect.corba.serializers.CorbaEnumSerializationFactory";
    private final static String UNION_SERIALIZER = "com.jalmedex.capeconnect.corba.serializers.CorbaUnionSerializationFactory";
    /**
     * Suffix appended to a stub class name to form the holder class name stored in _holdersmap,
     * e.g. prefix 'a.' and stub 'M.S' give 'a.M.SHolder'.
     */
    private final static String HOLDER_NAME = "Holder";

    private Document _document;
    private String _targetNamespace;

    private final static Set _collections = new HashSet();

    /**
     * Maps dotted schema type names to Java class names: prefixed stub classes, or array
     * descriptors such as '[I' built by handleSequence and handleArray.
     */
    private Map _typesmap = new HashMap();
    /**
     * Maps dotted schema type names to prefixed holder class names; sequences and arrays get an
     * entry only when their name resolves to a symbol in the table.
     */
    private Map _holdersmap = new HashMap();
    /**
     * Symbol table used for every scope lookup; it is set once in the constructor.
     */
    private SymTab _table;
    private int seqNumber = 0;
    /**
     * Bound last emitted for each sequence or array type name, stored as a Long where 0 means
     * unbounded; isNewSequenceArrayRequired and getNewSequenceArrayBound read it to decide whether
     * a repeated name needs a new element.
     */
    private Map _seqTypeMap = new HashMap();
    /**
     * Set by handleUnion and never cleared here; getTypesElement reads it to decide whether to
     * declare the doc namespace.
     */
    private boolean containsUnion = false;
    /**
     * Package prefix in dotted form with a trailing dot, or empty; it is prepended to every stub
     * and holder class name and passed to CorbaTypeMap.
     */
    private String prefix = "";


    /**
     * Keys are IDL primitive kind names and values are XML Schema local names without a prefix;
     * getBaseType reads the map and filterPrimitiveToSchemaBasic adds the prefix, which is
     * cc-corba for 'Char' because both char kinds map to it.
     */
    private final static Map xsdBasicMap = new HashMap();

    static {
        xsdBasicMap.put("BOOLEAN", "boolean");
        xsdBasicMap.put("CHAR", "Char");
        xsdBasicMap.put("WCHAR", "Char");
        xsdBasicMap.put("DOUBLE", "double");
        xsdBasicMap.put("FLOAT", "float");
        xsdBasicMap.put("OCTET", "unsignedByte");
        xsdBasicMap.put("SIGNEDLONG", "int");
        xsdBasicMap.put("SIGNEDLONGLONG", "long");
        xsdBasicMap.put("SIGNEDSHORT", "short");
        xsdBasicMap.put("STRING", "string");
        xsdBasicMap.put("WSTRING", "string");
        xsdBasicMap.put("UNSIGNEDSHORT", "unsignedShort");
        xsdBasicMap.put("UNSIGNEDLONG", "unsignedInt");
        xsdBasicMap.put("UNSIGNEDLONGLONG", "unsignedLong");
    }

    /**
     * Stores the document and namespace in TypeGenerator and also in local fields used when
     * creating elements; each instance gets its own CorbaClassNameFinder.
     */
    public CorbaTypeGenerator(Document document,
                              String targetNamespace,
                              SymTab table) {

        super(document, targetNamespace);

        _table = table;
        _document = document;
        _targetNamespace = targetNamespace;
        _classFinder = new CorbaClassNameFinder();
    }

    /**
     * Turns a path-style prefix into a package prefix: '/' becomes '.', and a trailing '.' is
     * added when missing, so 'a/b' becomes 'a.b.' while an empty string stays empty. A null
     * argument throws NullPointerException at the replace call.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix.replace('/', '.');

        // The length test uses the argument, so an empty prefix stays empty rather than becoming
        // '.'.
        if ( (prefix.length() > 0) &&
                (!this.prefix.endsWith(".")) ) {
            this.prefix += ".";
        }
    }

    /**
     * Takes the types element built by TypeGenerator and decorates its first xsd:schema child; if
     * there is no such child the element is returned unchanged.
     */
    public Element getTypesElement() {
        Element typesElement = super.getTypesElement();

        NodeList childs = typesElement.getChildNodes();
        Node schema = null;

        for (int i = 0; i < childs.getLength(); i++) {
            // Matches on the qualified node name, so a schema child written with another prefix is
            // not found.
            if (childs.item(i).getNodeName().equals("xsd:schema")) {
                schema = childs.item(i);
                break;
            }
        }

        if (schema != null) {
            // Union case elements carry a doc:doc attribute holding the case label, so the
            // namespace is declared only after handleUnion has run; calling this before generating
            // unions leaves the declaration out.
            if (containsUnion) {
                ((Element) schema).setAttribute("xmlns:doc", "http://www.capescience.com/doc");
            }

            // Each call appends another CORBA import element to the schema, so calling this twice
            // yields two imports.
            schema.appendChild(ImportsWriter.createCorbaImport(_document));
        }

        return typesElement;
    }

    /**
     * Emits the CORBA.TypeCode complexType once per generator: the first call stores it under the
     * key 'TypeCode' and returns it, and every later call returns null, so a null result here does
     * not mean failure.
     */
    public Element generateTypeCode() {
        // only generate the TypeCode type once
        if (_types.get("TypeCode") != null) {
            return null;
        }

        Element tc = _document.createElement("xsd:complexType");
        // The dotted name 'CORBA.TypeCode' is the exact string that the Any type's 'type' element
        // refers to.
        tc.setAttribute("name", "CORBA.TypeCode");

        Element sequence = _document.createElement("xsd:sequence");

        // required type name for this any
        Element elm1 = _document.createElement("xsd:element");
        elm1.setAttribute("minOccurs", "1");
        elm1.setAttribute("maxOccurs", "1");
        elm1.setAttribute("name", "typename");
        elm1.setAttribute("type", "xsd:string");

        // definition document
        Element elm2 = _document.createElement("xsd:element");
        elm2.setAttribute("minOccurs", "1");
        elm2.setAttribute("maxOccurs", "1");
        elm2.setAttribute("name", "definition");
        elm2.setAttribute("type", "xsd:anyURI");

        sequence.appendChild(elm1);
        sequence.appendChild(elm2);
        tc.appendChild(sequence);

        _types.put("TypeCode", tc);
        return tc;
    }

    /**
     * Emits CORBA.Any once, keyed 'any'; the TypeCode type it refers to is generated first if
     * missing, so one call yields both types.
     */
    public Element generateAny() {
        // only generate the any type once
        if (_types.get("any") != null) {
            return null;
        }

        // the any type refers to the TypeCode type
        if (_types.get("TypeCode") == null) {
            generateTypeCode();
        }

        Element any = _document.createElement("xsd:complexType");
        any.setAttribute("name", "CORBA.Any");

        Element sequence = _document.createElement("xsd:sequence");

        Element elm1 = _document.createElement("xsd:element");
        elm1.setAttribute("minOccurs", "1");
        elm1.setAttribute("maxOccurs", "1");
        elm1.setAttribute("name", "value");
        // The carried value is left as xsd:anyType; the sibling 'type' element describes its
        // actual type.
        elm1.setAttribute("type", "xsd:anyType");

        Element elm2 = _document.createElement("xsd:element");
        elm2.setAttribute("minOccurs", "1");
        elm2.setAttribute("maxOccurs", "1");
        elm2.setAttribute("name", "type");
        elm2.setAttribute("type", "CORBA.TypeCode");

        sequence.appendChild(elm1);
        sequence.appendChild(elm2);
        any.appendChild(sequence);

        _types.put("any", any);

        return any;
    }

    /**
     * Builds a WSDL part named 'exception' whose type attribute is the given name exactly as
     * passed, with no prefix added.
     */
    public Element generateExceptionPartElement(String name) {
        Element partChild = _document.createElement("part");
        partChild.setAttribute("name", "exception");
        partChild.setAttribute("type", name);
        return partChild;
    }

    /**
     * Builds a WSDL part whose type is resolved through at most one typedef. A scoped name that
     * refers to a typedef of a primitive, string, struct, enum and so on is replaced by that
     * typedef's target. Sequences, arrays and chained scoped names keep the original scoped name,
     * so their own named schema type is referenced.
     */
    public Element generatePartElement(String name, TypeSpecDef typeDef) {
        Element partChild = _document.createElement("part");
        partChild.setAttribute("name", name);

        TypeInfo argType = null;

        boolean generated = false;

        // if the argument was given as a typedef
        if (typeDef.type == TypeSpecDef.SCOPEDNAME) {
            // A scoped name not found in the table, or whose symbol is not a TypeDef, also falls
            // back to the original spec below.
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null) {
                Def theDef = type.defn;
                if (theDef instanceof TypeDef) {
                    TypeDef def = (TypeDef)theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    // sequences, arrays and scoped names fall through
                    // to getTypeInfo below with the original type.
                    if ( !(finalType == TypeSpecDef.SEQUENCE ||
                           finalType == TypeSpecDef.ARRAY ||
                           finalType == TypeSpecDef.SCOPEDNAME) ) {

                        argType = getTypeInfo(tsDef);
                        generated = true;
                    }
                }
            }
        }

        if (!generated) {
            argType = getTypeInfo(typeDef);
        }

        partChild.setAttribute("type", argType.getReference());
        return partChild;
    }

    /**
     * Copies the stored elements into an array sized by the map; the order follows HashMap
     * iteration, not insertion, and any slots skipped for null values stay null at the end.
     */
    public Element[] getTypes() {
        Element[] ourTypes = new Element[_types.size()];
        int i = 0;

        if (!_types.keySet().isEmpty()) {
            Iterator iter = _types.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (DEBUG.isActive()) logger.debug("key is " + key);
                Element e = (Element) _types.get(key);

                if (e != null) {
                    ourTypes[i] = e;
                    i++;
                }
            }
        }

        return ourTypes;
    }

    /**
     * Builds the union schema through handleUnion, then registers its prefixed stub and holder
     * class names under the union's dotted name; a null symbol yields null and records nothing.
     * The symbol's defn must be a UnionDef or the cast fails.
     */
    public String generateUnion(Symbol sym) {
        if (sym == null) {
            return null;
        }

        UnionDef unionDef = (UnionDef)sym.defn;
        String fqn = handleUnion(unionDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);
        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return fqn;
    }

    /**
     * Emits a complexType holding a 'discriminator' element typed from the switch type, followed
     * by an xsd:choice with one optional element per case, and records the union serializer.
     * Returns the dotted union name, which is also its _types key.
     */
    public String handleUnion(UnionDef unionDef) {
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

        if (caseIt != null) {
            while (caseIt.hasNext()) {
                CaseDef caseDef = (CaseDef) caseIt.next();
                String labelValue = null;

                String declaratorValue = caseDef.declarator().name();
                // All labels of a case are walked, but each one overwrites labelValue, so a case
                // with labels 1 and 2 is documented with '2' only.
                Iterator it = caseDef.labelIterator();
                if (it != null) {
                    while (it.hasNext()) {
                        ConstValue val = (ConstValue) it.next();
                        switch (val.type()) {
                            case ConstValue.INTEGER_TYPE:
                                labelValue = String.valueOf(val.getInteger());
                                break;
                            case ConstValue.FLOAT_TYPE:
                                labelValue = String.valueOf(val.getFloat());
                                break;
                            case ConstValue.STRING_TYPE:
                                labelValue = String.valueOf(val.getString());
                                break;
                            case ConstValue.CHAR_TYPE:
                                labelValue = String.valueOf(val.getChar());
                                break;
                            case ConstValue.BOOLEAN_TYPE:
                                labelValue = String.valueOf(val.getBoolean());
                                break;
                            case ConstValue.WSTRING_TYPE:
                                labelValue = String.valueOf(val.getWString());
                                break;
                            case ConstValue.WCHAR_TYPE:
                                labelValue = String.valueOf(val.getWChar());
                                break;
                            case ConstValue.FIXED_TYPE:
                                labelValue = String.valueOf(val.getFixed());
                                break;
                            case ConstValue.SCOPEDNAME_TYPE:
                                labelValue = new String(val.getScopedName());
                                break;
                            case ConstValue.ENUMERATOR_TYPE:
                                labelValue = new String(val.getEnumerator());
                                break;
                        }
                        // Keeps only the text after the last '/', so a scoped label such as
                        // '/M/Color/RED' becomes 'RED'; labels without a '/' are unchanged.
                        labelValue = labelValue.substring(labelValue.lastIndexOf('/') + 1);
                    }
                } else {
                    // A case with no label iterator is treated as the default branch.
                    labelValue = "default";
                }

                Element caseName = _document.createElement("xsd:element");
                caseName.setAttribute("minOccurs", "0");
                caseName.setAttribute("maxOccurs","1");
                caseName.setAttribute("name", declaratorValue);
                // doc:doc carries the case label; getTypesElement declares its namespace because
                // containsUnion is set below.
                caseName.setAttribute("doc:doc", labelValue);

                // Sequence cases are always treated as anonymous and named after the union and the
                // declarator, e.g. 'M.U.items', whatever the sequence's own name.
                if (caseDef.typeSpec().type == TypeSpecDef.SEQUENCE) {
                    SequenceDef seqDef = (SequenceDef) caseDef.typeSpec();
                    String seqName = new StringBuffer().append(getTypeInfo(unionDef).getName())
                        .append(".").append(declaratorValue).toString();

                    caseName.setAttribute("type", new TypeInfo(handleSequence(seqDef, seqName, null, true)).getReference());
                } else if (caseDef.typeSpec().type == TypeSpecDef.ARRAY) {
                    ArrayDef arrayDef = (ArrayDef) caseDef.typeSpec();
                    String arrayName = getFQN(arrayDef);
                    boolean anonymous = false;
                    // An array already present in _typesmap is reused under its own name and stub
                    // class; otherwise it is anonymous and named 'Union.declarator', like a
                    // sequence case.
                    String stubClass = (String)_typesmap.get(arrayName);

                    if (stubClass == null) {
                        arrayName = new StringBuffer().append(getTypeInfo(unionDef).getName())
                                .append(".").append(declaratorValue).toString();
                        anonymous = true;
                    }

                    caseName.setAttribute("type", new TypeInfo(handleArray(arrayDef, arrayName, stubClass, anonymous)).getReference());
                } else {
                    // Other cases go through getTypeInfo, which only names the type; unlike
                    // handleStruct, this does not generate nested structs, enums or unions.
                    caseName.setAttribute("type", getTypeInfo(caseDef.typeSpec()).getReference());
                }

                choiceElement.appendChild(caseName);
            }
        }

        seqElement.appendChild(descType);
        seqElement.appendChild(choiceElement);

        unionType.appendChild(seqElement);

        // A second call for the same union rebuilds the element and replaces the stored one.
        _types.put(unionName, unionType);
        _serializerMap.put(unionName, UNION_SERIALIZER);
        containsUnion = true;

        return unionName;
    }

    /**
     * Records the struct's prefixed stub and holder class names before building its schema through
     * handleStruct, and returns the struct's dotted name. The symbol's defn must be a StructDef.
     */
    public String generateStruct(Symbol sym) {
        if (sym == null) {
            return null;
        }

        StructDef structDef = (StructDef)sym.defn;
        String fqn = getFQN(structDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return handleStruct(structDef);
    }

    /**
     * Emits a complexType with one required element per member, in declaration order. Each member
     * type is resolved through typedefs and scoped names first, and nested structs, enums, unions,
     * sequences and arrays are generated along the way, so one call can add several entries to
     * _types.
     */
    public String handleStruct(StructDef structDef) {
        Element complexType = _document.createElement("xsd:complexType");
        String structName = getFQN(structDef);
        complexType.setAttribute("name", structName);

        Element seqElement = _document.createElement("xsd:sequence");
        Iterator fieldIt = structDef._memberList.iterator();

        while (fieldIt.hasNext()) {
            MemberDef memberDef = (MemberDef) fieldIt.next();
            Element memChild = _document.createElement("xsd:element");
            memChild.setAttribute("name", memberDef._decl.name());
            TypeInfo memberType = null;
            int type = memberDef._typeSpec.type;
            TypeSpecDef tDef = memberDef._typeSpec;
            Symbol sym = null;

            // Same typedef and scoped-name walk as in createSequenceElement. When it reaches an
            // interface symbol, the member maps to cc-corba:ObjectReference and keeps its scoped-name
            // type code.
            while (type == TypeSpecDef.SCOPEDNAME || type == TypeSpecDef.TYPEDEF) {
                String fqn = getFQN(tDef);
                sym = _table.get("/" + fqn.replace('.', '/'));

                // A name missing from the table ends the walk at the current spec, which then
                // falls through to getTypeInfo below.
                if (sym == null) {
                    break;
                }

                if (sym.type == Symbol.TYPEDEF) {
                    TypeDef typeDef = (TypeDef)sym.defn;
                    tDef = typeDef.typeSpec();
                    type = tDef.type;
                } else if (sym.type == Symbol.INTERFACE) {
                    memberType = new TypeInfo("cc-corba:", "ObjectReference");
                    break;
                } else {
                    tDef = (TypeSpecDef)sym.defn;
                    type = tDef.type;
                }
            }

            if (memberType == null) {
                if (type == TypeSpecDef.SEQUENCE) {
                    // An inline sequence carries the placeholder name '<sequence>' and is renamed
                    // 'Struct.member', e.g. 'M.S.items', and handled as anonymous; a named
                    // sequence typedef keeps its own dotted name.
                    String seqName = getTypeInfo(memberDef._typeSpec).getName();
                    boolean anonymous = false;
                    if (seqName.equals("<sequence>")) {
                        seqName = seqName = new StringBuffer().append(getTypeInfo(structDef).getName())
                                .append(".").append(memberDef._decl.name()).toString();
                        anonymous = true;
                    }
                    SequenceDef seqDef = (SequenceDef) tDef;
                    memberType = new TypeInfo(handleSequence(seqDef, seqName, null, anonymous));
                } else if (type == TypeSpecDef.ARRAY) {
                    ArrayDef arrayDef = (ArrayDef) tDef;
                    String arrayName = getFQN(arrayDef);
                    // Arrays already in _typesmap keep their name and stub class; otherwise the
                    // array is named 'Struct.member' and handled as anonymous.
                    String stubClass = (String)_typesmap.get(arrayName);
                    boolean anonymous = false;

                    if (stubClass == null) {
                        arrayName = new StringBuffer().append(getTypeInfo(structDef).getName()).append(".").append(memberDef._decl.name()).toString();
                        anonymous = true;
                    }

                    memberType = new TypeInfo(handleArray(arrayDef, arrayName, stubClass, anonymous));
                } else if (type == TypeSpecDef.STRUCT) {
                    StructDef strDef = (StructDef)tDef;
                    memberType =  new TypeInfo(handleStruct(strDef));
                } else if (type == TypeSpecDef.ENUM) {
                    EnumDef enumDef = (EnumDef)tDef;
                    memberType = new TypeInfo(handleEnum(enumDef));
                } else if (type == TypeSpecDef.UNION) {
                    UnionDef unionDef = (UnionDef)tDef;
                    memberType = new TypeInfo(handleUnion(unionDef));
                } else {
                    // Primitives, strings and unresolved names end here; tDef is the resolved
                    // spec, so a member typed by a typedef of long is referenced as xsd:int.
                    memberType = getTypeInfo(tDef);
                }
            }

            memChild.setAttribute("type", memberType.getReference());
            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");

            // These member types are not marked nillable
            switch(type) {
                case TypeSpecDef.BASETYPE:
                case TypeSpecDef.FIXEDPT:
                case TypeSpecDef.UNION:
                case TypeSpecDef.ENUM:
                case TypeSpecDef.ENUMERATOR:
                    break;
                default:
                    memChild.setAttribute("nillable", "true");
                    break;
            }

            seqElement.appendChild(memChild);
        }

        complexType.appendChild(seqElement);
        _types.put(structName, complexType);
        return structName;
    }

    /**
     * Builds the enum schema through handleEnum, then records prefixed stub and holder class names
     * under the returned dotted name.
     */
    public String generateEnum(Symbol sym) {
        if (sym == null) {
            return null;
        }

        EnumDef enumDef = (EnumDef)sym.defn;
        String fqn = handleEnum(enumDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);
        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return fqn;
    }

    /**
     * Emits a simpleType that restricts xsd:string to the enumerator names in declaration order,
     * e.g. enum Color {RED, GREEN} gives the values 'RED' and 'GREEN', and marks the name for the
     * enum serializer.
     */
    private String handleEnum(EnumDef enumDef) {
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
            enumeration.setAttribute("value", ((EnumeratorDef)it.next()).name());
            restriction.appendChild(enumeration);
        }

        _types.put(enumName, simpleType);
        _serializerMap.put(enumName, ENUM_SERIALIZER);
        return enumName;
    }

    /**
     * Emits the exception as a complexType of required member elements and registers its stub and
     * holder class names. It returns the element itself, where the struct and union methods return
     * names. A null symbol, or a symbol without a definition, yields null.
     */
    public Element generateException(Symbol sym) {
        if (sym == null) {
            return null;
        }

        ExceptionDef exceptionDef = (ExceptionDef)sym.defn;

        if (exceptionDef == null) {
            return null;
        }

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
            TypeInfo memberType = null;
            int type = memberDef._typeSpec.type;

            TypeSpecDef tDef = memberDef._typeSpec;
            Symbol theSym = null;

            // Same typedef walk as handleStruct, except that an interface symbol only stops the
            // walk: tDef stays the scoped name, and the final else passes it to getTypeInfo, whose
            // scoped-name branch maps an interface to ObjectReference.
            while (type == TypeSpecDef.SCOPEDNAME || type == TypeSpecDef.TYPEDEF) {
                String fqn = getFQN(tDef);
                theSym = _table.get("/" + fqn.replace('.', '/'));

                if (theSym == null) {
                    break;
                }

                if (theSym.type == Symbol.TYPEDEF) {
                    TypeDef typeDef = (TypeDef)theSym.defn;
                    tDef = typeDef.typeSpec();
                    type = tDef.type;
                } else if(theSym.type == Symbol.INTERFACE)
                    break;
                else {
                    tDef = (TypeSpecDef)theSym.defn;
                    type = tDef.type;
                }
            }

            // Exception sequence members are always anonymous and named 'Exception.member', even
            // when the sequence has a typedef name.
            if (type == TypeSpecDef.SEQUENCE) {
                SequenceDef seqDef = (SequenceDef) tDef;
                String seqName = new StringBuffer().append(getTypeInfo(exceptionDef).getName()).append(".").append(memberDef._decl.name()).toString();
                memberType = new TypeInfo(handleSequence(seqDef, seqName, null, true));
            } else if (type == TypeSpecDef.ARRAY) {
                ArrayDef arrayDef = (ArrayDef)tDef;
                String arrayName = getFQN(arrayDef);
                boolean anonymous = false;
                String stubClass = (String)_typesmap.get(arrayName);

                if (stubClass == null) {
                    arrayName = new StringBuffer().append(getTypeInfo(exceptionDef).getName()).append(".").append(memberDef._decl.name()).toString();
                    anonymous = true;
                }
                memberType = new TypeInfo(handleArray(arrayDef, arrayName, stubClass, anonymous));
            } else if (type == TypeSpecDef.STRUCT) {
                StructDef strDef = (StructDef)tDef;
                memberType =  new TypeInfo(handleStruct(strDef));
            } else if (type == TypeSpecDef.ENUM) {
                EnumDef enumDef = (EnumDef)tDef;
                memberType = new TypeInfo(handleEnum(enumDef));
            } else if (type == TypeSpecDef.UNION) {
                UnionDef unionDef = (UnionDef)tDef;
                memberType = new TypeInfo(handleUnion(unionDef));
            } else {
                memberType = getTypeInfo(tDef);
            }

            memChild.setAttribute("type", memberType.getReference());
            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");

            // Only primitives stay non-nillable here; enums and unions are nillable, unlike struct
            // members.
            if (type != TypeSpecDef.BASETYPE) {
                memChild.setAttribute("nillable", "true");
            }
            seqElement.appendChild(memChild);
        }

        _types.put(exceptionName, complexType);

        // Class names are registered only after all member types are built, the reverse of
        // generateStruct's order.
        String fqn = getFQN(exceptionDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return complexType;
    }

    /**
     * Dispatches a typedef on the kind of its target. Unions, structs and enums reached through a
     * typedef get schema only, with no stub or holder entries. Sequences and arrays are named
     * after the typedef and get a stub class from the finder's typedef mode. Other kinds, such as
     * primitives and scoped names, produce nothing here.
     */
    public void generateTypedef(Symbol sym) {
        if (sym == null) {
            return;
        }

        TypeDef typeDef = (TypeDef)sym.defn;

        if (typeDef == null) {
            return;
        }

        String typedefName = getFQN(typeDef);

        switch (typeDef.typeSpec().type) {
            case TypeSpecDef.UNION: {
                handleUnion((UnionDef)typeDef.typeSpec());
                break;
            }
            case TypeSpecDef.STRUCT:
                handleStruct((StructDef)typeDef.typeSpec());
                break;

            case TypeSpecDef.ENUM: {
                handleEnum((EnumDef)typeDef.typeSpec());
                break;
            }
            case TypeSpecDef.SEQUENCE: {
                SequenceDef seqDef = (SequenceDef) typeDef.typeSpec();
                boolean nested = isNestedType(sym);
                String stubClass = _classFinder.getClassName(typedefName, nested, true);
                handleSequence(seqDef, typedefName, stubClass, false);
                break;
            }
            case TypeSpecDef.ARRAY: {
                ArrayDef arrayDef = (ArrayDef) typeDef.typeSpec();
                boolean nested = isNestedType(sym);
                String stubClass = _classFinder.getClassName(typedefName, nested, true);
                handleArray(arrayDef, typedefName, stubClass, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles a typedef of a primitive, string or wstring. A bounded string or wstring becomes a
     * maxLength simpleType and the method returns null. Otherwise a simpleType restricting the
     * mapped base is stored under the typedef's dotted name and returned.
     */
    public Element generateSimpleTypedef(TypeDef tdef) {
        // We have a simpleType, so check to see if it is string or wstring.
        // Bounded or unbounded
        TypeSpecDef tsdef = tdef.typeSpec();

        if (tsdef.type == TypeSpecDef.STRING) {
            StringDef sdef = (StringDef) tsdef;

            // We have a string, bounded
            if (sdef.bound > 0) {
                // The bounded form is named with tdef.name() as it stands, whereas the unbounded
                // form below uses getFQN.
                generateBoundedString(tdef.name(), sdef.bound);
                return null;
            }
        }
        else if (tsdef.type == TypeSpecDef.WSTRING) {
            WStringDef wsdef = (WStringDef) tsdef;

            // We have a wstring, bounded
            if (wsdef.bound > 0) {
                generateBoundedString(tdef.name(), wsdef.bound);
                return null;
            }
        }

        Element simpleType = _document.createElement("xsd:simpleType");
        simpleType.setAttribute("name", getFQN(tdef));

        // define restriction
        Element restriction = _document.createElement("xsd:restriction");
        String typeSchemaName = null;

        // base type
        if (tsdef.type == TypeSpecDef.BASETYPE) {
            typeSchemaName = filterPrimitiveToSchemaBasic(tsdef);
        }
        if (tsdef.type == TypeSpecDef.STRING) {
            typeSchemaName = (String)xsdBasicMap.get("STRING");
        }
        if (tsdef.type == TypeSpecDef.WSTRING) {
            typeSchemaName = (String)xsdBasicMap.get("WSTRING");
        }

        // primitive names already carry their namespace prefix
        if (tsdef.type == TypeSpecDef.BASETYPE) {
            restriction.setAttribute("base", typeSchemaName);
        } else {
            restriction.setAttribute("base", "xsd:" + typeSchemaName);
        }
        simpleType.appendChild(restriction);

        String typedefName = getFQN(tdef);

        _types.put(typedefName, simpleType);
        return simpleType;
    }

    // Modelled on a type such as
    // <xsd:complexType name="MyFault">
    //    <xsd:complexContent>
    //      <xsd:extension base="...">
    //        <xsd:sequence/>
    //      </xsd:extension>
    //    </xsd:complexContent>
    //  </xsd:complexType>

    public Element generateBaseTypedef(TypeDef tdef) {

        // A base type means that someone did something like this

        // typedef Object CorbaObject
        String name = getFQN(tdef);

        // Wraps a primitive in a complexType that extends it with an empty sequence, e.g. a
        // typedef of Object named X in module M gives 'M.X' extending cc-corba:ObjectReference.
        // The typedef's spec must be a BaseTypeDef, since getBaseType casts it.
        Element complexType = _document.createElement("xsd:complexType");
        complexType.setAttribute("name", name);

        Element complexContent = _document.createElement("xsd:complexContent");
        complexType.appendChild(complexContent);

        Element restriction = _document.createElement("xsd:extension");
        complexContent.appendChild(restriction);

        restriction.setAttribute("base", filterPrimitiveToSchemaBasic(tdef.typeSpec()));

        // Just add an empty sequence.
        Element sequence = _document.createElement("xsd:sequence");
        restriction.appendChild(sequence);

        _types.put(name, complexType);
        return complexType;
    }

    /**
     * Registers a sequence under a schema name and a Java array class, then emits its complexType
     * through createSequenceElement. Named sequences (anonymous false) keep seqName and reference
     * their element type directly; anonymous ones get a name that TypeInfo.newArrayType builds
     * from the element type and 'seqName_'. The Java class starts as a CorbaTypeMap array
     * descriptor and is refined by the string checks below before being stored in _typesmap.
     * Returns the schema name used.
     */
    public String handleSequence(SequenceDef seqDef, String seqName, String seqStubClass, boolean anonymous) {
        TypeInfo baseType;
        TypeInfo seqType;

        if (anonymous) {
            // Anonymous sequences resolve their element through getTypeDefTarget; an element that
            // is itself an anonymous sequence or array has no usable name, so an empty TypeInfo
            // takes its place.
            baseType = getTypeDefTarget(seqDef._typeSpec);
            if (baseType.getName().equals("<sequence>") || baseType.getName().equals("<array>")) {
                baseType = new TypeInfo("");
            }
            String namePrefix = new StringBuffer().append(seqName).append("_").toString();
            seqType = TypeInfo.newArrayType(baseType, namePrefix);
        } else {
            seqType = new TypeInfo(seqName);
            baseType = getTypeInfo(seqDef._typeSpec);
        }

        // cls is a Java array descriptor such as '[I' or '[La.M.S;'. Anonymous element types show
        // up in it as a '<sequence>;' or '<array>;' marker, and an element with an empty name
        // shows up as a trailing '[L;'.
        String cls = CorbaTypeMap.getJavaArrayType(baseType, this.prefix, _table, _classFinder);
        // Repeats until no marker is left. A trailing '[L;' is rebuilt as '[' plus the descriptor
        // of the nested sequence's or array's own element. '<sequence>;' and '<array>;' markers
        // are replaced through getAnonymousType, which looks one level into the element spec or,
        // for a scoped name, into its typedef target.
        while( isAnonymousType(cls) || cls.endsWith("[L;")) {
            if ( cls.endsWith("[L;")) {
                Def anonType = null;
                if (seqDef._typeSpec.type == TypeSpecDef.ARRAY) {
                    ArrayDef arrayDef = (ArrayDef)seqDef._typeSpec;
                    anonType = (Def)arrayDef._typeSpec;
                } else if (seqDef._typeSpec.type == TypeSpecDef.SEQUENCE) {
                    SequenceDef seqdef = (SequenceDef)seqDef._typeSpec;
                    anonType = (Def)seqdef._typeSpec;
                }
                cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), this.prefix, _table, _classFinder);
            }

            while ( isAnonymousSequence(cls)) {
                Def anonType = null;
                if (seqDef._typeSpec.type == TypeSpecDef.SEQUENCE) {
                    SequenceDef seqdef = (SequenceDef)seqDef._typeSpec;
                    anonType = (Def)seqdef._typeSpec;
                } else if (seqDef._typeSpec.type == TypeSpecDef.SCOPEDNAME) {
                    String theType = seqDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }
                cls = getAnonymousType(anonType, cls);
            }
            while( isAnonymousArray(cls)) {
                Def anonType = null;
                if (seqDef._typeSpec.type == TypeSpecDef.ARRAY) {
                    ArrayDef arrayDef = (ArrayDef)seqDef._typeSpec;
                    anonType = (Def)arrayDef._typeSpec;
                } else if (seqDef._typeSpec.type == TypeSpecDef.SCOPEDNAME) {
                    String theType = seqDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }
                cls = getAnonymousType(anonType, cls);
            }
        }

        // arrayDimension is the index of the last '[', one less than the number of leading
        // brackets. '[[I' gives 1 and is stored as is because nothing follows the primitive
        // letter, while '[[LM.S;' gives 1 and arrType 'M.S', the text between '[L' and ';'.
        int arrayDimension = cls.lastIndexOf("[");
        if ( cls.startsWith("[") &&
            cls.length() <= (arrayDimension + 2)) { //this is adv array, ie [[[x
            _typesmap.put(seqType.getName(), cls);
        } else {
            String arrType = cls.substring( arrayDimension + 2, cls.length() -1 );
            // When the element is a sequence or array handled earlier, its stored Java class gets
            // arrayDimension extra brackets, e.g. element class '[I' under '[[LM.Seq;' becomes
            // '[[I'.
            if (_arrays.contains(arrType)) {
                String elementClass = (String)_typesmap.get(arrType);
                StringBuffer prefixed = new StringBuffer(elementClass);
                for (int d=0; d < arrayDimension; d++) {
                    prefixed = new StringBuffer("[").append(prefixed);
                }
                _typesmap.put(seqType.getName(), prefixed.toString());
            } else {
                // Otherwise lookAheadForJavaArrays may resolve an element typedef that has not
                // been handled yet. A non-null result gets arrayDimension + 1 brackets, plus 'L'
                // when it is a class name, e.g. 'a.M.S' at dimension 0 becomes '[La.M.S;'. A null
                // result keeps the CorbaTypeMap descriptor.
                String laStr = lookAheadForJavaArrays(arrType);
                if (laStr != null) {
                    StringBuffer prefixed = new StringBuffer("[");
                    for (int d=0; d < arrayDimension; d++) {
                        prefixed = new StringBuffer("[").append(prefixed.toString());
                    }
                    if (laStr.startsWith("[")) {
                        cls = prefixed.toString() + laStr;
                    } else {
                        cls = prefixed.toString() + "L" + laStr;
                    }
                }
                // Guarantees the class-name form ends in ';' after the look-ahead rebuild.
                if ( !cls.endsWith(";")) {
                    cls = cls + ";";
                }
                _typesmap.put(seqType.getName(), cls);
            }
        }
        // Recorded so that later sequences or arrays of this one reuse its Java class; a repeat
        // call adds the name again.
        _arrays.add(seqType.getName());
        // createSequenceElement emits nothing and returns null when this name was already emitted
        // with the same bound or as unbounded.
        createSequenceElement(seqDef, seqType.getName(), baseType);

        if (DEBUG.isActive()) logger.debug("handleSequence: seqTypeName = " + seqType.getName() + ", seqTypeRef = " + seqType.getReference());

        // A holder class is recorded only when the dotted name maps back to a table symbol, e.g.
        // 'M.Seq' looked up as '/M/Seq'; a name without a symbol gets no holder.
        String name = "/" + seqType.getName().replace('.', '/');
        Symbol sym = _table.searchScopes(name);

        if (sym != null) {
            boolean nested = isNestedType(sym);
            String stubClass = _classFinder.getClassName(seqType.getName(), nested, false);
            _holdersmap.put(seqType.getName(), prefix + stubClass + HOLDER_NAME);
        }

        return seqType.getName();
    }

    /**
     * Returns false when the name already has a stored bound that is 0 (unbounded) or equal to
     * newBound, because the existing element already covers it; returns true when nothing is
     * stored or the stored bound differs.
     */
    private boolean isNewSequenceArrayRequired(String mapKey, long newBound) {

        boolean isRequired = true;

        Long existingBound = (Long)_seqTypeMap.get(mapKey);

        // A new seq/array is not required if one is already stored that is unbounded or has the same bound
        if ((existingBound != null) &&
                ((existingBound.longValue() == 0) ||
                (existingBound.longValue() == newBound))) {
            isRequired = false;
        }

        if (DEBUG.isActive()) {
            logger.debug("isNewSequenceArrayRequired, key is " + mapKey +
                ", existingBound = " + (existingBound == null ? "null" : existingBound.toString()) +
                ", new bound = " + newBound + ", isRequired = " + (isRequired ? "true" : "false"));
        }

        return isRequired;
    }

    /**
     * Returns the bound to emit: newBound when nothing is stored or the stored bound equals it,
     * otherwise 0, so two uses of one name with different bounds widen it to unbounded.
     */
    private long getNewSequenceArrayBound(String mapKey, long newBound) {

        long requiredBound = 0;

        Long existingBound = (Long)_seqTypeMap.get(mapKey);

        // If there is no bound stored, or it equals the new bound, the new bound is used; otherwise the result is unbounded
        if ((existingBound == null) || (existingBound.longValue() == newBound)) {
            requiredBound = (long)newBound;
        }

        if (DEBUG.isActive()) {
            logger.debug ("getNewSequenceArrayBound, key is " + mapKey + ", existingBound = " + (existingBound == null ? "null" : existingBound.toString()) + ", new bound = " + newBound + ", requiredBound = " + requiredBound);
        }

        return requiredBound;
    }

    // <xsd:complexType name="CapeBeanSequence">
    //      <xsd:complexContent>
    //          <xsd:restriction base="SOAP-ENC:Array">
    //              <xsd:sequence>
    //                  <xsd:element name="item"
    //                      type="xsd1:CapeBean"
    //                      minOccurs="0"
    //                      maxOccurs="2"/>
    //              </xsd:sequence>
    //              <xsd:attribute ref="SOAP-ENC:arrayType"
    //                      wsdl:arrayType="xsd1:CapeBean[]" />
    //          </xsd:restriction>
    //     </xsd:complexContent>
    //  </xsd:complexType>

    public Element createSequenceElement(SequenceDef seqDef, String sequenceName, TypeInfo baseType) {

        // Trace for one name: a first use with bound 5 emits maxOccurs 5 and stores 5; a second
        // use with 5 is skipped; a use with 7 emits again with bound 0, replacing the element with
        // an unbounded one; every later use is skipped because 0 is stored.
        long bound = seqDef.bound;

        if (!(isNewSequenceArrayRequired(sequenceName, bound))) {
            return null;
        }

        bound = getNewSequenceArrayBound(sequenceName, bound);

        Element complexType = _document.createElement("xsd:complexType");
        complexType.setAttribute("name", sequenceName);

        Element complexContent = _document.createElement("xsd:complexContent");
        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "SOAP-ENC:Array");

        Element sequence = _document.createElement("xsd:sequence");
        Element elementDef = _document.createElement("xsd:element");
        elementDef.setAttribute("name", "item");

        TypeInfo tInfo = null;
        String typeName = null;
        int type = seqDef._typeSpec.type;
        TypeSpecDef tDef = seqDef._typeSpec;
        Symbol sym = null;

        // The loop follows scoped names and typedefs until it reaches a concrete type spec. The
        // table key is the FQN with '/' separators, so "M.Alias" becomes "/M/Alias". A symbol of
        // kind INTERFACE ends the walk and maps to cc-corba:ObjectReference.
        while (type == TypeSpecDef.SCOPEDNAME || type == TypeSpecDef.TYPEDEF) {
            String fqn = getFQN(tDef);
            sym = _table.get("/" + fqn.replace('.', '/'));

            if (sym == null) {
                break;
            }

            if (sym.type == Symbol.TYPEDEF) {
                TypeDef typeDef = (TypeDef)sym.defn;
                tDef = typeDef.typeSpec();
                type = tDef.type;
            } else if(sym.type == Symbol.INTERFACE) {
                typeName = new TypeInfo("cc-corba:", "ObjectReference").getReference();
                break;
            } else {
                tDef = (TypeSpecDef)sym.defn;
                type = tDef.type;
            }
        }

        // Inline element types are generated on the spot; a nested sequence or array is handled as
        // anonymous under this sequence's name, so its generated name is built from
        // 'sequenceName_'.
        if (typeName == null) {
            if (type == TypeSpecDef.SEQUENCE) {
                SequenceDef inSeqDef = (SequenceDef)tDef;
                typeName = (new TypeInfo(handleSequence(inSeqDef, sequenceName, null, true))).getReference();
            } else if (type == TypeSpecDef.ARRAY) {
                ArrayDef arrayDef = (ArrayDef)tDef;
                typeName = (new TypeInfo(handleArray(arrayDef, sequenceName, null, true))).getReference();
            } else if (type == TypeSpecDef.STRUCT) {
                StructDef strDef = (StructDef)tDef;
                typeName = (new TypeInfo(handleStruct(strDef))).getReference();
            } else if (type == TypeSpecDef.ENUM) {
                EnumDef enumDef = (EnumDef)tDef;
                typeName = (new TypeInfo(handleEnum(enumDef))).getReference();
            } else if (type == TypeSpecDef.UNION) {
                UnionDef unionDef = (UnionDef)tDef;
                typeName = (new TypeInfo(handleUnion(unionDef))).getReference();
            } else if (type == TypeSpecDef.BASETYPE) {
                // Primitive element types get their prefixed schema names directly, e.g. xsd:int
                // or cc-corba:Char.
                typeName = filterPrimitiveToSchemaBasic(tDef);
            } else if (type == TypeSpecDef.STRING) {
                typeName = new TypeInfo("xsd:", "string").getReference();
            } else {
                // Remaining kinds, such as wstring or an unresolved name, use the reference of the
                // base type the caller computed.
                typeName = baseType.getReference();
            }
        }

        elementDef.setAttribute("type", typeName);
        elementDef.setAttribute("minOccurs", "0");
        // A bound of 0 marks an unbounded IDL sequence; since minOccurs is 0, items may always be
        // absent.
        elementDef.setAttribute("maxOccurs", (bound == 0 ? "unbounded" : String.valueOf(bound)));
        sequence.appendChild(elementDef);

        Element attribute = _document.createElement("xsd:attribute");
        attribute.setAttribute("ref", "SOAP-ENC:arrayType");
        // The SOAP-encoded array type is the item type followed by '[]', e.g. 'xsd:int[]'.
        String typeSpec = new StringBuffer().append(typeName).append("[]").toString();
        attribute.setAttribute("wsdl:arrayType", typeSpec);

        restriction.appendChild(sequence);
        restriction.appendChild(attribute);

        complexContent.appendChild(restriction);

        complexType.appendChild(complexContent);

        // Both maps are keyed by the sequence name; the bound stored here is what
        // isNewSequenceArrayRequired checks on the next call.
        _types.put(sequenceName, complexType);
        _seqTypeMap.put(sequenceName, new Long(bound));
        return complexType;
    }

    /**
     * Wraps the element's TypeInfo as an array type through TypeInfo.newArrayType, with no name
     * prefix.
     */
    private TypeInfo getArrayType(TypeSpecDef typeSpec) {
        TypeInfo typeInfo = getTypeInfo(typeSpec);
        return TypeInfo.newArrayType(typeInfo);
    }

    /**
     * Returns the live map, not a copy, so entries added by later generate calls are visible to a
     * caller that already holds it.
     */
    public Map getTypesMap() {
        return _typesmap;
    }

    /**
     * Also the live map, shared with every later registration.
     */
    public Map getHoldersMap() {
        return _holdersmap;
    }

    public Map getSerializersMap() {
        return _serializerMap;
    }

    /**
     * Counterpart of handleSequence for IDL arrays. It resolves the schema name and the Java array
     * class the same way, adds one '[' per extra dimension, and stores the class in _typesmap. It
     * then emits one complexType per dimension through createArrayElement, passing the final
     * descriptor, and returns the array's schema name.
     */
    public String handleArray(ArrayDef arrayDef, String arrayName, String arrayStubClass, boolean anonymous) {
        TypeInfo baseType;
        TypeInfo arrayType;

        if (anonymous) {
            // Anonymous arrays resolve their element through getTypeDefTarget and get a name built
            // from 'arrayName_'; placeholder element names are replaced by an empty TypeInfo.
            baseType = getTypeDefTarget(arrayDef._typeSpec);
            String namePrefix = new StringBuffer().append(arrayName).append("_").toString();

             if (baseType.getName().equals("<sequence>") ||
                baseType.getName().equals("<array>")) {
                 baseType = new TypeInfo("");
             }
            arrayType = TypeInfo.newArrayType(baseType, namePrefix);
        } else {
            arrayType = new TypeInfo(arrayName);
            baseType = getTypeInfo(arrayDef._typeSpec);
        }

        String cls = CorbaTypeMap.getJavaArrayType(baseType, this.prefix, _table, _classFinder);

        // Same marker resolution as in handleSequence, looking into this array's element spec.
        while( isAnonymousType(cls) || cls.endsWith("[L;")) {
            if ( cls.endsWith("[L;")) {
                Def anonType = null;
                if (arrayDef._typeSpec.type == TypeSpecDef.ARRAY) {
                    ArrayDef anArrayDef = (ArrayDef)arrayDef._typeSpec;
                    anonType = (Def)anArrayDef._typeSpec;
                } else if (arrayDef._typeSpec.type == TypeSpecDef.SEQUENCE) {
                    SequenceDef seqdef = (SequenceDef)arrayDef._typeSpec;
                    anonType = (Def)seqdef._typeSpec;
                }
                cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), this.prefix, _table, _classFinder);
            }

            while ( isAnonymousSequence(cls)) {
                Def anonType = null;
                if (arrayDef._typeSpec.type == TypeSpecDef.SEQUENCE) {
                    SequenceDef seqdef = (SequenceDef)arrayDef._typeSpec;
                    anonType = (Def)seqdef._typeSpec;
                } else if (arrayDef._typeSpec.type == TypeSpecDef.SCOPEDNAME) {
                    String theType = arrayDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }
                cls = getAnonymousType(anonType, cls);
            }

            while( isAnonymousArray(cls)) {
                Def anonType = null;
                if (arrayDef._typeSpec.type == TypeSpecDef.ARRAY) {
                    ArrayDef anArrayDef = (ArrayDef)arrayDef._typeSpec;
                    anonType = (Def)anArrayDef._typeSpec;
                } else if (arrayDef._typeSpec.type == TypeSpecDef.SCOPEDNAME) {
                    String theType = arrayDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }
                cls = getAnonymousType(anonType, cls);
            }
        }

        // Adds dimensions - 1 brackets, e.g. an array with bounds [3][4] and descriptor '[I'
        // becomes '[[I'.
        if( arrayDef.dimensions() > 1) {
            for (int x =0; x<arrayDef.dimensions()-1; x++) {
                cls = "[" + cls;
            }
        }
        // Same split as in handleSequence: a primitive descriptor is stored as is; otherwise the
        // element name between '[L' and ';' is looked up in _arrays or resolved through
        // lookAheadForJavaArrays.
        int arrayDimension = cls.lastIndexOf("[");
        if (cls.startsWith("[")&&
            (cls.length() <= (arrayDimension + 2))) { //this is adv array, ie [[[x
            _typesmap.put(arrayType.getName(), cls);
        } else {
            String arrType = cls.substring( arrayDimension + 2, cls.length() -1 );
            if (_arrays.contains(arrType)) {
                String elementClass = (String)_typesmap.get(arrType);
                StringBuffer prefixed = new StringBuffer(elementClass);
                for (int d=0; d < arrayDimension; d++) {
                    prefixed = new StringBuffer("[").append(prefixed);
                }
                if ( !elementClass.endsWith(";")) {
                    elementClass = elementClass + ";";
                }
                _typesmap.put(arrayType.getName(), prefixed.toString());
            } else {
                String laStr = lookAheadForJavaArrays(arrType);
                if ( laStr != null) {
                    StringBuffer prefixed = new StringBuffer("[");
                    for (int d=0; d < arrayDimension; d++) {
                        prefixed = new StringBuffer("[").append(prefixed);
                    }
                    if (laStr.startsWith("[")) {
                        cls = prefixed.toString() + laStr;
                    } else {
                        cls = prefixed.toString() + "L" + laStr;
                    }
                }
                if ( !cls.endsWith(";")) {
                    cls = cls + ";";
                }
                _typesmap.put(arrayType.getName(), cls);
            }
        }
        _arrays.add(arrayType.getName());

        // cls is passed on so the per-dimension helper types can take trailing slices of it as
        // their own Java classes.
        createArrayElement(arrayDef, arrayType.getName(), baseType, cls);

        if (DEBUG.isActive()) logger.debug("handleArray: arrayTypeName = " + arrayType.getName() + ", arrayTypeRef = " + arrayType.getReference());

        String name = "/" + arrayType.getName().replace('.', '/');
        Symbol sym = _table.searchScopes(name);

        if (sym != null) {
            boolean nested = isNestedType(sym);
            String stubClass = _classFinder.getClassName(arrayType.getName(), nested, false);
            _holdersmap.put(arrayType.getName(), prefix + stubClass + HOLDER_NAME);
        }

        return arrayType.getName();
    }

    // Builds one complexType per array dimension; every dimension after the
    // first uses the type built for the previous dimension as its item type.
    public void createArrayElement(ArrayDef arrayDef, String arrayName, TypeInfo baseType, String javaType) {

        // Trace for a two-dimensional array M.Grid of long with bounds 3 then 4 and javaType
        // '[[I': the first bound builds 'ArrayOfint' with three xsd:int items and maps it to '[I';
        // the second bound, being the last, builds 'M.Grid' with four items of xsd1:ArrayOfint. A
        // one-dimensional array produces a single type under arrayName with its own bound.
        Iterator arrayIterator = arrayDef.bounds();
        boolean first = true;
        String theArrayName = null;
        String previousArrayName = null;
        long currentDimension = 1;
        long numDimensions = arrayDef.dimensions();
        String theTypeName = null;
        boolean isMultiDimensional = numDimensions != 1;

        TypeInfo tInfo = null;
        String typeName = null;
        int type = arrayDef._typeSpec.type;
        TypeSpecDef tDef = arrayDef._typeSpec;
        Symbol sym = null;

        // Same typedef and scoped-name walk as createSequenceElement, here deciding the item type
        // of the innermost dimension.
        while (type == TypeSpecDef.SCOPEDNAME || type == TypeSpecDef.TYPEDEF) {
            String fqn = getFQN(tDef);
            sym = _table.get("/" + fqn.replace('.', '/'));

            if (sym == null) {
                break;
            }

            if (sym.type == Symbol.TYPEDEF) {
                TypeDef typeDef = (TypeDef)sym.defn;
                tDef = typeDef.typeSpec();
                type = tDef.type;
            } else if(sym.type == Symbol.INTERFACE) {
                typeName = new TypeInfo("cc-corba:", "ObjectReference").getReference();
                break;
            } else {
                tDef = (TypeSpecDef)sym.defn;
                type = tDef.type;
            }
        }

        if (typeName == null) {
            if (type == TypeSpecDef.SEQUENCE) {
                SequenceDef inSeqDef = (SequenceDef)tDef;
                // A sequence or array element is generated as anonymous under this array's name.
                typeName = (new TypeInfo(handleSequence(inSeqDef, arrayName, null, true))).getReference();
            } else if (type == TypeSpecDef.ARRAY) {
                ArrayDef arrDef = (ArrayDef)tDef;
                typeName = (new TypeInfo(handleArray(arrDef, arrayName, null, true))).getReference();
            } else if (type == TypeSpecDef.STRUCT) {
                StructDef strDef = (StructDef)tDef;
                typeName = (new TypeInfo(handleStruct(strDef))).getReference();
            } else if (type == TypeSpecDef.ENUM) {
                EnumDef enumDef = (EnumDef)tDef;
                typeName = (new TypeInfo(handleEnum(enumDef))).getReference();
            } else if (type == TypeSpecDef.UNION) {
                UnionDef unionDef = (UnionDef)tDef;
                typeName = (new TypeInfo(handleUnion(unionDef))).getReference();
            } else if (type == TypeSpecDef.BASETYPE) {
                typeName = filterPrimitiveToSchemaBasic(tDef);
            } else if (type == TypeSpecDef.STRING) {
                typeName = (new TypeInfo("xsd:", "string")).getReference();
            } else {
                typeName = baseType.getReference();
            }
        }

        while (arrayIterator.hasNext()) {
            boolean last = (currentDimension == numDimensions) ? true : false;

            Long bound = (Long)arrayIterator.next();

            // A null arrayName falls back to the array definition's own dotted name.
            if (arrayName == null) {
                theArrayName = getFQN(arrayDef);
            } else {
                theArrayName = arrayName;
            }

            if (!last) {
                if (first) {
                    // Drops the namespace prefix, so 'xsd:int' gives 'ArrayOfint' and 'xsd1:M.S'
                    // gives 'ArrayOfM.S'.
                    if (typeName.lastIndexOf(':') != -1) {
                        theTypeName = typeName.substring(typeName.lastIndexOf(":") + 1, typeName.length());
                    } else {
                        theTypeName = typeName;
                    }
                    theArrayName = "ArrayOf" + theTypeName;
                } else {
                    // Later inner dimensions wrap the previous helper type, e.g. the second of
                    // three dimensions becomes 'ArrayOfArrayOfint' with items of xsd1:ArrayOfint.
                    typeName = "xsd1:" + previousArrayName;
                    theArrayName = "ArrayOf" + previousArrayName;
                }
                // Each helper type maps to the descriptor with its outer brackets cut off: for
                // three dimensions and '[[[I', the first gets '[I' and the second '[[I'.
                _typesmap.put(theArrayName, javaType.substring((int)(numDimensions-currentDimension), javaType.length()));
            } else if (last && isMultiDimensional) {
                // The last dimension of a multi-dimensional array takes the previous helper type
                // as its items and keeps the array's own name.
                typeName = "xsd1:" + previousArrayName;
            }

            previousArrayName = theArrayName;

            Element complexType = _document.createElement("xsd:complexType");
            complexType.setAttribute("name", theArrayName);

            Element complexContent = _document.createElement("xsd:complexContent");
            Element restriction = _document.createElement("xsd:restriction");
            restriction.setAttribute("base", "SOAP-ENC:Array");

            Element sequence = _document.createElement("xsd:sequence");
            Element elementDef = _document.createElement("xsd:element");
            elementDef.setAttribute("name", "item");
            elementDef.setAttribute("type", typeName);

            if (first) {
                first = false;
                String arrayBound = bound.toString();

                // minOccurs and maxOccurs both equal the bound, which fixes the array length for
                // that dimension.
                elementDef.setAttribute("minOccurs", arrayBound);
                elementDef.setAttribute("maxOccurs", arrayBound);
            } else {
                String theBound = bound.toString();
                elementDef.setAttribute("minOccurs", theBound);
                elementDef.setAttribute("maxOccurs", theBound);
            }

            sequence.appendChild(elementDef);

            Element attribute = _document.createElement("xsd:attribute");
            attribute.setAttribute("ref", "SOAP-ENC:arrayType");
            String typeSpec = new StringBuffer().append(typeName).append("[]").toString();
            attribute.setAttribute("wsdl:arrayType", typeSpec);

            restriction.appendChild(sequence);
            restriction.appendChild(attribute);
            complexContent.appendChild(restriction);
            complexType.appendChild(complexContent);

            // Each dimension's type and bound are stored under its name, so a helper name shared
            // with another array of the same element type is replaced by the later one.
            _types.put(theArrayName, complexType);
            _seqTypeMap.put(theArrayName, bound);
            currentDimension++;
        }
    }

    /**
     * Gives an existing type a second name. It looks up the element generated for the scoped name,
     * first generating it through the matching generate* method if absent. It then stores a deep
     * copy renamed to typedefedName, together with the given stub class, and returns the copy, or
     * null when no element could be found or made.
     */
    public Element handleTypedefedScopedName(String typedefedName, ScopedNameDef nameDef, String stubClass) {
        String newName = getFQN(nameDef).replace('/', '.');
        Element newTypeDef = null;

        String theType = nameDef.name();
        Symbol sym = _table.searchScopes(theType);

        // The key is the dotted name without its first character; when getFQN returns a scoped
        // name '/M/S' unchanged, this gives '.M.S' and the key 'M.S'.
        Element tDef = (Element) _types.get(newName.substring(1, newName.length()));

        if (tDef == null) {
            // Only typedef, struct, union, enum and exception symbols are generated; for any other
            // kind, or a typedef that generateTypedef skips, the second lookup still finds
            // nothing.
            if (sym.type == Symbol.TYPEDEF) {
                generateTypedef(sym);
            } else if (sym.type == Symbol.STRUCT) {
                generateStruct(sym);
            } else if (sym.type == Symbol.UNION) {
                generateUnion(sym);
            } else if (sym.type == Symbol.ENUM) {
                generateEnum(sym);
            } else if (sym.type == Symbol.EXCEPTION) {
                generateException(sym);
            }
            tDef = (Element) _types.get(newName.substring(1, newName.length()));
        }


        if (tDef != null) {
            // A deep clone leaves the original entry intact; the copy differs only in its name
            // attribute.
            newTypeDef = (Element) tDef.cloneNode(true);
            newTypeDef.setAttribute("name", typedefedName);

            _types.put(typedefedName, newTypeDef);
            _typesmap.put(typedefedName, stubClass);
        }
        return newTypeDef;
    }

    /**
     * Also used to name structs, unions and exceptions through their dotted FQN, as in the
     * 'Struct.member' names built above.
     */
    private TypeInfo getTypeInfo(Def tSpec) {
        TypeSpecDef typeSpec = (TypeSpecDef) tSpec;
        // Resolution order: a typedef of a primitive or string resolves to its target. Primitives
        // map to xsd or cc-corba names, and strings and wstrings map to xsd:string. A scoped name
        // whose symbol is an interface maps to ObjectReference. Anything else gets xsd1 with its dotted
        // FQN.
        TypeInfo typeInfo = getTypeDefTypeInfo(typeSpec);

        if (typeInfo != null) {
            return typeInfo;
        }

        if (typeSpec.type == TypeSpecDef.BASETYPE) {
            return new TypeInfo(filterPrimitiveToSchemaBasic(typeSpec));
        }
        if (typeSpec.type == TypeSpecDef.STRING ||
            typeSpec.type == TypeSpecDef.WSTRING) {
            return new TypeInfo("xsd:", "string");
        }
        if ( typeSpec.type == TypeSpecDef.SCOPEDNAME) {
            String theType = typeSpec.name();
            Symbol sym = _table.searchScopes(theType);

            if (sym.type == Symbol.INTERFACE) {
                return new TypeInfo("cc-corba:", "ObjectReference");
            }
        }
        // Other kinds are referenced by dotted FQN in the xsd1 namespace, e.g. a struct S in
        // module M gives xsd1 with the name 'M.S'.
        String name = getFQN(typeSpec);
        name = name.substring(name.indexOf('/') +1);
        name = name.replace('/','.');
        return new TypeInfo("xsd1:",name);
    }

    /**
     * Determines if the given type is a real return type.
     *
     * @param typeSpec the return type of an operation.
     * @return false if the type is the primitive void.
     */
    public boolean hasReturnType(TypeSpecDef typeSpec) {
        // we are a primitive, and we have the name "void"
        if ( typeSpec.type == TypeSpecDef.BASETYPE &&
             getBaseType(typeSpec).equals("void")) {
            return false;
        }
        return true;
    }


    // Returns the XML Schema type name for a primitive. Types without an
    // xsd equivalent are placed in the cc-corba namespace.
    private String filterPrimitiveToSchemaBasic(Def primitiveDef) {
        String type = getBaseType(primitiveDef);

        // We want to namespace our own that probably do not have a xmlschema type mapping
        if ( type.equals("ObjectReference") ||
             type.equals("CORBA.Any") ||
             type.equals("Char")) {
            // For example, WCHAR maps to 'Char' and becomes 'cc-corba:Char', OBJECT becomes
            // 'cc-corba:ObjectReference', and SIGNEDLONG becomes 'xsd:int'.
            return "cc-corba:" + type;
        } else {
            return "xsd:" + type;
        }
    }

    /**
     * Maps a primitive kind to its schema local name, mostly through xsdBasicMap. void, any and
     * Object use fixed names, and long double or unlisted kinds yield 'Unsupported' or 'Unknown'.
     * The argument must be a BaseTypeDef or the cast throws ClassCastException.
     */
    private String getBaseType(Def def) {
        String type = null;

        switch (((BaseTypeDef) def).baseType) {
            case BaseTypeDef.VOID:
                type = "void";
                break;
            case BaseTypeDef.SIGNEDSHORT:
                type = (String)xsdBasicMap.get("SIGNEDSHORT");
                break;
            case BaseTypeDef.SIGNEDLONG:
                type = (String)xsdBasicMap.get("SIGNEDLONG");
                break;
            case BaseTypeDef.SIGNEDLONGLONG:
                type = (String)xsdBasicMap.get("SIGNEDLONGLONG");
                break;
            case BaseTypeDef.UNSIGNEDSHORT:
                type = (String)xsdBasicMap.get("UNSIGNEDSHORT");
                break;
            case BaseTypeDef.UNSIGNEDLONG:
                type = (String)xsdBasicMap.get("UNSIGNEDLONG");
                break;
            case BaseTypeDef.UNSIGNEDLONGLONG:
                type = (String)xsdBasicMap.get("UNSIGNEDLONGLONG");
                break;
            case BaseTypeDef.CHAR:
                type = (String)xsdBasicMap.get("CHAR");
                break;
            case BaseTypeDef.WCHAR:
                type = (String)xsdBasicMap.get("WCHAR");
                break;
            case BaseTypeDef.FLOAT:
                type = (String)xsdBasicMap.get("FLOAT");
                break;
            case BaseTypeDef.DOUBLE:
                type = (String)xsdBasicMap.get("DOUBLE");
                break;
            case BaseTypeDef.LONGDOUBLE:
                type = "Unsupported";
                break;
            case BaseTypeDef.OCTET:
                type = (String)xsdBasicMap.get("OCTET");
                break;
            case BaseTypeDef.ANY:
                type = "CORBA.Any";
                break;
            case BaseTypeDef.BOOLEAN:
                type = (String)xsdBasicMap.get("BOOLEAN");
                break;
            case BaseTypeDef.OBJECT:
                type = "ObjectReference";
                break;
            default:
                type = "Unknown";
                break;
        }
        return type;
    }

    /**
     * Builds the dotted fully qualified name. A definition with no enclosing scope returns its
     * bare name. Otherwise the enclosing scope's slash path has its leading '/' dropped and the
     * rest dotted, e.g. '/M/S' gives 'M.S'.
     */
    public String getFQN(Def definition) {
        if (definition.enclosedBy() == null) {
            return definition.name();
        }

        String name = definition.enclosedBy().fullyQualifiedName(definition.name());

        if (name.charAt(0) == '/') {
            name = name.substring(1);
        }

        return name.replace('/','.');
    }

    /** Returns true if the
     * given symbol has a type that is nested
     * inside of another type. This signals the caller
     * to potential namespace collisions. Some languages
     * (e.g. IDL) allow namespace separation by nesting. Others
     * do not (e.g. Java)
     *
     * @param sym the symbol to test
     *
     * @return true if this symbol has a type that is nested inside
     *   of another type.
     */
   public static boolean isNestedType(Symbol sym) {
      // Is this an inner type
      if (sym == null) {
         return false;
      }

      if (sym._enclosing == null) {
         return false;
      }
      if (sym._enclosing.name().equals("")) {
         // We have no enclosing namespace
         return false;
      }

      // Only a module parent is treated as non-nesting. Any other enclosing symbol counts
      // as nesting.
      SymTab enc = sym._enclosing;
      // The enclosing table's own name is looked up as a symbol to learn what kind of scope it is:
      // a struct declared inside module M is not nested, while one declared inside another struct
      // or an interface is nested.
      String parentScope = enc.name();

      // Now get the symbol
      Symbol parentsym = enc.searchScopes(parentScope);

      // Modules don't actually exist in Java so they
      // cannot cause namespace collisions
      if (parentsym.type == Symbol.MODULE) {
         return false;
      }
      return true;
   }

    /**
     * Returns the target type of a scoped name that refers to a typedef of a primitive, string or
     * wstring, e.g. 'xsd:int' for a typedef of long. For anything else it returns null, which
     * tells getTypeInfo to go on with its own rules. The recursion into getTypeInfo ends at once
     * because the target is not a scoped name.
     */
    TypeInfo getTypeDefTypeInfo(TypeSpecDef typeDef) {
        TypeInfo argType = null;

        // if the argument was given as a typedef
        if (typeDef.type == TypeSpecDef.SCOPEDNAME) {
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null) {
                Def theDef = type.defn;
                if (theDef instanceof TypeDef) {
                    TypeDef def = (TypeDef)theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    // only typedefs of primitives, strings and wstrings
                    // resolve to their target type here.
                    if (finalType == TypeSpecDef.BASETYPE ||
                        finalType == TypeSpecDef.STRING ||
                        finalType == TypeSpecDef.WSTRING ) {

                        argType = getTypeInfo(tsDef);
                    }
                }
            }
        }

        return argType;
    }

    public void reset() {
    }

    /**
     * Emits a simpleType 'Char' as an xsd:string of exactly one character; unlike generateAny it
     * has no once-only check, so a repeat call rebuilds the element and replaces the map entry.
     */
    public Element generateChar() {
        Element theChar = _document.createElement("xsd:simpleType");
        theChar.setAttribute("name", "Char");
        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "xsd:string");
        Element length = _document.createElement("xsd:length");
        length.setAttribute("value", "1");
        length.setAttribute("fixed", "true");
        restriction.appendChild(length);
        theChar.appendChild(restriction);
        _types.put("Char", theChar);
        return theChar;
    }


    /**
     * Emits a string simpleType whose maxLength equals the IDL bound, e.g. string<20> gives
     * maxLength 20, stored under the given name.
     */
    private Element generateBoundedString(String name, long bound) {
        Element theBString = _document.createElement("xsd:simpleType");
        theBString.setAttribute("name", name);
        Element restriction = _document.createElement("xsd:restriction");
        restriction.setAttribute("base", "xsd:string");
        Element length = _document.createElement("xsd:maxLength");
        length.setAttribute("value", new Long(bound).toString());
        length.setAttribute("fixed", "true");

        restriction.appendChild(length);
        theBString.appendChild(restriction);
        _types.put(name, theBString);
        return theBString;
    }

    /**
     * Resolves the element type for anonymous sequences and arrays. When the scoped name's
     * definition has the class name tested below and is a typedef of a sequence or array, the
     * result is an array TypeInfo of that inner element. In every other case it is plain
     * getTypeInfo.
     */
    private TypeInfo getTypeDefTarget(TypeSpecDef typeDef) {
        TypeInfo realType = null;
        boolean generated = false;

        // if the argument was given as a typedef
        if (typeDef.type == TypeSpecDef.SCOPEDNAME) {
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null) {
                Def theDef = type.defn;
                if (theDef.getClass().getName().equals("com.jalmedex.tools.wsdlgen.idltypedefs.TypeDef")) {
                    TypeDef def = (TypeDef)theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    // typedefs of sequences and arrays resolve to an array of
                    // their element type; everything else falls through below.
                    switch(def.typeSpec().type) {
                        case TypeSpecDef.SEQUENCE:
                            SequenceDef seqDef = (SequenceDef) def.typeSpec();
                            realType = getArrayType(seqDef._typeSpec);
                        break;

                        case TypeSpecDef.ARRAY:
                            ArrayDef arrayDef = (ArrayDef) def.typeSpec();
                            realType = getArrayType(arrayDef._typeSpec);
                        break;
                    };
                }
            }
        }

        if (realType == null) {
            realType = getTypeInfo(typeDef);
        }

        return realType;
    }

    /**
     * Looks ahead from an element type name to a Java class when that name is not yet in _arrays.
     * A name without a symbol gives null, and a non-typedef or a typedef of neither a sequence nor
     * an array gives the name back unchanged. For a sequence or array typedef, the inner element
     * is mapped through CorbaTypeMap when it has no symbol or is itself a sequence or array
     * typedef of a primitive or string; in the latter case one more '[' is prepended.
     */
    private String lookAheadForJavaArrays(String arrType) {
        String cls = null;
        boolean hasArray = false;
        // Dotted names are turned back into the table's slash form, e.g. 'M.Names' becomes
        // '/M/Names'.
        Symbol sym = _table.searchScopes("/" + arrType.replace('.', '/'));

        if (sym != null) {
            TypeSpecDef tdef = null;

            if (sym.type == Symbol.TYPEDEF) {
                tdef = ((TypeDef)sym.defn).typeSpec();

                if (tdef.type == TypeSpecDef.SEQUENCE) {
                    tdef = ((SequenceDef)tdef)._typeSpec;
                } else if (tdef.type == TypeSpecDef.ARRAY) {
                    tdef = ((ArrayDef)tdef)._typeSpec;
                } else {
                    return arrType;
                }

                sym = _table.searchScopes(getFQN(tdef));
                TypeInfo type = null;

                if (sym != null) {
                    Def theDef = sym.defn;
                    if (theDef.getClass().getName().equals("com.jalmedex.tools.wsdlgen.idltypedefs.TypeDef")) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        int finalType = tsDef.type;

                        if (finalType == TypeSpecDef.SEQUENCE) {
                            hasArray = true;
                            SequenceDef sdef = (SequenceDef)tsDef;
                            TypeSpecDef tSpec = sdef._typeSpec;
                            int tp = tSpec.type;
                            if (tp == TypeSpecDef.BASETYPE || tp == TypeSpecDef.STRING || tp == TypeSpecDef.WSTRING) { // for simple types
                                type = getTypeInfo(tSpec);
                            }
                        } else if (finalType == TypeSpecDef.ARRAY) {
                            hasArray = true;
                            ArrayDef adef = (ArrayDef)tsDef;
                            TypeSpecDef tSpec = adef._typeSpec;
                            int tp = tSpec.type;
                            if (tp == TypeSpecDef.BASETYPE || tp == TypeSpecDef.STRING || tp == TypeSpecDef.WSTRING) { // for simple types
                                type = getTypeInfo(tSpec);
                            }

                        }
                    }
                } else {    // element type not found in the symbol table
                    type = getTypeInfo(tdef);
                }

                if ( type != null) {
                    cls = CorbaTypeMap.getJavaArrayType(type, this.prefix, _table, _classFinder);
                }
            } else {
                return arrType;
            }
        }

        if ( hasArray) {
            cls = "[" + cls;
        }
        return cls;
    }
    /**
     * Replaces an anonymous marker in cls by looking one level into the spec: a sequence or array
     * contributes its element, and a scoped name its typedef target. The result is '[' plus that
     * element's Java descriptor, resolved again while it still carries a marker. A spec of any
     * other kind gives null, and a cls without a marker is returned unchanged.
     */
    private String getAnonymousSequenceType(TypeSpecDef seqDef, String cls) {
        if ( isAnonymousType(cls)) {
            Def anonType = null;
            if (seqDef.type == TypeSpecDef.SEQUENCE) {
                SequenceDef seqdef = (SequenceDef)seqDef;
                anonType = (Def)seqdef._typeSpec;
            } else if (seqDef.type == TypeSpecDef.ARRAY) {
                ArrayDef arrayDef = (ArrayDef)seqDef;
                anonType = (Def)arrayDef._typeSpec;
            } else if (seqDef.type == TypeSpecDef.SCOPEDNAME) {
                TypeSpecDef tmp = (ScopedNameDef)seqDef;
                Symbol type = _table.searchScopes(tmp.name());

                if (type != null) {
                    Def theDef = type.defn;
                    if (theDef.getClass().getName().equals(TypeDef.class.getName())) {
                        TypeDef def = (TypeDef)theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = def.typeSpec();
                    }
                }
            } else {
                return null;
            }
            cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), this.prefix, _table, _classFinder);
            if ( isAnonymousType(cls) ) {
                cls = getAnonymousType(anonType, cls);
            }
        }
        return cls;
    }

    /**
     * Array counterpart of getAnonymousSequenceType; a spec that is neither a sequence nor an
     * array is itself treated as the element.
     */
    private String getAnonymousArrayType(TypeSpecDef arrayDef, String cls) {
        if ( isAnonymousType(cls)) {
            Def anonType = null;
            if ( arrayDef.type == TypeSpecDef.SEQUENCE) {
                SequenceDef seqdef = (SequenceDef)arrayDef;
                anonType = (Def)seqdef._typeSpec;
            } else if ( arrayDef.type == TypeSpecDef.ARRAY ) {
                ArrayDef anArrayDef = (ArrayDef)arrayDef;
                anonType = (Def)anArrayDef._typeSpec;
            } else {
                anonType = arrayDef;
            }
            cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), this.prefix, _table, _classFinder);
            if ( isAnonymousType(cls) ) {
                cls = getAnonymousType(anonType, cls);
            }
        }
        return cls;
    }

    /**
     * Dispatches on which marker the name ends in; a name with neither marker gives an empty
     * string.
     */
    private String getAnonymousType(Def defn, String name) {

        if (isAnonymousSequence(name)) {
            return getAnonymousSequenceType((TypeSpecDef)defn, name);
        } else if (isAnonymousArray(name)) {
            return getAnonymousArrayType((TypeSpecDef)defn, name);
        }
        return "";
    }

    private boolean isAnonymousType(String typeName) {
        return isAnonymousSequence(typeName) || isAnonymousArray(typeName);
    }


    private boolean isAnonymousSequence(String seqName)
    {
        String anonSeq = "<sequence>;";
        return isAnonymousDataType(seqName, anonSeq);
    }

    private boolean isAnonymousArray(String arrayName)
    {
        String  anonArray  = "<array>;";
        return isAnonymousDataType(arrayName, anonArray);
    }

    /**
     * True when typeName ends with the marker and the text before it is brackets followed by 'L':
     * for '[[L<sequence>;' the prefix '[[L' passes, while for '[X<sequence>;' the 'X' fails. A
     * prefix of at most one character passes whatever it is, because the loop then does not run.
     */
    private boolean isAnonymousDataType(String typeName, String anonType)
    {
        boolean isAnonType = false;
        if ( typeName.endsWith(anonType)) {
            int len = typeName.length() - anonType.length();
            for (int i=0; i < len-1; i++) {
                if (('[' != typeName.charAt(i))) {
                    return false;
                }
                if ( ('L' != typeName.charAt(len-1))) {
                    return false;
                }
            }
            isAnonType = true;
        }
        return isAnonType;
    }

}
