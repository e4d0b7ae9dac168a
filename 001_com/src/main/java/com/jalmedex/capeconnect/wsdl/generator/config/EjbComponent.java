package com.jalmedex.capeconnect.wsdl.generator.config;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * A component that wraps a EJB service implementation.
 */
public interface EjbComponent extends ClassComponent
{
	/**
	 * Returns an iterator with all the methods available for the given bean
	 * name.
	 * @param beanname the bean name.
	 * @return an iterator with all the methods available for the given bean
	 * name, where each element is a <code>java.lang.reflect.Method</code>.
	 */
	Iterator getMethods( String beanname );

	/**
	 * Returns the number of methods available for the given bean
	 * name.
	 * @param beanname the bean name.
	 * @return the number of methods available for the given bean name.
	 */
	int getMethodsCount( String beanname );

	/**
	 * Adds a EJB component along with its home and remote interfaces.
	 * <p>The JNDI name specified is just an indication of where this EJB
	 * is bound, and it can be either a fully qualified JNDI name or a prefix.
	 * @param beanname the bean's name.
	 * @param jndiName the EJB JNDI name.
	 * @param home the home interface for the given bean; can be
	 * <code>null</code> in case there's no home interface.
	 * @param remote the remote interface for the given bean.
	 * @param bean the bean class.
	 */
	void add( String beanname, String jndiName, Class home, Class remote,
	          Class bean );

	/**
	 * Similar to <code>add( String, String, Class, Class, Class )</code>, but
	 * where the JNDI name is the same as the <code>beanname</code> name.
	 */
	void add( String beanname, Class home, Class remote, Class bean );

	/**
	 * Adds a method available in the remote interface.
	 * @param beanname the bean name for the corresponding remote interface.
	 * @param home the home interface for the given bean; can be
	 * <code>null</code> in case there's no home interface.
	 * @param remote the remote interface class.
	 */
	void add( String beanname, String jndiName, Class home, Class remote,
	          Method m );

	/**
	 * Similar to <code>add( String, String, Class, Class, Method )</code>,
	 * but where the JNDI name is the same as the <code>beanname</code> name.
	 */
	void add( String beanname, Class home, Class remote,
	          Method m );

	/**
	 * Removes all information about a bean.
	 * @param beanname the bean's name.
	 */
	void remove( final String beanname );

	/**
	 * Returns an <code>Iterator</code> over all the beans' names for which
	 * there are methods associated with.
	 * @return an <code>Iterator</code> over all the beans' names for which
	 * there are methods associated with; each bean name is a String.
	 */
	Iterator getBeanNames();

	/**
	 * Returns the number of beans' names for which there are methods
	 * associated with.
	 * @return the number of beans' names for which there are methods
	 * associated with.
	 */
	int getBeanNamesCount();

	/**
	 * Returns an <code>Iterator</code> over all the JNDI names for which
	 * there are methods associated with.
	 * @return an <code>Iterator</code> over all the JNDI names for which
	 * there are methods associated with; each JNDI name is a String.
	 */
	Iterator getJndiNames();

	/**
	 * Returns the number of JNDI names for which there are methods
	 * associated with.
	 * @return the number of JNDI names for which there are methods
	 * associated with.
	 */
	int getJndiNamesCount();

	/**
	 * Given a bean from which a method was added, returns its name, or
	 * <code>null</code> in case that bean doesn't exist in the list. Note that
	 * this bean name only exists in case its corresponding remote interface is
	 * the one that holds one or more methods in this component, otherwise
	 * this method will return <code>null</code>.
	 * @return the corresponding bean's name, or <code>null</code>.
	 */
	String getBeanName( Class bean );

	/**
	 * Given a bean's name, returns its bean class, or <code>null</code> in case
	 * that bean name doesn't exist in the list of methods added to this
	 * component.
	 * @return the corresponding bean class, or <code>null</code>.
	 */
	Class getBean( String beanname );

	/**
	 * Given a bean's name, returns its home interface, or <code>null</code> in case
	 * that bean name doesn't exist in the list of methods added to this
	 * component.
	 * @return the corresponding home interface, or <code>null</code>.
	 */
	Class getHome( String beanname );

	/**
	 * Given a bean's name, returns its remote interface, or
	 * <code>null</code> in case that bean name doesn't exist in the list of
	 * methods added to this component.
	 * @return the corresponding remote interface, or <code>null</code>.
	 */
	Class getRemote( String beanname );

	/**
	 * Given a bean's name, returns its corresponding JNDI name.
	 * @return the corresponding bean's JNDI name.
	 */
	String getJndiName( String beanname );

	/**
	 * Sets the JNDI name of a specified bean.
	 * @param beanname the bean's name.
	 * @param jndi the bean's JNDI name to be set.
	 */
	void setJndiName( String beanname, String jndi );
}
