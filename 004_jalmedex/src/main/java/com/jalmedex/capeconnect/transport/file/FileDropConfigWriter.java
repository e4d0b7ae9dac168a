/*
 * Writes a FileDropConfig into a name/value map under the FileDropConstants keys, as the
 * counterpart of FileDropConfigReader. Some keys are written every time, while optional ones are
 * written only when they hold a value, so an unset field leaves no key behind.
 */
package com.jalmedex.capeconnect.transport.file;

import java.util.Map;

public class FileDropConfigWriter {
    public void writeInto(Map nvMap, FileDropConfig fileDropConfig) {
        // Thread count and inbound capacity are always written, as decimal strings that the reader
        // parses back.
        nvMap.put(FileDropConstants.SERVER_THREAD_COUNT_PROPERTY, Integer
                .toString(fileDropConfig.getProcessingThreadsCount()));

        nvMap.put(FileDropConstants.SERVER_INBOUND_CAPACITY_PROPERTY, Integer
                .toString(fileDropConfig.getInboundCapacity()));

        if (fileDropConfig.getInputDirectory() != null) {
            nvMap.put(FileDropConstants.SERVER_INPUT_DIRECTORY_PROPERTY, fileDropConfig
                    .getInputDirectory());
        }

        if (fileDropConfig.getInputFilePattern() != null) {
            nvMap.put(FileDropConstants.INPUT_FILE_PATTERN_PROPERTY, fileDropConfig
                    .getInputFilePattern());
        }

        if (fileDropConfig.getOutputDirectory() != null) {
            nvMap.put(FileDropConstants.SERVER_OUTPUT_DIRECTORY_PROPERTY, fileDropConfig
                    .getOutputDirectory());
        }

        // The output file pattern is written without a null check; it starts as
        // "request_${UUID}.xml" in FileDropConfig.
        nvMap.put(FileDropConstants.OUTPUT_FILE_PATTERN_PROPERTY, fileDropConfig
                .getOutputFilePattern());

        if (fileDropConfig.getFailedDirectory() != null) {
            nvMap.put(FileDropConstants.SERVER_FAILED_DIRECTORY_PROPERTY, fileDropConfig
                    .getFailedDirectory());
        }

        // Only a positive interval is written, so the default 0 or a negative value leaves no key,
        // and a later read keeps whatever interval the target config already has.
        if (fileDropConfig.getScanInterval() > 0) {
            nvMap.put(FileDropConstants.SERVER_SCAN_INTERVAL_PROPERTY, Long
                    .toString(fileDropConfig.getScanInterval()));
        }

        if (fileDropConfig.getScanDaysOfWeek() != null) {
            nvMap.put(FileDropConstants.SERVER_SCAN_DAYS_OF_WEEK_PROPERTY, fileDropConfig
                    .getScanDaysOfWeek());
        }

        if (fileDropConfig.getScanHours() != null) {
            nvMap.put(FileDropConstants.SERVER_SCAN_HOURS_PROPERTY, fileDropConfig.getScanHours());
        }

        if (fileDropConfig.getScanMinutes() != null) {
            nvMap.put(FileDropConstants.SERVER_SCAN_MINUTES_PROPERTY, fileDropConfig
                    .getScanMinutes());
        }

        String serverUserName = fileDropConfig.getUserName();
        if (serverUserName != null) {
            nvMap.put(FileDropConstants.SERVER_USER_NAME_PROPERTY, serverUserName);
        }

        String serverPassword = fileDropConfig.getPassword();
        if (serverPassword != null) {
            nvMap.put(FileDropConstants.SERVER_PASSWORD_PROPERTY, serverPassword);
        }

        if (fileDropConfig.getMimeTypesMapFile() != null) {
            nvMap.put(FileDropConstants.MIME_TYPES_MAP_FILE_PROPERTY, fileDropConfig
                    .getMimeTypesMapFile());
        }

        // The envelope is put even when it is null, which leaves the key in the map with a null
        // value.
        nvMap.put(FileDropConstants.SOAP_ENVELOPE_PROPERTY, fileDropConfig
                .getSoapEnvelope());

        // Written as "true" or "false", which the reader's Boolean.valueOf turns back into the
        // same flag.
        nvMap.put(FileDropConstants.FILE_CONTENT_SOAP_PROPERTY, String
                .valueOf(fileDropConfig.isFileContentSOAP()));

        nvMap.put(FileDropConstants.CHARACTER_ENCODING_PROPERTY, fileDropConfig
                .getCharacterEncoding());
    }

}
