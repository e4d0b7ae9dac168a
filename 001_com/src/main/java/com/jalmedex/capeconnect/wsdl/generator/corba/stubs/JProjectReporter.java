/*
 * Forwards Ant build events to a Logger. Each start and finish callback writes an info-level
 * marker only when verbose is set. Every callback, verbose or not, logs at error level the message
 * of any exception the event carries. messageLogged passes through messages whose priority is
 * numerically below Project.MSG_VERBOSE, which are Ant's error, warning and info levels, and drops
 * verbose and debug output.
 */
package com.jalmedex.capeconnect.wsdl.generator.corba.stubs;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

public
class JProjectReporter implements BuildListener {

	public JProjectReporter() {
		// Falls back to the shared logger created for the StubGenerator module name.
		this(defaultLogger);
	}

	public JProjectReporter(Logger logger){
		this.logger = logger;
	}

	/**
	 * Affects only the start and finish markers; exception logging and messageLogged ignore it.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void buildStarted(BuildEvent event) {
		if (verbose) {
			logger.info("\nProject " + event.getProject().getName() + ": -->");
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void buildFinished(BuildEvent event) {
		if (verbose) {
			logger.info("\n<-- " + event.getProject().getName());
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void targetStarted(BuildEvent event) {
		if (verbose) {
			logger.info("\nTarget " + event.getTarget().getName() + ": -->");
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void targetFinished(BuildEvent event) {
		if (verbose) {
			logger.info("\n<-- " + event.getTarget().getName());
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void taskStarted(BuildEvent event) {
		if (verbose) {
			logger.info("\nTask " + event.getTask().getTaskName() + ": -->");
		}
	
		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void taskFinished(BuildEvent event) {
		if (verbose) {
			logger.info("\n<-- " + event.getTask().getTaskName());
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}

	public void messageLogged(BuildEvent event) {
		int priority = event.getPriority();

		// Example: a warning at MSG_WARN (1) is logged, while output at MSG_VERBOSE (3) or
		// MSG_DEBUG (4) is dropped.
		if (priority < Project.MSG_VERBOSE) {
			logger.info(event.getMessage());
		}

		java.lang.Throwable t = event.getException();
		if (t != null) {
			logger.error(t.getMessage());
		}
	}
	
	/**
	 * Defaults to false, so a new reporter writes no start or finish markers until
	 * setVerbose(true) is called.
	 */
	protected boolean verbose;

	private Logger logger;
	private static String MODULE = "StubGenerator";
	private static Logger defaultLogger = LogControl.getLogger(MODULE);
}
