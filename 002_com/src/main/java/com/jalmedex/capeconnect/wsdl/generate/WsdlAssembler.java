package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeXmlWriter;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.DataTypeXmlWriterImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtilities;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A WsdlAssembler takes data generated about a particular service
 * and then assembles it into the final WSDL document
 */

public class WsdlAssembler {
	
	private static String MODULE = "capeconnect.wsdl.generate.WsdlAssembler";
	
	/**
	 * Logging class
	 */
	protected static final Logger logger = LogControl.getLogger(MODULE);	

	// the DOM document
	private Document _document;
	
	//the DOMBuilder instance used for creating XML document
	private DocumentBuilder _builder;
	
	// JAXP Document Builder Factory
	private DocumentBuilderFactory _factory;
	
	private ArrayList outDirs = new ArrayList();
	
	static Class corbaTypeGeneratorClass;

	public WsdlAssembler() {	
	}
	
	public WsdlAssembler(Document doc) {
		_document = doc;
	}
	
	/** 
	 * Assembles a DOM document by calling all the generate methods and 
	 * connecting all the pieces together.
	 */
	public void assemble(
		WebServiceDefinition wsd,
		TypeGenerator typeGen)
		throws CCException {
		
		// reset the shared message state before generating

		MessageManager.Instance().clear();
		
		Element definitionsElement = initDocument(wsd);
		
		WebServiceComponent component = null;
		ArrayList ports = new ArrayList(); 
		ArrayList bindings = new ArrayList();
		Element[] theTypes;
		ArrayList types = new ArrayList();
			
		 
		ComponentGenerator gen=null;
		
		/*
		 * Generation of the WSDL is basically a 2 step process:
		 * 
		 * 1. We call the build method on the each component object.  The build method will
		 * do all the preprocessing that will determine values, types, etc. for the
		 * generation of the WSDL.  This will be necessary as a certain amount of 
		 * information is shared between the data type (binding will have an XML type, so will 
		 * the data type section), etc.  <br/>
		 * 
		 * 2. After everything has had a build method called on it, we can move onto 
		 * assembling the WSDL piece by piece. 
		 * 
		 */
		boolean corbaService = typeGen.getClass().getName().
			equals(((corbaTypeGeneratorClass != null)
			? corbaTypeGeneratorClass : 
			(corbaTypeGeneratorClass=classForName("com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaTypeGenerator"))).getName());
		
		if (corbaService) {
			// For CORBA, the generator's own types go first, ahead of any component types.
			theTypes = typeGen.getTypes();
			
			for (int i = 0; i < theTypes.length; i++) {
				types.add(theTypes[i]);
			}
		}
		
		// Where to output the WSDL
		String outDirectories = wsd.getOutputDir();
		// The output setting is a comma-separated list, e.g. "a, b" gives "a" and "b". An empty
		// string gives no directories, so nothing is written and no error is raised. Entries are
		// added to the instance field and are never cleared.
		StringTokenizer st = new StringTokenizer(outDirectories,",");
		while(st.hasMoreElements())
		{
			outDirs.add(st.nextToken().trim());
		}
		
		// Handle the build methods
		for (Iterator components = wsd.getComponentsIterator();components.hasNext();)
		{
			component = (WebServiceComponent)components.next();
			gen = component.getComponentGenerator();
			gen.build();
		}
				
		// This second pass starts only after every component has been built, because generation
		// reads values that other components' builds set up.
		for (Iterator components = wsd.getComponentsIterator();components.hasNext();)
		{
			component = (WebServiceComponent)components.next();
			gen = component.getComponentGenerator();
			
			// Generate the sub part of the wsdl for the given component.
			gen.generateWsdl(_document);
			
			Element[] msgs = gen.getMessages(); 
			if (msgs != null) {
				for(int i=0;i<msgs.length;i++) {
					// Messages are appended as each component is generated, so they come before
					// all port types and bindings.
					definitionsElement.appendChild(msgs[i]);	
				}
			}		
			
			Object tmp = gen.getPortType();
			if (tmp != null) {
				ports.add(tmp);	
			}
			   			
			tmp = gen.getBinding();
			if (tmp != null) {
				bindings.add(tmp);	
			}
			tmp = null;
			
			theTypes = gen.getTypes();
			if (theTypes != null) {
				for(int i=0;i<theTypes.length;i++) {
					types.add(theTypes[i]);	
				}
			}
		}
		
		// Now add the ports to the document before bindings 
		for(int i=0;i<ports.size();i++) {
			// Port types are appended before bindings, and both before the service element.
			definitionsElement.appendChild((Element)ports.get(i));	
		}

		Element binding; 
		// now add the bindings to the document
		for(int i=0;i<bindings.size();i++) {
			binding = (Element)bindings.get(i);
			definitionsElement.appendChild(binding);	
		}
			
		//add the <service></service> segment that represents the service being described
		Element service = generateService(_document, wsd, ports, bindings);
		if (service != null) {
			definitionsElement.appendChild(service);
		}			

		// and finally, the types
		Element typesElement = outputTypes(typeGen, types, wsd);

		if (typesElement != null) {
			// This runs after messages, port types, bindings and the service have been appended,
			// so inserting before the first child puts the types section at the top. A deep copy
			// of the schema root's parent is inserted, and the original schema root is kept for
			// WSML generation below.
			definitionsElement.insertBefore(typesElement.getParentNode().cloneNode(true), 
					definitionsElement.getFirstChild());
		}
		
		// finally, add the banner
		insertBanner(definitionsElement,_document);
		
		String next =null;
		for(int i=0;i<outDirs.size();i++)
		{
			next = (String)outDirs.get(i);
			File outPut = new File(next);
			if(!outPut.exists())
			{
				// Each directory is checked just before its own write, so directories earlier in
				// the list may already hold the new WSDL when this throws.
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Directory : " + next + " :  does not exist");
			}
			if (!writeDomToFile(_document,next + File.separator + wsd.getName() + ".wsdl")) {
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Could not write file : " + next + File.separator + wsd.getName() + ".wsdl");
			}			
		}
		
		if (wsd.generateWsml() && (typesElement != null)) {
			generateWsml(typesElement, wsd.getSchemaNamespace(), wsd);
		}
	
	}
	
	/** 
	 * Output types.
	 * @param typeGen typeGenerator object
	 * @param types schemas for types generated from webmethods
	 * @param wsd WebServiceDefinition object
	 * @return the schema root element object for types, if any
	 * @throws CCException exception 
	 */  
	private Element outputTypes(TypeGenerator typeGen, ArrayList types, WebServiceDefinition wsd) throws CCException 
	{
		boolean corbaService = typeGen.getClass().getName().
			equals(((corbaTypeGeneratorClass != null) 
					? corbaTypeGeneratorClass
					: (corbaTypeGeneratorClass = classForName("com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaTypeGenerator"))).getName());
		
		// Should we create a typesElement if we have any types defined?
		Element typesElement = null;
		
		// We need this mapping for the schema map and wsml.
		Map typesMap = null;
		
		// data types that have to be included in the schema.
		// includes both input types and output types
		// this is only true for non-corba services
		if (! corbaService) {
			DataTypeFactory factory = DataTypeFactory.getInstance(wsd.getSchemaNamespace());
			if (factory != null) {
				Collection coll = factory.getDefinedTypes();
				// A null collection counts as empty.
				int size = (coll == null) ? 0 : coll.size();
				if (size > 0) {
					typesMap = new HashMap();
					
					DataTypeXmlWriter writer = 
						new DataTypeXmlWriterImpl(typeGen.getDocument());
					boolean polymorphic = wsd.isPolymorphismAllowed();
					
					for (Iterator iter = coll.iterator(); iter.hasNext();) {
						DataType type = (DataType)iter.next();
						// skip built in types
						if (type.isBuiltIn()) { continue; }
						types.add(writer.toXml(type, polymorphic));
						// If two types share a schema name, the later one replaces the earlier in
						// the map.
						typesMap.put(type.getSchemaName(), type);
					}
				}
			}
		}
		
		// now, create types element
		if (corbaService || (types.size() > 0)) {
			typesElement = typeGen.getTypesElement();
			
			// fall back to the type generator's map
			if (typesMap == null) {
				typesMap = typeGen.getTypesMap();
			}
			for(int i=0;i<types.size();i++) {
				typesElement.appendChild((Element)types.get(i));	
			}			
		}
		
		// For non-CORBA services a null or empty map writes no .map file.
		if ((typesMap != null) || corbaService ) {
			generateSchemaMapFile(typesMap, wsd.getSchemaNamespace(), wsd, corbaService);
		}		
		
		return typesElement;
		
	}
	
	/**
	 * Initialised document with XSD mapping.
	 * @return the definitions root element
	 */
	private Element initDocument(WebServiceDefinition wsd) {
		// This needs the document passed to the constructor. The no-argument constructor leaves it
		// null.
		Element definitionsElement = _document.createElement("definitions");

		_document.appendChild(definitionsElement);
		
		definitionsElement.setAttribute("name",wsd.getName());
		definitionsElement.setAttribute("targetNamespace",wsd.getTargetNamespace());
		definitionsElement.setAttribute("xmlns:xsd1",wsd.getSchemaNamespace());
		definitionsElement.setAttribute("xmlns:tns",wsd.getTargetNamespace());
		definitionsElement.setAttribute("xmlns:soap","http://schemas.xmlsoap.org/wsdl/soap/");
		definitionsElement.setAttribute("xmlns","http://schemas.xmlsoap.org/wsdl/");
		definitionsElement.setAttribute("xmlns:xsd","http://www.w3.org/2001/XMLSchema");		

		return definitionsElement;
	}
	
	
	/**
	 * Generates a .map file for the schema thats being included
	 * in each of the output directories.
	 * 
	 * @param typesMap the generated types, keyed by schema name
	 * @param typesTargetNamespace the target namespace of the types
	 * @param wsd the web service definition
	 * @param corbaService whether the service is a CORBA service
	 */
	private void generateSchemaMapFile(Map typesMap, String typesTargetNamespace, 
			WebServiceDefinition wsd, boolean corbaService) throws CCException {
		if (! corbaService) {
			// do not generate anything if there is nothing to write to it.
			if (typesMap == null) { return; }
			if (typesMap.size() == 0) { return; }
		}	
		
		SchemaMapGenerator schemaMapperGen = new SchemaMapGenerator();
		
		//create the schema map document to write
		Document document = schemaMapperGen.generateSchemaMapDocument(typesMap, typesTargetNamespace, 
				createDocument(), corbaService);	
		
		String next = null;
		for(int i=0;i<outDirs.size();i++)
		{
			next = (String)outDirs.get(i);
			File outPut = new File(next);
			if(!outPut.exists())
			{
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Directory : " + next + " :  does not exist");
			}			
			if (!writeDomToFile(document,next + File.separator + wsd.getName() + ".map")) {
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Could not write file : " + next + File.separator + wsd.getName() + ".map");
			}
		}		
	}	
	

	/**
	 * Generates a .wsml file for the schema thats being included
	 * in each of the output directories.
	 * 
	 * @param documentElement the types element that has been generated.
	 * @param typesTargetNamespace the target namespace of the types
	 * @param wsd the web service definition
	 */
	private void generateWsml(Element documentElement, String typesTargetNamespace, WebServiceDefinition wsd) throws CCException {
		
		WsmlGenerator wsmlgen = new WsmlGenerator();
		
		//create the WSML document to write
		Document document = wsmlgen.generateWsmlDocument(documentElement, typesTargetNamespace, wsd, createDocument());

		String next = null;
		for(int i=0;i<outDirs.size();i++)
		{
			next = (String)outDirs.get(i);
			File outPut = new File(next);
			if(!outPut.exists())
			{
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Directory : " + next + " :  does not exist");
			}			
			if (!writeDomToFile(document,next + File.separator + wsd.getName() + ".wsml")) {
				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"Could not write file : " + next + File.separator + wsd.getName() + ".wsml");
			}
		}
		
	}
	/** Writes the document to the given file, keeping a .bak copy of any existing file */
	private boolean writeDomToFile(Document document, String outputFile) {

		Writer out=null;
		File origFile=null;
		File backupFile=null;
		
		try
		{
			origFile = new File(outputFile);
			if (origFile.exists()) {
				String backupName = origFile.getCanonicalPath() + ".bak";
				backupFile = new File(backupName);
				
				// Any old .bak is removed so the copy holds only the file about to be replaced.
				if (backupFile.exists()) { backupFile.delete(); }
				
				try {
					FileUtilities.copyFile(origFile, backupFile);
				} catch (Exception e) {
					// failed to backup, so keep the original and report the failure
					logger.error("could not back up existing file '" 
							+ outputFile + "': " + e.getMessage());
					return false;
				}
				
				try {
					origFile.delete();
				} catch (Exception ioe) {
					logger.error("could not overwrite existing file '" 
							+ outputFile + "': " + ioe.getMessage());
					return false;
				}
			} else {
				origFile = null;
			}
		
			out = new BufferedWriter(new FileWriter(outputFile));
		
			Dom2Writer xmlWriter = new Dom2Writer();
			StringWriter strWriter = new StringWriter();
			// The whole document is serialised to a string first so the formatter can reformat the
			// complete text.
			xmlWriter.print(document,strWriter);
			
			XmlFormatter formatter = new XmlFormatter();
			String formattedStr = formatter.formatXmlText(strWriter.toString());
			
			out.write(formattedStr);
			out.close();			
			logger.info("Wrote to file: " + new File(outputFile).getCanonicalPath());

			return true;
		} catch (Exception e) {
			logger.error("writing DOM to file",e);
			if (out != null) {
				try {
					out.close();
				} catch (Exception ce) {
					logger.error("closing file '" + outputFile + "': " + ce.getMessage());
				}
			}
			if (backupFile != null) {
				// revert from backup on error
				try {
					// On failure, the partly written file is dropped and the backup is renamed
					// back to the original name. On success the .bak file stays beside the new
					// file.
					origFile.delete();
					backupFile.renameTo(origFile);
				} catch (Exception ioe) {
					// ignore
				}
			}
			return false;
		}
	}
	
	/**
	 * Appends a generated-by comment to the definitions element
	 */
	private void insertBanner(Node definitions,Document document) {
		
		// The current time is embedded, so output differs between runs even for identical input.
		String capeComment = "Created by CapeConnect on " + Calendar.getInstance().getTime().toString() +
		" See http://www.product-vendor.example for more details";

		Text theText = document.createTextNode("\n");
		Text theText2 = document.createTextNode("\n");
		Comment theComment = document.createComment(capeComment);

		// The comment and its surrounding newlines go after every other child of definitions.
		definitions.appendChild(theText);
		definitions.appendChild(theComment);
		definitions.appendChild(theText2);

	}
	

	/**
	 * Calculates the name of the output WSML file,
	 * given the name of the original file.
	 * @param originalFile thename of the original file
	 * @return the WSML output file name
	 */
	private String getWsmlOutputFileName(String originalFile) {
		return modifyFileExtension(originalFile, ".wsml");
	}
	
	/**
	 * Changes the supplied file's extension to the new one.  This method
	 * assumes that the file only has one suffix.
	 * 
	 * @param originalFile the file whose suffix to change.
	 * @param newExtension the new file suffix, including the . (dot)
	 * @return the new file name
	 */
	private String modifyFileExtension(String originalFile, String newExtension) {

		File f = new File(originalFile);
	
		final String originalName = f.getName();
		// Only the last dot counts, e.g. "out/Svc.wsdl" becomes "out/Svc.wsml". A name with no dot
		// gives -1 here, and substring then throws StringIndexOutOfBoundsException.
		int i = originalName.lastIndexOf(".");
		final String wsmlFileName = originalName.substring(0, i) + newExtension;
	
		// For a bare file name the parent is null, and the result is just the new name.
		return (new File(f.getParent(), wsmlFileName)).getPath();
	}
	
	/**
	 * Calculates the name of the output .map file,
	 * given the name of the original file.
	 * @param originalFile the name of the original file
	 * @return the map output file name
	 */
	private String getSchemaMapOutputFileName(String originalFile) {
		return modifyFileExtension(originalFile, ".map");
	}
	
	/**
	 * To generate service element
	 * @param document Document object
	 * @param wsd the web service definition
	 * @param portNames list of port type elements
	 * @param bindingNames list of binding elements
	 * @return Element object, or null if there are no bindings
	 */
	private Element generateService (Document document, WebServiceDefinition wsd, ArrayList portNames, ArrayList bindingNames) {
		Element result = null;
		
		String[] ports;
		Element element;
		
		String[] bindings;
		
		int size = bindingNames.size();
		// With no bindings there is no service element, and the caller skips appending it.
		if (size > 0) {
			ports = new String[portNames.size()];
			bindings = new String[bindingNames.size()];
			
			// Port types and bindings are paired by index: port i goes with binding i. This
			// assumes both lists have the same length.
			for (int i = 0; i < portNames.size(); i++) {
				element = (Element)portNames.get(i);
				ports[i] = element.getAttribute("name");
				element = (Element)bindingNames.get(i);
				bindings[i] = element.getAttribute("name");
			}
			
			ServiceGenerator serviceGen = new ServiceGenerator(document); 
			result = serviceGen.generate(wsd.getName(), wsd.getWsdlComment(), ports, bindings, wsd.getServerUri(),wsd.getSoapEndPoint());
		} else {
			logger.info("no methods found to expose");			
		}		
		return result;	
	}	
	
    /**
     * Looks up a document builder pool, and create a blank document to add
     * the DOM tree to
     */
    private Document createDocument() {
        
        DocumentBuilder builder = DOMUtils.leaseDocumentBuilder();
        
        Document ld = builder.newDocument();

        return ld;
    }	
    
    static Class classForName(String className) {
    	try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Turning the checked exception into an Error lets the lookup be used inside an
			// expression.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
