package com.jalmedex.common.ccbuild.ant.taskdefs;

import com.jalmedex.common.ccbuild.jproject.JProjectParser;
import com.jalmedex.common.ccbuild.jproject.JProjectReporter;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task that builds a jproject file: the file is read into its own Ant project whose stages
 * (compile, jar, ...) run in order, producing destdir/name.jar.
 *
 * It runs inside an Ant build, whose properties the jproject inherits, or on its own, as
 * jproject.Main uses it. Section roots in the file are taken relative to the file's directory.
 */
public class JProject extends Task
{
    private String projfile;
    private boolean verbose = false;
    private boolean deltemp = true;
    private String destdir = ".";

    public void setProjfile(String projfile)
    {
	this.projfile = projfile;
    }

    public void setVerbose(boolean verbose)
    {
	this.verbose = verbose;
    }

    public void setDeltemp(boolean deltemp)
    {
	this.deltemp = deltemp;
    }

    public void setDestdir(String destdir)
    {
	this.destdir = destdir;
    }

    public void execute() throws BuildException
    {
	if (projfile == null) {
	    throw new BuildException("projfile attribute must be set");
	}
	Project parent = getProject();
	File projFile = resolve(parent, projfile);
	if (!projFile.exists()) {
	    throw new BuildException("project file not found : " + projFile.getAbsolutePath());
	}
	File baseDir = projFile.getParentFile();
	File destDir = resolve(parent, destdir);

	JProjectReporter reporter = new JProjectReporter();
	reporter.setVerbose(verbose);

	// IDL entries generate their Java under the project's directory, where the file's entries can
	// name it for the compile stage, with the project file's name as package prefix.
	String name = projFile.getName().replaceFirst("\\.[^.]*$", "");
	JProjectParser parser = new JProjectParser(parent, projFile, baseDir, destDir, deltemp, false, baseDir.getPath(), name);
	Project proj = parser.readProject(reporter);

	Throwable error = null;
	proj.fireBuildStarted();
	try {
	    proj.executeTarget(proj.getDefaultTarget());
	}
	catch (RuntimeException e) {
	    error = e;
	    throw e;
	}
	finally {
	    proj.fireBuildFinished(error);
	}
    }

    /** Relative names resolve against the enclosing build's basedir, or the current directory. */
    private static File resolve(Project parent, String name)
    {
	if (parent != null) {
	    return parent.resolveFile(name);
	}
	return new File(name).getAbsoluteFile().toPath().normalize().toFile();
    }
}
