package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A <pre>FileCheckTask</pre> that waits until the next scheduled time and then checks
 * whether any new files have arrived in the input directory being scanned.
 * The schedule is specified on creation: first each calendar day of the week is checked
 * against a list of values or ranges letting you specify which week days to check.  Then each of the
 * hours from 0-23 are checked in the same way, and then each of the minutes in the hour.
 * If the next checking time is
 * more than an hour in the future, this will sleep for an hour and then wake up to
 * check the timings again. This is so that if the system time changes or the day is
 * changed at 00:00 for example, it will adapt without having to do excessively intrusive
 * checks with Calendar.before() and after() etc.
 */
public class ScheduledFileCheckerTask implements FileCheckTask {
	private static final Logger logger = LogControl.getLogger(ScheduledFileCheckerTask.class);
	private static final I18NHelper resources = I18NHelper.getInstance(ScheduledFileCheckerTask.class);
	private static final String RESOURCE_PREFIX = "ScheduledFileCheckerTask.";
	
	private RecursiveNewFileChecker fileChecker;
	
	private static final int DAYS_IN_WEEK = 7;
	private static final int HOURS_IN_DAY = 24;
	private static final int MINUTES_IN_HOUR = 60;
	private static final long ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;
	
	private boolean[] daysOfWeekArray = new boolean[DAYS_IN_WEEK + 1];
	private boolean[] hoursArray = new boolean[HOURS_IN_DAY];
	private boolean[] minutesArray = new boolean[MINUTES_IN_HOUR];
	
	boolean firstRun = true;
	Calendar lastRun;

	public ScheduledFileCheckerTask(String daysOfWeek, String hours, String minutes,
																	RecursiveNewFileChecker fileChecker) throws TransportException{
		
		this.fileChecker = fileChecker;
		setArrayValues(daysOfWeek, 1, daysOfWeekArray, RESOURCE_PREFIX + "extra.config.days_of_week");
		setArrayValues(hours, 0, hoursArray, RESOURCE_PREFIX + "extra.config.hours");
		setArrayValues(minutes, 0, minutesArray, RESOURCE_PREFIX + "extra.config.minutes");
	}
	/**
	 * @see com.jalmedex.utils.FileCheckTask#runFileCheck()
	 */
	public List runFileCheck() throws InterruptedException, TransportException{		
		Calendar nextRunTime;
		boolean runOnWakeUp;
		do {
			Calendar timeNow = Calendar.getInstance();
			// On the first call lastRun is null, so the search starts from now. If the current
			// minute is scheduled, the result is the start of that minute, which is already past,
			// so the check runs at once.
			nextRunTime = getNextScheduledTimeAfterTime(lastRun);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Current time is " + timeNow.getTime() + 
								 "\nNext scheduled run at " + nextRunTime.getTime());
			}
			
			// A scheduled time already passed, for example after a long scan or a clock change,
			// means run immediately with zero sleep rather than a negative one.
			if (timeNow.after(nextRunTime)) {
				nextRunTime = timeNow;
			}
			long sleepTime = nextRunTime.getTime().getTime() - timeNow.getTime().getTime();
			
			// Sleep a maximum of one hour at a time, to easily adjust to
			// date changes, etc.
			runOnWakeUp = true;
			// Example: the next run is in 3.5 hours. The loop sleeps 1h, 1h and 1h, recomputing
			// each time, and then sleeps the remaining 30 minutes before running.
			if (sleepTime > ONE_HOUR_IN_MILLISECONDS) {
				sleepTime = ONE_HOUR_IN_MILLISECONDS;
				runOnWakeUp = false;
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Sleeping for " + (sleepTime == 0 ? "0" :
					(new Long(sleepTime / 1000)).toString()) + "secs before checking for files");
			}
			Thread.sleep(sleepTime);
		} while (! runOnWakeUp);
		// The next search starts one minute after this time, so a scheduled minute is used at most
		// once.
		lastRun = nextRunTime;
		
		if (logger.isDebugEnabled()) {
			Calendar now = Calendar.getInstance();
			logger.debug("Checking for input files now (time is week day " + now.get(Calendar.DAY_OF_WEEK) + 
										" at " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ")");
		}
		
		return fileChecker.getNewFiles();
	}
	
	/**
	 * @return the next time that files should be scanned, at least one minute after
	 * the given time, or from now if no time is given.
	 */
	protected Calendar getNextScheduledTimeAfterTime(Calendar time) {
		Calendar afterTime;
		if (time == null) {
			afterTime = Calendar.getInstance();
		} else {
			afterTime = (Calendar) time.clone();
			// The found times always have zero seconds, so without this extra minute the same
			// minute would be chosen again.
			afterTime.add(Calendar.MINUTE, 1);
		}
		
		boolean debugEnabled = logger.isDebugEnabled();
		
		if (debugEnabled) {
			logger.debug("First possible scan time is weekday " + afterTime.get(Calendar.DAY_OF_WEEK) + " at " +
										afterTime.get(Calendar.HOUR_OF_DAY) + ":" + afterTime.get(Calendar.MINUTE));
		}
				
		Calendar timeThen = getNextScheduledTime(afterTime);
		
		if (debugEnabled) {
			logger.debug("Next scheduled run on weekday " + timeThen.get(Calendar.DAY_OF_WEEK) + " at " +
										timeThen.get(Calendar.HOUR_OF_DAY) + ":" + timeThen.get(Calendar.MINUTE));
		}
		
		return timeThen;
	}
	
	/**
	 * Mutates and returns the given Calendar. Callers pass a fresh instance or a clone.
	 */
	private Calendar getNextScheduledTime(Calendar time) {
		int minutesNow = time.get(Calendar.MINUTE);
		int hourNow = time.get(Calendar.HOUR_OF_DAY);
		int dayOfWeekNow = time.get(Calendar.DAY_OF_WEEK);

		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is why the array has 8
		// slots and slot 0 is unused.
		if (daysOfWeekArray[dayOfWeekNow]) {
			// today is a day for checking, has calendar java constants starting with 1
			if (hoursArray[hourNow]) {
				// this hour is a time to check
				for (int i = minutesNow; i < MINUTES_IN_HOUR; i++) {
					if (minutesArray[i]) {
						// found next minute to run on, return immediately
						time.set(Calendar.MINUTE, i);
						
						// also reset the seconds and millis
						time.set(Calendar.SECOND, 0);
						// Seconds and milliseconds are cleared only here, so every returned time
						// falls exactly on a minute.
						time.set(Calendar.MILLISECOND, 0);
						
						return time;
					}
				}
				// At hour 23 this rolls over into the next day, and the recursion rechecks the
				// day.
				time.add(Calendar.HOUR_OF_DAY, 1);
				
				// none found for the rest of this hour, move to next
				time.set(Calendar.MINUTE, 0);
				time.set(Calendar.SECOND, 0);
				
				return getNextScheduledTime(time);
			} else {
				// this hour is not a time to check, what about later on?
				for (int i = hourNow; i < HOURS_IN_DAY; i++) {
					if (hoursArray[i]) {
						// move to first check of the day
						time.set(Calendar.HOUR_OF_DAY, i);
						time.set(Calendar.MINUTE, 0);
						
						return getNextScheduledTime(time);
					}
				}
				time.add(Calendar.DATE, 1);
				
				// none found for the rest of this day, move to next
				time.set(Calendar.HOUR_OF_DAY, 0);
				time.set(Calendar.MINUTE, 0);
				time.set(Calendar.SECOND, 0);
				
				return getNextScheduledTime(time);
			}
		} else {
			// go forward to the next day for checking, wrapping round the week
			int dayAsInt = dayOfWeekNow;
			int daysAdded = 0;
			// Wraps from Saturday (7) to Sunday (1). Example: today is 6 and only 2 is enabled, so
			// daysAdded is 3.
			do {
				dayAsInt++;
				daysAdded++;
				if (dayAsInt > DAYS_IN_WEEK) {
					dayAsInt = 1;
				}
			} while (! daysOfWeekArray[dayAsInt]);
			
			time.add(Calendar.DATE, daysAdded);
			time.set(Calendar.HOUR_OF_DAY, 0);
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);

			return getNextScheduledTime(time);
		}
	}

	/**
	 * Takes a comma separated list of values or ranges (such as 2,3,4-11,14-19),
	 * or '*' for all values in the range, and sets the true values in the given boolean[],
	 * where min is the lowest allowed value.
	 */
	private void setArrayValues(String tokenString, int min, boolean[] valueArray, String resourceKey) throws TransportException {
		// "*" marks every slot, including the unused slot 0 of the days array.
		if (tokenString.equals("*")) {
			// short circuit quickly
			Arrays.fill(valueArray, true);
			return ;
		}

		StringTokenizer commaTokenizer = new StringTokenizer(tokenString, ",");
		int commaCount = commaTokenizer.countTokens();
		// An empty string or one of only commas, such as ",,", yields no tokens and is rejected.
		if (commaCount == 0) {
			throw new TransportException(resources.msg(RESOURCE_PREFIX + "error.config.no_entries",
																			 					 resources.msg(resourceKey)));
		}
		
		for (int i = 0; i < commaCount; i++) {
			String rangeOrValue = commaTokenizer.nextToken();
			
			// A value such as "-3" has its '-' at index 0, so the start text is empty and parsing
			// fails with a format error rather than a range error.
			int rangeIndex = rangeOrValue.indexOf('-');
			try {
				if (rangeIndex < 0) {
					int val = Integer.parseInt(rangeOrValue);
					valueArray[validateValue(val, min, valueArray.length - 1, resourceKey)] = true;
				} else {
					// range like 11-13
					int startValue = Integer.parseInt(rangeOrValue.substring(0, rangeIndex));
					int endValue = Integer.parseInt(rangeOrValue.substring(rangeIndex + 1));
	
					if (startValue > endValue) throw new TransportException(resources.msg(
										RESOURCE_PREFIX + "error.config.inverted_range", resources.msg(resourceKey)));
	
					// Ranges are inclusive: "4-6" sets 4, 5 and 6. Each value is still
					// bounds-checked.
					for (int val = startValue; val <= endValue; val++) {
						valueArray[validateValue(val, min, valueArray.length - 1, resourceKey)] = true;
					}
				}
			} catch (NumberFormatException numFormatExc) {
				throw new TransportException(resources.msg(RESOURCE_PREFIX + "error.config.format",
											resources.msg(resourceKey), rangeOrValue));
			}
		}
	}
	
	/**
	 * The allowed ranges are days 1-7, hours 0-23 and minutes 0-59, taken from each array's length
	 * minus one.
	 */
	private int validateValue(int value, int min, int max, String resourceKey) throws TransportException {
		if (value >= min && value <= max) return value;
		
		throw new TransportException(resources.msg(RESOURCE_PREFIX + "error.config.range", resources.msg(resourceKey),
								 											new Integer(min), new Integer(max)));
	}
}
