/*
 * Polls a directory tree for newly arrived files and hands each one to a blocking inbound channel,
 * paired with an endpoint built from the file's parent directory. The constructor picks the
 * polling strategy from configuration: a scheduled checker when any of the day-of-week, hour or
 * minute settings is non-empty, otherwise a fixed-interval checker. The constructor also requires
 * the MIME types map file to exist. runInLoop then keeps asking the chosen checker for new files,
 * which waits until the next scan is due, and queues each listed file that still exists.
 */
package com.jalmedex.capeconnect.transport.file.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

class FileMessageReceiverTask extends KeepGoingRunnable
{
    private static final Logger logger =
        LogControl.getLogger (FileMessageReceiverTask.class);
    
    private static final I18NHelper resources = 
        I18NHelper.getInstance(FileMessageReceiverTask.class);
    
    /**
     * Items put here are taken elsewhere; put blocks while the channel is full, so scanning pauses
     * until room frees up.
     */
    private final Channel inboundQueue;
    /**
     * Chosen once in the constructor; each runFileCheck call on it both waits for the next scan
     * and performs it.
     */
    private FileCheckTask fileCheckerTask;

    public FileMessageReceiverTask(
        RecursiveNewFileChecker fileChecker, 
        Channel inboundQueue,
        FileDropConfig config) 
        throws TransportException
    {
        this.inboundQueue = inboundQueue;
        
        //Create an appropriate checker task, based on configuration
        boolean useScheduledScans = 
            !StringUtils.isNullOrEmpty (config.getScanDaysOfWeek(), false)
            || !StringUtils.isNullOrEmpty (config.getScanHours(), false)
            || !StringUtils.isNullOrEmpty (config.getScanMinutes(), false);
        
        // A single non-empty schedule field is enough to choose scheduled scans, and the scan
        // interval setting is then not used.
        if (useScheduledScans)
        {
            fileCheckerTask = new ScheduledFileCheckerTask(
                config.getScanDaysOfWeek(), 
                config.getScanHours(),
                config.getScanMinutes(),
                fileChecker);
        }
        else
        {
            fileCheckerTask = new IntervalFileCheckerTask(
                config.getScanInterval(), fileChecker
                );
        }

        //Check for the MIME types file
        File mimeFile = new File (config.getMimeTypesMapFile());
        // Only existence is checked here; a missing map file makes construction fail with
        // TransportException, so the receiver is never built.
        if (!mimeFile.exists())
        {
            throw new TransportException (
                resources.msg("FileReceiver.error.no_mime_types", 
                    mimeFile.getAbsolutePath()));
        }
    }
    
    protected void runInLoop()
        throws InterruptedException, TransportException
    {
        while(keepRunning)
        {
            // The call sleeps until a scan is due, so an InterruptedException from that sleep
            // leaves runInLoop instead of being handled here.
            List newFilesList = fileCheckerTask.runFileCheck();
            int listSize = newFilesList.size();
            
            for (int i = 0; i< listSize; i++)
            {
                File newFile = (File) newFilesList.get (i);
        
                if (newFile != null)
                {
                    // A file listed during the scan may be gone by the time it is reached, so it
                    // is logged and skipped rather than queued.
                    if (!newFile.exists())
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug ("Skipping non-existent new file: " 
                                + newFile.getAbsoluteFile());
                        }
                    }
                    else
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug ("Placing new file on processing queue: "
                                + newFile.getAbsoluteFile());
                        }
    
                        // Figure out where to send the file.  Sadly, this
                        // is hard-coded such that the parent directory of
                        // the file is used as the endpoint.
                        String endpointStr = null;
                        try
                        {
                            // File.toURL adds a trailing slash for an existing directory; for
                            // example, parent /data/in gives file:/data/in/, which the substring
                            // below trims to file:/data/in.
                            URL endpointURL = newFile.getParentFile().toURL();
                            endpointStr = endpointURL.toExternalForm();
                            
                            // Cut off the trailing slash
                            endpointStr = endpointStr.substring(0, 
                                endpointStr.length() - 1);
                        }
                        catch (MalformedURLException malfExc)
                        {
                            // The failure is only logged, and the loop goes on to build the
                            // endpoint and queue the file.
                            logger.error (resources.msg(
                                "FileReceiver.error.received.file_to_url",
                                newFile.getParent(), malfExc.getMessage()),
                                malfExc);
                        }
                        Endpoint fileEndpoint = new FileDropEndpoint (
                            endpointStr);
                        
                        // Now we put the new file and the endpoint on the
                        // queue as a message holder.  This blocks until
                        // room is available.
                        inboundQueue.put (
                            new QueuedMessageHolder (newFile, fileEndpoint));
                    }
                }
            }
        }
    }

    /**
     * An interrupted thread counts as a normal stop and is only debug-logged; otherwise the
     * exception is an error while keepRunning is still set, and only debug-level once stopping.
     */
    protected void handleLoopException(Exception exc)
    {
        // If the thread is interrupted, then just exit.  We're done!
        if (Thread.currentThread().isInterrupted())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug ("Thread "+Thread.currentThread()+" interrupted - stopping");
            }
        }
        else if (keepRunning)
        {
            // If the exception was thrown and we're not done, this is an error.
            logger.error (resources.msg("FileReceiver.error.listening", 
                exc.getMessage()), exc);
        }
        else if (logger.isDebugEnabled())
        {
            logger.debug ("Error in listening to inbound messages "+exc);
        }
    }
}
