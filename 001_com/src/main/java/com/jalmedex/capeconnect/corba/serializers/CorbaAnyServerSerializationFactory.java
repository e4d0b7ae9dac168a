/*
 * Converts CORBA Any values to and from XML for the serialization framework. On output,
 * serializeAny looks at the Any's TypeCode kind and extracts the value as a Java wrapper or a
 * generated stub object. serializeAnyValueContent then writes a type element holding a
 * CorbaTypeCode, followed by a value element written by the serializer registered for that type.
 * On input, deserialize reads those two elements in the same order, uses the type mapping to find
 * a deserializer for the value, and insertValueIntoAny puts the result into an Any, choosing the
 * insert call by the value's Java class. Struct-like and sequence-like types go through
 * CorbaStubFactory helpers found with the thread's context class loader, and a lazily created ORB
 * supplies a fresh Any when the caller passes none.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubHelper;
import com.jalmedex.capeconnect.corba.stubs.impl.CorbaStubFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.types.CorbaTypeCode;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.omg.CORBA.Any;
import org.omg.CORBA.FixedHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCodePackage.BadKind;

/**
 * This class provides the typemapping for java.lang objects (String, Long, etc.)
 * and org.omg.Corba.Any (any CORBA primitive or user-defined datatype) to the
 * (XML) type defined in com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants.
 * By default, wide strings are *not* used. This means that any CORBA string or character
 * datatype is serialized using plain ASCII, As the XML stream is UTF-8, some of
 * the low-order byte data *may* be lost.The setUseWidesForStringOrChar(boolean)
 * method can be used for enforcing the usage of wide strings or characters.
 * NOTE: This does mean that incorrect wide strings or chars for CORBA values that
 * only require a single byte (i.e. with the unicode byte order mark byte set),
 * *will* cause a CORBA data marshal exception.
 *
 */

public class CorbaAnyServerSerializationFactory extends AbstractCorbaSerializationFactory {
    private static final long serialVersionUID = 2836645209988829858L;

    private static final Logger logger = LogControl.getLogger(CorbaAnyServerSerializationFactory.class);

    /**
     * Created on the first call to getORB and reused by later calls on this instance; only
     * deserialize needs it.
     */
    private ORB orb;
    /**
     * Read only by insertValueIntoAny, so it affects only how characters and strings are put into
     * an Any when deserializing. serializeAny chooses narrow or wide extraction from the Any's own
     * TypeCode kind, whatever this flag says.
     */
    private boolean useWidesForStringOrChar = false;

    /**
     * Returned by getTypeId for a value whose class is not in nameToIdMap and is not an Any.
     * insertValueIntoAny matches it with the literal -1 case and hands the value to a stub helper.
     */
    private static final int OTHER_ID = -1;
    /**
     * Returned for a null value, which insertValueIntoAny skips, so the Any is left as it was.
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

    /**
     * Keyed by exact runtime class name, not by assignability, so a lookup only succeeds for a
     * class whose precise name is listed here. The map is wrapped as unmodifiable once the static
     * block has filled it.
     */
    private static final Map nameToIdMap;
    static {
        Map _tempMap;

        _tempMap = new HashMap();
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
        _tempMap.put("org.omg.CORBA.Any", new Integer(ANY_ID));
        _tempMap.put("org.omg.CORBA.Object", new Integer(CORBA_OBJECT_ID));
        nameToIdMap = Collections.unmodifiableMap(_tempMap);
    }

    /**
     * Standard Serializer constructor.
     */
    public CorbaAnyServerSerializationFactory () {
    }

    /**
     * True for Any and any subclass of it, as decided by isAnAny.
     */
    public boolean canHandleClass(Class testClass) {
        return isAnAny(testClass);
    }

    /**
     * Writes nothing for null or for a value that isAnAny rejects. Each Any is passed to
     * serializeAny, which writes a type element and then a value element for most kinds. The
     * output is cast to XmlWriter, so the caller must supply one.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value != null) {
            Class anyClass = value.getClass();

            if (isAnAny(anyClass)) {
                XmlWriter writer = (XmlWriter)output;

                if (anyClass.isArray()) {
                    Any[] anyArray = (Any[])value;

                    for (int i=0; i<anyArray.length; i++)
                        serializeAny(anyArray[i], writer);
                } else {
                    Any any = (Any)value;

                    serializeAny(any, writer);
                }
            }
        }
    }

    /**
     * Fills the Any passed as value, or a new one from the ORB when value is null, and returns it.
     * When cls is not an Any type it returns null without reading any input. The reader must be
     * positioned so that the type element comes next, because extractTypeCode enters that element
     * before deserialzeAnyContents enters the value element.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        Any any = (Any)value;
        Object anyValue;

        if (any == null)
            any = getORB().create_any();

        // The CorbaTypeCode's typename drives both steps below: it selects the deserializer and
        // decides whether numeric values are inserted as unsigned.
        if (isAnAny(cls)) {
            XmlReader reader = (XmlReader)input;
            CorbaTypeCode typeCode = extractTypeCode(reader);
            // This is the same string form serializeAny writes, namespace URI, a colon, then local
            // part, turned back into a QName.
            QName typeCodeQName = QNameUtils.createQName(typeCode.getTypename());

            anyValue = deserialzeAnyContents(reader, typeCodeQName);
            insertValueIntoAny(any, anyValue, typeCodeQName);

            return any;
        }

        return null;
    }

    /**
     * @return Returns <code>useWidesForStringOrChar</code>.
     */
    public boolean isWidesForStringOrChar() {
        return useWidesForStringOrChar;
    }

    /**
     * As the XML stream is UTF-8, some of the low-order byte data may be lost
     * when using plain strings/characters to store wide strings/characters.
     *
     * @param true_or_false Turn the use of "wides" for strings and characters
     * inserted into CORBA ANYs, on (true) or off (false)
     * @see org.omg.CORBA.Any.insert_wstring
     * @see org.omg.CORBA.Any.insert_wchar
     */
    public void setUseWidesForStringOrChar(boolean true_or_false) {
        useWidesForStringOrChar = true_or_false;
    }

    /**
     * The two properties name the JacORB ORB and singleton classes, so ORB.init builds a JacORB
     * ORB rather than the platform default. The null argument array means no command-line options
     * are passed.
     */
    private ORB getORB() {
        if (orb == null) {
            Properties props = new Properties();

            props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
            props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");

            orb = ORB.init((String[])null, props);
        }

        return orb;
    }

    private boolean isAnAny(Class instanceClass) {
        // isAssignableFrom accepts Any and every subclass of it.
        return Any.class.isAssignableFrom(instanceClass);
    }

    /**
     * This method assumes that the reader is already positioned at the
     * &lt;type&gt; element.
     */
    private CorbaTypeCode extractTypeCode(XmlReader reader) throws SerializationException {
        Object fieldValue;
        CorbaTypeCode typeCode;

        // Enters the type element, reads its content as a CorbaTypeCode and leaves it, so the
        // reader ends just past the type element and ready for the value element.
        reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE);

        fieldValue = reader.readObject(null, CorbaTypeCode.class, null);
        reader.leaveElement();

        // The cast here exists only for the log message; the returned value is cast again below.
        if (logger.isDebugEnabled()) {
            typeCode = (CorbaTypeCode)fieldValue;
            logger.debug("fieldValue for CORBA.TypeCode is a " + typeCode.getTypename());
        }

        return (CorbaTypeCode)fieldValue;
    }

    /**
     * Looks up a deserializer factory for typeQName in the context's type mapping, with no Java
     * class given, and throws a SerializationException naming the type when none is registered.
     * The Java class to read is the stub class UnsignedPrimitiveSerializationFactory gives for the
     * schema type. When that is null and the type is the CORBA Any type, Any.class is used so a
     * nested Any is read as an Any. Otherwise null is passed to readObject and the chosen
     * deserializer decides the result class.
     */
    private Object deserialzeAnyContents(XmlReader reader, QName typeQName) throws SerializationException {
        CCDeserializationContext deserContext;
        CCDeserializer deserializer;
        TypeMapping javaMapping;
        DeserializerFactory factory;
        Object value;
        Class cls;

        deserContext = reader.getDeserializationContext();
        javaMapping = deserContext.getTypeMapping();
        factory = javaMapping.getDeserializer(null, typeQName);

        if (factory == null)
            throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nodeser"), new Object[] {typeQName},
                                             (Throwable)null);

        // The factory is asked for a deserializer of the mechanism type named by this string, and
        // the result is cast to CCDeserializer.
        deserializer = (CCDeserializer)factory.getDeserializerAs("cc-dom-mech");
        cls = UnsignedPrimitiveSerializationFactory.getStubClassForSchemaType(typeQName);

        if ( (cls == null) && typeQName.equals(CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE)) // could be an anytype
        {
            cls = Any.class;
        }

        // Entered only after the type element has been left, matching the type-then-value order
        // that serializeAnyValueContent writes.
        reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE);
        value = reader.readObject(null, cls, deserializer);
        reader.leaveElement();

        return value;
    }

    /**
     * Chooses the insert call from the value's Java class through getTypeId, not from the
     * typecode. The typecode QName only adds whether a number is unsigned and, for complex types,
     * the local part used as the stub helper name. For example, an Integer under a type that
     * isUnsignedType accepts goes to insert_ulong, and otherwise to insert_long. An unknown id
     * throws a SerializationException naming the local part.
     */
    private void insertValueIntoAny(Any any, Object value, QName typeCodeQName) throws SerializationException {
        boolean isUnsigned = UnsignedPrimitiveSerializationFactory.isUnsignedType(typeCodeQName);
        // Used as the helper lookup key in the complex-type branch and in error messages.
        String javaTypeName = typeCodeQName.getLocalPart();
        int javaTypeId = getTypeId(value);

        switch (javaTypeId) {
        case NULL_ID:
            break;

        case -1: // some KIND of complex type...
            // Falls back to the system class loader when the thread has no context loader; the
            // chosen loader is the one CorbaStubFactory.getInstance receives.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();

            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();

            CorbaStubFactory stubFactory = CorbaStubFactory.getInstance(loader);

            if (stubFactory == null)
                throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nostub"), null,
                                                 (Throwable)null);

            CorbaStubHelper stubHelper = null;

            // The helper is looked up by the typecode's local part and performs the insertion. A
            // CorbaStubException from either step is rethrown as a SerializationException carrying
            // the type name and the original message.
            try {
                stubHelper = stubFactory.getHelper(javaTypeName);
                stubHelper.insert(any, value);
            } catch (CorbaStubException corbaStubExc) {
                throw(new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.anyserver.insert"), new Object[] {javaTypeName, corbaStubExc.getMessage()},
                        corbaStubExc));
            }

            break;

        case BYTE_ID:
            byte byteValue = ((Byte)value).byteValue();

            any.insert_octet(byteValue);
            break;

        case BOOLEAN_ID:
            boolean booleanValue = ((Boolean)value).booleanValue();

            any.insert_boolean(booleanValue);
            break;

        case CHAR_ID:
            char charValue = ((Character)value).charValue();

            // With the default false, the narrow insert_char is used.
            if (useWidesForStringOrChar)
                any.insert_wchar(charValue);
            else
                any.insert_char(charValue);

            break;

        case DOUBLE_ID:
            double doubleValue = ((Double)value).doubleValue();

            any.insert_double(doubleValue);
            break;

        case FLOAT_ID:
            float floatValue = ((Float)value).floatValue();

            any.insert_float(floatValue);
            break;

        case INT_ID:
            int intValue = ((Integer)value).intValue();

            // insert_ulong and insert_long take the same Java int, so the 32 bits pass unchanged
            // and only the TypeCode recorded in the Any differs. A value deserialized as -1 under
            // an unsigned type is read by CORBA as 4294967295.
            if (isUnsigned)
                any.insert_ulong(intValue);
            else
                any.insert_long(intValue);

            break;

        case LONG_ID:
            long longValue = ((Long)value).longValue();

            // As with int, the 64 bits are passed through unchanged: -1 under an unsigned type is
            // read as 18446744073709551615.
            if (isUnsigned)
                any.insert_ulonglong(longValue);
            else
                any.insert_longlong(longValue);

            break;

        case SHORT_ID:
            short shortValue = ((Short)value).shortValue();

            // As with int, -1 under an unsigned type is read by CORBA as 65535.
            if (isUnsigned)
                any.insert_ushort(shortValue);
            else
                any.insert_short(shortValue);

            break;

        case STRING_ID:
            if (useWidesForStringOrChar)
                any.insert_wstring((String)value);
            else
                any.insert_string((String)value);

            break;

        case BIGDECIMAL_ID:
            // The fixed TypeCode given with the value is taken from a FixedHolder built around
            // that same BigDecimal.
            any.insert_fixed((BigDecimal)value, new FixedHolder((BigDecimal)value)._type());
            break;

        case ANY_ID:
            // Also reached through the instanceof fallback in getTypeId, which covers concrete Any
            // implementations, since org.omg.CORBA.Any is abstract and its name alone matches only
            // that class.
            any.insert_any((Any)value);
            break;

        case CORBA_OBJECT_ID:
            any.insert_Object((org.omg.CORBA.Object)value);
            break;

        default:
            throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.unknowntype"),
                    new Object[] {javaTypeName}, (Throwable)null));

        } // end switch
    } // end insertValueIntoAny()

    /**
     * Tries the exact class-name lookup first, then the Any instanceof test, then OTHER_ID; null
     * gives NULL_ID. For example, an Integer yields INT_ID, an ORB-made Any yields ANY_ID through
     * the fallback, and a generated struct class yields OTHER_ID.
     */
    private static int getTypeId(Object obj) {
        if (obj == null)
            return NULL_ID;
        else {
            Object id = nameToIdMap.get(obj.getClass().getName());

            if (id == null) {
                if (obj instanceof org.omg.CORBA.Any)
                    return ANY_ID;

                return OTHER_ID;
            }

            return ((Integer)id).intValue();
        }
    }

    /**
     * Starts with the typecode QName that CorbaSerializationUtils gives for the Any's TypeCode,
     * then switches on the TCKind. Primitive kinds extract into the matching Java wrapper and are
     * written with that starting typecode. Struct, union, enum and exception kinds, and sequence,
     * array and alias kinds, replace it with an XML type taken from the writer's type mapping.
     * tk_null writes nothing, and any kind without a case, such as tk_fixed or tk_value, throws.
     */
    private void serializeAny(Any any, XmlWriter writer) throws SerializationException {
        CorbaTypeCode ccTypeCode = new CorbaTypeCode();

        QName typeQName = CorbaSerializationUtils.getQNameForTypeCode(any.type());

        // When no QName is known, the CorbaTypeCode stays empty here. The complex branches below
        // set it anyway, while primitive branches write it as it is.
        if (typeQName != null) {
            ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));
            ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());
        }

        Class javaType = null;
        String typeId = null;
        ClassLoader loader = null;
        CorbaStubFactory stubFactory = null;
        Object value = null;

        // This is reasonably obvious, but useful note: the java types do *not*
        // necessarily carry the *SAME* semantics. e.g.: short maps to the
        // CORBA.TCKind.tk_short, which is a 16-bit signed number, as well as the
        // CORBA.TCKind.tk_ushort.
        switch (any.type().kind().value()) {
        case org.omg.CORBA.TCKind._tk_null:
            break;

        case org.omg.CORBA.TCKind._tk_short:
            serializeAnyValueContent(writer, ccTypeCode, new Short(any.extract_short()));
            break;

        case org.omg.CORBA.TCKind._tk_long:
            serializeAnyValueContent(writer, ccTypeCode, new Integer(any.extract_long()));
            break;

        case org.omg.CORBA.TCKind._tk_ushort:
            // Uses the same Short wrapper as tk_short, so the Java value alone does not tell the
            // two apart; anything that does must come from the typecode written beside it.
            serializeAnyValueContent(writer, ccTypeCode, new Short(any.extract_ushort()));
            break;

        case org.omg.CORBA.TCKind._tk_ulong:
            serializeAnyValueContent(writer, ccTypeCode, new Integer(any.extract_ulong()));
            break;

        case org.omg.CORBA.TCKind._tk_float:
            serializeAnyValueContent(writer, ccTypeCode, new Float(any.extract_float()));
            break;

        case org.omg.CORBA.TCKind._tk_double:
        // tk_longdouble shares this branch and is extracted with extract_double into a Double.
        case org.omg.CORBA.TCKind._tk_longdouble:
            serializeAnyValueContent(writer, ccTypeCode, new Double(any.extract_double()));
            break;

        case org.omg.CORBA.TCKind._tk_boolean:
            serializeAnyValueContent(writer, ccTypeCode, new Boolean(any.extract_boolean()));
            break;

        case org.omg.CORBA.TCKind._tk_char:
            serializeAnyValueContent(writer, ccTypeCode, new Character(any.extract_char()));
            break;

        case org.omg.CORBA.TCKind._tk_octet:
            serializeAnyValueContent(writer, ccTypeCode, new Byte(any.extract_octet()));
            break;

        case org.omg.CORBA.TCKind._tk_any:
            serializeAnyValueContent(writer, ccTypeCode, any.extract_any());
            break;

        case org.omg.CORBA.TCKind._tk_objref:
            serializeAnyValueContent(writer, ccTypeCode, any.extract_Object());
            break;

                // structs, unions, enums and exceptions: the Java class is named
                // by the type id and its XML type comes from the type mapping
        case org.omg.CORBA.TCKind._tk_struct:
        case org.omg.CORBA.TCKind._tk_union:
        case org.omg.CORBA.TCKind._tk_enum:
        case org.omg.CORBA.TCKind._tk_except:
            // Uses the same loader choice as insertValueIntoAny.
            loader = Thread.currentThread().getContextClassLoader();

            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();

            try {
                // id() returns the repository id, which idToClassName turns into a Java class
                // name. BadKind is rewrapped so callers see only SerializationException.
                typeId = any.type().id();
            } catch (BadKind badKindExc) {
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.badkind"),
                                                  new Object[] {badKindExc.getMessage()}, badKindExc));
            }

            String javaTypeName = idToClassName(typeId);

            try {
                // The class is loaded and initialized, since the second argument is true, with the
                // chosen loader. Its type-mapping entry supplies the XML type, which replaces the
                // QName computed from the TypeCode at the top of the method.
                javaType = Class.forName(javaTypeName, true, loader);
            } catch (ClassNotFoundException clsNotFndExc) {
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.noclass"),
                                                  new Object[] {javaTypeName, typeId, clsNotFndExc.getMessage()}, clsNotFndExc));
            }

            CCTypeMapping mapping = (CCTypeMapping)writer.getSerializationContext().getTypeMapping();
            CCTypeMapping.Entry mappingEntry = mapping.getTypeEntry(javaType);

            if (mappingEntry == null)
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nomapentry"),
                        new Object[] {javaTypeName}, (Throwable)null));

            typeQName = mappingEntry.getXmlType();
            ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));
            ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());

            // grab the value and serialize it...
            stubFactory = CorbaStubFactory.getInstance(loader);

            if (stubFactory == null)
                throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nostub"), null,
                                                 (Throwable)null);

            // *should* be an IDL entity...
            if (CorbaStubFactory.isHelper(javaType) || implementsInterface(javaType, org.omg.CORBA.portable.IDLEntity.class)) {
                try {
                    // Every exception from the helper, not only CorbaStubException, is rewrapped
                    // with the Java class name in the message.
                    value = stubFactory.getHelper(javaType).extract(any);
                } catch (Exception corbaStubExc) {
                    throw (new SerializationException(CapeConnectException.BUNDLE,
                            new ResourceKey("capeconnect.corba.serialization.anyserver.insert"), new Object[] {javaType.getName(), corbaStubExc.getMessage()},
                            corbaStubExc));
                }

                serializeAnyValueContent(writer, ccTypeCode, value);
            }

            break;

        case org.omg.CORBA.TCKind._tk_string:
            serializeAnyValueContent(writer, ccTypeCode, any.extract_string());
            break;

                // complex types are keyed by an ID, i.e.: IDL:package/module/classname:version#
        case org.omg.CORBA.TCKind._tk_sequence:
        case org.omg.CORBA.TCKind._tk_array:
        case org.omg.CORBA.TCKind._tk_alias: // all are "complex" in that they are non-primitives
        // and will have a helper class with extract of TypeName value
            loader = Thread.currentThread().getContextClassLoader();

            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();

            try {
                typeId = any.type().id();
            } catch (BadKind badKindExc) {
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.badkind"),
                                                  new Object[] {badKindExc.getMessage()}, badKindExc));
            }

            javaTypeName = idToClassName(typeId);
            stubFactory = CorbaStubFactory.getInstance(loader);

            if (stubFactory == null)
                throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nostub"), null,
                                                 (Throwable)null);

            try {
                // Here the helper is found by class-name string rather than by Class object. The
                // extracted value's runtime class is what the type mapping is queried with next.
                value = stubFactory.getHelper(javaTypeName).extract(any);
            } catch (CorbaStubException corbaStubExc) {
                throw (new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.anyserver.insert"), new Object[] {javaTypeName, corbaStubExc.getMessage()},
                        corbaStubExc));
            }

            // find the XML type mapped for the extracted value
            mapping = (CCTypeMapping)writer.getSerializationContext().getTypeMapping();

            // Several XML types can map to one Java class, so the loop below picks one by name.
            CCTypeMapping.Entry[] mappingEntries = mapping.getTypeEntries(value.getClass());

            if ( (mappingEntries == null) || (mappingEntries.length == 0))
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nomapentry"),
                        new Object[] {javaTypeName}, (Throwable)null));

            // search...
            for (int i=0; i<mappingEntries.length; i++) {
                QName entryQName = mappingEntries[i].getXmlType();

                if (javaTypeName.equals(entryQName.getLocalPart()))
                    typeQName = entryQName;
            }

            if (typeQName == null)
                throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nomapentry"),
                        new Object[] {javaTypeName}, (Throwable)null));

            ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));
            ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());
            serializeAnyValueContent(writer, ccTypeCode, value);
            break;

        case org.omg.CORBA.TCKind._tk_longlong:
            serializeAnyValueContent(writer, ccTypeCode, new Long(any.extract_longlong()));
            break;

        case org.omg.CORBA.TCKind._tk_ulonglong:
            // Uses the same Long wrapper as tk_longlong; the unsigned bits are carried unchanged.
            serializeAnyValueContent(writer, ccTypeCode, new Long(any.extract_ulonglong()));
            break;

                // wide characters and strings extracted by this KIND will be mapped
        case org.omg.CORBA.TCKind._tk_wchar:
            serializeAnyValueContent(writer, ccTypeCode, new Character(any.extract_wchar()));
            break;

        case org.omg.CORBA.TCKind._tk_wstring:
            serializeAnyValueContent(writer, ccTypeCode, any.extract_wstring());
            break;

        default:
            throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.invalid"),
                                              new Object[] {any.type()}, (Throwable)null));
        } // end switch
    } // end serializeAny()

    /**
     * Writes the type element first and the value element second, the order that extractTypeCode
     * and deserialzeAnyContents read back. The value's serializer is chosen by the typename QName,
     * not by the value's Java class, so a Short extracted from a ushort is written by whatever
     * serializer that typename selects.
     */
    private void serializeAnyValueContent(XmlWriter writer, CorbaTypeCode ccTypeCode, Object anyValue) throws SerializationException {
        writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE, ccTypeCode);
        CCSerializer serializer = writer.getSerializer(null, QNameUtils.createQName(ccTypeCode.getTypename()));
        writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE, anyValue, serializer);
    }

    /**
     * The namespace URI of the XML type is used as the definition location. A null QName, or a
     * namespace java.net.URL cannot parse, such as one whose protocol has no handler, throws a
     * SerializationException. The parse error's message goes into the exception's arguments, not
     * in as its cause.
     */
    private URL getDefinitionFromTypeCode(QName typeName) throws SerializationException {
        if (typeName == null)
            throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.nullname"), null,
                                              (Throwable)null));

        try {
            return (new java.net.URL(typeName.getNamespaceURI()));
        } catch (MalformedURLException malfURLExc) {
            throw (new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.corba.serialization.anyserver.invalidurl"),
                                              new Object[] {typeName.getNamespaceURI(), malfURLExc.getMessage()}, (Throwable)null));
        }
    }

    /**
     * Compares by identity against the interfaces named in this class's own implements clause
     * only; superclasses and inherited superinterfaces are not examined. For example, a class
     * extending one that implements IDLEntity gives false.
     */
    private static boolean implementsInterface(Class type, Class iface) {
        Class[] ifaces = type.getInterfaces();

        for (int i=0; i<ifaces.length; i++)
            if (ifaces[i] == iface)
                return true;

        return false;
    }
}
