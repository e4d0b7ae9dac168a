package com.jalmedex.capeconnect.helper.webapp;

import com.jalmedex.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;

public class AttachmentDownloadHelper {

	//
	// Singleton constructor and creator
	//
	private static AttachmentDownloadHelper	instance = null;

	//
	// Some constants
	//

	//	Where to place attachment files
	private static final String ATTACHMENTS_BASE_DIRECTORY = "_attachments";

	//	Random source for the attachment directory names
	private static final SecureRandom RANDOM = new SecureRandom();

	//	The default time to sleep in ms
	private static final long DEFAULT_SLEEP_TIME = 60000L;	//	60 sec/1 min

	//	The default time-to-live in ms
	private static final long DEFAULT_TIME_TO_LIVE = 1800000L;	//	30 mins

	// Table to use in converting between mime types and file extensions
	private static Map mimeType2Extension;

	//	Extension used when the mime type has no mapping
	private static final String DEFAULT_FILE_EXTENSION = "";
	/**
	 * Filled in a temporary map and then wrapped unmodifiable, so the shared table can't change
	 * after class init. Octet-stream maps to the empty extension, so generic binary data gets no
	 * suffix.
	 */
	static
	{
		Map tempMimeType2Extension = new HashMap();
		tempMimeType2Extension.put("text/plain", ".txt");
		tempMimeType2Extension.put("text/html", ".html");
		tempMimeType2Extension.put("application/octet-stream", DEFAULT_FILE_EXTENSION);
		tempMimeType2Extension.put("text/xml", ".xml");
		tempMimeType2Extension.put("application/xml", ".xml");
		tempMimeType2Extension.put("image/jpeg", ".jpg");
		tempMimeType2Extension.put("image/gif", ".gif");
		mimeType2Extension = Collections.unmodifiableMap(tempMimeType2Extension);
	}

	//
	// Class members
	//

	// Directory where we place all attachments
	private File attachmentsDirectory;

	// The thread that cleans the 'attachments' directory only if we need to
	private volatile Thread cleanerThread;

	// The sleep time for the thread
	private long sleepTime = DEFAULT_SLEEP_TIME;

	// The Hashtable or Descriptors that we use to expire old attachments
	private Hashtable attachments;

	//
	// Class methods
	//

	// Prevent instantiation other than via singleton creator
	private AttachmentDownloadHelper(String realPath, String hasCleanerThread, String sleepTime) throws Exception
	{
		// Set our sweep time to any parameter specified
		try
		{
			// A null or non-numeric value keeps the 60000 ms default.
			if (sleepTime != null)
			{
				this.sleepTime = Long.parseLong(sleepTime);
			}
		}
		catch (NumberFormatException nfe)
		{
			// Just use the default
		}

		// Files left by an earlier run are deleted here, because the expiry table starts empty and
		// would never track them.
		attachmentsDirectory = new File(realPath, ATTACHMENTS_BASE_DIRECTORY);

		// clean out the attachments directory
		if(attachmentsDirectory.exists() && attachmentsDirectory.isDirectory())
		{
			cleanDirectory(attachmentsDirectory);
		}
		else
		{
			attachmentsDirectory.mkdirs();
		}

		// Initialise the attachments table
		attachments = new Hashtable();

		boolean createCleanerThread;
		if(hasCleanerThread != null)
		{
			// Boolean.valueOf is true only for "true", ignoring case. Any other non-null text
			// disables the thread, while null enables it.
			createCleanerThread = Boolean.valueOf(hasCleanerThread).booleanValue();
		}
		else
		{
			createCleanerThread = true;
		}

		//	Only if we're told to, get the thread to delete periodically
		if (createCleanerThread)
		{
			System.out.println("AttachmentDownloadHelper: start attachment cleaner thread for directory '" + attachmentsDirectory + "' with sweep interval '"  + sleepTime + "'");
			cleanerThread = new Thread(new AttachmentCleaner());
			cleanerThread.setPriority(Thread.MIN_PRIORITY);
			cleanerThread.start();
		}
	}

	/**
	 * Only the first call's arguments take effect. Synchronized so two concurrent first calls
	 * can't each build an instance and each wipe the directory.
	 */
	public static synchronized AttachmentDownloadHelper getInstance(String realPath, String hasCleanerThread, String sleepTime)
	throws Exception
	{
		if(instance == null)
		{
			instance = new AttachmentDownloadHelper(realPath, hasCleanerThread, sleepTime);
		}
		return instance;
	}

	public String writeAsUrl(DataHandler dataHandler, String inFileName, String argName, String sessionId, String timeToLive) throws IOException
	{
		// A null or non-numeric TTL means 1800000 ms (30 minutes). "0" means the cleaner never
		// expires the file.
		long timeToLiveNumeric = DEFAULT_TIME_TO_LIVE;

		// Set our time to live for the attachment to any parameter specified
		try
		{
			if (timeToLive != null)
			{
				timeToLiveNumeric = Long.parseLong(timeToLive);
			}
		}
		catch (NumberFormatException nfe)
		{
			// Just use the default
		}

		// Each attachment gets a fresh random directory, so equal file names from different calls
		// don't overwrite one another.
		String uniqueDirName = getUniqueOutputDir(attachmentsDirectory, sessionId);

		// Make the unique directory to output to
		File uniqueOutputDirectory = new File(attachmentsDirectory, uniqueDirName);
		uniqueOutputDirectory.mkdirs();

		File destFile = getFile(inFileName, dataHandler.getName(), argName, dataHandler.getContentType(), uniqueOutputDirectory);

		// Output stream to write
		OutputStream os = null;

		// Used to build the URL string to the attachment
		StringBuffer href = new StringBuffer("");

		// Used to hold the generated file name
		String fileName;

		try
		{
			// String we need to return for a client to retrieve this file
			String absolutePath = destFile.getAbsolutePath();

			fileName = absolutePath.substring(absolutePath.lastIndexOf(File.separator) + 1);

			// Write the attachment to the output file
			os = new FileOutputStream(destFile);
			IOUtils.readWriteStreams(dataHandler.getDataSource().getInputStream(), os, 8192);

			os.flush();
			os.close();

			// Store where and when the file was created
			long creationTime = System.currentTimeMillis();

			// Construct the relative URL path of the attached file
			href.append(ATTACHMENTS_BASE_DIRECTORY).append("/").append(uniqueDirName).append("/").append(fileName);

			// Registered only after the file is fully written and closed, so the cleaner never
			// deletes a partial file. The TTL counts from the end of the write. The key equals the
			// returned href, e.g. "_attachments/abc_123456/report.txt".
			attachments.put(href.toString(), new AttachmentDescriptor(destFile, sessionId, creationTime, timeToLiveNumeric));
		}
		catch (IOException ioe)
		{
			System.out.println("IOException: " + ioe);
			throw ioe;
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}

		return href.toString();
	}

	//
	// Class implementation methods
	//

	// Recursively empties a directory; used on startup and in cleanUp
	private static void cleanDirectory(File directory)
	{
		if(!directory.isDirectory())
		{
			return;
		}

		File memberFiles[] = directory.listFiles();

		for(int i=0; i<memberFiles.length; i++)
		{
			// Children are emptied before the delete below, because File.delete fails on a
			// non-empty directory. Failed deletes are ignored.
			if(memberFiles[i].isDirectory())
			{
				cleanDirectory(memberFiles[i]);
			}
			memberFiles[i].delete();
		}
	}

	/*
	Get the output file.  The following precedence order is used in the
	filename determination:
	1) the given file name
	2) the DataHandler name
	3) the arg name (if specified) with the extension mapped from the MIME type
	4) otherwise a temp file with that extension
	*/
	private static File getFile(String inFileName, String dataHandlerName, String argName, String mimeType, File directory)
	throws IOException
	{
		// If we have a file name, use it as the filename for our attachment file
		if ((inFileName != null) && (!inFileName.equals("")))
		{
			return new File(directory, cleanFileName(inFileName));
		}
		//	If we weren't able to use the given file name, then use
		//	the DataHandler name.
		else if ((dataHandlerName != null) && (!dataHandlerName.equals("")))
		{
			return new File(directory, cleanFileName(dataHandlerName));
		}
		else
		{
			// Take the extension from the mime type, and append it to the
			// arg name (if specified)
			String extension = (mimeType2Extension.get(mimeType) != null) ? (String) mimeType2Extension.get(mimeType) : DEFAULT_FILE_EXTENSION;

			// An unknown MIME type gives the empty extension. Without an arg name, createTempFile
			// makes a uniquely named "adh_..." file.
			if((argName != null) && (!argName.equals("")))
			{
				//	Use the arg name with the mime extension
				return new File(directory, cleanFileName(argName) + extension);
			}
			else
			{
				//	Just create a temp file using the mime extension
				return File.createTempFile("adh_", extension, directory);
			}
		}
	}

	// To make the filename we are using something that does not include
	// '/' or '\' characters
	private static String cleanFileName(String filename)
	{
		// "a/b\c.txt" becomes "a_b_c.txt", so a supplied name can't add subdirectory levels.
		String cleanedOnce = filename.replace('/', '_');
		String cleanedTwice = cleanedOnce.replace('\\','_');
		return cleanedTwice;
	}

	//	Picks one mime type from a comma or space separated list, preferring
	//	one whose extension matches the file name.
	public static String resolveMimeType(String mimeTypeList, String inFileName)
	{
		// Tokens are split on comma and space. With file "report.xml", "text/plain, text/xml"
		// gives "text/xml"; with no file name it gives "text/plain". If nothing matches, the last
		// token is returned. An empty or delimiter-only list comes back unchanged.
		StringTokenizer tokens = new StringTokenizer(mimeTypeList, ", ");
		String mimeType = mimeTypeList;
		while(tokens.hasMoreElements())
		{
			mimeType = tokens.nextToken();

			// Without a file name, take the first mime type
			if(inFileName == null || inFileName.length() == 0)
			{
				break;
			}

			// Types mapped to an empty extension, such as application/octet-stream, never count as
			// a match.
			String extension = (String)mimeType2Extension.get(mimeType);

			// Stop at the first mime type whose non-empty extension matches the file name
			if((extension != null) && (extension.length() > 0) && (inFileName.endsWith(extension)))
			{
				break;
			}
		}
		return mimeType;
	}

	/**
	* Given a directory File and a sessionId, return a directory that is
	* guaranteed not to exist in that directory.
	*/
	private String getUniqueOutputDir(File baseDir, String sessionId)
	{
		// sessionId must be non-null. An id longer than 15 chars keeps its first 14 plus "_", e.g.
		// "ABCDEFGHIJKLMNOPQ" becomes "ABCDEFGHIJKLMN_". A number from 0 to 999999 is then
		// appended.
		final int dirNameMaxLength = 15;
		String sessionDirBase;
		int sessionIdLength = sessionId.length();

		if (sessionIdLength > dirNameMaxLength)
			sessionDirBase = sessionId.substring(0, dirNameMaxLength - 1) + "_";
		else
			sessionDirBase = sessionId + "_";

		// Define a possible directory name for this attachment
		int rand = RANDOM.nextInt(1000000);// Number of directories that go up to six digits
		String uniqueDirName = sessionDirBase + rand;

		// If this directory already exists get a new directory
		while(new File(baseDir, uniqueDirName).exists())
		{
			rand = RANDOM.nextInt(1000000); // Number of directories that go up to six digits
			uniqueDirName = sessionDirBase + rand;
		}

		return uniqueDirName;
	}

	public synchronized void cleanUp()
	{
		// The cleaner loop runs only while cleanerThread is its own thread. Clearing the field
		// before interrupting means the woken thread exits instead of sweeping again.
		if (cleanerThread != null)
		{
			System.out.println("AttachmentDownloadHelper: Stop attachment cleaner thread for directory '" + attachmentsDirectory.getAbsolutePath() + "'");
			// Get rid of the cleaner thread
			Thread tempReference = cleanerThread;
			cleanerThread = null;
			tempReference.interrupt();
		}
		// Also empty the attachments directory
		cleanDirectory(attachmentsDirectory);
	}

	public void finalize()
	{
		cleanUp();
	}

	private class AttachmentCleaner implements Runnable
	{
		public void run()
		{
			Thread thisThread = Thread.currentThread();
			new Object();
			while (cleanerThread == thisThread)
			{
				// Clone a snapshot of the attachments table
				Hashtable attachmentsSnapshot = (Hashtable)attachments.clone();
				Set entries = attachmentsSnapshot.entrySet();
				Iterator iter = entries.iterator();
				while(iter.hasNext())
				{
					Map.Entry pair = (Map.Entry)iter.next();
					String href = (String)pair.getKey();
					AttachmentDescriptor descriptor = (AttachmentDescriptor)pair.getValue();
					// An entry expires once creationTime + timeToLive has passed; a TTL of 0 never
					// expires. One created at 1000 with TTL 1800000 goes on the first sweep after
					// 1801000.
					long currentTime = System.currentTimeMillis();
					// Has the attachment expired?
					if(((descriptor.getCreationTime() + descriptor.getTimeToLive()) < currentTime) && (descriptor.getTimeToLive() != 0))
					{
						boolean deleteEntry = true;
						File file = descriptor.getAttachmentFile();
						File dir = file.getParentFile();
						{
							// A missing file, or a path that isn't a regular file, counts as
							// deleted and its entry is dropped. Only a failed file delete keeps
							// the entry for the next sweep.
							if(file.exists())
							{
								if(file.isFile())
								{
									deleteEntry = file.delete();
								}
							}
						}
						if(deleteEntry)
						{
							attachments.remove(href);
							// The per-attachment directory is removed once it is empty.
							if(dir.exists() && dir.isDirectory() && dir.list().length == 0)
							{
								dir.delete();
							}
						}
						else
						{
							System.out.println("unable clean attachment file [" + file.getAbsolutePath() + "]");
						}
					}
				}

				try
				{
					// An expired file can outlive its TTL by up to one sleep interval.
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException ignore)
				{
				}
			}
		}
	}
}
