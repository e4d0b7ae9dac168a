/*
 * Ant target named compile that recompiles only those Java files of a jproject whose class file is
 * missing or older than the source. The constructor registers the nested Compiler subclass of
 * Javac under the task name jproject-javac. execute then builds the stale-file list with
 * makeFileList, creates that task and hands it the list directly; Compiler's no-op scanDir and
 * resetFileLists keep Javac from replacing that list with a directory scan. Entries come in
 * through addFile, the destination through setDestdir, and the classpath from the JProjectParser
 * given at construction.
 */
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

public class CompileStage extends Target
{
    public static final String COMPILE_TASKNAME = "jproject-javac";
    public static String COMPILE_CLASSNAME;
    /**
     * The String[] class, looked up by its JVM name, is the parameter type used in execute to find
     * setCompileList by reflection.
     */
    private static final Class[] STRINGARRAY_ARGTYPE = {(CompileStage.stringArrayClass == null)? (CompileStage.stringArrayClass=classForName("[Ljava.lang.String;")) : CompileStage.stringArrayClass};

    private boolean deprecation = false;

    Vector filelist = new Vector();
    File destDir;
    JProjectParser projParser; // to get external classpath elements

    static Class stringArrayClass;
    static Class compilerClass;

    /*
     * needs a link back to the parser for classpath handling
     */
    CompileStage(Project proj, JProjectParser projParser)
    {
        setName("compile");
        setProject(proj);
        this.projParser = projParser;
        try {
            // COMPILE_CLASSNAME is static but set on each construction. If the nested class cannot
            // be loaded, the error is printed instead of thrown and the name becomes UNKNOWN.
            COMPILE_CLASSNAME = ((compilerClass == null)?
                                 (compilerClass=classForName(
                                     "com.jalmedex.common.ccbuild.jproject.CompileStage$Compiler"
                                 )) :
                                 compilerClass
            ).getName();
        } catch (Throwable th) {
            System.err.println("Error initilising Jproject Compiler: " + th);
            th.printStackTrace(System.err);
            COMPILE_CLASSNAME = "UNKNOWN";
        }
        addCompilerTaskdef(proj);
    }

    protected void addCompilerTaskdef(Project proj)
    {
        // Defines the task name through Ant's own taskdef task, so that execute can later create
        // Compiler instances by that name.
        Taskdef taskdef = (Taskdef)proj.createTask("taskdef");
        taskdef.setName(COMPILE_TASKNAME);
        taskdef.setClassname(COMPILE_CLASSNAME);
        taskdef.init();
        taskdef.execute();
    }

    public void setDestdir(String dirName)
    {
        Project proj = getProject();
        // A relative name is resolved against the project's base directory.
        destDir = proj.resolveFile(dirName);
    }

    public String getDestdir()
    {
        return destDir.getAbsolutePath();
    }

    /**
     * Add an entry to be included in the compile
     */
    public void addFile(FileEntry fileEntry)
    {
        filelist.addElement(fileEntry);
    }

    /**
     * Make array of filenames (absolute)
     */
    protected String[] makeFileList()
    {
        Project proj = getProject();

        File projBaseDir = proj.getBaseDir();
        String projbase = projBaseDir.getAbsolutePath();

        Vector filesToCompile = new Vector();

        // scan list of files
        for(Enumeration e = filelist.elements(); e.hasMoreElements();)
        {
            FileEntry fileEntry = (FileEntry)e.nextElement();

            File srcFile;
            if(fileEntry.isAbsolute())
            {
                srcFile = new File(fileEntry.getFullFilename());
            }
            else
            {
                // Relative entries are placed under the project base: projbase /p, base src and
                // filename com/A.java give /p/src/com/A.java.
                srcFile = new File(projbase+File.separator+fileEntry.getFullFilename());
            }
            if(!srcFile.exists())
            {
                proj.log("WARNING: File "+fileEntry.getFullFilename()+" does not exist", Project.MSG_WARN);
                continue;
            }

            // For destDir /p/classes and filename com/A.java, the class file checked is
            // /p/classes/com/A.class.
            File destFile = new File(fileEntry.getClassFilename(destDir));

            // A class file that does not exist reports lastModified 0, so any existing source with
            // a later timestamp is compiled. An equal timestamp counts as up to date.
            boolean srcNewer = (destFile.lastModified() < srcFile.lastModified());

            proj.log("srcFile="+srcFile+",mod="+srcFile.lastModified()+
                     " destFile="+destFile+",mod="+destFile.lastModified()+
                     " src.newer="+srcNewer, Project.MSG_VERBOSE);

            if(srcNewer)
            {
                filesToCompile.addElement(srcFile.getAbsolutePath());
            }
        }

        String[] files = new String[filesToCompile.size()];
        for(int i=0;i<filesToCompile.size();i++)
        {
            files[i] = (String)filesToCompile.elementAt(i);
        }
        return files;
    }

    /**
     * Sets whether deprecation warnings are reported.
     */
    public void setDeprecation(boolean deprecation) {
        this.deprecation = deprecation;
    }

    public void execute() throws BuildException
    {
        Project proj = getProject();

        Path classpath = projParser.getClasspath();

        String[] compileFileList = makeFileList();
        // When nothing is stale, no Javac task is created at all.
        if(compileFileList.length > 0)
        {
            // configure task AND CLASSNAME
            //
            Javac javacTask = (Javac)proj.createTask(COMPILE_TASKNAME);
            javacTask.setClasspath(classpath);
            javacTask.setDebug(true);
            javacTask.setDeprecation(deprecation);
            // The source directory is the project base. The explicit list, not the include
            // pattern, decides which files Compiler builds, because its scanDir does nothing.
            javacTask.setSrcdir(new Path(proj, proj.getBaseDir().getAbsolutePath()));
            javacTask.setIncludes("**/*.java");
            javacTask.setDestdir(destDir);
            // The direct call is used when the created task is this Compiler class. When the task
            // came from another class loader, instanceof fails, so the method is found by name and
            // invoked through reflection; any failure there aborts the build.
            if (javacTask instanceof Compiler) {
                ((Compiler)javacTask).setCompileList(compileFileList);
            } else {
                // on a clean build, we are getting the wrong classes out of classloaders!
                try {
                    Method _setCompileListMethod = javacTask.getClass().getMethod("setCompileList", STRINGARRAY_ARGTYPE);
                    _setCompileListMethod.invoke(javacTask, new Object[]{compileFileList});
                } catch (Exception anException) {
                    throw new org.apache.tools.ant.BuildException("reflection failed to overcome Compiler classloaders mismatch with clean build", anException);
                }
            }
            javacTask.init();
            proj.log("Compiling", Project.MSG_VERBOSE);
            javacTask.execute();
        }
        else
        {
            proj.log("- No files require recompilation", Project.MSG_INFO);
        }
    }
    /**
     * Turns a missing class into NoClassDefFoundError, an Error rather than a checked exception,
     * which the constructor's Throwable handler catches.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    public static class Compiler extends Javac {
        String basedir;

        public void setBasedir(String dirName) {
            basedir = dirName;
        }

        public String getBasedir() {
            return basedir;
        }

        public void setCompileList(String[] compileFiles){
            if (compileFiles == null){
                System.err.println("WARNING: Null list supplied to setCompileList");
                return;
            }

            // Fills Javac's compileList field directly, with one File per absolute path. A null
            // argument only prints a warning and leaves the existing list unchanged.
            compileList = new File[compileFiles.length];
            for (int i = 0; i < compileFiles.length; i++){
                compileList[i] = new File(compileFiles[i]);
            }
        }

        protected void resetFileLists()
        {
            // no-op: the compile list is set explicitly
        }


        protected void scanDir(File srcDir, File destDir, String[] files)
        {
            // no-op: the compile list is set explicitly
        }

        protected DirectoryScanner getDirectoryScanner(File baseDir)
        {
            log("Compiler.getDirectoryScanner(baseDir=" +baseDir+")", Project.MSG_VERBOSE);

            return super.getDirectoryScanner(baseDir);
        }
    }

}
