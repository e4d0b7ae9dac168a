/*
 * Converts values in both directions between the CCValue form and org.omg.CORBA.Any. The public
 * toInstanceValue and toRepresentation methods check their input and fetch the CORBA stub factory
 * from the shared ApplicationStubFactory. They then hand off to createAny or createCCValue.
 * createAny chooses an insert call by looking up the CCValue's Java type name in nameToIdMap;
 * names not in the map are loaded with the request application's class loader and inserted through
 * a stub helper. createCCValue reads the Any's typecode kind, extracts a boxed value, and records
 * the Java class found by getJavaType, which resolves constructed types through idToSchemaName and
 * the schema type registry.
 */
package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.FixedHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;

/**
 * Helper class for converting from an org.omg.CORBA.Any
 * to/from a CCValue.
 */
public class CorbaAnyHelper implements CCValueHelper {

    // debug module for this class
    public static final String MODULE =
            "common.ccvalue.corba.helpers.CorbaAnyHelper";

    // debug flag
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    // the logger
    protected static final Logger logger = LogControl.getLogger(MODULE);

    // fixed prefix of CORBA repository ids
    private static final String REPOSITORYID_PREFIX = "IDL:";

    // the application stub factory
    private static final ApplicationStubFactory appfactory =
            ApplicationStubFactory.getInstance();

    // the schema type registry
    private static final SchemaTypeRegistry registry =
            SchemaTypeRegistry.getInstance();

    // java type ids
    private static final int OTHER_ID = -1;
    /**
     * NULL_ID is what getTypeId returns for a null type name, and OTHER_ID is what it returns for
     * any name missing from nameToIdMap; the remaining ids each select one insert branch in
     * createAny.
     */
    private static final int NULL_ID = 0;
    private static final int BYTE_ID = 1;
    private static final int BOOLEAN_ID = 2;
    private static final int CHAR_ID = 3;
    private static final int DOUBLE_ID = 4;
    private static final int FLOAT_ID = 5;
    private static final int INT_ID = 6;
    private static final int LONG_ID = 7;
    private static final int SHORT_ID = 8;
    private static final int STRING_ID = 9;
    private static final int BIGDECIMAL_ID = 10;
    private static final int ANY_ID = 11;
    private static final int CORBA_OBJECT_ID = 12;

    // map of java type names to ids
    private static final Map nameToIdMap;

    // static initializer
    static {

      // Keys must be fully qualified class names exactly as getJavaTypeName returns them; a
      // primitive name such as "int" is absent, so it becomes OTHER_ID and createAny then tries to
      // load it as a class.
      Map _tempMap = new HashMap();

      // prepare and store immutable map
      //
      _tempMap.put("java.lang.Byte", new Integer(BYTE_ID));
      _tempMap.put("java.lang.Boolean", new Integer(BOOLEAN_ID));
      _tempMap.put("java.lang.Character", new Integer(CHAR_ID));
      _tempMap.put("java.lang.Double", new Integer(DOUBLE_ID));
      _tempMap.put("java.lang.Float", new Integer(FLOAT_ID));
      _tempMap.put("java.lang.Integer", new Integer(INT_ID));
      _tempMap.put("java.lang.Long", new Integer(LONG_ID));
      _tempMap.put("java.lang.Short", new Integer(SHORT_ID));
      _tempMap.put("java.lang.String", new Integer(STRING_ID));
      _tempMap.put("java.math.BigDecimal", new Integer(BIGDECIMAL_ID));

      // Mapping the CORBA types here sends nested Anys and object references to insert_any and
      // insert_Object instead of the stub helper lookup used for OTHER_ID.
      _tempMap.put("org.omg.CORBA.Any", new Integer(ANY_ID));
      _tempMap.put("org.omg.CORBA.Object", new Integer(CORBA_OBJECT_ID));

      // Once class initialization finishes, this static map cannot be modified.
      nameToIdMap = Collections.unmodifiableMap(_tempMap);
    }

    /**
     * Constructs a CorbaAnyHelper instance.
     */
    public CorbaAnyHelper() {
    }

    /**
     * Returns a org.omg.CORBA.Any from the given CCValue
     */
    public Object toInstanceValue(Class cls, CCValue ccvalue)
            throws CCValueException {
        // The check compares classes by identity, so a subclass of Any passed as cls is rejected
        // as well.
        if (cls != Any.class)
            throw new CCValueException("can only get org.omg.CORBA.Any instances");

        // A null factory means the current request has no CORBA stub factory, so a conversion
        // cannot be attempted.
        CorbaStubFactory stubfactory = appfactory.getFactory();
        if (stubfactory == null) {
            throw new CCValueException("no corba stub factory exists for this request");
        }
        return createAny(ccvalue, stubfactory);
    }

    /**
     * Returns a CCValue representation for a org.omg.CORBA.Any
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
            throws CCValueException {
        // instanceof is false for null, so a null instance is rejected here with the same
        // exception.
        if (!(instance instanceof Any)) {
            throw new CCValueException("can only represent org.omg.CORBA.Any instances");
        }
        Any any = (Any)instance;
        CorbaStubFactory stubfactory = appfactory.getFactory();
        if (stubfactory == null) {
            throw new CCValueException("no corba stub factory exists for this request");
        }
        // The Any's typecode determines both the extracted value and the Java type name recorded
        // on the result.
        CCValue ccvalue = createCCValue(any, stubfactory, provider);
        if (DEBUG.getDebugLevel() > 3) {
            logger.debug("returning CCValue from toRepresentation " + ccvalue);
        }
        return ccvalue;
    }

    /**
   * Given a CCValue, creates the corresponding org.omg.CORBA.Any.
   */

    private static Any createAny(CCValue ccvalue, CorbaStubFactory stubfactory)
            throws CCValueException {

        if (DEBUG.getDebugLevel() > 3)
            logger.debug("creating Any from CCValue [" + ccvalue + "].");

        // get the java type name and id
        String javaTypeName = ccvalue.getJavaTypeName();
        // A null name gives NULL_ID and an unmapped name gives OTHER_ID, and those two cases drive
        // the special branches below.
        int javaTypeId = getTypeId(javaTypeName);

        // get a representation of the ccvalue
        Object value = null;
        // For OTHER_ID the generic getValue is skipped, because the OTHER_ID branch gets the value
        // with getValueAs once it has loaded the target class.
        if (javaTypeId != OTHER_ID) {
            value = ccvalue.getValue();
        }

        // create a non-initialized Any
        Any any = ORB.init().create_any();

        // set the value in the any
        switch (javaTypeId) {
            // The Any stays as create_any returned it, with no value inserted.
            case NULL_ID: {
                break; // do nothing - the default behaviour
            }
            case BYTE_ID: {
                // Each cast depends on getValue returning the boxed type named by the Java type
                // name; a mismatch throws ClassCastException, which this method does not catch.
                byte byteValue = ((Byte) value).byteValue();
                any.insert_octet(byteValue);
                break;
            }
            case BOOLEAN_ID: {
                boolean booleanValue = ((Boolean) value).booleanValue();
                any.insert_boolean(booleanValue);
                break;
            }
            // Java char is always inserted as a wide char and String as a wide string; on the way
            // back both char and wchar map to Character, and both string and wstring map to
            // String.
            case CHAR_ID: {
                char charValue = ((Character) value).charValue();
                any.insert_wchar(charValue);
                break;
            }
            case DOUBLE_ID: {
                double doubleValue = ((Double) value).doubleValue();
                any.insert_double(doubleValue);
                break;
            }
            case FLOAT_ID: {
                float floatValue = ((Float) value).floatValue();
                any.insert_float(floatValue);
                break;
            }
            // Java int goes to IDL long and Java long goes to IDL long long, which matches
            // getJavaType mapping tk_long to Integer and tk_longlong to Long.
            case INT_ID: {
                int intValue = ((Integer) value).intValue();
                any.insert_long(intValue);
                break;
            }
            case LONG_ID: {
                long longValue = ((Long) value).longValue();
                any.insert_longlong(longValue);
                break;
            }
            case SHORT_ID: {
                short shortValue = ((Short) value).shortValue();
                any.insert_short(shortValue);
                break;
            }
            case STRING_ID: {
                any.insert_wstring((String) value);
                break;
            }
            case BIGDECIMAL_ID: {
                // The fixed typecode is built from the BigDecimal value itself through a
                // FixedHolder, so its digits and scale follow the value being inserted.
                any.insert_fixed((BigDecimal) value, new FixedHolder((BigDecimal) value)._type());
                break;
            }
            case ANY_ID: {
                any.insert_any((Any) value);
                break;
            }
            case CORBA_OBJECT_ID: {
                any.insert_Object((org.omg.CORBA.Object) value);
                break;
            }
            // The class is loaded with the request application's loader and initialized, then the
            // value is converted to that class (a Helper class marks a CORBA array, which the
            // array helper builds). A missing loader or class ends in CCValueException.
            case OTHER_ID: {

                // try to load a class representing the java type of the any
                Class javaType = null;
                // This try only handles ClassNotFoundException; the missing-loader
                // CCValueException and any exception from the conversion pass straight through.
                try {
                    ClassLoader loader = appfactory.getLoader();
                    if (loader == null) {
                        throw new CCValueException("no class loader for request application");
                    }
                    // Passing true runs the class's static initializers when it is loaded with the
                    // application's loader.
                    javaType = Class.forName(javaTypeName, true, loader);
                    value = CorbaStubFactory.isHelper(javaType) ? new CorbaArrayHelper().toInstanceValue(javaType, ccvalue)
                            : ccvalue.getValueAs(javaType);
                } catch (ClassNotFoundException cnfe) {

                    logger.error("loading stub class", cnfe);
                    throw new CCValueException(cnfe.toString());
                }

                // a stub helper or IDL entity - insert using the stub helper
                if (CorbaStubFactory.isHelper(javaType) ||
                        implementsInterface(javaType, org.omg.CORBA.portable.IDLEntity.class)) {
                    // Only stub helpers and classes that directly implement IDLEntity are
                    // inserted; any other loaded class leaves the Any without a value, even though
                    // value was converted.
                    try {
                        stubfactory.getHelper(javaType).insert(any, value);
                    } catch (CorbaStubException cse) {

                        // The CorbaStubException is unwrapped, so both the log and the new
                        // exception carry the nested cause.
                        logger.error("while trying to insert using the stub helper for "
                                        + javaType, cse.getNestedException());
                        throw new CCValueException(cse.getNestedException().toString());
                    } catch (ClassCastException cce) {
                        logger.error("while trying to insert using the stub helper for "
                                        + javaType, cce);
                        throw new CCValueException(cce.toString());
                    }
                }
                break;
            }
            default: {
                throw new CCValueException("can't convert Any with value type: " +
                        javaTypeName);
            }
        }

        // what have we just created?
        if (DEBUG.getDebugLevel() > 3)
            logger.debug("created Any [" + any + "] from value [" + value + "].");

        // For NULL_ID the returned Any is the one create_any produced, with nothing inserted.
        return any;
    }

    /**
     * Only the interfaces declared directly on type are checked, not those of its superclasses or
     * superinterfaces; a class whose superclass implements IDLEntity gives false.
     */
    private static boolean implementsInterface(Class type, Class iface) {
        Class[] ifaces = type.getInterfaces();
        for (int i = 0; i < ifaces.length; i++) {
            if (ifaces[i] == iface) return true;
        }
        return false;
    }

    /**
   * Given an org.omg.CORBA.Any and the request corba stub factory, creates a
   * CCValue.
   */
    private static CCValue createCCValue(Any any, CorbaStubFactory stubfactory,
                                         CCValueProvider provider)
            throws CCValueException {

        // The Java type is worked out before extraction because the constructed-type branches need
        // that class to find their stub helper.
        if (DEBUG.getDebugLevel() > 3)
            logger.debug("creating CCValue from Any [" + any + "].");

        // convert the any
        Object value = null;

        // what java type does this map to?
        Class javaType = getJavaType(any);

        // extract the value from the any, and on failure - quit!
        try {
            // kind().value() gives the int that is matched against the TCKind._tk_ constants.
            int corbaType = any.type().kind().value();

            switch (corbaType) {
                case TCKind._tk_null:
                    break;
                case TCKind._tk_short:
                    // The signed and unsigned kinds share one box, and extract_ushort returns a
                    // Java short, so a ushort of 65535 is stored as Short -1; ulong and ulonglong
                    // behave the same way with Integer and Long.
                    value = new Short(any.extract_short());
                    break;
                case TCKind._tk_ushort:
                    value = new Short(any.extract_ushort());
                    break;
                case TCKind._tk_long:
                    value = new Integer(any.extract_long());
                    break;
                case TCKind._tk_ulong:
                    value = new Integer(any.extract_ulong());
                    break;
                case TCKind._tk_float:
                    value = new Float(any.extract_float());
                    break;
                case TCKind._tk_double:
                case TCKind._tk_longdouble:
                    // Both double and long double kinds are read with extract_double and boxed as
                    // Double.
                    value = new Double(any.extract_double());
                    break;
                case TCKind._tk_boolean:
                    value = new Boolean(any.extract_boolean());
                    break;
                case TCKind._tk_char:
                    value = new Character(any.extract_char());
                    break;
                case TCKind._tk_octet:
                    value = new Byte(any.extract_octet());
                    break;
                case TCKind._tk_any:
                    value = any.extract_any();
                    break;
                case TCKind._tk_TypeCode:
                    value = any.extract_TypeCode();
                    break;
                case TCKind._tk_Principal:
                    value = any.extract_Principal();
                    break;
                case TCKind._tk_objref:
                    value = any.extract_Object();
                    break;
                case TCKind._tk_struct:
                case TCKind._tk_union:
                case TCKind._tk_enum:
                case TCKind._tk_sequence:
                case TCKind._tk_array:
                case TCKind._tk_alias:
                case TCKind._tk_except:
                    // Constructed types are extracted by the stub helper for the class that
                    // getJavaType loaded from the repository id.
                    try {
                        value = stubfactory.getHelper(javaType).extract(any);
                    } catch (CorbaStubException cse) {
                        logger.error("trying to extract from Any: " + javaType, cse.getNestedException());
                        throw new CCValueException(cse.getNestedException().toString());
                    }
                    break;
                case TCKind._tk_string:
                    value = any.extract_string();
                    break;
                case TCKind._tk_longlong:
                    value = new Long(any.extract_longlong());
                    break;
                case TCKind._tk_ulonglong:
                    value = new Long(any.extract_ulonglong());
                    break;
                case TCKind._tk_wchar:
                    value = new Character(any.extract_wchar());
                    break;
                case TCKind._tk_wstring:
                    value = any.extract_wstring();
                    break;
                case TCKind._tk_value:
                    value = any.extract_Value();
                    break;
                case TCKind._tk_fixed:
                    value = any.extract_fixed();
                    break;
                // The try is there only because TypeCode.name() declares BadKind; the
                // CCValueException thrown inside it is not caught by that handler and propagates.
                default: {
                    try {
                        logger.debug("type not supported: " + any.type().name());
                        throw new CCValueException("type not supported: " + any.type().name());
                    } catch (BadKind bk) {
                        logger.error("getting Any value type name", bk);
                        throw new CCValueException(bk.toString());
                    }
                }
            }
        } catch (BAD_OPERATION bo) {

            // BAD_OPERATION arises when an extract call does not match the Any's actual content;
            // it is reported as an unsupported type named by the typecode.
            try {
                // name() throws BadKind for typecode kinds that carry no name, such as basic
                // types, so a failed tk_long extraction ends up as a CCValueException holding the
                // BadKind text.
                String name = any.type().name();
                logger.error("while extracting Any value of type: " +
                        name, bo);
                throw new CCValueException("type not supported: " + name);
            } catch (BadKind bk) {

                logger.error("getting Any value type name", bk);
                throw new CCValueException(bk.toString());
            }
        }

        // what have I just created?
        if (DEBUG.getDebugLevel() > 3)
            logger.debug("created CCValue [" + value + "] from Any [" + any + "].");

        // The recorded Java type name lets toInstanceValue choose the same insert path later; for
        // tk_null both value and name are null.
        CCValue result = CCValueFactory.getCCValue(null, value, provider);
        result.setJavaTypeName(javaType == null ? null : javaType.getName());

        return result;

    }


    /**
   * Returns the java type for the org.omg.CORBA.Any, determined from
   * the Any's typecode.
   */
    private static Class getJavaType(Any any)
            throws CCValueException {
        // The Any's own typecode is passed in.
        return getJavaType(any, any.type());
    }

    /**
   * Returns the java type for the given typecode for an
   * org.omg.CORBA.Any.
   */
    private static Class getJavaType(Any any, TypeCode typeCode)
            throws CCValueException {

        if (DEBUG.getDebugLevel() > 3)
            logger.debug("finding type of Any [" + any + "].");

        // the type to return
        Class type = null;

        // get the corba type
        int kind = typeCode.kind().value();

        // the case statement
        switch (kind) {
            // tk_null leaves type null, which createCCValue records as a null Java type name.
            case TCKind._tk_null:
                break;
            // Unsigned kinds map to the same classes as their signed counterparts, matching the
            // extraction in createCCValue.
            case TCKind._tk_short:
            case TCKind._tk_ushort:
                type = Short.class;
                break;
            case TCKind._tk_long:
            case TCKind._tk_ulong:
                type = Integer.class;
                break;
            case TCKind._tk_float:
                type = Float.class;
                break;
            case TCKind._tk_double:
            case TCKind._tk_longdouble:
                type = Double.class;
                break;
            case TCKind._tk_boolean:
                type = Boolean.class;
                break;
            case TCKind._tk_char:
            case TCKind._tk_wchar:
                type = Character.class;
                break;
            case TCKind._tk_octet:
                type = Byte.class;
                break;
            // Constructed kinds are resolved through the repository id; for example,
            // "IDL:pkg/Order:1.0" with schema namespace "ns" becomes "ns:pkg.Order", which the
            // registry maps to a Java class name that is then loaded.
            case TCKind._tk_struct:
            case TCKind._tk_union:
            case TCKind._tk_enum:
            case TCKind._tk_except:
            case TCKind._tk_alias:
            case TCKind._tk_sequence:
            case TCKind._tk_array:
                try {

                    // id() throws BadKind for kinds without a repository id, which is handled
                    // below.
                    String schemaName = CorbaAnyHelper.idToSchemaName(typeCode.id());
                    if (DEBUG.getDebugLevel() > 3)
                        logger.debug("getting java type for schema name: " +
                                schemaName);

                    String javaTypeName = registry.getJavaType(schemaName);
                    if (DEBUG.getDebugLevel() > 3)
                        logger.debug("java type for schema name [" + schemaName +
                                "]: " + javaTypeName);

                    // Classes are loaded with the request application's loader so that its stub
                    // classes are found.
                    ClassLoader loader = appfactory.getLoader();
                    if (loader == null) {
                        throw new CCValueException("no class loader for request application");
                    }

                    // Passing true also runs static initializers here, just as in createAny.
                    type = Class.forName(javaTypeName, true, loader);
                } catch (BadKind bk) {
                    logger.error("trying to get Any id", bk);
                    throw new CCValueException(bk.toString());
                } catch (ClassNotFoundException cnfe) {
                    logger.error("trying to load class", cnfe);
                    throw new CCValueException(cnfe.toString());
                }
                break;
            case TCKind._tk_string:
            case TCKind._tk_wstring:
                type = String.class;
                break;
            case TCKind._tk_longlong:
            case TCKind._tk_ulonglong:
                type = Long.class;
                break;
            case TCKind._tk_fixed:
                type = BigDecimal.class;
                break;
            case TCKind._tk_objref:
                type = org.omg.CORBA.Object.class;
                break;
            case TCKind._tk_any:
                type = Any.class;
                break;
            // Any kind not listed, such as TypeCode, Principal or value, is rejected; because
            // createCCValue calls this method before extracting, those kinds fail here first.
            default: {
                try {
                    throw new CCValueException("type not supported: " + typeCode.name());
                } catch (BadKind bk) {
                    logger.error("trying to get Any name", bk);
                    throw new CCValueException(bk.toString());
                }

            }
        }

        if (DEBUG.getDebugLevel() > 3)
            logger.debug("found type of Any [" + any + "]: " + type);

        return type;
    }


    /**
   * Converts the given CORBA IDL:xyz:1.0 id to a XML Schema ns:xyz name.
   *
   * @param id the CORBA id; returned unchanged if it doesn't start with "IDL:"
   * @return the XML schema name
   */
    private static String idToSchemaName(String id) throws CCValueException {

        // check for the CORBA prefix
        if (id.startsWith(REPOSITORYID_PREFIX)) {

            // strip off just the pkg/iface
            int end = id.lastIndexOf(':');
            if (end == -1) {

                // IDL: prefix, but it isn't one...
                throw new CCValueException("has the corba repository id prefix " +
                        "but isn't one: " + id);
            }

            // allocate new char array for potential java equivalent
            char[] idArray =
                    new char[end - REPOSITORYID_PREFIX.length()];
            // This copies the characters between the "IDL:" prefix and the last colon, which drops
            // the version; for "IDL:pkg/Order:1.0", end is 13, the array holds 9 chars, and the
            // result is "pkg/Order".
            id.getChars(REPOSITORYID_PREFIX.length(), end, idArray, 0);

            // replace '/' with '.'
            for (int i = 0; i < idArray.length; i++) {
                // Turns repository path separators into dots, so "pkg/Order" becomes "pkg.Order".
                if (idArray[i] == '/') idArray[i] = '.';
            }

            // append requested namespace mapping for CORBA requests
            String schemaNS = CCSoapConstants.getSchemaNamespace();
            // CCSoapConstants supplies the namespace prefix used for the schema name; when it is
            // null the name is left without a prefix.
            if (DEBUG.getDebugLevel() > 3)
                logger.debug("request schema namespace: " + schemaNS);

            // A namespace gives "ns:pkg.Order", and a null namespace gives just "pkg.Order".
            id = (schemaNS == null ? "" : schemaNS + ":") + new String(idArray);
        }

        // return the name
        return id;
    }


    /**
   * Returns the java type id for the given java type name.  One
   * of the XXX_ID constants or OTHER_ID is returned.
   */
    private static int getTypeId(String typeName) {
        // A CCValue with no Java type name is treated as null, and createAny inserts nothing for
        // it.
        if (typeName == null) return NULL_ID;

        // Lookups are exact string matches against the fully qualified names stored in the static
        // block.
        Object id = nameToIdMap.get(typeName);

        if (id == null) {
            return OTHER_ID;
        } else {
            return ((Integer) id).intValue();
        }
    }

    /**
     * Round-trip demo: an Any holding IDL long 12 becomes a CCValue typed java.lang.Integer, which
     * is turned back into an Any through insert_long; both calls need a stub factory from
     * ApplicationStubFactory, otherwise the CCValueException stack trace is printed.
     */
    public static void main(String[] args) {
        try {
            Any any = ORB.init().create_any();
            any.insert_long(12);
            CorbaAnyHelper helper = new CorbaAnyHelper();
            CCValue ccvalue = helper.toRepresentation(any, CCValueFactory.getProvider());
            any = (Any) helper.toInstanceValue(Any.class, ccvalue);
            System.out.println("Representation: " + ccvalue);
            System.out.println("Instance: " + any);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
