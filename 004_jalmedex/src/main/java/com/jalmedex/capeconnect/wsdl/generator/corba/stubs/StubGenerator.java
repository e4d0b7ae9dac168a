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

/**
 * This class is a wrapper class for the JacORB IDL compiler.
 * It calls the compiler, compiles the java source files into
 * class files so they can be used by the runtime container.
 * It then jars these class files into a jar file to be deployed
 * in the runtime container.
 * 
 */

public class StubGenerator {
	private static String compname = "StubGenerator";
	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(compname);
	private static Logger logger = LogControl.getLogger(compname);
	
	private Target _initTarget;
	private Target _jarTarget;
	private Target _compileTarget;
	private Target _cleanupTarget;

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
	private Project _project;
	private Path _classpath;
	
	public StubGenerator() {
		// enable logging
		_reporter = new JProjectReporter(logger);
		_project = new Project();
		// _verbose is initialised at its declaration before the constructor body runs, so the
		// reporter starts non-verbose.
		_reporter.setVerbose(_verbose);
		_project.addBuildListener(_reporter);
		
		// The current working directory is the base for the whole _tmp tree.
		_baseDir = new File(".").getAbsolutePath();
		_project.setBasedir(_baseDir);

		// The project must be initialised before the setup methods call createTask for javac, jar
		// and delete.
		_project.init();				
		
		_classpath = new Path(_project);
		// The jacorb.jar system property takes precedence; with neither it nor a CS home, the
		// javac classpath stays empty.
		String jacorbJar = System.getProperty("jacorb.jar");
		if (jacorbJar != null) {
			_classpath.setLocation(new File(jacorbJar));
		} else {

  			String csHome = PropertyUtils.getCSHome();
			if (csHome != null) {			
				String ccLibDir = csHome + File.separator + ".." +
		               File.separator + "CapeConnect" + File.separator +
		               "lib" + File.separator;
		                     
		        _classpath.setLocation(new File(ccLibDir + 
						"jacorb-1_4_1_patch1.jar"));
			}
		}

		// Order matters: the compile setup needs _javaDir and _classDir, compile and jar depend on
		// the init target's name, and cleanup needs _tmpDir.
		makeDirs();		
		setupInitTarget();
		setupCompileTarget();
		setupJarTarget();
		setupCleanupTarget();	
	}

	private void makeDirs() {
		_tmpDir = new File(_baseDir + File.separator + TMP_DIR);
		if (! _tmpDir.exists())
			_tmpDir.mkdirs();

		_classDir = new File(_baseDir + File.separator + TMP_DIR +
		File.separator + TMP_CLASS_DIR).getAbsoluteFile();
		if (! _classDir.exists()) 
			_classDir.mkdir();
		
		_javaDir = new File(_baseDir + File.separator + TMP_DIR + 
			File.separator + TMP_JAVA_DIR).getAbsoluteFile();
		if (! _javaDir.exists())
			_javaDir.mkdir();
	}	

	/**
	 * This main method is for running the CORBA IDL stub 
	 * generator from the command line.
	 */
  public static void main (String [] args) {
  	// At least three arguments are needed, e.g. -appname, its value and one IDL file.
  	if (args.length < 3) {
  		printUsage();
  		return;
  	}
  	// A failed run exits with status 1.
  	boolean sucess = false;
	try {		
	StubGenerator sgen = new StubGenerator();
	Config conf = new ConfigImpl();
	conf.setOutputDirectory(new File("."));		
	
	sucess = sgen.generateStubs(conf, args);
		
	} catch (Exception ex) {
		logger.error(ex.getMessage());
	}
	if (! sucess)
		System.exit(1);
	}


	/**
	 * This method is the main entry point into the IDL stub compiler.
	 * It takes the same parameters as the generator when it is run
	 * form the command line.
	 *
	 * @param config config object providing the jar output directory
	 * @param args String array of switches/args for generator
	 *
	 * @return boolean true on success
	 */
	public boolean generateStubs(Config config, String [] args)
		throws WsdlGenException {

		_jarDir = config.getOutputDirectory();	
		
		// Make sure that the jar output dir is created
		if (! _jarDir.exists())
				_jarDir.mkdir();
		
		// Recreates the temp directories, which an earlier cleanup may have deleted.
		makeDirs();
		
		String [] jacargs = getArgs(args);
		// abort if we couldn't get the args
		if (jacargs == null) return false;

		try {
			// Compiling and jarring only run when the IDL compiler reports success.
			if (genStubs(jacargs)) {
				compileStubs();
				jarStubs();
			} else {
				return false;
			}		
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new WsdlGenException(ex.getMessage(), ex);
		} finally {
			// keep the generated files when debugging
			if (! DEBUG.isActive()) {
				cleanup();
			}
		}
		return true;
	}
	

	/**
	 * This method converts the idl generator args into 
	 * args that the JacORB idl compiler can understand.
	 * 
	 * @param args String array of switches/arguments for generator
	 * 
	 */
	private String [] getArgs(String [] args) throws WsdlGenException {
		ArrayList jacargs = new ArrayList();

		// the idl compiler writes the generated java sources here
		jacargs.add(JACORB_OUTPUT_DIR_SWITCH);
		// -d and the java source directory always come first in the compiler arguments.
		jacargs.add(_javaDir.getAbsolutePath());
	
		for (int x = 0; x < args.length; x++) {
			
			// Matching is by prefix, so switches such as -DX=1 or -Idir pass through with their
			// values attached.
			if (args[x].startsWith(JACORB_DEFINE_SWITCH) ) {
				jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_UNDEFINE_SWITCH)) {
				jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_INCLUDE_SWITCH)) {
				jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_ALL_SWITCH)) {
				jacargs.add(args[x]);
			} else if (args[x].startsWith(JACORB_PACKAGE_PREFIX)) {
				// -p is re-emitted as a separate switch and the following argument is consumed as
				// its value.
				jacargs.add(JACORB_PACKAGE_PREFIX);				
				if (++x >= args.length) {
					printUsage();
					return null;
				}
				jacargs.add(args[x]);
			} else if (args[x].equals(APPNAME_SWITCH)){
				// The application name is not passed to the compiler; it only names the jar, e.g.
				// Bank gives Bank.jar.
				if (++x >= args.length) {
					printUsage();
					return null;
				}
				_appname = args[x];
			} else if (args[x].startsWith(SUPPRESS_SCOPING_RULES_SWITCH)) {
				// We will not enforce the scoping rules for JacORB generation.
				jacargs.add(JACORB_SLOPPY_NAMES);
			} else {				
				// Anything else must be an existing IDL file.
				if (args[x].endsWith(".idl")) {
					File idlFile = new File(args[x]);
					if (! idlFile.exists()) {
						String error = "File " + args[x] + " does not exist";
						logger.error("Setting IDL Arguments - " + error);
						throw new WsdlGenException(error);

					}
					jacargs.add(args[x]);		
				} else {
					printUsage();
					return null;
				}
			}			
		}
		
		if (_appname == null) {
			printUsage();
			return null;
		}
		String [] idlargs = new String[jacargs.size()];
		for (int i = 0; i < jacargs.size(); i++)
			idlargs[i] = (String) jacargs.get(i);
		
		return idlargs;		
	}


	/**
	 * Calls the IDL Compiler
	 */
	private boolean genStubs(String [] args) {
		if (DEBUG.isActive()) {
			for (int i = 0; i < args.length; i++)
				logger.debug("JacORB IDL compiler arg[" + i + "] = " + args[i]);
		}
		return (parser.compile(args));
	}


	/**
	 * This method compiles the java IDL stubs into
	 * java class files.
	 */
	private void compileStubs() {			
		// The javac task is configured once in setupCompileTarget; running the target first runs
		// its init dependency.
		_javacTask.init();
		_project.executeTarget(_compileTarget.getName());			
	}


	/**
	 * This is just used to initialize the build
	 */
	private void setupInitTarget() {		
		_initTarget = new Target();
		_initTarget.setProject(_project);
		_initTarget.setName("init");			
		_project.addTarget(_initTarget);
	}

	
	/**
	 * This method sets the targets/dependencies and info for the java compiler
	 */
	private void setupCompileTarget() {						
		_compileTarget = new Target();
		_compileTarget.setProject(_project);
		_compileTarget.setName("Compile IDL Stubs");
		// Both compile and jar depend on init, which has no tasks of its own.
		_compileTarget.addDependency(_initTarget.getName());
		
		_javacTask = (Javac) 
			_project.createTask("javac");
		_javacTask.setClasspath(_classpath);
		Path srcpath = new Path(_project, _javaDir.getAbsolutePath());
		_javacTask.setSrcdir(srcpath);
		_javacTask.setDestdir(_classDir);
		_javacTask.setOwningTarget(_compileTarget);
		_compileTarget.addTask(_javacTask);
		_project.addTarget(_compileTarget);
	}


	/**
	 * The method jars the stub files into a jar file.
	 */
	private void jarStubs() {
		String jarFilename = _appname + ".jar";		
		File jarFile = new File(_jarDir, jarFilename);
	    
	    // The jar task is configured on each call because the jar name and output directory are
	    // only known after getArgs and generateStubs have run.
	    _jarTask.init();
	    _jarTask.setOwningTarget(_jarTarget);
	    _jarTask.setJarfile(jarFile);
	    _jarTask.setBasedir(_classDir.getAbsoluteFile());
		_project.executeTarget(_jarTarget.getName());
	}


	/**
	 * This sets the information for the jar task
	 */
	private void setupJarTarget() {		
		_jarTarget = new Target();
		_jarTarget.setProject(_project);
		_jarTarget.setName("Jar up Compiled IDL Stubs");
		_jarTarget.addDependency(_initTarget.getName());

	    _jarTask = (Jar) _project.createTask("jar");
		_jarTarget.addTask(_jarTask);
		_project.addTarget(_jarTarget);
	}


	/**
	 * This method removes the tmp directory and all subdirs
	 */
	private void cleanup() {
		_project.executeTarget(_cleanupTarget.getName());		
	}


	/**
	 * This sets the delete task information 
	 */
	private void setupCleanupTarget() {		
		_cleanupTarget = new Target();
		_cleanupTarget.setProject(_project);
		_cleanupTarget.setName("cleanup");
		
		_deleteTask = (Delete) 
			_project.createTask("delete");
		_deleteTask.init();
		_deleteTask.setOwningTarget(_cleanupTarget);
	    // Deleting _tmpDir removes both the generated sources and the compiled classes.
	    _deleteTask.setDir(_tmpDir);				
		_cleanupTarget.addTask(_deleteTask);		
		_project.addTarget(_cleanupTarget);
	}
	
	private static void printUsage() {
		System.out.println("\nUsage: gen-stub -appname ApplicationName [ -IIncludeDir ] [ -DDefinition ] [ -p Prefix ] [ -suppress_scoping_rules ]  idlFile1 ... idlFileN\n");
        System.out.println("         -appname  name of the application/service");
        System.out.println("         -I        directory location of included idl files");
        System.out.println("         -D        define a variable for the idl preprocessor");
        System.out.println("         -p        prefix for all idl scopes");
        System.out.println("         -suppress_scoping_rules     don't enforce CORBA 2.3.1 IDL scoping rules   prefix for all idl scopes");
	}
	
	private boolean _verbose = false;
	
	// JacORB switches
	private static final String JACORB_OUTPUT_DIR_SWITCH = "-d";
	private static final String JACORB_PACKAGE_PREFIX = "-p";
	private static final String APPNAME_SWITCH = "-appname";
	private static final String JACORB_DEFINE_SWITCH = "-D";
	private static final String JACORB_UNDEFINE_SWITCH = "-U";
	private static final String JACORB_INCLUDE_SWITCH = "-I";
	private static final String JACORB_ALL_SWITCH = "-all";
	private static final String JACORB_SLOPPY_NAMES = "-sloppy_names";
	
	// tmp dir info
	private static final String TMP_DIR = "_tmp";
	/**
	 * Sources go to <basedir>/_tmp/ccgen and classes to <basedir>/_tmp/ccgen-class.
	 */
	private static final String TMP_JAVA_DIR = "ccgen";
	private static final String TMP_CLASS_DIR = "ccgen-class";
	
	/**
	 * ParseIDL accepts the same switch by a literal string, so the two spellings must stay in
	 * step.
	 */
	public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
}
