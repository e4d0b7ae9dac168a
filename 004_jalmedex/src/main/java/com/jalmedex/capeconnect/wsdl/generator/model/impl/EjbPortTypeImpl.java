package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;

/**
 * Implementation of an EJB PortType. This is a ClassPortType with extra EJB specific 
 * info such as:<br/>
 * <ul>
 *      <li>The JNDI name of the EJB.</li>
 *      <li>The home interface of the EJB.</li>
 *      <li>The remote interface of the EJB.</li>
 * </ul>
 */
public class EjbPortTypeImpl extends ClassPortTypeImpl {
	
	/**
	 * the JNDI name of the EJB
	 */
	private String jndiname;
	
	/**
	 * the EJB remote interface
	 */
	private Class remote;
	
	/**
	 * the home interface
	 */
	private Class home;

	/**
	 * Constructs a ClassPortType for the given Class' public non-static methods.
	 * 
	 * @param names The java to WSDL name mappings to use
	 * @param name The name of the PortType
	 * @param jndiname The JNDI name of the EJB
	 * @param home the EJB home interface
	 * @param remote the EJB remote interface
	 * @param bean the bean class
	 * @param messageNames The names used for the WSDL messages
	 * @param methods The methods to generate Operations from
	 * @param usePortTypeName if WSDL should use the PortType name in the input and output WSDL message names
	 * @param factory the factory used for creating DataTypes
	 */
	public EjbPortTypeImpl( NamesSet names, String name, String jndiname, Class home, Class remote, 
			Class bean, NamesSet messageNames, Method[] methods, boolean usePortTypeName, 
			boolean allowDuplicates, boolean allowOneways, DataTypeFactory factory, ArgumentRetriever argumentRetriever ) {
		
		// Operations are generated from the bean class, which the superclass keeps as the
		// component class.
		super( names, name, bean, messageNames, methods, usePortTypeName, allowDuplicates, allowOneways, factory, argumentRetriever );
		
		// The component name becomes the home interface's class name, replacing whatever the
		// superclass set; home must not be null.
		setComponentName( home.getName() );
		
		this.jndiname = jndiname;
		this.remote = remote;
		this.home = home;
	}
	
	/**
	 * @return the name of the Bean that implements this PortType
	 */
	public String getBeanName() {
		// Returns the PortType name, not the bean class name.
		return getName();
	}

	/**
	 * @return the JNDI name of the EJB
	 */
	public String getJndiName() {
		return jndiname;
	}
	
	/**
	 * @return the EJB home interface, represented by a Java Class
	 */
	public Class getHomeInterface() {
		return home;
	}
	
	/**
	 * @return the EJB remote interface, represented by a Java Class
	 */
	public Class getRemote() {
		return remote;
	}
	
	/**
	 * @return the EJB bean class, represented by a Java Class
	 */
	public Class getBeanClass() {
		// The bean class was handed to the superclass as the component class.
		return getComponentClass();
	}
}
