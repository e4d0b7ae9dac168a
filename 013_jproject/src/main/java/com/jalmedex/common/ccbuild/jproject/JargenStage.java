/*
 * Builds a jar archive as an Ant target named "jar". The constructor registers the ejbjar task
 * under its own name. When execute runs, it picks the plain jar task if no deployment descriptor
 * is set, and the ejbjar task otherwise. The descriptor, source directory, output file and
 * optional manifest are then handed to that task, with the paths resolved against the project.
 */
package com.jalmedex.common.ccbuild.jproject;

import com.jalmedex.common.ccbuild.ant.taskdefs.EjbJar;

import java.lang.reflect.Method;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Taskdef;

public class JargenStage extends Target
{
    public static final String EJBJAR_TASKNAME = "ejbjar";
    /**
     * Taken from the class literal, so the taskdef names the EjbJar class visible to this stage.
     */
    public static final String EJBJAR_CLASSNAME = EjbJar.class.getName();

    private static final Class[] STRING_ARGTYPE = {
	String.class
    };

    String jarFile;
    String srcDir;
    String ejbdd = null;
    String manifest = null;

    JargenStage(Project proj)
    {
	setName("jar");
	setProject(proj);

	// Registration must come before execute, which looks the task up by EJBJAR_TASKNAME.
	addEjbjarTaskdef(proj);
    }

    protected void addEjbjarTaskdef(Project proj)
    {
	// create the ejbjar task using the build-in taskdef
	Taskdef taskdef = (Taskdef)proj.createTask("taskdef");
	taskdef.setName(EJBJAR_TASKNAME);
	taskdef.setClassname(EJBJAR_CLASSNAME);
	taskdef.init();
	taskdef.execute();
    }


    public void setJarfile (String jarFilename)
    {
	this.jarFile = jarFilename;
    }

    public String getJarfile ()
    {
	return jarFile;
    }

    public void setSrcdir (String srcDir)
    {
	this.srcDir = srcDir;
    }

    public String getSrcdir ()
    {
	return srcDir;
    }

    public void setEjbdd (String ejbDdFilename)
    {
	this.ejbdd = ejbDdFilename;
    }

    public String getEjbdd ()
    {
	return ejbdd;
    }

    public void setManifest(String manifestFile)
    {
	this.manifest = manifestFile;
    }

    public String getManifest()
    {
	return manifest;
    }


    public void execute() throws BuildException
    {
	Project proj = getProject(); // org.apache.tools.ant.Project

	// create Jargen task (using the jar/ejbjar task)
	Jar jarTask = null;
	if (ejbdd == null) {
	    jarTask = (Jar)proj.createTask("jar");
	} else {
	    jarTask = (Jar)proj.createTask(EJBJAR_TASKNAME);

	    // This check fails if Ant loaded the task class through a different classloader, so the
	    // descriptor is then set by looking up setDd by name.
	    if (jarTask instanceof EjbJar) {

		((EjbJar)jarTask).setDd(ejbdd);

	    } else {
		// fall back to using reflection, otherwise we fail on classloader compat
		try {
		    Class jarTaskClass = jarTask.getClass();
		    Method setDdMethod = jarTaskClass.getMethod("setDd",STRING_ARGTYPE);
		    // The single String is passed through invoke's varargs as the one argument setDd
		    // takes.
		    setDdMethod.invoke(jarTask, ejbdd);
		} catch (Exception exception) {
		    throw new BuildException("ussing reflection to fix classloader mismatch", exception);
		}
	    }
	}
	jarTask.setBasedir(proj.resolveFile(srcDir));
	jarTask.setDestFile(proj.resolveFile(jarFile));

	// With no manifest set, the task keeps its own default.
	if(manifest!=null)
	    jarTask.setManifest(proj.resolveFile(manifest));

	jarTask.init(); // necessary
	jarTask.execute();
    }
}
