/*
 * Ant build listener that prints build progress to a stream. Project, target and task start and
 * end markers appear only in verbose mode, and log messages are filtered by priority.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.PrintStream;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

public class JProjectReporter implements BuildListener
{
    protected PrintStream out;
    protected boolean verbose;
        
    public JProjectReporter()
    {
	// Defaults to standard output; verbose starts false.
	this(System.out);
    }

    public JProjectReporter( PrintStream out )
    {
	this.out = out;
    }

    public void setVerbose(boolean verbose) {
	this.verbose = verbose;
    }

    public void buildStarted( BuildEvent event )
    {
	if (verbose) {
            out.println( "\nProject " + event.getProject().getName() + ": -->" );
	}
    }
    
    public void buildFinished( BuildEvent event )
    {
	if (verbose) {
            out.println( "\n<-- " + event.getProject().getName() );
	}
    }

    public void targetStarted( BuildEvent event )
    {
	if (verbose) {
            out.println( "\nTarget " + event.getTarget().getName() + ": -->" );
	}
    }

    public void targetFinished( BuildEvent event )
    {
	if (verbose) {
            out.println( "\n<-- " + event.getTarget().getName() );
	}
    }

    public void taskStarted( BuildEvent event )
    {
	if (verbose) {
            out.println( "\nTask " + event.getTask().getTaskName() + ": -->" );
	}
    }

    public void taskFinished( BuildEvent event )
    {
	if (verbose) {
            out.println( "\n<-- " + event.getTask().getTaskName() );
	}
    }

    public void messageLogged( BuildEvent event )
    {
        int priority = event.getPriority();
        // Filter out messages based on priority
	if (priority < Project.MSG_VERBOSE  || verbose) 
	{
	    // Error, warning and info messages have Ant priorities below MSG_VERBOSE and always print;
	    // verbose and debug messages print only when verbose is set.
	    out.println( event.getMessage() );
	}
    }    
}
