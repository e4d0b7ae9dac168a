package com.jalmedex.debug;

import com.jalmedex.logger.LogControl;

/**
 * A Flag for a guarding statements of a group: typically all related to the same functionality
 * Needs a name to enable the creation from one particular entity.
 * 
 */

public final class DebugFlag {
	/**
	 * A new flag starts at level 0 and inactive, and the logger is not touched until setDebugLevel
	 * is called.
	 */
	private int debugLevel = 0;
	/**
	 * Cached so that isActive() is a plain field read on the guarded path.
	 */
	private boolean isActive;
	private final String name;
	private boolean isExplicit;

	//------------------------------------------------------------------------    
	/** Creates a DebugFlag with the given name; flags are normally obtained
	  * through DebugControl.
	  */
	DebugFlag(String name) {
		this.name = name;

	}

	//------------------------------------------------------------------------	
	public String getName() {
		return this.name;
	}
	//------------------------------------------------------------------------    
	/* Sets the level; the flag is active for any level above 0, and the
	 * logger of the same name is updated to match.
	 */
	public synchronized void setDebugLevel(int level) {
		debugLevel = level;
		// Only levels above 0 are active; zero and negative levels are inactive.
		isActive = (debugLevel > 0 ? true : false);

		// Every level change is pushed to the logger of the same name, so its debug setting
		// follows this flag.
		matchLoggerOfTheSameName();
	}
	//------------------------------------------------------------------------
	/** Return the currently set level for this DebugFlag */
	public int getDebugLevel() {
		return this.debugLevel;
	}
	//------------------------------------------------------------------------        
	/** Checks the current level for this DebugFlag to see if it is active or not - so that
	  * a check can be made in the calling method for a quick execution path.
	  * @return		returns a boolean true/false than can be used as a condition for execution.
	  */
	public boolean isActive() {
		return this.isActive;
	}
	//------------------------------------------------------------------------
	/**
	 * Flag for explicit level setting
	 */
	public void setExplicit(boolean explicit) {
		// DebugControl.applyFilters leaves explicit flags unchanged.
		this.isExplicit = explicit;
	}

	//------------------------------------------------------------------------
	public boolean isExplicit() {
		return this.isExplicit;
	}
	//------------------------------------------------------------------------        
	/** This print-out is for the user to understand the information behind the DebugFlag
	  */
	public String toString() {
		return "DebugFlag(" + name + ")=" + debugLevel;
	}

	//------------------------------------------------------------------------
	/** Make sure the logger of the same name is aware of our updated status.
	 * this allows getLogger(this.getName()).isDebugEnabled() == this.isActive
	 */
	public void matchLoggerOfTheSameName() {
		LogControl.getLogger(name).setDebugEnabled(isActive);
	}

}
