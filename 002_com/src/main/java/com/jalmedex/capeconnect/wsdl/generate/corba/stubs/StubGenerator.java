package com.jalmedex.capeconnect.wsdl.generate.corba.stubs;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.common.ccbuild.jproject.JProjectReporter;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.Path;
import org.jacorb.idl.parser;

/**
 * Generates CORBA Java stubs from IDL files. It runs the JacORB IDL compiler into a temporary Java
 * directory, compiles that with an Ant javac task, jars the classes into
 * xmlengine/stubs/<appname>.jar and then deletes the temporary tree.
 */
public class StubGenerator
{

	private static String MODULE                        = "capeconnect.wsdl.generate.stubs.WsdlGen";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static Logger logger = LogControl.getLogger(MODULE);

    
    private File 				 	_tmpDir;
    private File 					_classDir;
    private File 					_javaDir;
    private File 					_jarDir;
    
    private String				 	_baseDir;
    private String					_outdir;
    private String					_appname;
    private JProjectReporter 		_reporter;
    private Project					_project;
    private String                  _classpath;
    
    /**
	* Constructor
	*/
    public StubGenerator()
    {
		_reporter = new JProjectReporter();
    	// _verbose is an instance field initializer, so it is already set when this body runs,
    	// even though it is declared at the end of the class.
    	_reporter.setVerbose(_verbose);   	

    	_project = new Project();
    	_project.addBuildListener(_reporter);
    	
    	
    	// The base directory is the capeconnect.home system property when set, otherwise the JVM's
    	// working directory.
    	String capeHome = System.getProperty("capeconnect.home");
    	if(capeHome != null)
    	{
    		_baseDir = new File(capeHome).getAbsolutePath();
    	}
    	else
    	{
			_baseDir     = new File(".").getAbsolutePath();
    	}
    	
    	// Ant resolves relative paths against this base directory.
    	_project.setBasedir(_baseDir);

    	_tmpDir = new File(_baseDir + File.separator + XMLENGINE_DIR + File.separator + XMLENGINE_TMP_DIR);
    	// mkdirs creates xmlengine as well as _tmp. The plain mkdir calls below need these parents
    	// to exist, so this step must come first.
    	if(_tmpDir.exists() == false) _tmpDir.mkdirs();
    	
    	_classDir = new File(_baseDir + File.separator + XMLENGINE_DIR + File.separator + XMLENGINE_TMP_DIR + File.separator + XMLENGINE_TMP_CLASS_DIR).getAbsoluteFile();
    	if(_classDir.exists() == false) _classDir.mkdir();

    	_javaDir = new File(_baseDir + File.separator + XMLENGINE_DIR + File.separator + XMLENGINE_TMP_DIR + File.separator + XMLENGINE_TMP_JAVA_DIR).getAbsoluteFile();
    	if(_javaDir.exists() == false) _javaDir.mkdir();

    	_jarDir = new File(_baseDir + File.separator + XMLENGINE_DIR + File.separator + XMLENGINE_STUBS_DIR).getAbsoluteFile();
    	if(_jarDir.exists() == false) _jarDir.mkdir();



    	// This loads Ant's default task definitions, which createTask("javac"), "jar" and "delete"
    	// depend on.
    	_project.init();

		// The generated stubs are compiled against this JVM's own classpath, so the ORB classes
		// must be on it.
		_classpath   = System.getProperty("java.class.path");
	}
    
    /**
     * main function
     *
     * @param args Command line arguments
     */
    public static void main(String [] args)
    {
    	
    	
		// The minimum call is "-appname name file.idl", which is three arguments.
		if(args.length < 3)
		{
	
			printUsage();
			return;
		}
		
	
		boolean sucess = false;
		
		try
		{
			StubGenerator sgen = new StubGenerator();
			sucess = sgen.generateStubs(args);
			
		}
		catch(Exception ex)
		{
			// Only the message is logged and the exception goes no further.
			logger.error(ex.getMessage());
		}
		if(!sucess)
		{
			System.exit(1);
		}
	}
	
	/**
	 * Returns false when an argument is not recognised or the IDL compiler reports failure.
	 * Compiling and jarring run only if the IDL compiler reports success, and the temporary tree is
	 * removed even if they throw.
	 */
	public boolean generateStubs(String [] args) throws CCException
	{
		String [] jacorbArgs = getArgs(args);
		if(jacorbArgs == null) return false;


		try
		{
            
            if ( genStubs(jacorbArgs) )
            {
                compileStubs();
                jarStubs();               
            }
            else
            {
                return false;
            }
		}
		finally
		{
			// Only the jar outlives a run; the generated sources and classes are always deleted.
			cleanup();
		}
		return true;
		
	}



    /**
     * gets args from command line and massages them into decent args for JacORB IDL parser
	 * @param args command line args
	 * @return the JacORB IDL compiler args, or null if an argument was not recognised
	*/
	private String [] getArgs(String [] args) throws CCException
	{
		
		// Gather up the IDL compilers args and any that are passed in from Java.
		ArrayList jacargs = new ArrayList();
		// The output directory is fixed here and must match the srcdir used by compileStubs.
		jacargs.add(JACORB_OUTPUT_DIR_SWITCH);
		jacargs.add(_javaDir.getAbsolutePath());

		
		// Iterate over the arguments.
		for(int x = 0; x < args.length; x++)
		{
			// Define switch
			if(args[x].startsWith(JACORB_DEFINE_SWITCH))
			{
				// -D, -U, -I and -all carry their value in the same token, e.g. -Idir, and are
				// passed through unchanged.
				jacargs.add(args[x]);
			}

			// Undefine switch
			else if(args[x].startsWith(JACORB_UNDEFINE_SWITCH))
			{
			    jacargs.add(args[x]);
			}

			// Include switch
			else if(args[x].startsWith(JACORB_INCLUDE_SWITCH))
			{
			    jacargs.add(args[x]);
			}
			
    		else if(args[x].startsWith(JACORB_ALL_SWITCH))
            {
                jacargs.add(args[x]);
            }			

			// Prefix switch
			else if(args[x].startsWith(JACORB_PACKAGE_PREFIX))
			{
				// -p takes its value from the next token, which ++x consumes. Any argument
				// beginning with -p matches this branch.
				jacargs.add(JACORB_PACKAGE_PREFIX);
				if(++x >= args.length)
				{
					printUsage();
					return null;
				}
				jacargs.add(args[x]);
			}

            // Name switch
			else if(args[x].equals(APPNAME_SWITCH))
			{
				// This must match exactly. The value names the jar and is never passed to the IDL
				// compiler.
				if(++x >= args.length)
				{
					printUsage();
					return null;
				}
				_appname=args[x];
			}
   
			
			// Turn off scoping rules switch
			else if(args[x].startsWith(SUPPRESS_SCOPING_RULES_SWITCH))
			{
				// This is passed to JacORB as -sloppy_names.
				jacargs.add(JACORB_SLOPPY_NAMES);
			}
			
			// Name of IDL file
			else if(args[x].endsWith(".idl"))
			{
				// A relative path is checked against the JVM's working directory, not _baseDir.
				File idlFile = new File(args[x]);
				if(idlFile.exists() == false)
				{
					throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "File " + args[x] + " does not exist");
				}
				jacargs.add(args[x]);
			}
			
			// Unknown switch or not IDL file
			else
			{
				// A single unrecognised argument aborts the whole run.
				printUsage();
				return null;
			}

		}
		
		if(_appname == null)
		{
			printUsage();
			return null;
		}
		
		// Convert to the array passed to the JacORB IDL compiler
		String[] idlargs = new String[jacargs.size()];	
		for(int i = 0; i < jacargs.size(); i++)
		{
		    idlargs[i] = (String)jacargs.get(i);
		}
		
		return idlargs;
	}
	
    /**
     * generate the stubs passing the necessary args to the JacORB IDL compiler
	 * @param args compiler args
	 * @return true if all ok and false if there was a problem
	*/
    private boolean genStubs(String [] args)
    {
        boolean ok = true;

	    if ( DEBUG.isActive() )
	    {

		    for ( int i = 0; i < args.length; i++ )
		    {
		
			    logger.debug("JacORB IDL compiler arg[" + i + "] = " + args[i]);
		    }
	    }	
	    ok = parser.compile(args);
	    return ok;
    } 
    
    /**
     * compile the generated java stubs to class files
	*/

    private void compileStubs()
    {
        // init target
        Target initTarget = new Target();
        initTarget.setProject(_project);
        initTarget.setName("init");

        // build target
        Target compileTarget = new Target();
        compileTarget.setProject(_project);
        compileTarget.setName("Compile IDL Stubs");
        // The "init" target has no tasks. executeTarget runs it first only because it is
        // registered below.
        compileTarget.addDependency(initTarget.getName());

        // setup javac task
        Javac javacTask = (Javac)_project.createTask("javac");
        
        // compile against the current java class path
    	Path cpath = new Path(_project, _classpath);
    	javacTask.setClasspath(cpath);

        // The compiled stubs keep debug information.
        javacTask.setDebug(true);
       
        Path srcpath = new Path(_project, _javaDir.getAbsolutePath());
        javacTask.setSrcdir(srcpath);
        
        javacTask.setDestdir(_classDir);

        // The task is initialised before it is attached to its target.
        javacTask.init();
        javacTask.setOwningTarget(compileTarget);
        compileTarget.addTask(javacTask);

        // add the targets
        _project.addTarget(initTarget);
        _project.addTarget(compileTarget);
        
        _project.executeTarget(compileTarget.getName());
    }
    
    /**
     * jar the compiled stubs
	*/
    private void jarStubs()
    {
        // getArgs refuses a run with no -appname, so _appname is set here.
        String jarFilename = _appname + ".jar";
        File jarFile = new File(_jarDir, jarFilename);
		
		// init target
		Target initTarget = new Target();
		initTarget.setProject(_project);
		initTarget.setName("init");

        // it's not the cleanest Ant' Way to use a Target to
        // configure one task only.
		Target jarTarget = new Target();
    	jarTarget.setProject(_project);
    	jarTarget.setName("Jar up Compiled IDL Stubs");
    	// jarStubs never registers its own "init" target, so it relies on compileStubs having
    	// registered one earlier on the same project.
    	jarTarget.addDependency(initTarget.getName());
        
        // setup the jar task
		Jar jarTask = (Jar)_project.createTask("jar");

        jarTask.init();
		jarTask.setOwningTarget(jarTarget);

        // .../xmlengine/stubs/<appname>.jar
        jarTask.setJarfile(jarFile);
        
        // add everything from the compiled class directory
	    jarTask.setBasedir(_classDir.getAbsoluteFile());

			
        jarTarget.addTask(jarTask);
        
		_project.addTarget(jarTarget);
		_project.executeTarget(jarTarget.getName());
    }

	/**
    * Clean up the stub generation environment
    */
	private void cleanup()
	{
		Target cleanupTarget = new Target();
		cleanupTarget.setProject(_project);
		cleanupTarget.setName("cleanup");

		
		Delete deleteTask = (Delete)_project.createTask("delete");
		deleteTask.init();
		deleteTask.setOwningTarget(cleanupTarget);
		// This removes the whole _tmp tree, including ccgen and ccgen-class. The next
		// StubGenerator recreates them.
		deleteTask.setDir(_tmpDir);

		cleanupTarget.addTask(deleteTask);
		
		_project.addTarget(cleanupTarget);
		_project.executeTarget(cleanupTarget.getName());
   	}

	/**
	 * Print out the usage message
	*/
	private static void printUsage()
	{
	
	    System.out.println("\nUsage: gen-stub -appname ApplicationName [ -IIncludeDir ] [ -DDefinition ] [ -p Prefix ] [ -suppress_scoping_rules ]  idlFile1 ... idlFileN\n");
	    System.out.println("         -appname  name of the application/service");
		System.out.println("         -I        directory location of included idl files");
		System.out.println("         -D        define a variable for the idl preprocessor");
		System.out.println("         -p        prefix for all idl scopes");
		System.out.println("         -suppress_scoping_rules     don't enforce CORBA 2.3.1 IDL scoping rules   prefix for all idl scopes");
	}
	private boolean _verbose = false;
	
     // JacORB IDL compiler options.
	private final static String JACORB_OUTPUT_DIR_SWITCH = "-d";
	/**
	 * -p is both the incoming switch and the switch handed on to JacORB.
	 */
	private final static String JACORB_PACKAGE_PREFIX     = "-p";
	private final static String APPNAME_SWITCH 		 	= "-appname";
	private final static String JACORB_DEFINE_SWITCH      = "-D";
	private final static String JACORB_UNDEFINE_SWITCH    = "-U";
	private final static String JACORB_INCLUDE_SWITCH     = "-I";
	private final static String JACORB_ALL_SWITCH 		  = "-all";
	private final static String JACORB_SLOPPY_NAMES       = "-sloppy_names";	


    private final static String XMLENGINE_DIR           = "xmlengine";
    private final static String XMLENGINE_STUBS_DIR 	= "stubs";
	private final static String XMLENGINE_TMP_DIR       = "_tmp";
	private final static String XMLENGINE_TMP_JAVA_DIR  = "ccgen";
	private final static String XMLENGINE_TMP_CLASS_DIR = "ccgen-class";
	public static final String SUPPRESS_SCOPING_RULES_SWITCH = "-suppress_scoping_rules";
}
