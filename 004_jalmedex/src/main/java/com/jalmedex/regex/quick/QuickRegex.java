/*
 * Serves a fixed set of common regular expressions with hand-written scanners instead of a general
 * engine. A static table maps each supported pattern string, character for character, to a
 * prototype instance. newInstance looks a pattern up, clones the prototype and writes the caller's
 * option bits into the copy, or returns null when the pattern is not in the table. The subclasses
 * share only the pattern string and the options int, where bit value 1 means case-insensitive and
 * bit value 2 means multiline. Each subclass scans text from startPos to endPos and returns null
 * when nothing matches.
 */
package com.jalmedex.regex.quick;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.regex.impl.DefaultRegexMatch;

import java.util.HashMap;
import java.util.Map;

public abstract class QuickRegex implements Regex, Cloneable
{
	/**
	 * Prototypes keyed by exact pattern text, filled once by the static block and only read
	 * afterwards; "[ \\t]*" and "[\\t ]*" are separate keys because lookup does no parsing.
	 */
	private static final Map quickies = new HashMap();

	static {
		quickies.put(".*", new DotStarRegex());

		// Each row pairs a pattern prefix with the one character it excludes, and both the '*' and
		// '+' forms are registered per row.
		String[][] singleNotCharPatterns = new String[][]{
			{"[^\\n]", "\n"},
			{"[^,]", ","}
		};
		for (int i = 0; i < singleNotCharPatterns.length; i++){
			String[] entry = singleNotCharPatterns[i];
			quickies.put(entry[0]+'*', new NotCharRegex(entry[0]+'*', entry[1].charAt(0), false));
			quickies.put(entry[0]+'+', new NotCharRegex(entry[0]+'+', entry[1].charAt(0), true));
		}

		String[][] multiNotCharPatterns = new String[][]{
			{"[^,\\n]", ",\n"},
			{"[^,\\n]", ",\n"}
		};
		for (int i = 0; i < multiNotCharPatterns.length; i++){
			String[] entry = multiNotCharPatterns[i];
			quickies.put(entry[0]+'*', new NotMultiCharRegex(entry[0]+'*', entry[1], false));
			quickies.put(entry[0]+'+', new NotMultiCharRegex(entry[0]+'+', entry[1], true));
		}

		// Each pattern here is stored as its own key, with no quantifier appended.
		String[][] singleCharPatterns = new String[][]{
				{"^,", ","},
				{"^\\n", "\n"}
			};
		for (int i = 0; i < singleCharPatterns.length; i++){
			String[] entry = singleCharPatterns[i];
			quickies.put(entry[0], new SingleCharRegex(entry[0], entry[1].charAt(0)));
		}


		// Pass 0 registers the plain patterns and pass 1 the same ones prefixed with '^';
		// WhitespaceRegex reads anchoring back from that prefix.
		for (int i = 0; i < 2; i++){
			boolean anchored = i == 1;
			String pattern;

			pattern = (anchored ? "^" : "") + "[\\t ]*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, false, false));
			pattern = (anchored ? "^" : "") + "[ \\t]*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, false, false));
			pattern = (anchored ? "^" : "") + "[\\t ]+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, true, false));
			pattern = (anchored ? "^" : "") + "[ \\t]+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, true, false));

			pattern = (anchored ? "^" : "") + "[^\\t ]*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, false, true));
			pattern = (anchored ? "^" : "") + "[^ \\t]*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, false, true));
			pattern = (anchored ? "^" : "") + "[^\\t ]+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, true, true));
			pattern = (anchored ? "^" : "") + "[^ \\t]+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , false, true, true));

			pattern = (anchored ? "^" : "") + "\\s*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , true, false, false));
			pattern = (anchored ? "^" : "") + "\\s+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , true, true, false));

			pattern = (anchored ? "^" : "") + "\\S*";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , true, false, true));
			pattern = (anchored ? "^" : "") + "\\S+";
			quickies.put(pattern, new WhitespaceRegex(pattern, true,  true , true, true, true));
		}
	}

	private String patternString;
	private int options;

	protected QuickRegex(String pattern){
		this(pattern, 0);
	}

	protected QuickRegex(String pattern, int options){
		this.patternString = pattern;
		this.options = options;
	}

	// option bit 2: multiline
	void setMultiline(boolean multiline){
		if (multiline) {
			options |= 2;
		} else {
			options &= ~2;
		}
	}

	// option bit 1: case insensitive
	void setCaseSensitive(boolean caseSensitive){
		if (caseSensitive) {
			options &= ~1;
		} else {
			options |= 1;
		}
	}

	/**
	 * The clone matters because setMultiline and setCaseSensitive change options, and changing the
	 * shared prototype would carry one caller's options into later lookups. Example: options 3
	 * gives isMultiLine() true and isCaseSensitive() false.
	 */
	public final static Regex newInstance(String pattern, int options) throws RegexException {
		QuickRegex quickRegex = (QuickRegex)quickies.get(pattern);
		if (quickRegex == null) return null;
		QuickRegex result = (QuickRegex)quickRegex.clone();
		result.setMultiline((options & 2) != 0);
		result.setCaseSensitive((options & 1) == 0);
		return result;
	}

	public boolean isMultiLine()
	{
		return (options & 2) != 0;
	}

	public String getPatternString()
	{
		return patternString;
	}

	public boolean isCaseSensitive()
	{
		return (options & 1) == 0 ;
	}

	public int getOptions()
	{
		return options;
	}

	public RegexMatch match(String text, int startPos)
	{
		return match(text, startPos, text.length());
	}

	public RegexMatch match(String text)
	{
		return match(text, 0, text.length());
	}

	/**
	 * Object.clone copies fields shallowly, so only options diverge from the prototype afterwards;
	 * InternalError marks a case Cloneable rules out.
	 */
	public Object clone()
	{
		try {
			return (QuickRegex)super.clone();
		} catch (CloneNotSupportedException e){
			throw new InternalError();
		}
	}

	/**
	 * Without multiline the match stops just before the first '\n', so "ab\ncd" from 0 covers
	 * 0..2; with multiline it covers the whole range.
	 */
	public static class DotStarRegex extends QuickRegex
	{
		public DotStarRegex()
		{
			super(".*", 0);
		}

		public RegexMatch match(String text, int startPos, int endPos)
		{
			if (text == null) return null;

			if (isMultiLine()) {
				return new DefaultRegexMatch(text, startPos, endPos );
			}
			for (int p = startPos; p < endPos; p++ ){
				if (text.charAt(p) == '\n') {
					return new DefaultRegexMatch(text, startPos, p );
				}
			}
			return new DefaultRegexMatch(text, startPos, endPos );
		}
	}

	public static class NotCharRegex extends QuickRegex
	{
		private final boolean oneOrMore;
		private final char notChar;


		public NotCharRegex(String pattern, char chr, boolean oneOrMore)
		{
			super(pattern, 0);
			this.oneOrMore = oneOrMore;
			this.notChar = chr;
		}

		public RegexMatch match(String text, int startPos, int endPos)
		{
			if (text == null) return null;

			// An empty range gives an empty match for '*' and null for '+', before any character
			// is read.
			if (startPos == endPos) {
				return oneOrMore ? null :  new DefaultRegexMatch("");
			}

			boolean multiline = isMultiLine();
			int p = startPos;
			// Breaking out leaves p on the stopping character, so that character is excluded;
			// running to the end leaves p at endPos.
			loop: {
				for ( ; p < endPos; p++ ){
					char chr = text.charAt(p);
					if (chr == notChar) break loop;
					if (! multiline && chr == '\n') break loop;
				}
			}

			int found = p - startPos;
			// For "[^,]+", "ab,c" from 0 yields 0..2, while ",c" gives found 0 and so null.
			if (oneOrMore && found == 0) return null;

			return new DefaultRegexMatch( text, startPos, p );
		}
	}
	
	/**
	 * Same scan as NotCharRegex, but it stops on any character of the excluded set, such as ",\n".
	 */
	public static class NotMultiCharRegex extends QuickRegex
	{
		private final boolean oneOrMore;
		private final char[] chars;

		public NotMultiCharRegex(String pattern, String charString, boolean oneOrMore)
		{
			super(pattern, 0);
			this.oneOrMore = oneOrMore;
			this.chars = new char[charString.length()];
			charString.getChars(0, chars.length, chars, 0);
		}

		public RegexMatch match(String text, int startPos, int endPos)
		{
			if (text == null) return null;

			if (startPos == endPos) {
				return oneOrMore ? null :  new DefaultRegexMatch("");
			}

			boolean multiline = isMultiLine();
			int p = startPos;
			loop: for ( ; p < endPos; p++ ){
				char chr = text.charAt(p);
				if (! multiline && chr == '\n') break loop;
				
				for (int i = chars.length; --i >= 0;){
					if (chr == chars[i]) break loop;	
				}
			}


			int found = p - startPos;
			if (oneOrMore && found == 0) return null;

			return new DefaultRegexMatch( text, startPos, p );
		}
	}
	

	/**
	 * Tests only the character at startPos without searching forward; an empty or inverted range
	 * yields null.
	 */
	public static class SingleCharRegex extends QuickRegex
	{
		final char upper, lower, chr;

		public SingleCharRegex(String pattern, char chr)
		{
			super(pattern);
			this.chr = chr;
			this.lower = Character.toLowerCase(chr);
			this.upper = Character.toUpperCase(chr);
		}

		public RegexMatch match(String text, int startPos, int endPos)
		{
			if (startPos >= endPos) return null;

			boolean match;
			// Case-insensitive mode accepts either case form of the stored character, both
			// computed once in the constructor.
			if (isCaseSensitive()) {
				match = text.charAt(startPos) == this.chr;
			} else {
				char chr = text.charAt(startPos);
				match = chr == lower || chr == upper;
			}

			return match ?
			new DefaultRegexMatch(text, startPos, startPos+1) :
			null;

		}
	}

	/**
	 * Every registered entry enables space and tab; slashN adds '\n' for the \s forms, and not
	 * inverts the test for the negated classes.
	 */
	public static class WhitespaceRegex extends QuickRegex
	{
		private boolean anchored;
		private boolean space, tab, slashN;
		private boolean oneOrMore, not;

		public WhitespaceRegex(String pattern, boolean space, boolean tab, boolean slashN, boolean oneOrMore, boolean not)
		{
			super(pattern);
			this.space = space;
			this.tab = tab;
			this.slashN = slashN;
			this.oneOrMore = oneOrMore;
			this.not = not;
			this.anchored = pattern.startsWith("^");
		}

		public RegexMatch match(String text, int startPos, int endPos)
		{
			boolean multiLine = isMultiLine();
			// An anchored pattern gets exactly one attempt, at startPos; otherwise each start up
			// to endPos is tried in turn.
			int maxPos = anchored ? startPos + 1 : endPos;
			for (; startPos < maxPos; startPos++ ){
				int len = endPos - startPos;
				if (len == 0) {
					if (oneOrMore) return null;
					return new DefaultRegexMatch("", 0, 0);
				}

				int pos = startPos;
				while (len-- > 0){
					char chr = text.charAt(pos);

					// Unless multiline is set, '\n' ends the run even for the negated classes.
					if (! multiLine && chr == '\n') break;
					boolean match =  (space && chr == ' ');
					if (! match) match = (tab && chr == '\t');
					// Because the non-multiline check above breaks first, '\n' is accepted here
					// only in multiline mode.
					if (! match) match = (slashN && chr == '\n');
					if (not) match = ! match;
					if (! match) break;

					pos++;
				}
				// A '*' pattern returns at its first start, empty or not, so only '+' patterns
				// keep scanning; "\\s+" on "ab  c" fails at 0 and 1 and matches 2..4.
				if (pos == startPos && ! oneOrMore) return new DefaultRegexMatch("", 0, 0);
				if (pos > startPos) return new DefaultRegexMatch(text, startPos, pos);
			}
			if (! oneOrMore) return new DefaultRegexMatch("", 0, 0);
			return null;
		}
	}
}
