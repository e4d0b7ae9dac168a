package com.jalmedex.common.ccbuild.ant.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.types.ZipFileSet;

/**
 * Jar task for EJB jars: the deployment descriptor given by the dd attribute is stored as
 * META-INF/ejb-jar.xml, whatever its file name.
 */
public class EjbJar extends Jar
{
    public static final String EJB_DD_PATH = "META-INF/ejb-jar.xml";

    private File dd;

    public void setDd(String dd)
    {
	this.dd = getProject().resolveFile(dd);
    }

    public void execute() throws BuildException
    {
	if (dd != null) {
	    if (!dd.isFile()) {
		throw new BuildException("EJB deployment descriptor " + dd + " does not exist");
	    }
	    ZipFileSet ddSet = new ZipFileSet();
	    ddSet.setProject(getProject());
	    ddSet.setFile(dd);
	    ddSet.setFullpath(EJB_DD_PATH);
	    addZipfileset(ddSet);
	}
	super.execute();
    }
}
