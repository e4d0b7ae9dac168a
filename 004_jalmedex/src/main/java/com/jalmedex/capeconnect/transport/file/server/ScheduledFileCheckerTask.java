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
 * An ScheduledFileCheck checks the file system for new files at specific
 * times in the week.
 */
public class ScheduledFileCheckerTask implements FileCheckTask
{
    private static final Logger logger =
        LogControl.getLogger (ScheduledFileCheckerTask.class);

    private static final I18NHelper resources = 
        I18NHelper.getInstance(ScheduledFileCheckerTask.class);
    
    private static final String RESOURCE_PREFIX = 
        "ScheduledFileCheckerTask.";

    private RecursiveNewFileChecker fileChecker;
    
    private static final int DAYS_IN_WEEK = 7;
    private static final int HOURS_IN_DAY = 24;
    private static final int MINUTES_IN_HOUR = 60;
    
    private static final long ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

    // Day of week starts at 1
    private boolean[] daysOfWeekArray = new boolean [DAYS_IN_WEEK + 1]; 
    /**
     * Hours 0..23 and minutes 0..59 are indexed by value, matching HOUR_OF_DAY and MINUTE. Days
     * use Calendar.DAY_OF_WEEK, where SUNDAY is 1.
     */
    private boolean[] hoursArray = new boolean [HOURS_IN_DAY];
    private boolean[] minutesArray = new boolean [MINUTES_IN_HOUR];
    
    boolean firstRun = true;
    /**
     * Null until the first check. After that it holds the scheduled time of the last check, or the
     * wake time when that check ran overdue.
     */
    Calendar lastRun;
    
    public ScheduledFileCheckerTask(
        String daysOfWeek,
        String hours,
        String minutes,
        RecursiveNewFileChecker fileChecker) 
        throws TransportException
    {
        super();
        this.fileChecker = fileChecker;
        
        // Parse the configured schedule into the 'on' states
        setArrayValues (daysOfWeek, 1, daysOfWeekArray, 
            RESOURCE_PREFIX+"extra.config.days_of_week");
        // Each field needs at least one valid entry or construction throws. That guarantees every
        // array has a set slot, which the search in getNextScheduledTime relies on to end.
        setArrayValues (hours, 0, hoursArray, 
            RESOURCE_PREFIX+"extra.config.hours");
        setArrayValues (minutes, 0, minutesArray, 
            RESOURCE_PREFIX+"extra.config.minutes");
    }
    
    public List runFileCheck()
        throws InterruptedException, TransportException
    {
        Calendar timeNow;
        Calendar nextRunTime;
        do
        {
            // Firstly compute if it is time to run a new check
            timeNow = Calendar.getInstance();
            // Always measured from lastRun rather than from now, so a capped wake-up lands on the
            // same target unless the clock moved.
            nextRunTime = getNextScheduledTimeAfterTime (lastRun);
    
            if (logger.isDebugEnabled())
            { 
                logger.debug (
                    "Current time is "+timeNow.getTime()
                    +"\nNext scheduled run at "+nextRunTime.getTime());
            }
    
            // If the time is later than the next runtime, the system is overdue
            // a run.  In this case, run now.
            if (timeNow.after (nextRunTime))
            {
                // Overdue cases include the first call when the current minute is scheduled: the
                // time rounded down to that minute is already past, so the check runs at once.
                nextRunTime = timeNow;
            }
            
            long sleepTime = nextRunTime.getTime().getTime() 
                - timeNow.getTime().getTime();
    
            // Wake up at least every hour so we can support
            // the system time changing.  Of course, it's inefficient when
            // no files are going to be delivered within the next hour.
            boolean runOnWakeUp = true;
            // The sleep is capped at one hour. After a capped sleep the loop recomputes instead of
            // checking, so a run 2.5 hours away takes sleeps of 1 h, 1 h and 0.5 h, with the check
            // only after the last.
            if (sleepTime > ONE_HOUR_IN_MILLISECONDS)
            {
                sleepTime = ONE_HOUR_IN_MILLISECONDS;
                runOnWakeUp = false;
            }
        
            if (logger.isDebugEnabled())
            {
                logger.debug ("Sleeping for "
                    +(sleepTime == 0
                        ? "0"
                        : new Long (sleepTime / 1000).toString())
                    +"secs before checking for files");
            }
    
            // Sleep this thread until it is time to run again. 
            Thread.sleep (sleepTime);
            
            if (runOnWakeUp)
            {
                break;
            }
        }
        while (true);
        
        // Remember the last run for next time
        lastRun = nextRunTime;
        
        if (logger.isDebugEnabled())
        {
            Calendar now = Calendar.getInstance();
            logger.debug (
                "Checking for input files now (time is week day "+now.get(Calendar.DAY_OF_WEEK)
                +" at "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE)
                +")"
                );
        }

        return fileChecker.getNewFiles();
    }
    
    /**
     * Computes the next scheduled run after the one before the given 
     * calendar object.
     *  
     * @param time The date and time of the scheduled run to calculate the
     *             next one <b>after</b>.  If null, the current time is used.
     */
    protected Calendar getNextScheduledTimeAfterTime(Calendar time)
    {
        // Uses a copy or a fresh instance because getNextScheduledTime modifies its argument, so
        // lastRun itself is never changed.
        Calendar afterTime;
        if (time == null)
        {
            afterTime = Calendar.getInstance();
        }
        else
        {
            // Get the next time one minute after the previous one. 
            afterTime = (Calendar) time.clone();
            // Moving one minute on stops the minute just run from being picked again; a last run
            // at 09:30 gives 09:31 as the earliest.
            afterTime.add (Calendar.MINUTE, 1);
        }
        
        boolean debugEnabled = logger.isDebugEnabled(); 
        if (debugEnabled)
        {
            logger.debug ("First possible scan time is week day "
                +afterTime.get(Calendar.DAY_OF_WEEK)
                +" at "+afterTime.get(Calendar.HOUR_OF_DAY)+":"
                +afterTime.get(Calendar.MINUTE));
        }

        // If this is before the next possible scheduled time,
        // we need to adjust it.
        Calendar timeThen = getNextScheduledTime (afterTime);
        
        if (logger.isDebugEnabled())
        {
            logger.debug ("Next scheduled run on week day "
                +timeThen.get(Calendar.DAY_OF_WEEK)
                +" at "+timeThen.get(Calendar.HOUR_OF_DAY)+":"
                +timeThen.get(Calendar.MINUTE));
        }

        return timeThen;
    }

    
    /**
     * Rolls the given Calendar forward in place to the first scheduled day, hour and minute at or
     * after it, and returns it. Each branch moves forward and re-enters. For example, days "*",
     * hours "9" and minutes "0,30" from Monday 10:15 go to Tuesday 00:00, then to 09:00, and
     * return Tuesday 09:00:00.000.
     */
    private Calendar getNextScheduledTime (Calendar time)
    {
        // Current minute, hour and day of week of the given time
        int minutesNow = time.get(Calendar.MINUTE);
        int hourNow = time.get(Calendar.HOUR_OF_DAY);
        int dayOfWeekNow = time.get(Calendar.DAY_OF_WEEK);
        
        // Adjust the current time for the new options of
        // start hour, minute, etc.
        // First, see if we are right on the minute that we will next
        // run on.  If so, return early
        if (daysOfWeekArray[dayOfWeekNow])
        {
            if (hoursArray [hourNow])
            {
                for (int nextMinutes = minutesNow ; 
                     nextMinutes < MINUTES_IN_HOUR; 
                     nextMinutes++)
                {
                    if (minutesArray [nextMinutes])
                    {
                        time.set (Calendar.MINUTE, nextMinutes);
                        time.set (Calendar.SECOND, 0);
                        time.set (Calendar.MILLISECOND, 0);
                        return time;
                    }
                }
                
                // Nothing found in the remaining minutes of this hour.
                // So, move to the next hour
                time.add (Calendar.HOUR_OF_DAY, 1);
                time.set (Calendar.MINUTE, 0);
                time.set (Calendar.SECOND, 0);
                
                // And recursively adjust the time accordingly.
                return getNextScheduledTime (time);
            }
            
            // We are not scheduled here.  Move to scheduled hour
            for (int nextHour = hourNow ; 
                 nextHour < HOURS_IN_DAY; 
                 nextHour++)
            {
                if (hoursArray [nextHour])
                {
                    time.set (Calendar.HOUR_OF_DAY, nextHour);
                    time.set (Calendar.MINUTE, 0);
                    
                    // Now recursively adjust the time accordingly.
                    // This is to handle the case where the scheduled minutes
                    // are in the past for an hour that is now in the future. 
                    return getNextScheduledTime (time);
                }
            }

            // Nothing found in the remaining hours of this day.
            // So, move to the first hour of the next day
            time.add (Calendar.DAY_OF_MONTH, 1);
            time.set (Calendar.HOUR_OF_DAY, 0);
            time.set (Calendar.MINUTE, 0);
            time.set (Calendar.SECOND, 0);
            
            // And recursively adjust the time accordingly.
            return getNextScheduledTime (time);
        }

        // Set the day to the next scheduled day.  First, locate
        // the index for the next scheduled day
        int nextDayIndex = dayOfWeekNow;
        int daysAhead = 0;
        // Starts at the following day and wraps 7 back to 1. It ends within six steps, since today
        // is unscheduled and some other day 1..7 is set.
        do
        {
            nextDayIndex++;
            daysAhead++;
            if (nextDayIndex > DAYS_IN_WEEK)
            {
                nextDayIndex = 1;
            }
        }
        while (!daysOfWeekArray [nextDayIndex]);

        time.add (Calendar.DAY_OF_MONTH, daysAhead);
        time.set (Calendar.HOUR_OF_DAY, 0);
        time.set (Calendar.MINUTE, 0);
        time.set (Calendar.SECOND, 0);
        
        // Now recursively adjust the time accordingly.
        return getNextScheduledTime (time);
    }

    private void setArrayValues (
        String tokenString,
        int min, 
        boolean[] valueArray,
        String resourceKey)
            throws TransportException
    {
        // "*" sets every slot, including the unused slot 0 of the days array.
        if (tokenString.equals("*"))
        {
            Arrays.fill(valueArray, true);
            return;
        }
        
        StringTokenizer commaTokenizer = new StringTokenizer (tokenString, ",");
        final int commaCount = commaTokenizer.countTokens();
        
        // Empty text, or text of only commas, yields no tokens and is rejected.
        if (commaCount == 0)
        {
            throw new TransportException (
                resources.msg("ScheduledFileCheckerTask.error.config.no_entries", 
                    resources.msg(resourceKey)));
        }
        
        for (int i = 0; i < commaCount; i++)
        {
            String rangeOrValue = commaTokenizer.nextToken();
            // A dash marks a range such as "9-17". A leading minus, as in "-5", leaves an empty
            // start and fails as a format error, so negative values cannot be given.
            int rangeIndex = rangeOrValue.indexOf('-');
            
            try
            {
                if (rangeIndex < 0)
                {
                    // Just one value, checked against the min..length-1 range
                    int val = Integer.parseInt(rangeOrValue);
                    valueArray [validateValue (
                        val, min, valueArray.length-1, resourceKey)] = true;
                }
                else
                {
                    int startValue = Integer.parseInt(
                        rangeOrValue.substring (0, rangeIndex));
                    int endValue = Integer.parseInt(
                        rangeOrValue.substring (rangeIndex + 1));
                    if (startValue > endValue)
                    {
                        throw new TransportException (
                            resources.msg(
                                "ScheduledFileCheckerTask.error.config.inverted_range", 
                                resources.msg(resourceKey))
                            );
                    }
                    // Every value in a range is validated. "20-25" for hours sets 20..23 and then
                    // throws at 24, which aborts construction.
                    for (int val = startValue; val <= endValue; val++)
                    {
                        valueArray [validateValue (
                           val, min, valueArray.length-1, resourceKey)] = true;
                    }
                }
            }
            catch (NumberFormatException numFormatExc)
            {
                throw new TransportException (
                    resources.msg(
                        "ScheduledFileCheckerTask.error.config.format",
                        resources.msg(resourceKey),
                        rangeOrValue
                        )
                    );
            }
        }
    }
    
    /**
     * The bounds are inclusive and callers pass length - 1, so days accept 1..7, hours 0..23 and
     * minutes 0..59. The value is returned so it can be used directly as an index.
     */
    private int validateValue (int value, int min, int max, String resourceKey)
        throws TransportException
    {
        if (value < min || value > max)
        {
            throw new TransportException (
                resources.msg(
                    "ScheduledFileCheckerTask.error.config.range", 
                    resources.msg(resourceKey), 
                    new Integer (min),
                    new Integer (max)
                    )
                );
        }
        
        return value;
    }
}
