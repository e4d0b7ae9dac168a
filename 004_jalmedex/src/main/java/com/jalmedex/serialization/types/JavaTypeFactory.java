package com.jalmedex.serialization.types;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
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
import com.jalmedex.serialization.types.builtin.FloatJavaType;
import com.jalmedex.serialization.types.builtin.GDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthJavaType;
import com.jalmedex.serialization.types.builtin.GYearJavaType;
import com.jalmedex.serialization.types.builtin.GYearMonthJavaType;
import com.jalmedex.serialization.types.builtin.HexBinaryJavaType;
import com.jalmedex.serialization.types.builtin.IntJavaType;
import com.jalmedex.serialization.types.builtin.LongJavaType;
import com.jalmedex.serialization.types.builtin.StringJavaType;
import com.jalmedex.serialization.types.builtin.TimeJavaType;
import com.jalmedex.serialization.types.impl.DefaultFieldExtractor;
import com.jalmedex.serialization.types.impl.DefaultJavaTypeProvider;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.serialization.types.reflection.ReflectionFieldExtractor;
import com.jalmedex.utils.I18NHelper;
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

import java.util.Map;

/**
 * Maps Java classes to JavaType objects. Each factory keeps its own cache and provider table and
 * falls back to its delegate on a miss. The chain normally ends at the system instance, which has
 * no delegate and holds the built-in types.
 */
public class JavaTypeFactory {

  private final static I18NHelper resources = I18NHelper.getInstance(JavaTypeFactory.class);
  private final static Logger logger = LogControl.getLogger(JavaTypeFactory.class);

  public final static JavaFieldExtractor EXTRACTOR_JAVABEAN = new JavaBeanFieldExtractor();
  public final static JavaFieldExtractor EXTRACTOR_REFLECTION = new ReflectionFieldExtractor();
  public final static JavaFieldExtractor SYSTEM_DEFAULT_EXTRACTOR = new DefaultFieldExtractor();

  /**
   * Keyed by Class. Holds both types registered through setJavaType and types cached by
   * getJavaType.
   */
  private final Map types = CollectionsFactory.createMap(37);
  private final Map providers = CollectionsFactory.createMap(17);

  private JavaTypeFactory delegate;
  private JavaTypeProvider defaultProvider;
  private JavaFieldExtractor defaultExtractor = SYSTEM_DEFAULT_EXTRACTOR;

  /**
   * Must stay below SYSTEM_DEFAULT_EXTRACTOR, logger and resources. Static fields initialize in
   * textual order, so declaring this earlier would build the system instance while those are still
   * null.
   */
  private static final JavaTypeFactory systemInstance = new JavaTypeFactory();

  /**
   * Only the system instance uses this constructor, so its delegate stays null and it ends every
   * delegate chain.
   */
  private JavaTypeFactory() {
    bootstrap();
  }

  /** Create a new JavaTypeFactory.
   * @param delegate Any type not found in this factory will be looked up in this one
   * @param defaultExtractor The JavaFieldExtractor to use by default
   * @param defaultProvider The JavaTypeProvider to use by default
   */
  private JavaTypeFactory(JavaTypeFactory delegate, JavaFieldExtractor defaultExtractor,
                          JavaTypeProvider defaultProvider) {
    // A null delegate still links the new factory to the built-in types held by the system
    // instance.
    this.delegate = (delegate == null ? systemInstance : delegate);
    this.defaultProvider = defaultProvider;
    // A null extractor keeps SYSTEM_DEFAULT_EXTRACTOR, unlike setDefaultExtractor, which stores
    // null as given.
    if (defaultExtractor != null) {
      this.defaultExtractor = defaultExtractor;
    }
  }

  public final static JavaTypeFactory newInstance() {
    return newInstance(systemInstance);
  }

  /**
   * @param delegate The JavaTypeFactory to call in case of failure of the one created
   */
  public final static JavaTypeFactory newInstance(JavaTypeFactory delegate) {
    return newInstance(delegate, null, null);
  }

  /**
   * @param delegate The JavaTypeFactory to call in case of failure of the one created
   * @param defaultExtractor The JavaFieldExtractor to use by default
   * @param defaultProvider The JavaTypeProvider to use by default
   */
  public final static JavaTypeFactory newInstance(JavaTypeFactory delegate, JavaFieldExtractor defaultExtractor,
                                                  JavaTypeProvider defaultProvider) {
    return new JavaTypeFactory(delegate, defaultExtractor, defaultProvider);
  }

  public final static JavaTypeFactory getSystemInstance() {
    return systemInstance;
  }

  /**
   * Return a representation of the class.
   * The representation will be cached.
   *
   * @exception TypesException Generic Types error
   * @return JavaType representation of this class
   */
  public JavaType getJavaType(Class cls) throws TypesException {
    return getJavaType(cls, null);
  }

  /**
   * Return a representation of the class.
   * The representation will be cached.
   *
   * @exception TypesException Generic Types error
   * @return JavaType representation of this class
   */
  public JavaType getJavaType(Class cls, JavaFieldExtractor extractor) throws TypesException {

    // The lock makes the check, create and cache steps atomic for this factory only. Calls into
    // delegates run under this factory's lock, not theirs.
    synchronized (this) {

      // A hit may come from a delegate's cache, and such a hit is returned without copying it
      // locally.
      JavaType t = getFromCache(cls);
      if (t != null) {
        return t;
      }

      // First look for a provider on the class
      t = createFromProvider(cls, extractor);

      // Then on the superclasses
      if (t == null) {
        Class current = cls;
        do {
          current = current.getSuperclass();
          t = createFromProvider(cls, extractor);
        }
        while (t == null && current != null);
      }

      // Runs only when no provider along the class, interface and superclass search returned a
      // type.
      if (t == null) {
        t = createDefault(cls, extractor);
      }

      // Only cache locally created types
      if (t != null && t.getJavaTypeFactory() == this) {
        setJavaType(cls, t);
        // Also cached under the type's own class, so a later request for that class hits the cache
        // too.
        if (cls != t.getJavaClass()) {
          setJavaType(t.getJavaClass(), t);
        }
      }

      return t;
    }
  }

  /**
   * Manually associates a Java Class with a JavaType, this allows
   * users to define their own JavaType for a given Java Class.
   *
   * @param cls The Java Class you want to associate a JavaType with
   * @param type The JavaType you wish to associate with the Java Class
   */
  public JavaType setJavaType(Class cls, JavaType type) {
    // A null type leaves the map unchanged.
    if (type == null) {
      return null;
    }

    // With a null class, the type is keyed by the class it represents.
    if (cls == null) {
      cls = type.getJavaClass();
    }

    // Returns the type previously mapped to this class, or null if there was none.
    return (JavaType)types.put(cls, type);
  }

  /**
   * Removes a mapping between a Java Class and a JavaType.
   * If there never was a mapping no action is performed.
   *
   * @param cls The Java Class you want to remove a mapping for
   */
  public JavaType removeType(Class cls) {
    // Removes only the local mapping. A delegate that maps the same class still answers
    // getJavaType.
    return (JavaType)types.remove(cls);
  }

  /**
   * Adds an handler for creating JavaType objects on the fly.
   *
   * @param provider The handler for the JavaType
   */
  public void addProvider(JavaTypeProvider provider) {
    // A null provider, or a null class list, is ignored. A later provider for the same class
    // replaces the earlier one.
    if (provider == null) {
      return;
    }

    Class[] classes = provider.getHandledClassNames();
    if (classes == null) {
      return;
    }

    for (int i=0; i<classes.length; i++) {
      providers.put(classes[i], provider);
    }
  }

  /**
   * Returns the default field extractor used by this JavaTypeFactory
   */
  public JavaFieldExtractor getDefaultExtractor() {
    return defaultExtractor;
  }

  /**
   * Sets the default field extractor used by this JavaTypeFactory
   */
  public void setDefaultExtractor(JavaFieldExtractor extractor) {
    this.defaultExtractor = extractor;
  }

  /**
   * Returns the default provider used by this JavaTypeFactory
   */
  public JavaTypeProvider getDefaultProvider() {
    return defaultProvider;
  }

  /**
   * Sets the default provider used by this JavaTypeFactory
   */
  public void setDefaultProvider(JavaTypeProvider provider) {
    this.defaultProvider = provider;
  }

  public JavaTypeFactory getDelegate() {
    return delegate;
  }

  public void setDelegate(JavaTypeFactory delegate) {
    // Passing null ends the chain at this factory, so built-in types from the system instance are
    // no longer found.
    this.delegate = delegate;
  }

  /**
   * Return a new JavaType for this Class, using registered providers.
   * Instances implementations will not be cached.
   */
  private JavaType createFromProvider(Class cls, JavaFieldExtractor extractor) {

    // Search order is the exact class here, then the delegate's whole search, then interfaces,
    // then the superclass. Because of this order, a delegate's provider for an interface of cls
    // wins over a local provider for that interface.
    JavaType t = null;
    JavaTypeProvider provider = (JavaTypeProvider)providers.get(cls);
    if (provider != null) {
      // A failing provider is logged and treated as returning nothing, so the search goes on.
      try {
        t = provider.createJavaType(this, cls, extractor);
      }
      catch (Exception ex) {
        logger.warning(resources.msg("serialization.types.provider.failed",
                                     provider.getClass().getName(), cls.getName()), ex);
      }
    }

    if (t == null) {
      t = (delegate == null ? null : delegate.createFromProvider(cls, extractor));
    }

    if (t == null) {
      // Interfaces are tried in declaration order and the first non-null result wins.
      // Superinterfaces are reached through the recursion.
      Class[] interfaces = cls.getInterfaces();
      for (int i=0; i<interfaces.length && t == null; i++) {
        t = createFromProvider(interfaces[i], extractor);
      }

      if (t == null) {
        Class superClass = cls.getSuperclass();
        if (superClass != null) {
          t = createFromProvider(superClass, extractor);
        }
      }
    }

    return t;
  }

  /**
   * Checks the local cache first, then each delegate in turn. No delegate's lock is taken.
   */
  private JavaType getFromCache(Class cls) {

    // Look in cache
    JavaType t = (JavaType)types.get(cls);
    if (t == null) {
      t = (delegate == null ? null : delegate.getFromCache(cls));
    }

    return t;
  }

  private JavaType createDefault(Class cls, JavaFieldExtractor extractor) throws TypesException {

    return createDefault(cls, extractor, this);
  }

  /**
   * caller is the factory where the lookup started. Each delegate's default provider builds the
   * type for that factory, which lets getJavaType cache it there.
   */
  private JavaType createDefault(Class cls, JavaFieldExtractor extractor, JavaTypeFactory caller) throws TypesException {

    // Create a new one from the default provider, falling back to the delegate
    JavaType t = null;

    if (defaultProvider != null) {
      t = defaultProvider.createJavaType(caller, cls, extractor);
    }

    if (t == null) {
      t = (delegate == null ? null : delegate.createDefault(cls, extractor, caller));
    }

    return t;
  } 

  private void bootstrap() {
    // Every chain that reaches the system instance ends with this provider unless an earlier
    // default provider returns a type.
    defaultProvider = new DefaultJavaTypeProvider();
    try {
      // Primitives and their wrappers get separate instances. byte[] and Base64Binary share the
      // Base64 handling.
      setJavaType(boolean.class, new BooleanJavaType(this));
      setJavaType(Boolean.class, new BooleanJavaType(this));
      setJavaType(byte.class, new SimpleJavaTypeImpl(this, byte.class));
      setJavaType(Byte.class, new SimpleJavaTypeImpl(this, Byte.class));
      setJavaType(char.class, new CharJavaType(this));
      setJavaType(Character.class, new CharJavaType(this));
      setJavaType(short.class, new SimpleJavaTypeImpl(this, short.class));
      setJavaType(Short.class, new SimpleJavaTypeImpl(this, Short.class));
      setJavaType(int.class, new IntJavaType(this));
      setJavaType(Integer.class, new IntJavaType(this));
      setJavaType(long.class, new LongJavaType(this));
      setJavaType(Long.class, new LongJavaType(this));
      setJavaType(float.class, new FloatJavaType(this));
      setJavaType(Float.class, new FloatJavaType(this));
      setJavaType(double.class, new DoubleJavaType(this));
      setJavaType(Double.class, new DoubleJavaType(this));
      setJavaType(String.class, new StringJavaType(this));
      setJavaType(byte[].class, new Base64JavaType(this));
      setJavaType(Base64Binary.class, new Base64JavaType(this));
      setJavaType(HexBinary.class, new HexBinaryJavaType(this));
      setJavaType(java.math.BigInteger.class, new BigIntegerJavaType(this));
      setJavaType(java.math.BigDecimal.class, new BigDecimalJavaType(this));
      setJavaType(java.util.GregorianCalendar.class, new DateTimeJavaType(this));
      setJavaType(java.util.Calendar.class, new DateTimeJavaType(this));
      setJavaType(java.util.Date.class, new DateTimeJavaType(this));
      setJavaType(DateTime.class, new DateTimeJavaType(this));
      setJavaType(java.net.URL.class, new AnyURIJavaType(this));
      setJavaType(NormalizedString.class, new SimpleJavaTypeImpl(this, NormalizedString.class));
      setJavaType(Token.class, new SimpleJavaTypeImpl(this, Token.class));
      setJavaType(Name.class, new SimpleJavaTypeImpl(this, Name.class));
      setJavaType(NMToken.class, new SimpleJavaTypeImpl(this, NMToken.class));
      setJavaType(NCName.class, new SimpleJavaTypeImpl(this, NCName.class));
      setJavaType(ID.class, new SimpleJavaTypeImpl(this, ID.class));
      setJavaType(IDREF.class, new SimpleJavaTypeImpl(this, IDREF.class));
      setJavaType(NMTokens.class, new SimpleJavaTypeImpl(this, NMTokens.class));
      setJavaType(Duration.class, new DurationJavaType(this));
      setJavaType(CCTime.class, new TimeJavaType(this));
      setJavaType(CCDate.class, new DateJavaType(this));
      setJavaType(GYearMonth.class, new GYearMonthJavaType(this));
      setJavaType(GYear.class, new GYearJavaType(this));
      setJavaType(GDay.class, new GDayJavaType(this));
      setJavaType(GMonth.class, new GMonthJavaType(this));
      setJavaType(GMonthDay.class, new GMonthDayJavaType(this));
    }
    catch (Exception ex) {
      // Runs during static initialization, so this makes the class fail to load. Only the cause's
      // message is kept.
      throw new InternalError("failed to initialize system JavaTypeFactory: " + ex.getMessage());
    }
  }
}
