/*
 * Turns a service description, given either as command-line style arguments or as an XML
 * configuration DOM, into WSDL, and for CORBA IDL input also generates Java stub code. Both entry
 * points create a fresh output Document first. They then build a WebServiceDefinition, fill in its
 * %B and %S tokens, and let a Java or CORBA component finder populate it and supply a type
 * generator. WsdlAssembler then writes the WSDL into that same document. Instance fields carry the
 * parsed state between these steps: service type code, input files, CORBA preprocessor flags,
 * class names and bean/JNDI pairs. Components must be found after the document exists, because the
 * type generators are built on it.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.ParseException;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.wsdl.generate.corba.CorbaComponentFinder;
import com.jalmedex.capeconnect.wsdl.generate.corba.ParseIDL;
import com.jalmedex.capeconnect.wsdl.generate.corba.stubs.StubGenerator;
import com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaClassNameFinder;
import com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.javaclass.JavaComponentFinder;
import com.jalmedex.capeconnect.wsdl.generate.types.JavaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtilities;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps everything parsed during a run in instance fields rather than passing it between methods;
 * main uses a new instance for each invocation.
 */
public class WsdlGen implements WsdlGenConfig
{
    /**
     * One module name serves both the debug flag and the logger, so both are switched and labelled
     * under the same key.
     */
    private static String MODULE = "capeconnect.wsdl.generate.WsdlGen";

    /**
     * Debug messages below are built only when this flag is active, so the string concatenation
     * costs nothing otherwise.
     */
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static Logger logger = LogControl.getLogger(MODULE);

    // command-line flags
    public static final String CONFIG_FILE_FLAG = "-configfile";
    public static final String FILE_FLAG = "-f";
    /**
     * Both the soap location and the soap endpoint flags set the same endpoint value; whichever
     * comes last wins.
     */
    public static final String SOAP_LOCATION_FLAG = "-soaplocation";
    public static final String SOAP_ENDPOINT_FLAG = "-soapendpoint";
    public static final String BASE_URI_FLAG = "-uri";
    public static final String SCHEMA_NS_FLAG = "-schemans";
    public static final String SOAPACTION_FLAG = "-soapaction";
    public static final String METHODNAMESPACE_FLAG = "-methodns";
    public static final String SERVER_URI_FLAG = "-serveruri";
    public static final String COMMENT_FLAG = "-c";
    public static final String APPLICATION_NAME_FLAG = "-appname";
    public static final String OUTPUT_DIR_FLAG = "-out";
    /**
     * The value of -srcloc initializes an ArgumentRetriever that is later handed to the Java
     * component finder.
     */
    public static final String SRC_LOCATION_FLAG = "-srcloc";
    public static final String DD_LOCATION_FLAG = "-dd";
    public static final String HELP_FLAG_1 = "-help";
    public static final String HELP_FLAG_2 = "-h";
    public static final String HELP_FLAG_3 = "-?";
    public static final String WSML_FLAG = "-wsml";
    public static final String MAP_FLAG = "-map";
    public static final String SERVICE_CLASS_FLAG = "-class";
    public static final String JNDINAME_FLAG = "-jndiname";
    public static final String HELPERS_FLAG = "-helpers";
    public static final String VERSION_FLAG = "-version";
    /**
     * Include, define and undefine are matched by prefix in handleArguments, so their value is
     * attached directly, as in -Iidl/common or -DDEBUG; the config file path builds the same form
     * by joining the flag to each comma-separated token.
     */
    public static final String INCLUDE_FLAG = "-I";
    /**
     * Unlike the three prefix-matched flags, the prefix value follows as a separate argument, and
     * both are stored as two list entries.
     */
    public static final String PREFIX_FLAG = "-p";
    public static final String DEFINE_FLAG = "-D";
    public static final String UNDEFINE_FLAG = "-U";
    /**
     * Passed through unchanged to the CORBA finder and the stub generator; a config file produces
     * it from a suppressIDLScoping attribute that parses as true.
     */
    public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
    /**
     * -javabean selects serialization type 2 and -reflection type 1, the same codes the config
     * file's wsdl-serialization option yields.
     */
    public static final String JAVABEAN_FLAG = "-javabean";
    public static final String REFLECTION_FLAG = "-reflection";
    /**
     * Takes a value: javabean gives method policy 1, all gives 2, and any other word gives 0.
     */
    public static final String METHOD_POLICY_FLAG = "-methodpolicy";
    public static final String DUP_OPNAMES_FLAG = "-dupopnames";
    /**
     * -flat turns polymorphism off; there is no flag that turns it on, so only a config file can
     * set it to true.
     */
    public static final String FLAT_FLAG = "-flat";

        
    /**
     * Main Method...
     */
    public static void main(String[] args)
    {
        // Any exception, including a CCException from argument checks, is printed with its stack
        // trace and the JVM exits with status 1; the boolean result of generate does not affect
        // the exit status.
        try
        {
            new WsdlGen().generate(args);
        } catch (Exception e)
        {
            System.err.println("Caught Exception " + e.toString());
            e.printStackTrace();
            System.exit(1);
        }
    }


    /**
     * Whether temporary working copies of the input files are used.
     */
    public void setMakeWorkingCopies ( boolean makeCopies )
    {
        // Must be set before generate, because input files and helper jars are copied and put on
        // the classpath while the arguments are still being parsed.
        takeTempCopyOfInputFiles = makeCopies;
    }
    
    /**
     * Generate WSDL from command-line style arguments.
     */
    public boolean generate(String[] args) throws CCException
    {
        boolean successfulGeneration = true;

        // JAXP settings are initialized before any DOM work; createDocument then gives this run a
        // new empty output document that the type generator and WsdlAssembler both write into.
        XmlUtils.initJaxpSettings();
        createDocument();
        // handle the command-line arguments
        WebServiceDefinition wsd = handleArguments(args);
        // handleArguments already ran getComponents on the definition, so the result can go
        // straight to assembly, unlike the DOM overload.
        successfulGeneration = assembleWsdl(wsd);
        return successfulGeneration;
    }


    /**
     * Generate WSDL for the service defined in the DOM
     */
    public boolean generate(Document dom) throws CCException
    {
        boolean successfulGeneration = true;

        XmlUtils.initJaxpSettings();
        createDocument();
        // handleDOM only reads the configuration, so components are looked up separately here,
        // after createDocument has made the document the type generators need.
        WebServiceDefinition wsd = handleDOM(dom);
        wsd = getComponents(wsd);
        successfulGeneration = assembleWsdl(wsd);
        return successfulGeneration;
    }

    
    /**
     * Public utility method to get the interface list of an IDL file.
     * 
     */
    public Map getIfList(String[] args) throws ParseException, VisitorException   
    {
        // Parses the IDL named in the arguments and walks its symbol table; the result maps each
        // interface's binding name to its generated class name. It does not create the output
        // document or change the service state of this instance.
        ParseIDL pidl = new ParseIDL();
        // first we presume thats its an IDL file being parsed
        pidl.generate(args);
        SymTab symbols = pidl.getSymTab();
     
        return getInterfacesWithPrefix(symbols, pidl.getPrefix());
    }   
    
    
    /**
     * Maps binding names to the generated class names of all interfaces
     * in the symbol table, recursing into nested scopes.
     */
    private Map getInterfacesWithPrefix(SymTab symbols, 
                                        String prefix)
    {
        // interfaceList gathers entries from this scope and every nested scope visited; maps from
        // nested scopes are merged with putAll, so an equal binding name put later replaces the
        // earlier class name.
        Map scopedInterfaces = null;
        Map interfaceList = new HashMap();       
        Enumeration defs = symbols.getDefs();
        
        // One finder serves every interface in this scope; nested scopes create their own during
        // recursion.
        CorbaClassNameFinder cFinder = new CorbaClassNameFinder();

        while (defs.hasMoreElements())
        {
            Symbol sym = (Symbol) defs.nextElement();

            // recurse down if this symbol has a scope, e.g its an interface,
            // its enclosing class is scoped (symbol types 7 and 8 are skipped)
            if (sym._scope != null && 
                sym.type != 7 &&
                sym.type != 8)
            {
                // Nested scopes are searched before the symbol itself is tested, so interfaces
                // inside an interface are added ahead of it.
                scopedInterfaces = getInterfacesWithPrefix(sym._scope, 
                                                           prefix);

                if (scopedInterfaces != null)
                {
                    if (DEBUG.isActive())
                        logger.debug("Adding returned scoped interfaces");

                    interfaceList.putAll(scopedInterfaces);
                }
            }

            // symbol type 3 is an interface
            if (sym.type == 3)
            {
                StringBuffer intName = new StringBuffer(100);
                // Top-level symbols use their bare name; nested ones take the fully qualified name
                // built by the enclosing scope.
                if (sym._enclosing == null)
                    intName.append(sym.name);
                else
                    intName.append(sym._enclosing.fullyQualifiedName(sym.name));

                // A leading '/' is removed so the name is relative, e.g. "/Bank/Account" becomes
                // "Bank/Account".
                if (intName.charAt(0) == '/')
                    intName = intName.deleteCharAt(0);

                // The binding key is taken before the prefix is inserted, so the prefix appears
                // only in the class-name lookup: with prefix "org/" the finder receives
                // "org/Bank/Account" while the key stays "Bank/AccountBinding".
                String bindingName = intName.toString() + "Binding";
                intName.insert(0, prefix);

                // Whether the symbol is nested is passed on, so the finder can name nested types
                // differently from top-level ones.
                boolean nested = CorbaTypeGenerator.isNestedType(sym);
                // The '/' argument tells the finder which separator the scoped name uses.
                String className = cFinder.getClassName(intName.toString(), 
                                                        nested, 
                                                        false, 
                                                        '/');
                
                if (DEBUG.isActive())
                    logger.debug("Adding class " + className + " to interface map with key " + bindingName);

                interfaceList.put(bindingName, className);

            }
        }

        return interfaceList;
    }

     

        
    /**
     * Builds the WSDL from an already prepared service definition and,
     * for CORBA services, generates the stub code.
     */
    private boolean assembleWsdl(WebServiceDefinition wsd) throws CCException
    {
        boolean successfulGen = true;

        // _weHaveComponents is set only by getComponents, so a definition whose finder found
        // nothing, or for which no lookup ran, stops here with false and no WSDL is assembled.
        if (!_weHaveComponents)
        {
            logger.error("No Components found for which to generate WSDL");
            return false;
        }
        // Now lets build the WSDL
        WsdlAssembler assembler = new WsdlAssembler(_document);
        
        try
        {
            assembler.assemble(wsd, _typeGenerator);
        } catch (CCException mdex)
        {
            logger.error("Error reflecting: " + mdex.toString());
            // The assembler's failure is logged and rethrown as a general CCException whose
            // message carries the original text.
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error reflecting: " + mdex);
        }


        // 102: CORBA service
        if (_serviceType == 102)
        {
            // now generate the java code for the CORBA stubs
            // first collect up the arguments...
            int size = 0;
            // manualFlags is the index of the first CORBA flag: two slots hold -appname and the
            // service name, and a third holds -all when flags exist. For flags [-Iinc, -DX] and
            // one file a.idl: size = 1 + 2 + 1 = 4, and the six slots are -appname, name, -all,
            // -Iinc, -DX, a.idl.
            int manualFlags = 2;

            // So if there are no corba flags, just add the files 
            if (_corbaFlags.size() == 0)
            {
                // With no CORBA flags the array is just -appname, the name and the files, and no
                // -all is passed; for two files that is four slots.
                size = _files.size();
            } else
            {
                size = 1 + _corbaFlags.size() + _files.size();
                manualFlags++;
            }

            // OK, two for the appname (in case its different from the file name)
            String[] args = new String[size + 2];
            // The definition's name is passed instead of relying on the IDL file name, since the
            // two can differ.
            args[0] = "-appname";
            args[1] = wsd.getName();

            // specify the switch to use all interfaces in the idl
            if (_corbaFlags.size() != 0)
                args[2] = "-all";

            // add in the rest of the optional command line flags
            for (int z = manualFlags; z < _corbaFlags.size() + manualFlags; z++)
            {
                // Flags keep the order in which they were collected, which is also the order the
                // CORBA finder received them.
                args[z] = (String) _corbaFlags.get(z - manualFlags);

                if (DEBUG.isActive())
                    logger.debug("args[" + z + "] = " + args[z]);
            }

            // add in the IDL file names.
            for (int j = 0; j < _files.size(); j++)
            {
                // File names go after the last flag; _files holds absolute paths, possibly of
                // working copies.
                args[j + _corbaFlags.size() + manualFlags] = (String) _files.get(j);

                if (DEBUG.isActive())
                    logger.debug("args["
                            + (j + _corbaFlags.size() + manualFlags)
                            + "] = "
                            + (String) _files.get(j));
            }

            // NOW, generate the stub code
            try
            {
                // The stub generator's own boolean becomes this method's result, so WSDL assembly
                // can succeed while stub generation reports false.
                StubGenerator sgen = new StubGenerator();
                // generate the stubs, exceptions, helpers and holders
                successfulGen = sgen.generateStubs(args);

            } catch (Exception stubExc)
            {
                // use the standard error message that should be used
                // for exceptions as well...
                logger.error("Error generating stub code: "
                        + stubExc);
                // Any exception from stub generation, checked or not, is reported as a general
                // CCException.
                throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error generating stub code: "
                        + stubExc);
            }
        }

        // Clearing the flag makes a later argument parse on this instance detect the type again
        // from its first file; _serviceType itself keeps its value.
        _serviceTypeSet = false;

        return successfulGen;
    }
        

    /**
     * Handle the Arguments from a DOM
     */
    private WebServiceDefinition handleDOM(Document parameterDoc) throws CCException
    {
        // Optional settings are held in wrappers that stay null when their element is absent, so
        // the matching setter is skipped; genWsml and genMap are plain booleans and are always
        // written.
        String type = null;
        String deployDescriptors = null;
        String srcLocations = null;
        String jndiName = null;
        String beanName = null;
        // command-line argument values
        String baseUri = null;
        String soapEndpoint = null;
        String soapActionFormat = null;
        String schemaNamespace = null;
        String methodNSFormat = null;
        String comment = null;
        String serviceName = null;
        // outputDir starts empty so the first dir element does not get a leading comma when
        // directories are joined.
        String outputDir = "";
        String serverUri = null;
        boolean genWsml = false;
        boolean genMap = false;
        Boolean doPolymorphism = null;
        Integer serializationType = null;
        Integer useMethodBeanInfo = null;
        Boolean allowDupOpNames = null;

        // Get the root element
        Element root = parameterDoc.getDocumentElement();
        // you want to get the list of children of the parent element
        NodeList childrenNl = root.getChildNodes();

        // loop through all the configuration elements looking for the ones
        // interesting to us
        for (int j = 0; j < childrenNl.getLength(); j++)
        {
            // get the name of the node
            String nlChildName = childrenNl.item(j).getNodeName().trim();

            // check which node it is
            if (nlChildName.equalsIgnoreCase("webservice-name"))
            {
                // The Application Name must be the first text-value child
                Node wsnChild = childrenNl.item(j).getFirstChild();
                // The name is taken only when the first child is a text node; otherwise
                // serviceName stays null and the appname check at the end throws.
                if (wsnChild.getNodeType() == Node.TEXT_NODE)
                {
                    serviceName = wsnChild.getNodeValue().trim();
                }

            } else if (nlChildName.equalsIgnoreCase("backend"))
            {
                // get the type of backend, and all the child elements
                Element backendElement = (Element) childrenNl.item(j);
                // Every file element under backend is processed, so several of them add up files,
                // class names and CORBA flags, while deployDescriptors and the service type end as
                // those of the last one.
                NodeList childrenBe = backendElement.getChildNodes();

                // loop through all the elements
                for (int k = 0; k < childrenBe.getLength(); k++)
                {
                    // get the name of the element
                    String beChildName = childrenBe.item(k).getNodeName();
                    if (beChildName.equalsIgnoreCase("file"))
                    {
                        // attach the deployment descriptor file to the WSD
                        deployDescriptors = ((Element) childrenBe.item(k)).getAttribute("dd").trim();
                       
                        // getAttribute returns an empty string for a missing attribute, so the
                        // length test is what decides. A non-blank source reinitializes the shared
                        // ArgumentRetriever; if init fails the retriever is dropped and generation
                        // goes on without it.
                        srcLocations = ((Element) childrenBe.item(k)).getAttribute("source");
                        if ((srcLocations != null)
                            && (srcLocations.trim().length() != 0))
                        {
                            if (_argumentRetriever == null)
                                _argumentRetriever = new ArgumentRetriever();

                            try
                            {
                                _argumentRetriever.init(srcLocations);

                            } catch (CCException ccex)
                            {
                                logger.error("Exception processing source location argument : " + ccex);

                                // set the arg retriever to be null - 
                                // the user doesnt actually want to give 
                                // us the arguments for this WSDL Gen
                                _argumentRetriever = null;
                            }
                        }
                        
                        // are there any other jar files to be added to the classpath
                        String helpersflag = ((Element) childrenBe.item(k)).getAttribute("helpers");
                        // Each comma-separated helper jar is put on the classpath at parse time,
                        // ahead of getComponents; an IOException aborts the whole parse.
                        if ((helpersflag != null)
                            && (helpersflag.trim().length() != 0))
                        {
                            StringTokenizer dirTokenizer = new StringTokenizer(helpersflag,
                                                                               ",", 
                                                                               false);

                            // loop through all the jars in the tokenized string
                            while (dirTokenizer.hasMoreTokens())
                            {
                                String nextToken = dirTokenizer.nextToken().trim();
           
                                try 
                                {
                                    WsdlUtils.addJarToClasspath(nextToken, takeTempCopyOfInputFiles);
                                } catch (IOException ioe) {
                                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error extending classpath: " + ioe, ioe);
                                }
                            }
                        }

                        // includedirs="inc1, inc2" yields the preprocessor flags -Iinc1 and
                        // -Iinc2, each token trimmed.
                        String tmpflag = ((Element) childrenBe.item(k)).getAttribute("includedirs");
                  
                        // if there was a includedirs at all...
                        if ((tmpflag != null)
                            && (tmpflag.trim().length() != 0))
                        {
                            StringTokenizer dirTokenizer = new StringTokenizer(tmpflag,
                                                                               ",", 
                                                                               false);

                            // loop through all the directories in the tokenized string
                            while (dirTokenizer.hasMoreTokens())
                            {
                                String nextToken = dirTokenizer.nextToken().trim();

                                // make a flag for the preprocessor path
                                _corbaFlags.add(INCLUDE_FLAG + nextToken);                            
                            }
                        }

                        // get the list of defines
                        String defineFlag = ((Element) childrenBe.item(k)).getAttribute("define");

                        // if there was a 'define' at all...
                        if ((defineFlag != null)
                            && (defineFlag.trim().length() != 0))
                        {
                            // define="A, B=1" yields -DA and -DB=1.
                            StringTokenizer dirTokenizer = new StringTokenizer(defineFlag,
                                                                               ",", 
                                                                               false);

                            // loop through all the defines in the tokenized string
                            while (dirTokenizer.hasMoreTokens())
                            {
                                String nextToken = dirTokenizer.nextToken().trim();

                                // make a define flag for the preprocessor
                                _corbaFlags.add(DEFINE_FLAG + nextToken);                            
                            }
                        }

                        // get the list of undefines
                        String undefineFlag = ((Element) childrenBe.item(k)).getAttribute("undefine");

                        // if there was a 'undefine' at all...
                        if ((undefineFlag != null)
                            && (undefineFlag.trim().length() != 0))
                        {
                            // undefine="A,B" yields -UA and -UB.
                            StringTokenizer dirTokenizer = new StringTokenizer(undefineFlag,
                                                                               ",", 
                                                                               false);

                            // loop through all the undefines in the tokenized string
                            while (dirTokenizer.hasMoreTokens())
                            {
                                String nextToken = dirTokenizer.nextToken().trim();

                                // make an undefine flag for the preprocessor
                                _corbaFlags.add(UNDEFINE_FLAG + nextToken);                            
                            }
                        }

                        // are there any prefixes to use
                        String prefixFlag = ((Element) childrenBe.item(k)).getAttribute("prefix");
                        if ((prefixFlag != null)
                            && (prefixFlag.trim().length() != 0))
                        {
                            // The prefix is stored as two list entries, flag then value, matching
                            // the command-line form.
                            _corbaFlags.add(PREFIX_FLAG);
                            _corbaFlags.add(prefixFlag.trim());                            
                        }

                        // should the IDL scoping rules be suppressed
                        Element child = (Element) childrenBe.item(k);
                        // new Boolean(String) is true only for "true" in any case, so a missing
                        // attribute (empty string) leaves the scoping rules in force.
                        Boolean suppressScopingPrefix = new Boolean(child.getAttribute("suppressIDLScoping"));

                        if (suppressScopingPrefix.booleanValue())
                            _corbaFlags.add(SUPPRESS_SCOPING_RULES_SWITCH);
            
             
                        // determine the file type (100: EJB, 101: class, 102: CORBA)
                        type = ((Element) childrenBe.item(k)).getAttribute("type").trim();
                        // The type is read before the element's children, so the extension checks
                        // on its file names compare against this element's type; the trimmed value
                        // is matched ignoring case and anything unknown throws.
                        if (type.equalsIgnoreCase("EJB_JAR_FILE"))
                        {
                            _serviceType = 100;
                            _serviceTypeSet = true;
                        } else if (type.equalsIgnoreCase("CORBA_IDL_FILE"))
                        {
                            _serviceType = 102;
                            _serviceTypeSet = true;
                        } else if (type.equalsIgnoreCase("CLASS_JAR_FILE"))
                        {
                            _serviceType = 101;
                            _serviceTypeSet = true;
                        } else
                            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Unknown service type");

                        // get the child elements
                        Element fileElement = (Element) childrenBe.item(k);
                        NodeList childrenFile = fileElement.getChildNodes();

                        // loop through the children of the file element
                        for (int m = 0; m < childrenFile.getLength(); m++)
                        {
                            // get the name of the child, is it a bean of the filename
                            String fileChildName = childrenFile.item(m).getNodeName();

                            if (fileChildName.equalsIgnoreCase("bean"))
                            {
                                // Both a bean name and a jndi-name are required, or neither: text
                                // Account with an empty jndi-name throws. Two empty values pass
                                // the check and store an entry mapping "" to "".
                                jndiName = ((Element)childrenFile.item(m)).getAttribute("jndi-name");
                                // Reset for each bean element, so an element without a text child
                                // counts as having an empty name.
                                beanName = "";
                                if (childrenFile.item(m).hasChildNodes())
                                {
                                    Node beanChild = childrenFile.item(m).getFirstChild();
                                    if (beanChild.getNodeType() == Node.TEXT_NODE)
                                    {
                                        beanName = beanChild.getNodeValue().trim(); 
                                    }    
                                }
                                
                                // do a sanity check, can't do half-finished beans
                                if ((beanName.length() == 0)  && (jndiName.length() != 0) ||
                                    (beanName.length() != 0)  && (jndiName.length() == 0) )
                                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify both bean and jndi-name.");

                                // now save the bean info to add it to the wsdl later
                                _beanComponents.put(beanName, jndiName);
                            } else if (fileChildName.equalsIgnoreCase("class"))
                            {
                                if (childrenFile.item(m).hasChildNodes())
                                {
                                    // Names from successive class elements are joined with commas,
                                    // e.g. A then B gives "A,B", the same form the -class flag
                                    // takes.
                                    if ((_serviceClasses != null) &&
                                        (_serviceClasses.trim().length() != 0))
                                    {
                                        String tmp = _serviceClasses.trim();
                                        _serviceClasses = tmp + "," + childrenFile.item(m).getFirstChild().getNodeValue().trim(); 
                                    } else {
                                        // add the classname to the classes flag
                                        _serviceClasses = childrenFile.item(m).getFirstChild().getNodeValue().trim();                             
                                    }    
                                
                                    if (DEBUG.isActive())
                                        logger.debug("service classes : " + _serviceClasses);
                                }
                            } else if (childrenFile.item(m).getNodeType() == Node.TEXT_NODE)
                            {
                                // skip any empty filenames...
                                if (childrenFile.item(m).getNodeValue().trim().length() != 0)
                                {
                                    // get compound .jar files, or IDL directly from the filename in the file tag
                                    String filename = childrenFile.item(m).getNodeValue().trim();

                                    File file = new File(filename);

                                    // Extensions are compared case-sensitively, so only .idl and
                                    // .jar trigger the mixing check; other names pass it.
                                    if (((_serviceType == 100) ||
                                         (_serviceType == 101))
                                        && (filename.endsWith(".idl")))
                                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Cant have both jars and idl in a service");

                                    // make sure not multiple types are in one service
                                    if ((_serviceType == 102)
                                        && (filename.endsWith(".jar")))
                                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Cant have both jars and idl in a service");

                                    // Existence is checked on the name as written, so a relative
                                    // name is resolved against the working directory.
                                    if (!file.exists())
                                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "File Not Found : " + filename);

                                    // add the file to the list of files to be used as the classpath
                                    addFile(file);
                                }
                            }
                        }
                       
                        
                        // The class flag is mandatory for a class jar file
                        if ((_serviceType == 101) &&
                            ((_serviceClasses == null) ||
                             (_serviceClasses.trim().length() == 0)))
                        {
                            // Checked once all children have been read, so class elements may come
                            // before or after the file names.
                            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify classes to generate WSDL for when using a java class jar file");
                        }
                    }
              
                }

            } else if (nlChildName.equalsIgnoreCase("wsdl"))
            {
                // get all the children of the 'wsdl' tag
                Element wsdlElement = (Element) childrenNl.item(j);
                NodeList childrenWsdl = wsdlElement.getChildNodes();

                // loop through the children, looking for the ones we need
                for (int k = 0; k < childrenWsdl.getLength(); k++)
                {
                    // Elements without children are skipped by every branch below, so an empty tag
                    // leaves the value null.
                    boolean nodeHasValue = false;
                    String wsdlChildName = childrenWsdl.item(k).getNodeName();
                    
                    if (childrenWsdl.item(k).hasChildNodes())
                        nodeHasValue = true;
                    
                    if (wsdlChildName.equalsIgnoreCase("base-uri")
                        && nodeHasValue)
                    {
                        Node buChild = childrenWsdl.item(k).getFirstChild();
                        // The base URI is taken only from a text first child with a value; it is
                        // later substituted for %B in the formats.
                        if ((buChild.getNodeType() == Node.TEXT_NODE) && (null != buChild.getNodeValue())) 
                        {
                            baseUri = buChild.getNodeValue().trim();
                        }
                            
                    } else if (wsdlChildName.equalsIgnoreCase("server-uri")
                        && nodeHasValue)
                    {
                        Node suChild = childrenWsdl.item(k).getFirstChild();
                        if (suChild.getNodeType() == Node.TEXT_NODE)
                        {
                            serverUri = suChild.getNodeValue().trim();
                        }
                            
                    } else if (wsdlChildName.equalsIgnoreCase("soap-endpoint")
                        && nodeHasValue)
                    {
                        Node seChild = childrenWsdl.item(k).getFirstChild();
                        if (seChild.getNodeType() == Node.TEXT_NODE)
                        {
                            soapEndpoint = seChild.getNodeValue().trim();
                        }
                        
                    } else if (wsdlChildName.equalsIgnoreCase("schema-namespace-format")
                        && nodeHasValue)
                    {
                        Node snfChild = childrenWsdl.item(k).getFirstChild();
                        if (snfChild.getNodeType() == Node.TEXT_NODE)
                        {
                            schemaNamespace = snfChild.getNodeValue().trim();
                        }
                        
                    } else if (wsdlChildName.equalsIgnoreCase("method-namespace-format")
                        && nodeHasValue)
                    {
                        Node mnfChild = childrenWsdl.item(k).getFirstChild();
                        if (mnfChild.getNodeType() == Node.TEXT_NODE)
                        {
                            methodNSFormat = mnfChild.getNodeValue().trim();
                        }
                            
                    } else if (wsdlChildName.equalsIgnoreCase("soap-action-format")
                        && nodeHasValue)
                    {
                        Node safChild = childrenWsdl.item(k).getFirstChild();
                        if (safChild.getNodeType() == Node.TEXT_NODE)
                        {
                            soapActionFormat = safChild.getNodeValue().trim();
                        }
                            
                    } else if (wsdlChildName.equalsIgnoreCase("comment")
                        && nodeHasValue)
                    {
                        Node cChild = childrenWsdl.item(k).getFirstChild();
                        if (cChild.getNodeType() == Node.TEXT_NODE)
                        {
                            comment = cChild.getNodeValue().trim();
                        }
                            
                    }
                }
            } else if (nlChildName.equalsIgnoreCase("options"))
            {
                // get all the children of the 'options' tag
                Element optionsElement = (Element) childrenNl.item(j);
                NodeList childrenOptions = optionsElement.getChildNodes();

                // loop through the children, looking for the ones we need
                for (int k = 0; k < childrenOptions.getLength(); k++)
                {
                    String optionsChildName = childrenOptions.item(k).getNodeName();
                    
                    if (optionsChildName.equalsIgnoreCase("generate-wsml"))
                    {
                        // get the text value for easy equals checking
                        Node gwChild = childrenOptions.item(k).getFirstChild();
                        // Any text other than true, in any case, sets false; a missing or non-text
                        // child leaves the earlier value.
                        if ((gwChild != null) && (gwChild.getNodeType() == Node.TEXT_NODE))
                        {
                            String value = gwChild.getNodeValue().trim();
                            if (value.equalsIgnoreCase("true"))
                            {
                                genWsml = true;
                            } else
                            {
                                genWsml = false;

                            }
                        }
                    } else if (optionsChildName.equalsIgnoreCase("generate-map"))
                    {
                        // get the text value for easy equals checking
                        Node gmChild = childrenOptions.item(k).getFirstChild();
                        if ((gmChild != null) && (gmChild.getNodeType() == Node.TEXT_NODE))
                        {
                            String value = gmChild.getNodeValue().trim();
                            if (value.equalsIgnoreCase("true"))
                            {
                                genMap = true;
                            } else
                            {
                                genMap = false;
                            }
                        }
                    } else if (optionsChildName.equalsIgnoreCase("wsdl-inheritance"))
                    {
                        // get the text value for easy equals checking
                        Node gmChild = childrenOptions.item(k).getFirstChild();
                        if ((gmChild != null) && (gmChild.getNodeType() == Node.TEXT_NODE))
                        {
                            String value = gmChild.getNodeValue().trim();
                            // Parsed with Boolean rules, so "yes" or "1" count as false, not true.
                            doPolymorphism = new Boolean(value);
                        }
                    } else if (optionsChildName.equalsIgnoreCase("wsdl-serialization"))
                    {
                        // get the text value for easy equals checking
                        Node gmChild = childrenOptions.item(k).getFirstChild();
                        if ((gmChild != null) && (gmChild.getNodeType() == Node.TEXT_NODE))
                        {
                            // Values are compared exactly and case-sensitively; any other value
                            // leaves serializationType null and its setter is skipped.
                            String value = gmChild.getNodeValue().trim();

                            // 2: javabean serialization, 1: reflection serialization
                            if ("javabean".equals(value))
                            {
                                serializationType = new Integer(2);
                            } else if ("reflection".equals(value))
                            {
                                serializationType = new Integer(1);
                            }
                        }
                    } else if (optionsChildName.equalsIgnoreCase("include-methods"))
                    {
                        // get the text value for easy equals checking
                        Node gmChild = childrenOptions.item(k).getFirstChild();
                        if ((gmChild != null) && (gmChild.getNodeType() == Node.TEXT_NODE))
                        {
                            // As with serialization, only the exact words javabean and all are
                            // recognized; other text keeps the setter from running.
                            String value = gmChild.getNodeValue().trim();

                            // 1: javabean methods only, 2: all methods
                            if ("javabean".equals(value))
                            {
                                useMethodBeanInfo = new Integer(1);
                            } else if ("all".equals(value))
                            {
                                useMethodBeanInfo = new Integer(2);
                            }

                        }
                    } else if (optionsChildName.equalsIgnoreCase("duplicate-opnames"))
                    {
                        // get the text value for easy equals checking
                        Node gmChild = childrenOptions.item(k).getFirstChild();
                        if ((gmChild != null) && (gmChild.getNodeType() == Node.TEXT_NODE))
                        {
                            String value = gmChild.getNodeValue().trim();

                            // Boolean parsing again: only "true", in any case, allows duplicate
                            // operation names.
                            allowDupOpNames = new Boolean(value);
                        }

                    }
                }
                
            } else if (nlChildName.equalsIgnoreCase("output"))
            {
                // get all the children of the 'output' tag
                Element outputElement = (Element) childrenNl.item(j);
                NodeList childrenOutput = outputElement.getChildNodes();

                // loop through the children, looking for the ones we need
                for (int m = 0; m < childrenOutput.getLength(); m++)
                {
                    boolean nodeHasValue = false;
                    String outputChildName = childrenOutput.item(m).getNodeName();
                    
                    if (childrenOutput.item(m).hasChildNodes())
                        nodeHasValue = true;
                    
                    if (outputChildName.equalsIgnoreCase("dir")
                        && nodeHasValue)
                    {
                        // there may be many dir tags
                        // if there are, then they are all joined with commas
                        Node dirChild = childrenOutput.item(m).getFirstChild();
                        // A dir must already exist here, unlike -out on the command line, which
                        // creates it; several dir elements give e.g. "out1,out2".
                        if (dirChild.getNodeType() == Node.TEXT_NODE)
                        {
                            String more = dirChild.getNodeValue().trim();
                            String tmp = outputDir;

                            File dirFile = new File(more);
                            if (!dirFile.exists())
                                throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Output Directory " + more + " does not exist");

                            if (!dirFile.isDirectory())
                                throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Output Location " + more + " is not a directory");

                            if (tmp.length() > 0)
                                outputDir = tmp + "," + more;
                            else
                                outputDir = more;
                        }
                    }
                }

            } 
        } // end for loop

        // do a sanity check for the configuration file
        // the soap action and method name space must be specified together
        if (serviceName == null)
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify application name with -appname");

        // The method namespace and SOAP action formats go together: giving only one of them
        // throws, giving both or neither passes.
        if (((methodNSFormat != null) && (soapActionFormat == null)) ||
            ((methodNSFormat == null) && (soapActionFormat != null)))
        {
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify both soapaction and method namespace format.");
        }

        // Generate an application object, i.e. the WSDLDef
        WebServiceDefinition wsd = new WebServiceDefinition(serviceName, _serviceType);

        // The definition was created with the type set by the last file element, or with the
        // default 100 when there was no backend file.
        if (baseUri != null)
            wsd.setBaseUri(baseUri);

        if (soapActionFormat != null)
            wsd.setSoapActionFormat(soapActionFormat);

        if (schemaNamespace != null)
            wsd.setSchemaNamespace(schemaNamespace);

        if (methodNSFormat != null)
            wsd.setMethodNamespaceFormat(methodNSFormat);
        
        if (comment != null)
            wsd.setWsdlComment(comment);

        // Without any dir element the output goes to the current directory.
        if (outputDir != null && 
            (outputDir.trim().length() != 0))
            wsd.setOutputDir(outputDir);
        else
            wsd.setOutputDir(".");

        if (soapEndpoint != null)
            wsd.setSoapEndPoint(soapEndpoint);

        if (serverUri != null)
            wsd.setServerUri(serverUri);

        // A blank dd attribute leaves the definition's deployment descriptor unset.
        if ((deployDescriptors != null)
            && (deployDescriptors.trim().length() != 0))
        {
            wsd.setDeploymentDescriptor(deployDescriptors);
        }

        if (doPolymorphism != null)
            wsd.setPolymorphismAllowed(doPolymorphism.booleanValue());

        if (serializationType != null)
            wsd.setSerializationType(serializationType.intValue());

        if (useMethodBeanInfo != null)
            wsd.setIncludeMethodsPolicy(useMethodBeanInfo.intValue());

        if (allowDupOpNames != null)
            wsd.setAllowDuplicateNames(allowDupOpNames.booleanValue());

        // The WSML and map flags are always set from the config, false when their element is
        // absent.
        wsd.setGenerateWsml(genWsml);
        wsd.setGenerateMap(genMap);

        // replace the %B and %S tokens
        wsd = replaceToks(wsd);

        return wsd;
    }

    
    /**
     * Handle the Arguments from the Command-Line.
     * 
     * Make a Service Definition.
     */
    private WebServiceDefinition handleArguments(String[] args) throws CCException
    {
        // Every option here is a wrapper or null, so only flags actually given override the values
        // a config file supplied.
        String deployDescriptors = null;
        String srcLocations = null;
        // command-line argument values
        String baseUri = null;
        String soapActionFormat = null;
        String schemaNamespace = null;
        String methodNSFormat = null;
        String comment = null;
        String serviceName = null;
        String outputDir = "";
        String soapEndpoint = null;
        String serverUri = null;
        Boolean genWsml = null;
        Boolean genMap = null;
        Integer serializationType = null;
        Boolean doPolymorphism = null;
        Integer useMethodBeanInfo = null;
        Boolean allowDupOpNames = null;
        WebServiceDefinition wsd = null;

        // loop through once first looking for the configuration file argument
        for (int x = 0; x < args.length; x++)
        {
            // First pass acts only on -configfile, so a config file anywhere in the list is read
            // before any other flag, and later flags override it whatever their position.
            if (args[x].equals(CONFIG_FILE_FLAG))
            {
                x++;
                String cfileName = args[x];

                // Does the file exist ??                
                if (!(new File(cfileName.trim()).exists()))
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "The Configuration file : " + cfileName + " : does not exist");

                Document paramsDoc = null;

                try
                {
                    DocumentBuilder builder = null;
                    // Check parsing of configuration file
                    // using the DOM Parser
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                    // don't resolve external entities in the configuration file
                    try
                    {
                        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    } catch (ParserConfigurationException pce)
                    {
                        // the parser doesn't support these features, keep its defaults
                    }
                    // Entity references are kept as reference nodes rather than replaced with
                    // their text.
                    builderFactory.setExpandEntityReferences(false);

                    builder = builderFactory.newDocumentBuilder();

                    File f = new File(cfileName);
                    // Any parse or configuration failure is printed and then rethrown as a
                    // CCException that keeps the cause.
                    paramsDoc = builder.parse(f);
                } catch (Exception all)
                {
                    System.err.println("Error in DocumentBuilding : " + all);
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error in DocumentBuilding : " + all, all);
                }
    	
                // The config file's definition becomes the base; its name, formats and output dir
                // seed the locals, so the checks and setters below see config values unless a flag
                // replaces them.
                wsd = handleDOM(paramsDoc);
                serviceName = wsd.getName();
                soapActionFormat = wsd.getSoapActionFormat();
                methodNSFormat = wsd.getMethodNamespaceFormat();
                outputDir = wsd.getOutputDir();
        
            }
        }


        for (int x = 0; x < args.length; x++)
        {
            // Empty arguments are ignored entirely.
            if (args[x].length() == 0)
                continue;

            // Value flags take the next argument by advancing x, so the outer loop resumes after
            // that value.
            if (args[x].equals(BASE_URI_FLAG))
            {
                x++;
                baseUri = args[x];
            } else if (args[x].equals(SOAPACTION_FLAG))
            {
                x++;
                soapActionFormat = args[x];
            } else if (args[x].equals(SCHEMA_NS_FLAG))
            {
                x++;
                schemaNamespace = args[x];
            } else if (args[x].equals(METHODNAMESPACE_FLAG))
            {
                x++;
                methodNSFormat = args[x];
            } else if (args[x].equals(COMMENT_FLAG))
            {
                // The words after -c are joined with spaces up to the next argument starting with
                // '-'. A last argument naming a .jar or .idl file is not taken into the comment, so
                // it is still read as an input file. For example, "-c hello big world svc.jar"
                // gives the comment "hello big world", and svc.jar is processed as a file.
                StringBuffer catted = new StringBuffer(args[++x]);
                // When the first comment word is the last argument, the inner loop is skipped and
                // the comment is just that word.
                if (((x + 1) < args.length))
                {
                    while (((++x) < args.length) &&
                           (args[x].charAt(0) != '-') &&
                           ((x < (args.length) - 1) || !(args[x].endsWith(".jar") || args[x].endsWith(".idl"))))
                        catted.append(" " + args[x]);

                    // The inner loop stops one past the last word taken; stepping back makes the
                    // outer increment land on the next flag or file, e.g. svc.jar in "-c hello big
                    // world svc.jar".
                    x--;
                }
                comment = catted.toString();
            } else if (args[x].equals(APPLICATION_NAME_FLAG))
            {
                x++;
                serviceName = args[x];
                
            } else if (args[x].equals(OUTPUT_DIR_FLAG))
            {
                x++;
                String dir = args[x];

                File dirFile = new File(dir);
                // Missing directories are created; the second exists check catches a failed
                // mkdirs. A later -out replaces, rather than joins, an earlier one.
                if (!dirFile.exists())
                {
                    dirFile.mkdirs();
                    System.out.println("Created output directory: " + dirFile);
                }
                if (!dirFile.exists())
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Output Directory " + dir + " does not exist");

                if (!dirFile.isDirectory())
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Output Location " + dir + " is not a directory");

                outputDir = dir;
                
            } else if ((args[x].equals(SOAP_LOCATION_FLAG))
                       || (args[x].equals(SOAP_ENDPOINT_FLAG)))
            {
                x++;
                soapEndpoint = args[x];
            } else if (args[x].equals(SRC_LOCATION_FLAG))
            {
                x++;
                srcLocations = args[x];
                
                // Only the first -srcloc initializes a retriever; later ones are recorded in
                // srcLocations but do not reinitialize it.
                if (_argumentRetriever == null)
                {
                    _argumentRetriever = new ArgumentRetriever();

                    try
                    {
                        _argumentRetriever.init(srcLocations);
                    } catch (CCException ccex)
                    {
                        logger.error("Exception processing source location argument : " + ccex);

                        // set the arg retriever to be null - 
                        // the user doesnt actually want us to get the arguments for this WSDL Gen
                        _argumentRetriever = null;
                    }
                }
            } else if (args[x].equals(SERVER_URI_FLAG))
            {
                x++;
                serverUri = args[x];
            } else if (args[x].equals(DD_LOCATION_FLAG))
            {
                x++;
                deployDescriptors = args[x];
                
            } else if (args[x].equals(WSML_FLAG))
            {
                genWsml = Boolean.TRUE;
            } else if (args[x].equals(MAP_FLAG))
            {
                genMap = Boolean.TRUE;
            } else if (args[x].equals(SERVICE_CLASS_FLAG))
            {
                x++;
                // -class forces the class-jar type and marks it set, so later .jar files are added
                // as class jars and a later .idl file throws.
                _serviceClasses = args[x];
                _serviceType = 101;
                _serviceTypeSet = true;
            } else if (args[x].equals(JNDINAME_FLAG))
            {
                // The value is consumed before failing, but any use of -jndiname ends the parse
                // with an error.
                x++;
                // jndi-names can only be set in the configuration file
                throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "The -jndiname option is not available from the command line.\nPlease add the jndi name(s) to the config file");
            } else if (args[x].equals(HELPERS_FLAG))
            {
                x++;
                String helpersFlag = args[x];
                
                // Helper jars are comma-separated and each is trimmed before being put on the
                // classpath.
                StringTokenizer dirTokenizer = new StringTokenizer(helpersFlag,
                                                                   ",", 
                                                                   false);

                // loop through all the jars in the tokenized string
                while (dirTokenizer.hasMoreTokens())
                {
                    String nextToken = dirTokenizer.nextToken().trim();
           
                    try 
                    {
                        WsdlUtils.addJarToClasspath(nextToken, takeTempCopyOfInputFiles);
                    } catch (IOException ioe) {
                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error extending classpath: " + ioe, ioe);
                    }
                }
                
            } // corba flags...
            else if (args[x].startsWith(INCLUDE_FLAG))
            {
                // make a flag for the preprocessor path
                _corbaFlags.add(args[x]);
            } else if (args[x].equals(PREFIX_FLAG))
            {
                // the prefix flag and its value
                _corbaFlags.add(args[x]);
                // The argument after -p is taken as the prefix value without further checks.
                _corbaFlags.add(args[++x]);

            } else if (args[x].startsWith(DEFINE_FLAG))
            {
                // Flags such as -DX=1 are kept whole; the same prefix test covers both a define
                // with a value and a bare one.
                _corbaFlags.add(args[x]);
            } else if (args[x].equals(SUPPRESS_SCOPING_RULES_SWITCH))
            {
                _corbaFlags.add(args[x]);
            } else if (args[x].startsWith(UNDEFINE_FLAG))
            {
                _corbaFlags.add(args[x]);
            } else if (args[x].equals(CONFIG_FILE_FLAG))
            {
                // do nothing here, ive already taken care of this
                x++;
            } else if (args[x].equals(JAVABEAN_FLAG))
            {
                // The last of -javabean and -reflection on the line wins.
                serializationType = new Integer(2);
            } else if (args[x].equals(REFLECTION_FLAG))
            {
                serializationType = new Integer(1);
            } else if (args[x].equals(FLAT_FLAG))
            {
                // Sets polymorphism off; when absent the setter is skipped and any config value
                // stays.
                doPolymorphism = Boolean.FALSE;
            } else if (args[x].equals(METHOD_POLICY_FLAG))
            {
                x++;

                // 1: javabean methods only, 2: all methods, 0: otherwise
                if (args[x].equals("javabean"))
                {
                    // An unrecognized policy word gives 0 here, whereas the same word in a config
                    // file leaves the policy unset.
                    useMethodBeanInfo = new Integer(1);
                } else if (args[x].equals("all"))
                {
                    useMethodBeanInfo = new Integer(2);
                } else
                {
                    useMethodBeanInfo = new Integer(0);
                }
    
            } else if (args[x].equals(DUP_OPNAMES_FLAG))
            {
                // The flag takes no value; its presence alone allows duplicate operation names.
                allowDupOpNames = Boolean.TRUE;
    
            } else
            {
                // anything else is an input file; its extension decides the service type
                if (!_serviceTypeSet)
                {
                    // The first file decides the type from its extension: .jar means EJB (100),
                    // .idl CORBA (102). Any other name, including an unknown flag such as -foo,
                    // throws here. Class jars (101) come only from -class or a config file.
                    if (args[x].endsWith(".jar"))
                        _serviceType = 100;
                    else if (args[x].endsWith(".idl"))
                        _serviceType = 102;
                    else throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Unknown file extension on " + args[x]);

                    _serviceTypeSet = true;
                } else
                {
                    // Once the type is fixed, mixing .idl with jar types, or .jar with CORBA,
                    // throws; other extensions are accepted.
                    if (((_serviceType == 100) ||
                         (_serviceType == 101))
                        && (args[x].endsWith(".idl")))
                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Cant have both jars and idl in a service");

                    // make sure not multiple types are in one service
                    if ((_serviceType == 102)
                        && (args[x].endsWith(".jar")))
                        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Cant have both jars and idl in a service");
                }

                File file = new File(args[x]);
                if (!file.exists())
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "File Not Found : " + args[x]);

                // addFile records the path and, for jars, extends the classpath right away.
                addFile(new File(args[x]));
            }
        }

        // do a sanity check for the arguments
        // the soap action and method name space must be specified together
        if (serviceName == null)
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify application name with -appname");

        if (((methodNSFormat != null) && (soapActionFormat == null)) ||
            ((methodNSFormat == null) && (soapActionFormat != null)))
        {
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Must specify both soapaction ( " + SOAPACTION_FLAG + " ) and method namespace format ( " + METHODNAMESPACE_FLAG + " )");
        }

        // With a config file its definition is reused and only the name is reset; otherwise a new
        // definition takes the type found from the files, or 100 when none was given.
        if (wsd == null)
            // Generate an application object, i.e. the WSDLDef
            wsd = new WebServiceDefinition(serviceName, _serviceType);
        else if (serviceName != null)
            wsd.setName(serviceName);

        if (baseUri != null)
            wsd.setBaseUri(baseUri);

        if (soapActionFormat != null)
            wsd.setSoapActionFormat(soapActionFormat);

        if (schemaNamespace != null)
            wsd.setSchemaNamespace(schemaNamespace);

        if (methodNSFormat != null)
            wsd.setMethodNamespaceFormat(methodNSFormat);
        
        if (comment != null)
            wsd.setWsdlComment(comment);

        // outputDir is never null here, since it starts empty or comes from the config definition;
        // blank still means the current directory.
        if (outputDir != null
            && (outputDir.trim().length() != 0))
            wsd.setOutputDir(outputDir);
        else
            wsd.setOutputDir(".");

        if (soapEndpoint != null)
            wsd.setSoapEndPoint(soapEndpoint);

        if (serverUri != null)
            wsd.setServerUri(serverUri);

        // Any -dd value is passed on, even an empty one, unlike the blank check in handleDOM.
        if (deployDescriptors != null)
            wsd.setDeploymentDescriptor(deployDescriptors);

        if (genWsml != null)
            wsd.setGenerateWsml(genWsml.booleanValue());

        if (genMap != null)
            wsd.setGenerateMap(genMap.booleanValue());

        if (serializationType != null)
            wsd.setSerializationType(serializationType.intValue());

        if (doPolymorphism != null)
            wsd.setPolymorphismAllowed(doPolymorphism.booleanValue());

        if (useMethodBeanInfo != null)
            wsd.setIncludeMethodsPolicy(useMethodBeanInfo.intValue());

        if (allowDupOpNames != null)
            wsd.setAllowDuplicateNames(allowDupOpNames.booleanValue());

        // Formats from a config file were already substituted in handleDOM; those given on the
        // command line are substituted here, after every override, so %B uses the final base URI.
        wsd = replaceToks(wsd);
        // Component lookup runs last, with the completed definition and the document created by
        // generate.
        wsd = getComponents(wsd);

        return wsd;
    }
 
        
    /**
     * Adds an input file to the file list, and jar files to the classpath.
     */
    private void addFile(File jarFile) throws CCException
    {
        try
        {
            File workingFile = jarFile;
            // With working copies on, the copy's absolute path is recorded and put on the
            // classpath, while the original file name still decides whether it is a jar.
            if (takeTempCopyOfInputFiles)
            {
                    workingFile = FileUtilities.makeTempCopy(workingFile, (File)null);
            }

            String jarFileName = workingFile.getAbsolutePath();
            // _files keeps absolute paths in the order given; the finders read it, and the stub
            // generator receives it as its file arguments.
            _files.add(jarFileName);
            
            if (jarFile.getName().endsWith(".jar"))
                WsdlUtils.addJarToClasspath(jarFileName, takeTempCopyOfInputFiles);

            if (DEBUG.isActive())
                logger.debug("added file to input classpath : " + jarFile);
        } catch (IOException ioe)
        {
            // A failed copy or classpath change is reported as a general CCException that keeps
            // the IOException as cause.
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error extending classpath: " + ioe, ioe);
        }    
    }


    /**
     * Are we doing a jar file, corba, or a class and who are the components.
     * 
     * This method factors out the detection of the different components.
     * 
     */
    private WebServiceDefinition getComponents(WebServiceDefinition wsd) throws CCException
    {
        // EJB (100) or class (101) services
        if ((_serviceType == 100) ||
            (_serviceType == 101))
        {
            // Generate a CapeConnect Typegenerator to  generate the types in the WSDL
            _typeGenerator = new JavaTypeGenerator(_document, 
                                                   wsd.getSchemaNamespace(),
                                                   wsd.getSerializationType(),
                                                   wsd.isPolymorphismAllowed());

            // Generate a JavaComponentFinder to get the components out of the Jar/Class
            JavaComponentFinder finder = new JavaComponentFinder();
            
            // The boolean result records whether any component was found; the finder receives the
            // class list, retriever and bean map collected during parsing, plus the type generator
            // created just above.
            _weHaveComponents = finder.addJavaComponents(wsd, _files, _serviceClasses, _serviceType, _argumentRetriever, _beanComponents, _typeGenerator);
        } else if (_serviceType == 102)
        {
            // For CORBA the finder builds its own type generator on the document; it is taken
            // afterwards for assembleWsdl.
            CorbaComponentFinder finder = new CorbaComponentFinder(_document);

            _weHaveComponents = finder.addCorbaComponents(wsd, _files, _corbaFlags);
            _typeGenerator = finder.getTypeGenerator();
        }

        return wsd;
    }
        


    /**
     * Replaces only the first occurrence of token: "%S/%S" with name svc becomes "svc/%S". A
     * string without the token is returned unchanged.
     */
    private String substitute(String tokenised , String token , String sub)
    {

        int i = tokenised.indexOf(token);

        if (i!=-1)
        {
            tokenised=tokenised.substring(0, i) + sub + tokenised.substring(i+token.length());
        }

        return tokenised;
    }

    /**
     * Applies token substitution to the schema namespace, method namespace format, SOAP action
     * format and endpoint in place; the base URI and name themselves are not substituted.
     */
    private WebServiceDefinition replaceToks(WebServiceDefinition wsd)
    {
       wsd.setSchemaNamespace(substituteAllTokens(wsd.getSchemaNamespace(), wsd));
       wsd.setMethodNamespaceFormat(substituteAllTokens(wsd.getMethodNamespaceFormat(), wsd));
       wsd.setSoapActionFormat(substituteAllTokens(wsd.getSoapActionFormat(), wsd));
       wsd.setSoapEndPoint(substituteAllTokens(wsd.getSoapEndPoint(), wsd));
        
       return wsd;
    }

    /**
     * Replaces %B with the base uri and %S with the service name.
     *
     */
    private String substituteAllTokens(String stringWithTokens, WebServiceDefinition wsd)
    {
        // Unset formats stay null instead of being turned into strings.
        if (stringWithTokens == null)
            return null;

        String substitutedStr = substitute (stringWithTokens, "%B", wsd.getBaseUri());
        substitutedStr = substitute (substitutedStr , "%S", wsd.getName() );

        return substitutedStr;
    }

   
    /**
     * Create a DOM document
     *
     */
    private void createDocument()
    {
        // A new empty document replaces any earlier one, so each generate call starts with empty
        // output.
        DocumentBuilder builder = DOMUtils.leaseDocumentBuilder();
        
        _document = builder.newDocument();
    }
   
    // class Attributes
    private int _serviceType = 100;
    /**
     * True once a file, -class or config type has fixed the service type (100 EJB, 101 class, 102
     * CORBA); assembleWsdl clears it after each run.
     */
    private boolean _serviceTypeSet = false;
    /**
     * Set from a source location; null means the Java finder runs without one.
     */
    private ArgumentRetriever _argumentRetriever = null;
    /**
     * Assigned by getComponents, either a JavaTypeGenerator or the CORBA finder's generator, and
     * used by the assembler.
     */
    private TypeGenerator _typeGenerator = null;
    /**
     * Absolute input paths, shared by the finders and the stub generator arguments.
     */
    private ArrayList _files = new ArrayList();
    /**
     * Preprocessor flags in collection order, passed to both the CORBA finder and the stub
     * generator.
     */
    private ArrayList _corbaFlags = new ArrayList();
    /**
     * Comma-separated class names from -class or class elements; required for class jar services.
     */
    private String _serviceClasses = null;
    /**
     * Bean name to JNDI name pairs from bean elements.
     */
    private Map _beanComponents = new HashMap();
    /**
     * Set only by getComponents; assembleWsdl refuses to build WSDL while it is false.
     */
    private boolean _weHaveComponents = false;
    /**
     * Output document for the current run, replaced by createDocument at the start of each
     * generate call.
     */
    public Document _document;
    /**
     * Controls whether input files and helper jars are used through temporary copies.
     */
    private boolean takeTempCopyOfInputFiles = false;


}
