/*
 * Build stage that runs JavaCC once for each registered grammar file, taking the JavaCC
 * installation directory from the javacc.home property. The parser queues files during parsing,
 * and they are processed in that order when the target runs, before IDL and Java compilation in
 * the chain.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.optional.javacc.JavaCC;

public class JavaccStage extends Target
{
    /**
     * Ant property reference, expanded against the project's properties at execution time.
     */
    private static final String javaccHomeProp = "${javacc.home}";

    Vector grammarFiles = new Vector();
    String destDir;

    JProjectParser projParser;

    JavaccStage( Project proj, JProjectParser projParser ) {
        setName("javacc-jp");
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

    public void addFilename(String grammarFilename) {
        grammarFiles.addElement(grammarFilename);
    }

    public void execute()
        throws BuildException
    {
        Project proj = getProject();

        // Resolved once per run and shared by every grammar file.
        String javaccHome = ProjectHelper.replaceProperties( proj, javaccHomeProp, proj.getProperties() );
        
        Enumeration e = grammarFiles.elements();
        while (e.hasMoreElements()) {
            String grammarFilename = (String)e.nextElement();

            proj.log( "Processing JJ grammar file: " + grammarFilename, Project.MSG_INFO );
            proj.log( "javaccHome is: " + javaccHome, Project.MSG_INFO );
            proj.log( "javaccHome is: " + javaccHome, Project.MSG_INFO );

	    // A new javacc task is created for each grammar, so settings never carry over between
	    // files.
	    JavaCC javaccTask = (JavaCC)proj.createTask("javacc");
	    javaccTask.setJavacchome( new File( javaccHome ) );
	    // Relative names resolve against the project base directory.
	    File grammarFile = proj.resolveFile( grammarFilename );
	    if ( !grammarFile.exists() ) {
		proj.log( "grammar file " + grammarFilename + " does not exist", Project.MSG_INFO );
	    }
	    javaccTask.setTarget( grammarFile );
	    // Generated sources go next to the grammar file; for example, /work/src/p/Lang.jj yields
	    // output in /work/src/p.
	    javaccTask.setOutputdirectory( grammarFile.getParentFile() );
	    javaccTask.init();
	    javaccTask.execute();
        }
    }
}
