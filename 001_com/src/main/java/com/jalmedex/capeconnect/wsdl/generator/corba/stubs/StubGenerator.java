package com.jalmedex.capeconnect.wsdl.generator.corba.stubs;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.ConfigImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.PropertyUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;
import org.jacorb.idl.parser;

//* Generate JAVA Stubs and Skeletons from an IDL File
//*
//= DESCRIPTION
//*	This class compiles a CORBA IDL file into Java stubs and
//*	skeletons using the JacORB IDL compiler, then compiles and jars them.
//* 

public class StubGenerator {

  ////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////// Constructors //////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////
	
  // Default constructor
  public StubGenerator() {
	// The listener is attached before init() so that Ant messages from initialisation and from
	// every later target reach the logger.
	_reporter = new JProjectReporter(logger);
    _project = new Project();
	_reporter.setVerbose(_verbose);
	_project.addBuildListener(_reporter);
	// Set base directory (project directory)
    _baseDir = new File(".").getAbsolutePath();
    _project.setBasedir(_baseDir);

    // init() loads Ant's built-in task definitions, which createTask("javac"), "jar" and "delete"
    // in the setup methods depend on.
    _project.init();

    // Setup classpath for compiling the stubs
    _classpath = new Path(_project);
    // check to see if jacorb.jar location has been set as a system property
    String jacorbJar = System.getProperty("jacorb.jar");
    // An explicit jacorb.jar system property takes precedence over CC_HOME. When neither is set,
    // the classpath stays empty.
    if (jacorbJar != null) {
    	_classpath.setLocation(new File(jacorbJar));
    } else {
	    // check to see if CC_HOME has been set
	    String ccHome = PropertyUtils.getCCHome();
	    if (ccHome != null) {
	    	// use the jacorb jar from the capeconnect lib directory
	    	String ccLibDir = ccHome + File.separator + "lib";
	    	_classpath.setLocation(new File(ccLibDir, "jacorb-2_2.jar"));
	    }
    }

	// Make temporary directories
	makeDirs();

    // Setup Initialization target;
    setupInitTarget();
    
    // Setup Compilation target
    setupCompileTarget();
    
    // Setup Jar target
    setupJarTarget();
    
    // Setup cleanup target
    setupCleanupTarget();
  }
  
  private void makeDirs() {
 	// mkdirs creates _baseDir/_tmp and any missing parents. The two subdirectories below need only
 	// mkdir because _tmp exists by then.
 	_tmpDir = new File(_baseDir + File.separator + TMP_DIR);
	if (!_tmpDir.exists()) {
		_tmpDir.mkdirs();
	}

    // Base class directory
    _classDir = new File(_baseDir + File.separator + TMP_DIR + File.separator 
									+ TMP_CLASS_DIR).getAbsoluteFile();
    if (!_classDir.exists()) {
    	_classDir.mkdir();
    }
    
    // Temporary staging directory for stub compiler (java files)
    _javaDir = new File(_baseDir + File.separator + TMP_DIR + File.separator 
	 								+ TMP_JAVA_DIR).getAbsoluteFile();
    if (!_javaDir.exists()) {
    	_javaDir.mkdir();
    }	
  }

  public static void main(String args[]){
  	// The shortest valid command is "-appname Name file.idl", which is three arguments.
  	if (args.length < 3) {
  		printUsage();	
  		return;
    }

	boolean sucess = false;    
	try {
	    StubGenerator sgen = new StubGenerator();
	    Config conf = new ConfigImpl();
	    conf.setOutputDirectory(new File("."));
	    sucess = sgen.generateStubs(conf, args);
	} catch (Exception ex) {
		logger.error(ex.getMessage());
	}
	if (!sucess) {
		System.exit(1);
	}
  }  

  ///////////////////////////////////////////////////////////////////////////////
  //////////////////////////////// Entry Point //////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////
  //* - args - an array of command line arguments (see printUsage)
  //*
  //= DESCRIPTION
  //*	Generates, compiles and jars the stubs into the configured
  //*	output directory.
  //*
  ///////////////////////////////////////////////////////////////////////////////

	public boolean generateStubs(Config config, String[] args)
		throws WsdlGenException
	{
  		_jarDir = config.getOutputDirectory();
  		// create dir if required
		if (!_jarDir.exists()) {
			// Only the last level of the output directory is created.
			_jarDir.mkdir();
		}
		
		// Make temporary directories
		makeDirs();
  		
        // makeDirs runs again above because cleanup deletes _tmp after every run. getArgs runs
        // outside the try, so a missing IDL or mapping file throws without cleanup. A null result
        // means invalid arguments, and usage has already been printed.
        String[] jacorbArgs = getArgs(args);
  		if (jacorbArgs == null) {
  			return false;
  		}
        try {
		
	        // Compiling and jarring happen only when JacORB reports success. The method returns
	        // false when it does not.
	        if (genStubs(jacorbArgs)) {
	            compileStubs();
	            jarStubs();
		 	} else {
		 		return false;
		 	}
        } catch (Exception ex) {
	    	logger.error(ex.getMessage());
	    	throw new WsdlGenException(ex.getMessage(), ex);
	    } finally {
	    	// With the debug flag on, the generated sources and classes under _tmp are kept for
	    	// inspection.
	    	if (!DEBUG.isActive()) {
	    		cleanup();
	    	}
        }
        return true;
	}
  
  
  
  /**
   * Builds the JacORB command line. The -d staging directory and the OMG mapping file always come
   * first, followed by the user's switches and IDL files in their given order. -appname is
   * consumed here, and -suppress_scoping_rules is rewritten as -sloppy_names.
   */
  private String[] getArgs(String[] args)
  	throws WsdlGenException
  {
        // Setup jacorb arguments
        ArrayList jacargs = new ArrayList();
        
        // Add output directory for the jacorb stub generator
        jacargs.add(JACORB_OUTPUT_DIR_SWITCH); 
        jacargs.add(_javaDir.getAbsolutePath());
        
        // Add idl package mapping file to get omg mapping
        jacargs.add(JACORB_PACKAGE_MAPPING_FILE);
        jacargs.add(getOmgPackageMappingFile());

		
		for (int x=0;x<args.length;x++) {
	  		if (args[x].startsWith(JACORB_DEFINE_SWITCH)) {
	  			// Build up the JACORB define switch
	  			jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_UNDEFINE_SWITCH)) {
	  			// Build up the JACORB undefine switch
	  			jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_INCLUDE_SWITCH)) {
	  			// Build up the JACORB include switch
	  			jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_ALL_SWITCH)) {
	  			// JACORB include all switch
	  			jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_PACKAGE_MAPPING)
					&& !args[x].startsWith(JACORB_PACKAGE_MAPPING_FILE)) {
				// package mapping
				jacargs.add(JACORB_PACKAGE_MAPPING);
				// "-i2jpackage" is a prefix of "-i2jpackagefile", hence the exclusion above. The
				// switch's value is the next argument, consumed here.
				if (++x >= args.length) {
					printUsage();
					return null;
				}
				jacargs.add(toPackageArg(args[x]));
			} else if (args[x].startsWith(JACORB_PACKAGE_MAPPING_FILE)) {
				// package mapping file
				jacargs.add(JACORB_PACKAGE_MAPPING_FILE);
				if (++x >= args.length) {
					printUsage();
					return null;
				}
				jacargs.add(args[x]);
			} else if (args[x].equals(APPNAME_SWITCH)) {
				// application name
				if (++x >= args.length) {
					printUsage();
					return null;
				}
				// The application name only names the jar file and is never passed to JacORB.
				_appname = args[x];
			} else if (args[x].startsWith(SUPPRESS_SCOPING_RULES_SWITCH)) {
	  			// turn off scoping rule checks
	  			jacargs.add(JACORB_SLOPPY_NAMES);
	  		} else if (args[x].endsWith(".idl")) {
		        // Add (each) idl file
				File idlFile = new File(args[x]);
				// Any argument ending in .idl is treated as an input file and must exist on disk.
				if (!idlFile.exists())
				{
					String error = "File " + args[x] 
										+ " does not exist";
					logger.error("Setting IDL Arguments - " + error);
					throw new WsdlGenException(error);
				}
		        jacargs.add(args[x]);
	  		} else {
		  		// Any other argument aborts parsing.
		  		printUsage();
		  		return null;
	  		}
  		}  
		
		if (_appname == null) {
			printUsage();
			return null;
		}
		String[] idlargs = new String[jacargs.size()];
	    for (int i = 0; i < jacargs.size(); i++)
	    {
	       idlargs[i] = (String)jacargs.get(i);
	    }
		return idlargs;
  }

  private boolean genStubs(String[] args)
  	throws Exception
  {
 		// Compile the stubs

        if (DEBUG.isActive()) {
            for (int i = 0; i < args.length; i++)
            {
                logger.debug("JacORB IDL compiler arg[" + i + "] = " + args[i]);
            }
        }
		
     	// The boolean result decides whether compilation and jarring follow.
     	return parser.compile(args);
  }

  private void compileStubs() {

		// Compile the generated java stubs
		_javacTask.init();
		// Executing the target first runs its "init" dependency, then javac compiles from _javaDir
		// into _classDir.
		_project.executeTarget(_compileTarget.getName());
  }

  private void setupInitTarget()
  {
  		_initTarget = new Target();
  		_initTarget.setProject(_project);
  		_initTarget.setName("init");
  		_project.addTarget(_initTarget);
  }
  
  private void setupCompileTarget()
  {
  		_compileTarget = new Target();
  		_compileTarget.setProject(_project);
  		_compileTarget.setName("Compile IDL Stubs");
  		// The init target must already be registered, which is why setupInitTarget runs first in
  		// the constructor.
  		_compileTarget.addDependency(_initTarget.getName());

  		_javacTask = (Javac)_project.createTask("javac");
  		_javacTask.setClasspath(_classpath);
  		Path srcpath = new Path(_project, _javaDir.getAbsolutePath());
  		_javacTask.setSrcdir(srcpath);
  		_javacTask.setDestdir(_classDir);
  		_javacTask.setOwningTarget(_compileTarget);
  		_compileTarget.addTask(_javacTask);
  		_project.addTarget(_compileTarget);

  }
  
  private void jarStubs()
  {
      // Name the jar file after the application name
      String jarFilename = _appname + ".jar";
      File jarFile = new File(_jarDir, jarFilename);

      // The jar destination depends on _appname, which is known only after getArgs, so the jar
      // task is configured here rather than in setupJarTarget.
      _jarTask.init();
      _jarTask.setOwningTarget(_jarTarget);
      _jarTask.setDestFile(jarFile);
      // The jar root is _classDir, so entries carry package paths without the _tmp prefix.
      _jarTask.setBasedir(_classDir.getAbsoluteFile());
      _project.executeTarget(_jarTarget.getName());
  }

  private void setupJarTarget()
  {
	// Jar up the stubs and skeletons
  	_jarTarget = new Target();
  	_jarTarget.setProject(_project);
  	_jarTarget.setName("Jar up Compiled IDL Stubs");
  	_jarTarget.addDependency(_initTarget.getName());
  
  	_jarTask = (Jar)_project.createTask("jar");
	_jarTarget.addTask(_jarTask);

    _project.addTarget(_jarTarget);
  }
   
  /**
   * Deletes the whole _tmp directory, including the staged sources and the compiled classes.
   */
  private void cleanup()
  {
    // Execute cleanup target.
    _project.executeTarget(_cleanupTarget.getName());
  }
  
  private void setupCleanupTarget()
  {
    	// Setup the cleanup target.
	    _cleanupTarget = new Target();
    	_cleanupTarget.setProject(_project);
    	_cleanupTarget.setName("cleanup");
    
		// Delete Task
	    _deleteTask = (Delete)_project.createTask("delete");
		_deleteTask.init();
	    _deleteTask.setOwningTarget(_cleanupTarget);
		_deleteTask.setDir(_tmpDir);
	    _cleanupTarget.addTask(_deleteTask);
	    _project.addTarget(_cleanupTarget);
  }
  
  private String toPackageArg(String packageArg) {
	  // Gives a bare prefix an empty scope part: "org.acme" becomes ":org.acme", while
	  // "Mod:org.acme" passes through unchanged.
	  return packageArg.indexOf(':') == -1
		  ? ":" + packageArg
		  : packageArg;
  }

  /**
   * Resolves the mapping file under CC_HOME, or under the working directory if CC_HOME is unset.
   * The absolute path is cached after the first success, and a missing file throws
   * RuntimeException on every call.
   */
  private static String getOmgPackageMappingFile() {
	  if (omg_mapping_file == null) {
		  String ccHome = PropertyUtils.getCCHome();
		  File file = (ccHome == null)
			  ? new File(OMG_MAPPING_FILE)
			  : new File(ccHome, OMG_MAPPING_FILE);
		  if (! file.exists()) {
			  throw new RuntimeException("Cannot find the OMG package mapping file: " + file.getAbsolutePath());
		  }
		  omg_mapping_file = file.getAbsolutePath();
	  }
	  return omg_mapping_file;
  }

  private static void printUsage() {
	System.out.println("\nUsage: gen-stub -appname ApplicationName [ -IIncludeDir ] [ -DDefinition ] [ -i2jpackage Prefix ] [ -i2jpackagefile PrefixMappingFile ] [ -suppress_scoping_rules ]  idlFile1 ... idlFileN\n");

	System.out.println("         -appname  name of the application/service");
	System.out.println("         -I        directory location of included idl files");
	System.out.println("         -D        define a variable for the idl preprocessor");
	System.out.println("         -i2jpackage        prefix for all idl scopes");
	System.out.println("         -i2jpackagefile        prefix mapping file (example entry, CORBA:org.omg.CORBA");
	System.out.println("         -suppress_scoping_rules     don't enforce CORBA 2.3.1 IDL scoping rules   prefix for all idl scopes");
  }

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Member Data //////////////////////////////////
///////////////////////////////////////////////////////////////////////////////

  private static String MODULE = "StubGenerator";  
  private final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  private static Logger logger = LogControl.getLogger(MODULE);

  // Targets
  private Target _initTarget;
  private Target _jarTarget;
  private Target _compileTarget;
  private Target _cleanupTarget;

  // Tasks
  private Jar _jarTask;
  private Javac _javacTask;
  private Delete _deleteTask;
	
  private File _tmpDir;  
  private File _classDir;
  private File _javaDir;
  private File _jarDir;
  private String _baseDir;
  private String _outdir;
  private String _appname;
  
  private JProjectReporter _reporter;

  private Project  _project;
  private Path _classpath;

  /**
   * Never changed, so the reporter always runs non-verbose.
   */
  private boolean _verbose = false;

  private static final String JACORB_OUTPUT_DIR_SWITCH = "-d";
  private static final String JACORB_PACKAGE_MAPPING = "-i2jpackage";
  private static final String JACORB_PACKAGE_MAPPING_FILE = "-i2jpackagefile";
  private static final String APPNAME_SWITCH = "-appname";
  private static final String JACORB_DEFINE_SWITCH = "-D";
  private static final String JACORB_UNDEFINE_SWITCH = "-U";
  private static final String JACORB_INCLUDE_SWITCH = "-I";
  private static final String JACORB_ALL_SWITCH = "-all";
  private static final String JACORB_SLOPPY_NAMES = "-sloppy_names";

  private static final String TMP_DIR = "_tmp";
  private static final String TMP_JAVA_DIR = "ccgen";
  private static final String TMP_CLASS_DIR = "ccgen-class";
  public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
  
  private static final String OMG_MAPPING_FILE = "conf/jacorb/omg_i2jpackage.mapping";

  private static String omg_mapping_file;
}
