package com.jalmedex.capeconnect.wsdl.generate.types;

import com.jalmedex.capeconnect.wsdl.generate.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.ChoiceDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.Collection11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.CollectionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.EnumDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.List11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.ListDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.Map11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.MapDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.Set11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.identifiers.SetDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.ArrayDataType;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.BuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.PrimitiveBuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generate.types.javabean.JavaBeanDataType;
import com.jalmedex.capeconnect.wsdl.generate.types.reflection.ReflectionDataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;
import com.jalmedex.utils.TypeUtils;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Returns DataTypes for classes and takes care of name conflicts.
 */
public class DataTypeFactory
{
  private static final Logger logger = LogControl.getLogger(DataTypeFactory.class);

  // Serialization Policies
  public static final int SER_POLICY_REFLECTION = 1;
  public static final int SER_POLICY_JAVABEAN = 2;
  public static final int SER_POLICY_DEFAULT = 3;

  // this contains all instances
  private static final Map instanceCache = new HashMap();

  // this cache is specific to an instance
  private final Map classCache = new HashMap();

  // this cache is specific to an instance
  private final Map schemaNameCache = new HashMap();

  // this cache is specific to an instance
  private final Map conflicts = new HashMap();

  private final String targetNamespace;
  private final int serializationPolicy;

  private static final String S2001 = "http://www.w3.org/2001/XMLSchema";
  private static final Map interfaceMap = new HashMap();
  static {
    // A missing class raises NoClassDefFoundError here, which fails initialisation of the whole
    // factory class.
    interfaceMap.put(loadClass("org.w3c.dom.Element"),         loadClass("com.jalmedex.xml.schema.types.Base64Binary"));
    interfaceMap.put(loadClass("java.util.Calendar"),  loadClass("com.jalmedex.xml.schema.types.DateTime"));
    interfaceMap.put(loadClass("java.util.Date"),       loadClass("com.jalmedex.xml.schema.types.DateTime"));
  }

  // this cache is specific to an instance
  private final Map lookupCache = new HashMap();

  // external type identifiers
  private static final List identifierList;
  static
  {
    identifierList = new ArrayList(10);
    identifierList.add(new MapDataTypeIdentifier());
    identifierList.add(new ListDataTypeIdentifier());
    identifierList.add(new SetDataTypeIdentifier());
    identifierList.add(new CollectionDataTypeIdentifier());
    identifierList.add(new EnumDataTypeIdentifier());
    identifierList.add(new ChoiceDataTypeIdentifier());

    // Any failure building the later identifiers is swallowed. The ones added before the failure
    // stay in the list, and the first six are always present.
    try
    {
      identifierList.add(new Map11DataTypeIdentifier());
      identifierList.add(new List11DataTypeIdentifier());
      identifierList.add(new Set11DataTypeIdentifier());
      identifierList.add(new Collection11DataTypeIdentifier());
    }
    catch(Throwable re)
    {
    }
  }

  private final Map schemaTypes;

  // built-in SimpleTypes and AnyType
  public static final Map schemaTypes2001;
  static
  {
    // Each primitive entry reads its boxed entry back from tmpCache, so it must be put after it.
    // The numeric supertypes chain byte, short, int, long, integer, decimal, then anySimpleType.
    Map tmpCache = new HashMap();
    DataType anyType = new BuiltInDataType(S2001, "anyType", Object.class);
    DataType anySimpleType = new BuiltInDataType(S2001, "anySimpleType", Object.class, anyType);
    tmpCache.put(Object.class.getName(),
            new BuiltInDataType(S2001, "anyType", Object.class));
    tmpCache.put(String.class.getName(),
            new BuiltInDataType(S2001, "string", String.class, anySimpleType));
    tmpCache.put(Character.class.getName(),
            new BuiltInDataType(S2001, "string", Character.class, anySimpleType));
    tmpCache.put(char.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Character.class.getName())));
    tmpCache.put(Boolean.class.getName(),
            new BuiltInDataType(S2001, "boolean", Boolean.class, anySimpleType));
    tmpCache.put(boolean.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Boolean.class.getName())));
    tmpCache.put(Float.class.getName(),
            new BuiltInDataType(S2001, "float", Float.class, anySimpleType));
    tmpCache.put(float.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Float.class.getName())));
    tmpCache.put(Double.class.getName(),
            new BuiltInDataType(S2001, "double", Double.class, anySimpleType));
    tmpCache.put(double.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Double.class.getName())));
    tmpCache.put(java.math.BigDecimal.class.getName(),
            new BuiltInDataType(S2001, "decimal", java.math.BigDecimal.class, anySimpleType));
    tmpCache.put(java.math.BigInteger.class.getName(),
            new BuiltInDataType(S2001, "integer", java.math.BigInteger.class,
                    (DataType)tmpCache.get(java.math.BigDecimal.class.getName())));
    tmpCache.put(Long.class.getName(),
            new BuiltInDataType(S2001, "long", Long.class,
                    (DataType)tmpCache.get(java.math.BigInteger.class.getName())));
    tmpCache.put(long.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Long.class.getName())));
    tmpCache.put(Integer.class.getName(),
            new BuiltInDataType(S2001, "int", Integer.class,
                    (DataType)tmpCache.get(Long.class.getName())));
    tmpCache.put(int.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Integer.class.getName())));
    tmpCache.put(Short.class.getName(),
            new BuiltInDataType(S2001, "short", Short.class,
                    (DataType)tmpCache.get(Integer.class.getName())));
    tmpCache.put(short.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Short.class.getName())));
    tmpCache.put(Byte.class.getName(),
            new BuiltInDataType(S2001, "byte", Byte.class,
                    (DataType)tmpCache.get(Short.class.getName())));
    tmpCache.put(byte.class.getName(),
            new PrimitiveBuiltInDataType((DataType)tmpCache.get(Byte.class.getName())));

    // now for the types which need more than type mapping
    tmpCache.put(Date.class.getName(),
        new BuiltInDataType(S2001, "dateTime", Date.class, anySimpleType));
    tmpCache.put(DateTime.class.getName(),
        new BuiltInDataType(S2001, "dateTime", DateTime.class, anySimpleType));
    tmpCache.put(java.sql.Date.class.getName(),
        new BuiltInDataType(S2001, "date", java.sql.Date.class, anySimpleType));
    tmpCache.put(CCDate.class.getName(),
        new BuiltInDataType(S2001, "date", CCDate.class, anySimpleType));
    tmpCache.put(java.sql.Time.class.getName(),
        new BuiltInDataType(S2001, "time", java.sql.Time.class, anySimpleType));
    tmpCache.put(CCTime.class.getName(),
        new BuiltInDataType(S2001, "time", CCTime.class, anySimpleType));
    tmpCache.put(GDay.class.getName(),
        new BuiltInDataType(S2001, "gDay", GDay.class, anySimpleType));
    tmpCache.put(GMonth.class.getName(),
        new BuiltInDataType(S2001, "gMonth", GMonth.class, anySimpleType));
    tmpCache.put(GMonthDay.class.getName(),
        new BuiltInDataType(S2001, "gMonthDay", GMonthDay.class, anySimpleType));
    tmpCache.put(GYear.class.getName(),
        new BuiltInDataType(S2001, "gYear", GYear.class, anySimpleType));
    tmpCache.put(GYearMonth.class.getName(),
        new BuiltInDataType(S2001, "gYearMonth", GYearMonth.class, anySimpleType));
    tmpCache.put(HexBinary.class.getName(),
        new BuiltInDataType(S2001, "hexBinary", HexBinary.class, anySimpleType));
    DataType base64Type = new BuiltInDataType(S2001, "base64Binary",
                                              Base64Binary.class, anySimpleType);
    tmpCache.put(Base64Binary.class.getName(), base64Type);
    // byte[] and Byte[] share one instance with Base64Binary, so all three carry the base64Binary
    // name.
    tmpCache.put(byte[].class.getName(), base64Type);
    tmpCache.put(Byte[].class.getName(), base64Type);
    tmpCache.put(Duration.class.getName(),
        new BuiltInDataType(S2001, "duration", Duration.class, anySimpleType));
    tmpCache.put(java.net.URL.class.getName(),
        new BuiltInDataType(S2001, "anyURI", java.net.URL.class, anySimpleType));
    schemaTypes2001 = Collections.unmodifiableMap(tmpCache);
  }

  // Default type cache.
  public static final Map DEFAULT_TYPEMAP = schemaTypes2001;

  private DataTypeFactory(String targetNamespace,
                          Map schemaTypes, int serializationPolicy)
  {
    this.targetNamespace = targetNamespace;
    // A null map falls back to the built-in types.
    this.schemaTypes = schemaTypes == null ? DEFAULT_TYPEMAP : schemaTypes;
    this.serializationPolicy = serializationPolicy;
  }

  public String getTargetNamespace()
  {
    return this.targetNamespace;
  }

  /**
   * This method returns the DataType instance associated with the
   * supplied Java class.  If the class is not known to the factory, a new
   * instance is returned (based on what is needed for the class).
   *
   * @param cls       the Java type to map to a DataType
   * @return the DataType associated with the Java type
   */
  public DataType getTypeByClass(Class cls)
  {
    // void and Void have no schema type, so the result is null.
    if(cls == null || cls == void.class || cls == Void.class) return null;

    DataType result = null;
    String className = cls.getName();

    // Only checkCaches fills this cache. Types built below are stored by addDataType and found
    // through classCache on the next call.
    result = (DataType)lookupCache.get(className);

    if(result == null)
    {
      // check the short term caches
      result = checkCaches(cls);
    }

    // still no match... do some more deduction
    if(result == null)
    {
      // is it still unmatched?
      String schemaName = null;
      DataType compType = null;
      // With the default map, byte[] and Byte[] never reach this branch because checkCaches
      // already resolves them to base64Binary.
      if(cls.isArray()) // check for arrays
      {
        Class compClass = cls.getComponentType();
        compType = getTypeByClass(compClass);
        schemaName = "ArrayOf"+compType.getSchemaName();

        // A primitive array shares the DataType of the array type TypeUtils gives for it. The
        // shared type is created only once.
        if(compClass.isPrimitive()) // special case
        {
          // only generate once
          result = getPrimitiveArray(cls, compType);
        }
        else if(compType.isBuiltIn())
        {
          /* First check if the array has already been defined
           * with the same schema name.  If this is the case, we
           * want to return the same DataType instance (and don't need
           * to call into addDataType as we know it's already there).
           */
          result = (DataType)schemaNameCache.get(schemaName);
          if(result != null) classCache.put(className, result);
        }
        // still no match, so define a new one
        if(result == null)
        {
          result = new ArrayDataType(getTargetNamespace(), schemaName, cls, null, compType);
          addDataType(result);
        }
      }
      else
      {
        schemaName = lastNamePart(className);
      }

      if(result == null)
      {
        // Only non-array classes reach here, so compType is null for the JavaBean case.
        switch (serializationPolicy)
        {
          case SER_POLICY_REFLECTION:
            result = new ReflectionDataType(targetNamespace, schemaName, cls);
            break;
          case SER_POLICY_JAVABEAN:
            result = new JavaBeanDataType(targetNamespace,
                                          schemaName, cls, null, true, compType);
            break;
          default: // ie. SER_POLICY_DEFAULT
            result = (WsdlUtils.isJavaBean(cls))
                    ? new JavaBeanDataType(targetNamespace, schemaName, cls)
                    : new ReflectionDataType(targetNamespace, schemaName, cls);
        }
        addDataType(result); // this really only applies to user datatypes
      }
    }

    return result;
  }

  protected DataType checkCaches(Class cls)
  {
    String className = cls.getName();
    // eg. check the cache
    DataType result = (DataType)classCache.get(className);

    // now check the type identifiers
    if(result == null && identifierList != null)
    {
      // first, try and generate a name
      String schemaName = lastNamePart(className);
      int size = identifierList.size();
      DataTypeIdentifier id;
      // The first identifier that returns a type wins. Map is tried before List, Set and
      // Collection, so the order of identifierList decides.
      for(int i = 0; result == null && i < size; i++)
      {
        id = (DataTypeIdentifier)identifierList.get(i);
        result = id.mapType(schemaName, this, cls);
      }
      if(result != null) addDataType(result);
    }

    // eg. check the cache
    if(result == null && schemaTypes != null)
    {
      // Built-in types are consulted only after the identifiers, so an identifier that accepts a
      // built-in class overrides its schema type.
      result = (DataType)schemaTypes.get(className);
    }

    // now check the interfaces!
    if(result == null && interfaceMap != null)
    {
      // Exact classes such as java.util.Date or java.sql.Date are found above. A subclass such as
      // java.sql.Timestamp gets here and resolves to the DateTime type.
      Iterator iter = interfaceMap.keySet().iterator();
      Class intClass;
      while(iter.hasNext())
      {
        intClass = (Class)iter.next();
        // The first assignable key wins. HashMap order is unspecified, which matters only for a
        // class assignable to more than one key.
        if(intClass.isAssignableFrom(cls))
        {
          Class implClass = (Class)interfaceMap.get(intClass);
          result = getTypeByClass(implClass);
          break;
        }
      }
    }

    // cache for lookup later
    if(result != null)
      lookupCache.put(className, result);

    return result;
  }

  protected DataType getPrimitiveArray(Class cls, DataType compType)
  {
    String name = "ArrayOf"+compType.getSchemaName();
    DataType result = (DataType)schemaNameCache.get(name);
    if(result == null)
    {
      Class objClass = TypeUtils.primtiveToObjectClass(cls);
      result = getTypeByClass(objClass);
    }
    // Caching under the primitive array's name lets later lookups skip the conversion.
    classCache.put(cls.getName(), result);
    return result;
  }

  /**
   * Change the supplied DataType instance's name to a unique name.
   */
  private List resolveNameConflict(DataType aDataType)
  {
    String origName = aDataType.getSchemaName();
    String className = aDataType.getJavaType().getName();
    if(logger.isDebugEnabled())
      logger.debug("resolving name conflict for "+origName+" (className="+className+")");
    String schemaName = null;
    // Every type returned here is removed and re-added by addDataType. Because origName is then
    // recorded in conflicts, the type that held the bare name is qualified too. With com.a.Bar
    // already added as "Bar", adding com.b.Bar gives "BBar" and then renames the first to "ABar".
    List _result = new ArrayList();

    // reassign original name to prevent new names from changing
    if(this.schemaNameCache.get(origName) != null) _result.add(this.schemaNameCache.get(origName));
    try
    {
      for(int i = 1;; i++)
      {
        schemaName = qualifyName(className, i);

        // Want to get and capture all the types that are effected.
        DataType _conflictingType =
                (DataType)this.schemaNameCache.get(schemaName);
        if(_conflictingType != null) _result.add(_conflictingType);

        boolean _isInPastConflicts = (conflicts.get(schemaName) != null);

        if(!_isInPastConflicts && _conflictingType == null)
        {
          aDataType.setSchemaName(schemaName);
          break;
        }

        // Taken names that were tried are remembered as conflicts, so a later class with that
        // short name is qualified rather than taking it.
        if(!_isInPastConflicts) conflicts.put(schemaName, aDataType);
      }
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
      // resort to appending numbers
      schemaName = origName;
      // Reached once qualifyName runs out of package parts. The numbers count up from 1 ("Bar1",
      // "Bar2") until a name is neither cached nor a past conflict. If origName itself is free in
      // the cache, the name is left unchanged.
      if(schemaNameCache.get(schemaName) != null)
      {
        for(int i = 1;; i++)
        {
          schemaName = origName + i;
          if(schemaNameCache.get(schemaName) == null &&
                  conflicts.get(schemaName) == null)
          {
            aDataType.setSchemaName(schemaName);
            break;
          }
        }
      }
    }

    return _result;
  }

  public void addDataType(DataType type)
  {
    String schemaName = type.getSchemaName();
    String origName = schemaName;

    List _conflictingTypes = Collections.EMPTY_LIST;
    // check for existing name
    DataType fromCache = (DataType)this.schemaNameCache.get(schemaName);
    DataType conflict = (DataType)this.conflicts.get(schemaName);
    // A name counts as taken if another type holds it now or ever lost it in a conflict. This lets
    // a third com.c.Bar become "CBar" even though no type holds "Bar" any more.
    if((fromCache != null && fromCache != type) ||
       (conflict != null && conflict != type))
    {
      // Names may be changed after being resolved.
      _conflictingTypes = resolveNameConflict(type);

      // want to add this to the failed cache, as new entries are added
      // when they are generated.
      conflicts.put(origName, type);
      schemaName = type.getSchemaName();
    }

    String className = type.getJavaType().getName();

    // whack the datatype if it's already there
    DataType oldType = (DataType)this.schemaNameCache.remove(schemaName);
    if(oldType != null) classCache.remove(oldType.getJavaType().getName());

    // now check for class
    oldType = (DataType)this.classCache.remove(className);
    if(oldType != null) this.schemaNameCache.remove(oldType.getSchemaName());

    this.schemaNameCache.put(schemaName, type);
    this.classCache.put(className, type);

    // Re-adding the displaced types only after this type is stored means they see its new name as
    // taken.
    Iterator _iterator = _conflictingTypes.iterator();

    while(_iterator.hasNext())
    {
      // Cycling through list of past conflicting datatypes.
      DataType _conflictingDataType = (DataType)_iterator.next();
      // Without this removal the re-add would find the type under its own name and skip conflict
      // resolution.
      this.schemaNameCache.remove(_conflictingDataType.getSchemaName());

      // Adding data type, so all the conflicting types can be resolved.
      this.addDataType(_conflictingDataType);
    }
  }

  public Collection getDefinedTypes()
  {
    /* make sure that all types are found that need to be found.
       This will include types that are components and supertypes, as
       well as those contained/referenced in arrays.
    */
    int oldSize = -1;
    // The walk can register new types through the DataType getters, so the pass repeats until the
    // cache size stops changing.
    for(int size = this.schemaNameCache.size(); size != oldSize;
        size = this.schemaNameCache.size())
    {
      oldSize = size;
      Set seen = new HashSet();
      // The walk iterates a copy because entries may be added to the cache during it.
      Map clone = (Map)((HashMap)this.schemaNameCache).clone();
      Iterator iter = clone.values().iterator();
      while(iter.hasNext())
      {
        DataType type = (DataType)iter.next();
        enumerateType(type, seen);
      }
    }
    // This view is read-only but live, so it reflects later additions.
    return Collections.unmodifiableCollection(this.schemaNameCache.values());
  }

  private void enumerateType(DataType type, Set seen)
  {
    // enumerate the following:
    // supertype, component type, and all fields
    if(type == null) return;

    String schemaName = type.getSchemaName();
    // Types are tracked by schema name for one pass. This stops cycles through supertypes or
    // fields.
    if(seen.contains(schemaName)) return;
    seen.add(schemaName);

    enumerateType(type.getSuperType(), seen);
    enumerateType(type.getComponentDataType(), seen);

    DataTypeField[] fields = type.getFields();

    if(fields != null)
    {
      for(int i = 0; i < fields.length; i++)
      {
        enumerateType(fields[i].getType(), seen);
      }
    }
  }

  /**
   * Creates a new DataTypeFactory instance for the supplied namespace.
   * If the a data type factory instance already exists for the specified
   * namespace, an IllegalArgumentException is thrown.
   */
  public static synchronized DataTypeFactory createInstance(String targetNamespace,
                       int serializationPolicy) throws IllegalArgumentException
  {
    return createInstance(targetNamespace, null, serializationPolicy);
  }

  /**
   * Creates a new DataTypeFactory instance for the supplied namespace.
   * If the a data type factory instance already exists for the specified
   * namespace, an IllegalArgumentException is thrown.
   */
  public static synchronized DataTypeFactory createInstance(String targetNamespace,
                         Map schemaTypes, int serializationPolicy)
                    throws IllegalArgumentException
  {
    // Only one factory is allowed per namespace. It stays in the static cache for the life of the
    // class, and a null namespace is accepted as a key.
    if(instanceCache.get(targetNamespace) != null)
      throw new IllegalArgumentException("factory for '"+targetNamespace+"' already exists");
    DataTypeFactory result = new DataTypeFactory(targetNamespace, schemaTypes, serializationPolicy);
    instanceCache.put(targetNamespace, result);
    return result;
  }

  public static synchronized DataTypeFactory getInstance(String targetNamespace)
  {
    // Returns null if no factory was created for the namespace.
    return (DataTypeFactory)instanceCache.get(targetNamespace);
  }

  /**
   * Read-only view.
   */
  public Map getDataTypeClassMap()
  {
    return Collections.unmodifiableMap(this.classCache);
  }

  /**
   * Read-only view.
   */
  public Map getSchemaDataTypeMap()
  {
    return Collections.unmodifiableMap(this.schemaTypes);
  }

  public int getSerializationPolicy()
  {
    return this.serializationPolicy;
  }

  protected static String lastNamePart(String className)
  {
    return qualifyName(className, 0);
  }

  protected static String qualifyName(String className, int count)
          throws ArrayIndexOutOfBoundsException
  {
    StringTokenizer tokens = new StringTokenizer(className, ".");
    int len = tokens.countTokens();
    if(len <= count) throw new ArrayIndexOutOfBoundsException("not enough package parts");
    // Skips all but the last count+1 package parts. For "com.foo.Bar": count 0 gives "Bar", count
    // 1 gives "FooBar", count 2 gives "ComFooBar", and count 3 throws. StringTokenizer drops empty
    // tokens, so "a..b" counts as two parts.
    for(int i = len - count; --i > 0;)
    {
      tokens.nextToken();
    }
    StringBuffer buf = new StringBuffer(className.length());
    char chr;
    int pos = 0;

     while(tokens.hasMoreTokens())
    {
      buf.append(tokens.nextToken());
      // pos marks the first character of the token just appended, and only that character is
      // upper-cased.
      chr = buf.charAt(pos);
      if(Character.isLowerCase(chr))
      {
        buf.setCharAt(pos, Character.toUpperCase(chr));
      }
      pos = buf.length();
    }

    return ClassUtilities.cleanFieldName(buf.toString());
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
