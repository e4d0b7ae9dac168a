/*
 * Keeps a two-way registry between Java classes and XML schema type names, each pairing held as an
 * Entry with optional serializer and deserializer factories. One global instance is filled while
 * the class loads: it gets a binding, then the XML Schema simple types from the table, the QName
 * type, Object as anyType, and finally whatever the loader class found by name adds. Any other
 * instance consults its delegate, or the global instance when it has none, for what it cannot
 * answer itself. Missing factories are generated on first request through the binding, after a
 * borrowed entry is copied into the asking mapping. Entries are indexed three ways, by class name
 * and XML type pair, by class and by XML type, and addTypeEntry keeps the three in step.
 */
package com.jalmedex.serialization;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.serialization.builtin.AnyType;
import com.jalmedex.serialization.impl.DefaultDeserializerFactory;
import com.jalmedex.serialization.impl.DefaultSerializerFactory;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.schema.xsd.QNameType;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.GDay;
import com.jalmedex.xml.schema.types.GMonth;
import com.jalmedex.xml.schema.types.GMonthDay;
import com.jalmedex.xml.schema.types.GYear;
import com.jalmedex.xml.schema.types.GYearMonth;
import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.ID;
import com.jalmedex.xml.schema.types.IDREF;
import com.jalmedex.xml.schema.types.NCName;
import com.jalmedex.xml.schema.types.NMToken;
import com.jalmedex.xml.schema.types.NMTokens;
import com.jalmedex.xml.schema.types.Name;
import com.jalmedex.xml.schema.types.NormalizedString;
import com.jalmedex.xml.schema.types.Token;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

public class CCTypeMapping implements TypeMapping {
  private static final Logger logger = LogControl.getLogger(CCTypeMapping.class);

  /**
   * Instantiated reflectively by loadDefaultMappings; if it cannot be loaded or instantiated, only
   * a warning is logged.
   */
  private static final String DEFAULT_TYPEMAPPING_LOADER = "com.jalmedex.serialization.impl.DefaultTypeMappingLoader";

  /**
   * Created before the static blocks below run, so they can fill it; it is the fallback for every
   * mapping that has no delegate.
   */
  private static final CCTypeMapping globalMappings = new CCTypeMapping();
  /**
   * Stays null until setSupportedEncodings gets a non-empty array.
   */
  private Set supportedEncodings;

  // key is a Key, value is one Entry
  private Map mappings = CollectionsFactory.createMap(89);
  /**
   * Reused by makeKey for every lookup so no Key is allocated per call; because it is overwritten,
   * each use must run while holding this mapping's lock.
   */
  private Key sharedKey = new Key(null, null);
  // key is javatype (Class), value is an array of Entry
  private final Map javaTypeToEntry = CollectionsFactory.createMap(89);
  // key is name (QName), value is an array of Entry
  private final Map xmlTypeToEntry = CollectionsFactory.createMap(89);

  /**
   * When a delegate is set, its answer to an unmatched lookup is final, even null, except that a
   * class and type lookup then tries the class's supertypes here. The global mapping is only asked
   * when there is no delegate.
   */
  private CCTypeMapping delegate;
  /**
   * Null means getBinding answers with the global mapping's binding.
   */
  private CCTypeMappingBinding binding;

  static {
    // A failure here becomes an InternalError, so the class cannot be loaded without a binding on
    // the global mapping.
    try {
      globalMappings.setBinding(
        CCTypeMappingBindingFactory.getBinding(
          "", SchemaManager.getSystemInstance(), null));
    } catch (SerializationException e) {
      throw new InternalError("failed to set binding on system CCTypeMapping: " + e.getMessage());
    }
  }

  // XML Schema simple type local names and the Java classes mapped to them
  static final Object[][] simpleTypeList = new Object[][] {
    { "string",     String.class },
    { "boolean",    Boolean.TYPE },
    { "boolean",    Boolean.class },
    { "byte",       Byte.TYPE },
    { "byte",       Byte.class },
    { "short",      Short.TYPE },
    { "short",      Short.class },
    { "int",        Integer.TYPE },
    { "int",        Integer.class },
    { "long",       Long.TYPE },
    { "long",       Long.class },
    { "float",      Float.TYPE },
    { "float",      Float.class },
    { "double",     Double.TYPE },
    { "double",     Double.class },
    { "decimal",    BigDecimal.class },
    { "integer",    BigInteger.class },
    { "base64Binary", byte[].class },
    { "base64Binary", Byte[].class },
    { "hexBinary",    HexBinary.class },
    { "anyURI",       URI.class },
    { "anyURI",       URL.class },
    { "anyURI",       String.class },
    { "base64Binary",        Base64Binary.class },
    { "nonPositiveInteger",  BigInteger.class },
    { "nonNegativeInteger",  BigInteger.class },
    { "negativeInteger",     BigInteger.class },
    { "unsignedLong",        BigInteger.class },
    { "positiveInteger",     BigInteger.class },
    { "unsignedInt",         Long.class },
    { "unsignedShort",       Integer.class },
    { "unsignedByte",        Short.class },
    { "ENTITY",              String.class },
    { "normalizedString",    NormalizedString.class },
    { "normalizedString",    String.class },
    { "token",               Token.class },
    { "token",               String.class },
    { "language",            String.class },
    { "Name",                Name.class },
    { "Name",                String.class },
    { "NMTOKEN",             NMToken.class },
    { "NMTOKEN",             String.class },
    { "NOTATION",            String.class },
    { "NCName",              NCName.class },
    { "NCName",              String.class },
    { "ID",                  ID.class },
    { "ID",                  String.class },
    { "IDREF",               IDREF.class },
    { "IDREF",               String.class },
    { "NMTOKENS",            NMTokens.class },
    { "NMTOKENS",            String.class },
    { "IDREFS",              String.class },
    { "ENTITIES",            String.class },
    { "QName",               QName.class },
    { "duration",            Duration.class },
    { "dateTime",            Calendar.class },
    { "dateTime",            GregorianCalendar.class },
    { "dateTime",            DateTime.class },
    { "dateTime",            Date.class },
    { "dateTime",            Timestamp.class },
    { "time",                Calendar.class },
    { "time",                GregorianCalendar.class },
    { "time",                CCTime.class },
    { "time",                Time.class },
    { "date",                Calendar.class },
    { "date",                GregorianCalendar.class },
    { "date",                CCDate.class },
    { "date",                java.sql.Date.class },
    { "gYearMonth",             GYearMonth.class },
    { "gYear",                  GYear.class },
    { "gDay",                   GDay.class },
    { "gMonth",                 GMonth.class },
    { "gMonthDay",              GMonthDay.class },
  };

  static {
    // Simple types go first, then Object as anyType, and the loader runs last, so its
    // registrations replace built-in entries for the same class and type pair.
    initSimpleTypes();
    initComplexTypes();

    loadDefaultMappings();
  }

  /**
   * Registers one class for an XML type, creating the schema type in the registry on first use; a
   * registered type that is not a SchemaSimpleType makes the cast throw ClassCastException.
   */
  public void registerSimpleSchemaType(
    QName schemaTypeName,
    Class javaClass,
    JavaType javaType,
    SchemaRegistry schemaRegistry)
  throws SerializationException, SchemaException {
    SchemaSimpleType schemaType = (SchemaSimpleType) schemaRegistry.getType(schemaTypeName);
    // The new type is initialized with the class from javaType, which may differ from javaClass.
    if (schemaType == null) {
      // the new simple type serves as its own serializer and deserializer
      final SchemaSimpleType simpleType = new SchemaSimpleType(schemaRegistry, schemaTypeName);
      simpleType.init(javaType.getJavaClass(), schemaTypeName, null);
      simpleType.setJavaType(javaType);
      schemaRegistry.addType(simpleType);

      // Both factories return the same SchemaSimpleType instance whatever mechanism is asked for.
      register(
        javaClass,
        schemaTypeName,
        new SerializerFactory() {
          public Serializer getSerializerAs(String mechanism) {
            return simpleType;
          }

          public Iterator getSupportedMechanismTypes() {
            return SerializationConstants.DEFAULT_SUPPORTED_MECHTYPES.iterator();
          }
        },
      new DeserializerFactory() {
        public Deserializer getDeserializerAs(String mechanism) {
          return simpleType;
        }

        public Iterator getSupportedMechanismTypes() {
          return SerializationConstants.DEFAULT_SUPPORTED_MECHTYPES.iterator();
        }
      });
    } else {
      // With null factories the entry gets them generated on the first getSerializer or
      // getDeserializer call; for example, the Boolean.TYPE row creates xsd:boolean, so the
      // Boolean.class row that follows lands here.
      register(javaClass, schemaTypeName, null, null);
    }
  }

  /**
   * Only a mapping's own binding or the global one is used; a delegate's binding is never
   * consulted.
   */
  public CCTypeMappingBinding getBinding() {
    if (binding == null) {
      return globalMappings.getBinding();
    }

    return binding;
  }

  public void setBinding(CCTypeMappingBinding binding) {
    this.binding = binding;
  }


  /**
   * Any TypeMapping that is not a CCTypeMapping makes the cast throw ClassCastException.
   */
  public void setDelegate(TypeMapping delegate) {
    this.delegate = (CCTypeMapping) delegate;
  }

  public static CCTypeMapping getGlobalTypeMapping() {
    return globalMappings;
  }

  /**
   * Returns a new array each call, empty when no encodings were set; the order comes from a
   * HashSet and is not fixed.
   */
  public String[] getSupportedEncodings() {
    if (supportedEncodings == null) {
      return new String[0];
    }

    return (String[]) supportedEncodings.toArray(new String[supportedEncodings.size()]);
  }

  public void setSupportedEncodings(String[] encodings) {
    // Null or empty input leaves any earlier set in place; otherwise the whole set is replaced and
    // duplicates collapse.
    if (encodings == null || encodings.length <= 0) {
      return;
    }

    supportedEncodings = new HashSet();

    for (int i = encodings.length; --i >= 0;) {
      supportedEncodings.add(encodings[i]);
    }
  }

  /**
   * Uses the full lookup, including delegate, global mapping and supertype search, so a class with
   * no entry of its own can count as registered; with xsd:anyType as the XML type, the superclass
   * chain of a class can reach Object's entry.
   */
  public synchronized boolean isRegistered(Class javaType, QName xmlType) {
    return getTypeEntry(javaType, xmlType) != null;
  }

  /**
   * Entry's constructor wraps the factories and initializes any CC factory for this class and
   * type; either factory may be null.
   */
  public void register(Class cls, QName xmlType, SerializerFactory serializerFactory,
                       DeserializerFactory deserializerFactory) {

    if (logger.isDebugEnabled()) {
      logger.debug("Register type: class=" + (cls == null ? "null" : cls.getName()) + " xmltype=" +
                   xmlType + " serializerFactory=" + serializerFactory + " deserializerFactory=" +
                   deserializerFactory);
    }
    // Both values are needed because Entry and Key are built from the class name and the XML type.
    if (cls == null || xmlType == null) {
      throw new JAXRPCExceptionImpl(
        CCResourceBundleUtils.formatMessage(
          SerializationException.BUNDLE,
          new ResourceKey("serialization.mapping.registerfailed"),
          new Object[] {cls == null ? "null" : cls.getName(), xmlType}));
    }

    // The new entry replaces any keyed entry for the same class name and type, but the older one
    // stays in the class and type arrays.
    Entry entry = new Entry(
      this,
      cls,
      xmlType,
      serializerFactory,
      deserializerFactory);

    addTypeEntry(entry);
  }

  /**
   * The entry found can belong to a delegate, to the global mapping, or to a supertype of cls; a
   * generated factory is stored on this mapping's copy, never on the one borrowed.
   */
  public SerializerFactory getSerializer(Class cls, QName xmlType) {
    Entry entry = getTypeEntry(cls, xmlType);

    if (entry == null) {
      return null;
    }

    // Generation only fills missing factories and throws when it fails, so this returns non-null
    // once an entry is found.
    if (entry.getSerializerFactory() == null) {
      entry = getAsLocalEntry(entry);
      generateSerialization(xmlType, entry);
    }

    return entry.getSerializerFactory();
  }

  /**
   * Mirrors getSerializer, with the same borrowing and generation rules.
   */
  public DeserializerFactory getDeserializer(Class cls, QName xmlType) {
    Entry entry = getTypeEntry(cls, xmlType);

    if (entry == null) {
      return null;
    }

    if (entry.getDeserializerFactory() == null) {
      entry = getAsLocalEntry(entry);
      // This mapping may already hold its own entry for the pair with a deserializer, and then
      // nothing is generated.
      if (entry.getDeserializerFactory() == null) {
        generateSerialization(xmlType, entry);
      }
    }

    return entry.getDeserializerFactory();
  }

  /**
   * All three indexes change together under the lock, so a lookup never sees an entry in one index
   * and not the others.
   */
  synchronized void addTypeEntry(Entry entry) {
    // A fresh Key is built because the map keeps it; the shared key from makeKey would be
    // overwritten by the next lookup.
    Key key = new Key(entry.cls.getName(), entry.xmlType);
    mappings.put(key, entry);
    addMulti(javaTypeToEntry, entry.cls, entry);
    addMulti(xmlTypeToEntry, entry.xmlType, entry);
  }

  /**
   * Returns an entry owned by this mapping for the same class and type: the given one, this
   * mapping's keyed entry, or a new copy. For an entry found through a supertype, the copy is for
   * the supertype's class, not the class asked for.
   */
  Entry getAsLocalEntry(Entry entry) {
    if (entry.mapping == this) {
      return entry;
    }

    // The key was built from the borrowed entry's class name and type, so it matches this
    // mapping's entry for that exact pair.
    Object match = mappings.get(entry.key);

    if (match != null) {
      return (Entry) match;
    }

    // The copy belongs to this mapping, so removeSerializer and removeDeserializer here reach it.
    Entry newEntry = new Entry(
      this,
      entry.cls,
      entry.xmlType,
      entry.serializerFactory,
      entry.deserializerFactory);

    // The copy reuses the borrowed factories; its setters unwrap them and wrap them again for this
    // entry.
    addTypeEntry(newEntry);

    return newEntry;
  }

  /**
   * Fills whichever factories are null on the entry from one CCSerializable found by the binding
   * for the entry's class and type; both generated factories share it.
   */
  protected void generateSerialization(QName xmlType, Entry entry) {
    CCTypeMappingBinding binding = getBinding();

    // When neither this mapping nor the global one has a binding, a system binding is built and
    // set on this mapping, and a failure is reported with the nobinding message.
    if (binding == null) {
      try {
        setBinding(
          CCTypeMappingBindingFactory.getBinding(
            "",
            SchemaManager.getSystemInstance(),
            null));
      } catch (SerializationException e) {
    throw new JAXRPCExceptionImpl(
          CCResourceBundleUtils.formatMessage(
            SerializationException.BUNDLE,
        new ResourceKey("serialization.mapping.nobinding"),
        new Object[] {xmlType, entry.getJavaClass()}));
      }
    }

    // A null type comes from a class-only lookup, so the entry's own type is used.
    if (xmlType == null) {
      xmlType = entry.getXmlType();
    }

    // The binding is asked with the entry's class, which is the matched supertype's class when the
    // entry was found through a supertype.
    try {
      CCSerializable serializable = binding.getSerializable(
        entry.getJavaClass(), xmlType);

      if (serializable == null) {
        throw new JAXRPCExceptionImpl(
          CCResourceBundleUtils.formatMessage(
            SerializationException.BUNDLE,
            new ResourceKey("serialization.mapping.generatefailed"),
            new Object[] {xmlType, entry.getJavaClass(),
              "could not find XML type '" + xmlType + "'"}));
      }

      if (entry.serializerFactory == null) {
        entry.setSerializerFactory(new DefaultSerializerFactory(serializable));
      }

      if (entry.deserializerFactory == null) {
        entry.setDeserializerFactory(new DefaultDeserializerFactory(serializable));
      }
    } catch (JAXRPCExceptionImpl e) {
      // Rethrown as is, so the not-found message above is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("failed generating (de)serializer for type " + xmlType, e);
      }

      throw new JAXRPCExceptionImpl(
        CCResourceBundleUtils.formatMessage(
          SerializationException.BUNDLE,
          new ResourceKey("serialization.mapping.generatefailed"),
          new Object[] {xmlType, entry.getJavaClass(), e.getMessage()}), e);
    }
  }

  /**
   * Only clears a factory on an entry this mapping owns; entries from the delegate or global
   * mapping are left alone, and the next getSerializer generates a new factory.
   */
  public void removeSerializer(Class javaType, QName xmlType) {
    Entry entry = getTypeEntry(javaType, xmlType);
    // Since the lookup searches supertypes, a subclass request can clear the factory of a
    // superclass entry held here.
    if (entry == null || entry.mapping != this) {
      return;
    }

    entry.serializerFactory = null;
  }

  public void removeDeserializer(Class javaType, QName xmlType) {
    Entry entry = getTypeEntry(javaType, xmlType);
    if (entry == null || entry.mapping != this) {
      return;
    }

    entry.deserializerFactory = null;
  }

  /**
   * Works on this mapping's own exact pair only, with no delegate, global or supertype search, and
   * returns the removed entry or null.
   */
  public synchronized Entry removeEntry(Class javaType, QName xmlType) {
    // The method is synchronized because makeKey hands back the shared key.
    Entry result = (Entry) mappings.remove(makeKey(javaType == null ? null : javaType.getName(), xmlType));
    if (result != null) {
      removeMulti(javaTypeToEntry, javaType, result);
      removeMulti(xmlTypeToEntry, xmlType, result);
    }

    return result;
  }

  /**
   * With both values given, the exact pair is tried here and then in the delegate or global
   * mapping; with one value missing, the lookup goes by the other alone.
   */
  public Entry getTypeEntry(Class javaType, QName xmlType) {
    Entry result = null;

    // A class-only lookup calls getTypeEntry(Class), which needs javaType to be non-null.
    if (xmlType == null) {
      result = getTypeEntry(javaType);
    } else {
      if (javaType == null) {
        result = getTypeEntry(xmlType);
      } else {
        synchronized (this) {
          // The lock guards the shared key from makeKey while it is in use.
          result = (Entry) mappings.get(makeKey(javaType == null ? null : javaType.getName(), xmlType));
        }

        if (result == null) {
          if (delegate != null) {
            result = delegate.getTypeEntry(javaType, xmlType);
          } else if (this != globalMappings) {
            result = globalMappings.getTypeEntry(javaType, xmlType);
          }
        }
      }
    }

    // This searches directly declared interfaces in declaration order, and the recursion covers
    // their superinterfaces; with an XML type given, the superclass chain is searched after them.
    // The first match wins.
    if (result == null && javaType != null) {
      // have to iterate over interfaces and superclasses to find an appropriate match
      Class superclass;
      Class[] interfaces = javaType.getInterfaces();
      for (int i = 0; i < interfaces.length; ++i) {
        result = getTypeEntry(interfaces[i], xmlType);
        if (result != null) {
          return result;
        }
      }

      // A class-only lookup skips superclasses, which would otherwise end at Object's
      // xsd:anyType entry for every unmapped class.
      if (xmlType != null && !javaType.isInterface()) {
        superclass = javaType.getSuperclass();
        if (superclass != null) {
          result = getTypeEntry(superclass, xmlType);
        }
      }
    }

    return result;
  }

  /**
   * Answers with the first entry for the type, which is the earliest registered; in the global
   * mapping the table puts Calendar first for xsd:dateTime, so that entry comes back.
   */
  public Entry getTypeEntry(QName xmlType) {
    Entry entries[] = getTypeEntries(xmlType);

    // getTypeEntries has already asked the delegate or global mapping, so this asks them again.
    if (entries == null) {
      if (delegate != null) {
        return delegate.getTypeEntry(xmlType);
      } else if (this != globalMappings) {
        entries = globalMappings.getTypeEntries(xmlType); // gets a second crack at it
      }
    }

    if (entries != null) {
      return entries[0];
    }

    return null;
  }

  /**
   * Looks up only this exact XML type; the array returned is the stored one, so callers must not
   * write to it.
   */
  public Entry[] getTypeEntries(QName xmlType) {
    Object result = xmlTypeToEntry.get(xmlType);

    if (result == null) {
      if (delegate != null) {
        return delegate.getTypeEntries(xmlType);
      }

      if (this != globalMappings) {
        return globalMappings.getTypeEntries(xmlType);
      }
    }

    return (Entry[])result;
  }

  /**
   * Unlike the pair lookup, this asks the delegate or global mapping before this mapping's own
   * entries, so their entry for a class wins; javaType must not be null.
   */
  public Entry getTypeEntry(Class javaType) {
    Entry result = null;

    // Exceptions read the class's array first, and that array is this mapping's own when it has
    // one, so an exception class mapped here wins over the delegate's entry.
    if (Throwable.class.isAssignableFrom(javaType)) {
      Entry entries[] = getTypeEntries(javaType);
      if (entries != null) {
        return entries[0];
      }
    }

    if (delegate != null) {
      result = delegate.getTypeEntry(javaType);
    } else if (this != globalMappings) {
      result = globalMappings.getTypeEntry(javaType);
    }

    // This mapping's own entries are only used when the delegate or global mapping has none for
    // the class.
    if (result == null) {
      Entry entries[] = getTypeEntries(javaType);

      if (entries != null) {
        result = entries[0];
      } else if (Throwable.class.isAssignableFrom(javaType)) {
        // use base Throwable type is an appropriate match.
        result = getTypeEntry(Throwable.class);
      }
    }

    return result;
  }

  /**
   * Exact class only, without supertypes; this mapping's array wins, else the delegate's or the
   * global mapping's is returned.
   */
  public Entry[] getTypeEntries(Class javaType) {
    Object result = javaTypeToEntry.get(javaType);

    if (result == null) {
      if (delegate != null) {
        return delegate.getTypeEntries(javaType);
      }
      else if (this != globalMappings) {
        return globalMappings.getTypeEntries(javaType); // gets a second crack
      }
    }

    return (Entry[])result;
  }

  /**
   * Returns the shared instance, which the next call overwrites, so the caller must hold the lock
   * and must not keep or store it.
   */
  private Key makeKey(String javaType, QName xmlType) {
    sharedKey.xmlType = xmlType;
    sharedKey.javaType = javaType;

    return sharedKey;
  }

  /**
   * Copy-on-write: each add builds a new array, so arrays handed out earlier do not change; adding
   * B to [A] stores a new [A, B].
   */
  private void addMulti(Map map, Object key, Entry value) {
    Entry[] entry = (Entry[])map.get(key);

    if (entry == null) {
      entry = new Entry[]{value};
    } else {
      // The new entry goes last, which keeps the first-registered entry at index 0 for the
      // getTypeEntry methods.
      Entry[] newEntry = new Entry[entry.length + 1];
      System.arraycopy(entry, 0, newEntry, 0, entry.length);
      newEntry[entry.length] = value;
      entry = newEntry;
    }

    map.put(key, entry);
  }

  /**
   * Removes the first element identical to value, and removes the key when it was the only one; a
   * value not present leaves the map unchanged.
   */
  private void removeMulti(Map map, Object key, Entry value) {
    Entry[] entry = (Entry[]) map.get(key);

    if (entry != null) {
      for (int i = 0; i < entry.length; ++i) {
        if (entry[i] == value) {
          if (entry.length == 1) {
            map.remove(key);
            break;
          }

          // Removing B at index 1 of [A, B, C] copies A, then C into index 1, giving [A, C];
          // removing C at index 2 copies [A, B] and skips the second copy.
          Entry[] newEntry = new Entry[entry.length-1];
          System.arraycopy(entry, 0, newEntry, 0, i);
          if (i < newEntry.length) {
            System.arraycopy(entry, i+1, newEntry, i, newEntry.length - i);
          }
          map.put(key, newEntry);

          break;
        }
      }
    }
  }

  // Static methods

  private static final void initSimpleTypes() {
    // Any failure becomes an InternalError, so the class does not load with a partly filled global
    // mapping.
    try {
      JavaTypeFactory javaFactory = JavaTypeFactory.getSystemInstance();
      SchemaRegistry globalRegistry = SchemaRegistry.getGlobalRegistry();

      for (int i = 0; i < simpleTypeList.length; i++) {
        String schemaTypeName = (String) simpleTypeList[i][0];
        Class javaClass = (Class) simpleTypeList[i][1];
        QName xsdName = new QName("http://www.w3.org/2001/XMLSchema", schemaTypeName);
        JavaType javaType = javaFactory.getJavaType(javaClass);

        globalMappings.registerSimpleSchemaType(xsdName, javaClass, javaType, globalRegistry);
      }

      // QNameType serves as both factories for QName under its own type name, after the table's
      // rows.
      QNameType factory = new QNameType();
      globalMappings.register(
        QName.class,
        QNameType.TYPE_QNAME,
        factory,
        factory);
    } catch (Exception e) {
      // something is messed up in java land
      throw new InternalError("Internal Error: failed to initialize schema runtime processing: " + e.getMessage());
    }
  }

  /**
   * This Object to anyType entry is what the superclass search ends on when xsd:anyType is the XML
   * type asked for.
   */
  private static final void initComplexTypes() {
    try {
      CCSerializableFactory factory = new AnyType();
      globalMappings.register(
        Object.class,
        SchemaConstants.TYPE_ANYTYPE,
        factory,
        factory);
    } catch (Exception e) {
      // something is messed up in java land
      throw new InternalError("Internal Error: failed to initialize schema runtime processing: " + e.getMessage());
    }
  }

  /**
   * Runs after the built-in types so the loader can see and override them; the loader class needs
   * a public no-argument constructor.
   */
  private static final void loadDefaultMappings() {
    try {
      CCTypeMappingLoader loader = (CCTypeMappingLoader)Class.forName(DEFAULT_TYPEMAPPING_LOADER).newInstance();
      loader.load(globalMappings);
    } catch (Exception e) {
      // Only a warning is logged, so the global mapping still works with its built-in entries.
      logger.warning("failed to load default type mappings with class " + DEFAULT_TYPEMAPPING_LOADER +
                      ": " + e.getMessage());
    }
  }

  /**
   * Entry stores every deserializer factory inside one of these, and its setter unwraps a wrapper
   * passed in, so wrappers are not nested when entries are copied.
   */
  private static final class DeserializerFactoryWrapper implements DeserializerFactory {
    DeserializerFactory delegate;

    DeserializerFactoryWrapper(DeserializerFactory delegate) {
      this.delegate = delegate;
    }

    public DeserializerFactory getDelegate() {
      return this.delegate;
    }

    public void setDelegate(DeserializerFactory delegate) {
      this.delegate = delegate;
    }

    public Deserializer getDeserializerAs(String mechanism) {
      return delegate.getDeserializerAs(mechanism);
    }

    public Iterator getSupportedMechanismTypes() {
      return delegate.getSupportedMechanismTypes();
    }
  }

  private static final class SerializerFactoryWrapper implements SerializerFactory {
    SerializerFactory delegate;

    SerializerFactoryWrapper(SerializerFactory delegate) {
      this.delegate = delegate;
    }

    public SerializerFactory getDelegate() {
      return this.delegate;
    }

    public void setDelegate(SerializerFactory delegate) {
      this.delegate = delegate;
    }

    public Serializer getSerializerAs(String mechanism) {
      return delegate.getSerializerAs(mechanism);
    }

    public Iterator getSupportedMechanismTypes() {
      return delegate.getSupportedMechanismTypes();
    }
  }

  /**
   * Holds the class name, not the Class, so two classes with the same name share a key.
   */
  private static final class Key {
    String javaType;
    QName xmlType;

    Key(String clsName, QName xmlType) {
      this.javaType = clsName;
      this.xmlType = xmlType;
    }

    /**
     * Both fields must be non-null here or hashing throws NullPointerException.
     */
    public int hashCode() {
      return xmlType.hashCode() ^ javaType.hashCode();
    }

    /**
     * Names and types count as equal when they are the same reference or equal by equals.
     */
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }

      Key other = (Key) obj;

      return
        ((other.javaType == this.javaType) ||
        (other.javaType != null &&
         other.javaType.equals(this.javaType))) &&
        ((other.xmlType == this.xmlType) ||
         other.xmlType != null &&
         other.xmlType.equals(this.xmlType));
    }
  }

  /**
   * One class and type pairing owned by one mapping; getAsLocalEntry relies on the owner field to
   * decide whether to copy.
   */
  public static class Entry {
    QName xmlType;
    Class cls;
    CCTypeMapping mapping;
    Key key;

    private SerializerFactory serializerFactory;
    private DeserializerFactory deserializerFactory;

    /**
     * Null factories are left unset so that they are generated later.
     */
    Entry(
      CCTypeMapping mapping,
      Class cls,
      QName xmlType,
      SerializerFactory serializerFactory,
      DeserializerFactory deserializerFactory)
    throws JAXRPCException {
      // cls and xmlType must be assigned before the setters run, because they pass both to init on
      // CC factories.
      this.mapping = mapping;
      this.xmlType = xmlType;
      this.cls = cls;

      setSerializerFactory(serializerFactory);
      setDeserializerFactory(deserializerFactory);

      // The key uses the class name, so cls must not be null; register checks this before building
      // an entry.
      this.key = new Key(cls.getName(), xmlType);
    }

    public DeserializerFactory getDeserializerFactory() {
      return deserializerFactory;
    }

    /**
     * A null factory is ignored and leaves any earlier one in place; removeDeserializer clears the
     * field directly.
     */
    void setDeserializerFactory(DeserializerFactory deserializerFactory)
    throws JAXRPCException {
      if (deserializerFactory == null) {
        return;
      }

      // Unwrapping a factory taken from another entry lets it be initialized for this entry's
      // class and type, then wrapped again.
      if (deserializerFactory instanceof DeserializerFactoryWrapper) {
        deserializerFactory = ((DeserializerFactoryWrapper)deserializerFactory).delegate;
      }

      // Only CC factories get init, with this entry's class and type and a null third argument.
      if (deserializerFactory instanceof CCDeserializerFactory) {
        ((CCDeserializerFactory)deserializerFactory).init(cls, xmlType, null);
      }

      this.deserializerFactory = new DeserializerFactoryWrapper(deserializerFactory);
    }

    public SerializerFactory getSerializerFactory() {
      return serializerFactory;
    }

    /**
     * Works like setDeserializerFactory: null is ignored, a wrapper is unwrapped, a CC factory is
     * initialized, and the result is wrapped.
     */
    void setSerializerFactory(SerializerFactory serializerFactory)
    throws JAXRPCException {
      if (serializerFactory == null) {
        return;
      }

      if (serializerFactory instanceof SerializerFactoryWrapper) {
        serializerFactory = ((SerializerFactoryWrapper)serializerFactory).delegate;
      }

      if (serializerFactory instanceof CCSerializerFactory) {
        ((CCSerializerFactory)serializerFactory).init(cls, xmlType, null);
      }

      this.serializerFactory = new SerializerFactoryWrapper(serializerFactory);
    }

    public Class getJavaClass() {
      return cls;
    }

    public QName getXmlType() {
      return xmlType;
    }
  }
}
