package com.jalmedex.debug;

import com.jalmedex.logger.Logger;

/**
 * Filter which sets levels based on flag matching.
 * 
 */

public final class DebugFilter {

	static Logger logger = DebugControl.logger;

	public static final char CHAR_NOT = '!';
	public static final char CHAR_EQUAL = '=';
	public static final char CHAR_WILDCARD = '*';

	private final String filterString;
	private final boolean not;
	private final boolean wildcard;
	private final int debugLevel;
	private final String matchString;

	//------------------------------------------------------------------------	
	/** Create a DebugFilter from a string of the format: [!]<condition>[*][=<level>]
	  * e.g.
	  * 	<pkg>.<class>=4 - the flag named <pkg>.<class> will be set to level 4
	  * 
	  * !<pkg>.<class> - NOT debugging for specified class name(s)
	  * 
	  */
	public DebugFilter(String filterString) throws IllegalArgumentException {
		// A null or blank string is rejected. The stored string is trimmed.
		if (filterString == null
			|| (filterString = filterString.trim()).length() == 0) {
			throw new IllegalArgumentException("filterString cannot be empty");
		}
		this.filterString = filterString;

		boolean not = (filterString.charAt(0) == '!');
		/* determine the search string, wildcard flag and debug level */
		int start = not ? 1 : 0;
		int end = filterString.length() - 1;
		String debugStr = "TRUE"; // defaults
		int index = filterString.indexOf(CHAR_EQUAL);
		// Only the first '=' counts, and only past position 0, so a leading '=' becomes part of
		// the match string.
		if (index > 0) {
			// must come after not
			debugStr = filterString.substring(index + 1);
			end = index - 1; // skip equal char
		}

		// '!' forces level 0 whatever follows '='. Without '=', the level comes from "TRUE", which
		// is 9.
		int debugLevel = not
			? 0
			: DebugControl.parseDebugLevel(filterString, debugStr);
		// '*' is a wildcard only as the last character before '=' or at the end. Example:
		// "com.foo.*=3" gives match "com.foo.", wildcard true, level 3.
		boolean wildcard = filterString.charAt(end) == CHAR_WILDCARD;
		end -= wildcard ? 1 : 0;

		String matchString = filterString.substring(start, end + 1); // inclusive

		/* helpers */
		this.not = not;
		this.debugLevel = debugLevel;
		this.wildcard = wildcard;
		this.matchString = matchString;

		if (logger.isDebugEnabled()) {
			logger.debug("DebugFilter created as: " + this);
		}
	}

	//------------------------------------------------------------------------	
	/** Compare the specified debug name against this filter.
	  * If matched then the debug level is returned.
	  * if not matchet then -1 is returned.
	  */
	public int getLevelFor(String name) {
		// A wildcard filter matches by prefix; any other filter needs the exact name.
		boolean match =
			(!wildcard && matchString.equals(name))
				|| (wildcard && name.startsWith(matchString));

		return match ? debugLevel : -1;
	}
	//------------------------------------------------------------------------
	public String toString() {
		return "DebugFilter[filterString="
			+ filterString
			+ ", matchString="
			+ matchString
			+ ", level="
			+ debugLevel
			+ ", wildcard="
			+ wildcard
			+ ", not="
			+ not
			+ "]";
	}
}
