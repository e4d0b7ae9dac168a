package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.capeconnect.transport.file.common.FileNameConstructor;
import com.jalmedex.capeconnect.transport.file.common.NonSOAPContentWriter;
import com.jalmedex.capeconnect.transport.file.common.SOAPContentWriter;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.capeconnect.transport.io.TextContentReader;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;

/**
 * Extracts information from a file read and passes it to the transport handler
 * for message processing.
 */
public class FileContentReaderWriter implements TransportReaderWriter
{
	private static final Logger logger = LogControl.getLogger(FileContentReaderWriter.class);
	private static final I18NHelper resources = I18NHelper.getInstance(FileContentReaderWriter.class);

	private File inputFile;
	private FileDropConfig config;

	private static final String RESOURCE_PREFIX = "FileContentReaderWriter.";

	private FileTypeMap mimeTypesMap;

	private FileNameConstructor outputFileCtr;
	private File inputDir;

	/** any extra path between the input dir and the file */
	private String extraPathInfo = "";
	
	private Endpoint endpoint;

	/**
	 * Sole constructor.
	 * @param inputFile file to use as input
	 * @param endpoint  endpoint the file was received on
	 * @param config  configuration
	 */
	public FileContentReaderWriter(File inputFile, Endpoint endpoint, FileDropConfig config)
	{
		this.inputFile = inputFile;
		this.config = config;

		// The input root must be the same directory the file was found under, because
		// setRequestInfoFromFile measures the file's path against it.
		this.inputDir = new File(config.getInputDirectory());

		// The output and failed paths come only from the input file name and the configuration,
		// never from the response content.
		this.outputFileCtr = new FileNameConstructor(
			inputFile.getName(),
			new File(config.getOutputDirectory()),
			config.getOutputFilePattern(),
			new File(config.getFailedDirectory())
			);
		this.endpoint = endpoint;
	}

	/**
	 * Read the contents of the file and accompanying environment data into request's fields.
	 * @param aMessage  where to put all this information
	 * @throws TransportException  if an error occurs during the processing of the file
	 */
	public void requestToMessage(CCMessage aMessage)
		throws TransportException
	{
		// This must run first: it fails for a file lying directly in the input directory before
		// any stream is opened, and it sets extraPathInfo, which later output and failed-file
		// paths rely on.
		setRequestInfoFromFile(inputFile, endpoint, aMessage);
		aMessage.getCallContext().setProperty("_r_u_", RequestUri.WILDCARD);

		String userName = config.getUserName();
		// A caller principal is set only when a user name is configured; otherwise the call
		// context is left as it is.
		if (!StringUtils.isNullOrEmpty(userName, false))
		{
			aMessage.getCallContext().setCallerPrincipal(new CallerIdentity(userName));
		}

		InputStream istream = null;
		try
		{
			MessageContentReader contentReader = null;
			if (config.isFileContentSOAP())
			{
				// Lengths above Integer.MAX_VALUE become -1 instead of being cast; for example,
				// (int) 3000000000L would wrap to -1294967296.
				int contentLength = inputFile.length() > Integer.MAX_VALUE ?
					-1 : (int) inputFile.length();

				// Only this stream is closed by the finally block below; istream stays null on the
				// non-SOAP path.
				istream = new FileInputStream(inputFile);
				contentReader = new TextContentReader(istream,
					contentLength, config.getCharacterEncoding() );
			}
			else
			{
				contentReader = new NonSOAPContentReader(inputFile,
					getFileTypeMap(), config.getSoapEnvelope() );
			}

			contentReader.readContentTo(aMessage);
		}
		catch (FileNotFoundException fnfExc)
		{
			fnfExc.printStackTrace();

			throw new TransportException(resources.msg(
				"FileContentReaderWriter.error.no_such_file",
				inputFile.getAbsolutePath() )
				,fnfExc
				);
		}
		finally
		{
			if (istream != null)
			{
				try
				{ istream.close(); }
				catch (IOException ioExc)
				{
					// A close failure is only logged, so it never replaces an exception thrown by
					// the read.
					logger.error(resources.msg(
						"FileContentReaderWriter.error.close.infile",
						inputFile.getAbsolutePath(),
						ioExc.getLocalizedMessage()
						), ioExc
						);
				}
			}
		}
	}

	/**
	 * Log the fault and move the input file to the failed directory.
	 * @param transportException exception to process
	 * @param aResponse  message containing an optional fault response that may have been
	 *		generated while handling the exception
	 * @param aRequest  source message containing request that caused the error
	 */
	public void errorToResponse(
		TransportException transportException,
		CCMessage aResponse,
		CCMessage aRequest
		)
	{
		// getTextAtAnyCost keeps this error path from throwing while the message is built; a null
		// message shows as 'null'.
		String errorInfo = resources.msg(
			"FileContentReaderWriter.error.read_or_write",
			getTextAtAnyCost(aResponse),
			getTextAtAnyCost(aRequest),
			transportException.getMessage() );
		logger.error(errorInfo, transportException);
		// The exists check skips the move when the file has already been renamed or deleted, for
		// example by messageToResponse after a fault.
		if (inputFile.exists())
		{
			//error happened -> move input file to failed directory
			moveInputFileToFailed(aRequest.getAppName(), inputFile);
		}
	}

	/**
	 * Write response message back to desired location.
	 * <p>
	 * The full path to where the file will be written is determined only
	 * from {@linkplain File} which was used to retrieve the request
	 * and from configuration.<br>
	 * The information from response message only determines
	 * what is written and in what encoding.
	 * </p>
	 * @param aResponse  response message to send back to client
	 * @throws TransportException if an error occurs when writing out the response
	 */
	public void messageToResponse(CCMessage aResponse)
		throws TransportException
	{
		// A null response writes nothing and moves nothing.
		if (aResponse != null)
		{
			OperationInfo _opInfo = (OperationInfo) aResponse.getCallContext().getProperty("_op_");
			// A one-way operation cannot have a response file, so it is rejected before anything
			// is written; a missing "_op_" property is not treated as one-way.
			if (_opInfo != null  &&  _opInfo.isOneWay())
			{
				throw new TransportException(resources.msg(
					"FileContentReaderWriter.error.sendfault.oneway",
					_opInfo.getName()
					) );
			}

			MessageWriter contentWriter = null;
			// The writer choice mirrors the reader choice in requestToMessage, and extraPathInfo
			// is only filled in after requestToMessage has run on this instance; before that it is
			// "".
			if (config.isFileContentSOAP())
			{
				contentWriter = new SOAPContentWriter(outputFileCtr,
					extraPathInfo, config.getCharacterEncoding() );
			}
			else
			{
				contentWriter = new NonSOAPContentWriter(outputFileCtr,
					extraPathInfo, config.getCharacterEncoding() );
			}
			contentWriter.writeFrom(aResponse);
			
			// A fault is written out first, and then the input is moved, using the response's app
			// name and the same extra path.
			if (aResponse.isFault() && inputFile.exists())
			{
				// error happened -> move input file to failed directory
				moveInputFileToFailed(aResponse.getAppName(), inputFile);
			}
		}
	}

	/**
	 * Get message text without throwing an exception.
	 * <p>The text returned may be an exception stack trace, if getting
	 * the text causes an exception.
	 * </p>
	 */
	protected String getTextAtAnyCost(CCMessage message)
	{
		if (message == null)
		{
			return("'null'");
		}
		// Null root text also shows as 'null'; an IOException yields its stack trace as the text.
		try
		{ return((message.getRootPartText() == null) ? "'null'" : message.getRootPartText()); }
		catch (IOException ioExc)
		{ return(ExceptionUtils.stackTraceToString(ioExc)); }
	}

	/**
	 * Return the prepared file type map to use with this class or create one
	 * if this is the first time the method is called.
	 *
	 * @throws TransportException if the mime types resource file specified
	 *	in the configuration does not exist or is not readable
	 */
	private FileTypeMap getFileTypeMap()
		throws TransportException
	{
		// The map is cached only on this instance, so each new reader/writer reads the mime types
		// file again.
		if (mimeTypesMap == null)
		{
			InputStream mimeStream = null;
			try
			{
				mimeStream = new FileInputStream(config.getMimeTypesMapFile());
				mimeTypesMap = new MimetypesFileTypeMap(mimeStream);
			}
			catch (FileNotFoundException fnfExc)
			{
				throw new TransportException(resources.msg(
					"FileContentReaderWriter.error.mime.types",
					config.getMimeTypesMapFile(),
					fnfExc.getLocalizedMessage() )
					,fnfExc
					);
			}
			finally
			{
				if (mimeStream != null)
				{
					try
					{ mimeStream.close(); }
					catch (IOException ioExc)
					{
						logger.error(resources.msg(
							"FileContentReaderWriter.error.close.infile",
							config.getMimeTypesMapFile(),
							ioExc.getLocalizedMessage()
							), ioExc
							);
					}
				}
			}
		}

		return(mimeTypesMap);
	}

	/**
	 * Set the properties to the message.
	 * <p>
	 * Currently application name and extra path info are set.<br>
	 * The application name is the first directory name after the input directory
	 * that contains the new file.<br>
	 * Any subdirectories under the application directory are set as extra path info.
	 * </p>
	 * <p>
	 * If the file is contained directly under the input directory,
	 * a TransportException is thrown.
	 * </p>
	 * <p>
	 * Some examples with app name and extra path descriptions for each:<pre>
	 * /home/ccserver/input/ma-billing-info/ma-request.xml &rarr;   "ma-billing-info", ""
	 *		(application name deduced from directory, no extra path)
	 * /home/ccserver/input/ma-billing-info/xyz/ma-request.xml &rarr;   "ma-billing-info", "/xyz"
	 *		(application name deduced from directory, extra path from subdirectory under it)
	 * </pre>
	 * </p>
	 *
	 * @param inputFile  file that the message is created from
	 * @param rcvEndpoint  endpoint the file was received on, may be null
	 * @param aMessage  message to set all properties to
	 * @throws TransportException if the file is not inside an application directory
	 */
	protected void setRequestInfoFromFile(File inputFile, Endpoint rcvEndpoint, CCMessage aMessage)
		throws TransportException
	{
		/* Determine the relative path within input dir.
		 * This is the application name + any extra info set as a header.
		 * The first directory represents actual application name,
		 * the rest are the extra path information.
		 * Example: /home/ccserver/input/ma-billing-info/xyz
		 * In this example, "ma-billing-info" is application name and "xyz" extra path.
		 */

		String inputRootPath = inputDir.getAbsolutePath();
		// The file's absolute path must start with the input root's path and be longer than it.
		// With the root "/home/ccserver/input" (20 characters), index 20 is the separator right
		// after the root.
		int index = inputRootPath.length();

		String partialPath = inputFile.getAbsolutePath();
		//skip all path separator chars after the input dir
		while (partialPath.charAt(index) == File.separatorChar)
		{ index++; }

		//get app name
		int endOfAppIndex = partialPath.indexOf(File.separatorChar, index);

		// No separator after the app name means the file sits directly in the input directory.
		if (endOfAppIndex < 0)
		{
			throw new TransportException(resources.msg(
				"FileContentReaderWriter.error.invalid.input.dir",
				inputFile.getAbsolutePath() )
				);
		}

		// In the example, the app name runs from index 21 up to the next separator at 36:
		// "ma-billing-info".
		String appName = partialPath.substring(index, endOfAppIndex);

		//get extra path
		int extraPathStart = index + appName.length();		// after "/ma-billing-info"
		// For ".../ma-billing-info/xyz/ma-request.xml" (55 characters, name 14), the end is
		// 55-14-1=40, so the extra path is substring(36,40) = "/xyz". Without xyz the length is
		// 51, the end is 36 and the extra path is "". The -1 drops the separator before the file
		// name.
		int extraPathEnd = partialPath.indexOf(File.separatorChar, extraPathStart) > 0 ?
			partialPath.length() - inputFile.getName().length() - 1 :
			partialPath.length() - inputFile.getName().length();
		extraPathInfo = partialPath.substring(extraPathStart, extraPathEnd);

		// set the properties
		if (logger.isDebugEnabled())
		{
			logger.debug("Setting application name to "+appName+", extra path info \""+extraPathInfo+"\"");
		}
		aMessage.setAppName(appName);

		//also set on call context for non-SOAP reading
		CallContext callContext = aMessage.getCallContext();
		callContext.setProperty("_p_i_", extraPathInfo);

		if (rcvEndpoint != null)
		{
			// A non-null endpoint must be a FileDropEndpoint, or this cast throws
			// ClassCastException.
			FileDropEndpoint msgEndpoint = (FileDropEndpoint) rcvEndpoint;
			if (logger.isDebugEnabled() )
			{
				// A bad URL only spoils the debug line; the endpoint is still stored below.
				try
				{
					String msgEndpointStr = msgEndpoint.getUrl().toExternalForm();
					logger.debug("Setting message endpoint to "+msgEndpointStr);
				}
				catch (MalformedURLException malfUrlExc)
				{
					logger.error(
						resources.msg(
							"FileContentReaderWriter.error.file.endpoint.url",
							msgEndpoint ),
							 malfUrlExc
					);
				}
			}
			callContext.setProperty("_r_e", msgEndpoint);
		}
	}

	/**
	 * A failure to build the failed-file path is logged, not thrown, so the error paths calling
	 * this never throw from here, and the file stays where it is.
	 */
	private void moveInputFileToFailed(String appName, File inputFile) {
		File failedFile = null;
		try {
			failedFile = outputFileCtr.constructFailedFile(appName, extraPathInfo);
		} catch (TransportException transExc) {
			logger.error(
				resources.msg("FileContentReaderWriter.error.inputfile.move", transExc.getLocalizedMessage()),
				transExc);
			return;
		}
		
		if (!inputFile.renameTo(failedFile)) {
			logger.error(resources.msg("FileContentReaderWriter.error.inputfile.move",
				inputFile.getAbsolutePath() + " -> " + failedFile.getAbsolutePath()));
		}
	}
}
