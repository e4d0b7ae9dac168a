package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;

/**
 * A parser for date/time values.
 */
public class DateTimeParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DateTimeParser.class);

	// Parsers to delegate to.
	private static final DateParser DATE_PARSER = new DateParser();
	private static final TimeParser TIME_PARSER = new TimeParser();

	/**
	 * Creates a date-time from the given string.
	 */
	public Object parse(String str) throws ParseException {
		DateTime dt = null;
		// Null or empty input yields null rather than an error.
		if (str != null && str.length() > 0) {
			// Split the date and time
			int index = str.indexOf('T');
			if (index < 0)
				throw new ParseException(resources.msg("xml.schema.types.dt.invalid", str), 0);
			String dstr = str.substring(0, index);
			String tstr = str.substring(index + 1);
			
			// Extract the date portion to check for a BCE year.
			index = dstr.indexOf('-');
			// If the year begins with a '-' (i.e. BCE year), skip forward to the next one
			if (index == 0) index = dstr.indexOf('-', 1);
			// After the year separator exactly "-MM-DD" (six characters) must remain, so only the
			// time part may carry a timezone.
			if (index < 0 || dstr.length() - index != 6)
				throw new ParseException(resources.msg("xml.schema.types.dt.invaliddate", str), 0);
			
			// Parse the date and time parts using the DateParser and TimeParser
			CCDate d = (CCDate) DATE_PARSER.parse(dstr);
			// The timezone is read from tstr, so the date part gets the default zone from
			// DateParser.
			CCTime t = (CCTime) TIME_PARSER.parse(tstr);
			
			dt = new DateTime(d, t);
		}
		return dt;
	}

}
