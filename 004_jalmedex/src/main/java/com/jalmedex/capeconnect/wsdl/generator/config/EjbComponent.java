package com.jalmedex.capeconnect.wsdl.generator.config;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Defines configuration entries for generating web service application from Enterprise JavaBeans.
 *
 */
public interface EjbComponent extends ClassComponent {

  /**
   * Return a list of methods of the specified bean.
   *
   * @param ejb Name of the bean whose methods should be obtained.
   * @return  a list of methods.
   */
  Iterator getMethods(String ejb);

  /**
   * Returns a count of the methods for the specified bean.
   *
   * @param ejb Name of the bean whose methods should be counted.
   * @return  the number of methods.
   */
  int getMethodsCount(String ejb);

  /**
   * Add an ejb to this web service.
   *
   * @param beanName  Name of the bean.
   * @param wsEjb     Java class of the bean.
   * @param wsHome    Java class of the ejb home interface.
   * @param wsRemote  Java class of ejb remote interface from which methods should be deployed.
   */
  void add(String beanName, Class wsEjb, Class wsHome, Class wsRemote);

  /**
   * Add an ejb method to this web service.
   *
   * @param beanName  Name of the bean.
   * @param wsEjb     Java class of the bean.
   * @param wsHome    Java class of the ejb home interface.
   * @param wsMethod  Method to deploy.
   */
  void add(String beanName, Class wsEjb, Class wsHome, Method wsMethod);

  /**
   * Removes an ejb from this web service.
   *
   * @param wsEjb        Name of the bean to remove.
   */
  void remove(String wsEjb);

  /**
   * Return a list of bean names.
   *
   * @return  a list of {@link java.lang.String}
   */
  Iterator getBeanNames();

  /**
   * Returns a count of the bean names.
   *
   * @return  the number of {@link java.lang.String} bean names.
   */
  int getBeanNamesCount();

  /**
   * Return a list of jndi names.
   *
   * @return  a list of {@link java.lang.String}
   */
  Iterator getJndiNames();

  /**
   * Returns a count of the jndi names.
   *
   * @return  the number of {@link java.lang.String} jndi names.
   */
  int getJndiNamesCount();

  /**
   * Return the bean name given the actual bean.
   *
   * @param bean the bean implementation.
   * @return the bean name deployed as an ejb.
   */
  String getBeanName(Class bean);

  /**
   * Return the bean given its name deployed as an ejb.
   *
   * @param beanName The name of the bean.
   * @return the bean implementation from the name deployed as an ejb.
   */
  Class getBean(String beanName);

  /**
   * Return the home interface given a bean named deployed as an ejb.
   *
   * @param beanName the bean name.
   * @return the ejb home interface.
   */
  Class getHome(String beanName);

  /**
   * Return the remote interface given a bean named deployed as an ejb.
   *
   * @param beanName the bean name.
   * @return the ejb remote interface.
   */
  Class getRemote(String beanName);

  /**
   * Return the jndi name given a bean named deployed as an ejb.
   *
   * @param beanName the bean name.
   * @return the jndi name.
   */
  String getJndiName(String beanName);

  /**
   * Set the jndi name given a bean named deployed as an ejb.
   *
   * @param beanName the bean name.
   * @param jndiName the jndi name.
   */
  void setJndiName(String beanName, String jndiName);

}
