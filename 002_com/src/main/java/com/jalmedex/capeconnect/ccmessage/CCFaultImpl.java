/*
 * Plain holder for a fault's code, string, actor and location, plus an ordered list of
 * CCFaultDetail objects. addFaultDetail adds details one at a time and creates the list on first
 * use. Index lookups return null instead of throwing when the list is absent or the index is past
 * its end.
 */
package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.message.CCFault;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of a CC fault.
 */
public class CCFaultImpl implements CCFault
{
	private String faultCode;
	private String faultString;
	private String faultActor;
	private List details;
	private int location;
	
	public CCFaultImpl()
	{
	}
	
	/**
	 * The details list is stored as given, not copied, so later addFaultDetail calls append to the
	 * caller's list.
	 */
	public CCFaultImpl(String faultCode, int location, String faultString, String faultActor, List details)
	{
		this.faultCode = faultCode;
		this.location = location;
		this.faultString = faultString;
		this.faultActor = faultActor;
		this.details = details;
	}
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public void setFaultCode(String code)
	{
		faultCode = code;
	}

	public String getFaultString()
	{
		return faultString;
	}

	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}

	public String getFaultActor()
	{
		return faultActor;
	}

	public void setFaultActor(String faultActor)
	{
		this.faultActor = faultActor;
	}
	
	public int getLocation()
	{
		return location;
	}
	
	public void setLocation( int location )
	{
		this.location = location;
	}

	public final int getDetailCount()
	{
		return (details==null) ? 0 : details.size();
	}

	public CCFaultDetail getFaultDetail(int index)
	{
		// Example: with two details, index 1 returns the second one and index 2 returns null.
		return (details==null) ? null : (index >= details.size()) ? null : (CCFaultDetail)details.get(index);
	}

	/**
	 * Adds the fault detail entry to this message's fault.
	 *
	 * @param detail the details, can be null
	 * @see com.jalmedex.capeconnect.api.message.CCFaultDetail
	 */
	public void addFaultDetail(CCFaultDetail detail) 
	{
		// Null details are ignored, so getDetailCount counts only real entries.
		if (detail != null)
		{
			if (details == null)
				details = new ArrayList(3);
				
			details.add(detail);
		}
	}
	/**
	 * Location 1 prints as Body; every other value, including 0, prints as Header.
	 */
	public String toString()
	{
		// location 1 is the body
		return "CCFault[code=" + faultCode + 
			",location=" + ((location==1) ? "Body" : "Header") +
			",source='" + faultActor + "'" +
			",faultstring='" + faultString + "'" +
			",details=" + details + "]";
	}
}
