package com.jalmedex.serialization.types;

/**
 * Builds JavaType objects for the classes it lists. A factory also consults it for subtypes of
 * those classes. Returning null passes the lookup on.
 */
public interface JavaTypeProvider {

  /**
   * Return this provider's list of handled classes.
   *
   * @return An array of classes, or null if no classes are handled.
   */
  public Class[] getHandledClassNames();

  /** Create a new JavaType to represent the supplied class.
   * @param factory The JavaTypeFactory requesting a representation
   * @param cls The Java class to represent
   * @param extractor The JavaFieldExtractor to add complex content to the JavaType
   * @exception TypesException Thrown if Java classes cannot be accessed
   * @return JavaType object, or null if none can be supplied by this provider
   */
  public JavaType createJavaType(JavaTypeFactory factory, Class cls, JavaFieldExtractor extractor) throws TypesException;
}
