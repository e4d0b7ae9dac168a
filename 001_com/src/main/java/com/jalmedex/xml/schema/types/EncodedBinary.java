/*
 * EncodedBinary keeps decoded binary content as a byte array that is never null once set, because
 * null becomes a shared empty array. setValueFrom accepts raw arrays, other EncodedBinary values
 * or anything TypeUtils can turn into bytes. equals and hashCode compare the content element by
 * element, and toString decodes it as text.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.ConvertibleType;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**************************************
 * Base class for XML Schema binary values,
 * holding the decoded content as raw bytes.
 */
public abstract class EncodedBinary implements Serializable, ConvertibleType 
{
	private static final long serialVersionUID = 6686747944143617751L;

	private static final I18NHelper resources = I18NHelper.getInstance(EncodedBinary.class);
    
    private static final byte[] EMPTY = new byte[0];
    private byte[] content;

    public EncodedBinary() 
    {
    	this(null);
    }
    
    public EncodedBinary(byte[] content) 
    {
    	setContent(content);
    }

    public void setContent(byte[] content) 
    {
    	// The array is stored by reference, not copied, so later changes to it by the caller show
    	// through.
    	this.content = content == null ? EMPTY :  content;
    }

    public byte[] getContent() 
    {
    	return content;
    }
    
    public boolean setValueFrom(Object value)
    {
    	if (value == null ||
    		value.getClass() == byte[].class)
        		setContent((byte[])value);
    	else
    	{
    		if (value instanceof EncodedBinary)
    		{
    			// The other holder's array is shared, not copied.
    			setContent(((EncodedBinary)value).getContent());
    		}
    		else
    		{
    			try {
    				setContent((byte[])(TypeUtils.convertValue(value,byte[].class)));
				}
				catch (Exception e)
				{
					// Any failure of the conversion is reported as false rather than thrown.
					return false;
				}
    		}
    	}
    	return true;
    }
	
    public String toString() 
    {
    	return toString("utf-8");
    }

    public int hashCode() 
    {
    	if (content == null)
            return 0;
        else
            return Arrays.hashCode(content);
    }
    
    public boolean equals(Object obj) 
    {
    	if (obj instanceof EncodedBinary)
        {
        	EncodedBinary other = (EncodedBinary)obj;
            if (content == null) 
                return other.content == null;
            else 
                return Arrays.equals(this.content, other.content);
        }
        else
    		return false;
    }

    /**
     * Empty content gives null rather than an empty string. A null encoding means utf-8, and an
     * unknown encoding name becomes an IllegalArgumentException.
     */
    public String toString(String encoding) 
    {
    	String result = null;

        if (content != null && content.length > 0) 
        {
        	try 
            {
                result = new String(content, encoding == null ? "utf-8" : encoding);
            } 
            catch (UnsupportedEncodingException e) 
            {
                throw new IllegalArgumentException(resources.msg("xml.schema.types.dur.encoding", encoding));
            }
        }
        return result;
    }
}
