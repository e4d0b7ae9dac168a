/*
 * Builds XML Schema type definitions as DOM elements for a WSDL types section, working from an IDL
 * parser's symbol table, and records three side maps as it goes: schema type name to Java class or
 * array descriptor, to holder class, and to serializer factory. The public generate methods take a
 * symbol, and the handle methods build the complexType or simpleType and recurse into member, case
 * and element types. Every generated element is stored in _types by name and read back through
 * getTypes. Sequences and arrays also get a Java array descriptor from CorbaTypeMap, with
 * anonymous nested element types expanded level by level. getTypesElement adds the doc namespace
 * only if a union was handled earlier, so it belongs after generation.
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

/**
 * Class to generate basic WSDL type schemata from the IDL parser's symbol table
 */
public class CorbaTypeGenerator extends TypeGenerator {

    //{{{ fields

    // Type spec codes used below: 1 base type, 2 sequence, 3 string, 4 wstring,
    // 6 scoped name, 7 struct, 8 union, 9 enum, 11 array.

    private static String MODULE = "CorbaTypeGenerator";
    /**
     * Gates every debug log call in this class, so the message strings are only built when the
     * flag for this module is active.
     */
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

    /** The helper we use to generate Class names from CORBA names
     */
    private CorbaClassNameFinder _classFinder;

    /** Map of type name to Element.
     */
    private final Map _types = new HashMap();

    /**
     * Schema type name to serializer factory class name; only handleEnum and handleUnion add
     * entries, so structs, sequences and arrays have none.
     */
    private final Map _serializerMap = new HashMap();

    /**
     * Schema names of every sequence and array type already mapped; handleSequence and handleArray
     * check it to reuse an element type's stored Java descriptor instead of rebuilding one.
     */
    private final ArrayList _arrays = new ArrayList();

    /**
     * Factory names recorded in _serializerMap for enum and union types respectively.
     */
    private static final String ENUM_SERIALIZER = "com.jalmedex.capeconnect.corba" +
                                                  ".serializers.CorbaEnumSerializationFactory";
    private static final String UNION_SERIALIZER = "com.jalmedex.capeconnect.corba" +
                                                   ".serializers.CorbaUnionSerializationFactory";
    /**
     * Suffix appended to a prefixed stub class name to form the holder class name stored in
     * _holdersmap.
     */
    private static final String HOLDER_NAME = "Holder";

    private Document _document;
    private String _targetNamespace;

    private static final Set _collections = new HashSet();
    /**
     * Schema type name to Java class name, or to an array descriptor for sequences and arrays;
     * generate methods store the prefixed stub class name here.
     */
    private Map _typesmap = new HashMap();
    /**
     * Schema type name to holder class name, filled alongside _typesmap for named structs, unions,
     * enums, exceptions and for sequences or arrays whose name resolves to a symbol.
     */
    private Map _holdersmap = new HashMap();
    /**
     * Symbol table searched by slash-separated scoped names whenever a scoped name must be
     * resolved to its definition.
     */
    private SymTab _table;

    private int seqNumber = 0;

    /**
     * Sequence or array schema name to the Long bound used when its type was last created;
     * isNewSequenceArrayRequired reads it to skip duplicates.
     */
    private Map _seqTypeMap = new HashMap();

    /**
     * Set by handleUnion and read by getTypesElement to decide whether the schema needs the doc
     * namespace for the doc:doc case labels.
     */
    private boolean containsUnion = false; // flag to force namespace

    /**
     * Package prefix, empty or ending in a dot, prepended to stub and holder class names and
     * passed to CorbaTypeMap when building Java array descriptors.
     */
    private String prefix = "";

    // This map contains a list of XSD basic types that we "filter" in from IDL primitive types.
    private static final Map xsdBasicMap = new HashMap();

    //}}}

    //{{{ static initializers

    static
    {
        // boolean
        xsdBasicMap.put("BOOLEAN", "boolean");
        // char
        xsdBasicMap.put("CHAR", "Char");
        // wchar
        xsdBasicMap.put("WCHAR", "Char");
        // double
        xsdBasicMap.put("DOUBLE", "double");
        // float
        xsdBasicMap.put("FLOAT", "float");
        // octet
        xsdBasicMap.put("OCTET", "unsignedByte");
        // signed long
        xsdBasicMap.put("SIGNEDLONG", "int");
        // signed long long
        xsdBasicMap.put("SIGNEDLONGLONG", "long");
        // signed short
        xsdBasicMap.put("SIGNEDSHORT", "short");
        // string
        xsdBasicMap.put("STRING", "string");
        // wstring
        xsdBasicMap.put("WSTRING", "string");
        // unsigned short
        xsdBasicMap.put("UNSIGNEDSHORT", "unsignedShort");
        // unsigned long
        xsdBasicMap.put("UNSIGNEDLONG", "unsignedInt");
        // unsigned long long
        xsdBasicMap.put("UNSIGNEDLONGLONG", "unsignedLong");
    }

    //}}}

    public CorbaTypeGenerator(Document doc,
                              String targetNamespace,
                              SymTab table) {
        // The superclass gets the same document and namespace; this class also keeps its own
        // references because its methods create elements directly.
        super(doc, targetNamespace);

        _table = table;
        _document = doc;
        _targetNamespace = targetNamespace;
        // Derives stub class names from dotted type names; generate methods pass it a nested flag
        // from isNestedType.
        _classFinder = new CorbaClassNameFinder();
    }

    //{{{ setPrefix() method

    /**
     * Set the package prefix prepended to generated stub and holder class names.
     */
    public void setPrefix(String prefix)
    {
        // Slashes become dots and a trailing dot is added for a non-empty prefix, so "com/acme"
        // yields "com.acme." and "" stays empty; a null argument throws NullPointerException from
        // replace.
        this.prefix = prefix.replace('/', '.');
        if (prefix.length() > 0 && !this.prefix.endsWith("."))
            this.prefix = this.prefix + ".";
    }

    //}}}

    public Element getTypesElement()
    {
        // Add the doc namespace if a union
        Element typesElement = super.getTypesElement();
        // Finds the first child whose node name is exactly "xsd:schema"; a schema written with any
        // other prefix is not found.
        NodeList childs = typesElement.getChildNodes();
        Node schema = null;

        for (int i = 0; i < childs.getLength(); i++)
        {
            if (childs.item(i).getNodeName().equals("xsd:schema"))
            {
                schema = childs.item(i);
                break;
            }
        }

        // Add the doc namespace for unions and the CORBA import
        if (schema != null)
        {
            // The doc namespace is needed because union case elements carry a doc:doc attribute;
            // containsUnion is only true after handleUnion has run.
            if (containsUnion)
                ((Element)schema).setAttribute("xmlns:doc",
                                                 "http://docs.example/doc");
            // The CORBA import goes into the schema on every call, whether or not unions were
            // seen.
            schema.appendChild(ImportsWriter.createCorbaImport(_document));
        }

        // When no schema child exists the superclass element is returned without the namespace or
        // import.
        return (typesElement);

    }

    //{{{ generateTypeCode() method

    /**
     * Generate a catch all type for TypeCode.
     */
    public Element generateTypeCode()
    {
        // Returns null rather than the stored element when the type already exists, so callers can
        // tell a fresh definition from a repeat.
        if (_types.get("TypeCode") != null)
            return (null);

        // CORBA.TypeCode is a fixed shape: a required typename string and a required definition
        // URI.
        Element tc = _document.createElement("xsd:complexType");

        tc.setAttribute("name", "CORBA.TypeCode");

        Element sequence = _document.createElement("xsd:sequence");
        Element elm1 = _document.createElement("xsd:element");

        elm1.setAttribute("minOccurs", "1");
        elm1.setAttribute("maxOccurs", "1");
        elm1.setAttribute("name", "typename");
        elm1.setAttribute("type", "xsd:string");

        Element elm2 = _document.createElement("xsd:element");

        elm2.setAttribute("minOccurs", "1");
        elm2.setAttribute("maxOccurs", "1");
        elm2.setAttribute("name", "definition");
        elm2.setAttribute("type", "xsd:anyURI");

        sequence.appendChild(elm1);
        sequence.appendChild(elm2);

        tc.appendChild(sequence);

        // Stored under the key "TypeCode" while the element's name attribute is "CORBA.TypeCode";
        // generateAny checks the same key.
        _types.put("TypeCode", tc);
        return (tc);
    }

    //}}}

    //{{{ generateAny() method

    /**
     * Generate a catch all type for any.
     */
    public Element generateAny()
    {
        // Returns null on repeat calls, the same contract as generateTypeCode.
        if (_types.get("any") != null)
            return (null);

        // The Any type's type element refers to CORBA.TypeCode, so that definition is created
        // first if missing.
        if (_types.get("TypeCode") == null)
            generateTypeCode();

        // CORBA.Any pairs a value of xsd:anyType with its CORBA.TypeCode, both required exactly
        // once.
        Element any = _document.createElement("xsd:complexType");

        any.setAttribute("name", "CORBA.Any");

        Element sequence = _document.createElement("xsd:sequence");
        Element elm1 = _document.createElement("xsd:element");

        elm1.setAttribute("minOccurs", "1");
        elm1.setAttribute("maxOccurs", "1");
        elm1.setAttribute("name", "value");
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
        return (any);
    }

    //}}}

    //{{{ generateExceptionPartElement() method

    /**
     * Generate a part element for an exception.
     */
    public Element generateExceptionPartElement(String name)
    {
        // The part name is fixed to "exception"; the caller supplies the already qualified type
        // reference.
        Element partChild = _document.createElement("part");

        partChild.setAttribute("name", "exception");
        partChild.setAttribute("type", name);
        return (partChild);
    }

    //}}}

    //{{{ generatePartElement()

    /**
     * Generate a part element for an operation.
     */
    public Element generatePartElement(String name, TypeSpecDef typeDef)
    {
        // Produces a WSDL part whose type attribute is the reference of the resolved TypeInfo for
        // the argument.
        Element partChild = _document.createElement("part");

        partChild.setAttribute("name", name);

        TypeInfo argType = null;
        boolean generated = false;

        // For a scoped name that resolves to a typedef, the part refers to the typedef's target
        // type directly, except when the target is a sequence, array or another scoped name; those
        // keep the typedef's own name so the named array type generated for it is used.
        if (typeDef.type == 6)
        {
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null)
            {
                Def theDef = type.defn;

                // Only typedef definitions are unwrapped; other definitions fall through to the
                // plain lookup below.
                if (theDef instanceof TypeDef)
                {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    if (finalType != 2 && finalType != 11 && finalType != 6)
                    {
                        // Example: for typedef long Count, the target is base type 1, and
                        // getTypeInfo maps it through getBaseType to "xsd:int".
                        argType = getTypeInfo(tsDef);
                        generated = true;
                    }
                }
            }
        }

        // Reached for everything not unwrapped above, including non-typedef symbols, unresolved
        // names and typedefs of sequences or arrays.
        if (!generated)
            argType = getTypeInfo(typeDef);

        partChild.setAttribute("type", argType.getReference());

        return (partChild);
    }

    //}}}

    //{{{ getTypes() method

    /**
     * Returns the generated type elements.
     */
    public Element[] getTypes()
    {
        // null entries are skipped
        Element[] ourTypes = new Element[_types.size()];

        // The array is sized to the map, so any null value would leave null slots at the end;
        // order follows HashMap iteration, not the order types were generated.
        int i = 0;

        if (!_types.keySet().isEmpty())
        {
            Iterator iter = _types.keySet().iterator();

            while (iter.hasNext())
            {
                String key = (String) iter.next();

                if (DEBUG.isActive())
                    logger.debug("key is " + key);

                Element e = (Element) _types.get(key);

                if (e != null)
                {
                    ourTypes[i] = e;
                    i++;
                }
            }
        }

        return ourTypes;
    }

    //}}}

    //{{{ generateUnion() method

    public String generateUnion(Symbol sym)
    {
        // handleUnion builds and registers the schema type first, then the union's dotted name is
        // mapped to its prefixed stub and holder classes.
        if (sym == null)
            return (null);

        UnionDef unionDef = (UnionDef) sym.defn;
        String fqn = handleUnion(unionDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        // Example: with prefix "com.acme." and stub class Foo from the class finder, the maps get
        // "com.acme.Foo" and "com.acme.FooHolder".
        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return (fqn);
    }

    //}}}

    //{{{ handleUnion() method

    public String handleUnion(UnionDef unionDef)
    {
        if (unionDef == null)
            return (null);

        // The union becomes a complexType whose sequence holds a discriminator element followed by
        // an xsd:choice with one optional element per case.
        Element unionType = _document.createElement("xsd:complexType");
        String unionName = getFQN(unionDef);
        unionType.setAttribute("name", unionName);

        // The discriminator's schema type comes from the union's switch type, resolved like any
        // other type spec.
        TypeInfo descTypeInfo = getTypeInfo(unionDef.switchType);
        Element seqElement = _document.createElement("xsd:sequence");
        Element descType = _document.createElement("xsd:element");

        descType.setAttribute("name", "discriminator");
        descType.setAttribute("type", descTypeInfo.getReference());

        Element choiceElement = _document.createElement("xsd:choice");
        Iterator caseIt = unionDef.caseIterator();
        boolean hasCases = true;

        // A null case iterator leaves the choice empty but the union is still registered.
        if (caseIt != null)
        {
            while (caseIt.hasNext())
            {
                CaseDef caseDef = (CaseDef) caseIt.next();
                String labelValue = null;
                String declaratorValue = caseDef.declarator().name();
                // Only the last label of a case is kept, because each label overwrites labelValue;
                // for "case 1: case 2:" the doc attribute is "2".
                Iterator it = caseDef.labelIterator();

                if (it != null)
                {
                    while (it.hasNext())
                    {
                        ConstValue val = (ConstValue) it.next();

                        // ConstValue type codes select the getter; each value is turned into text
                        // with String.valueOf, and scoped names and enumerators are copied into
                        // new strings.
                        switch (val.type())
                        {
                        case 1:
                            labelValue = String.valueOf(val.getInteger());
                            break;

                        case 2:
                            labelValue = String.valueOf(val.getFloat());
                            break;

                        case 3:
                            labelValue = String.valueOf(val.getString());
                            break;

                        case 4:
                            labelValue = String.valueOf(val.getChar());
                            break;

                        case 5:
                            labelValue = String.valueOf(val.getBoolean());
                            break;

                        case 6:
                            labelValue = String.valueOf(val.getWString());
                            break;

                        case 7:
                            labelValue = String.valueOf(val.getWChar());
                            break;

                        case 8:
                            labelValue = String.valueOf(val.getFixed());
                            break;

                        case 9:
                            labelValue = new String(val.getScopedName());
                            break;

                        case 10:
                            labelValue = new String(val.getEnumerator());
                            break;

                        default:
                            break;
                        }

                        // Keeps only the text after the last slash, so a scoped label such as
                        // "/M/Color/RED" becomes "RED"; with no slash lastIndexOf gives -1 and the
                        // whole string is kept.
                        labelValue = labelValue
                            .substring(labelValue.lastIndexOf('/') + 1);
                    }
                }
                else
                    labelValue = "default";

                Element caseName = _document.createElement("xsd:element");

                caseName.setAttribute("minOccurs", "0");
                caseName.setAttribute("maxOccurs", "1");
                caseName.setAttribute("name", declaratorValue);
                // The doc prefix is declared on the schema by getTypesElement once containsUnion
                // is set below.
                caseName.setAttribute("doc:doc", labelValue);

                // A sequence case gets an anonymous sequence type named from the union's type name
                // plus "." and the declarator.
                if (caseDef.typeSpec().type == 2)
                {
                    SequenceDef seqDef = (SequenceDef) caseDef.typeSpec();
                    String seqName = getTypeInfo(unionDef).getName() + "." + declaratorValue;

                    caseName.setAttribute("type", handleSequence(seqDef, seqName, null, true));
                }
                else if (caseDef.typeSpec().type == 11)
                {
                    ArrayDef arrayDef = (ArrayDef) caseDef.typeSpec();
                    String arrayName = getFQN(arrayDef);
                    boolean anonymous = false;
                    // An array case reuses the array's own dotted name when a Java mapping already
                    // exists for it; otherwise it becomes an anonymous type named from the union
                    // and declarator.
                    String stubClass = (String) _typesmap.get(arrayName);

                    if (stubClass == null)
                    {
                        arrayName = getTypeInfo(unionDef).getName() + "." + declaratorValue;
                        anonymous = true;
                    }

                    caseName.setAttribute("type", handleArray(arrayDef, arrayName, stubClass, anonymous));
                }
                else
                    caseName.setAttribute("type", getTypeInfo(caseDef.typeSpec()).getReference());

                choiceElement.appendChild(caseName);
            }
        }

        seqElement.appendChild(descType);
        seqElement.appendChild(choiceElement);
        unionType.appendChild(seqElement);
        // Registered under the dotted name, together with the union serializer factory.
        _types.put(unionName, unionType);
        _serializerMap.put(unionName, UNION_SERIALIZER);
        containsUnion = true;

        return (unionName);
    }

    //}}}

    //{{{ generateStruct() method

    public String generateStruct(Symbol sym)
    {

        if (sym == null)
            return (null);

        // Unlike unions and enums, the class mappings are recorded before handleStruct builds the
        // schema type; the method returns the struct's dotted schema name.
        StructDef structDef = (StructDef) sym.defn;

        String fqn = getFQN(structDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return (handleStruct(structDef));

    }

    //}}}

    //{{{ handleStruct method

    public String handleStruct(StructDef structDef)
    {
        // Builds a complexType with one required element per member, in member order, recursing
        // into inline structs, enums and unions and creating anonymous sequence and array types.
        Element complexType = _document.createElement("xsd:complexType");
        String structName = getFQN(structDef);

        complexType.setAttribute("name", structName);

        Element seqElement = _document.createElement("xsd:sequence");
        Iterator fieldIt = structDef._memberList.iterator();

        while (fieldIt.hasNext())
        {
            MemberDef memberDef = (MemberDef) fieldIt.next();
            Element memChild = _document.createElement("xsd:element");

            memChild.setAttribute("name", memberDef._decl.name());

            String seqName;

            // A sequence member gets an anonymous type named from the struct's type name plus "."
            // and the member name, for example a base of "M.S" with member items.
            if (memberDef._typeSpec.type == 2)
            {
                seqName = getTypeInfo(structDef).getName() + "." + memberDef._decl.name();

                SequenceDef seqDef = (SequenceDef) memberDef._typeSpec;

                memChild.setAttribute("type", handleSequence(seqDef, seqName, null, true));
            }
            else if (memberDef._typeSpec.type == 11)
            {
                ArrayDef arrayDef = (ArrayDef) memberDef._typeSpec;
                String arrayName = getFQN(arrayDef);
                // A named array member keeps its own name only when _typesmap already holds a Java
                // type for it; otherwise it is treated as anonymous and named after the struct and
                // member.
                String stubClass = (String) _typesmap.get(arrayName);
                boolean anonymous = false;

                if (stubClass == null)
                {
                    arrayName = getTypeInfo(structDef).getName() + "." + memberDef._decl.name();
                    anonymous = true;
                }

                memChild.setAttribute("type", handleArray(arrayDef, arrayName, stubClass, anonymous));
            }
            else if (memberDef._typeSpec.type == 7)
            {
                StructDef strDef = (StructDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleStruct(strDef));
            }
            else if (memberDef._typeSpec.type == 9)
            {
                EnumDef enumDef = (EnumDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleEnum(enumDef));
            }
            else if (memberDef._typeSpec.type == 8)
            {
                UnionDef unionDef = (UnionDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleUnion(unionDef));
            }
            else
            {
                TypeInfo memberType = getTypeInfo(memberDef._typeSpec);

                memChild.setAttribute("type", memberType.getReference());
            }

            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");

            // Members whose type code is 1, 5, 8, 9 or 12 are not nillable; every other member,
            // such as strings, sequences, arrays, structs and scoped names, gets nillable="true".
            switch (memberDef._typeSpec.type)
            {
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
        // Registered under the dotted struct name; a second struct with the same dotted name
        // replaces the earlier element.
        _types.put(structName, complexType);
        return (structName);
    }

    //}}}

    //{{{ generateEnum()

    public String generateEnum(Symbol sym)
    {
        if (sym == null)
            return (null);

        EnumDef enumDef = (EnumDef) sym.defn;
        // The schema simpleType is built first; its dotted name then keys the prefixed stub and
        // holder classes.
        String fqn = handleEnum(enumDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return (fqn);
    }

    //}}}

    //{{{ handleEnum() method

    private String handleEnum(EnumDef enumDef)
    {
        if (enumDef == null)
            return (null);

        // An enum becomes a simpleType restricting xsd:string, with one enumeration facet per
        // enumerator in iterator order; enum Color {RED, GREEN} allows exactly "RED" and "GREEN".
        Element simpleType = _document.createElement("xsd:simpleType");
        String enumName = getFQN(enumDef);

        simpleType.setAttribute("name", enumName);

        Element restriction = _document.createElement("xsd:restriction");

        restriction.setAttribute("base", "xsd:string");
        simpleType.appendChild(restriction);

        Iterator it = enumDef.enumerators();

        while (it.hasNext())
        {
            Element enumeration = _document.createElement("xsd:enumeration");

            enumeration.setAttribute("value", ((EnumeratorDef) it.next()).name());
            restriction.appendChild(enumeration);
        }

        _types.put(enumName, simpleType);
        // The enum serializer factory is recorded so the values are written as these strings.
        _serializerMap.put(enumName, ENUM_SERIALIZER);
        return (enumName);
    }

    //}}}

    //{{{ generateException()

    public Element generateException(Symbol sym)
    {

        // Returns null when either the symbol or its definition is null; otherwise the new
        // complexType element, not its name.
        if (sym == null)
            return (null);

        ExceptionDef exceptionDef = (ExceptionDef) sym.defn;

        if (exceptionDef == null)
            return (null);

        // Built like a struct: a sequence with one required element per member, recursing into
        // inline types and anonymous sequences and arrays.
        Element complexType = _document.createElement("xsd:complexType");
        String exceptionName = getFQN(exceptionDef);

        complexType.setAttribute("name", exceptionName);

        Element seqElement = _document.createElement("xsd:sequence");

        complexType.appendChild(seqElement);

        Iterator memIt = exceptionDef._memberList.iterator();

        while (memIt.hasNext())
        {
            MemberDef memberDef = (MemberDef) memIt.next();
            Element memChild = _document.createElement("xsd:element");

            memChild.setAttribute("name", memberDef._decl.name());

            String seqName;

            if (memberDef._typeSpec.type == 2)
            {
                SequenceDef seqDef = (SequenceDef) memberDef._typeSpec;
                seqName = getTypeInfo(exceptionDef).getName() + "." + memberDef._decl.name();

                memChild.setAttribute("type", handleSequence(seqDef, seqName, null, true));
            }
            else if (memberDef._typeSpec.type == 11)
            {
                ArrayDef arrayDef = (ArrayDef) memberDef._typeSpec;
                String arrayName = getFQN(arrayDef);
                boolean anonymous = false;
                String stubClass = (String) _typesmap.get(arrayName);

                if (stubClass == null)
                {
                    arrayName = getTypeInfo(exceptionDef).getName() + "." + memberDef._decl.name();
                    anonymous = true;
                }

                memChild.setAttribute("type", handleArray(arrayDef, arrayName, stubClass, anonymous));
            }
            else if (memberDef._typeSpec.type == 7)
            {
                StructDef strDef = (StructDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleStruct(strDef));
            }
            else if (memberDef._typeSpec.type == 9)
            {
                EnumDef enumDef = (EnumDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleEnum(enumDef));
            }
            else if (memberDef._typeSpec.type == 8)
            {
                UnionDef unionDef = (UnionDef) memberDef._typeSpec;
                memChild.setAttribute("type", handleUnion(unionDef));
            }
            else
                memChild.setAttribute("type", getTypeInfo(memberDef._typeSpec).getReference());

            memChild.setAttribute("minOccurs", "1");
            memChild.setAttribute("maxOccurs", "1");

            // Unlike handleStruct, only base types (code 1) skip nillable here, so enum and union
            // members of an exception are nillable.
            if (memberDef._typeSpec.type != 1)
                memChild.setAttribute("nillable", "true");

            seqElement.appendChild(memChild);
        }

        _types.put(exceptionName, complexType);

        // The class mappings are recorded only after the schema type is registered, using the same
        // dotted name as exceptionName.
        String fqn = getFQN(exceptionDef);
        boolean nested = isNestedType(sym);
        String stubClass = _classFinder.getClassName(fqn, nested, false);

        _typesmap.put(fqn, prefix + stubClass);
        _holdersmap.put(fqn, prefix + stubClass + HOLDER_NAME);
        return (complexType);
    }

    //}}}

    //{{{ generateTypedef() method

    public void generateTypedef(Symbol sym)
    {
        if (sym == null)
            return;

        // Does nothing for a null symbol or a symbol with no definition.
        TypeDef typeDef = (TypeDef) sym.defn;

        if (typeDef == null)
            return;

        String typedefName = getFQN(typeDef);

        // Dispatches on the typedef's target; any type code not listed, such as a scoped name (6),
        // produces no schema type here.
        switch (typeDef.typeSpec().type)
        {

        case 2:

            SequenceDef seqDef = (SequenceDef) typeDef.typeSpec();
            boolean nested = isNestedType(sym);
            // Named sequences and arrays get a stub class from the typedef's own name and are
            // generated as non-anonymous types under that name.
            String stubClass = _classFinder.getClassName(typedefName, nested, true);

            handleSequence(seqDef, typedefName, stubClass, false);
            break;

        case 3:
        case 4:
            // String and wstring typedefs become simple types, bounded ones with a maxLength
            // facet.
            generateSimpleTypedef(typeDef);
            break;

        case 1:
            generateBaseTypedef(typeDef);
            break;

        case 11:
            ArrayDef arrayDef = (ArrayDef) typeDef.typeSpec();
            nested = isNestedType(sym);
            stubClass = _classFinder.getClassName(typedefName, nested, true);

            handleArray(arrayDef, typedefName, stubClass, false);
            break;

        // Inline struct, union and enum targets are generated under their own dotted names; the
        // typedef name itself is not registered in these cases.
        case 7:
            handleStruct((StructDef) typeDef.typeSpec());
            break;

        case 8:
            handleUnion((UnionDef) typeDef.typeSpec());
            break;

        case 9:
            handleEnum((EnumDef) typeDef.typeSpec());
            break;
        }
    }

    //}}}

    //{{{ generateSimpleTypedef() method

    public Element generateSimpleTypedef(TypeDef tdef)
    {
        // A bounded string or wstring becomes a maxLength simple type registered under the
        // typedef's plain name rather than its dotted name, and the method returns null for it.
        TypeSpecDef tsdef = tdef.typeSpec();

        if (tsdef.type == 3)
        {
            StringDef sdef = (StringDef) tsdef;

            // A bound of zero means unbounded, so it falls through to the plain restriction below.
            if (sdef.bound > 0)
            {
                generateBoundedString(tdef.name(), sdef.bound);
                return (null);
            }
        }
        else if (tsdef.type == 4)
        {
            WStringDef wsdef = (WStringDef) tsdef;

            if (wsdef.bound > 0)
            {
                generateBoundedString(tdef.name(), wsdef.bound);
                return (null);
            }
        }

        // The unbounded case is a simpleType restricting an XSD base type, registered under the
        // typedef's dotted name.
        Element simpleType = _document.createElement("xsd:simpleType");

        simpleType.setAttribute("name", getFQN(tdef));

        Element restriction = _document.createElement("xsd:restriction");
        String typeSchemaName = null;

        if (tsdef.type == 1)
            typeSchemaName = filterPrimitiveToSchemaBasic(tsdef);

        // Both string kinds map to "string", so the restriction base becomes "xsd:string".
        if (tsdef.type == 3)
            typeSchemaName = (String) xsdBasicMap.get("STRING");

        if (tsdef.type == 4)
            typeSchemaName = (String) xsdBasicMap.get("WSTRING");

        restriction.setAttribute("base", "xsd:" + typeSchemaName);
        simpleType.appendChild(restriction);

        String typedefName = getFQN(tdef);

        _types.put(typedefName, simpleType);

        return (simpleType);
    }

    //}}}

    //{{{ generateBaseTypedef() method

    public Element generateBaseTypedef(TypeDef tdef)
    {
        // Wraps a primitive as a complexType extending the mapped base type with an empty
        // sequence; typedef long L gives base "xsd:int", and a char target gives "cc-corba:Char".
        String name = getFQN(tdef);
        Element complexType = _document.createElement("xsd:complexType");

        complexType.setAttribute("name", name);

        Element complexContent = _document.createElement("xsd:complexContent");

        complexType.appendChild(complexContent);

        Element restriction = _document.createElement("xsd:extension");

        complexContent.appendChild(restriction);
        restriction.setAttribute("base", filterPrimitiveToSchemaBasic(tdef.typeSpec()));

        Element sequence = _document.createElement("xsd:sequence");

        restriction.appendChild(sequence);
        _types.put(name, complexType);
        return (complexType);
    }

    //}}}

    /**
     * Generates the schema type and Java type mapping for a sequence and returns
     * the reference to its schema type.
     *
     * @param  seqDef
     * @param  seqName name of the sequence type
     * @return reference to the sequence type
     */
    //{{{ handleSequence() method
    public String handleSequence(SequenceDef seqDef, String seqName, String seqStubClass, boolean anonymous)
    {
        // Produces the sequence's Java array descriptor in _typesmap, its schema type in _types
        // and, when the name is a known symbol, its holder class, then returns the schema
        // reference.
        String cls;
        TypeInfo baseType,
            seqType;

        // An anonymous sequence takes a name derived from seqName plus "_", and its element type
        // is followed through a typedef of a sequence or array.
        if (anonymous)
        {
            baseType = getTypeDefTarget(seqDef._typeSpec);

            // The placeholder names "<sequence>" and "<array>" mark an element that is itself
            // anonymous, so the base is replaced by an empty TypeInfo.
            if (baseType.getName().equals("<sequence>") || baseType.getName().equals("<array>"))
                baseType = new TypeInfo("");

            String namePrefix = seqName + "_";

            seqType = TypeInfo.newArrayType(baseType, namePrefix);
        }
        else
        {
            // A named sequence keeps the given name and resolves its element type normally.
            seqType = new TypeInfo(seqName);
            baseType = getTypeInfo(seqDef._typeSpec);
        }

        // cls is a descriptor in the style used for Java arrays, judging by how it is parsed
        // below: a run of '[' followed by a primitive letter or by "L", a class name and ";".
        cls = CorbaTypeMap.getJavaArrayType(baseType, prefix, _table, _classFinder);

        // "[L;" arises from the empty base above, and the "<sequence>;" or "<array>;" endings mark
        // an anonymous element; each pass rebuilds the descriptor from the next inner element
        // type.
        while (isAnonymousType(cls) || cls.endsWith("[L;"))
        {
            if (cls.endsWith("[L;"))
            {

                Def anonType = null;

                if (seqDef._typeSpec.type == 11)
                    anonType = ((ArrayDef)seqDef._typeSpec)._typeSpec;
                else if (seqDef._typeSpec.type == 2)
                    anonType = ((SequenceDef)seqDef._typeSpec)._typeSpec;

                // The inner element's descriptor is computed and one '[' is added for the level
                // just skipped.
                cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), prefix, _table, _classFinder);
            }

            Def anonType;

            // For a scoped element, the symbol table gives the typedef target so the anonymous
            // sequence can be expanded from it.
            while (isAnonymousSequence(cls))
            {
                anonType = null;

                if (seqDef._typeSpec.type == 2)
                {
                    anonType = ((SequenceDef)seqDef._typeSpec)._typeSpec;
                }
                else if (seqDef._typeSpec.type == 6)
                {
                    String theType = seqDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef)
                    {
                        TypeDef def = (TypeDef) theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }

                // getAnonymousType returns an empty string when nothing matches, which ends these
                // loops.
                cls = getAnonymousType(anonType, cls);
            }

            while (isAnonymousArray(cls))
            {
                anonType = null;

                if (seqDef._typeSpec.type == 11)
                    anonType = ((ArrayDef)seqDef._typeSpec)._typeSpec;
                else if (seqDef._typeSpec.type == 6)
                {
                    String theType = seqDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef)
                    {
                        TypeDef def = (TypeDef) theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }

                cls = getAnonymousType(anonType, cls);
            }
        }

        // The index of the last '[' equals the number of dimensions minus one, for example 1 for
        // "[[LM.Foo;".
        int arrayDimension = cls.lastIndexOf("[");

        // A primitive array such as "[I" or "[[D" has nothing after its element letter and is
        // stored unchanged.
        if (cls.startsWith("[") && (cls.length() <= arrayDimension + 2))
            _typesmap.put(seqType.getName(), cls);
        else
        {
            // Strips the brackets, the "L" and the trailing ";"; "[[LM.Inner;" yields "M.Inner".
            String arrType = cls.substring(arrayDimension + 2, cls.length() - 1);

            // When the element is a sequence or array handled earlier, its stored descriptor gets
            // arrayDimension extra brackets; with M.Inner mapped to "[I", "[[LM.Inner;" becomes
            // "[[I".
            if (_arrays.contains(arrType))
            {
                String str = (String) _typesmap.get(arrType);
                StringBuffer str1 = new StringBuffer(str);

                for (int d = 0; d < arrayDimension; d++)
                    str1 = new StringBuffer("[").append(str1);

                _typesmap.put(seqType.getName(), str1.toString());
            }
            else
            {

                // Otherwise the symbol table is consulted; a name that is not a typedef comes back
                // unchanged, so "[LM.Foo;" for a struct M.Foo is rebuilt as "[LM.Foo" and
                // completed with ";" below.
                String laStr = lookAheadForJavaArrays(arrType);

                if (laStr != null)
                {
                    // str1 holds arrayDimension plus one brackets, matching the depth of the
                    // original descriptor.
                    StringBuffer str1 = new StringBuffer("[");

                    for (int d = 0; d < arrayDimension; d++)
                        str1 = new StringBuffer("[").append(str1);

                    if (laStr.startsWith("["))
                        cls = str1.toString() + laStr;
                    else
                        cls = str1.toString() + "L" + laStr;
                }

                if (!cls.endsWith(";"))
                    cls = cls + ";";

                _typesmap.put(seqType.getName(), cls);
            }
        }

        // Recorded so that a later sequence or array of this type takes the descriptor stored
        // above.
        _arrays.add(seqType.getName());

        // May create nothing when a type of this name with a compatible bound already exists; see
        // isNewSequenceArrayRequired.
        createSequenceElement(seqDef, seqType.getName(), baseType);

        if (DEBUG.isActive())
            logger.debug("handleSequence: seqTypeName = " + seqType.getName()
                         + ", seqTypeRef = " + seqType.getReference());

        // The dotted name is turned back into a slash path such as "/M/Seq"; a holder is recorded
        // only when that path names a symbol.
        String name = "/" + seqType.getName().replace('.', '/');
        Symbol sym = null;

        sym = _table.searchScopes(name);

        if (sym != null)
        {
            boolean nested = isNestedType(sym);
            String stubClass = _classFinder.getClassName(seqType.getName(),
                nested, false);

            _holdersmap.put(seqType.getName(), prefix + stubClass + HOLDER_NAME);
        }

        return (seqType.getReference());
    }

    //}}}

    // A new sequence or array type is required unless one already exists
    // that is unbounded or has the same bound.
    private boolean isNewSequenceArrayRequired(String mapKey, long newBound)
    {
        // Example: an existing bound of 0 or 5 with a new bound of 5 needs no new type, while an
        // existing 5 with a new 10 does.
        boolean isRequired = true;
        Long existingBound = (Long)_seqTypeMap.get(mapKey);

        if (existingBound != null)
        {
            if (existingBound.longValue() == 0 || existingBound.longValue() == newBound)
                isRequired = false;
        }

        if (DEBUG.isActive())
            logger.debug("isNewSequenceArrayRequired, key is " + mapKey + ", existingBound = "
                + (existingBound == null ? "null" : existingBound.toString()) + ", new bound = "
                + newBound + ", isRequired = " + (isRequired ? "true" : "false"));

        return (isRequired);
    }

    // The passed bound is used if there is no prior type or its bound matches,
    // otherwise the new bound is unbounded (0).
    private long getNewSequenceArrayBound(String mapKey, long newBound)
    {
        // Example: no existing entry and new bound 8 gives 8; existing 5 and new 10 gives 0, so
        // the two usages share one unbounded type.
        long requiredBound = 0;
        Long existingBound = (Long)_seqTypeMap.get(mapKey);

        if (existingBound == null)
            requiredBound = newBound;
        else if (existingBound.longValue() == newBound)
            requiredBound = newBound;

        if (DEBUG.isActive())
            logger.debug("getNewSequenceArrayBound, key is " + mapKey + ", existingBound = "
                + (existingBound == null ? "null" : existingBound.toString()) + ", new bound = "
                + newBound + ", requiredBound = " + requiredBound);

        return (requiredBound);
    }

    /**
     * Builds a SOAP-encoded array type restricting SOAP-ENC:Array with a single item element and a
     * wsdl:arrayType attribute of the item type followed by "[]"; returns null when an existing
     * type already covers the bound.
     */
    public Element createSequenceElement(SequenceDef seqDef, String sequenceName, TypeInfo baseType)
    {
        long bound = seqDef.bound;

        if (!isNewSequenceArrayRequired(sequenceName, bound)) {
            return (null);
        }

        bound = getNewSequenceArrayBound(sequenceName, bound);

        Element complexType = _document.createElement("xsd:complexType");

        complexType.setAttribute("name", sequenceName);

        Element complexContent = _document
            .createElement("xsd:complexContent");
        Element restriction = _document.createElement("xsd:restriction");

        restriction.setAttribute("base", "SOAP-ENC:Array");

        Element sequence = _document.createElement("xsd:sequence");
        Element elementDef = _document.createElement("xsd:element");

        elementDef.setAttribute("name", "item");

        String typeName = null;

        // A nested sequence or array element becomes an anonymous type whose name starts with this
        // sequence's name, recursing through handleSequence or handleArray.
        if (seqDef._typeSpec.type == 2)
        {
            SequenceDef inSeqDef = (SequenceDef) seqDef._typeSpec;

            typeName = handleSequence(inSeqDef, sequenceName, null, true);
        }
        else if (seqDef._typeSpec.type == 11)
        {
            ArrayDef arrayDef = (ArrayDef) seqDef._typeSpec;
            typeName = handleArray(arrayDef, sequenceName, null, true);
        }
        else if (seqDef._typeSpec.type == 7 )
        {
        	StructDef strDef = (StructDef) seqDef._typeSpec;
            typeName = handleStruct(strDef);
        }
        else if (seqDef._typeSpec.type == 9 )
        {
        	EnumDef enumDef = (EnumDef) seqDef._typeSpec;
            typeName = handleEnum(enumDef);
        }
        else if (seqDef._typeSpec.type == 8 )
        {
        	UnionDef unionDef = (UnionDef) seqDef._typeSpec;
            typeName = handleUnion(unionDef);
        }
        else {
            typeName = baseType.getReference();
        }

        elementDef.setAttribute("type", typeName);
        elementDef.setAttribute("minOccurs", "0");
        // Example: sequence<long, 8> gives minOccurs 0 and maxOccurs "8"; a bound of 0 gives
        // "unbounded".
        elementDef.setAttribute("maxOccurs",
                                bound == 0 ? "unbounded" : String
                                .valueOf(bound));

        sequence.appendChild(elementDef);

        Element attribute = _document.createElement("xsd:attribute");

        attribute.setAttribute("ref", "SOAP-ENC:arrayType");

        String typeSpec = typeName + "[]";

        attribute.setAttribute("wsdl:arrayType", typeSpec);
        restriction.appendChild(sequence);
        restriction.appendChild(attribute);
        complexContent.appendChild(restriction);
        complexType.appendChild(complexContent);
        _types.put(sequenceName, complexType);
        // Stores the bound actually used, which may be 0 after a bound conflict, for the next
        // isNewSequenceArrayRequired check.
        _seqTypeMap.put(sequenceName, new Long(bound));
        return (complexType);
    }

    /**
     * Wraps the element's TypeInfo in an array TypeInfo; getTypeDefTarget uses it for typedefs of
     * sequences and arrays.
     */
    private TypeInfo getArrayType(TypeSpecDef typeSpec)
    {
        TypeInfo typeInfo = getTypeInfo(typeSpec);

        return (TypeInfo.newArrayType(typeInfo));
    }

    public Map getTypesMap()
    {
        // These getters return the live maps, so callers see later additions and any change they
        // make alters the generator's own state.
        return _typesmap;
    }

    public Map getHoldersMap()
    {
        return _holdersmap;
    }

    public Map getSerializersMap()
    {
        return _serializerMap;
    }

    //{{{ handleArray() method

    public String handleArray(ArrayDef arrayDef, String arrayName, String arrayStubClass, boolean anonymous)
    {
        // Mirrors handleSequence, but adds brackets for extra dimensions and passes the final
        // descriptor to createArrayElement, which builds one schema type per dimension.
        TypeInfo baseType,
            arrayType;

        // Anonymous arrays are named from arrayName plus "_" and follow typedefs of sequences or
        // arrays to their element type.
        if (anonymous)
        {
            baseType = getTypeDefTarget(arrayDef._typeSpec);

            String namePrefix = arrayName + "_";

            if (baseType.getName().equals("<sequence>") || baseType.getName().equals("<array>"))
                baseType = new TypeInfo("");

            arrayType = TypeInfo.newArrayType(baseType, namePrefix);
        }
        else
        {
            arrayType = new TypeInfo(arrayName);
            baseType = getTypeInfo(arrayDef._typeSpec);
        }

        // The same descriptor expansion as in handleSequence, driven by this array's element type
        // spec.
        String cls = CorbaTypeMap.getJavaArrayType(baseType, prefix, _table, _classFinder);

        while (isAnonymousType(cls) || cls.endsWith("[L;"))
        {
            if (cls.endsWith("[L;"))
            {
                Def anonType = null;

                if (arrayDef._typeSpec.type == 11)
                    anonType = ((ArrayDef)arrayDef._typeSpec)._typeSpec;
                else if (arrayDef._typeSpec.type == 2)
                    anonType = ((SequenceDef)arrayDef._typeSpec)._typeSpec;

                cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), prefix, _table, _classFinder);
            }

            Def anonType;

            while (isAnonymousSequence(cls))
            {
                anonType = null;

                if (arrayDef._typeSpec.type == 2)
                {
                    anonType = ((SequenceDef)arrayDef._typeSpec)._typeSpec;
                }
                else if (arrayDef._typeSpec.type == 6)
                {
                    String theType = arrayDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef)
                    {
                        TypeDef def = (TypeDef) theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }

                cls = getAnonymousType(anonType, cls);
            }

            while (isAnonymousArray(cls))
            {
                anonType = null;

                if (arrayDef._typeSpec.type == 11)
                    anonType = ((ArrayDef)arrayDef._typeSpec)._typeSpec;
                else if (arrayDef._typeSpec.type == 6)
                {
                    String theType = arrayDef._typeSpec.name();
                    Symbol sym = _table.searchScopes(theType);
                    Def theDef = sym.defn;

                    if (theDef instanceof TypeDef)
                    {
                        TypeDef def = (TypeDef) theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = tsDef;
                    }
                }

                cls = getAnonymousType(anonType, cls);
            }
        }

        // CorbaTypeMap gives one level, so a two-dimensional array with element descriptor "[I"
        // becomes "[[I".
        if (arrayDef.dimensions() > 1)
            for (int x = 0; x < arrayDef.dimensions() - 1; x++)
                cls = "[" + cls;

        int arrayDimension = cls.lastIndexOf("[");

        if (cls.startsWith("[") && (cls.length() <= arrayDimension + 2))
            _typesmap.put(arrayType.getName(), cls);
        else
        {

            String arrType = cls.substring(arrayDimension + 2, cls.length() - 1);

            // A previously handled sequence or array element contributes its stored descriptor,
            // prefixed with arrayDimension brackets.
            if (_arrays.contains(arrType))
            {
                String str = (String) _typesmap.get(arrType);
                StringBuffer str1 = new StringBuffer(str);

                for (int d = 0; d < arrayDimension; d++)
                    str1 = new StringBuffer("[").append(str1);

                if (!str.endsWith(";"))
                    str = str + ";";

                _typesmap.put(arrayType.getName(), str1.toString());
            }
            else
            {
                // Same look-ahead as in handleSequence, yielding a rebuilt descriptor or the name
                // unchanged.
                String laStr = lookAheadForJavaArrays(arrType);

                if (laStr != null)
                {
                    StringBuffer str1 = new StringBuffer("[");

                    for (int d = 0; d < arrayDimension; d++)
                        str1 = new StringBuffer("[").append(str1);

                    if (laStr.startsWith("["))
                        cls = str1.toString() + laStr;
                    else
                        cls = str1.toString() + "L" + laStr;
                }

                if (!cls.endsWith(";"))
                    cls = cls + ";";

                _typesmap.put(arrayType.getName(), cls);
            }
        }

        // Recorded before the schema types are built so nested handling can reuse this descriptor.
        _arrays.add(arrayType.getName());
        createArrayElement(arrayDef, arrayType.getName(), baseType, cls);

        if (DEBUG.isActive())
            logger.debug("handleArray: arrayTypeName = " + arrayType.getName()
                         + ", arrayTypeRef = " + arrayType.getReference());

        // As for sequences, a holder is recorded only when the dotted name maps back to a symbol.
        String name = "/" + arrayType.getName().replace('.', '/');
        Symbol sym = null;

        sym = _table.searchScopes(name);

        if (sym != null)
        {
            boolean nested = isNestedType(sym);
            String stubClass = _classFinder.getClassName(arrayType.getName(),
                nested, false);
            _holdersmap.put(arrayType.getName(), prefix + stubClass + HOLDER_NAME);
        }

        return (arrayType.getReference());
    }

    //}}}

    public void createArrayElement(ArrayDef arrayDef, String arrayName, TypeInfo baseType, String javaType)
    {
        // Emits one SOAP array complexType per dimension in bound-iterator order: every dimension
        // but the last is named "ArrayOf" plus the previous type's name, and the last carries
        // arrayName and refers to the type before it.
        Iterator arrayIterator = arrayDef.bounds();
        boolean first = true;
        String theArrayName = null;
        String previousArrayName = null;
        long currentDimension = 1;
        long numDimensions = arrayDef.dimensions();
        String theTypeName = null;
        boolean isMultiDimensional = (numDimensions != 1);
        String typeName = null;

        // Nested sequence, array, struct, enum and union elements are generated first so the
        // innermost item type has a name to refer to.
        if (arrayDef._typeSpec.type == 2)
        {
            SequenceDef inSeqDef = (SequenceDef) arrayDef._typeSpec;
            typeName = handleSequence(inSeqDef, arrayName, null, true);
        }
        else if (arrayDef._typeSpec.type == 11)
        {
            ArrayDef arrDef = (ArrayDef) arrayDef._typeSpec;
            typeName = handleArray(arrDef, arrayName, null, true);
        }
        else if (arrayDef._typeSpec.type == 7 )
        {
        	StructDef strDef = (StructDef) arrayDef._typeSpec;
            typeName = handleStruct(strDef);
        }
        else if (arrayDef._typeSpec.type == 9 )
        {
        	EnumDef enumDef = (EnumDef) arrayDef._typeSpec;
            typeName = handleEnum(enumDef);
        }
        else if (arrayDef._typeSpec.type == 8 )
        {
        	UnionDef unionDef = (UnionDef) arrayDef._typeSpec;
            typeName = handleUnion(unionDef);
        }
        else
            typeName = baseType.getReference();

        while (arrayIterator.hasNext())
        {
            boolean last = (currentDimension == numDimensions);
            Long bound = (Long) arrayIterator.next();

            // With no arrayName the array's own dotted name is used.
            if (arrayName == null)
                theArrayName = getFQN(arrayDef);
            else
                theArrayName = arrayName;

            if (!last)
            {
                // The first non-final dimension is named after the element type's local part; for
                // element "xsd:int" this is "ArrayOfint".
                if (first)
                {
                    if (typeName.lastIndexOf(':') != -1)
                        theTypeName = typeName.substring(typeName
                            .lastIndexOf(":") + 1,
                            typeName.length());
                    else
                        theTypeName = typeName;

                    theArrayName = "ArrayOf" + theTypeName;
                }
                else
                {
                    // Each later dimension refers to the previous dimension's type in the xsd1
                    // namespace and takes "ArrayOf" plus that name.
                    typeName = "xsd1:" + previousArrayName;
                    theArrayName = "ArrayOf" + previousArrayName;
                }

                // Maps the intermediate type to the tail of the full descriptor; with javaType
                // "[[I", two dimensions and currentDimension 1, substring(1) gives "[I" for
                // "ArrayOfint".
                _typesmap.put(theArrayName, javaType.substring((int) (numDimensions - currentDimension), javaType.length()));
            }
            // last dimension of a multi-dimensional array refers to the previous dimension's type
            else if (last && isMultiDimensional)
                typeName = "xsd1:" + previousArrayName;

            previousArrayName = theArrayName;

            Element complexType = _document.createElement("xsd:complexType");

            complexType.setAttribute("name", theArrayName);

            Element complexContent = _document
                .createElement("xsd:complexContent");
            Element restriction = _document.createElement("xsd:restriction");

            restriction.setAttribute("base", "SOAP-ENC:Array");

            Element sequence = _document.createElement("xsd:sequence");
            Element elementDef = _document.createElement("xsd:element");

            elementDef.setAttribute("name", "item");
            elementDef.setAttribute("type", typeName);

            // Both branches fix the item count to the current bound by setting minOccurs and
            // maxOccurs to the same value.
            if (first)
            {
                first = false;

                String arrayBound = bound.toString();

                elementDef.setAttribute("minOccurs", arrayBound);
                elementDef.setAttribute("maxOccurs", arrayBound);
            }
            else
            {
                String theBound = bound.toString();

                elementDef.setAttribute("minOccurs", theBound);
                elementDef.setAttribute("maxOccurs", theBound);
            }

            sequence.appendChild(elementDef);

            Element attribute = _document.createElement("xsd:attribute");

            attribute.setAttribute("ref", "SOAP-ENC:arrayType");

            String typeSpec = typeName + "[]";

            attribute.setAttribute("wsdl:arrayType", typeSpec);
            restriction.appendChild(sequence);
            restriction.appendChild(attribute);
            complexContent.appendChild(restriction);
            complexType.appendChild(complexContent);
            _types.put(theArrayName, complexType);
            // Unlike createSequenceElement there is no bound check first, so a repeat call
            // replaces the stored type and bound.
            _seqTypeMap.put(theArrayName, bound);
            currentDimension = currentDimension + 1;
        }
    }

    /**
     * Creates a named copy of another type under typedefedName: the target element is looked up in
     * _types, generated on demand if missing, then deep-cloned and renamed; returns null when no
     * element can be found.
     */
    public Element handleTypedefedScopedName(String typedefedName, ScopedNameDef nameDef, String stubClass)
    {
        String newName = getFQN(nameDef).replace('/', '.');
        Element newTypeDef = null;
        String theType = nameDef.name();
        Symbol sym = _table.searchScopes(theType);
        // The lookup key is the dotted name with its first character dropped.
        Element tDef = (Element)_types.get(newName.substring(1, newName.length()));

        if (tDef == null)
        {
            // Dispatches on the symbol's kind code, using the same generator as the public entry
            // points: 6 typedef, 7 struct, 8 union, 9 enum, 2 exception.
            if (sym.type == 6)
                generateTypedef(sym);
            else if (sym.type == 7)
                generateStruct(sym);
            else if (sym.type == 8)
                generateUnion(sym);
            else if (sym.type == 9)
                generateEnum(sym);
            else if (sym.type == 2)
                generateException(sym);

            tDef = (Element)_types.get(newName.substring(1, newName.length()));
        }

        if (tDef != null)
        {
            // A deep clone keeps the original element unchanged when its name attribute is
            // replaced.
            newTypeDef = (Element)tDef.cloneNode(true);
            newTypeDef.setAttribute("name", typedefedName);
            _types.put(typedefedName, newTypeDef);
            // The caller's stub class is mapped to the new name; no holder or serializer entry is
            // added.
            _typesmap.put(typedefedName, stubClass);
        }

        return (newTypeDef);
    }

    //{{{ getTypeInfo() method

    private TypeInfo getTypeInfo(Def tSpec) {
        // Resolution order: a typedef of a base or string type resolves to its target; base types
        // map to a primitive name; strings to xsd string; a scoped name whose symbol type is 3 to
        // cc-corba ObjectReference; everything else to an xsd1 dotted name.
        TypeSpecDef typeSpec = (TypeSpecDef)tSpec;
        TypeInfo typeInfo = getTypeDefTypeInfo(typeSpec);

        if (typeInfo != null)
            return (typeInfo);

        if (typeSpec.type == 1)
        {
            return (new TypeInfo(filterPrimitiveToSchemaBasic(typeSpec)));
        }

        if (typeSpec.type == 3 ||
            typeSpec.type == 4)
        {
            // String and wstring share one schema type, whatever their bound.
            return (new TypeInfo("xsd:", "string"));
        }

        if (typeSpec.type == 6)
        {
            String theType = typeSpec.name();
            Symbol sym = _table.searchScopes(theType);

            if (sym.type == 3) {
                return (new TypeInfo("cc-corba:", "ObjectReference"));
            }
        }

        // Drops everything up to the first slash and turns the rest into dots, so "/M/S" becomes
        // "M.S" while an already dotted "M.S" is unchanged.
        String name = getFQN(typeSpec);
        name = name.substring(name.indexOf('/') + 1);
        name = name.replace('/', '.');

        return (new TypeInfo("xsd1:", name));
    }

    //}}}

    //{{{ hasReturnType() method

    public boolean hasReturnType(TypeSpecDef typeSpec)
    {
        // Only the base type void has no return value; every other type spec, including scoped
        // names, counts as a return type.
        if (typeSpec.type == 1)
        {
            if (getBaseType(typeSpec).equals("void"))
                return (false);
        }

        return (true);
    }

    //}}}

    //{{{ filterPrimitiveToSchemaBasic() method

    private String filterPrimitiveToSchemaBasic(Def primitiveDef)
    {
        //
        // ObjectReference, CORBA.Any and Char are in the cc-corba namespace.
        //
        String type = getBaseType(primitiveDef);

        // Example: base code 2 gives "xsd:int", char gives "cc-corba:Char"; the markers "void",
        // "Unsupported" and "Unknown" also just get "xsd:".
        if (type.equals("ObjectReference") || type.equals("CORBA.Any") || type.equals("Char"))
            return ("cc-corba:" + type);


        return ("xsd:" + type);
    }

    //}}}

    //{{{ getBaseType() method

    /**
     * Convert a CORBA basetype to an XSD simple type, based on a map of simple conversions.
     */
    private String getBaseType(Def def)
    {
        String type = null;

        // Maps the base type code through xsdBasicMap, so char and wchar both give "Char" and
        // string-free codes give XSD names; code 13 gives "Unsupported" and any code not listed
        // gives "Unknown".
        switch (((BaseTypeDef)def).baseType)
        {
        case 0:
            type = "void";
            break;

        case 1:
            type = (String) xsdBasicMap.get("SIGNEDSHORT");
            break;

        case 2:
            type = (String)xsdBasicMap.get("SIGNEDLONG");
            break;

        case 3:
            type = (String) xsdBasicMap.get("SIGNEDLONGLONG");
            break;

        case 4:
            type = (String) xsdBasicMap.get("UNSIGNEDSHORT");
            break;

        case 5:
            type = (String) xsdBasicMap.get("UNSIGNEDLONG");
            break;

        case 6:
            type = (String) xsdBasicMap.get("UNSIGNEDLONGLONG");
            break;

        case 11:
            type = (String)xsdBasicMap.get("FLOAT");
            break;

        case 12:
            type = (String) xsdBasicMap.get("DOUBLE");
            break;

        case 13:
            type = "Unsupported";
            break;

        case 7:
            type = (String) xsdBasicMap.get("CHAR");
            break;

        case 9:
            type = (String)xsdBasicMap.get("WCHAR");
            break;

        case 14:
            type = (String)xsdBasicMap.get("OCTET");
            break;

        case 16:
            type = (String)xsdBasicMap.get("BOOLEAN");
            break;

        case 17:
            type = "ObjectReference";
            break;

        case 15:
            type = "CORBA.Any";
            break;

        default:
            type = "Unknown";
            break;
        }

        return (type);
    }

    //}}}

    //{{{ getFQN() method

    /**
     * Returns the fully qualified, dot separated name of a definition.
     */
    public String getFQN(Def definition)
    {
        // A definition with no enclosing scope returns its bare name() as it stands.
        if (definition.enclosedBy() == null)
            return (definition.name());

        // Example: a fully qualified "/M/Inner/S" loses its leading slash and becomes "M.Inner.S".
        String name = definition.enclosedBy().fullyQualifiedName(definition.name());
        if (name.charAt(0) == '/') {
            name = name.substring(1);
        }
        return (name.replace('/','.'));
    }

    //}}}



    //{{{ isNestedType() method

    public static boolean isNestedType(Symbol sym)
    {
        // A symbol is nested only when its enclosing scope has a non-empty name whose own symbol
        // is not of type 4; top-level symbols and those with an empty scope name are not nested.
        if ((sym._enclosing != null) && !sym._enclosing.name().equals(""))
        {
            SymTab enc = sym._enclosing;
            String parentScope = enc.name();
            Symbol parentsym = enc.searchScopes(parentScope);

            if (parentsym.type == 4)
                return (false);
            else
                return (true);
        }

        return (false);
    }

    //}}}

    //{{{ getTypeDefTypeInfo() method

    TypeInfo getTypeDefTypeInfo(TypeSpecDef typeDef)
    {
        // Returns a resolved TypeInfo only for a scoped name naming a typedef of a base, string or
        // wstring type, and null otherwise so getTypeInfo falls back to naming the typedef itself.
        TypeInfo argType = null;

        if (typeDef.type == 6)
        {
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null)
            {
                Def theDef = type.defn;

                if (theDef instanceof TypeDef)
                {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    if (finalType == 1 || finalType == 3 || finalType == 4)
                        argType = getTypeInfo(tsDef);
                }
            }
        }

        return (argType);
    }

    //}}}

    public void reset()
    {
    }

    //{{{ generateChar() method

    public Element generateChar()
    {
        // Char is a string of exactly one character, registered under "Char"; each call replaces
        // the stored element.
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
        return (theChar);
    }

    //}}}

    //{{{ generateBoundedString() method

    private Element generateBoundedString(String name, long bound)
    {
        // Example: a bound of 32 gives a restriction of xsd:string with maxLength 32, registered
        // under the given name.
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
        return (theBString);
    }

    //}}}

    //{{{ private TypeInfo getTypeDefTarget(TypeSpecDef typeDef)

    private TypeInfo getTypeDefTarget(TypeSpecDef typeDef)
    {
        // For a scoped typedef of a sequence or array, returns an array TypeInfo built from the
        // element type; for anything else it returns getTypeInfo of the spec itself.
        TypeInfo realType = null;
        boolean generated = false;

        if (typeDef.type == 6)
        {
            Symbol type = _table.searchScopes(typeDef.name());

            if (type != null)
            {
                Def theDef = type.defn;

                // The unwrapping applies only when the definition's runtime class name equals this
                // exact string.
                if (theDef.getClass().getName().equals("com.jalmedex.tools.wsdlgen.idltypedefs.TypeDef"))
                {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    switch (def.typeSpec().type)
                    {
                    case 2:
                        SequenceDef seqDef = (SequenceDef) def.typeSpec();
                        realType = getArrayType(seqDef._typeSpec);
                        break;

                    case 11:
                        ArrayDef arrayDef = (ArrayDef) def.typeSpec();
                        realType = getArrayType(arrayDef._typeSpec);
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        if (realType == null)
            realType = getTypeInfo(typeDef);

        return (realType);
    }

    //}}}

    //{{{ private String lookAheadForJavaArrays(String arrType)

    private String lookAheadForJavaArrays(String arrType)
    {
        // Returns null when the dotted name is not a symbol and the name unchanged for anything
        // but a typedef of a sequence or array; otherwise it looks one level into the element type
        // for a descriptor.
        String cls = null;
        boolean hasArray = false;
        // The dotted name is turned back into a symbol path, so "M.Seq" is searched as "/M/Seq".
        Symbol sym = _table.searchScopes("/" + arrType.replace('.', '/'));
        TypeSpecDef tdef = null;

        if (sym != null)
        {
            if (sym.type == 6)
            {
                tdef = ((TypeDef)sym.defn).typeSpec();

                if (tdef.type == 2)
                    tdef = ((SequenceDef)tdef)._typeSpec;
                else if (tdef.type == 11)
                    tdef = ((ArrayDef)tdef)._typeSpec;
                else
                    return (arrType);
            }
            else
                return (arrType);

            // The element type's own symbol decides whether it is itself a typedef of a sequence
            // or array.
            sym = _table.searchScopes(getFQN(tdef));

            TypeInfo type = null;

            if (sym != null)
            {
                Def theDef = sym.defn;

                if (theDef.getClass().getName().equals("com.jalmedex.tools.wsdlgen.idltypedefs.TypeDef"))
                {
                    TypeDef def = (TypeDef) theDef;
                    TypeSpecDef tsDef = def.typeSpec();
                    int finalType = tsDef.type;

                    if (finalType == 2)
                    {
                        hasArray = true;

                        SequenceDef sdef = (SequenceDef)tsDef;
                        TypeSpecDef tSpec = sdef._typeSpec;
                        int tp = tSpec.type;

                        // Only base, string and wstring elements yield a descriptor here; other
                        // nested element types leave type null.
                        if (tp == 1  || tp == 3   || tp == 4)
                            type = getTypeInfo(tSpec);
                    }
                    else if (finalType == 11)
                    {
                        hasArray = true;

                        ArrayDef adef = (ArrayDef)tsDef;
                        TypeSpecDef tSpec = adef._typeSpec;
                        int tp = tSpec.type;

                        if (tp == 1  || tp == 3   || tp == 4)
                            type = getTypeInfo(tSpec);
                    }
                }
            }
            else
                type = getTypeInfo(tdef);

            if (type != null)
                cls = CorbaTypeMap.getJavaArrayType(type, prefix, _table, _classFinder);
        }

        // One '[' is added for the sequence or array level found inside the element type.
        if (hasArray)
            cls = "[" + cls;

        return (cls);
    }

    //}}}

    //{{{ private String getAnonymousSequenceType(TypeSpecDef seqDef, String cls)

    private String getAnonymousSequenceType(TypeSpecDef seqDef, String cls)
    {
        // Expands an anonymous placeholder one level: it takes the element type of a sequence,
        // array or typedef target, rebuilds the descriptor with one more '[', and recurses while
        // it is still a placeholder; other type codes give null.
        if (isAnonymousType(cls))
        {
            Def anonType = null;

            if (seqDef.type == 2)
                anonType = ((SequenceDef)seqDef)._typeSpec;
            else if (seqDef.type == 11)
                anonType = ((ArrayDef)seqDef)._typeSpec;
            else if (seqDef.type == 6)
            {
                TypeSpecDef tmp = (ScopedNameDef)seqDef;
                Symbol type = _table.searchScopes(tmp.name());

                if (type != null)
                {
                    Def theDef = type.defn;

                    if (theDef.getClass().getName().equals(TypeDef.class.getName()))
                    {
                        TypeDef def = (TypeDef) theDef;
                        TypeSpecDef tsDef = def.typeSpec();
                        anonType = def.typeSpec();
                    }
                }
            }
            else
                return (null);

            cls = "[" + CorbaTypeMap.getJavaArrayType(getTypeInfo(anonType), prefix, _table, _classFinder);

            if (isAnonymousType(cls))
                cls = getAnonymousType(anonType, cls);
        }

        return (cls);
    }

    //}}}

    //{{{ private String getAnonymousArrayType(TypeSpecDef arrayDef, String cls)

    private String getAnonymousArrayType(TypeSpecDef arrayDef, String cls)
    {
        // Same expansion as for sequences, except that a spec that is not a sequence or array is
        // used as the element type itself.
        if (isAnonymousType(cls))
        {
            Def anonType = null;

            if (arrayDef.type == 2)
                anonType = ((SequenceDef)arrayDef)._typeSpec;
            else if (arrayDef.type == 11)
                anonType = ((ArrayDef)arrayDef)._typeSpec;
            else
                anonType = arrayDef;

            cls = "[" + CorbaTypeMap.getJavaArrayType( getTypeInfo(anonType), prefix, _table, _classFinder);

            if (isAnonymousType(cls))
                cls = getAnonymousType(anonType, cls);
        }

        return (cls);
    }

    //}}}

    //{{{ private String getAnonymousType(Def defn, String name)

    private String getAnonymousType(Def defn, String name)
    {
        // Dispatches on the placeholder found; an empty string means neither was present, which
        // ends the callers' loops.
        if (isAnonymousSequence(name))
        {
            return (getAnonymousSequenceType((TypeSpecDef) defn, name));
        }
        if (isAnonymousArray(name))
        {
            return (getAnonymousArrayType((TypeSpecDef) defn, name));
        }

        return ("");
    }

    //}}}

    //{{{ private boolean isAnonymousType(String typeName)

    private boolean isAnonymousType(String typeName)
    {
        return (isAnonymousSequence(typeName) || isAnonymousArray(typeName));
    }

    //}}}

    //{{{ private boolean isAnonymousSequence(String seqName)

    private boolean isAnonymousSequence(String seqName)
    {
        // The placeholder a descriptor ends with when its element is an anonymous sequence, for
        // example "[L<sequence>;".
        String anonSeq = "<sequence>;";

        return (isAnonymousDataType(seqName, anonSeq));
    }

    //}}}

    //{{{ private boolean isAnonymousArray(String arrayName)

    private boolean isAnonymousArray(String arrayName)
    {

        String anonArray = "<array>;";

        return (isAnonymousDataType(arrayName, anonArray));
    }

    //}}}

    //{{{ private boolean isAnonymousDataType(String typeName, String anonType)

    private boolean isAnonymousDataType(String typeName, String anonType)
    {
        // True when typeName ends with the placeholder and the text before it is a run of '['
        // followed by 'L'; "[[L<array>;" passes, while a prefix of length 0 or 1 is accepted
        // without its characters being checked.
        boolean isAnonType = false;

        if (typeName.endsWith(anonType))
        {
            int len = typeName.length() - anonType.length();

            for (int i = 0; i < len - 1; i++)
            {
                if ('[' != typeName.charAt(i))
                    return (false);

                // Checked on every pass, but only runs when the loop does, which needs a prefix of
                // at least two characters.
                if ('L' != typeName.charAt(len - 1))
                    return (false);
            }

            isAnonType = true;
        }

        return (isAnonType);
    }

    //}}}
}
