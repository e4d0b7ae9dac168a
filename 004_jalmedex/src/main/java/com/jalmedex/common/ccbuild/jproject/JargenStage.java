/*
 * Build stage that packs the working directory into the output jar. It uses Ant's jar task, or the
 * ejbjar task this class registers when an EJB deployment descriptor was supplied. The parser sets
 * the source directory, the jar file and the optional descriptor and manifest before the stage
 * runs.
 */
package com.jalmedex.common.ccbuild.jproject;

import com.jalmedex.common.ccbuild.ant.taskdefs.EjbJar;

import java.lang.reflect.Method;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Taskdef;

public class JargenStage extends Target {

    public static final String EJBJAR_TASKNAME = "ejbjar";
    public static final String EJBJAR_CLASSNAME =
        EjbJar.class.getName();

    /**
     * Parameter signature used to look up setDd(String) by reflection.
     */
    private static final Class[] STRING_ARGTYPE = {String.class};

    String jarFile;
    String srcDir;
    String ejbdd = null;
    String manifest = null;

    JargenStage(Project proj)
    {
	setName("jar");
	setProject(proj);

        // Registering at construction lets createTask("ejbjar") in execute resolve to the EjbJar
        // class.
        addEjbjarTaskdef(proj);
    }

    protected void addEjbjarTaskdef(Project proj)
    {
        Taskdef taskdef = (Taskdef)proj.createTask("taskdef");
        taskdef.setName(EJBJAR_TASKNAME);
        taskdef.setClassname(EJBJAR_CLASSNAME);
        taskdef.init();
        // Executed at once rather than added to the target, so the definition exists before any
        // stage runs.
        taskdef.execute();
    }

    public void setJarfile(String jarFilename)
    {
        jarFile = jarFilename;
    }

    public String getJarfile()
    {
        return jarFile;
    }

    public void setSrcdir(String srcDir)
    {
	this.srcDir = srcDir;
    }

    public String getSrcdir()
    {
	return srcDir;
    }

    public void setEjbdd(String ejbDdFilename)
    {
        ejbdd = ejbDdFilename;
    }

    public String getEjbdd()
    {
        return ejbdd;
    }

    public void setManifest(String manifestFile)
    {
	manifest = manifestFile;
    }

    public String getManifest()
    {
	return manifest;
    }

    public void execute()
	throws BuildException
    {
	Project proj = getProject();

	Jar jarTask = null; 
        // Without a descriptor, a plain jar is built.
        if ( ejbdd == null ) {
	    jarTask = (Jar) proj.createTask("jar");
	}
        else {
           jarTask = (Jar) proj.createTask("ejbjar");
	   // Check that the EjbJar task has really been created
	   // If not, use reflection to call the setDd metehod
	   // to bypass a ClassLoader mis-match
	   if( jarTask instanceof EjbJar){
               (( EjbJar) jarTask).setDd(ejbdd);
	   } else {
	      try {
	         // Looked up by name with a single String parameter; any failure in lookup or
	         // invocation becomes a BuildException that stops the build.
	         Method setDdMethod = jarTask.getClass().getMethod("setDd",STRING_ARGTYPE); 
	         setDdMethod.invoke(jarTask, new Object[] {ejbdd});
	      } catch (Exception ex ) {
	            throw new BuildException("ussing reflection to fix classloader mismatch", ex);
	      }
	    }
	}
        // Relative names for the source directory, the jar and the manifest resolve against the
        // project base directory.
        jarTask.setBasedir( proj.resolveFile(srcDir) );
        jarTask.setDestFile( proj.resolveFile(jarFile) );
        if (manifest != null) {
            jarTask.setManifest(proj.resolveFile(manifest)); 
        }
        jarTask.init();
        jarTask.execute();
    }

}
