package com.jalmedex.capeconnect.wsdl.generator.config;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Defines configuration entries for generating web service application from Java classes.
 */
public interface ClassComponent extends Component {

  /**
   * Add a web service method.
   *
   * @param wsMethod    Client view method.
   * @param implClass   The service implementation class that the method is defined in.
   */
  void add(Method wsMethod, Class implClass);

  /**
   * Specify methods that can be accessed within a web service.
   *
   * @param wsMethods   An array of methods that can be accessed.
   * @param implClass   The service implementation class that the methods are defined in.
   */
  void add(Method[] wsMethods, Class implClass);

  /**
   * Remove a web service method.
   *
   * @param wsMethod Web service method to remove.
   */
  void remove(Method wsMethod);

  /**
   * Get a list of web service methods contained inside this web service.
   *
   * @return  a list of {@link java.lang.reflect.Method} objects.
   */
  Iterator getMethods();

  /**
   * Get the number of web service methods contained inside this web service.
   *
   * @return the number of {@link java.lang.reflect.Method} objects.
   */
  int getMethodsCount();

  /**
   * Add a class to this web service.
   *
   * @param wsClass  Java class that defines business logic from which methods should be deployed to the web service.
   */
  void add(Class wsClass);

  /**
   * Add classes to this web service.
   *
   * @param wsClasses  An array of Java classes whose methods should be deployed.
   */
  void add(Class[] wsClasses);

  /**
   * Remove a web service class.
   *
   * @param wsClass Java class object that represents a class to remove.
   */
  void remove(Class wsClass);

  /**
   * Get a list of web service classes included/deployed in this web service.
   *
   * @return  a list of {@link java.lang.Class} objects.
   */
  Iterator getClasses();

  /**
   * Get the number of web service classes contained inside this web service.
   *
   * @return the number of {@link java.lang.Class} objects.
   */
  int getClassesCount();

  /**
   * Return a list of methods of the specified java class.
   *
   * @param wsClass Java Class whose methods should be obtained.
   * @return  a list of methods.
   */
  Iterator getMethods(Class wsClass);

  /**
   * Returns a count of the methods for the specified java class.
   *
   * @param wsClass  The Java class whose methods should be counted.
   * @return  the number of methods.
   */
  int getMethodsCount(Class wsClass);

  /**
   * Add a complex type to this web service.
   *
   * @param wsType   Java class of a complex type.
   */
  void addType(Class wsType);

  /**
   * Add complex types to this web service.
   *
   * @param wsTypes  Array of Java classes of complex types.
   */
  void addType(Class[] wsTypes);

  /**
   * Remove a complex type.
   *
   * @param wsType Java class to remove.
   */
  void removeType(Class wsType);

  /**
   * Return a list of explicitly deployed complex types.
   *
   * @return a list of {@link java.lang.Class} objects.
   */
  Iterator getTypes();

  /**
   * Get the number of explicitly deployed complex types.
   *
   * @return the number of complex types deployed.
   */
  int getTypesCount();

}
