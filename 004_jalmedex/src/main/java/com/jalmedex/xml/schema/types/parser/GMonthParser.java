/*
 * Parses a gMonth string of the form --MM--, with an optional time zone after it, into a GMonth.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.GMonth;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for gMonth values.
 */
public class GMonthParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

	/**
	 * Creates a gMonth from the given string.
	 */
	public Object parse (String str) throws ParseException {
		try {
			// Requires at least six characters with dashes at positions 0, 1, 4 and 5. So --05--
			// gives month 5, and --05--Z hands Z to ParserHelper.getTimeZone.
			int length = str.length();
			int month = 0;
			// Check format of string
			if (length < 6 || str.charAt(0) != '-' || str.charAt(1) != '-' || str.charAt(4) != '-' || str.charAt(5) != '-') {
				throw new ParseException(resources.msg("xml.schema.types.gmonth.invalid", str), 0);
			}
			String mpart = str.substring(2, 4);
			month = Integer.parseInt(mpart);
			// Extract the timezone
			TimeZone tz = null;
			if (length > 6) {
				String tzstr = str.substring(6);
				tz = ParserHelper.getTimeZone(tzstr);
			}
			return new GMonth(month, tz);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(resources.msg("xml.schema.types.gmonth.invalid", str), 0);
		}
	}
}
