/*
 * Builds a fault from a Throwable and attaches one detail holding that Throwable as a compound
 * value. The constructor passes the exception message up to CCFaultImpl as the fault string.
 * createDetail then runs $_getDetailEntry inside AccessController.doPrivileged and stores the
 * result under the entry name "exception" in a new CCFaultDetailImpl, which becomes the fault's
 * detail. Failures from the value layer surface as IllegalArgumentException.
 */
package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class CCExceptionBasedFault extends CCFaultImpl
{
	private final static String MODULE = "ccmessage.CCExceptionBasedFault";

	private static final Logger logger =  LogControl.getLogger(MODULE);

	public CCExceptionBasedFault()
	{
	}

	/**
	 * exception must be non-null, since its message is read in the superclass call. The details
	 * list passed up is null, and addFaultDetail creates it, so this fault ends with one detail.
	 */
	public CCExceptionBasedFault(String faultCode, int location, String source, Throwable exception)
	{
		super(faultCode, location, exception.getMessage(), source, null);
		addFaultDetail(createDetail(exception));
	}

	private CCFaultDetail createDetail(final Throwable exception)
	{
		final CCFaultDetail detail = new CCFaultDetailImpl();

		try
		{
			// The entry is built as a privileged action, so the stack-trace capture runs with this
			// class's own permissions rather than those of the calling code.
			CompoundValue detailEntry = (CompoundValue)AccessController.doPrivileged
				(
					new PrivilegedAction()
					{
						public Object run()
						{
							return $_getDetailEntry(exception);
						}					
					}
				); 

			detail.setEntry("exception", detailEntry);
	
			return detail;
		} 
		catch (CCException cce)
		{
			throw new IllegalArgumentException("could not set entry for fault detail: " + cce.getMessage());
		}
	}

	private CompoundValue $_getDetailEntry(Throwable exception)
	{
		CompoundValue detailEntry = CCValueFactory.getCompoundValue();

		try
		{
			// The entry has three members: "type" holds the class name, "value" holds the
			// Throwable itself and "stacktrace" holds the printed trace, which is flushed into the
			// StringWriter before being read.
			detailEntry.setMemberValue("type", exception.getClass().getName());
			detailEntry.setMemberValue("value", exception);

			// namespace of the exception detail structure
			((CCValue)detailEntry).setNamespaceUri("http://www.vendor.example/soapfaultdetail");
		
			// include a full stack trace
			StringWriter swriter = new StringWriter();
			PrintWriter writer = new PrintWriter(swriter);
			exception.printStackTrace(writer);
			writer.flush();
			detailEntry.setMemberValue("stacktrace", swriter.toString());
			writer.close();

			return detailEntry;
		} 
		catch (CCValueException cce)
		{
			throw new IllegalArgumentException(cce.getMessage());
		}
	}
}
