/*
 * Build stage that runs rmic for each class the parser marked with type rmi, after compilation in
 * the chain. Each class gets its own rmic task, with the parser's classpath and the working
 * directory as both class location and stub output.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Rmic;

public class RmigenStage extends Target
{
    Vector rmiClasses = new Vector();
    String destDir;

    JProjectParser projParser;

    RmigenStage( Project proj, JProjectParser projParser ) {
	setName("rmigen");
	setProject(proj);

	this.projParser = projParser;
    }

    public void setDestdir(String dirName)
    {
	destDir = dirName;
    }

    public String getDestdir()
    {
	return destDir;
    }

    public void addClass(String classname) {
	rmiClasses.addElement(classname);
    }

    public void execute()
	throws BuildException
    {
	Project proj = getProject();

	Enumeration e = rmiClasses.elements();
	while (e.hasMoreElements()) {
	    String rmiClassname = (String)e.nextElement();

            proj.log("Processing RMI class: " + rmiClassname, Project.MSG_INFO);

	    Rmic rmicTask = (Rmic)proj.createTask("rmic");
	    // The classpath is rebuilt from the parser for each class, keeping entry order.
	    rmicTask.setClasspath(projParser.getClasspath());
	    // destDir is the shared working directory, so compiled classes are read and stubs written
	    // in the same tree.
	    rmicTask.setSourceBase(new File(destDir));
	    rmicTask.setBase(new File(destDir));

	    rmicTask.setClassname(rmiClassname);
	    rmicTask.init();
	    rmicTask.execute();

	}
    }
}
