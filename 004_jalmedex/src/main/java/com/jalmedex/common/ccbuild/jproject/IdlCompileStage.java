/*
 * Defines an Ant target that runs an IDL compiler once for each queued IDL file. Callers set the
 * output root and the package, then queue filenames with addFilename. When the target runs,
 * execute reads the compiler class and classpath from the idl.class and idl.classpath properties.
 * It then starts one java task per file, in the order the files were added. The build stops with a
 * BuildException at the first file that does not exist.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Java;

public class IdlCompileStage extends Target
{
    private static final String idlClassProp = "${idl.class}";
    private static final String idlClasspathProp = "${idl.classpath}";

    Vector idlFiles = new Vector();
    String destDir;
    String idlGenRoot;
    String idlGenPackage;

    JProjectParser projParser; // to get external classpath elements

    IdlCompileStage(Project proj, JProjectParser projParser)
    {
        // The target is registered under the name idlcompile.
        setName("idlcompile");
        setProject(proj);
        this.projParser = projParser;
    }

    public void setIdlGenRoot(String idlGenRoot)
    {
        this.idlGenRoot = idlGenRoot;
    }

    public void setIdlGenPackage(String idlGenPackage)
    {
        this.idlGenPackage = idlGenPackage;
    }

    public void setDestdir(String dirName)
    {
        destDir = dirName;
    }

    public String getDestdir()
    {
        return destDir;
    }

    /**
     * Add an idl filename to be processed
     */
    public void addFilename(String idlFilename)
    {
        idlFiles.addElement(idlFilename);
    }

    public void execute() throws BuildException
    {
        Project proj = getProject();

        // get IDL classname and classpath
        //
        String idlClassname = ProjectHelper.replaceProperties(proj, idlClassProp, proj.getProperties());
        // Both properties are expanded once, before the loop, so every file is compiled with the
        // same class and classpath.
        String idlClasspath = ProjectHelper.replaceProperties(proj, idlClasspathProp, proj.getProperties());


        // do each IDL file in turn
        //
        for(Enumeration entries = idlFiles.elements();entries.hasMoreElements();)
        {
            String idlFilename = (String)entries.nextElement();

            // check IDL filename exists
            File idlFile = proj.resolveFile(idlFilename);
            // resolveFile resolves a relative name against the project base directory; files
            // earlier in the queue have already been compiled when this throws.
            if(!idlFile.exists())
            {
                proj.log("idl file "+idlFilename+" does not exist", Project.MSG_INFO);
                throw new BuildException("idl file "+idlFilename+" does not exist");
            }

            proj.log("Processing IDL file: "+idlFilename, Project.MSG_INFO);
            proj.log("IDL class name is: "+idlClassname, Project.MSG_INFO);
            proj.log("IDL classpath is: "+idlClasspath, Project.MSG_INFO);

            // now make it a java call for the IDL compiler
            Java javaTask = (Java)proj.createTask("java");
            javaTask.setClassname(idlClassname);
            // For example, root gen, package com.x and file a.idl give the arguments -d gen -p
            // com.x a.idl.
            javaTask.setArgs("-d "+idlGenRoot+" -p "+idlGenPackage+" "+idlFilename);

            // The classpath goes in as a JVM argument, which only takes effect because the task
            // forks a new JVM.
            javaTask.setJvmargs("-classpath "+idlClasspath);

            // run the IDL compiler in a separate JVM
            javaTask.setFork(true);

            javaTask.init();
            javaTask.execute();

        }
    }
}
