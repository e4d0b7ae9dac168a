package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.JavaTypeProvider;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.AnyURIJavaType;
import com.jalmedex.serialization.types.builtin.Base64JavaType;
import com.jalmedex.serialization.types.builtin.BigDecimalJavaType;
import com.jalmedex.serialization.types.builtin.BigIntegerJavaType;
import com.jalmedex.serialization.types.builtin.BooleanJavaType;
import com.jalmedex.serialization.types.builtin.CharJavaType;
import com.jalmedex.serialization.types.builtin.DateJavaType;
import com.jalmedex.serialization.types.builtin.DateTimeJavaType;
import com.jalmedex.serialization.types.builtin.DoubleJavaType;
import com.jalmedex.serialization.types.builtin.DurationJavaType;
import com.jalmedex.serialization.types.builtin.ExceptionJavaType;
import com.jalmedex.serialization.types.builtin.FloatJavaType;
import com.jalmedex.serialization.types.builtin.GDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthJavaType;
import com.jalmedex.serialization.types.builtin.GYearJavaType;
import com.jalmedex.serialization.types.builtin.GYearMonthJavaType;
import com.jalmedex.serialization.types.builtin.GeneratedCodeJavaType;
import com.jalmedex.serialization.types.builtin.HexBinaryJavaType;
import com.jalmedex.serialization.types.builtin.IntJavaType;
import com.jalmedex.serialization.types.builtin.LongJavaType;
import com.jalmedex.serialization.types.builtin.StringJavaType;
import com.jalmedex.serialization.types.builtin.TimeJavaType;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A factory for creation of JavaTypes handling the public APIs, types handled
 * by this factory are:
 * <ul>
 * <li> primitives </li>
 * <li> primitive wrappers </li>
 * <li> XML Schema built-in datatypes </li>
 * <li> JAX RPC handled simple datatypes <i>(e.g. java.util.Date)</i> </li>
 * <li> java.lang.Throwable and java.lang.Exception </li>
 * <li> JAX RPC Arrays (primitive and complex) </li>
 * <li> classes handled via JavaBean properties
 *       (both <i>read-only</i> and <i>read/write</i>) </li>
 * </ul>
 * 
 * <br><b>Note:</b> The handling of XML QNames is not performed by this class.
 * 
 */
public class DefaultJavaTypeProvider 
    implements JavaTypeProvider 
{
    /**
     * Membership is by exact class, so a subclass such as IllegalStateException is not in this set
     * and falls through to the array or complex branches below.
     */
    private static final Set exceptionClasses = new HashSet();
    /**
     * Filled once by bootstrap and read by exact Class key. A subclass of a registered class, such
     * as java.sql.Timestamp of java.util.Date, matches only if it has its own entry.
     */
    private static final Map types;
    private static final JavaFieldExtractor DEFAULT_EXTRACTOR;
    /**
     * Set by bootstrap after all entries are added, so it marks that filling has finished.
     */
    private static volatile boolean initialized;

    /**
     * Lazily filled Class caches, each resolved by classForName on first use through the "field !=
     * null ? field : (field = classForName(...))" pattern.
     */
    static Class throwableClass;
    static Class exceptionClass;
    static Class runtimeExceptionClass;
    static Class generatedCodeClass;
    static Class objectClass;
    static Class booleanClass;
    static Class byteClass;
    static Class characterClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    static Class stringClass;
    static Class byteArrayClass;
    static Class base64BinaryClass;
    static Class hexBinaryClass;
    static Class bigIntegerClass;
    static Class bigDecimalClass;
    static Class gregorianCalendarClass;
    static Class calendarClass;
    static Class utilDateClass;
    static Class dateTimeClass;
    static Class timestampClass;
    static Class urlClass;
    static Class uriClass;
    static Class normalizedStringClass;
    static Class tokenClass;
    static Class nameClass;
    static Class nmTokenClass;
    static Class ncNameClass;
    static Class idClass;
    static Class idrefClass;
    static Class nmTokensClass;
    static Class durationClass;
    static Class ccTimeClass;
    static Class sqlTimeClass;
    static Class ccDateClass;
    static Class sqlDateClass;
    static Class gYearMonthClass;
    static Class gYearClass;
    static Class gDayClass;
    static Class gMonthClass;
    static Class gMonthDayClass;

    static {
      exceptionClasses.add(throwableClass != null ? 
	throwableClass : (throwableClass = classForName("java.lang.Throwable")));
      exceptionClasses.add(exceptionClass != null ? 
	exceptionClass : (exceptionClass = classForName("java.lang.Exception")));
      exceptionClasses.add(runtimeExceptionClass != null ?
	runtimeExceptionClass : (runtimeExceptionClass = classForName("java.lang.RuntimeException")));

    /** 
     * Map of Classes to JavaTypes
     */
    types = CollectionsFactory.createMap(37);
    DEFAULT_EXTRACTOR = new JavaBeanFieldExtractor();
    initialized = false;
    }
                                            

    /**
     * Creates a new JavaType given a Java Class.
     *
     * @param jttf
     *   instance of JavaTypeFactory used to get constituent types
     * @param cls
     *   the Java Class of the corresponding JavaType
     * @param jfe
     *   a JavaFieldExtractor which is used to extract fields of a complex
     *   type
     */
    public JavaType createJavaType(
                        JavaTypeFactory jttf, 
                        Class cls, 
                        JavaFieldExtractor jfe) 
        throws TypesException 
    {
      if (!initialized) {
	bootstrap();
      }
      JavaType type;

      // The order of checks matters. byte[] is a registered key, so it becomes a Base64JavaType
      // here rather than an ArrayJavaTypeImpl below.
      if (types.containsKey(cls)) {
	type = (JavaType)types.get(cls);
      }
      else if ((generatedCodeClass != null ? generatedCodeClass : 
	(generatedCodeClass = classForName("com.jalmedex.serialization.generated.GeneratedCode")))
	.isAssignableFrom(cls)) { 
	// Unlike the exception check, this uses isAssignableFrom, so any class implementing or
	// extending GeneratedCode takes this branch.
	type = getGeneratedJavaType(jttf, cls);
      }
      else if (exceptionClasses.contains(cls))  {
	// Only Throwable, Exception and RuntimeException themselves reach this branch.
	type = getExceptionJavaType(jttf, cls);
      }
      else if (cls.isArray()) {
	type = new ArrayJavaTypeImpl(jttf, cls, null, jfe);
      }
      else  {
	// Interfaces always use the JavaBean extractor, and the caller's jfe is ignored for them.
	if (cls.isInterface()) {
	  type = new ComplexJavaTypeImpl(jttf, cls, DEFAULT_EXTRACTOR);
	}
	else {
	  type = new ComplexJavaTypeImpl(jttf, cls, jfe);
	}
      }
      // Registered types are shared singletons from the map. Array, exception, generated and
      // complex types are new instances on every call.
      return type;
    }

    private JavaType getGeneratedJavaType(JavaTypeFactory jttf, Class cls) 
        throws TypesException 
    { 
    	return new GeneratedCodeJavaType(jttf, cls);
    }
     
    
    /**
     * Returns an array of Class objects that are handled by this
     * JavaTypeProvider.
     * 
     */
    public Class[] getHandledClassNames() 
    {
      // The provider claims java.lang.Object, so it covers every class. The returned array always
      // has length 2, and its second slot is null.
      return new Class[] {
	objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
	null
      };
    }
    
    private JavaType getExceptionJavaType(JavaTypeFactory jttf, Class cls) 
        throws TypesException 
    {
        return new ExceptionJavaType(jttf, cls);
    }
    
    /**
     * The method locks the class and rechecks the flag, so only the first caller fills the map.
     * Because the flag is set last, a failure part way leaves it unset, and a later call retries.
     */
    protected synchronized void bootstrap() {
      synchronized (DefaultJavaTypeProvider.class) {
      if (initialized) {
	return;
      }
      
      // classForName failures arrive as NoClassDefFoundError, which is an Error and so passes this
      // catch unwrapped. Only Exceptions from the type constructors become InternalError.
      try {
	//primitives and wrappers
	setJavaType(boolean.class, new BooleanJavaType());
	// The primitive and its wrapper each get a separate instance of the same JavaType class.
	setJavaType(booleanClass != null ? booleanClass : 
	  (booleanClass = classForName("java.lang.Boolean")), new BooleanJavaType());
	setJavaType(byte.class, new SimpleJavaTypeImpl(byte.class));
	// The second ternary reuses the class resolved by the first, so the name is looked up once.
	setJavaType(byteClass != null ? byteClass :
	  (byteClass = classForName("java.lang.Byte")), new SimpleJavaTypeImpl(
	    byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte"))));
	setJavaType(char.class, new CharJavaType());
	setJavaType(characterClass != null ? characterClass :
	  (characterClass = classForName("java.lang.Character")), new CharJavaType());
	setJavaType(short.class, new SimpleJavaTypeImpl(short.class));
	setJavaType(shortClass != null ? shortClass :
	  (shortClass = classForName("java.lang.Short")), new SimpleJavaTypeImpl(
	    shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short"))));
	setJavaType(int.class, new IntJavaType());
	setJavaType(integerClass != null ? integerClass :
	  (integerClass = classForName("java.lang.Integer")), new IntJavaType());
	setJavaType(long.class, new LongJavaType());
	setJavaType(longClass != null ? longClass :
	  (longClass = classForName("java.lang.Long")), new LongJavaType());
	setJavaType(float.class, new FloatJavaType());
	setJavaType(floatClass != null ? floatClass :
	  (floatClass = classForName("java.lang.Float")), new FloatJavaType());
	setJavaType(double.class, new DoubleJavaType());
	setJavaType(doubleClass != null ? doubleClass :
	  (doubleClass = classForName("java.lang.Double")), new DoubleJavaType());
	//java.lang.String
	setJavaType(stringClass != null ? stringClass : 
	  (stringClass = classForName("java.lang.String")), new StringJavaType());
	//byte[]
	setJavaType(byteArrayClass != null ? byteArrayClass :
	  (byteArrayClass = classForName("[B")), new Base64JavaType());
	// byte[] and the schema Base64Binary class share the same Base64 encoding.
	setJavaType(base64BinaryClass != null ? 
	  base64BinaryClass : (base64BinaryClass =
			       classForName("com.jalmedex.xml.schema.types.Base64Binary")), 
	  new Base64JavaType());
	setJavaType(hexBinaryClass != null ? hexBinaryClass :
	  (hexBinaryClass = classForName("com.jalmedex.xml.schema.types.HexBinary")), 
	  new HexBinaryJavaType());
	//BigInteger, BigDecimal
	setJavaType(bigIntegerClass != null ? bigIntegerClass : 
	  (bigIntegerClass = classForName("java.math.BigInteger")), new BigIntegerJavaType());
	setJavaType(bigDecimalClass != null ? bigDecimalClass :
	  (bigDecimalClass = classForName("java.math.BigDecimal")), new BigDecimalJavaType());
	//Date and Time types
	setJavaType(gregorianCalendarClass != null ?
	  gregorianCalendarClass : (gregorianCalendarClass =
				    classForName("java.util.GregorianCalendar")), 
	  new DateTimeJavaType());
	// Calendar, Date, DateTime and Timestamp all map to DateTimeJavaType. Each needs its own key
	// because lookup is by exact class.
	setJavaType(calendarClass != null ? calendarClass :
	  (calendarClass =
	   classForName("java.util.Calendar")), new DateTimeJavaType());
	setJavaType(utilDateClass != null ? utilDateClass :
	  (utilDateClass = classForName("java.util.Date")), new DateTimeJavaType());
	setJavaType(dateTimeClass != null ? dateTimeClass :
	  (dateTimeClass = classForName("com.jalmedex.xml.schema.types.DateTime")), 
	  new DateTimeJavaType());
	setJavaType(timestampClass != null ? timestampClass :
	  (timestampClass = classForName("java.sql.Timestamp")), new DateTimeJavaType());
	//URI's
	setJavaType(urlClass != null ? urlClass : (urlClass = classForName("java.net.URL")), 
	  new AnyURIJavaType(urlClass != null ? urlClass : (urlClass = classForName("java.net.URL"))));
	setJavaType(uriClass != null ? uriClass : (uriClass = classForName("java.net.URI")),
	  new AnyURIJavaType(uriClass != null ? uriClass : (uriClass = classForName("java.net.URI"))));
	//String quasi-springboard's
	setJavaType(normalizedStringClass != null ?
	  normalizedStringClass : (normalizedStringClass =
				   classForName("com.jalmedex.xml.schema.types.NormalizedString")), 
	  new SimpleJavaTypeImpl(normalizedStringClass != null ? normalizedStringClass : 
				 (normalizedStringClass = 
				  classForName("com.jalmedex.xml.schema.types.NormalizedString"))));
	setJavaType(tokenClass != null ? tokenClass :
	  (tokenClass = classForName("com.jalmedex.xml.schema.types.Token")), 
	  new SimpleJavaTypeImpl(tokenClass != null ? tokenClass :
				 (tokenClass = classForName("com.jalmedex.xml.schema.types.Token"))));
	setJavaType(nameClass != null ? nameClass :
	  (nameClass = classForName("com.jalmedex.xml.schema.types.Name")), 
	  new SimpleJavaTypeImpl(nameClass != null ? nameClass :
				 (nameClass = classForName("com.jalmedex.xml.schema.types.Name"))));
	setJavaType(nmTokenClass != null ? nmTokenClass :
	  (nmTokenClass = classForName("com.jalmedex.xml.schema.types.NMToken")), 
	  new SimpleJavaTypeImpl(nmTokenClass != null ? nmTokenClass :
				 (nmTokenClass = classForName("com.jalmedex.xml.schema.types.NMToken"))));
	setJavaType(ncNameClass != null ? ncNameClass :
	  (ncNameClass = classForName("com.jalmedex.xml.schema.types.NCName")), 
	  new SimpleJavaTypeImpl(ncNameClass != null ? ncNameClass :
				 (ncNameClass = classForName("com.jalmedex.xml.schema.types.NCName"))));
	setJavaType(idClass != null ? idClass :
	  (idClass = classForName("com.jalmedex.xml.schema.types.ID")), 
	  new SimpleJavaTypeImpl(idClass != null ? idClass :
				 (idClass = classForName("com.jalmedex.xml.schema.types.ID"))));
	setJavaType(idrefClass != null ? idrefClass :
	  (idrefClass = classForName("com.jalmedex.xml.schema.types.IDREF")), 
	  new SimpleJavaTypeImpl(idrefClass != null ? idrefClass :
				 (idrefClass = classForName("com.jalmedex.xml.schema.types.IDREF"))));
	setJavaType(nmTokensClass != null ? nmTokensClass :
	  (nmTokensClass = classForName("com.jalmedex.xml.schema.types.NMTokens")), 
	  new SimpleJavaTypeImpl(nmTokensClass != null ? nmTokensClass :
				 (nmTokensClass = classForName("com.jalmedex.xml.schema.types.NMTokens"))));
	//time & date
	setJavaType(durationClass != null ? durationClass :
	  (durationClass = classForName("com.jalmedex.xml.schema.types.Duration")), 
	  new DurationJavaType());
	setJavaType(ccTimeClass != null ? ccTimeClass :
	  (ccTimeClass = classForName("com.jalmedex.xml.schema.types.CCTime")), 
	  new TimeJavaType());
	// java.sql.Time shares TimeJavaType with CCTime, and java.sql.Date shares DateJavaType with
	// CCDate below.
	setJavaType(sqlTimeClass != null ? sqlTimeClass :
	  (sqlTimeClass = classForName("java.sql.Time")), 
	  new TimeJavaType());
	setJavaType(ccDateClass != null ? ccDateClass :
	  (ccDateClass = classForName("com.jalmedex.xml.schema.types.CCDate")),
	  new DateJavaType());
	setJavaType(sqlDateClass != null ? sqlDateClass :
	  (sqlDateClass = classForName("java.sql.Date")), new DateJavaType());
	//time & date springboard subclasses
	setJavaType(gYearMonthClass != null ? gYearMonthClass :
	  (gYearMonthClass = classForName("com.jalmedex.xml.schema.types.GYearMonth")),
	  new GYearMonthJavaType());
	setJavaType(gYearClass != null ? gYearClass :
	  (gYearClass = classForName("com.jalmedex.xml.schema.types.GYear")),
	  new GYearJavaType());
	setJavaType(gDayClass != null ? gDayClass :
	  (gDayClass = classForName("com.jalmedex.xml.schema.types.GDay")),
	  new GDayJavaType());
	setJavaType(gMonthClass != null ? gMonthClass :
	  (gMonthClass = classForName("com.jalmedex.xml.schema.types.GMonth")),
	  new GMonthJavaType());
	setJavaType(gMonthDayClass != null ? gMonthDayClass :
	  (gMonthDayClass = classForName("com.jalmedex.xml.schema.types.GMonthDay")),
	  new GMonthDayJavaType());
      } 
      catch (Exception e) {
	throw new InternalError("failed to initialize system JavaTypeFactory: "+e.getMessage());
      }
      initialized = true;
      }
    }
    
    protected void setJavaType(Class cls, JavaType jt)
    {
      // A later put for the same class replaces an earlier one, so each class should be registered
      // only once.
      types.put(cls, jt);
    }

    /**
     * The checked ClassNotFoundException is turned into NoClassDefFoundError so this can be called
     * inside expressions and static initializers without a try block.
     */
    static Class classForName(final String cls) {
	try {
	  return Class.forName(cls);
	}
	catch (ClassNotFoundException cnfex) {
	  throw new NoClassDefFoundError(cnfex.getMessage());
	}
    }
}
