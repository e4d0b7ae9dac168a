package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.GYearMonth;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for GYearMonth values.
 */
public class GYearMonthParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

	/**
	 * Creates a GYearMonth from the given string.
	 */
	public Object parse(String str) throws ParseException {
		try {
			TimeZone timezone = null;
			int length = str.length();
			// Find the year/month separator, skipping a leading '-'
			int index = str.indexOf('-', 1);
			// Searching from index 1 skips a BCE sign, so "-0044-03" gives year -44; with no
			// separator, substring throws and the input is reported as invalid.
			int year = Integer.parseInt(str.substring(0, index));
			
			// The month is the two characters after the separator.
			int month = Integer.parseInt(str.substring(index + 1, index + 3));
			// Extract time zone from the characters after the month. Z time zone is 1 char long.
			// Other time zones are 6 chars long
			int tzStart = index + 3;
			if (length == tzStart + 1 && str.charAt(tzStart) == 'Z') {
				timezone = ParserHelper.getTimeZone("Z");
			} else if (length == tzStart + 6) {
				String tz = null;
				// A timezone is recognised only directly after the month:
				// "2004-05+01:00" has it at position 7 and "-0044-05Z" at position 8.
				if (str.charAt(tzStart) == '+' || str.charAt(tzStart) == '-') {
					tz = str.substring(tzStart);
				} else {
					throw new ParseException(resources.msg("xml.schema.types.gyearmonth.invalid", str), 0);
				}
				timezone = ParserHelper.getTimeZone(tz);
			} else if (length != tzStart) {
				throw new ParseException(resources.msg("xml.schema.types.gyearmonth.invalid", str), 0);
			}
			if (month < 1 || month > 12)
				throw new ParseException(resources.msg("xml.schema.types.gyearmonth.invalid", str), 0);
			
			return new GYearMonth(year, month, timezone);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(resources.msg("xml.schema.types.gyearmonth.invalid", str), 0);
		}
	}
}
