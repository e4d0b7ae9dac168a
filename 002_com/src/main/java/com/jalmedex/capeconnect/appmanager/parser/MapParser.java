package com.jalmedex.capeconnect.appmanager.parser;

/**
 * Utility class which can be used to parse servermap, webservicemap or
 * interfacemap files.
 * <p/>
 * This class will be extended by each of the application mapping classes
 * whose value added code is in the processDocumentContents() method.
 */
abstract class MapParser
    implements org.xml.sax.ErrorHandler
{
    // data file associated with this Parser
    protected java.io.File dataFile = null;

    // debugging stuff
    private static final String MODULE = "capeconnect.appmanager.MapParser";
    private String dataDescription = "";
    protected static final com.jalmedex.debug.DebugFlag
        DEBUG = com.jalmedex.debug.DebugControl.getDebugFlag(MODULE);
    protected static final com.jalmedex.logger.Logger
        logger = com.jalmedex.logger.LogControl.getLogger(MODULE);


    /**
     * Constructor taking file to open and parse.
     *
     * @param   dataFile The file holding the data to parse.
     */
    public MapParser(java.io.File dataFile)
    {
        // Must not be null: readData and every error handler call getAbsolutePath on it.
        this.dataFile = dataFile;
    }


    /**
     * Each subclass sets this in its constructor. It names the map kind in the debug message that
     * readData logs.
     */
    protected void setDataDescription(String description)
    {
        this.dataDescription = description;
    }

    /**
     * Read the data in the data file - used since maps can be re-loaded.
     */
    public void readData()
        throws com.jalmedex.capeconnect.api.exception.CCException
    {
        // The level check skips building the message string unless debugging is above level 2.
        if (DEBUG.getDebugLevel() > 2)
        {
            logger.debug("Loading " + dataDescription +
                " data from " +
                dataFile.getAbsolutePath());
        }

        // Lease a pooled DOM document builder to create the DOM document
        org.w3c.dom.Document newDoc = null;
        // Declared outside the try so the finally block can release it whether parse succeeds or
        // throws.
        javax.xml.parsers.DocumentBuilder builder = null;

        try
        {
            builder = com.jalmedex.xml.utils.DOMUtils.leaseDocumentBuilder();
            builder.setErrorHandler(this);
            newDoc = builder.parse(dataFile);
        }
        catch(java.io.IOException ioe)
        {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_IO,
                "IO exception reading file " + dataFile.getAbsolutePath(),
                ioe);
        }

        catch(org.xml.sax.SAXParseException saxpe)
        {
            // This catch must stay ahead of the SAXException one, since SAXParseException is a
            // subclass and would otherwise be unreachable. Line and column are copied into the
            // message; the exception itself is not attached as the cause.
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_IO,
                "SAX exception parsing file " + dataFile.getAbsolutePath() + "\n" +
                saxpe.getMessage() + "\n" +
                "Exception occurred at line: " + saxpe.getLineNumber() +
                ", column: " + saxpe.getColumnNumber());
        }
        catch(org.xml.sax.SAXException saxe)
        {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_IO,
                "SAX exception reading file " + dataFile.getAbsolutePath() + "\n" +
                saxe.getMessage());
        }
          finally {
          	//Cause the document builder to be released back to its pool
          	if (builder != null)
          	    builder.setErrorHandler(null);
          	com.jalmedex.xml.utils.DOMUtils.releaseDocumentBuilder(builder);
          	builder = null;
        }

        // Runs only after the finally block has returned the builder to its pool, so a slow or
        // failing subclass never holds a pooled builder. Subclass CCExceptions pass through
        // unwrapped.
        processDocumentContents(newDoc);
    }


    /**
     * Subclasses implement this, they perform all value add code on the
     * document contents.
     */
    protected abstract void processDocumentContents(org.w3c.dom.Document doc)
        throws com.jalmedex.capeconnect.api.exception.CCException;


  /**
     * The SAX parser calls this when it encounters parsing errors
     */
    public void error(org.xml.sax.SAXParseException saxParseExc)
        throws org.xml.sax.SAXParseException
    {
        // Logs only and returns, so a recoverable parse error does not stop parsing.
        logger.error("SAX exception reading file " + dataFile.getAbsolutePath() + "\n" +
            saxParseExc.getMessage() + "\n" +
            "Exception occurred at line: " + saxParseExc.getLineNumber() +
            ", column: " + saxParseExc.getColumnNumber());
    }

    /**
     * The SAX parser calls this when it encounters parsing errors
     */
    public void warning(org.xml.sax.SAXParseException saxParseExc)
    {
        // Warnings are logged and never stop parsing.
        logger.warning("SAX exception reading file " + dataFile.getAbsolutePath() + "\n" +
            saxParseExc.getMessage() + "\n" +
            "Exception occurred at line: " + saxParseExc.getLineNumber() +
            ", column: " + saxParseExc.getColumnNumber());
    }

    /**
     * The SAX parser calls this when it encounters parsing errors
     */
    public void fatalError(org.xml.sax.SAXParseException saxParseExc)
        throws org.xml.sax.SAXParseException
    {
        logger.error("SAX exception reading file " + dataFile.getAbsolutePath() + "\n" +
            saxParseExc.getMessage() + "\n" +
            "Exception occurred at line: " + saxParseExc.getLineNumber() +
            ", column: " + saxParseExc.getColumnNumber());
        // Rethrown so a fatal error aborts the parse; readData then reports it as a CCException
        // with line and column.
        throw saxParseExc;
    }
}
