/*
 * Runs the shared recursive checker's scan, waiting a fixed interval before every scan after the
 * first.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.List;

/**
 * An IntervalFileCheck checks the file system for new files at fixed intervals
 * since the last check. 
 */
public class IntervalFileCheckerTask implements FileCheckTask
{
    private static final Logger logger =
        LogControl.getLogger (IntervalFileCheckerTask.class);
    
    private RecursiveNewFileChecker fileChecker;
    private long intervalInMilliseconds;

    boolean firstRun = true;

    public IntervalFileCheckerTask(
        long intervalInSeconds,
        RecursiveNewFileChecker fileChecker)
    {
        // Seconds become milliseconds in long arithmetic, so 30 gives 30000.
        intervalInMilliseconds = intervalInSeconds * 1000;
        this.fileChecker = fileChecker;
    }
    
    public List runFileCheck()
        throws InterruptedException, TransportException
    {
        // The first call scans at once; each later call sleeps the full interval first, so the
        // time between scans is the interval plus however long the caller spent on the previous
        // results.
        if (firstRun)
        {
            firstRun = false;
        }
        else
        {
            Thread.sleep (intervalInMilliseconds);
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug (
                "Checking for input files now (interval is "
                +intervalInMilliseconds+" msecs)");
        }

        return fileChecker.getNewFiles();
    }
}
