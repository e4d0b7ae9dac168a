/*
 * Copies file-drop settings from a name/value map into a FileDropConfig, one key at a time, and
 * touches only the fields whose keys are present, so any absent key leaves the config's current
 * value or default in place. Each value is cast to String and most are trimmed first, so a key
 * whose value is null or is not a String throws instead of being skipped. Numeric values that fail
 * to parse or fail the range checks are logged as warnings and never stop the remaining keys from
 * being read.
 */
package com.jalmedex.capeconnect.transport.file;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

public class FileDropConfigReader {
    private static final Logger logger = LogControl.getLogger(FileDropConfigReader.class);

    private static final I18NHelper resources = I18NHelper.getInstance(FileDropConfigReader.class);

    private static final String RESOURCE_PREFIX = "FileDropConfigReader.";

    public void readFrom(Map nvMap, FileDropConfig configObj) {

        // The thread count must parse to a positive int. For example, " 4 " trims to "4" and sets
        // 4 threads. "0" or "-2" only logs a warning, and "abc" throws NumberFormatException,
        // which is caught and logged the same way, so in both cases the previous count is kept.
        if (nvMap.containsKey(FileDropConstants.SERVER_THREAD_COUNT_PROPERTY)) {
            String threCountStr = ((String) nvMap.get(FileDropConstants.SERVER_THREAD_COUNT_PROPERTY)).trim();
            try {
                int threadCount = Integer.parseInt(threCountStr);
                if (threadCount <= 0) {
                    logger.warning(resources.msg("FileDropConfigReader.warn.invalid.positive.property", threCountStr,
                            FileDropConstants.SERVER_THREAD_COUNT_PROPERTY));
                } else {
                    configObj.setProcessingThreadCount(threadCount);
                }
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("FileDropConfigReader.warn.invalid.positive.property", threCountStr,
                        FileDropConstants.SERVER_THREAD_COUNT_PROPERTY));
            }
        }

        // Same rule as the thread count: only a value above zero becomes the inbound capacity, and
        // anything else is logged and ignored.
        if (nvMap.containsKey(FileDropConstants.SERVER_INBOUND_CAPACITY_PROPERTY)) {
            String capacity = ((String) nvMap.get(FileDropConstants.SERVER_INBOUND_CAPACITY_PROPERTY)).trim();
            try {
                int inboundCapacity = Integer.parseInt(capacity);
                if (inboundCapacity <= 0) {
                    logger.warning(resources.msg("FileDropConfigReader.warn.invalid.positive.property", capacity,
                            FileDropConstants.SERVER_INBOUND_CAPACITY_PROPERTY));
                } else {
                    configObj.setInboundCapacity(inboundCapacity);
                }
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("FileDropConfigReader.warn.invalid.positive.property", capacity,
                        FileDropConstants.SERVER_INBOUND_CAPACITY_PROPERTY));
            }
        }

        // Directory values are trimmed but not checked for existence or validity here.
        if (nvMap.containsKey(FileDropConstants.SERVER_INPUT_DIRECTORY_PROPERTY)) {
            String inputDir = ((String) nvMap.get(FileDropConstants.SERVER_INPUT_DIRECTORY_PROPERTY)).trim();
            configObj.setInputDirectory(inputDir);
        }

        // The input file pattern is stored untrimmed, so leading or trailing spaces stay part of
        // the pattern.
        if (nvMap.containsKey(FileDropConstants.INPUT_FILE_PATTERN_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.INPUT_FILE_PATTERN_PROPERTY));
            configObj.setInputFilePattern(value);
        }

        if (nvMap.containsKey(FileDropConstants.SERVER_OUTPUT_DIRECTORY_PROPERTY)) {
            String outputDir = ((String) nvMap.get(FileDropConstants.SERVER_OUTPUT_DIRECTORY_PROPERTY)).trim();
            configObj.setOutputDirectory(outputDir);
        }

        if (nvMap.containsKey(FileDropConstants.OUTPUT_FILE_PATTERN_PROPERTY)) {
            String outputPattern = ((String) nvMap.get(FileDropConstants.OUTPUT_FILE_PATTERN_PROPERTY)).trim();
            configObj.setOutputFilePattern(outputPattern);
        }

        if (nvMap.containsKey(FileDropConstants.SERVER_FAILED_DIRECTORY_PROPERTY)) {
            String failedDir = ((String) nvMap.get(FileDropConstants.SERVER_FAILED_DIRECTORY_PROPERTY)).trim();
            configObj.setFailedDirectory(failedDir);
        }

        // Any parseable long is accepted here, including 0 or a negative number; only text that is
        // not a number is logged and skipped, leaving the old interval.
        if (nvMap.containsKey(FileDropConstants.SERVER_SCAN_INTERVAL_PROPERTY)) {
            String intervalStr = ((String) nvMap.get(FileDropConstants.SERVER_SCAN_INTERVAL_PROPERTY)).trim();
            try {
                configObj.setScanInterval(Long.parseLong(intervalStr));
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("FileDropConfigReader.warn.invalid.scanInterval", intervalStr));
            }
        }

        // The three schedule values are stored as trimmed strings; this method does not parse or
        // validate them.
        if (nvMap.containsKey(FileDropConstants.SERVER_SCAN_DAYS_OF_WEEK_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.SERVER_SCAN_DAYS_OF_WEEK_PROPERTY)).trim();
            configObj.setScanDaysOfWeek(value);
        }

        if (nvMap.containsKey(FileDropConstants.SERVER_SCAN_HOURS_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.SERVER_SCAN_HOURS_PROPERTY)).trim();
            configObj.setScanHours(value);
        }

        if (nvMap.containsKey(FileDropConstants.SERVER_SCAN_MINUTES_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.SERVER_SCAN_MINUTES_PROPERTY)).trim();
            configObj.setScanMinutes(value);
        }

        if (nvMap.containsKey(FileDropConstants.SERVER_USER_NAME_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.SERVER_USER_NAME_PROPERTY)).trim();
            configObj.setUserName(value);
        }

        // Unlike the user name, the password is stored untrimmed, so surrounding spaces are kept
        // as part of it.
        if (nvMap.containsKey(FileDropConstants.SERVER_PASSWORD_PROPERTY)) {
            String value = ((String) nvMap.get(FileDropConstants.SERVER_PASSWORD_PROPERTY));
            configObj.setPassword(value);
        }

        if (nvMap.containsKey(FileDropConstants.MIME_TYPES_MAP_FILE_PROPERTY)) {
            String namingService = ((String) nvMap.get(FileDropConstants.MIME_TYPES_MAP_FILE_PROPERTY)).trim();
            configObj.setMimeTypesMapFile(namingService);
        }

        // The SOAP envelope is stored exactly as given, without trimming.
        if (nvMap.containsKey(FileDropConstants.SOAP_ENVELOPE_PROPERTY)) {
            String envelope = ((String) nvMap.get(FileDropConstants.SOAP_ENVELOPE_PROPERTY));
            configObj.setSoapEnvelope(envelope);
        }

        // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" turn the
        // flag off rather than leaving it unchanged.
        if (nvMap.containsKey(FileDropConstants.FILE_CONTENT_SOAP_PROPERTY)) {
            String enabled = ((String) nvMap.get(FileDropConstants.FILE_CONTENT_SOAP_PROPERTY)).trim();
            configObj.setFileContentSOAP(Boolean.valueOf(enabled).booleanValue());
        }

        // The encoding name is stored as text; whether it is a supported charset is not checked
        // here.
        if (nvMap.containsKey(FileDropConstants.CHARACTER_ENCODING_PROPERTY)) {
            String encoding = ((String) nvMap.get(FileDropConstants.CHARACTER_ENCODING_PROPERTY)).trim();
            configObj.setCharacterEncoding(encoding);
        }
    }
}
