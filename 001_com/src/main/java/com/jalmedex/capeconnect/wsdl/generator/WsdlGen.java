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

public class WsdlGen implements WsdlGenConfig {
	
	private static String MODULE = "WsdlGen";
	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
	protected static Logger logger = LogControl.getLogger(MODULE);

	/** Command line switch to specify the folder where licenses are located */
	public static final String LICENSES_FOLDER = "-licensesfolder";
	
	// Command line switches to specify WSDL properties
	/** Command line switch to specify the endpoint used in the SOAP binding */
	public static final String SOAP_ENDPOINT_FLAG = "-soapendpoint";
	/** Command line switch to specify the namespace used in the WSDL document */
	public static final String BASE_URI_FLAG = "-uri";
	/** Command line switch to specify the SOAPAction format */
	public static final String SOAPACTION_FLAG = "-soapaction";
	/** Command line switch to specify the namespace format used in interface operations */
	public static final String METHODNAMESPACE_FLAG = "-methodns";
	/** Command line switch to specify the server URI */
	public static final String SERVER_URI_FLAG = "-serveruri";
	/** Command line switch to specify a comment for the config */
	public static final String COMMENT_FLAG = "-c";
	/** Command line switch to specify the name of the generated application. */
	public static final String APPLICATION_NAME_FLAG = "-appname";
	/** Command line switch to specify output directory */
	public static final String OUTPUT_DIR_FLAG = "-out";
	/** Command line switch to show help message */
	public static final String HELP_FLAG_1 = "-help";
	/** Command line switch to show help message */
	public static final String HELP_FLAG_2 = "-h";
	/** Command line switch to show help message */
	public static final String HELP_FLAG_3 = "-?";
	/** Command line switch to specify service classes */
	public static final String SERVICE_CLASS_FLAG = "-class";
	/** Command line switch to specify helper classes */
	public static final String HELPERS_FLAG = "-helpers";
	/** Command line switch to display the version */
	public static final String VERSION_FLAG = "-version";

	/** Command line switch to include a directory for IDL */
	public static final String INCLUDE_FLAG = "-I";
	/** Command line switch to set a package prefix for IDL */
	public static final String PREFIX_FLAG = "-i2jpackage";
	/** Command line switch to define a preprocessor macro */
	public static final String DEFINE_FLAG = "-D";
	/** Command line switch to undefine a preprocessor macro */
	public static final String UNDEFINE_FLAG = "-U";
	/** Command line switch to suppress IDL scoping rules */
	public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
	/** Command line switch to use a serialization policy based on JavaBeans */
	public static final String JAVABEAN_FLAG = "-javabean";
	/** Command line switch to use a serialization policy based on Reflection */
	public static final String REFLECTION_FLAG = "-reflection";
	/** Command line switch to specify a method generation policy; either "javabean", "all" or explicit service methods */
	public static final String METHOD_POLICY_FLAG = "-operationpolicy";
	/** Command to allow duplicate operation names on a binding */
	public static final String DUP_OPNAMES_FLAG = "-dupopnames";
	/** Command to use operations as oneway */
	public static final String ONEWAY_OPERATIONS = "-oneway";
	/** Command to use a schema without inheritance */
	public static final String FLAT_FLAG = "-flat";
	/** Command to choose explicit types for reflection */
	public static final String TYPES_FLAG = "-types";
	/** Command to wrap up output with a WS Application */
	public static final String WS_APP_FLAG = "-wsapplication";
	/** Command to specify the default message style */
	public static final String STYLE_FLAG = "-style";
	/** Command to specify the default encoding style */
	public static final String USE_FLAG = "-use";
	/** Command to use a wrapper with Document/Literal */
	public static final String NOWRAPPER_FLAG = "-nowrapper";
	/** Command to use xsd:nillable in the binding */
	public static final String USE_NILLABLE = "-nillable";
	/** Command to use a 'minOccurs' in the binding */
	public static final String USE_MINOCCURS = "-nonillable";
	/** Command to use wrapped arrays for Document/Literal */
	public static final String WRAPPED_ARRAYS = "-wraparrays";
	/** Command to use inlined arrays (arrays not wrapped) for Document/Literal */
	public static final String INLINE_ARRAYS = "-inlinearrays";
	/** Command to set the activation policy */
	public static final String ACTIVATION_POLICY = "-activation";


	/**
	 * Constructs a WsdlGen instance using the default settings.
	 */
	public WsdlGen() {
		this(false);
	}

	/**
	 * Constructs a WsdlGen instance that either takes a copy of the input
	 * files before generating WSDL or doesn't take a copy.
	 * @param workingCopies	true if external copies should be taken, false if not
	 */
	public WsdlGen(boolean workingCopies) {
		setMakeWorkingCopies(workingCopies);
	}

	/**
	 * Main entrypoint.
	 * @param args	the command-line arguments
	 */
	public static void main(String[] args) {
		try {
			generate(args);
		} catch (WsdlGenException e) {
			// The cause, when present, is the underlying failure that WsdlGenException wraps. Exit
			// code 1 marks generation errors and 2 marks any other exception. A false result from
			// generate is not reported, and the process ends normally.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			System.err.println("Caught exception: " + cause.toString());
			e.printStackTrace(System.err);
			System.exit(1);
		} catch (Exception e) {
			System.err.println("Caught exception: " + e.toString());
			e.printStackTrace(System.err);
			System.exit(2);
		}
	}

	/**
	 * Set the working copy option.
	 * @param makeWorkingCopies	true if external copies should be taken, false if not
	 */
	public void setMakeWorkingCopies(boolean makeWorkingCopies) {
		takeTempCopyOfInputFiles = makeWorkingCopies;
	}

	/**
	 * Generates WSDL from the command-line arguments.
	 * @param args	the command-line arguments
	 * @throws WsdlGenException thrown if an error occurs during generation
	 * @throws LicensingException thrown if the generation feature isn't licensed
	 * @return true if generation was successful, false otherwise
	 */
	public static boolean generate(String [] args) throws WsdlGenException, LicensingException {
		return generate(handleArguments(args));
	}

	/**
	 * Generates WSDL from the given Config.
	 * @param config	the Config containing all the information
	 * @throws WsdlGenException thrown if an error occurs during generation
	 * @throws LicensingException thrown if the generation feature isn't licensed
	 * @return true if generation was successful, false otherwise
	 */
	public static boolean generate(Config config) throws WsdlGenException, LicensingException{

		// -1 means no component was created, for example when no input file was given, so nothing
		// is generated and the license is not checked.
		if (config.getComponentType() == -1) {
			return false;
		}

		/*
		 * Validate license
		 */
		Long feature = null;
		int type = config.getComponentType();
		switch(type)
		{
			case 0:
				feature = FeatureSet.JAVA_2_WSDL;
				break;
			case 1:
				feature = FeatureSet.J2EE_2_WSDL;
				break;
			case 2:
				// CORBA generation only accepts rpc style. handleArguments sets rpc as the default
				// when -style is absent.
				if ( !"rpc".equals(config.getProperties().getStyle()) ) {
					throw new WsdlGenException("Documents style not currently supported for CORBA generation. Use rpc");
				}
				feature = FeatureSet.IDL_2_WSDL;
				break;
		}
		LicenseManager lm = LicenseManager.getInstance();
		// Licenses from the given folder must be added before checkEnabled, or the feature check
		// would not see them.
		if (config.getLicensesFolder() != null) {
			lm.addLicenses(config.getLicensesFolder());
		}
		lm.checkEnabled(feature);

        boolean stubGenerated = false;
        boolean wsdlGenerated = false;

        try {

            wsdlGenerated = WsdlAssembler.write(config);
        } catch (com.jalmedex.capeconnect.wsdl.generator.WsdlGenException wgex) {
        	logger.error(wgex.getMessage());
            throw wgex;
        }

        // Stubs are only built after the WSDL was written. Only CORBA (type 2) needs them, and
        // other types count as having stubs.
        if (wsdlGenerated) {
            if (config.getComponentType() == 2) {
                // One StubGenerator is created on first use and kept for all later CORBA runs.
                if (_stubGenerator == null)
                    _stubGenerator  = new StubGenerator();
                stubGenerated = generateCorbaStubs(config);
            } else {
                stubGenerated = true;
            }
        }

		return (wsdlGenerated && stubGenerated);
	}

	/**
	 * Method which takes a set of corba-specific args in addition to an IDL file or list of
	 * files, and returns the binding Map for the objects defined in the IDL file
	 *
	 * @param args corba-specific arguments, which consist of '-I' for includes,
	 * '-D' for defines, '-U' for undefines, '-i2jpackage' for the package, and -suppress_scoping_rules
	 * to suppress IDL scoping rules.  Don't forget to add the file(s) to process
	 * at the end of the arg list !
	 */
	public static Map getIfList( String[] args )
		throws ParseException, VisitorException{

		return getIDLInformation(args).getBindingMap();
	}

	/**
	 * Method which takes a set of corba-specific args in addition to an IDL file or list of
	 * files, and returns a IDLInfo Object
	 *
	 * @param args corba-specific arguments, which consist of '-I' for includes,
	 * '-D' for defines, '-U' for undefines, '-i2jpackage' for the package, and -suppress_scoping_rules
	 * to suppress IDL scoping rules.  Don't forget to add the file(s) to process
	 * at the end of the arg list !
	 */
	public static IDLInfo getIDLInformation(String[] args)
		throws ParseException, VisitorException {

		ParseIDL pidl = new ParseIDL();
		pidl.generate( args );
		SymTab symbols = pidl.getSymTab();
		return new IDLInfo(symbols, pidl.getPrefix());

	}

    /**
     * Call the stub generator to generate the stubs required to satisfy
     * the CORBA generation we have just done.
     * @param config Config object for generation purposes
     * @return boolean which is true if successful
     */
    private static boolean  generateCorbaStubs(Config config) throws WsdlGenException{

        int size = 0;
        int manualFlags = 2;//this is the starting point in the args[] array

        // _corbaFlags and _files are the static lists left by the most recent getCorbaArgs call,
        // so stub generation only sees the IDL file and flags of the last addInterfaces run in
        // this process.
        if (_corbaFlags.size() == 0)
        //normal case - we're doing only 1 file, and there are no -I options for example
        //so don't bother with the -all flag
           size = _files.size();
        else {
            // more files and includes and -all flags
           size = _corbaFlags.size() + _files.size() + 1 /* for the -all flag */;
           manualFlags++;
        }
        // Layout is [-appname, name, (-all when CORBA flags exist), flags..., files...]. For
        // example, 2 flags and 1 file give size 4 and 6 slots: -appname, name, -all, flag, flag,
        // file. With no flags the files start at index 2.
        String[] args = new String[size + 2];
        args[0] = APPLICATION_NAME_FLAG;
        args[1] = config.getName();

        if (_corbaFlags.size() != 0) {
            args[2] = "-all";
        }

        // Flags fill the slots from manualFlags (2, or 3 after -all) up to the first file slot.
        for (int z = manualFlags; z < _corbaFlags.size() + manualFlags; ++z) {
            args[z] = ( (String) _corbaFlags.get( z - manualFlags ) );
            if ( DEBUG.isActive() ) {
                logger.debug( "args[" + z + "] = " + args[ z ] );
            }
        }
        for (int j = 0; j < _files.size(); ++j) {
            args[j + _corbaFlags.size() + manualFlags] = ( (String) _files.get(j));
            if ( DEBUG.isActive() ) {
                logger.debug(
                    "args[" +
                    ( j + _corbaFlags.size() + manualFlags ) +
                    "] = " +
                    ( (String) _files.get( j ) )
                );
            }
        }

        //now call the stub generator
        boolean successfulGen = false;

        try {

            successfulGen = _stubGenerator.generateStubs(config, args);

        }
        catch (WsdlGenException wsdlex) {
            throw wsdlex;
        }
        catch (Exception stubExc) {
        	logger.error("Error generating stub code: " + stubExc);
        	stubExc.printStackTrace();
            throw new WsdlGenException("Error generating stub code: " + stubExc);
        }

        return successfulGen;

    }

	/**
	 * Handles command-line arguments.
	 * @param args the args from the "main" method.
	 * @throws WsdlGenException thrown if an error occurs during generation
	 */
	private static Config handleArguments(String[] args) throws WsdlGenException{
		Config config = ConfigFactory.createConfig(true);
		ConfigClassLoader loader = new ConfigClassLoader(false);
		File includeDirs[] = null;
		String classes = null;
		String types = null;
		int methodpolicy = 0;
		String specifiedStyle = null;
		GenerationProperties properties = config.getProperties();
		// Arguments are read in order, and flags only affect input files that come after them.
		// -class, -types and -operationpolicy must come before their jar, and -I before its .idl
		// file. A flag that takes a value reads it with ++x, so a missing value ends with
		// ArrayIndexOutOfBoundsException.
		for (int x = 0; x < args.length; x++) {
			if (args[x].length() == 0) {
				continue;
			} else if (args[x].equals(BASE_URI_FLAG)) {
				properties.setBaseUri(args[++x]);
			} else if (args[x].equals(SOAPACTION_FLAG)) {
				properties.setSoapActionFormat(args[++x]);
			} else if (args[x].equals(METHODNAMESPACE_FLAG)) {
				properties.setOperationNamespaceFormat(args[++x]);
			} else if (args[x].equals(COMMENT_FLAG)) {
				// Words after -c are joined with spaces until an argument starting with '-'. That
				// argument is left for the loop to handle as a flag, and so is a last argument
				// naming an input (a directory, .jar or .idl file).
				StringBuffer catted = new StringBuffer(args[++x]);
				while( (x+1) < args.length && args[x+1].charAt(0) != '-'
						&& !( x+2 == args.length && ( args[x+1].endsWith(".jar") || args[x+1].endsWith(".idl")
							|| new File(args[x+1]).isDirectory() ) ) ) {
					catted.append(" ").append(args[++x]);
				}
				config.setComment(catted.toString());
			} else if (args[x].equals(APPLICATION_NAME_FLAG)) {
				config.setName(args[++x]);
			} else if (args[x].equals(OUTPUT_DIR_FLAG)) {
				File file = new File(args[++x]);
				try {
					config.setOutputDirectory(file);
				} catch (FileNotFoundException exc) {
					throw new WsdlGenException("while setting " + file, exc);
				}
			} else if (args[x].equals(LICENSES_FOLDER)) {
				File file = new File(args[++x]);
				try {
					config.setLicensesFolder(file);
				} catch (FileNotFoundException e) {
					throw new WsdlGenException("while setting " + file, e);
				}
			} else if (args[x].equals(WS_APP_FLAG)) {
				File file = new File(args[++x]);
				try {
					config.setWsApplication(file);
				} catch (IOException exc) {
					throw new WsdlGenException("while setting " + file, exc);
				}
			} else if (args[x].equals(SOAP_ENDPOINT_FLAG)) {
				properties.setSoapEndpoint(args[++x]);
			} else if (args[x].equals(SERVER_URI_FLAG)) {
				properties.setServerUri(args[++x]);
			} else if (args[x].equals(SERVICE_CLASS_FLAG)) {
				classes = args[++x];
			} else if (args[x].equals(HELPERS_FLAG)) {
				// Several helper jars or directories can be given in one argument.
				StringTokenizer requiredfiles = new StringTokenizer(
					args[++x], ',' + File.pathSeparator, false);
				while (requiredfiles.hasMoreTokens()) {
					// Helper entries are split on ',' or the path separator and trimmed before
					// they are added to the loader.
					String required = requiredfiles.nextToken().trim();
					loader.addRequired(new File(required));
				}
			} else if (args[x].startsWith(INCLUDE_FLAG)) {
				String includeArg;
				if (args[x].length() == INCLUDE_FLAG.length()) {
					includeArg = args[++x];
				} else {
					includeArg = args[x].substring(INCLUDE_FLAG.length());
				}
				StringTokenizer dirs = new StringTokenizer(includeArg,
					',' + File.pathSeparator, false);
				includeDirs = new File[dirs.countTokens()];
				for (int i = 0; i < includeDirs.length; i++) {
					includeDirs[i] = new File(dirs.nextToken());
				}
			} else if (args[x].equals(PREFIX_FLAG)) {
				CorbaComponent corbaComponent = getCorbaComponent(config);
				corbaComponent.setPackagePrefix(args[++x]);
			} else if (args[x].startsWith(DEFINE_FLAG)) {
				try {
					getCorbaComponent(config).setDefine(args[x].substring(DEFINE_FLAG.length()));
				} catch (java.text.ParseException exc) {
					throw new WsdlGenException("while parsing "
						+ args[x], exc);
				}
			} else if (args[x].equals(SUPPRESS_SCOPING_RULES_SWITCH)) {
				properties.setSuppressIdl2_3ScopingRules(true);
			} else if (args[x].startsWith(UNDEFINE_FLAG)) {
				try {
					getCorbaComponent(config).setUndefine(args[x].substring(UNDEFINE_FLAG.length()));
				} catch (java.text.ParseException exc) {
					throw new WsdlGenException("while parsing "
						+ args[x], exc);
				}
			} else if (args[x].equals(JAVABEAN_FLAG)) {
				// Serialization policy 2 is JavaBeans and 1 is Reflection, and the last flag given
				// wins.
				properties.setSerializationPolicy(2);
			} else if (args[x].equals(REFLECTION_FLAG)) {
				properties.setSerializationPolicy(1);
			} else if (args[x].equals(FLAT_FLAG)) {
				properties.setSchemaInheritance(false);
			} else if (args[x].equals(TYPES_FLAG)) {
				types = args[++x];
			} else if (args[x].equals(METHOD_POLICY_FLAG)) {
				++x;
				// Only "javabean" (1) and "all" (2) are recognised. Any other value leaves the
				// policy unchanged, 0 unless set before.
				if (args[x].equals("javabean")) {
					methodpolicy = 1;
				} else if (args[x].equals("all")) {
					methodpolicy = 2;
				}
			} else if (args[x].equals(DUP_OPNAMES_FLAG)) {
				properties.setAllowDuplicateNames(true);
			} else if (args[x].equals(ONEWAY_OPERATIONS)) {
				properties.setOnewayOperations(true);
			} else if (args[x].equals(STYLE_FLAG)) {
				properties.setStyle(specifiedStyle = args[++x].toLowerCase());
			} else if (args[x].equals(USE_FLAG)) {
				properties.setUse(args[++x].toLowerCase());
			} else if (args[x].equals(NOWRAPPER_FLAG)) {
				properties.setWrapped(false);
			} else if (args[x].equals(USE_NILLABLE)) {
				properties.setUseNillable(true);
			} else if (args[x].equals(USE_MINOCCURS)) {
				properties.setUseNillable(false);
			} else if (args[x].equals(WRAPPED_ARRAYS)) {
				properties.setWrappedLiteralArrays(true);
			} else if (args[x].equals(INLINE_ARRAYS)) {
				properties.setWrappedLiteralArrays(false);
			} else if (args[x].equals(ACTIVATION_POLICY)) {
				properties.setActivationPolicy(args[++x]);
			} else {
				// Anything not matched as a flag is an input. A directory always uses method
				// policy 2 and ignores -class and -types. A jar is checked for EJB content first.
				File file = new File(args[x]).getAbsoluteFile();
				try {
					if (file.isDirectory()) {
						addClasses(config, loader, file);
					} else if (args[x].endsWith(".jar")) {
						if (EjbClassFinder.isEjb(file)) {
							// For EJB jars, the -class value is used as the list of bean names.
							addBeans(config, loader, file, classes, types);
						} else {
							addClasses(config, loader, file, classes, types, methodpolicy);
						}
					} else if (args[x].endsWith(".idl")) {
						// Include dirs must already be set here. Without -I an empty array is
						// passed, never null.
						getCorbaComponent(config).setIdlFile(file, includeDirs == null ? new File[0] : includeDirs);
						WsdlGen.addInterfaces(config, file);
					} else {
						throw new WsdlGenException("Unknown file extension on "
						+ args[x]);
					}
				} catch (IOException exc) {
					throw new WsdlGenException("while loading " + file,
						exc);
				} catch (ParseException pex) {
					throw new WsdlGenException("while loading " + file,
						pex);
				} catch (VisitorException vex) {
					throw new WsdlGenException("while parsing " + file,
						vex);
				} catch (Exception ex) {
					throw new WsdlGenException("while parsing " + file,
						ex);
				}
			}
		}

		// CORBA defaults to rpc when -style was not given, since generate rejects any other style
		// for CORBA.
		if (specifiedStyle == null && config.getComponentType() == 2) {
			properties.setStyle("rpc");
		}

		return config;
	}

	// Getters create the component if none is set yet
	private static ClassComponent getClassComponent(Config config) {
		// The component is only created when none exists. If another kind is already set, the cast
		// throws ClassCastException, so one run handles one kind of input.
		if (config.getComponentType() == -1)
			config.setComponent(ConfigFactory.createClassComponent());
		return (ClassComponent) config.getComponent();
	}

	private static EjbComponent getEjbComponent(Config config) {
		if (config.getComponentType() == -1)
			config.setComponent(ConfigFactory.createEjbComponent());
		return (EjbComponent) config.getComponent();
	}

	private static CorbaComponent getCorbaComponent(Config config) {
		if (config.getComponentType() == -1)
			config.setComponent(ConfigFactory.createCorbaComponent());
		return (CorbaComponent) config.getComponent();
	}

	private static void addClasses(Config config, ConfigClassLoader loader,
			File file) throws ConfigClassFinderException {
		addClasses(config, loader, file, null);
	}

	private static void addBeans(Config config, ConfigClassLoader loader,
			File file, String beans, String types) throws ConfigClassFinderException {
		EjbComponent comp = getEjbComponent(config);
		EjbClassFinder finder = loader.getEjbClassFinder(file);
		String beannames[] = null;
		// Without -class all beans found in the jar are used. Names may be separated by ',' or the
		// path separator.
		if (beans == null) {
			beannames = finder.getBeanNames();
		} else {
			StringTokenizer beanList = new StringTokenizer(beans,
				',' + File.pathSeparator, false);
			beannames = new String[beanList.countTokens()];
			for (int i = 0; i < beannames.length; i++) {
				beannames[i] = beanList.nextToken();
			}
		}
		for (int i = 0; i < beannames.length; i++) {
			comp.add(
				beannames[i],
				finder.getJndiName(beannames[i]),
				finder.getHomeInterface(beannames[i]),
				finder.getRemoteInterface(beannames[i]),
				finder.getEjbClass(beannames[i]));
		}
	}

	private static void addClasses(Config config, ConfigClassLoader loader,
			File file, String classnames) throws ConfigClassFinderException {
		// Policy 2 ("all") is used for directories.
		addClasses(config, loader, file, classnames, null, 2);
	}

	private static void addClasses(Config config, ConfigClassLoader loader,
			File file, String classnames, String types, int methodpolicy)
		throws ConfigClassFinderException {
		ClassComponent comp = getClassComponent(config);
		ConfigClassFinder finder = loader.getConfigClassFinder(file);
		Class classes[] = null;
		if (classnames == null) {
			classes = finder.getClasses();
		} else {
			// Class names split only on ',', unlike bean names and helpers.
			StringTokenizer classList = new StringTokenizer(classnames, ",", false);
			classes = new Class[classList.countTokens()];
			try {
				for (int i = 0; i < classes.length; i++) {
					classes[i] = loader.getClass(classList.nextToken());
				}
			} catch (ClassNotFoundException exc) {
				throw new ConfigClassFinderException("while loading classes: "+classnames, exc);
			}
		}
		for (int i = 0; i < classes.length; i++) {
			Method[] methods = ConfigClassFinder.getMethods(classes[i], methodpolicy);
			for (int j = 0; j < methods.length; j++) {
				comp.add(methods[j], classes[i]);
			}
		}

		if (types != null) {
		    // type is declared outside the try so the failing class name can appear in the
		    // exception message.
		    String type = null;

		    try {
    			StringTokenizer typesList = new StringTokenizer(types, ",", false);
				while (typesList.hasMoreTokens()) {
					type = typesList.nextToken();
					comp.addType(loader.getClass(type));
				}
			} catch (ClassNotFoundException exc) {
				throw new ConfigClassFinderException("while loading class: "+type, exc);
			}
		}
	}

	public static void addInterfaces(Config config, File idlFile) throws ParseException, VisitorException, WsdlGenException, Exception {

        /* Generate Corba Args */

        try {
            // The arguments built here also refill _files and _corbaFlags, which
            // generateCorbaStubs reads later.
            String[] corbaArgs = getCorbaArgs(config, idlFile);
            IDLInfo info = getIDLInformation(corbaArgs);
        	IDLInterface[] interfaces = info.getInterfaces();
        	CorbaComponent comp = getCorbaComponent(config);
        	for (int i = 0; i < interfaces.length; i++) {
        		comp.add(interfaces[i].getInterfaceDef());
        	}
        	comp.setSymbolTable(info.getSymbolTable());
        	comp.setIDLInfo(info);
        	((CorbaComponentImpl)comp).setTypeSymbols(info.getTypeSymbols());
        } catch (Exception ex) {
          // The error is logged and rethrown unchanged, and handleArguments wraps it in a
          // WsdlGenException.
          logger.error(ex.getMessage());
          throw ex;
        }
	}

    private static String[] getCorbaArgs(Config config, File idlFile)
    {
        // Both static lists are reset for each IDL file, and _corbaFlags is then replaced by the
        // new list, so only the last file's arguments stay available to generateCorbaStubs.
        _files.clear();
        _corbaFlags.clear();
        ArrayList args = new ArrayList();
        GenerationProperties props = config.getProperties();
    	// Precondition: the config already holds a CorbaComponent. handleArguments ensures this by
    	// calling setIdlFile through getCorbaComponent before addInterfaces.
    	CorbaComponent comp = (CorbaComponent)config.getComponent();
    	File includes[] = comp.getIncludedDirs();
    	if (includes != null) {
    		for (int i = 0; i < includes.length; i++) {
    			args.add(INCLUDE_FLAG + includes[i].getAbsolutePath());
    		}
    	}
    	String prefix = comp.getPackagePrefix();
    	if (prefix != null && prefix.length() > 0) {
    		args.add(PREFIX_FLAG);
    		args.add(prefix);
    	}
    	String defines = comp.getDefine();
    	StringTokenizer tok = null;
    	if (defines != null) {
    			// Several defines may be joined by ',' or the path separator, and each becomes its
    			// own -D argument.
    			tok = new StringTokenizer(defines, ',' + File.pathSeparator, false);
    		while (tok.hasMoreTokens()) {
    			args.add(DEFINE_FLAG + tok.nextToken());
    		}
    	}
    	String undefines = comp.getUndefine();
    	if (undefines != null) {
    		tok = new StringTokenizer(undefines, ',' + File.pathSeparator, false);
    		while (tok.hasMoreTokens()) {
    			args.add(UNDEFINE_FLAG + tok.nextToken());
    		}
    	}
        if (props.doSuppressIdl2_3ScopingRules()) {
            args.add(SUPPRESS_SCOPING_RULES_SWITCH);
        }

        _corbaFlags = args;

        // The IDL path must come last because ParseIDL takes files after the flags. For example,
        // include dir /a and define X give ["-I/a", "-DX", "/abs/f.idl"].
        int size = args.size() + 1;
        String[] corbaArgs = new String[size];
        for (int i = 0; i < size - 1; i++)
            corbaArgs[i] = (String)args.get(i);
        _files.add( idlFile.getAbsolutePath() );
        corbaArgs[size - 1] = idlFile.getAbsolutePath();
        return corbaArgs;
    }

    /** files that need to be processed */
    private static ArrayList _files = new ArrayList();

    /** the corba-specific flags, filled in by getCorbaArgs() */
    private static ArrayList _corbaFlags = new ArrayList();

    /** created on first CORBA stub generation */
    private static StubGenerator _stubGenerator;

	/**
	 *  Should we copy the input files and make working copies of them
	 *  before we process them ? Set to no by default
	 */
	private boolean takeTempCopyOfInputFiles = false;

}
