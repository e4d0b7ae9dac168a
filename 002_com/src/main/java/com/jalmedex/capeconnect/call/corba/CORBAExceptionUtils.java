package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.omg.CORBA.UserException;

/**
 * Utility class for handling CORBA exceptions
 */
public class CORBAExceptionUtils {

	// Module & debug
	private static final String MODULE = "capeconnect.call-corba.CORBAExceptionUtils";
	public static final DebugFlag DEBUG = DebugControl.getDebugFlag( MODULE );

	protected static final Logger logger = LogControl.getLogger(MODULE);

	// CORBA exception constant for obtaining CORBA user exception data from user exceptions
	private static final String CORBA_USER_EXCEPTION_FIELD_NAME = "reason";

	/**
	 * Constructor
	 */
	private CORBAExceptionUtils() {
	}


	/**
	 * Extract CORBA exception details from a web service call response
	 * @param response The web service call response to be checked
	 * @return The extracted WS call response
	 */
	protected static WSCallResponse extractInvocationError( WSCallResponse response ) {
		// The response is changed in place, and the same object is returned.
		if ( ((InvocationResponse)response).errorOccurred() )
		{
			// Work out the nature of the exception
			Throwable error = ((InvocationResponse)response).getThrowable();
			((InvocationResponse)response).setThrowable( extractCORBAExceptionDetails( error ) );
		}

		return response;
	}


	/**
	 * Extract CORBA exception details.
	 * This method determines the type of CORBA exception, extracts the relevant
	 * information and returns this as a CCException where appropriate.
	 * @param error The CORBA exception to be processed
	 * @return The extracted CORBA exception details (if any) or the original
	 * error if it is not a CORBA exception.
	 */
	protected static Throwable extractCORBAExceptionDetails( Throwable error ) {
		// Only CORBA system and user exceptions are converted
		Throwable processedError = error;

		// SystemException and UserException become CCExceptions carrying only text, not the
		// original as cause; anything else is returned unchanged.
		if ( error instanceof org.omg.CORBA.SystemException ) {
			org.omg.CORBA.SystemException sysExc =
				(org.omg.CORBA.SystemException)error;
			processedError = new CCException(
				CCErrorCodeManager.ERROR_CORBA_SYSTEM_EXCEPTION, sysExc.toString() );

			logger.warning(
				"CORBA SystemException: " + sysExc.toString() );
		} else if ( error instanceof org.omg.CORBA.UserException ) {

			String exceptionName = error.getClass().getName();
			org.omg.CORBA.UserException userExc =
				(org.omg.CORBA.UserException)error;
			processedError = new CCException(
				CCErrorCodeManager.ERROR_CORBA_USER_EXCEPTION, exceptionName + ": " + userExc.getMessage() );

			// The 'reason' data only goes to the log; the returned CCException does not include
			// it.
			logger.warning(
				"CORBA UserException: " + exceptionName +
				extractUserExceptionData( userExc ) );
		}

		// Return the (possibly converted) error
		return processedError;
	}


	// Extract the CORBA exception data for logging.
	// CORBA exceptions may have a public attribute called reason containing the exception information.
	private static String extractUserExceptionData( UserException userExc )
	{
		// Returned when the exception's own class declares no public 'reason' field.
		// getDeclaredField does not search superclasses.
		String data = "(no user exception data available)";

		try
		{
			// Get the java.lang.Class for this CORBA exception
			Class cls = userExc.getClass();

			// Get the exception's 'reason'attribute
			Field field = cls.getDeclaredField( CORBA_USER_EXCEPTION_FIELD_NAME );
			// getDeclaredField throws NoSuchFieldException rather than returning null, so a
			// missing field ends up in the catch below.
			if ( field != null )
			{
				int fieldModifiers = field.getModifiers();
				if ( Modifier.isPublic( fieldModifiers ) )
				{
					// The field can be read - get the value
					field.setAccessible(true);
					Object fieldValue = field.get( userExc );
					data = extractObjectDetails( fieldValue );
				}
			}
		}
		catch ( Exception exc )
		{
			// Can't find the field - not present or not accessible
			// just drop through and return the default text
		}

		return data;
	}


	// Extract the public field details of an object and return them as a string
	private static String extractObjectDetails( Object obj )
	{
		// Output shape: the value's toString, then its public declared fields. For example, "[R[
		// a=1 b=2]]". A null obj throws before the try, and the caller then falls back to its
		// default text.
		StringBuffer strBuf = new StringBuffer( 200 );
		strBuf.append( "[" );
		strBuf.append( obj.toString() );
		try
		{
			// Get the java.lang.Class for this object
			Class cls = obj.getClass();
			Field[] fields = cls.getDeclaredFields();
			if ( fields != null )
			{
				strBuf.append( "[" );
				int numFields = fields.length;
				for ( int i=0; i<numFields; i++ )
				{
					Field thisField = fields[i];
					int fieldModifiers = thisField.getModifiers();
					if ( Modifier.isPublic( fieldModifiers ) )
					{
						// The field can be read - get the value
						thisField.setAccessible( true );
						String fieldName = thisField.getName();
						Object fieldValue = thisField.get( obj );
						strBuf.append( " " );
						strBuf.append( fieldName );
						strBuf.append( "=" );
						// A null field value throws here; the text collected so far is kept, but
						// the inner "]" is skipped, as in "[R[ a=1]".
						strBuf.append( fieldValue.toString() );
					}
				}
				strBuf.append( "]" );
			}
		}
		catch ( Exception exc )
		{
			// A field could not be read - keep what was collected so far
		}
		strBuf.append( "]" );
		return strBuf.toString();
	}

}
