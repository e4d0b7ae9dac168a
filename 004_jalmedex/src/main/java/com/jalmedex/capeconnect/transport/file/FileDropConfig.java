package com.jalmedex.capeconnect.transport.file;

import com.jalmedex.capeconnect.transport.asynch.AsynchCallTransportConfig;

/**
 * File drop settings. FileDropConfigReader fills them from a name/value map and
 * FileDropConfigWriter writes them back under the keys in FileDropConstants. Defaults:
 * failedDirectory "." (the working directory), outputFilePattern "request_${UUID}.xml",
 * mimeTypesMapFile "" and characterEncoding UTF-8. Other strings start null and scanInterval
 * starts at 0.
 */
public class FileDropConfig extends AsynchCallTransportConfig
{
	/**
	 * The directory to monitor for input files
	 */
	String inputDirectory;
	/**
	 * The directory to write the replies to the input files into.
	 */
	String outputDirectory;
	/**
	 * The directory to write failed input files into after processing.
	 */
	String failedDirectory = ".";
	/**
	 * A pattern to use to filter input files from the input directory being examined.
	 */
	String inputFilePattern;	
	/**
	 * A pattern to use to generate output files in the output directory.
	 */
	String outputFilePattern = "request_${UUID}.xml";
	/**
	 * The interval in seconds between scans of the input directory.
	 */
	long scanInterval;
	/**
	 * The days of the week on which scans should take place.
	 */
	String scanDaysOfWeek;
	/**
	 * The hours of the day on which scans should take place.
	 */
	String scanHours;
	/**
	 * The minutes of the hour on which scans should take place.
	 */
	String scanMinutes;
	/**
	 * The name used to run the operation as.
	 */
	String userName;
	/**
	 * The password needed to run the operation.
	 */
	String password;
	/**
	 * The file that will provide the MIME Types.
	 */
	String mimeTypesMapFile = "";
	/**
	 * The soap envelope to use when converting a SAAJ message to a string.
	 */
	String soapEnvelope;
	/**
	 * Indicates whether file should be treated as a SOAP
	 */
	boolean fileContentSOAP;
	/**
	 * The encoding to use for the incoming and outgoing File content.
	 */
	String characterEncoding=FileDropConstants.DEFAULT_ENCODING;
	
	/* ******************************************** *
	 * Getters & Setters
	 */
	/**
	 * Returns the inputDirectory.
	 * @return String
	 */
	public String getInputDirectory()
	{
		return inputDirectory;
	}

	/**
	 * Sets the inputDirectory.
	 * @param aDirectory The directory to set
	 */
	public void setInputDirectory(String aDirectory)
	{
		this.inputDirectory = aDirectory;
	}
	
	/**
	 * Returns the outputDirectory.
	 * @return String
	 */
	public String getOutputDirectory()
	{
		return outputDirectory;
	}

	/**
	 * Sets the outputDirectory.
	 * @param aDirectory The directory to set
	 */
	public void setOutputDirectory(String aDirectory)
	{
		this.outputDirectory = aDirectory;
	}
	
	/**
	 * Returns the failedDirectory.
	 * @return String
	 */
	public String getFailedDirectory()
	{
		return failedDirectory;
	}

	/**
	 * Sets the failedDirectory.
	 * @param aDirectory The directory to set
	 */
	public void setFailedDirectory(String aDirectory)
	{
		this.failedDirectory = aDirectory;
	}
	/**
	 * Returns the inputFilePattern.
	 * @return String
	 */
	public String getInputFilePattern()
	{
		return inputFilePattern;
	}
	/**
	 * Sets the inputFilePattern.
	 * @param pattern The pattern to set
	 */
	public void setInputFilePattern(String pattern)
	{
		this.inputFilePattern = pattern;
	}

	/**
	 * Returns the outputFilePattern.
	 * @return String
	 */
	public String getOutputFilePattern()
	{
		return outputFilePattern;
	}
	/**
	 * Sets the outputFilePattern.
	 * @param pattern The pattern to set
	 */
	public void setOutputFilePattern(String pattern)
	{
		// Null is kept as is. The writer still puts the key, with a null value.
		this.outputFilePattern = pattern;
	}
	
	/**
	 * gets the scanInterval.
	 * @return long
	 */
	public long getScanInterval()
	{
		// In seconds. It is 0 until set. The writer leaves out any value that is not positive.
		return scanInterval;
	}
	/**
	 * sets the scanInterval.
	 * @param scanInterval
	 */
	public void setScanInterval(long scanInterval)
	{
		// Any value is kept, including zero or a negative one. The reader passes on whatever
		// Long.parseLong gives.
		this.scanInterval = scanInterval;
	}

	/**
	 * returns the scanDaysOfWeek
	 * @return String
	 */
	public String getScanDaysOfWeek()
	{
		return scanDaysOfWeek;
	}
		
	/**
	 * sets the scanDaysOfWeek
	 * @param scanDays
	 */
	public void setScanDaysOfWeek(String scanDays)
	{
		this.scanDaysOfWeek = scanDays;
	}
	
	/**
	 * returns the scanHours
	 * @return String
	 */
	public String getScanHours()
	{
		return scanHours;
	}
	
	/**
	 * sets the scanHours
	 * @param scanHours
	 */
	public void setScanHours(String scanHours)
	{
		this.scanHours = scanHours;
	}

	/**
	 * gets the scanMinutes
	 * @return String
	 */
	public String getScanMinutes()
	{
		return scanMinutes;
	}
	
	/**
	 * sets the scanMinutes
	 * @param scanMinutes
	 */
	public void setScanMinutes(String scanMinutes)
	{
		this.scanMinutes = scanMinutes;
	}

	/**
	 * gets the userName
	 * @return String
	 */
	public String getUserName()
	{
		return userName;
	}
	
	/**
	 * sets the userName
	 * @param userName
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	/**
	 * gets the password
	 * @return String
	 */
	public String getPassword()
	{
		return password;
	}
		
	/**
	 * sets the password
	 * @param password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Returns the mimeTypesMapFile.
	 * @return String
	 */
	public String getMimeTypesMapFile(){
		return mimeTypesMapFile;
	}
	/**
	 * Sets the mimeTypesMapFile; null is stored as an empty string.
	 * @param mimeTypesMapFile The mimeTypesMapFile to set
	 */
	public void setMimeTypesMapFile(String mimeTypesMapFile){
		// Since neither the default nor this setter ever stores null, the writer's null check on
		// this field always passes.
		this.mimeTypesMapFile=(mimeTypesMapFile==null)?"":mimeTypesMapFile;
	}


	/**
	 * The soap envelope to use when converting a SAAJ message to a string.
	 * @return String
	 */
	public String getSoapEnvelope()
	{
		return soapEnvelope;
	}

	/**
	 * The soap envelope to use when converting a SAAJ message to a string.
	 * @param soapEnvelope The envelope to set
	 */
	public void setSoapEnvelope(String soapEnvelope)
	{
		// Null is kept. The writer puts this property even when it is null.
		this.soapEnvelope = soapEnvelope;
	}
	/**
	 * @return boolean True is content should be treated as SOAP.
	 */
	public boolean isFileContentSOAP(){
		return fileContentSOAP;
	}

	/**
	 * Sets whether the file content should be treated as SOAP.
	 * @param trueOrFalse true, if the file content should be treated as SOAP.
	 */
	public void setFileContentSOAP(boolean trueOrFalse){
		this.fileContentSOAP = trueOrFalse;
	}
	
	/**
	 * Get the character encoding for the incoming and outgoing File contents.
	 */
	public String getCharacterEncoding()
	{
	    return this.characterEncoding;
	}

	/**
	 * Set the character encoding for the incoming and outgoing File contents.
	 * @param characterEncoding e.g. UTF-8 or ISO8859_1 etc.
	 */
	public void setCharacterEncoding( String characterEncoding )
	{
	    // The name is not checked here. An unknown or null encoding is stored as given.
	    this.characterEncoding = characterEncoding;
	}
}
