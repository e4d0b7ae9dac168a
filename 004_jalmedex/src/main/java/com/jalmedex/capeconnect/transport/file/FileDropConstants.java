/*
 * Defines the property names used by FileDropConfigReader and FileDropConfigWriter, all built on
 * the "jalmedex.file.drop." prefix with "security." and "input.scan." sub-scopes, plus the default
 * character encoding.
 */
package com.jalmedex.capeconnect.transport.file;

public class FileDropConstants {
	/**
	 * Initial value of FileDropConfig.characterEncoding, kept unless a CharacterEncoding property
	 * is read.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Scope for configuration properties
	 */
	public static final String FILE_DROP_CONFIG_SCOPE = "jalmedex.file.drop.";

	/**
	 * Resolves to "jalmedex.file.drop.ThreadCount"; the reader accepts only a positive integer for
	 * it.
	 */
	public static final String SERVER_THREAD_COUNT_PROPERTY = FILE_DROP_CONFIG_SCOPE+"ThreadCount";

	/**
	 * Resolves to "jalmedex.file.drop.InboundCapacity"; positive integers only, as with
	 * ThreadCount.
	 */
	public static final String SERVER_INBOUND_CAPACITY_PROPERTY = FILE_DROP_CONFIG_SCOPE+"InboundCapacity";

	public static final String SERVER_INPUT_DIRECTORY_PROPERTY = FILE_DROP_CONFIG_SCOPE+"InputDirectory";

	public static final String SERVER_OUTPUT_DIRECTORY_PROPERTY = FILE_DROP_CONFIG_SCOPE+"OutputDirectory";

	/**
	 * FileDropConfig defaults this directory to "." when the key is absent.
	 */
	public static final String SERVER_FAILED_DIRECTORY_PROPERTY = FILE_DROP_CONFIG_SCOPE+"FailedDirectory";

	/**
	 * The reader stores this value without trimming it.
	 */
	public static final String INPUT_FILE_PATTERN_PROPERTY = FILE_DROP_CONFIG_SCOPE+"InputFilePattern";

	public static final String OUTPUT_FILE_PATTERN_PROPERTY = FILE_DROP_CONFIG_SCOPE+"OutputFilePattern";

	public static final String MIME_TYPES_MAP_FILE_PROPERTY = FILE_DROP_CONFIG_SCOPE+"MimeTypesMapFile";

	public static final String SOAP_ENVELOPE_PROPERTY = FILE_DROP_CONFIG_SCOPE+"SoapEnvelope";

	/**
	 * Read through Boolean.valueOf, so only "true" in any case enables it.
	 */
	public static final String FILE_CONTENT_SOAP_PROPERTY = FILE_DROP_CONFIG_SCOPE+"FileContentIsSoap";

	/**
	 * Security configuration properties within the FILE_DROP_CONFIG_SCOPE
	 */ 
	public static final String SECURITY_SCOPE = FILE_DROP_CONFIG_SCOPE+"security.";

	/**
	 * Resolves to "jalmedex.file.drop.security.UserName"; the reader trims it.
	 */
	public static final String SERVER_USER_NAME_PROPERTY = SECURITY_SCOPE+"UserName";

	/**
	 * Resolves to "jalmedex.file.drop.security.Password". The reader stores this value untrimmed.
	 */
	public static final String SERVER_PASSWORD_PROPERTY = SECURITY_SCOPE+"Password";

	/**
	 * Scan configuration sub scope.
	 */	
	public static final String INPUT_DIR_SCAN_SCOPE = FILE_DROP_CONFIG_SCOPE+"input.scan.";

	/**
	 * Resolves to "jalmedex.file.drop.input.scan.IntervalInSeconds". The value is in seconds.
	 */
	public static final String SERVER_SCAN_INTERVAL_PROPERTY = INPUT_DIR_SCAN_SCOPE+"IntervalInSeconds";

	/**
	 * The three times.* keys fall under "jalmedex.file.drop.input.scan.times." and are read as
	 * plain trimmed strings.
	 */
	public static final String SERVER_SCAN_DAYS_OF_WEEK_PROPERTY = INPUT_DIR_SCAN_SCOPE+"times.DaysOfWeek";

	public static final String SERVER_SCAN_HOURS_PROPERTY = INPUT_DIR_SCAN_SCOPE+"times.Hours";

	public static final String SERVER_SCAN_MINUTES_PROPERTY = INPUT_DIR_SCAN_SCOPE+"times.Minutes";

	/**
	 * Built from a literal instead of INPUT_DIR_SCAN_SCOPE, but with the same prefix:
	 * "jalmedex.file.drop.input.scan.CharacterEncoding".
	 */
	public static final String CHARACTER_ENCODING_PROPERTY = FILE_DROP_CONFIG_SCOPE+"input.scan.CharacterEncoding";
}
