package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.Taskdef;
import org.apache.tools.ant.types.Path;

/**
 * Ant target named "compile" that passes only out-of-date sources to a Javac task registered under
 * COMPILE_TASKNAME.
 */
public class CompileStage extends Target
{
    public static final String COMPILE_TASKNAME = "jproject-javac";
    public static String COMPILE_CLASSNAME;
    private boolean deprecation = false;
    /**
     * Parameter types for looking up setCompileList(String[]) by reflection when the created task
     * is not seen as a Compiler.
     */
    private static final Class[] STRINGARRAY_ARGTYPE = {
	String[].class
    };

    JProjectParser projParser;

    /** Files to compile */
    Vector filelist = new Vector();

    /** Destination for classfiles */
    File destDir;

    CompileStage(Project proj, JProjectParser projParser)
    { //org.apache.tools.ant.Project
	setName("compile");
	setProject(proj);

	this.projParser = projParser;
	

	// setup the class name for the compiler task
	try {
	    // Static, so every new stage overwrites it; getName gives the binary name of the nested
	    // class, with the '$'.
	    COMPILE_CLASSNAME = Compiler.class.getName();
	} catch (Throwable th) {
	    // The compiler class could not be resolved - 
	    // Fallback to known value
	    System.err.println("Error initilising Jproject Compiler: "+th);
	    th.printStackTrace(System.err);
	    COMPILE_CLASSNAME = "UNKNOWN";
	}

	// Must run before execute, which creates the compile task by COMPILE_TASKNAME.
	addCompilerTaskdef(proj);
    }
    
    /**
     * Maps COMPILE_TASKNAME to COMPILE_CLASSNAME in the project, so later createTask calls may
     * load Compiler through a different classloader than this class.
     */
    protected void addCompilerTaskdef(Project proj)
    {
	// create the compile task using the build-in taskdef
	Taskdef taskdef = (Taskdef)proj.createTask("taskdef");
	taskdef.setName(COMPILE_TASKNAME);
	taskdef.setClassname(COMPILE_CLASSNAME);
	taskdef.init();
	taskdef.execute();
    }

    public void setDestdir (String dirName)
    {
	Project proj = getProject(); // org.apache.tools.ant.Project
	destDir = proj.resolveFile(dirName);
    }

    public String getDestdir()
    {
	return destDir.getAbsolutePath();
    }


    public void addFile(FileEntry fileEntry)
    {
	filelist.addElement(fileEntry);
    }

    /**
     * Returns absolute paths of existing sources whose class file is older, in the order they were
     * added. Relative entries resolve against the project base dir, and missing sources are logged
     * and skipped.
     */
    protected String[] makeFileList()
    {
	Project proj = getProject(); // org.apache.tools.ant.Project
	File projBaseDir = proj.getBaseDir();
	String projbase = projBaseDir.getAbsolutePath();

	Vector filesToCompile = new Vector();

	Enumeration e = filelist.elements();
	while (e.hasMoreElements()) {
	    FileEntry fileEntry = (FileEntry)e.nextElement();

	    // is this a relative or an absolute file
	    File srcFile;
	    if (fileEntry.isAbsolute()) {
		srcFile = new File(fileEntry.getFullFilename());
	    } else {
		srcFile = new File(projbase + File.separator + fileEntry.getFullFilename());
	    }

	    // check that the srcFile exists
	    if (!srcFile.exists()) {
		// skip file
		proj.log("WARNING: File "+fileEntry.getFullFilename() + " does not exist", Project.MSG_WARN);
		continue;
	    }


	    // check if recompilation is required ?
	    File destFile = new File(fileEntry.getClassFilename(destDir));

	    // use difference of modified times as test for recompilation
	    boolean srcNewer = destFile.lastModified() < srcFile.lastModified();
	    proj.log("srcFile="+srcFile+",mod="+srcFile.lastModified()+" destFile="+destFile+",mod="+destFile.lastModified()+" src.newer="+srcNewer, Project.MSG_VERBOSE);
	    // A missing class file has lastModified 0, so its source is always compiled; equal times
	    // (both 5000, say) do not trigger a recompile.
	    if (srcNewer) {
		filesToCompile.addElement(srcFile.getAbsolutePath());
	    }
	}

	String[] files = new String[filesToCompile.size()];
	for (int i=0; i<filesToCompile.size(); i++) {
	    files[i] = (String)filesToCompile.elementAt(i);
	}
	return files;
    }

    public void setDeprecation(boolean deprecation)
    {
	this.deprecation = deprecation;
    }

    public void execute() throws BuildException
    {
	Project proj = getProject(); // org.apache.tools.ant.Project
	Path classpath = projParser.getClasspath();

	String[] compileFileList = makeFileList();
	// With nothing out of date, no task is created and the destination is left untouched.
	if (compileFileList.length > 0) {

	    // create the compile task using the registered taskdef
	    Javac compile = (Javac)proj.createTask(COMPILE_TASKNAME);

	    //  compile.setSrcdir() - not used but required by javac Task 
	    //  We set includes and files ... so no real srcdir
	    compile.setClasspath(classpath);
	    compile.setDebug(true);
	    compile.setDeprecation(deprecation);
	    // Javac needs a srcdir and includes to pass its checks; Compiler's empty scanDir keeps
	    // this scan from adding any files.
	    compile.setSrcdir(new Path(proj, proj.getBaseDir().getAbsolutePath())); //required by Javac Task even  when we don't want to use it
	    compile.setIncludes("**/*.java"); // required by compile task 
	    compile.setDestdir(destDir);

	    
	    // when the task is our Compiler class we can call the method directly
	    if (compile instanceof Compiler) {

		((Compiler)compile).setCompileList(compileFileList);

	    } else {
		// Otherwise we have a classloader mismatch problem and can just try calling 
		// the method using reflection
		try {
		    // Reached when Compiler was loaded by another classloader, so instanceof fails
		    // although the method exists.
		    Class compileClass = compile.getClass();
		    Method setCompileListMethod = compileClass.getMethod("setCompileList", STRINGARRAY_ARGTYPE);
		    // The array is wrapped so it is passed as the single String[] argument rather than
		    // spread as varargs.
		    setCompileListMethod.invoke(compile, new Object[] {compileFileList});
		} catch (Exception exception) {
		    throw new BuildException("reflection failed to overcome Compiler classloaders mismatch with clean build", exception);
		}
            }
	    compile.init(); // nescessary
	    proj.log("Compiling", Project.MSG_VERBOSE);
	    compile.execute();
	} else {
	    proj.log("- No files require recompilation", Project.MSG_INFO);
	}
    }

    /** Compiler task used by the compile stage.
     * This class is very basic it simply delegates into Javac
     * for all compilation issues, but compiles the explicit list of files
     * given to setCompileList instead of scanning the source directory.
     */
    public static class Compiler extends Javac
    {
	String basedir;
    
	public void setBasedir(String dirName)
	{
	    basedir = dirName;
	}

	public String getBasedir()
	{
	    return basedir;
	}
	
	/**
	 * A null list keeps any previous compileList. Each name becomes a File in Javac's compileList,
	 * which the empty scanDir and resetFileLists leave as the only input.
	 */
	public void setCompileList(String[] compileFiles)
	{
	    if (compileFiles == null) {
		System.err.println("WARNING: Null list supplied to setCompileList");
		return;
	    }
	    compileList = new File[compileFiles.length]; 
	    for (int i=0; i<compileFiles.length; i++) {
		compileList[i] = new File(compileFiles[i]);
	    }
	}


	/** Override this method because we are not compiling files from this location */
	protected void scanDir(File srcDir, File destDir, String[] files) { }

	/**  Override this method because we use setCompileList for this */
	protected void resetFileLists() { }

	/**
	 * Only adds a verbose log line around the inherited scanner.
	 */
	protected DirectoryScanner getDirectoryScanner(File baseDir)
	{
	    log("Compiler.getDirectoryScanner(baseDir="+baseDir+")", Project.MSG_VERBOSE);
	    return super.getDirectoryScanner(baseDir);
	}
    }
}
