package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.corba.idl.parser.ParseException;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.ConfigFactory;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.CorbaComponentImpl;
import com.jalmedex.capeconnect.wsdl.generator.corba.IDLInfo;
import com.jalmedex.capeconnect.wsdl.generator.corba.IDLInterface;
import com.jalmedex.capeconnect.wsdl.generator.corba.ParseIDL;
import com.jalmedex.capeconnect.wsdl.generator.corba.stubs.StubGenerator;
import com.jalmedex.capeconnect.wsdl.generator.loader.ConfigClassFinder;
import com.jalmedex.capeconnect.wsdl.generator.loader.ConfigClassFinderException;
import com.jalmedex.capeconnect.wsdl.generator.loader.ConfigClassLoader;
import com.jalmedex.capeconnect.wsdl.generator.loader.EjbClassFinder;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.licensing.LicensingException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is the entry point for the Capeconnect WSDL Gen.  Once this object
 * is configured, it generates the appropriate WSDL.  The sub-module that
 * this class calls is the WsdlAssembler class.
 * 
 * In addition to creating a fully formed WSDL file based on various
 * input information, this class also generates stubs which the user
 * can employ to write a corba-to-web service client.
 * 
 * The generated stubs are different from the original stubs for the
 * IDL file.  This is because this tool will also generate glue code
 * which the client application can use to receive invocations through
 * a web service and turn them into corba calls.
 * @see WsdlAssembler
 */
public class WsdlGen implements WsdlGenConfig {


    private static String MODULE = "WsdlGen";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static Logger logger = LogControl.getLogger(MODULE);

    public static final String SOAP_ENDPOINT_FLAG = "-soapendpoint";
    public static final String BASE_URI_FLAG = "-uri";
    public static final String SOAPACTION_FLAG = "-soapaction";
    public static final String METHODNAMESPACE_FLAG = "-methodns";
    public static final String SERVER_URI_FLAG = "-serveruri";
    public static final String COMMENT_FLAG = "-c";
    public static final String APPLICATION_NAME_FLAG = "-appname";
    public static final String OUTPUT_DIR_FLAG = "-out";
    public static final String HELP_FLAG_1 = "-help";
    public static final String HELP_FLAG_2 = "-h";
    public static final String HELP_FLAG_3 = "-?";
    public static final String SERVICE_CLASS_FLAG = "-class";
    public static final String HELPERS_FLAG = "-helpers";
    public static final String VERSION_FLAG = "-version";

    public static final String INCLUDE_FLAG = "-I";
		public static final String PREFIX_FLAG = "-p";
		public static final String DEFINE_FLAG = "-D";
		public static final String UNDEFINE_FLAG = "-U";
		public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
		public static final String JAVABEAN_FLAG = "-javabean";
		public static final String REFLECTION_FLAG = "-reflection";
		public static final String METHOD_POLICY_FLAG = "-operationpolicy";
		public static final String DUP_OPNAMES_FLAG = "-dupopnames";
		public static final String ONEWAY_OPERATIONS = "-oneway";
		public static final String FLAT_FLAG = "-flat";
		public static final String TYPES_FLAG = "-types";
		public static final String WS_APP_FLAG = "-wsapplication";


    public WsdlGen(){
		this(false);	
    }		
	
    public WsdlGen( boolean makeCopies ){	
		setMakeWorkingCopies(makeCopies);
    }
 
    /*
     * Command line entry point; generates WSDL (and, for IDL input,
     * stubs) from the given arguments.
     */
    
    public static void main(String[] args) {
		try{
			generate( args );
		} catch (WsdlGenException e) {
			// Exit status 1 marks a WsdlGenException, and 2 marks any other failure.
			System.err.println("Caught exception: " + (e.getCause() != null ? e.getCause() : e).toString());
			System.exit(1);			
		} catch(Exception e){
			System.err.println("Caught exception: " + e.toString());
			e.printStackTrace();
			System.exit(2);
		}
    }

		/**
		 * Set whether input files should be copied to temporary files during
		 * WSDL generation.  This decreases the possibility that two processes
		 * will interfere with each other when writing to the same file, but
		 * also increases generation time.  By default, this will not take
		 * a temporary copy of the input files.
		 * 
		 * @param makeCopies - whether to make copies of input files
		 */
		public void setMakeWorkingCopies(boolean makeCopies) {
			takeTempCopyOfInputFiles = makeCopies;
		}


    /**
     * Generate the WSDL file specified by the args parameter.
     */
    
    public static boolean generate( String[] args ) throws WsdlGenException, LicensingException {
		return generate(handleArguments(args));
    }


    /**
     * Generate the WSDL file specified by the config object.
     */

    public static boolean generate(Config config) throws WsdlGenException, LicensingException {

		// A type of -1 means no component was ever set: no class directory, jar, IDL file or CORBA
		// flag was given. In that case nothing is written and no licence check is made.
		int type = -1;
		type = config.getComponentType();
		if (type == -1)
		    return false;
		
		Long feature = null;
		// Component type 0 is plain classes, 1 is EJB and 2 is CORBA IDL. Each type needs its own
		// licensed feature, and any other value leaves the feature null.
		switch (type)
		{
			case 0:
				feature = FeatureSet.JAVA_2_WSDL;
				break;
			case 1:
				feature = FeatureSet.J2EE_2_WSDL;
				break;
			case 2:
				feature = FeatureSet.IDL_2_WSDL;
				break;
			default:
				break;
		}
		// The licence check happens before any WSDL is written, so a disabled feature produces no
		// output at all.
		LicenseManager.getInstance().checkEnabled(feature);
	
		boolean stubGenerated = false;
		boolean wsdlGenerated = false;
	
		try
		{
	    		wsdlGenerated = WsdlAssembler.write(config);
		}
		catch (WsdlGenException wgex)
		{
	    		logger.error(wgex.getMessage());
	    		throw wgex;
		}

		if (wsdlGenerated)
		{
	    		// Only IDL input gets stubs. They are built from _files and _corbaFlags, which
	    		// getCorbaArgs() filled while the IDL file was being loaded in handleArguments().
	    		if (config.getComponentType() == 2) // generate stubs
	    		{
	                	// A single StubGenerator is created on first use and then kept in the
	                	// static field for every later call.
	                	if (_stubGenerator == null)
	                    		_stubGenerator = new StubGenerator();
                    		stubGenerated = generateCorbaStubs(config);
                	}
                	else
                    		stubGenerated = true;
		} 
	
		// For class and EJB input, stubGenerated was set to true above, so the result depends only
		// on whether the WSDL was written.
		return wsdlGenerated && stubGenerated;
    }


		/**
		 * Utility function.  Parses idl to return the mapping between
		 * the CORBA interfaces defined in the passed idl file (args[n-1])
		 * and the default WSDL namespaces, without actually generating WSDL.
		 * 
		 * @param args idl compiler arguments
		 * @return A map object who's keys are interface names and and values are Namespace objects
		 */
		public static Map getIfList(String[] args)
		throws ParseException, VisitorException
		{
			IDLInfo idlInfo = getIDLInformation(args);
			Map map = idlInfo.getBindingMap();
			return map;
		}


    /**
     * This method returns an IDLInfo object containing the symbol table and namespace information
     * gathered by parsing the passed arguments.  Tightly coupled to ParseIDL.
     * @param args are as required by ParseIDL.generate().
     */
    public static IDLInfo getIDLInformation(String[] args) throws ParseException, VisitorException {
        ParseIDL pidl = new ParseIDL();
        pidl.generate(args);
        SymTab symbols = pidl.getSymTab();
        return new IDLInfo(symbols, pidl.getPrefix());
    }
    
    
    /*
     * Performs the generation of corba stub classes.  Calls
     * StubGenerator.
     */
    
		private static boolean generateCorbaStubs(Config config) throws WsdlGenException {
	        
			// Need to add in all corbaFlags provided, plus
	        // -all and -appname
			int size = 0;
			// Two leading slots always hold -appname and its value. A third slot for -all is added
			// only when there are IDL flags to forward.
			int manualFlags = 2;
			// one more manual flag (-all) only if corba flags are present
			if (_corbaFlags.size() == 0) {
				size = _files.size();
			} else {
				size = 1 + _corbaFlags.size() + _files.size();
				manualFlags++;
			}
	
			// For example, 2 IDL flags and 1 file give size = 1 + 2 + 1 = 4, so the array holds 6
			// slots. They are [0] -appname, [1] name, [2] -all, [3..4] flags and [5] file. With no
			// flags and 1 file, the array is -appname, name, file.
			String[] args = new String[ size + 2];
	
			args[0] = APPLICATION_NAME_FLAG;
			args[1] = config.getName();
	
			if (_corbaFlags.size() != 0) {
				//if we override the corba defaults, must explicitly include -all
				args[2] = "-all";
			}
	
		
			// The flags start right after the manual slots, at index 3 when -all is present.
			for (int z = manualFlags; z < _corbaFlags.size() + manualFlags; z++) {
				args[z] = (String) _corbaFlags.get(z - manualFlags);
				if (DEBUG.isActive()) {
					logger.debug("args[" + z + "] = " + args[z]);
				}
			}
	
	
			// The files come after all the flags, so the IDL file is always the last argument.
			for ( int j = 0 ; j < _files.size() ; j++ ){
				args[ j + _corbaFlags.size() + manualFlags] = (String) _files.get( j );
				if (DEBUG.isActive()) {
					logger.debug("args[" + (j + _corbaFlags.size() + manualFlags) + "] = " +         (String) _files.get( j ));
				}
			}
			
			boolean successfulGen = false;
			try {
				successfulGen = _stubGenerator.generateStubs(config, args);
			} catch (WsdlGenException wsdlex) {	
				throw wsdlex;
			} catch (Exception stubExc) {
				logger.error("Error generating stub code: " + stubExc);
				stubExc.printStackTrace();
				throw new WsdlGenException("Error generating stub code: " + stubExc);
			}
	    	
			return successfulGen;
		}


    /**
     * Loads configuration from arguments.
     */
    
    private static Config handleArguments(String[] args) throws WsdlGenException {
        Config config = ConfigFactory.createConfig(true);
        ConfigClassLoader loader = new ConfigClassLoader(false);
        // List arguments may be separated by commas or by the platform path separator, which is
        // ';' on Windows and ':' on Unix.
        final String DELIMITER = ","+File.pathSeparator;

        // The following variables hold configuration data until the
        // component type is known.
        File[] includeDirs = null;
	// These values are only applied when a .jar argument is read, so -class, -types and
	// -operationpolicy must come before the jar they are meant for.
	int methodpolicy = 0;
	String classes = null;
	String types = null;

        // Arguments are read in order, and most flags consume the following argument as their
        // value through args[++x].
        for (int x=0; x < args.length; x++) {
	    //	The list of parameters supported by the WSDL Generator
        
		    //	-I			Adds directories to search for included IDL files.
		    //				The argument can be a semicolon or comma delimited list.

		    //	-p			Used for specify dot separated package prefix for the IDL (Java only)

   			//	-D			Instruct the compiler to behave as if the first argument
		    //				were defined. The argument may also be a semicloin
		    //				or comma delimited list.

   			//	-U			Instruct the compiler to behave as if the first argument
		    //				were not defined. The argument may also be a semicloin
		    //				or comma delimited list.

   			//	-suppress_scoping_rules	Turn off IdL 2.3 style scoping rules.  IDL 2.3, section 7.1
		    //								says that identifiers must have a single declaration.  So
		    //								if you declare an IDL interface "SomeInterface", you
		    //								cannot also declare an exception, struct, union, etc with
		    //								the same name.

	
	    	if (args[x].length() == 0) {
				// throw out any empty arguments
			} else if( args[x].equals( BASE_URI_FLAG )) {
				GenerationProperties genProps = config.getProperties();
				genProps.setBaseUri(args[++x]);
			} else if ( args[x].equals( SOAPACTION_FLAG )) {
				GenerationProperties genProps = config.getProperties();
				genProps.setSoapActionFormat(args[++x]);
			} else if ( args[x].equals( METHODNAMESPACE_FLAG )) {
				GenerationProperties genProps = config.getProperties();
				genProps.setOperationNamespaceFormat(args[++x]);
			} else if( args[x].equals( COMMENT_FLAG ) ) {
				StringBuffer catted = new StringBuffer( args[ ++x ] );
				// The words after -c are joined with spaces until an argument starting with
				// '-', or a last argument naming an input (a directory, .jar or .idl file).
				while (x + 1 < args.length && args[x + 1].charAt(0) != '-'
						&& !(x + 2 == args.length && (args[x + 1].endsWith(".jar") || args[x + 1].endsWith(".idl")
							|| new File(args[x + 1]).isDirectory()))) {
					catted.append (" " + args[++x]);
				}
				config.setComment( catted.toString() );
			} else if ( args[x].equals( APPLICATION_NAME_FLAG ) ) {
				config.setName(args[ ++x ]);
			} else if( args[x].equals(  OUTPUT_DIR_FLAG )) {
				File file = new File ( args[ ++x ] );
				try {
	    				config.setOutputDirectory(file);
				} catch (FileNotFoundException exc) {
	    				throw new WsdlGenException("while setting " + file,
							   exc);
				}
			} else if( args[ x ].equals( WS_APP_FLAG )) {
	    			File file = new File( args[ ++x ] );
	    			try {
					config.setWsApplication(file);
	    			} catch (IOException exc) {
					throw new WsdlGenException("while setting " + file,
							   exc);
	    			}
			} else if( args[x].equals( SOAP_ENDPOINT_FLAG ) ){
				GenerationProperties genProps = config.getProperties();
				genProps.setSoapEndpoint(args[++x]);	
			} else if( args[x].equals( SERVER_URI_FLAG ) ){
				GenerationProperties genProps = config.getProperties();
				genProps.setServerUri(args[++x]);
			} else if( args[ x ].equals( SERVICE_CLASS_FLAG ) ) {
	    			// defer until later, need to know component first
				classes = args[ ++ x ];
			} else if ( args[x].equals( HELPERS_FLAG ) ) {
	    			StringTokenizer requiredfiles = 
				    new StringTokenizer(args[++x],
							DELIMITER, 
							false);
	    			while (requiredfiles.hasMoreTokens()) {
				    String required = requiredfiles.nextToken().trim();
				    loader.addRequired(new File(required));
	    			}
			} else if (args[x].startsWith(INCLUDE_FLAG)) {
	    			// Any argument that begins with -I matches here, and the directory list is
	    			// always taken from the next argument. The list must appear before the .idl
	    			// file, because it is read when that file is processed.
	    			StringTokenizer dirs = 
				    new StringTokenizer(args[++x], DELIMITER, false);
	    			includeDirs = new File[ dirs.countTokens() ];
	    			for (int i=0; i<includeDirs.length; i++) {
				    includeDirs[i] = new File( dirs.nextToken() );
	    			}
			} else if (args[x].equals( PREFIX_FLAG )) {
	    			// This call, like -D and -U, fixes the component as CORBA if none is set yet.
	    			CorbaComponent corbaComp = getCorbaComponent( config );
				corbaComp.setPackagePrefix(args[++x]);
			} else if (args[x].startsWith( DEFINE_FLAG )) {
			try {
				CorbaComponent corbaComp = getCorbaComponent( config );
				// Unlike -I, the value of -D is attached to the flag itself, so "-DFOO" defines
				// FOO.
				corbaComp.setDefine(args[x].substring(DEFINE_FLAG.length()));
			} catch (java.text.ParseException exc) {
				throw new WsdlGenException("while parsing " + args[x], exc);
			}
	    		
			} else if (args[x].equals( SUPPRESS_SCOPING_RULES_SWITCH )) {
			    GenerationProperties props = config.getProperties();
			    props.setSuppressIdl2_3ScopingRules(true);
			} else if (args[x].startsWith( UNDEFINE_FLAG )) {
	    			try {
					CorbaComponent corbaComp = getCorbaComponent( config );
					// As with -D, the value is the rest of the same argument.
					corbaComp.setUndefine(args[x].substring(UNDEFINE_FLAG.length()));
	    			} catch (java.text.ParseException exc) {
					throw new WsdlGenException("while parsing " + args[x], exc);
	    			}
			} else if (args[x].equals(JAVABEAN_FLAG)) {
	    			GenerationProperties props = config.getProperties();
	    			props.setSerializationPolicy(2);
			} else if (args[x].equals(REFLECTION_FLAG)) {
	    			GenerationProperties props = config.getProperties();
	    			props.setSerializationPolicy(1);
			} else if (args[x].equals(FLAT_FLAG)) {
	    			GenerationProperties props = config.getProperties();
	    			props.setSchemaInheritance(false);
			} else if (args[x].equals(TYPES_FLAG)) {
	    			// defer until later, need to know component first
	    			types = args[++x];
			} else if (args[x].equals(METHOD_POLICY_FLAG)) {
	    			// defer until later, need to know component first
				if (args[++x].equals("javabean"))
						methodpolicy = 1;
				else if (args[x].equals("all"))
						methodpolicy = 2;
			} else if (args[x].equals(DUP_OPNAMES_FLAG)) {
				GenerationProperties props = config.getProperties();
				props.setAllowDuplicateNames(true);
			} else if (args[x].equals(ONEWAY_OPERATIONS)) {
				GenerationProperties props = config.getProperties();
				props.setOnewayOperations(true);
			} else {
				// Any argument that is not a known flag is treated as an input file, resolved to
				// an absolute path.
				final File file = new File(args[x]).getAbsoluteFile();
				try {
					if (file.isDirectory()) {
						// A directory is scanned for all its classes with method policy 2. Any
						// -class, -types or -operationpolicy values are not applied here.
						addClasses(config, loader, file);
					} else if (args[x].endsWith(".jar")) {
						if (EjbClassFinder.isEjb(file)) {
							addBeans(config, loader, file, classes, types);
						} else {
							addClasses(config, loader, file, classes, types, methodpolicy);
						}
					} else if (args[x].endsWith(".idl")) {
						CorbaComponent comp = getCorbaComponent(config);
						// If no -I was given before this file, an empty array is passed rather
						// than null.
						comp.setIdlFile(file, includeDirs == null? new File[] {} : includeDirs);
						addInterfaces(config, file);
					} else {
						throw new WsdlGenException("Unknown file extension on " + args[x]);
					}
				} catch (IOException exc) {
					throw new WsdlGenException("while loading " + file, exc);
				} catch (ParseException pex) {
	    			throw new WsdlGenException("while loading " + file, pex);
				} catch (VisitorException vex) {
					throw new WsdlGenException("while parsing " + file, vex);
				} catch (Exception ex) {
					throw new WsdlGenException("while parsing " + file, ex);
				}
			}
    	}
        
        return config;
    }
    


    /**
     * Returns a WsdlGen configuration class representing the passed service
     * class(es).
     */
    
    private static ClassComponent getClassComponent( Config config ) {
        // The first get*Component call decides the component kind for the whole run. A later call
        // asking for a different kind fails with ClassCastException at the cast.
        if ( config.getComponentType() == -1 ) {
            config.setComponent( ConfigFactory.createClassComponent() );
        }
        return (ClassComponent)config.getComponent();
    }
    
    /**
     * Returns an EJB WsdlGen config object.
     */
    
    private static EjbComponent getEjbComponent( Config config ) {
        // Same rule as getClassComponent(): an existing component of another kind makes the cast
        // fail.
        if ( config.getComponentType() == -1 ) {
            config.setComponent( ConfigFactory.createEjbComponent() );
        }
        return (EjbComponent)config.getComponent();
    }
    
    /**
     * Returns a CORBA WsdlGen config object.
     */
    
    private static CorbaComponent getCorbaComponent( Config config ) {
        // Same rule as getClassComponent(): the component is created only when none is set yet.
        if ( config.getComponentType() == -1 ) {
            config.setComponent( ConfigFactory.createCorbaComponent() );
        }
        return (CorbaComponent)config.getComponent();
    }

    private static void addBeans(Config config, ConfigClassLoader loader,
    File file)
    throws ConfigClassFinderException
    {
	addBeans( config, loader, file, null, null );
    }

    private static void addClasses(Config config, ConfigClassLoader loader,
    File file)
    throws ConfigClassFinderException
    {
	addClasses( config, loader, file, null );
    }

    private static void addBeans(Config config, ConfigClassLoader loader,
    File file, String beans, String types)
    throws ConfigClassFinderException
    {
	final EjbComponent comp = getEjbComponent(config);
	final EjbClassFinder finder = loader.getEjbClassFinder(file);

	String[] beannames = null;
	// With no -class list, every bean the finder reports is added.
	if (beans == null) {
	    beannames = finder.getBeanNames();
	} else {
	    // Bean names are split on commas and the path separator, the same delimiters
	    // handleArguments() uses.
	    StringTokenizer beanList = 
		new StringTokenizer(beans, 
				    "," + File.pathSeparator, 
				    false);
	    beannames = new String[ beanList.countTokens() ];
	    for (int i=0; i<beannames.length; i++) {
		beannames[i] = beanList.nextToken();    
	    }
	}

	for (int i=0; i<beannames.length; i++) {
	    comp.add(beannames[i],
		     finder.getHomeInterface(beannames[i]),
		     finder.getRemoteInterface(beannames[i]),
		     finder.getEjbClass(beannames[i]));
	}
    }

    private static void addClasses(Config config, ConfigClassLoader loader,
    File file, String classnames)
    throws ConfigClassFinderException
    {
	addClasses( config, loader, file, classnames, null, 2 );
    }

    private static void addClasses(Config config, ConfigClassLoader loader,
    File file, String classnames, String types, int methodpolicy)
    throws ConfigClassFinderException
    {
	final ClassComponent comp = getClassComponent(config);
	final ConfigClassFinder finder = loader.getConfigClassFinder(file);

	Class[] classes = null;
	// With no class list, every class the finder reports is used.
	if (classnames == null) {
	    classes = finder.getClasses();
	} else {
	    StringTokenizer classList = 
		new StringTokenizer(classnames, ",", false);
	    classes = new Class[ classList.countTokens() ];
	    try {
	    	for (int i=0; i< classes.length; i++)
	    	{
		    classes[i] = loader.getClass(classList.nextToken());
		}
	    } catch (ClassNotFoundException exc) {
	    	throw new ConfigClassFinderException("while loading classes: " +
	    	classnames, exc);
	    }
	}
	
	for (int i=0; i< classes.length; i++) 
	{
		// methodpolicy controls which methods of each class become operations. The
		// -operationpolicy values map to 1 for "javabean" and 2 for "all", with 0 as the default.
		Method[] methods = ConfigClassFinder.getMethods(classes[i], methodpolicy);
		for (int j = 0; j< methods.length; j++) 
		{
	    	comp.add(methods[j], classes[i]);
		}
	}

	// Extra types are loaded through the same loader as the service classes, and an unknown name
	// stops loading with the name that failed.
	if (types != null) {
	    String type = null;
	    try {
		StringTokenizer typesList = 
		    new StringTokenizer(types, ",", false);

		while (typesList.hasMoreTokens()) {
		    type = typesList.nextToken();
		    comp.addType(loader.getClass(type));
		}

	    } catch (ClassNotFoundException exc) {
		throw new ConfigClassFinderException("while loading class: " +
						     type, exc);
	    }
        }
    }

    public static void addInterfaces(Config config, File idlFile)
						throws ParseException, VisitorException,
						WsdlGenException, Exception {
		try {	
			// This call also resets the static _files and _corbaFlags that generateCorbaStubs()
			// later reads.
			String[] corbaArgs = getCorbaArgs(config, idlFile);
			IDLInfo info = getIDLInformation(corbaArgs);
			IDLInterface interfaces[] = info.getInterfaces();
			CorbaComponent comp = getCorbaComponent(config);
			for (int i=0; i< interfaces.length; i++) {
				comp.add(interfaces[i].getInterfaceDef());
			}
			// Pass the symbol table along to the CorbaComponent
			comp.setSymbolTable(info.getSymbolTable());
			comp.setIDLInfo(info);
			((CorbaComponentImpl)comp).setTypeSymbols(info.getTypeSymbols());
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}



	private static String[] getCorbaArgs(Config config, File idlFile) {

		// clear out previous runs
		_files.clear();
		_corbaFlags.clear();

		ArrayList args = new ArrayList();
	
		// Fill in any flags set for things such as -suppress_scoping_rules,
		// -I, -D, -U, -p, etc, for use by CorbaComponent, and
		// the IDL Compiler.
	
		GenerationProperties props = config.getProperties();
		CorbaComponent comp = (CorbaComponent) config.getComponent();
	
		// find out of there were any -I options set
		File[] includes = comp.getIncludedDirs();
			if( includes != null ){
			for( int i = 0 ; i < includes.length ; i++ ){
				// The directory is joined directly to -I as one argument, for example "-I/a".
				args.add("-I" + includes[i].getAbsolutePath());
			}
		}
	
		// find out of there were any -p options set
		String prefix = comp.getPackagePrefix();
		if (prefix != null && prefix.length() > 0)
			{
		// The prefix is passed as two separate arguments, "-p" followed by the prefix.
		args.add(PREFIX_FLAG);
		args.add(prefix);
		}
	
	
		// find out if there were any -D options set
		String defines = comp.getDefine();
		StringTokenizer tok = null;
		if (defines != null)
		{
				tok = new StringTokenizer(defines,"," + File.pathSeparator,false);
				while (tok.hasMoreTokens())
				{
					args.add("-D" + tok.nextToken());
				}
		}
	
	
		String undefines = comp.getUndefine();
		if (undefines != null)
		{
				tok = new StringTokenizer(undefines,"," + File.pathSeparator,false);
				while (tok.hasMoreTokens())
				{
					args.add("-U" + tok.nextToken());
				}
		}	
	
	
		// Add the remaining flags:
	
		if (props.doSuppressIdl2_3ScopingRules()) {
				args.add( SUPPRESS_SCOPING_RULES_SWITCH );
		}
	
		// keep them so that generateCorbaStubs() can pass them on
		// to the stub generator.
		_corbaFlags = args;
	
		// The flags list itself is stored in _corbaFlags. For example, include /a, prefix com and
		// defines "X,Y" give -I/a, -p, com, -DX, -DY, followed by the IDL file.
		int size = args.size() + 1;
	
		String[] corbaArgs = new String[size];
	
		for (int i = 0; i < size - 1; i++) {
			corbaArgs[i] = (String) args.get(i);
		}
	
		_files.add(idlFile.getAbsolutePath());
	
		// The IDL file must be the last argument, the position ParseIDL expects.
		corbaArgs[size - 1] = idlFile.getAbsolutePath();
		return corbaArgs;
	}


    /**
     * An array list to contain each IDL file (in order) passed to generate.
     * Cleared at the start of every call to getCorbaArgs()
     */
    
    private static ArrayList _files = new ArrayList();


    /**
     * An array list to contain each IDL option (in order) passed in to generate.
     * Cleared at the start of every call to getCorbaArgs()
     */
    
    private static ArrayList _corbaFlags = new ArrayList();
    
    /***
     * Accessed and recycled by generate().
     */
    
    private static StubGenerator _stubGenerator = null;

    /**
     * Whether to take temporary copies of input IDL or JAR files
     */
    
    private boolean takeTempCopyOfInputFiles = false;
    
}
