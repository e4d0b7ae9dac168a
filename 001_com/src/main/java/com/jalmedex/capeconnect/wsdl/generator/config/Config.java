package com.jalmedex.capeconnect.wsdl.generator.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The configuration for a service (and wsdl).
 */
public interface Config {

	/**
	 * Returns the actual location of the licenses.
	 * @return the actual location of the licenses.
	 */
	File getLicensesFolder();
	/**
	 * Sets the licenses folder.
	 * @param licenses the location of the licenses.
	 * @throws IllegalArgumentException if <code>licenses</code> is neither <code>null</code>
	 * nor a valid directory.
	 */
	void setLicensesFolder(File licenses) throws FileNotFoundException;

	/**
	 * Returns the component's name.
	 */
	String getName();
	/**
	 * Sets the component's name.
	 */
	void setName(String name);

	/**
	 * Returns the target namespace for this WSDL, that can be <code>null</code>,
	 * in which case it must be set before the WSDL generation.
	 */
	String getTargetNamespace();
	/**
	 * Sets the target namespace for this WSDL.
	 */
	void setTargetNamespace(String namespace);

	/**
	 * Returns the namespace for any schema used, that can be <code>null</code>,
	 * in which case it must be set before the WSDL generation.
	 */
	String getSchemaNamespace();
	/**
	 * Sets the schema namespace.
	 */
	void setSchemaNamespace(String ns);

	/**
	 * A type for a EJB component.
	 */
	public static final int EJB = 1;
	/**
	 * A type for a Corba component.
	 */
	public static final int CORBA = 2;
	/**
	 * A type for a Java Class component.
	 */
	public static final int CLASS = 0;
	/**
	 * A type for no component.
	 */
	public static final int NONE = -1;
	/*
	 * Type of component being used
	 */
	int getComponentType();

	/**
	 * Sets the component to be a ClassComponent.
	 * <p>Calling this method removes any component assigned.
	 */
	void setComponent(ClassComponent component);
	/**
	 * Sets the component to be a EjbComponent.
	 * <p>Calling this method removes any component assigned.
	 */
	void setComponent(EjbComponent component);
	/**
	 * Sets the component to be a CorbaComponent.
	 * <p>Calling this method removes any component assigned.
	 */
	void setComponent(CorbaComponent component);
	/**
	 * Returns the service component.
	 */
	Component getComponent();

	/**
	 * Returns the properties used in the generation.
	 */
	GenerationProperties getProperties();
	/**
	 * Sets the properties used in the generation.
	 */
	void setProperties(GenerationProperties props);

	/**
	 * Returns the specified comment for this service.
	 */
	String getComment();
	/**
	 * Sets the comment for this service.
	 */
	void setComment(String comment);

	/**
	 * Returns the generated WSDL's file name (without the path part).
	 */
	String getFileName();
	/**
	 * Sets the file name for the generated WSDL.
	 */
	void setFileName(String filename);

	/**
	 * Returns the Ws-Application file.
	 */
	File getWsApplication();
	/**
	 * Sets the ws-application.xml.
	 */
	void setWsApplication(File wsapp) throws java.io.IOException;

	/**
	 * Returns the output directory where all generated content will be written.
	 */
	File getOutputDirectory();
	/**
	 * Sets the output directory.
	 * @param output the output's directory.
	 * @throws IllegalArgumentException if <code>output</code> is neither <code>null</code>
	 * nor a valid directory that can be created.
	 */
	void setOutputDirectory(File output) throws FileNotFoundException;
}
