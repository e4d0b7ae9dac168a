package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Component;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.ConfigFactory;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;

import java.io.File;
import java.io.IOException;

/**
 * Stores the configuration for WSDL generation.
 */
public class ConfigImpl implements Config {
	
	private String name;
	private String targetNamespace;
	private String schemaNamespace;
	
	private String filename;
	
	private Component component;
	/**
	 * -1 means no component; each setComponent overload writes its own code.
	 */
	private int componentType = -1;

	private GenerationProperties properties;
	private File wsapp;
	private File outDir;
	
	private String comment;

	/**
	 * get the name of the configuration.
	 * @return null if no name was set. Otherwise, it will
	 * return the name which was set earlier.
	 */
	public String getName(){ return this.name; }

	/**
	 * Sets the name of the configuration. This cannot
	 * have spaces. 
	 * 
	 * @exception IllegalArgumentException if this function
	 *  is passed a name with spaces
	 */
	public void setName(String name) {
		// check for spaces
		if(name != null && name.indexOf(' ') != -1)
			throw new IllegalArgumentException("Name cannot have spaces.");
		// Null is accepted and clears the name.
		this.name = name;
	}

	/**
	 * Gets the target namespace. 
	 * The target namespace is based on the baseuri 
	 * specified in the generate properties. The baseuri 
	 * is the same, but the name of the generated 
	 * WSDL is appended to it.
	 * 
	 * If no baseuri was specified, null will be 
	 * returned.
	 */
	public String getTargetNamespace() { 
		// Computed once and cached. Later changes to the name or base URI do not alter it unless
		// setTargetNamespace(null) is called first. With base "a/b" or "a/b/" and name "Calc", the
		// result is "a/b/Calc.wsdl".
		if(this.targetNamespace == null) {
			String ns = this.getProperties().getBaseUri();
			// An empty base URI gives a namespace that starts with "/". With no
			// name set, StringBuffer appends "null", giving "null.wsdl".
			if(ns != null)
				ns = new StringBuffer()
				.append(ns)
				.append(ns.endsWith("/")? "" : "/")
				.append(this.getName())
				.append(".wsdl").toString();
			// A null base URI caches null, so the next call tries again.
			this.targetNamespace = ns;
		}
		return this.targetNamespace; 
	}
	
	/**
	 * Sets the new target namespace.
	 */
	public void setTargetNamespace(String namespace) {
		this.targetNamespace = namespace;
	}

	/**
	 * Gets the schema namespace. 
	 * The schema namespace is based on the baseuri 
	 * specified in the generate properties. The baseuri 
	 * is the same, but the name of the generated 
	 * WSDL is appended to it, with '.xsd'.
	 * 
	 * If no baseuri was specified, null will be 
	 * returned.
	 */
	public String getSchemaNamespace() { 
		// Same caching and derivation as the target namespace, but ending in ".xsd", for example
		// "a/b/Calc.xsd".
		if(this.schemaNamespace == null) {
			String ns = this.getProperties().getBaseUri();
			if(ns != null)
				ns = new StringBuffer()
				.append(ns)
				.append(ns.endsWith("/")? "" : "/")
				.append(this.getName())
				.append(".xsd").toString();
			this.schemaNamespace = ns;
		}
		return this.schemaNamespace; 
	}
	
	/**
	 * Sets the new schema namespace.
	 */
	public void setSchemaNamespace(String ns) {
		this.schemaNamespace = ns;
	}

	/**
	 * Gets the componentType of this configuration.
	 * -1 if no component is set, 0 for Java classes, 
	 * 1 for EJBs and 2 for CORBA.
	 */
	public int getComponentType() { return this.componentType; }

	/**
	 * Set the component for this configuration.
	 */
	public void setComponent(ClassComponent component) { 
		this.component = component;
		// The code comes from the overload chosen at compile time, not from the runtime type of
		// the argument.
		this.componentType = component == null? -1 : 0;
	}
	
	/**
	 * Set the component for this configuration.
	 */
	public void setComponent(EjbComponent component) { 
		this.component = component;
		this.componentType = component == null? -1 : 1;
	}
	
	/**
	 * Set the component for this configuration.
	 */
	public void setComponent(CorbaComponent component) { 
		this.component = component;
		this.componentType = component == null? -1 : 2;
	}
	
	/**
	 * Gets the component associated with this configuration.
	 */
	public Component getComponent() { return this.component; }

	/**
	 * Gets the properties for this configuration. 
	 * Never returns null. If none were set, it will
	 * create default ones.
	 */
	public GenerationProperties getProperties() { 
		if(this.properties == null)
			this.properties = ConfigFactory.createGenerationProperties();
		return this.properties; 
	}
	
	/**
	 * Sets the properties for this configuration.
	 */
	public void setProperties(GenerationProperties props) {
		this.properties = props;
	}

	/**
	 * Gets the comment
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * Sets the comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * gets the name of the file of the wsdl 
	 * default will be name of configuration + .wsdl. 
	 * This is the file the WSDL will be written in.
	 */
	public String getFileName() {
		// Derived from the name at first call and cached, so a later setName does not change it.
		if(this.filename == null)
			this.filename = new StringBuffer()
			.append(this.getName()).append(".wsdl").toString();
		return this.filename;
	}
	
	/**
	 * set the file name; ".wsdl" is appended if it has no extension
	 */
	public void setFileName(String filename) {
		// Any dot counts as an extension: "calc" becomes "calc.wsdl", but "my.calc" is kept
		// unchanged. Null throws NullPointerException.
		int index = filename.indexOf('.');
		if(index == -1)
			filename = new StringBuffer().append(filename).append(".wsdl").toString();
		this.filename = filename;
	}

	/**
	 * Gets the ws-application that this configuration file 
	 * belongs to.
	 */
	public File getWsApplication() { 
		// With no explicit file, this falls back to the output directory. A directory, whether
		// stored or fallen back to, resolves to ws-application.xml inside it.
		File file = this.wsapp;
		if(file == null)
			file = this.getOutputDirectory();
		if(file.isDirectory())
			file = new File(file.getAbsolutePath(), "ws-application.xml"); 
		return file;
	}

	/**
	 * Sets the ws-application file. 
	 * If the argument is a directory, the file 
	 * ws-application.xml will be assumed in that 
	 * directory. 
	 */
	public void setWsApplication(File app) throws IOException {
		// file names cannot have spaces
		if(app.getName().indexOf(' ') != -1)
			throw new IllegalArgumentException("File name cannot have spaces.");	
		this.wsapp = app.isDirectory()? new File(app, "ws-application.xml") : app;
	}

	/**
	 * Gets the output directory. It will default
	 * to the user.dir.
	 */
	public File getOutputDirectory() {
		if(this.outDir == null)
			this.outDir = new File(System.getProperty("user.dir"));	
		return this.outDir; 
	}
	
	/**
	 * Sets the output directory. An IllegalArgumentException 
	 * is thrown when the directory cannot be created
	 * or when the file passed is not a directory.
	 */
	public void setOutputDirectory(File dir) throws IllegalArgumentException {
		// Null is ignored and the previous directory stays. mkdirs also creates missing parents,
		// as a side effect, before the field is set.
		if(null != dir) {
			if(dir.exists()) {
				if(dir.isDirectory() == false)
					throw new IllegalArgumentException(dir + " exists but is not a directory.");
			}else{
				if(dir.mkdirs() == false)
					throw new IllegalArgumentException("Cannot create the directory: " + dir);
			}
			this.outDir = dir;
		}
	}
	
}
