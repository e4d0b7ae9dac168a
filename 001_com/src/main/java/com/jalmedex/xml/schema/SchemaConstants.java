/*
 * Defines the XML Schema vocabulary as shared constants: namespace URIs, QNames for built-in types
 * and attributes, element, facet and attribute names with integer codes, use values, final values
 * and long masks. The static initializer fills three raw maps (tags, facets, attributes) and a
 * fourth for use values. Each map stores every name twice: the name maps to a boxed code, and that
 * boxed code maps back to the name. Callers get only read-only views of these maps. All entries
 * exist once class initialization finishes, and nothing writes to the maps after that.
 */
package com.jalmedex.xml.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The class is abstract and its only constructor is private, so it can be neither instantiated nor
 * subclassed from outside this class. All members are static and are reached through the class
 * name.
 */
public abstract class SchemaConstants {

	private SchemaConstants() {}

	/**
	 * Writable backing store for attribMap. Only the static block writes to it. It must be
	 * declared and initialized before that block runs, or the block would fail with a
	 * NullPointerException.
	 */
	private static final Map		tmpAttribMap = new HashMap();
	/**
	 * Writable backing store for facetMap. It holds only the 14 facet names and their codes. Its
	 * entries are also copied into tagMap, so it must be complete before the putAll in the static
	 * block.
	 */
	private static final Map		tmpMap = new HashMap();
	/**
	 * Blank final assigned at the top of the static block, before any put, because the nameMap
	 * view is created from it at the same time.
	 */
	private static final Map		tagMap;

	/**
	 * Read-only view of tmpAttribMap. Keys are mixed: a String attribute name maps to an Integer
	 * code, and that Integer maps back to the name. For example, get("ref") gives 23 and get(new
	 * Integer(23)) gives "ref". Callers must cast the results because the map is raw.
	 */
	public static final Map		attribMap;
	/**
	 * Read-only view of the facet entries only, 28 in all (14 names plus their 14 reverse codes).
	 * Looking up an element tag name here returns null.
	 */
	public static final Map		facetMap;
	/**
	 * Read-only view of tagMap. It resolves the 30 element tags, the 14 facets copied in by
	 * putAll, and "substitution". For example, get("minLength") gives 40, and get(new Integer(40))
	 * gives "minLength".
	 */
	public static final Map		nameMap;

	//namespaces
	public static final String NSURI_XSD1999 = "http://www.w3.org/1999/XMLSchema";
	public static final String NSURI_XSD2000 = "http://www.w3.org/2000/10/XMLSchema";
	public static final String NSURI_XSD2001 = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Alias of the 2001 URI. As a compile-time String constant it is inlined into classes that use
	 * it, so if the value changes those classes must be recompiled to see it.
	 */
	public static final String NSURI_XSD     = NSURI_XSD2001;
	public static final String NSURI_XSI1999 = "http://www.w3.org/1999/XMLSchema-instance";
	public static final String NSURI_XSI2000 = "http://www.w3.org/2000/10/XMLSchema-instance";
	public static final String NSURI_XSI2001 = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String NSURI_XSI     = NSURI_XSI2001;

	/**
	 * Lists only the 2001 schema namespace. The 1999 and 2000 URIs are declared as constants but
	 * appear in neither array.
	 */
	public static final String[] supportedSchemaDefinitions = {
		NSURI_XSD2001
	};

	public static final String[] supportedSchemaInstances = {
		NSURI_XSI2001
	};


	//attributes
	public static final QName ATTRIB_QNAME_XSITYPE = new QName(SchemaConstants.NSURI_XSI2001,"type");
	/**
	 * Both xsi QNames use the 2001 instance namespace. QName.equals compares only namespace URI
	 * and local part, so an xsi:nil read under the 1999 or 2000 namespace does not equal this
	 * constant.
	 */
	public static final QName ATTRIB_QNAME_XSINIL  = new QName(SchemaConstants.NSURI_XSI2001,"nil");


	/**
	 * Every TYPE_ constant lives in the 2001 namespace. A QName such as {NSURI_XSD1999}int has the
	 * same local part as TYPE_INT but is not equal to it, because the namespace URIs differ.
	 */
	public static final QName TYPE_LIST                 = new QName(NSURI_XSD2001,"list");
	public static final QName TYPE_UNION                = new QName(NSURI_XSD2001,"union");
	public static final QName TYPE_ANYTYPE              = new QName(NSURI_XSD2001,"anyType");
	public static final QName TYPE_ANYSIMPLETYPE        = new QName(NSURI_XSD2001,"anySimpleType");
	public static final QName TYPE_BOOLEAN              = new QName(NSURI_XSD2001,"boolean");
	public static final QName TYPE_BYTE                 = new QName(NSURI_XSD2001,"byte");
	public static final QName TYPE_UNSIGNEDBYTE         = new QName(NSURI_XSD2001,"unsignedByte");
	public static final QName TYPE_SHORT                = new QName(NSURI_XSD2001,"short");
	public static final QName TYPE_UNSIGNEDSHORT        = new QName(NSURI_XSD2001,"unsignedShort");
	public static final QName TYPE_INT                  = new QName(NSURI_XSD2001,"int");
	public static final QName TYPE_UNSIGNEDINT          = new QName(NSURI_XSD2001,"unsignedInt");
	public static final QName TYPE_LONG                 = new QName(NSURI_XSD2001,"long");
	public static final QName TYPE_UNSIGNEDLONG         = new QName(NSURI_XSD2001,"unsignedLong");
	public static final QName TYPE_INTEGER              = new QName(NSURI_XSD2001,"integer");
	public static final QName TYPE_FLOAT                = new QName(NSURI_XSD2001,"float");
	public static final QName TYPE_DOUBLE               = new QName(NSURI_XSD2001,"double");
	public static final QName TYPE_DECIMAL              = new QName(NSURI_XSD2001,"decimal");
	public static final QName TYPE_STRING               = new QName(NSURI_XSD2001,"string");
	public static final QName TYPE_TOKEN                = new QName(NSURI_XSD2001,"token");
	public static final QName TYPE_LANGUAGE             = new QName(NSURI_XSD2001,"language");
	/**
	 * Local parts are case-sensitive. TYPE_NAME has the local part "Name", while ATTRIB_NAME
	 * further down is the lower-case "name". The two are unrelated constants.
	 */
	public static final QName TYPE_NAME                 = new QName(NSURI_XSD2001,"Name");
	public static final QName TYPE_DURATION             = new QName(NSURI_XSD2001,"duration");
	public static final QName TYPE_TIME                 = new QName(NSURI_XSD2001,"time");
	public static final QName TYPE_DATETIME             = new QName(NSURI_XSD2001,"dateTime");
	public static final QName TYPE_DATE                 = new QName(NSURI_XSD2001,"date");
	public static final QName TYPE_GYEAR                = new QName(NSURI_XSD2001,"gYear");
	public static final QName TYPE_GMONTH               = new QName(NSURI_XSD2001,"gMonth");
	public static final QName TYPE_GDAY                 = new QName(NSURI_XSD2001,"gDay");
	public static final QName TYPE_GYEARMONTH           = new QName(NSURI_XSD2001,"gYearMonth");
	public static final QName TYPE_GMONTHDAY            = new QName(NSURI_XSD2001,"gMonthDay");
	public static final QName TYPE_BASE64BINARY         = new QName(NSURI_XSD2001,"base64Binary");
	public static final QName TYPE_HEXBINARY            = new QName(NSURI_XSD2001,"hexBinary");
	public static final QName TYPE_ANYURI               = new QName(NSURI_XSD2001,"anyURI");
	public static final QName TYPE_QNAME                = new QName(NSURI_XSD2001,"QName");
	public static final QName TYPE_NOTATION             = new QName(NSURI_XSD2001,"NOTATION");
	public static final QName TYPE_NMTOKEN              = new QName(NSURI_XSD2001,"NMTOKEN");
	public static final QName TYPE_NCNAME               = new QName(NSURI_XSD2001,"NCName");
	public static final QName TYPE_NMTOKENS             = new QName(NSURI_XSD2001,"NMTOKENS");
	public static final QName TYPE_ID                   = new QName(NSURI_XSD2001,"ID");
	public static final QName TYPE_IDREF                = new QName(NSURI_XSD2001,"IDREF");
	public static final QName TYPE_ENTITY               = new QName(NSURI_XSD2001,"ENTITY");
	public static final QName TYPE_IDREFS               = new QName(NSURI_XSD2001,"IDREFS");
	public static final QName TYPE_ENTITIES             = new QName(NSURI_XSD2001,"ENTITIES");

	/**
	 * These derived string and integer types, like every TYPE_ constant, are not entered in any of
	 * the maps. They are matched only by QName comparison.
	 */
	public static final QName TYPE_NORMALIZEDSTRING     = new QName(NSURI_XSD2001,"normalizedString");
	public static final QName TYPE_POSITIVEINTEGER      = new QName(NSURI_XSD2001,"positiveInteger");
	public static final QName TYPE_NONNEGATIVEINTEGER   = new QName(NSURI_XSD2001,"nonNegativeInteger");
	public static final QName TYPE_NEGATIVEINTEGER      = new QName(NSURI_XSD2001,"negativeInteger");
	public static final QName TYPE_NONPOSITIVEINTEGER   = new QName(NSURI_XSD2001,"nonPositiveInteger");

	/**
	 * Namespace strings for extension schemas. Unlike the XSD and XSI URIs, no QName constant in
	 * this class is built from them.
	 */
	public static final String JALMEDEX_TYPES_SCHEMA_NAMESPACE = 
		"http://schemas.capescience.com/ext-types/jalmedex-types.xsd";

	public static final String JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE = 
		"http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd";

	public static final String JALMEDEX_CORBA_TYPES_SCHEMA_NAMESPACE =
		"http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd";

	/**
	 * Literal value that maxOccurs can take in place of a number. It must be compared as a string
	 * before any numeric parsing of that attribute.
	 */
	public static final String MAXOCCURS_UNBOUNDED     = "unbounded";

	/**
	 * Values used by form-style attributes. ATTRIB_VALUE_ALL is the same string as FINAL_ALL
	 * below, so the two compare equal.
	 */
	public static final String ATTRIB_VALUE_UNQUALIFIED = "unqualified";
	public static final String ATTRIB_VALUE_QUALIFIED   = "qualified";
	public static final String ATTRIB_VALUE_ALL         = "#all";

	/**
	 * Each TAG_ string is paired with the INDEX_ code that the static block stores for it in
	 * tagMap. The codes are not contiguous: 27, 30 and 46 to 62 have no entry. A new tag therefore
	 * needs both constants plus a matching pair of puts below.
	 */
	public static final String TAG_ATTRIBUTE            =    "attribute";
	public static final int INDEX_ATTRIBUTE             =       0;
	public static final String TAG_ATTRIBUTEGROUP       =    "attributeGroup";
	public static final int INDEX_ATTRIBUTEGROUP        =       1;
	public static final String TAG_ANYATTRIBUTE         =    "anyAttribute";
	public static final int INDEX_ANYATTRIBUTE          =       2;
	public static final String TAG_ANNOTATION           =    "annotation";
	public static final int INDEX_ANNOTATION            =       3;
	public static final String TAG_SIMPLETYPE           =    "simpleType";
	public static final int INDEX_SIMPLETYPE            =       4;
	public static final String TAG_COMPLEXTYPE          =    "complexType";
	public static final int INDEX_COMPLEXTYPE           =       5;
	public static final String TAG_IMPORT               =    "import";
	public static final int INDEX_IMPORT                =       6;
	public static final String TAG_INCLUDE              =    "include";
	public static final int INDEX_INCLUDE               =       7;
	public static final String TAG_COMPLEXCONTENT       =    "complexContent";
	public static final int INDEX_COMPLEXCONTENT        =       8;
	public static final String TAG_ELEMENT              =    "element";
	public static final int INDEX_ELEMENT               =       9;
	public static final String TAG_GROUP                =    "group";
	public static final int INDEX_GROUP                 =      10;
	public static final String TAG_SEQUENCE             =    "sequence";
	public static final int INDEX_SEQUENCE              =      11;
	public static final String TAG_ALL                  =    "all";
	public static final int INDEX_ALL                   =      12;
	public static final String TAG_CHOICE               =    "choice";
	public static final int INDEX_CHOICE                =      13;
	public static final String TAG_SIMPLECONTENT        =    "simpleContent";
	public static final int INDEX_SIMPLECONTENT         =      14;
	public static final String TAG_REDEFINE             =    "redefine";
	public static final int INDEX_REDEFINE              =      15;
	public static final String TAG_EXTENSION            =    "extension";
	public static final int INDEX_EXTENSION             =      16;
	public static final String TAG_RESTRICTION          =    "restriction";
	public static final int INDEX_RESTRICTION           =      17;
	public static final String TAG_LIST                 =    "list";
	public static final int INDEX_LIST                  =      18;
	public static final String TAG_UNION                =    "union";
	public static final int INDEX_UNION                 =      19;
	public static final String TAG_UNIQUE               =    "unique";
	public static final int INDEX_UNIQUE                =      20;
	public static final String TAG_KEY                  =    "key";
	public static final int INDEX_KEY                   =      21;
	public static final String TAG_KEYREF               =    "keyref";
	public static final int INDEX_KEYREF                =      22;
	public static final String TAG_ANY                  =    "any";
	public static final int INDEX_ANY                   =      23;
	public static final String TAG_SELECTOR             =    "selector";
	public static final int INDEX_SELECTOR              =      24;
	public static final String TAG_FIELD                =    "field";
	public static final int INDEX_FIELD                 =      25;
	public static final String TAG_SCHEMA               =    "schema";
	public static final int INDEX_SCHEMA                =      26;
	public static final String TAG_DOCUMENTATION        =    "documentation";
	/**
	 * Codes 27 and 30 are skipped here. No name maps to them, so nameMap.get(new Integer(27))
	 * returns null.
	 */
	public static final int INDEX_DOCUMENTATION         =      28;
	public static final String TAG_APPINFO              =    "appinfo";
	public static final int INDEX_APPINFO               =      29;
	public static final String TAG_NOTATION             =    "notation";
	public static final int INDEX_NOTATION              =      31;
	/**
	 * Facet codes 32 to 45 share one number space with the tag codes, because tagMap.putAll copies
	 * the facets in. A facet code equal to a tag code would overwrite that tag's reverse entry in
	 * nameMap.
	 */
	public static final String FACET_MININCLUSIVE       =    "minInclusive";
	public static final int INDEX_MININCLUSIVE          =      32;
	public static final String FACET_MINEXCLUSIVE       =    "minExclusive";
	public static final int INDEX_MINEXCLUSIVE          =      33;
	public static final String FACET_MAXINCLUSIVE       =    "maxInclusive";
	public static final int INDEX_MAXINCLUSIVE          =      34;
	public static final String FACET_MAXEXCLUSIVE       =    "maxExclusive";
	public static final int INDEX_MAXEXCLUSIVE          =      35;
	public static final String FACET_PATTERN            =    "pattern";
	public static final int INDEX_PATTERN               =      36;
	public static final String FACET_SCALE              =    "scale";
	public static final int INDEX_SCALE                 =      37;
	public static final String FACET_PRECISION          =    "precision";
	public static final int INDEX_PRECISION             =      38;
	public static final String FACET_LENGTH             =    "length";
	public static final int INDEX_LENGTH                =      39;
	public static final String FACET_MINLENGTH          =    "minLength";
	public static final int INDEX_MINLENGTH             =      40;	
	public static final String FACET_MAXLENGTH          =    "maxLength";
	public static final int INDEX_MAXLENGTH             =      41;
	public static final String FACET_ENUMERATION        =    "enumeration";
	public static final int INDEX_ENUMERATION           =      42;
	public static final String FACET_WHITESPACE         =    "whiteSpace";
	public static final int INDEX_WHITESPACE            =      43;
	public static final String FACET_FRACTIONDIGITS     =    "fractionDigits";
	public static final int INDEX_FRACTIONDIGITS        =      44;
	public static final String FACET_TOTALDIGITS        =    "totalDigits";
	public static final int INDEX_TOTALDIGITS           =      45;
	public static final String TAG_SUBSTITUTION         =    "substitution";
	/**
	 * "substitution" is put into tagMap after the facets are copied, so it appears in nameMap but
	 * not in facetMap.
	 */
	public static final int INDEX_SUBSTITUTION          =      63;
  /**
   * No map contains this code or any name for it. A map lookup of an unrecognized name returns
   * null, not 64, so callers must make that translation themselves.
   */
  public static final int INDEX_UNKNOWN               =      64;
	public static final String ATTRIB_TARGETNAMESPACE   =    "targetNamespace";
  /**
   * QName turns a null namespace URI into no namespace. These attribute QNames therefore equal
   * only attribute names written without a namespace, as schema attributes normally are, and never
   * a namespaced attribute with the same local part.
   */
  public static final QName  ATTRIB_QNAME_TARGETNAMESPACE = new QName(null, ATTRIB_TARGETNAMESPACE);
	/**
	 * Attribute codes run contiguously from 0 to 34 in their own map. They reuse the numbers of
	 * the tag codes without clashing, because attribMap and tagMap are separate.
	 */
	public static final int INDEX_ATTRIB_TARGETNAMESPACE =      0;
	public static final String ATTRIB_ABSTRACT           =    "abstract";
  public static final QName  ATTRIB_QNAME_ABSTRACT     = new QName(null, ATTRIB_ABSTRACT);
	public static final int INDEX_ATTRIB_ABSTRACT        =      1;
	public static final String ATTRIB_ATTR_FORM_DEFAULT  =    "attributeFormDefault";
  public static final QName  ATTRIB_QNAME_ATTR_FORM_DEFAULT = new QName(null, ATTRIB_ATTR_FORM_DEFAULT);
	public static final int INDEX_ATTRIB_ATTR_FORM_DEFAULT =    2;
	public static final String ATTRIB_BASE               =    "base";
  public static final QName  ATTRIB_QNAME_BASE         = new QName(null, ATTRIB_BASE);
	public static final int INDEX_ATTRIB_BASE            =      3;
	public static final String ATTRIB_BLOCK              =    "block";
  public static final QName  ATTRIB_QNAME_BLOCK        = new QName(null, ATTRIB_BLOCK);
	public static final int INDEX_ATTRIB_BLOCK           =      4;
	public static final String ATTRIB_BLOCKDEFAULT       =    "blockDefault";
  public static final QName  ATTRIB_QNAME_BLOCKDEFAULT = new QName(null, ATTRIB_BLOCKDEFAULT);
	public static final int INDEX_ATTRIB_BLOCKDEFAULT    =      5;
	public static final String ATTRIB_DEFAULT            =    "default";
  public static final QName  ATTRIB_QNAME_DEFAULT      = new QName(null, ATTRIB_DEFAULT);
	public static final int INDEX_ATTRIB_DEFAULT         =      6;
	public static final String ATTRIB_ELEM_FORM_DEFAULT  =    "elementFormDefault";
  public static final QName  ATTRIB_QNAME_ELEM_FORM_DEFAULT = new QName(null, ATTRIB_ELEM_FORM_DEFAULT);
	public static final int INDEX_ATTRIB_ELEM_FORM_DEFAULT =    7;
	public static final String ATTRIB_FINAL              =    "final";
  public static final QName  ATTRIB_QNAME_FINAL        = new QName(null, ATTRIB_FINAL);
	public static final int INDEX_ATTRIB_FINAL           =      8;
	public static final String ATTRIB_FIXED              =    "fixed";
  public static final QName ATTRIB_QNAME_FIXED         = new QName(null, ATTRIB_FIXED);
	public static final int INDEX_ATTRIB_FIXED           =      9;
	public static final String ATTRIB_FORM               =    "form";
  public static final QName  ATTRIB_QNAME_FORM         = new QName(null, ATTRIB_FORM);
	public static final int INDEX_ATTRIB_FORM            =      10;
	public static final String ATTRIB_FINALDEFAULT       =    "finalDefault";
  public static final QName  ATTRIB_QNAME_FINALDEFAULT = new QName(null, ATTRIB_FINALDEFAULT);
	public static final int INDEX_ATTRIB_FINALDEFAULT    =      11;
	public static final String ATTRIB_ID                 =    "id";
  public static final QName  ATTRIB_QNAME_ID           = new QName(null, ATTRIB_ID);
	public static final int INDEX_ATTRIB_ID              =      12;
	public static final String ATTRIB_LISTITEMTYPE       =    "itemType";
  public static final QName  ATTRIB_QNAME_LISTITEMTYPE = new QName(null, ATTRIB_LISTITEMTYPE);
	public static final int INDEX_ATTRIB_LISTITEMTYPE    =      13;
	public static final String ATTRIB_MINOCCURS          =    "minOccurs";
  public static final QName ATTRIB_QNAME_MINOCCURS     = new QName(null, ATTRIB_MINOCCURS);
	public static final int INDEX_ATTRIB_MINOCCURS       =      14;
	public static final String ATTRIB_MAXOCCURS          =    "maxOccurs";
  public static final QName  ATTRIB_QNAME_MAXOCCURS    = new QName(null, ATTRIB_MAXOCCURS);
	public static final int INDEX_ATTRIB_MAXOCCURS       =      15;
	public static final String ATTRIB_MIXED              =    "mixed";
  public static final QName  ATTRIB_QNAME_MIXED        = new QName(null, ATTRIB_MIXED);
	public static final int INDEX_ATTRIB_MIXED           =      16;
	public static final String ATTRIB_NAME               =    "name";
  public static final QName  ATTRIB_QNAME_NAME         = new QName(null, ATTRIB_NAME);
	public static final int INDEX_ATTRIB_NAME            =      17;
	public static final String ATTRIB_NAMESPACE          =    "namespace";
  public static final QName  ATTRIB_QNAME_NAMESPACE    = new QName(null, ATTRIB_NAMESPACE);
	public static final int INDEX_ATTRIB_NAMESPACE       =      18;
	public static final String ATTRIB_NILLABLE           =    "nillable";
  public static final QName  ATTRIB_QNAME_NILLABLE     = new QName(null, ATTRIB_NILLABLE);
	public static final int INDEX_ATTRIB_NILLABLE        =      19;
	/**
	 * "nullable" and "nillable" are two distinct names with separate codes, 20 and 19. A lookup
	 * finds only the exact spelling that was asked for.
	 */
	public static final String ATTRIB_NULLABLE           =    "nullable";
  public static final QName  ATTRIB_QNAME_NULLABLE     = new QName(null, ATTRIB_NULLABLE);
	public static final int INDEX_ATTRIB_NULLABLE        =      20;
	public static final String ATTRIB_PROCESSCONTENTS    =    "processContents";
  public static final QName  ATTRIB_QNAME_PROCESSCONTENTS  = new QName(null, ATTRIB_PROCESSCONTENTS);
	public static final int INDEX_ATTRIB_PROCESSCONTENTS =      21;
	public static final String ATTRIB_PUBLIC             =    "public";
  public static final QName ATTRIB_QNAME_PUBLIC        = new QName(null, ATTRIB_PUBLIC);
	public static final int INDEX_ATTRIB_PUBLIC          =      22;
	public static final String ATTRIB_REF                =    "ref";
  public static final QName  ATTRIB_QNAME_REF          = new QName(null, ATTRIB_REF);
	public static final int INDEX_ATTRIB_REF             =      23;
	public static final String ATTRIB_SCHEMALOCATION     =    "schemaLocation";
  public static final QName  ATTRIB_QNAME_SCHEMALOCATION = new QName(null, ATTRIB_SCHEMALOCATION);
	public static final int INDEX_ATTRIB_SCHEMALOCATION  =      24;
	public static final String ATTRIB_SOURCE             =    "source";
  public static final QName  ATTRIB_QNAME_SOURCE       = new QName(null, ATTRIB_SOURCE);
	public static final int INDEX_ATTRIB_SOURCE          =      25;
	public static final String ATTRIB_SUBSTITUTIONGROUP  =    "substitutionGroup";
  public static final QName  ATTRIB_QNAME_SUBSTITUTIONGROUP = new QName(null, ATTRIB_SUBSTITUTIONGROUP);
	public static final int INDEX_ATTRIB_SUBSTITUTIONGROUP =      26;
	public static final String ATTRIB_SYSTEM             =    "system";
  public static final QName ATTRIB_QNAME_SYSTEM        = new QName(null, ATTRIB_SYSTEM);
	public static final int INDEX_ATTRIB_SYSTEM          =      27;
	public static final String ATTRIB_TYPE               =    "type";
  public static final QName  ATTRIB_QNAME_TYPE         = new QName(null, ATTRIB_TYPE);
	public static final int INDEX_ATTRIB_TYPE            =      28;
	public static final String ATTRIB_USE                =    "use";
  public static final QName  ATTRIB_QNAME_USE          = new QName(null, ATTRIB_USE);
	public static final int INDEX_ATTRIB_USE             =      29;
	public static final String ATTRIB_VALUE              =    "value";
  public static final QName  ATTRIB_QNAME_VALUE        = new QName(null, ATTRIB_VALUE);
	public static final int INDEX_ATTRIB_VALUE           =      30;
	public static final String ATTRIB_XPATH              =    "xpath";
  public static final QName  ATTRIB_QNAME_XPATH        = new QName(null, ATTRIB_XPATH);
	public static final int INDEX_ATTRIB_XPATH           =      31;
	public static final String ATTRIB_REFER              =    "refer";
  public static final QName  ATTRIB_QNAME_REFER        = new QName(null, ATTRIB_REFER);
	public static final int INDEX_ATTRIB_REFER           =      32;
	public static final String ATTRIB_VERSION            =    "version";
  public static final QName  ATTRIB_QNAME_VERSION      = new QName(null, ATTRIB_VERSION);
	public static final int INDEX_ATTRIB_VERSION         =      33;	
	public static final String ATTRIB_MEMBERTYPES        =    "memberTypes";
	public static final QName  ATTRIB_QNAME_MEMBERTYPES  = new QName(null, ATTRIB_MEMBERTYPES);
	/**
	 * memberTypes has the highest attribute code. A new attribute should take 35 to keep the range
	 * contiguous, and it needs its own pair of puts into tmpAttribMap.
	 */
	public static final int INDEX_ATTRIB_MEMBERTYPES     =      34;




	/**
	 * Declared before the static block on purpose. Static initializers run in textual order, so a
	 * declaration placed after the block would leave this map null when the block fills it.
	 */
	private static final Map tmpUseMap = new HashMap();

	/**
	 * The three use values that have a string form. The codes match their order in useMap, for
	 * example "required" maps to 2.
	 */
	public static final String USE_OPTIONAL              =    "optional";
	public static final int INDEX_USE_OPTIONAL           =      0;
	public static final String USE_PROHIBITED            =    "prohibited";
	public static final int INDEX_USE_PROHIBITED         =      1;
	public static final String USE_REQUIRED              =    "required";
	public static final int INDEX_USE_REQUIRED           =      2;
	/**
	 * These three codes have no string and are never put into useMap. A lookup by string can
	 * return only 0, 1 or 2, and callers must supply these codes themselves.
	 */
	public static final int INDEX_USE_FIXED              =      3;
	public static final int INDEX_USE_DEFAULT            =      4;
	public static final int INDEX_USE_UNDEFINED          =      10;

	/**
	 * Blank final assigned at the end of the static block. Because the map is a read-only view, it
	 * would show the same entries if it were assigned before the puts.
	 */
	public static final Map useMap;

	static {
		// The read-only views are created before the maps are filled. Collections.unmodifiableMap
		// returns a view, not a copy, so the puts below still show through attribMap, facetMap and
		// nameMap.
		tagMap    = new HashMap();
		attribMap = Collections.unmodifiableMap(tmpAttribMap);
		facetMap  = Collections.unmodifiableMap(tmpMap);
		nameMap   = Collections.unmodifiableMap(tagMap);

		// Each pair of lines first maps the name to a new Integer, then reads that Integer back
		// and maps it to the name. For example, "attribute" maps to 0 and 0 maps back to
		// "attribute". Integer equality is by value, so any Integer holding 0 finds the name.
		tagMap.put(TAG_ATTRIBUTE,     new Integer(INDEX_ATTRIBUTE));
		tagMap.put(tagMap.get(TAG_ATTRIBUTE),(TAG_ATTRIBUTE));

		tagMap.put(TAG_ATTRIBUTEGROUP,new Integer(INDEX_ATTRIBUTEGROUP));
		tagMap.put(tagMap.get(TAG_ATTRIBUTEGROUP),(TAG_ATTRIBUTEGROUP));

		tagMap.put(TAG_ANYATTRIBUTE,  new Integer(INDEX_ANYATTRIBUTE));
		tagMap.put(tagMap.get(TAG_ANYATTRIBUTE),(TAG_ANYATTRIBUTE));

		tagMap.put(TAG_ANNOTATION,    new Integer(INDEX_ANNOTATION));
		tagMap.put(tagMap.get(TAG_ANNOTATION),(TAG_ANNOTATION));

		tagMap.put(TAG_SIMPLETYPE,    new Integer(INDEX_SIMPLETYPE));
		tagMap.put(tagMap.get(TAG_SIMPLETYPE),(TAG_SIMPLETYPE));

		tagMap.put(TAG_COMPLEXTYPE,   new Integer(INDEX_COMPLEXTYPE));
		tagMap.put(tagMap.get(TAG_COMPLEXTYPE),(TAG_COMPLEXTYPE));

		tagMap.put(TAG_IMPORT,        new Integer(INDEX_IMPORT));
		tagMap.put(tagMap.get(TAG_IMPORT),(TAG_IMPORT));

		tagMap.put(TAG_INCLUDE,       new Integer(INDEX_INCLUDE));
		tagMap.put(tagMap.get(TAG_INCLUDE),(TAG_INCLUDE));

		tagMap.put(TAG_COMPLEXCONTENT,new Integer(INDEX_COMPLEXCONTENT));
		tagMap.put(tagMap.get(TAG_COMPLEXCONTENT),(TAG_COMPLEXCONTENT));

		tagMap.put(TAG_ELEMENT,       new Integer(INDEX_ELEMENT));
		tagMap.put(tagMap.get(TAG_ELEMENT),(TAG_ELEMENT));

		tagMap.put(TAG_GROUP,         new Integer(INDEX_GROUP));
		tagMap.put(tagMap.get(TAG_GROUP),(TAG_GROUP));

		tagMap.put(TAG_SEQUENCE,      new Integer(INDEX_SEQUENCE));
		tagMap.put(tagMap.get(TAG_SEQUENCE),(TAG_SEQUENCE));

		tagMap.put(TAG_ALL,           new Integer(INDEX_ALL));
		tagMap.put(tagMap.get(TAG_ALL),(TAG_ALL));

		tagMap.put(TAG_CHOICE,        new Integer(INDEX_CHOICE));
		tagMap.put(tagMap.get(TAG_CHOICE),(TAG_CHOICE));

		tagMap.put(TAG_SIMPLECONTENT, new Integer(INDEX_SIMPLECONTENT));
		tagMap.put(tagMap.get(TAG_SIMPLECONTENT),(TAG_SIMPLECONTENT));

		tagMap.put(TAG_REDEFINE,      new Integer(INDEX_REDEFINE));
		tagMap.put(tagMap.get(TAG_REDEFINE),(TAG_REDEFINE));

		tagMap.put(TAG_EXTENSION,     new Integer(INDEX_EXTENSION));
		tagMap.put(tagMap.get(TAG_EXTENSION),(TAG_EXTENSION));

		tagMap.put(TAG_RESTRICTION,   new Integer(INDEX_RESTRICTION));
		tagMap.put(tagMap.get(TAG_RESTRICTION),(TAG_RESTRICTION));

		tagMap.put(TAG_LIST,          new Integer(INDEX_LIST));
		tagMap.put(tagMap.get(TAG_LIST),(TAG_LIST));

		tagMap.put(TAG_UNION,         new Integer(INDEX_UNION));
		tagMap.put(tagMap.get(TAG_UNION),(TAG_UNION));

		tagMap.put(TAG_UNIQUE,        new Integer(INDEX_UNIQUE));
		tagMap.put(tagMap.get(TAG_UNIQUE),(TAG_UNIQUE));

		tagMap.put(TAG_KEY,           new Integer(INDEX_KEY));
		tagMap.put(tagMap.get(TAG_KEY),(TAG_KEY));

		tagMap.put(TAG_KEYREF,        new Integer(INDEX_KEYREF));
		tagMap.put(tagMap.get(TAG_KEYREF),(TAG_KEYREF));

		tagMap.put(TAG_ANY,           new Integer(INDEX_ANY));
		tagMap.put(tagMap.get(TAG_ANY),(TAG_ANY));

		tagMap.put(TAG_SELECTOR,      new Integer(INDEX_SELECTOR));
		tagMap.put(tagMap.get(TAG_SELECTOR),(TAG_SELECTOR));

		tagMap.put(TAG_FIELD,         new Integer(INDEX_FIELD));
		tagMap.put(tagMap.get(TAG_FIELD),(TAG_FIELD));

		tagMap.put(TAG_SCHEMA,        new Integer(INDEX_SCHEMA));
		tagMap.put(tagMap.get(TAG_SCHEMA),(TAG_SCHEMA));

		tagMap.put(TAG_DOCUMENTATION, new Integer(INDEX_DOCUMENTATION));
		tagMap.put(tagMap.get(TAG_DOCUMENTATION),(TAG_DOCUMENTATION));

		tagMap.put(TAG_APPINFO,       new Integer(INDEX_APPINFO));
		tagMap.put(tagMap.get(TAG_APPINFO),(TAG_APPINFO));

		tagMap.put(TAG_NOTATION,      new Integer(INDEX_NOTATION));
		tagMap.put(tagMap.get(TAG_NOTATION),(TAG_NOTATION));

		// Facets go into tmpMap rather than tagMap, so facetMap holds them alone. Each name still
		// gets the same two-way pair as the tags.
		tmpMap.put(FACET_MININCLUSIVE,new Integer(INDEX_MININCLUSIVE));
		tmpMap.put(tmpMap.get(FACET_MININCLUSIVE),(FACET_MININCLUSIVE));

		tmpMap.put(FACET_MINEXCLUSIVE,new Integer(INDEX_MINEXCLUSIVE));
		tmpMap.put(tmpMap.get(FACET_MINEXCLUSIVE),(FACET_MINEXCLUSIVE));

		tmpMap.put(FACET_MAXINCLUSIVE,new Integer(INDEX_MAXINCLUSIVE));
		tmpMap.put(tmpMap.get(FACET_MAXINCLUSIVE),(FACET_MAXINCLUSIVE));

		tmpMap.put(FACET_MAXEXCLUSIVE,new Integer(INDEX_MAXEXCLUSIVE));
		tmpMap.put(tmpMap.get(FACET_MAXEXCLUSIVE),(FACET_MAXEXCLUSIVE));

		tmpMap.put(FACET_PATTERN,       new Integer(INDEX_PATTERN));
		tmpMap.put(tmpMap.get(FACET_PATTERN),(FACET_PATTERN));

		tmpMap.put(FACET_SCALE,         new Integer(INDEX_SCALE));
		tmpMap.put(tmpMap.get(FACET_SCALE),(FACET_SCALE));

		tmpMap.put(FACET_PRECISION,     new Integer(INDEX_PRECISION));
		tmpMap.put(tmpMap.get(FACET_PRECISION),(FACET_PRECISION));

		tmpMap.put(FACET_LENGTH,        new Integer(INDEX_LENGTH));
		tmpMap.put(tmpMap.get(FACET_LENGTH),(FACET_LENGTH));

		tmpMap.put(FACET_MINLENGTH,     new Integer(INDEX_MINLENGTH));
		tmpMap.put(tmpMap.get(FACET_MINLENGTH),(FACET_MINLENGTH));

		tmpMap.put(FACET_MAXLENGTH,     new Integer(INDEX_MAXLENGTH));
		tmpMap.put(tmpMap.get(FACET_MAXLENGTH),(FACET_MAXLENGTH));

		tmpMap.put(FACET_ENUMERATION,   new Integer(INDEX_ENUMERATION));
		tmpMap.put(tmpMap.get(FACET_ENUMERATION),(FACET_ENUMERATION));

		tmpMap.put(FACET_WHITESPACE,    new Integer(INDEX_WHITESPACE));
		tmpMap.put(tmpMap.get(FACET_WHITESPACE),(FACET_WHITESPACE));

		tmpMap.put(FACET_FRACTIONDIGITS,new Integer(INDEX_FRACTIONDIGITS));
		tmpMap.put(tmpMap.get(FACET_FRACTIONDIGITS),(FACET_FRACTIONDIGITS));

		tmpMap.put(FACET_TOTALDIGITS,   new Integer(INDEX_TOTALDIGITS));
		tmpMap.put(tmpMap.get(FACET_TOTALDIGITS),(FACET_TOTALDIGITS));

		// putAll copies the entries present at this moment. A facet added to tmpMap after this
		// line would appear in facetMap but not in nameMap.
		tagMap.putAll(tmpMap);

		// Added after the copy, so "substitution" and code 63 exist only in tagMap.
		tagMap.put(TAG_SUBSTITUTION,    new Integer(INDEX_SUBSTITUTION));
		tagMap.put(tagMap.get(TAG_SUBSTITUTION), (TAG_SUBSTITUTION));

		//attributes
		tmpAttribMap.put(ATTRIB_TARGETNAMESPACE, new Integer(INDEX_ATTRIB_TARGETNAMESPACE));
		// Attribute entries follow the same two-way pattern in their own map. This keeps codes 0
		// to 34 apart from the tag codes that use the same numbers.
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_TARGETNAMESPACE), (ATTRIB_TARGETNAMESPACE));

		tmpAttribMap.put(ATTRIB_ABSTRACT, new Integer(INDEX_ATTRIB_ABSTRACT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_ABSTRACT), (ATTRIB_ABSTRACT));

		tmpAttribMap.put(ATTRIB_ATTR_FORM_DEFAULT, new Integer(INDEX_ATTRIB_ATTR_FORM_DEFAULT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_ATTR_FORM_DEFAULT), (ATTRIB_ATTR_FORM_DEFAULT));

		tmpAttribMap.put(ATTRIB_BASE, new Integer(INDEX_ATTRIB_BASE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_BASE), (ATTRIB_BASE));

		tmpAttribMap.put(ATTRIB_BLOCK, new Integer(INDEX_ATTRIB_BLOCK));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_BLOCK), (ATTRIB_BLOCK));

		tmpAttribMap.put(ATTRIB_BLOCKDEFAULT, new Integer(INDEX_ATTRIB_BLOCKDEFAULT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_BLOCKDEFAULT), (ATTRIB_BLOCKDEFAULT));

		tmpAttribMap.put(ATTRIB_DEFAULT, new Integer(INDEX_ATTRIB_DEFAULT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_DEFAULT), (ATTRIB_DEFAULT));

		tmpAttribMap.put(ATTRIB_ELEM_FORM_DEFAULT, new Integer(INDEX_ATTRIB_ELEM_FORM_DEFAULT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_ELEM_FORM_DEFAULT), (ATTRIB_ELEM_FORM_DEFAULT));

		tmpAttribMap.put(ATTRIB_FINAL, new Integer(INDEX_ATTRIB_FINAL));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_FINAL), (ATTRIB_FINAL));

		tmpAttribMap.put(ATTRIB_FIXED, new Integer(INDEX_ATTRIB_FIXED));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_FIXED), (ATTRIB_FIXED));

		tmpAttribMap.put(ATTRIB_FORM, new Integer(INDEX_ATTRIB_FORM));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_FORM), (ATTRIB_FORM));

		tmpAttribMap.put(ATTRIB_FINALDEFAULT, new Integer(INDEX_ATTRIB_FINALDEFAULT));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_FINALDEFAULT), (ATTRIB_FINALDEFAULT));

		tmpAttribMap.put(ATTRIB_ID, new Integer(INDEX_ATTRIB_ID));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_ID), (ATTRIB_ID));

		tmpAttribMap.put(ATTRIB_LISTITEMTYPE, new Integer(INDEX_ATTRIB_LISTITEMTYPE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_LISTITEMTYPE), (ATTRIB_LISTITEMTYPE));

		tmpAttribMap.put(ATTRIB_MINOCCURS, new Integer(INDEX_ATTRIB_MINOCCURS));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_MINOCCURS), (ATTRIB_MINOCCURS));

		tmpAttribMap.put(ATTRIB_MAXOCCURS, new Integer(INDEX_ATTRIB_MAXOCCURS));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_MAXOCCURS), (ATTRIB_MAXOCCURS));

		tmpAttribMap.put(ATTRIB_MIXED, new Integer(INDEX_ATTRIB_MIXED));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_MIXED), (ATTRIB_MIXED));

		tmpAttribMap.put(ATTRIB_NAME, new Integer(INDEX_ATTRIB_NAME));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_NAME), (ATTRIB_NAME));

		tmpAttribMap.put(ATTRIB_NAMESPACE, new Integer(INDEX_ATTRIB_NAMESPACE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_NAMESPACE), (ATTRIB_NAMESPACE));

		tmpAttribMap.put(ATTRIB_NILLABLE, new Integer(INDEX_ATTRIB_NILLABLE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_NILLABLE), (ATTRIB_NILLABLE));

		tmpAttribMap.put(ATTRIB_NULLABLE, new Integer(INDEX_ATTRIB_NULLABLE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_NULLABLE), (ATTRIB_NULLABLE));

		tmpAttribMap.put(ATTRIB_PROCESSCONTENTS, new Integer(INDEX_ATTRIB_PROCESSCONTENTS));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_PROCESSCONTENTS), (ATTRIB_PROCESSCONTENTS));

		tmpAttribMap.put(ATTRIB_PUBLIC, new Integer(INDEX_ATTRIB_PUBLIC));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_PUBLIC), (ATTRIB_PUBLIC));

		tmpAttribMap.put(ATTRIB_REF, new Integer(INDEX_ATTRIB_REF));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_REF), (ATTRIB_REF));

		tmpAttribMap.put(ATTRIB_SCHEMALOCATION, new Integer(INDEX_ATTRIB_SCHEMALOCATION));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_SCHEMALOCATION), (ATTRIB_SCHEMALOCATION));

		tmpAttribMap.put(ATTRIB_SOURCE, new Integer(INDEX_ATTRIB_SOURCE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_SOURCE), (ATTRIB_SOURCE));

		tmpAttribMap.put(ATTRIB_SUBSTITUTIONGROUP, new Integer(INDEX_ATTRIB_SUBSTITUTIONGROUP));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_SUBSTITUTIONGROUP), (ATTRIB_SUBSTITUTIONGROUP));

		tmpAttribMap.put(ATTRIB_SYSTEM, new Integer(INDEX_ATTRIB_SYSTEM));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_SYSTEM), (ATTRIB_SYSTEM));

		tmpAttribMap.put(ATTRIB_TYPE, new Integer(INDEX_ATTRIB_TYPE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_TYPE), (ATTRIB_TYPE));

		tmpAttribMap.put(ATTRIB_USE, new Integer(INDEX_ATTRIB_USE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_USE), (ATTRIB_USE));

		tmpAttribMap.put(ATTRIB_VALUE, new Integer(INDEX_ATTRIB_VALUE));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_VALUE), (ATTRIB_VALUE));

		tmpAttribMap.put(ATTRIB_XPATH, new Integer(INDEX_ATTRIB_XPATH));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_XPATH), (ATTRIB_XPATH));

		tmpAttribMap.put(ATTRIB_REFER, new Integer(INDEX_ATTRIB_REFER));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_REFER), (ATTRIB_REFER));

		tmpAttribMap.put(ATTRIB_VERSION, new Integer(INDEX_ATTRIB_VERSION));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_VERSION), (ATTRIB_VERSION));

		tmpAttribMap.put(ATTRIB_MEMBERTYPES, new Integer(INDEX_ATTRIB_MEMBERTYPES));
		tmpAttribMap.put(tmpAttribMap.get(ATTRIB_MEMBERTYPES), (ATTRIB_MEMBERTYPES));

		//attribute use values
		tmpUseMap.put(USE_OPTIONAL,    new Integer(INDEX_USE_OPTIONAL));
		// Only three use values are mapped, giving six entries in all. The fixed, default and
		// undefined codes stay outside the map.
		tmpUseMap.put(tmpUseMap.get(USE_OPTIONAL), (USE_OPTIONAL));

		tmpUseMap.put(USE_PROHIBITED,    new Integer(INDEX_USE_PROHIBITED));
		tmpUseMap.put(tmpUseMap.get(USE_PROHIBITED), (USE_PROHIBITED));

		tmpUseMap.put(USE_REQUIRED,    new Integer(INDEX_USE_REQUIRED));
		tmpUseMap.put(tmpUseMap.get(USE_REQUIRED), (USE_REQUIRED));

		// Wrapping happens last. After this point no code in the class writes to tmpUseMap.
		useMap = Collections.unmodifiableMap(tmpUseMap);

	}

	/**
	 * Every FINAL_ string repeats an existing string: "#all" matches ATTRIB_VALUE_ALL, and the
	 * other five match the tags of the same name. A lookup of "restriction" in nameMap therefore
	 * returns the tag code 17, not a final-related value.
	 */
	public final static String FINAL_ALL            =     "#all";
	public final static String FINAL_RESTRICTION    =     "restriction";
	public final static String FINAL_EXTENSION      =     "extension";
	public final static String FINAL_LIST           =     "list";
	public final static String FINAL_UNION          =     "union";
	public final static String FINAL_SUBSTITUTION   =     "substitution";

	/**
	 * The masks are compile-time long constants, so they are inlined into code that uses them.
	 * Changing a value requires recompiling those callers.
	 */
	public static final long MASK_BLOCK_ALL             =
			-9223372036854579200L
			;

	public static final long MASK_FINAL_SIMPLETYPE_ALL  =
			917504L
			;

	public static final long MASK_FINAL_COMPLEXTYPE_ALL =
			196608L
			;

	/**
	 * Defined as the complex-type mask, so any change to MASK_FINAL_COMPLEXTYPE_ALL changes this
	 * value as well.
	 */
	public static final long MASK_FINAL_ELEMENT_ALL     =
			MASK_FINAL_COMPLEXTYPE_ALL
			;

	public static final long MASK_FINAL_SCHEMA_ALL      =
			-9223372036853792768L
			;

	/**
	 * CONTENT_ANYTHING is -1, which in a two's-complement long has every bit set. CONTENT_NONE has
	 * no bit set.
	 */
	public static final long CONTENT_NONE               =       0;
	public static final long CONTENT_ANYTHING           =     -1;
	public static final long CONTENT_INCLUDE            =       8L;

}
