package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValueConfigLoader;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The {@link CCValueConfigLoader} which uses DOM to load the configurtion.
 *
 */
public final class DOMConfigLoader implements CCValueConfigLoader {
	static final String MODULE = "common.ccvalue.impl.DOMConfigLoader";
	static final Logger logger = LogControl.getLogger(MODULE);
	static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
	
	//the ccvalue helper registry we send the found helpers to
	private CCValueHelperRegistry registry;
	
	/**
	 * Set the registry to which all the configurations will be sent.
	 * 
	 *@param registry The helper registry.
	 */
	public void setRegistry(CCValueHelperRegistry registry) {
		this.registry = registry;
	}
	
	public void loadMappings(final String[] mappings) {
		if (registry == null) {
			logger.warning("ccvalue config loader called with null registry - cannot register helpers");
			return;
		}
		
		try {			
			// Runs the loading under this class's permissions, so reading system properties,
			// classpath resources and files does not depend on the caller's permissions.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {					
					doLoadMappings(mappings);
					return null;
				}
			});
		}
		catch (Exception pe) {
			logger.error("failed loading helper maps", pe);
		}
	}
	

	//run in a privileged block by loadMappings above
	void doLoadMappings(String[] mappings) {
		
		for (int i=0; i<mappings.length; i++) {			
			String fileName;
			// An entry "@name" takes its file name from system property "name"; if that property
			// is unset, the entry is skipped.
			if (mappings[i].startsWith("@")) {
				//interpolate system property
				String prop = mappings[i].substring("@".length());
				fileName = System.getProperties().getProperty(prop, null);
			}
			else
				fileName = mappings[i];
							
			if (fileName != null)
				registerHelpersFromXml(fileName);
		}
	}
	
	
	void registerHelpersFromXml(String fileName) {
		//try to get resource from classpath
		InputStream in = getClass().getClassLoader().getResourceAsStream (fileName);
		
		// A classpath resource wins over a file of the same name.
		if (in == null) {
			//try to get resource from filesystem
			File file = new File(fileName);
			// A missing or unreadable map is skipped silently unless debugging is on.
			if (!file.canRead()) {
				if (DEBUG.isActive())
					logger.debug("not loading helpers from: "+fileName);
				return;
			}

			try {
				in = new FileInputStream(file);
			}
			catch (Exception e) {
				logger.info("failed to open helper file " + fileName);
				return;
			}
		}

		try {
			registerHelpersFromXml( new InputSource(in) );
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				if (DEBUG.isActive())
					logger.debug("failed to close helper map: " + fileName);
			}
		}
	}
	
	
	public void registerHelpersFromXml(InputSource src) {
		try {
			Element root = parseHelperMap(src);
			if (root == null)
				//invalid
				return;

			// Only direct children of the root whose local name is "helper" count, in any
			// namespace.
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {

				if (child.getNodeType() != Node.ELEMENT_NODE)
					//not interested
					continue;

				Element element = (Element)child;
				String name = element.getLocalName();

				if ("helper".equals(name))
					addHelperEntry(element);
			}
		}
		catch (Exception e) {
			// A parse failure registers nothing from this map; a failing helper entry is caught in
			// addHelperEntry, so later entries still load.
			logger.warning("exception processing helper map': " + e.getMessage());
		}
	}


	/* 
	 * Parses the xml from the given InputSource and returns its root element,
	 * or null if the root element is not a ccvalueconfig element.
	 */
	Element parseHelperMap (InputSource src) throws SAXException, IOException {
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getLocalName to return the tag name; without it
			// the root check and the "helper" match would never succeed.
			builderFactory.setNamespaceAware(true);
			//do not resolve external entities
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = builderFactory.newDocumentBuilder();
		}
		catch (Exception e) {
			// InternalError is an Error, so it passes the catch blocks in the callers and escapes
			// loadMappings.
			throw new InternalError("failed to get DocumentBuilderFactory: " + e.getMessage());
		}
		
		Element root = null;
		Document doc = builder.parse (src);
		root = doc.getDocumentElement();
		if (!"ccvalueconfig".equals(root.getLocalName())) {
			logger.info("helper map contains invalid opening tag, skipping map");
			root = null;
		}
		return root;
	}
	
	
	/*
	 * Reads the relevant info on the helpers out of the given Element.
	 * Sends then this info on to the CCValueHelperRegistry
	 */
	void addHelperEntry (Element element) {
		String target = element.getAttribute( "targetclass" );
		// getAttribute returns "" for an absent attribute, so absent and empty both become null.
		if ((target != null) && ("".equals(target)))
			target = null;
		
		String helper = element.getAttribute( "helperclass" );
		if ((helper != null) && ("".equals(helper)))
			helper = null;

		try {
			final Class helperClass = helper == null ? null : Class.forName(helper);
			// The helper class needs a no-arg constructor and must implement CCValueHelper;
			// otherwise the Throwable branch skips it.
			final CCValueHelper ccHelper = helperClass == null ? null : (CCValueHelper) helperClass.newInstance();			
			registry.registerHelper( target, ccHelper );
		}
		catch (ClassNotFoundException e) {
			//catch missing dependant classes
			logger.info("skipping value helper '" + target + "': class not available");
			if (DEBUG.getDebugLevel() > 9)
				logger.debug("Why helper not available", e);
		}
		catch (Throwable e) {
			logger.info("failed to get class, skipping targetclass="+target + ", helperclass=" + helper + ": " + e.getClass().getName() + ": "+e.getMessage());
			if (DEBUG.getDebugLevel() > 9)
				logger.debug("Why helper not available", e);
		}
	}
	
	
	/*
	 * Helper method which reads the text of the given DOM Node.
	 * The text children of the node are concatenated and trimmed.
	 */
	String getCharacters( Node node ) {
		StringBuffer sb = new StringBuffer(100);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// CDATA sections are not collected, only plain text nodes.
			if (child.getNodeType() == Node.TEXT_NODE)
				sb.append( child.getNodeValue() );
		}

		// skip empty strings (usually if there was just whitespace in the file)
		String result = sb.toString().trim();
		if ("".equals(result))
			result = null;

		return result;
	}
}
