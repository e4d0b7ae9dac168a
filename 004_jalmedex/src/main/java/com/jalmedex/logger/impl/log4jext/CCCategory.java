package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggingEvent;

/**
 * CCCategory is a Logger that carries a process name into its logging events.
 */
public class CCCategory extends Logger {
    private String processName = "";

    static final String FQCN = CCCategory.class.getName() + ".";
    /**
     * Every logger requested through this class is built by this factory, so it is a CCCategory. A
     * plain Logger.getLogger(name) call would not produce one. log4j hands back a logger already
     * created under the same name, whatever factory is passed.
     */
    private static LoggerFactory myFactory = new CCCategoryFactory();

    /**
     * Instantiate a new Category
     */
    public CCCategory(String name) {
        super(name);
    }

    /**
     * Factory method to return a category
     */
    public static Category getInstance(String name) {
        return Logger.getLogger(name, myFactory);
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name, myFactory);
    }

    /**
     * Creates a CCLoggingEvent and passes it to the appenders in the hierarchy
     * starting at <code>this</code>.
     *
     * <p>This method calls all the appenders inherited from the hierarchy
     * circumventing any evaluation of whether to log or not to log the
     * particular log request.
     */
    protected void forcedLog(String fqn, Priority priority, Object message, Throwable t) {
        // Overridden so that every event reaching the appenders is a CCLoggingEvent carrying this
        // logger's process name.
        LoggingEvent le = new CCLoggingEvent(fqn, this, priority, message, t);
        callAppenders(le);
    }

    public String getProcessName() {
        return this.processName;
    }

    public void setProcessName(String aProcessName) {
        // Null is stored as "", so the process name is never null.
        this.processName = aProcessName == null ? "" : aProcessName;
    }
}
