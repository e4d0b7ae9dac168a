/*
 * Receives Ant build events and writes them to a Logger. The verbose flag only controls the start
 * and finish progress lines for projects, targets and tasks. Every handler logs the message of any
 * exception attached to its event as an error, whether or not verbose is set. Build messages go
 * through messageLogged, which keeps only those more urgent than Ant's verbose level.
 */
package com.jalmedex.capeconnect.wsdl.generator.corba.stubs;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

// Forwards Ant build events to the logger.
public class JProjectReporter implements BuildListener {
		
		private static String compname = "StubGenerator";
		private static final DebugFlag DEBUG = DebugControl.getDebugFlag(compname);
		/**
		 * Shared by every reporter built with the no-argument constructor.
		 */
		private static Logger defaultLogger  = LogControl.getLogger(compname);
		

		public JProjectReporter() {
			this(defaultLogger);
		}
	
		public JProjectReporter(Logger l) {
			logger = l;		
		}


		// turns the progress messages for projects, targets and tasks on or off
		public void setVerbose(boolean on) {
			verbose = on;
		}

		public void buildStarted(BuildEvent e) {
			if (verbose)
				logger.info("\nProject " + e.getProject().getName() + ": -->");
			// Checked apart from verbose, so build failures are still reported when progress
			// output is off.
			Throwable t = e.getException();
			if (t != null)
				 logger.error(t.getMessage());
		}

		public void buildFinished(BuildEvent e) {
			if (verbose)
				logger.info("\n<-- " + e.getProject().getName());
			Throwable t = e.getException();
			if (t != null)
				logger.error(t.getMessage());
		}

		public void targetStarted(BuildEvent e) {
			if (verbose)
				logger.info("\nTarget " + e.getTarget().getName() + ": -->");
			Throwable t = e.getException();
			if (t != null)
				logger.error(t.getMessage());
		}

		public void targetFinished(BuildEvent e) {
			if (verbose)
				logger.info("\n<-- " + e.getTarget().getName());
			Throwable t = e.getException();
 			if (t != null)
 				logger.error(t.getMessage());
		}

		public void taskStarted(BuildEvent e) {
			if (verbose)
				logger.info("\nTask " + e.getTask().getTaskName() + ": -->");
			Throwable t = e.getException();
			if (t != null)
				logger.error(t.getMessage());
		}

		public void taskFinished(BuildEvent e) {
			if (verbose)
				logger.info("\n<-- " + e.getTask().getTaskName());
			Throwable t = e.getException();
			if (t != null)
				logger.error(t.getMessage());
		}

		public void messageLogged(BuildEvent e) {
			int 			priority 	= e.getPriority();
			// Lower numbers are more urgent in Ant, so error, warning and info messages (0 to 2)
			// pass, while verbose (3) and debug (4) are dropped.
			if (priority < Project.MSG_VERBOSE) {
				logger.info(e.getMessage());
			}

			Throwable t = e.getException();
			if (t != null) 
				 logger.error(t.getMessage());
		}
	
		/**
		 * Starts false, so progress lines stay off until setVerbose(true) is called.
		 */
		protected boolean verbose;
		private Logger logger;
	}
