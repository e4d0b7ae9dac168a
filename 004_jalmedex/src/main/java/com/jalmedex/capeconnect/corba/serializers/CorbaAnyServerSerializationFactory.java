/*
 * Converts CORBA Any values to and from XML. Each Any is written as a type element holding a
 * CorbaTypeCode, followed by a value element holding its content. On the write path, serialize
 * hands each Any to serializeAny, which switches on the TypeCode kind, extracts the value as a
 * Java object, resolves its schema QName and writes both elements through
 * serializeAnyValueContent. On the read path, deserialize reads the type element, looks up a
 * deserializer for that schema type to read the value element, and insertValueIntoAny puts the
 * result into an Any, choosing the insert call by the value's runtime class. Constructed IDL types
 * go through helpers from CorbaStubFactory, whose Java class names are built from repository ids
 * plus an optional package prefix from the init properties; the ORB and that prefix are created on
 * first use and cached per instance.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.corba.stubs.CorbaStubException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubHelper;
import com.jalmedex.capeconnect.corba.stubs.impl.CorbaStubFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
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
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.IDLEntity;

public class CorbaAnyServerSerializationFactory extends DefaultSerializableFactory {

   private static final Logger logger = LogControl.getLogger(CorbaAnyServerSerializationFactory.class);
   private static final I18NHelper resources = I18NHelper.getInstance(CorbaAnyServerSerializationFactory.class);
   /**
    * Prepended to every resource key this class passes to resources.msg when building error
    * messages.
    */
   private static final String RESOURCE_PREFIX = "anyserialization.";
   
   /**
    * Created lazily by getORB and used only to create an empty Any when deserialize is given none
    * to fill.
    */
   private ORB orb;

   /**
    * Only repository ids starting with this prefix are rewritten into Java class names by
    * idToJavaClassName; any other id is used unchanged.
    */
   private static final String REPOSITORY_ID_PREFIX = "IDL:";
   /**
    * Key in the init properties whose value, followed by a dot, is put in front of every class
    * name derived from an IDL repository id.
    */
   private static final String PREFIX_KEY = "PackagePrefix";

   /**
    * When true, insertValueIntoAny stores Character and String values as wchar and wstring instead
    * of char and string; serializeAny reads both narrow and wide kinds whatever this flag says.
    */
   private boolean useWidesForStringOrChar = false; 

   /**
    * Cache for getStubPrefix: null means not yet computed, while an empty string means it was
    * computed and no prefix is configured.
    */
   String stubPrefix = null;

  /*
   * The Map and values below are used to determine the type of the Object we are dealing with.
   */
  private static final int OTHER_ID = -1;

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
   * Keys are exact runtime class names, because getTypeId looks up getClass().getName(); a
   * subclass does not match its parent's entry.
   */
  private static final Map nameToIdMap;
  
  static {
      Map idMap = new HashMap();
      
      idMap.put("java.lang.Byte", new Integer(BYTE_ID));
      idMap.put("java.lang.Boolean", new Integer(BOOLEAN_ID));
      idMap.put("java.lang.Character", new Integer(CHAR_ID));
      idMap.put("java.lang.Double", new Integer(DOUBLE_ID));
      idMap.put("java.lang.Float", new Integer(FLOAT_ID));
      idMap.put("java.lang.Integer", new Integer(INT_ID));
      idMap.put("java.lang.Long", new Integer(LONG_ID));
      idMap.put("java.lang.Short", new Integer(SHORT_ID));
      idMap.put("java.lang.String", new Integer(STRING_ID));
      idMap.put("java.math.BigDecimal", new Integer(BIGDECIMAL_ID));
      idMap.put("org.omg.CORBA.Any", new Integer(ANY_ID));
      idMap.put("org.omg.CORBA.Object", new Integer(CORBA_OBJECT_ID));
      
      // The static map is shared by all instances, so it is wrapped read-only once the entries are
      // in.
      nameToIdMap = Collections.unmodifiableMap(idMap);
  }


  /**
   * True for Any and every subclass of it, which admits the ORB's own concrete Any
   * implementations.
   */
  public boolean canHandleClass(Class testClass) {
    // we can handle instances of org.omg.CORBA.Any
    return isAnAny(testClass);
  }

  public void serialize(Object value, CCSerializerOutput output) throws
      SerializationException {

      // A null value, and below a value that is not an Any, both produce no output and raise no
      // error.
      if (null == value) {
          // nothing to do.
          return;
      }
      
      Class anyClass = value.getClass();
      
      if (!isAnAny(anyClass)) {
          return;
      }

      // The output must be an XmlWriter; any other CCSerializerOutput implementation fails here
      // with a ClassCastException.
      XmlWriter writer =  (XmlWriter) output;
      
      if (anyClass.isArray()) {
          Any[] anyArray = (Any[]) value;
          for (int i=0; i<anyArray.length; i++) {
              serializeAny(anyArray[i], writer);
          }
      } else {
          Any any = (Any) value;
          serializeAny(any, writer);
      }
  }

  /**
   * A non-null value is reused as the Any to fill; otherwise a fresh Any comes from the ORB.
   * Returns null when cls is not an Any type, and otherwise the filled Any.
   */
  public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {

      Any any = (Any) value; 
      if (null == any) {
          any = getORB().create_any();
      }

      if (!isAnAny(cls)) {
          return null;
      }

      // As in serialize, the input must be an XmlReader or the cast fails.
      XmlReader reader =  (XmlReader) input;

      // first move the reader to <type> and retrieve the type
      CorbaTypeCode typeCode = extractTypeCode(reader);

      // The typename that serializeAny stored as namespace, colon and local part is turned back
      // into a QName; that QName selects both the deserializer for the value element and the
      // signed or unsigned insert call.
      QName typeCodeQName = QNameUtils.createQName(typeCode.getTypename());

      // now move the reader to <value> and placed the 
      // contents of <value> (which is any of the valid types)
      // into an Object 
      Object anyValue = deserialzeAnyContents(reader, typeCodeQName);
      
      // The element reads must happen in this order, type first and then value, because the reader
      // moves forward through the elements.
      insertValueIntoAny(any, anyValue, typeCodeQName);

      return any;

  }

  public boolean isWidesForStringOrChar() {
     return this.useWidesForStringOrChar;
  }

  /**
   * Only affects values inserted by later deserialize calls; Anys filled earlier keep the kinds
   * they were given.
   */
  public void setUseWidesForStringOrChar(boolean true_or_false) {
     this.useWidesForStringOrChar = true_or_false;
  }

  /**
   * Builds the ORB once per factory on the first call, with properties naming the JacORB ORB and
   * singleton classes, and returns the cached instance afterwards.
   */
  private ORB getORB() {

      if (null == orb) {
          // Use the JacORB ORB and ORB singleton implementations
          Properties props = new Properties();
          props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
          props.setProperty("org.omg.CORBA.ORBSingletonClass",
                            "org.jacorb.orb.ORBSingleton");

          // Null arguments pass no command-line options, so only the two properties above
          // configure the ORB.
          orb = ORB.init((String[]) null, props);
      }
      return orb;
  }

  /**
   * Determine from Class info: is it an Any, or does it extend Any
   */
  private boolean isAnAny(Class instanceClass) {

      return Any.class.isAssignableFrom(instanceClass);

  }
  
  
  /**
   * Reads the CorbaTypeCode from the type element and leaves the reader just after it, so the
   * value element can be read next.
   */
  private CorbaTypeCode extractTypeCode(XmlReader reader) throws SerializationException {

      reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE);
     
      // No target object and no deserializer are passed, so the reader chooses how to read a
      // CorbaTypeCode on its own.
      CorbaTypeCode typeCode =  (CorbaTypeCode) reader.readObject(null, CorbaTypeCode.class, null);
    
      reader.leaveElement();

      if (logger.isDebugEnabled()) {
         logger.debug("fieldValue for CORBA.TypeCode is a " + typeCode.getTypename());
      }
      return typeCode;

  }

  /**
   * The deserializer is looked up by schema type alone, with no Java type. The target class comes
   * from the unsigned mapping, else Any for the JalmeDex any type, else stays null and the
   * deserializer decides. If no deserializer is registered, this fails with the type QName.
   */
  private Object deserialzeAnyContents(XmlReader reader, QName typeQName) throws SerializationException {


      CCDeserializationContext deserContext = reader.getDeserializationContext();
      TypeMapping javaMapping = deserContext.getTypeMapping();

      DeserializerFactory djury = javaMapping.getDeserializer(null, typeQName);
      if (null != djury) {
           // The factory's deserializer for the mechanism named by this string is cast to
           // CCDeserializer and passed to readObject for the value element.
           CCDeserializer deser = (CCDeserializer) djury.getDeserializerAs("cc-dom-mech");

          Class cls = UnsignedPrimitiveSerializationFactory.getStubClassForSchemaType(typeQName);
          if (null == cls) {

              if (typeQName.equals(CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE)) {
                  cls = Any.class;
              }
              
          }

          reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE);

          // When cls is still null, the reader and the deserializer settle the Java type from the
          // XML alone.
          Object content = reader.readObject(null, cls, deser);

          reader.leaveElement();

          return content;
      } else {
        throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_any_content_deserializer", typeQName));
      }
  }

  /**
   * The insert call is chosen from the value's Java class, not from the type code. The schema
   * QName only decides signed versus unsigned for Integer, Long and Short, and names the stub
   * helper for classes without a map entry.
   */
  private void insertValueIntoAny(Any any, Object value, QName typeCodeQName)
          throws SerializationException {

      boolean isUnsigned = UnsignedPrimitiveSerializationFactory.isUnsignedType(typeCodeQName);
      // Only the local part is kept, for example Point for a QName in any namespace with local
      // part Point; it names the helper and appears in error messages.
      String javaTypeName = typeCodeQName.getLocalPart();
      int javaTypeId = getTypeId(value);

      // at the end of this method
      // the any is set to the <value> from the XML
      switch (javaTypeId) {
          // A null value leaves the Any as it was, so a freshly created Any receives nothing.
          case NULL_ID:
              break;

          case BYTE_ID:
              byte byteValue = ((Byte) value).byteValue();
              any.insert_octet(byteValue);
              break;

          case BOOLEAN_ID:
              boolean booleanValue = ((Boolean) value).booleanValue();
              any.insert_boolean(booleanValue);
              break;

          case CHAR_ID:
              char charValue = ((Character) value).charValue();
              // The wide or narrow char insert depends only on the flag, not on the schema type
              // that was read.
              if (useWidesForStringOrChar) {
                  any.insert_wchar(charValue);
              } else {
                  any.insert_char(charValue);
              }
              break;

          case DOUBLE_ID:
              double doubleValue = ((Double) value).doubleValue();
              any.insert_double(doubleValue);
              break;

          case FLOAT_ID:
              float floatValue = ((Float) value).floatValue();
              any.insert_float(floatValue);
              break;

          case INT_ID:
              int intValue = ((Integer) value).intValue();
              // An unsigned type keeps the same bits. For example, Integer -1 under an unsigned
              // schema type goes in through insert_ulong, and CORBA reads it as 4294967295.
              if (isUnsigned) {
                  any.insert_ulong(intValue);
              } else {
                  any.insert_long(intValue);
              }
              break;

          case LONG_ID:
              long longValue = ((Long) value).longValue();
              if (isUnsigned) {
                  any.insert_ulonglong(longValue);
              } else {
                  any.insert_longlong(longValue);
              }

              break;

          case SHORT_ID:
              short shortValue = ((Short) value).shortValue();
              if (isUnsigned) {
                  any.insert_ushort(shortValue);
              } else {
                  any.insert_short(shortValue);
              }
              break;

          case STRING_ID:
              if (useWidesForStringOrChar) {
                  any.insert_wstring((String) value);
              } else {
                  any.insert_string((String) value);
              }
              break;

          case BIGDECIMAL_ID:
              any.insert_fixed((BigDecimal) value);
              break;

          case ANY_ID:
              any.insert_any((Any) value);
              break;

          case CORBA_OBJECT_ID:
              any.insert_Object((org.omg.CORBA.Object) value);
              break;

          // Reached for classes without a map entry, such as generated IDL structs; the helper is
          // found by javaTypeName, so the schema local part must be a name CorbaStubFactory can
          // resolve.
          case OTHER_ID:
              //assume it is an IDLEntity

              Class javaType = null;

              // Stub classes are found through the thread context class loader, and a thread
              // without one fails here with a SerializationException.
              ClassLoader loader = Thread.currentThread().getContextClassLoader();

              if (loader == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_class_loader"));
              }

              CorbaStubFactory stubFactory = CorbaStubFactory.getInstance(loader);

              if (stubFactory == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_stub_factory"));
              }

              CorbaStubHelper stubHelper = null;
              try {
                  stubHelper = stubFactory.getHelper(javaTypeName);
                  stubHelper.insert(any, value);

              } catch (CorbaStubException corbaStubExc) {
                  // The helper lookup and the insert share one handler, so a failure in either is
                  // reported as an insert error naming the type.
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.inserting_into_any", javaTypeName), corbaStubExc);
              }

              break;

          default:
              throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.serialize_unknown_type", javaTypeName));

      }
  }

  /************************  WriteObject Section ***********************************/

  /**
   * Returns an integer ID for the Object, depending on what type it is
   * @param obj the Object to be converted
   * @return the integer ID for this type of Object (will retrieve one of the constants defined in this class)
   */
  private static int getTypeId(Object obj) {
      if (obj == null) {
          return NULL_ID;
      }

      // Any is abstract, so every real Any instance has some other class name, misses this lookup
      // and is caught by the instanceof check below.
      Object id = nameToIdMap.get(obj.getClass().getName());

      if (id == null) {
          if (obj instanceof Any) {
              return ANY_ID;
          }
          return OTHER_ID;
      }
      return ((Integer)id).intValue();
  }


  /**
   * Writes one Any as a type element and a value element; the tk_null kind writes nothing, and
   * unsupported kinds throw.
   */
  private void serializeAny(Any any, XmlWriter writer) throws SerializationException {

      // this is the <type>
      CorbaTypeCode ccTypeCode = new CorbaTypeCode();

      // get the schema QName for the CCTypeCode
      QName typeQName = CorbaSerializationUtils.getQNameForTypeCode(any.type());

      // set the definition, typename of the CCTypeCode for the schema QName
      if (null != typeQName) {
          ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));

          // Stored as namespace URI, a colon and the local part; for example namespace N and local
          // part Point give N:Point, which deserialize turns back into a QName.
          ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());
      }

      Class javaType = null;
      String typeId = null;
      CorbaStubFactory stubFactory = null;

      Object value = null;

      // Each primitive kind is boxed into the wrapper class that getTypeId maps back on the read
      // side. For example, tk_ulong becomes an Integer and, with an unsigned schema type, returns
      // through insert_ulong.
      switch (any.type().kind().value()) {

          case TCKind._tk_null:
              break;

          case TCKind._tk_char:
              // it's a Java.lang.Character
              serializeAnyValueContent(writer, ccTypeCode, new Character(any.extract_char()));
              break;

          case TCKind._tk_octet:
              serializeAnyValueContent(writer, ccTypeCode, new Byte(any.extract_octet()));
              break;

          case TCKind._tk_any:
              serializeAnyValueContent(writer, ccTypeCode, any.extract_any());
              break;

          case TCKind._tk_wstring:
               // it's a Java.lang.String
              serializeAnyValueContent(writer, ccTypeCode, any.extract_wstring());
              break;

          case TCKind._tk_string:
              // it's a Java.lang.String
              serializeAnyValueContent(writer, ccTypeCode, any.extract_string());
              break;

          case TCKind._tk_wchar:
              // (wchar)
              // it's a Java.lang.Character
              serializeAnyValueContent(writer, ccTypeCode, new Character(any.extract_wchar()));
              break;

          case TCKind._tk_short:
              // it's a Java.lang.Short
              serializeAnyValueContent(writer, ccTypeCode, new Short(any.extract_short()));
              break;

          case TCKind._tk_ushort:
              // (unsigned short)
              // it's a Java.lang.Short
              serializeAnyValueContent(writer, ccTypeCode, new Short(any.extract_ushort()));
              break;

          case TCKind._tk_long:
              // it's a java.lang.Integer
              serializeAnyValueContent(writer, ccTypeCode, new Integer(any.extract_long()));
              break;

          case TCKind._tk_ulong:
              // (unsigned long)
              // it's a java.lang.Integer
              serializeAnyValueContent(writer, ccTypeCode, new Integer(any.extract_ulong()));
              break;

          case TCKind._tk_float:
              // it's a java.lang.Float
              serializeAnyValueContent(writer, ccTypeCode, new Float(any.extract_float()));
              break;

          case TCKind._tk_double:
          // Long double is taken out with extract_double, so the written value is a Double.
          case TCKind._tk_longdouble: // (long double)
              // it's a java.lang.Double
              serializeAnyValueContent(writer, ccTypeCode, new Double(any.extract_double()));
              break;

          case TCKind._tk_boolean:
              // it's a java.lang.Boolean
              serializeAnyValueContent(writer, ccTypeCode, new Boolean(any.extract_boolean()));
              break;
          case TCKind._tk_objref:
               serializeAnyValueContent(writer, ccTypeCode, any.extract_Object());
              break;

          case TCKind._tk_longlong: // (long long)
              // it's a java.lang.Long
              serializeAnyValueContent(writer, ccTypeCode, new Long(any.extract_longlong()));
              break;

          case TCKind._tk_ulonglong: // (unsigned long long)
              // it's a java.lang.Long
              serializeAnyValueContent(writer, ccTypeCode, new Long(any.extract_ulonglong()));
              break;

          // For these kinds the Java class comes from the repository id, and the XML type comes
          // from that class's type mapping entry, replacing any QName found from the type code.
          case TCKind._tk_struct:
          case TCKind._tk_union:
          case TCKind._tk_enum:
          case TCKind._tk_except:
          {
              // the Java class is resolved from the repository id
              ClassLoader loader = Thread.currentThread().getContextClassLoader();

              if (loader == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_class_loader"));
              }

              try {

                  typeId = any.type().id();

              } catch (BadKind badKindExc) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.invalid_typecode_op", "id()", badKindExc));
              }
              // For example "IDL:demo/Point:1.0" becomes demo.Point, or pkg.demo.Point when
              // PackagePrefix is pkg.
              String javaTypeName = idToJavaClassName(typeId);

              try {
                  // Passing true for initialize runs the class's static initializers when it is
                  // loaded.
                  javaType = Class.forName(javaTypeName, true, loader);
              } catch (ClassNotFoundException clsNotFndExc) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_class_for_name",
                                                                 javaTypeName),
                                                clsNotFndExc);
              }

              CCTypeMapping mapping = (CCTypeMapping)writer.getSerializationContext().getTypeMapping();
              CCTypeMapping.Entry mappingEntry = mapping.getTypeEntry(javaType);
              if (null == mappingEntry) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_map_entry", javaTypeName));
              }

              typeQName = mappingEntry.getXmlType();

              ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));
              ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());

              stubFactory = CorbaStubFactory.getInstance(loader);

              if (stubFactory == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_stub_factory"));
              }

              // The value is extracted and written only when the class is a helper or directly
              // declares IDLEntity; implementsInterface does not see interfaces inherited through
              // superclasses.
              if (CorbaStubFactory.isHelper(javaType) ||
                      implementsInterface(javaType, IDLEntity.class)) {

                  try {
                      value = stubFactory.getHelper(javaType).extract(any);
                  } catch (CorbaStubException corbaStubExc) {
                      throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.inserting_into_any",
                              javaType),
                              corbaStubExc);
                  } catch (java.lang.ClassCastException classCastExc) {
                      throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.inserting_into_any",
                              javaType),
                              classCastExc);
                  }

                  serializeAnyValueContent(writer, ccTypeCode, value);
              }

              break;
          }

          // No class is loaded from the id for these kinds; the helper is looked up by the derived
          // name, and the extracted value's runtime class selects the candidate mapping entries.
          case TCKind._tk_sequence:
          case TCKind._tk_array:
          case TCKind._tk_alias:    // an alias ref
          {
              // the helper is looked up by name and the schema type is matched
              // against the mapping entries of the extracted value's class
              ClassLoader loader = Thread.currentThread().getContextClassLoader();

              if (loader == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_class_loader"));
              }

              try {

                  typeId = any.type().id();

              } catch (BadKind badKindExc) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.invalid_typecode_op", "id()", badKindExc));
              }
              String javaTypeName = idToJavaClassName(typeId);

              stubFactory = CorbaStubFactory.getInstance(loader);

              if (stubFactory == null) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_stub_factory"));
              }

              try {
                  value = stubFactory.getHelper(javaTypeName).extract(any);
              } catch (CorbaStubException corbaStubExc) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.inserting_into_any",
                          javaTypeName),
                          corbaStubExc);
              }

              CCTypeMapping mapping = (CCTypeMapping)writer.getSerializationContext().getTypeMapping();
              // One Java class, such as an array class, may have several mapping entries, so the
              // loop below picks among them by name.
              CCTypeMapping.Entry[] mappingEntries = mapping.getTypeEntries(value.getClass());
              if (mappingEntries == null || mappingEntries.length == 0) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_map_entry", javaTypeName));
              }

              for (int i = 0; i < mappingEntries.length; i++) {
                  QName entryQName = mappingEntries[i].getXmlType();
                  // The entry's local part must equal the whole derived name, including any prefix
                  // and dots; if several entries match, the last one wins.
                  if (javaTypeName.equals(entryQName.getLocalPart())) {
                      typeQName = entryQName;
                  }
              }

              // If no entry matched, typeQName still holds what getQNameForTypeCode returned, so
              // this check fails only when that was null as well.
              if (null == typeQName) {
                  throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.no_map_entry", javaTypeName));
              }

              ccTypeCode.setDefinition(getDefinitionFromTypeCode(typeQName));
              ccTypeCode.setTypename(typeQName.getNamespaceURI() + ":" + typeQName.getLocalPart());

              serializeAnyValueContent(writer, ccTypeCode, value);
              break;
          }

          case TCKind._tk_fixed:
          case TCKind._tk_value:   // not supported by CapeConnect
          case TCKind._tk_value_box: // not supported by CapeConnect
          case TCKind._tk_TypeCode: // not supported by CapeConnect
          case TCKind._tk_Principal: // not supported by CapeConnect

          default:
             // Fixed, value, value box, TypeCode and Principal kinds end up here together with
             // unknown kinds and are rejected with the type code in the message.
             throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.unsupported_any_content", any.type()));
      }
  }

  /**
   * The type element is written before the value element, the order deserialize reads them in. The
   * value's serializer is picked by the same typename QName that deserialize uses to pick its
   * deserializer.
   */
  private void serializeAnyValueContent(XmlWriter writer, CorbaTypeCode ccTypeCode, Object anyValue)
          throws SerializationException {
      writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE, ccTypeCode);

      CCSerializer serializer = writer.getSerializer(null,
              QNameUtils.createQName(ccTypeCode.getTypename()));

      writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE,
              anyValue, serializer);
  }

  /**
   * The QName's namespace URI becomes the type's definition URL; a null QName, or a namespace
   * java.net.URL cannot parse (such as one with an unknown protocol like urn:), throws a
   * SerializationException.
   */
  private URL getDefinitionFromTypeCode(QName typeName)
          throws SerializationException {
      URL definition = null;
      if (typeName == null) {
          throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.invalid_typecode_name", typeName));
      }

      try {
          definition = new URL(typeName.getNamespaceURI());
      } catch (MalformedURLException malfURLExc) {
          throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.invalid_namespace_url",
                                                         typeName.getNamespaceURI()));
      }

      return definition;
  }

  /**
   * Checks only the interfaces the class declares itself, by identity; interfaces of superclasses
   * or superinterfaces are not seen.
   */
  private static boolean implementsInterface(Class type, Class iface) {
      Class[] ifaces = type.getInterfaces();

      for (int i = 0; i < ifaces.length; i++) {
          if (ifaces[i] == iface) {
              return true;
          }
      }

      return false;
  }


   private String idToJavaClassName(String id) throws SerializationException {
       /*
        * Repository ids that do not start with IDL: are returned unchanged.
        */

       if (id.startsWith(REPOSITORY_ID_PREFIX)) {
           int end = id.lastIndexOf(':');

           // the only colon is the one of the prefix, so there is no version
           if (end < REPOSITORY_ID_PREFIX.length()) {
               throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.invalid_repository_id", id));
           }

           /*
            * Trim the prefix (IDL:), and the version (:1.0). Replace forward slashes with periods.
            */
           char[] idArray = new char[end - REPOSITORY_ID_PREFIX.length()];

           // Copies the characters between the prefix and the last colon. For "IDL:demo/Point:1.0"
           // the last colon is at index 14, so indices 4 to 13 give demo/Point, which the loop
           // turns into demo.Point.
           id.getChars(REPOSITORY_ID_PREFIX.length(), end, idArray, 0);

           for (int i = 0; i < idArray.length; i++) {
               if (idArray[i] == '/') {
                   idArray[i] = '.';
               }
           }

           String prefix = getStubPrefix();
     if (logger.isDebugEnabled())
         logger.debug("request schema namespace: " + prefix);

           // The prefix is either empty or already ends with a dot, so no separator is added here.
           id = prefix + new String(idArray);
       }

       return id;
   }

   /**
    * On the first call, reads PackagePrefix from the init properties. Missing properties or a null
    * or empty value give an empty prefix, while any other value gets a trailing dot. The result,
    * even when empty, is cached for later calls.
    */
   private String getStubPrefix() {
       if (stubPrefix == null) {
           String prefix = "";
           Map initProperties = getInitProperties();
           if (initProperties != null) {
               prefix = (String)initProperties.get(PREFIX_KEY);
           }

           if (StringUtils.isNullOrEmpty(prefix, true)) {
               prefix = "";
           }
           else {
               prefix = prefix + ".";
           }

           stubPrefix = prefix;
       }

       return stubPrefix;
   }
}
