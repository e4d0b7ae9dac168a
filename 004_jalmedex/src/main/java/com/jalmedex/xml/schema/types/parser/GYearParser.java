/*
 * Parses a gYear string into a GYear: an optional '-', then at least four digits, then an optional
 * time zone. The year is negated when the leading '-' is present.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.GYear;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for GYear values. 
 */
public class GYearParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

	/**
	 * Creates a GYear from the given string.
	 */
	public Object parse(String str) throws ParseException {
		if (str == null)
			return null;
		try {
			int l = str.length();
			if (l < 4)
				throw new ParseException(resources.msg("xml.schema.types.gyear.invalid", str), 0);
			boolean neg = str.charAt(0) == '-';
			int i = (neg ? 1 : 0);
			// Counts the run of digits after any sign. Everything after that run is treated as
			// time zone text, so -0044Z gives year -44 with zone Z.
			int digits = 0;
			// Need at least 4 digits.
			while (i < l && Character.isDigit(str.charAt(i))) {
				i++;
				digits++;
			}
			if (digits < 4)
				throw new ParseException(resources.msg("xml.schema.types.gyear.invalid", str), 0);
			
			int start = (neg ? 1 : 0);
			// A digit run too long for an int makes parseInt throw, and that becomes the
			// invalid-gYear ParseException.
			int year = Integer.parseInt(str.substring(start, start + digits));
			
			TimeZone tz = null;
			
			if (start + digits < l) {
				String tzstr = str.substring(start + digits);
				tz = ParserHelper.getTimeZone(tzstr);
			}
			
			return new GYear((neg ? -year : year), tz);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(resources.msg("xml.schema.types.gyear.invalid", str), 0);
		}
	}
}
