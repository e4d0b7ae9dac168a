/*
 * Copies file drop transport settings from a map of string keys into a FileDropConfig, one key at
 * a time. A key is applied only when it is present, so absent keys leave whatever the config
 * object already holds. Thread count and inbound capacity must parse as positive integers; other
 * values are logged as warnings and skipped. Most values are trimmed first, but the input file
 * pattern, password and SOAP envelope are passed on as stored.
 */
package com.jalmedex.capeconnect.transport.file;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * This class takes responsibility for retrieving the configuration data from the
 * standard set of name-value pairs and transforming it into a {@link FileDropConfig}
 * object.
 *
 */
public class FileDropConfigReader
{

    /**
     * Receives the warnings for rejected numeric values.
     */
    private static final Logger logger = LogControl.getLogger(
            FileDropConfigReader.class);

    /**
     * Supplies the localized warning texts, built from a key and the offending value.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(
            FileDropConfigReader.class);

    /**
     * Prepended to each message key, giving for example
     * "FileDropConfigReader.warn.invalid.scanInterval".
     */
    private static final String RESOURCE_PREFIX = "FileDropConfigReader.";

    /**
     * Default constructor.
     */
    public FileDropConfigReader()
    {

    }


    /**
     * Reads the configuation data stored in the supplied Map and stores the data in the
     * supplied <code>configObj</code> object.
     * <p>
     * @param nvMap the Map to read the keys and values from
     * @param configObj the object to store the key-value data in
     */
    public void readFrom(Map nvMap, FileDropConfig configObj)
    {

        // Scratch holders shared by the numeric keys; each is read only right after it is
        // assigned.
        int intValue = 0;
        long longValue = 0;

        if(nvMap.containsKey("jalmedex.file.drop.ThreadCount"))
        {
            // The value is cast to String, so a non-String value throws ClassCastException, and a
            // null stored under the key fails at trim.
            String sValue = ((String)nvMap.get("jalmedex.file.drop.ThreadCount")).trim();
            try
            {
                // Non-numeric or out-of-range text such as "abc" or "3000000000" throws here and
                // goes to the catch below.
                intValue = Integer.parseInt(sValue);
                // Zero and negatives parse but are rejected: "0" logs the warning and leaves the
                // configured thread count unchanged.
                if(intValue > 0)
                    configObj.setProcessingThreadCount(intValue);
                else
                    logger.warning(resources.msg(RESOURCE_PREFIX + "warn.invalid.positive.property",
                            sValue, "jalmedex.file.drop.ThreadCount"));
            }
            catch(NumberFormatException e)
            {
                // Uses the same message as the non-positive case, so one key covers both kinds of
                // bad input.
                logger.warning(resources.msg(RESOURCE_PREFIX + "warn.invalid.positive.property",
                           sValue, "jalmedex.file.drop.ThreadCount"));
            }
        }
        if(nvMap.containsKey("jalmedex.file.drop.InboundCapacity"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.InboundCapacity")).trim();
            try
            {
                intValue = Integer.parseInt(sValue);
                // Same positive-only rule as the thread count: "-5" is logged and ignored.
                if(intValue > 0)
                    configObj.setInboundCapacity(intValue);
                else
                    logger.warning(resources.msg(RESOURCE_PREFIX + "warn.invalid.positive.property",
                            sValue, "jalmedex.file.drop.InboundCapacity"));
            }
            catch(NumberFormatException e)
            {
                logger.warning(resources.msg(RESOURCE_PREFIX + "warn.invalid.positive.property",
                           sValue, "jalmedex.file.drop.InboundCapacity"));
            }
        }
        if(nvMap.containsKey("jalmedex.file.drop.InputDirectory"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.InputDirectory")).trim();
            configObj.setInputDirectory(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.InputFilePattern"))
        {
            // Not trimmed, so leading or trailing spaces stay part of the pattern.
            String sValue = (String)nvMap.get("jalmedex.file.drop.InputFilePattern");
            configObj.setInputFilePattern(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.OutputDirectory"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.OutputDirectory")).trim();
            configObj.setOutputDirectory(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.OutputFilePattern"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.OutputFilePattern")).trim();
            configObj.setOutputFilePattern(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.FailedDirectory"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.FailedDirectory")).trim();
            configObj.setFailedDirectory(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.input.scan.IntervalInSeconds"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.input.scan.IntervalInSeconds")).trim();
            try
            {
                // Any long is accepted here, including zero and negatives; only unparsable text is
                // rejected.
                longValue = Long.parseLong(sValue);
                configObj.setScanInterval(longValue);
            }
            catch(NumberFormatException e)
            {
                // Unlike the positive-integer warnings, this message is given only the value, not
                // the key.
                logger.warning(resources.msg(RESOURCE_PREFIX + "warn.invalid.scanInterval", sValue));
            }
        }
        if(nvMap.containsKey("jalmedex.file.drop.input.scan.times.DaysOfWeek"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.input.scan.times.DaysOfWeek")).trim();
            configObj.setScanDaysOfWeek(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.input.scan.times.Hours"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.input.scan.times.Hours")).trim();
            configObj.setScanHours(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.input.scan.times.Minutes"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.input.scan.times.Minutes")).trim();
            configObj.setScanMinutes(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.security.UserName"))
        {
            String sValue = ((String)nvMap.get("jalmedex.file.drop.security.UserName")).trim();
            configObj.setUserName(sValue);
        }
        if(nvMap.containsKey("jalmedex.file.drop.security.Password"))
        {
            // Kept untrimmed, so surrounding spaces count as part of the password.
            String sValue = (String)nvMap.get("jalmedex.file.drop.security.Password");
            configObj.setPassword(sValue);
        }
         if(nvMap.containsKey("jalmedex.file.drop.MimeTypesMapFile"))
        {
     		String sValue = ((String)nvMap.get("jalmedex.file.drop.MimeTypesMapFile")).trim();
     		/*
     		 * If the file is relative, make it an absolute path.
     		 */
     		sValue = FileUtils.resolveRelativePath( sValue ).getAbsolutePath();

        	configObj.setMimeTypesMapFile(sValue);
        }
        if( nvMap.containsKey("jalmedex.file.drop.SoapEnvelope"))
        {
	   		// Not trimmed, so the envelope text is stored exactly as given.
	   		String sValue = (String)nvMap.get("jalmedex.file.drop.SoapEnvelope");
        	configObj.setSoapEnvelope(sValue);
        }
        if( nvMap.containsKey("jalmedex.file.drop.FileContentIsSoap"))
        {
        	String sValue = ((String)nvMap.get("jalmedex.file.drop.FileContentIsSoap")).trim();
    		// Boolean.valueOf yields true only for "true" in any letter case; anything else, such
    		// as "yes" or "1", silently sets false.
    		configObj.setFileContentSOAP(Boolean.valueOf(sValue).booleanValue());
        }
        if( nvMap.containsKey("jalmedex.file.drop.input.scan.CharacterEncoding"))
        {
        	// Stored without checking that the JVM supports the named encoding.
        	String sValue = ((String)nvMap.get("jalmedex.file.drop.input.scan.CharacterEncoding")).trim();
    		configObj.setCharacterEncoding(sValue);
        }

    }
}
