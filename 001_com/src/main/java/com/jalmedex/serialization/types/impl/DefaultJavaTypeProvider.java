package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.generated.GeneratedCode;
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
import java.util.GregorianCalendar;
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

    static {
      exceptionClasses.add(Throwable.class);
      exceptionClasses.add(Exception.class);
      exceptionClasses.add(RuntimeException.class);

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
      else if (GeneratedCode.class.isAssignableFrom(cls)) { 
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
	Object.class,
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
      
      // Only Exceptions from the type constructors become InternalError.
      try {
	//primitives and wrappers
	setJavaType(boolean.class, new BooleanJavaType());
	// The primitive and its wrapper each get a separate instance of the same JavaType class.
	setJavaType(Boolean.class, new BooleanJavaType());
	setJavaType(byte.class, new SimpleJavaTypeImpl(byte.class));
	setJavaType(Byte.class, new SimpleJavaTypeImpl(Byte.class));
	setJavaType(char.class, new CharJavaType());
	setJavaType(Character.class, new CharJavaType());
	setJavaType(short.class, new SimpleJavaTypeImpl(short.class));
	setJavaType(Short.class, new SimpleJavaTypeImpl(Short.class));
	setJavaType(int.class, new IntJavaType());
	setJavaType(Integer.class, new IntJavaType());
	setJavaType(long.class, new LongJavaType());
	setJavaType(Long.class, new LongJavaType());
	setJavaType(float.class, new FloatJavaType());
	setJavaType(Float.class, new FloatJavaType());
	setJavaType(double.class, new DoubleJavaType());
	setJavaType(Double.class, new DoubleJavaType());
	//java.lang.String
	setJavaType(String.class, new StringJavaType());
	//byte[]
	setJavaType(byte[].class, new Base64JavaType());
	// byte[] and the schema Base64Binary class share the same Base64 encoding.
	setJavaType(Base64Binary.class, new Base64JavaType());
	setJavaType(HexBinary.class, new HexBinaryJavaType());
	//BigInteger, BigDecimal
	setJavaType(BigInteger.class, new BigIntegerJavaType());
	setJavaType(BigDecimal.class, new BigDecimalJavaType());
	//Date and Time types
	setJavaType(GregorianCalendar.class, new DateTimeJavaType());
	// Calendar, Date, DateTime and Timestamp all map to DateTimeJavaType. Each needs its own key
	// because lookup is by exact class.
	setJavaType(Calendar.class, new DateTimeJavaType());
	setJavaType(java.util.Date.class, new DateTimeJavaType());
	setJavaType(DateTime.class, new DateTimeJavaType());
	setJavaType(Timestamp.class, new DateTimeJavaType());
	//URI's
	setJavaType(URL.class, new AnyURIJavaType(URL.class));
	setJavaType(URI.class, new AnyURIJavaType(URI.class));
	//String quasi-springboard's
	setJavaType(NormalizedString.class, new SimpleJavaTypeImpl(NormalizedString.class));
	setJavaType(Token.class, new SimpleJavaTypeImpl(Token.class));
	setJavaType(Name.class, new SimpleJavaTypeImpl(Name.class));
	setJavaType(NMToken.class, new SimpleJavaTypeImpl(NMToken.class));
	setJavaType(NCName.class, new SimpleJavaTypeImpl(NCName.class));
	setJavaType(ID.class, new SimpleJavaTypeImpl(ID.class));
	setJavaType(IDREF.class, new SimpleJavaTypeImpl(IDREF.class));
	setJavaType(NMTokens.class, new SimpleJavaTypeImpl(NMTokens.class));
	//time & date
	setJavaType(Duration.class, new DurationJavaType());
	setJavaType(CCTime.class, new TimeJavaType());
	// java.sql.Time shares TimeJavaType with CCTime, and java.sql.Date shares DateJavaType with
	// CCDate below.
	setJavaType(Time.class, new TimeJavaType());
	setJavaType(CCDate.class, new DateJavaType());
	setJavaType(java.sql.Date.class, new DateJavaType());
	//time & date springboard subclasses
	setJavaType(GYearMonth.class, new GYearMonthJavaType());
	setJavaType(GYear.class, new GYearJavaType());
	setJavaType(GDay.class, new GDayJavaType());
	setJavaType(GMonth.class, new GMonthJavaType());
	setJavaType(GMonthDay.class, new GMonthDayJavaType());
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
}
