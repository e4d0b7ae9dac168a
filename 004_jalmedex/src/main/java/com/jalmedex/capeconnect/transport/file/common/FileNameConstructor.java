package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.uid.UUIDGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Given the required parts of a path, returns an File object that
 * refers to the file to be written to.  The file name makes use
 * of the file pattern.  This pattern can contain
 * variables and suffix/extension information i.e.
 *    
 *     ${UUID}.${INFILE}
 *     
 * Given the pattern above, the constructOutputFile method takes 
 * the extraPathInfo, appName, attachment count information and
 * the input filename, and constructs the full file name 
 * in the required format.
 * 
 * Also, this class provides a method to create an temporary file
 * that will be written to first, before being renamed to the final 
 * output file name, so that the file is completely written before
 * it appears under its final name.
 * 
 */
public class FileNameConstructor {
	
	private static final I18NHelper resources = 
	    I18NHelper.getInstance( FileNameConstructor.class );
	private static final String RESOURCE_PREFIX = "FileNameConstructor.";
    private static final String TEMP_EXTENSION = "_tmp";
    private static final String FAULT_EXTENSION = "_fault";
    
	private UUIDGenerator idGenerator = UUIDGenerator.getDefaultInstance();
	private String inputFileName; 
	private File outputRootDir; 
	private String filePattern; 
	private File failureRootDir;
	private String tmpFileSuffix = TEMP_EXTENSION; 
	private String faultFileSuffix = FAULT_EXTENSION;
	 
	private static final String INFILE_TOKEN = "${INFILE}";
	private static final String UUID_TOKEN = "${UUID}";
	
	public FileNameConstructor(String inputFileName, File outputDir, String filePattern, File failureDir) {
		this.inputFileName = inputFileName;
		this.outputRootDir = outputDir;
		// ${INFILE} is replaced once here, while ${UUID} is replaced on every constructOutputFile
		// call, so each output file gets a fresh UUID.
		this.filePattern = substituteToken(filePattern, INFILE_TOKEN, inputFileName);
		this.failureRootDir = failureDir;
	}
	
	/**
	 * Constructs an output File object that refers to the file to be written to.
	 * This method uses the file pattern as the pattern used to construct 
	 * the filename. 
	 * 
	 * @param appName name of the application
	 * @param extraPathInfo optional extraPathInfo for the physical file location
	 * @param type a reference indicating the contents that will be written i.e. body or attachment.
	 * @param attachmentNumber the index of the attachment that contains the content
	 * to be written. 
	 * @param numberOfAttachments the total number of attachments in the message.
	 * @return File a File object that refers to the file to be written to.
	 * @throws TransportException for any io 
	 */
	public File constructOutputFile(String appName, String extraPathInfo, PartType type, 
			int attachmentNumber, int numberOfAttachments) throws TransportException {
		File targetFile = null;
		// A null extraPathInfo counts as empty. It is joined to appName with no separator between
		// them.
		String extraPath = extraPathInfo == null ? "" : extraPathInfo;
		String outputFileName = substituteRuntimeTokens(this.filePattern);
		
		// output file format:  "/{outputRootDir}/{appName}{extraPath}/{outputFileName}_{attachmentNumber}of{numberOfAttachments}
		// faults go to the failure directory with the fault suffix
		if (type == PartType.FAULT) {
			// Faults go under failureRootDir instead of outputRootDir. The attachment counts are
			// ignored.
			targetFile = new File(failureRootDir, 
				new StringBuffer()
					.append(appName)
					.append(extraPath)
					.append(File.separatorChar)
					.append(outputFileName)
					.append(faultFileSuffix).toString());
		} else if ((type == PartType.BODY) || (attachmentNumber == 1 && numberOfAttachments == 1)) {
			targetFile = new File(outputRootDir, 
				new StringBuffer()
					.append(appName)
					.append(extraPath)
					.append(File.separatorChar)
					.append(outputFileName).toString());
		} else {
			// For example, attachment 2 of 3 with the name "id.xml" becomes "id.xml_2of3" under
			// outputRootDir and appName plus extraPath.
			targetFile = new File(outputRootDir, 
				new StringBuffer()
					.append(appName)
					.append(extraPath)
					.append(File.separatorChar)
					.append(outputFileName)
					.append("_")
					.append(attachmentNumber)
					.append("of")
					.append(numberOfAttachments).toString());
		}
		
		// create the directory structure for the file.
		createDirForFile(targetFile);
		return targetFile;
	}
	
	/**
	 * Creates a temporary file based on the name of the given outputFile 
	 * that will handle all content writing.
	 * 
	 * @param outputFile the File that will be written to.
	 * @return File returns a File object for a temporary filename that will be 
	 * written to first before being renamed to outputFile.
	 * @throws TransportException for anything untoward that occurs during
	 * temporary file creation.
	 */
	public File createTmpFile(File outputFile) throws TransportException {
		createDirForFile(outputFile);
		File tmpFile = null; 
		try {
			// The temporary file is created beside outputFile, so the later rename stays within
			// one directory. The name of outputFile is the prefix and must be at least three
			// characters, or createTempFile throws IllegalArgumentException.
			tmpFile = File.createTempFile(
				outputFile.getName(), 
				tmpFileSuffix, 
				outputFile.getParentFile());
			
		} catch (IOException ioExc) {
			throw new TransportException(
				resources.msg(RESOURCE_PREFIX + "error.create.tmpfile", ioExc.getLocalizedMessage()), ioExc);
		}
		
		return tmpFile;
	}
	
	public File constructFailedFile(String appName, String extraPathInfo) throws TransportException {
		String extraPath = extraPathInfo == null ? "" : extraPathInfo;
		File failedDir = new File(this.failureRootDir, new StringBuffer()
			.append(appName)
			.append(extraPath).toString());
		// This uses the input file name as given, with no UUID, so repeated calls for the same app
		// return the same file.
		File failedFile = new File(failedDir, this.inputFileName);
		createDirForFile(failedFile);
		return failedFile;
	}
	
	/**
	 * Ensures that a directory exists for the given <code>fileToWrite</code>.
	 * 
	 * @param fileToWrite the file for which a target directory should be created.
	 * @throws RuntimeException if the <code>fileToWrite</code> parent directory 
	 * does not exist and cannot be created. 
	 */
	public void createDirForFile(File fileToWrite) throws RuntimeException {
		// fileToWrite must have a parent. Names built by constructOutputFile always include one.
		File parent = fileToWrite.getParentFile();
		// parent file must exist before we can write file
		if (!parent.exists()) {
			createDirectory(parent); 
		}
	}
    
	/**
	 * Static and synchronized, so directory creation is serialized across all instances in this
	 * JVM.
	 */
	private synchronized static void createDirectory(File directory) throws RuntimeException{
		// parent file must exist before we can write file
		// The possibility exists that another thread may already have created this directory
		// if so then we don't have to create it.		
		if (!directory.mkdirs() && !directory.exists()) {
	        throw new RuntimeException(
		        resources.msg(RESOURCE_PREFIX + "error.create.dir", 
		            directory.getAbsolutePath()));
		}
	}
	
	/**
	 * Replaces every occurrence, scanning left to right. For example, "a${UUID}b${UUID}" with "X"
	 * gives "aXbX". The token must be non-empty, since an empty one never moves index forward. A
	 * null value is appended as the text "null".
	 */
	private String substituteToken(String src, String token, String value) {
		StringBuffer strBuf = new StringBuffer(); 
		int index =0;
		while (index >= 0) {
			int newIndex = src.indexOf(token, index);
			if (newIndex >= 0) {
				strBuf.append(src.substring(index, newIndex));
				strBuf.append(value);
				index = newIndex + token.length();
			} else {
				strBuf.append(src.substring(index, src.length()));
				index = -1;
			}
		}
		return strBuf.toString();
	}
	
	// substitutes the UUID token
	private String substituteRuntimeTokens(String subject) {
		return substituteToken(subject, UUID_TOKEN, this.idGenerator.newUUID().toString());
	}
}
