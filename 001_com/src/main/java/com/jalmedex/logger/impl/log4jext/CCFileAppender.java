package com.jalmedex.logger.impl.log4jext;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;

/**
 * A log4j file appender that creates the missing folders of its log file
 * before it opens the file, as the per-application log files of the SOAP
 * logger live in folders that may not exist yet.
 */
public class CCFileAppender extends FileAppender {

    public CCFileAppender() {
    }

    public CCFileAppender(Layout layout, String filename, boolean append) throws IOException {
        super(layout, filename, append);
    }

    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException {
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        super.setFile(fileName, append, bufferedIO, bufferSize);
    }
}
