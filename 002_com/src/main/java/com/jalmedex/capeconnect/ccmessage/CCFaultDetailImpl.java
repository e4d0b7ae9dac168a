/*
 * Holds a fault detail as one named compound value, created on first use by getContent and named
 * "detail" by default. Every constructor passes through the three-argument one, which stores the
 * name, namespace and encoding on that compound. Entries are added as named members and looked up
 * by name. A lookup that fails returns null instead of throwing.
 */
package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CCFaultDetailImpl implements CCFaultDetail 
{
	private CompoundValue entries;
	
	public CCFaultDetailImpl()
	{
		this("detail", null, null);
	}

	public CCFaultDetailImpl(String name)
	{
		this(name, null, null);
	}

	public CCFaultDetailImpl(String name, String nsUri)
	{
		this(name, nsUri, null);
	}
	
	public CCFaultDetailImpl(String name, String nsUri, String encUri)
	{
		setName(name);
		setNamespaceUri(nsUri);
		setEncodingUri(encUri);
	}

	public String getName()
	{
		return getContent().getName();
	}
	
	public void setName(String name)
	{
		// A null name falls back to "detail", so after construction the content always has a name.
		getContent().setName((name==null) ? "detail" : name);
	}

	public String getNamespaceUri()
	{
		return getContent().getNamespaceUri();
	}
	
	public void setNamespaceUri(String uri)
	{
		getContent().setNamespaceUri(uri);
	}

	public String getEncodingUri()
	{
		return getContent().getEncodingUri();
	}

	public void setEncodingUri(String uri)
	{
		getContent().setEncodingUri(uri);
	}

	public void setEntry(String name, CCValue value) throws CCException 
	{
		entries = getContent();
		// The caller's value is renamed in place before it becomes a member. A null name gives it
		// "detail".
		value.setName((name==null)?"detail":name);
		
		try 
		{
			entries.addMemberRepresentation(value);
		} 
		catch (CCValueException e) 
		{
			// A failure from the value layer is rethrown as a marshalling error that names the
			// entry.
			throw new CCException(CCErrorCodeManager.ERROR_MARSHALL, "failed to add error entry: " + name, e);
		}
	}

	public CCValue getEntry(String name) 
	{
		try 
		{
			// A missing member and an invalid name both end in the null return below rather than
			// propagating.
			return getContent().getMemberRepresentation(name);
		} 
		catch (NoSuchElementException e) 
		{
			// ok will be thrown if no element with that name
		} 
		catch (CCValueException e) 
		{
			// ok invalid form if no name
		}
		
		return null;
	}
	
	public void setContent(CompoundValue content)
	{
		this.entries = content;
		
		// a name is required
		if ((entries.getName()==null))
		{
			((CCValue)entries).setName("detail");
		}
	}

	public CompoundValue getContent()
	{
		if (entries==null)
		{
			entries = CCValueFactory.getCompoundValue();
			((CCValue)entries).setName("detail");
		}
			
		return entries;
	}

	public Iterator entryIterator()
	{
		// Unlike the other accessors, this does not create the content, so an untouched detail
		// yields an empty iterator.
		return (entries==null) ? (new ArrayList()).iterator() : entries.memberIterator();
	}

	public String toString()
	{
		return "CCFaultDetail[content=" + getContent() + "]";
	}
}
