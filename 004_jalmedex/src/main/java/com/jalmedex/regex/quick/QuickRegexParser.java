/*
 * Parses a small regex subset into a RootRegex holding a flat list of matchers. parse reads one
 * character at a time, buffering plain characters and turning each special character into a
 * matcher. Quantifiers take the previous matcher back out of the root and wrap it. Groups,
 * alternation, '$' and ranged counts raise RegexException, and any other exception during parsing
 * is rewrapped as one.
 */
package com.jalmedex.regex.quick;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.quick.matchers.CharClassMatcher;
import com.jalmedex.regex.quick.matchers.CountedRepetitionMatcher;
import com.jalmedex.regex.quick.matchers.DotMatcher;
import com.jalmedex.regex.quick.matchers.LiteralMatcher;
import com.jalmedex.regex.quick.matchers.OneOrMoreMatcher;
import com.jalmedex.regex.quick.matchers.SingleCharMatcher;
import com.jalmedex.regex.quick.matchers.ZeroOrMoreMatcher;
import com.jalmedex.regex.quick.matchers.ZeroOrOneMatcher;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/*
IMPLEMENTED:
    [x]	matches x
    +	one or more
    *	zero or more
    {x}	x times
    .	matches any character
    ^	match at the beginning

    support of escaped characters:
	\n\r\t\f\\

MISSING:
    |	or
    {x,y}	match count from x to y
*/

public class QuickRegexParser {

	public QuickRegex parse(String pattern) throws RegexException {
		// A null or empty pattern yields null rather than a regex.
		if (pattern == null || pattern.length() == 0) return null;

		Reader reader = new PushbackReader(new StringReader(pattern), 4 );
		try {
			int chr = reader.read();
			RootRegex root;
			// A leading '^' only sets anchoring on the root and adds no matcher.
			if (chr == '^'){
				root = new RootRegex(pattern, true);
				chr = reader.read();
			} else {
				root = new RootRegex(pattern, false);
			}
			StringBuffer buff = new StringBuffer(128);
			RegexMatcher matcher;
			boolean matchLengthFixed = true;

			while (chr != -1){
				matcher = null;
				// Before a quantifier the buffer is flushed with its last character split off; for
				// "ab+" this appends LiteralMatcher "a" and SingleCharMatcher 'b', so '+' wraps
				// only 'b'.
				if (buff.length() > 0 && "+*{?".indexOf(chr) >= 0){
					appendLiteral(root, buff, true);
				}
				switch (chr){
					case '+':
						// On an empty root, as with "+x", removeLastMatcher throws, and the catch
						// below turns that into RegexException.
						matcher = new OneOrMoreMatcher(root.removeLastMatcher());
						break;
					case '*':
						matcher = new ZeroOrMoreMatcher(root.removeLastMatcher());
						break;
					case '(':
						matchLengthFixed = false;
						throw new RegexException("grouping '(' not yet supported");
					case '\\':
						matcher = parseBackSlash(reader);
						break;
					case '[':
						matcher = parseCharClass(reader);
						break;
					case '{':
						matcher = root.removeLastMatcher();
						matcher = parseCountedRepetition(reader, matcher);
						break;
					case '?':
						matcher = new ZeroOrOneMatcher(root.removeLastMatcher());
						break;
					case '.':
						matcher = new DotMatcher();
						break;
					case '|':
					case ')':
						throw new RegexException("alternation '|' and groups not yet supported");
					case '$':
						throw new RegexException("end of line '$' not yet supported");

					// Plain characters only go into the buffer; the root is untouched until a
					// special character or the end.
					default:
						buff.append((char)chr);
						chr = reader.read();
						continue;
				}

				// Flushes buffered text ahead of a matcher such as '.' or '[' to keep order; after
				// a quantifier the buffer is already empty here.
				if (buff.length() > 0){
					char[] chars = new char[buff.length()];
					buff.getChars(0, chars.length, chars, 0);
					buff.delete(0, buff.length());
	
					root.appendMatcher(new LiteralMatcher(chars));
				}

				root.appendMatcher(matcher);
				matchLengthFixed = matcher.isFixedLengthMatch();

				chr = reader.read();
			}

			if (buff.length() > 0){
				appendLiteral(root, buff, false);
			}

			return root;

		} catch (RegexException e){
			throw e;
		} catch (Throwable e){
			throw new RegexException(e.getClass().getName() + ": "+ e.getMessage());
		}
	}

	private RegexMatcher parseBackSlash(Reader reader) throws IOException, RegexException {
		int chr = reader.read();
		// Control escapes become one character; \s and \S become a class of space, tab and
		// newline, plain or negated.
		int unescaped = unescapeChar((char)chr);
		if (unescaped != -1) {
			return new SingleCharMatcher((char) unescaped);
		}

		if (chr == 's'){
			return new CharClassMatcher(new char[]{' ', '\t', '\n'}, null, false);
		} else if (chr == 'S'){
			return new CharClassMatcher(new char[]{' ', '\t', '\n'}, null, true);
		}

		throw new RegexException("all \\ escaped characters not yet supported");
	}

	/**
	 * Appends the buffered plain characters and empties the buffer; with splitLast the last
	 * character gets its own matcher so that a following quantifier applies to it alone.
	 */
	private void appendLiteral(RootRegex root, StringBuffer buff, boolean splitLast) throws RegexException {
		int len = splitLast ? buff.length() - 1 : buff.length();
		if (len > 0) {
			char[] chars = new char[len];
			buff.getChars(0, len, chars, 0);
			root.appendMatcher(new LiteralMatcher(chars));
		}
		if (splitLast) root.appendMatcher(new SingleCharMatcher(buff.charAt(len)));
		buff.delete(0, buff.length());
	}

	private int unescapeChar(char chr)
	{
		if (chr == '\\') return '\\';
		if (chr == 'n') return '\n';
		if (chr == 'r') return '\r';
		if (chr == 'f') return '\f';
		if (chr == 't') return '\t';
		return -1;
	}

	/**
	 * "{12}" reads 1, then 1*10+2 = 12, giving exactly 12 repetitions; a comma, any other
	 * character after the digits, or a non-digit after '{' throws.
	 */
	private RegexMatcher parseCountedRepetition(Reader reader, RegexMatcher matcher) throws IOException, RegexException {
		int chr = reader.read();
		if (Character.isDigit((char)chr)){
			int value = chr -'0';
			chr = reader.read();
			while (Character.isDigit((char)chr)){
				value = value * 10 + (chr - '0');
				chr = reader.read();
			}
			if (chr == '}') {
				return new CountedRepetitionMatcher(matcher, value, value);
			}
		}

		throw new RegexException("character match count not supported where it is a range {a,b} but only when single count {a}");
	}

	private RegexMatcher parseCharClass(Reader reader) throws IOException, RegexException {
		StringBuffer buf = new StringBuffer(16);
		List ranges = new ArrayList(4);

		boolean not = false;
		int chr = reader.read();
		if (chr == '^') {
			not = true;
			chr = reader.read();
		}
		// A ']' or '-' as the first member is taken literally, so "[]a]" holds ']' and 'a'.
		if (chr == ']' || chr == '-'){
			buf.append((char)chr);
			chr = reader.read();
		}
		while (chr != ']'){
			switch (chr){
				case '-':
					int nextChar = reader.read();
					// The last buffered character becomes the range start and leaves the
					// single-character list; "[a-c]" gives range a..c and no single characters.
					ranges.add(new Range(buf.charAt(buf.length()-1), nextChar));
					buf.setLength(buf.length()-1);
					break;

				case '\\':
					chr = unescapeChar((char) reader.read());
					if (chr == -1) {
						throw new RegexException("support of escaped chars in char-class not implemented yet");
					}
					buf.append((char)chr);
					break;

				default:
					buf.append((char)chr);
					break;
			}

			chr = reader.read();
			// End of pattern before ']' throws instead of looping on -1.
			if (chr == -1) throw new RegexException("missing ] to close character class");
		}

		Range[] rangeArray = null;
		if (ranges.size() > 0){
			rangeArray = (Range[])ranges.toArray(new Range[ranges.size()]);
		}

		char[] chars = null;
		if (buf.length() > 0){
			chars = new char[buf.length()];
			buf.getChars(0, chars.length, chars, 0);
		}
		return new CharClassMatcher(chars, rangeArray, not);
	}
}
