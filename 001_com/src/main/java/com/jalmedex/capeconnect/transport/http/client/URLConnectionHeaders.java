/*
 * Presents a URLConnection's response headers as a mutable header map with lower-cased names. The
 * first call to any accessor copies the headers into a private map, and every later read or change
 * works on that copy only.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

class URLConnectionHeaders implements CCMessageHeaders {
	
	private Map map;
	private final URLConnection urlConnection;  

	
	public URLConnectionHeaders( URLConnection aURLConnection ) { 
		urlConnection= aURLConnection;
	}
	
	
	public String	getHeader( String name )	{
		init();
		return (String)map.get( lc(name) );
	}
	public void	setHeader( String name, String value )	{
		init();
		map.put( lc(name), value);
	}
 	public String removeHeader( String name ) {
 		init();
 		return (String)map.remove( lc(name) ); 
 	}	
	 public void	removeAllHeaders()	{
	 	init();
	 	map.clear();
	 }
 	public Iterator	nameIterator()	{
 		init();
 		return map.keySet().iterator(); 
 	}
 	

	private static String lc( String aString ) { 
		return ( aString==null ) ? aString : aString.toLowerCase(); 
	}
	
	
	
	private void init() { 
		if( map==null ) { 
			// The map is assigned before copyHeaders runs because copyHeaders stores through
			// setHeader, which calls init again and would otherwise recurse.
			map = CollectionsFactory.createMap(31);
			copyHeaders();
		}
	}
	
	
	private void copyHeaders() { 
		// Starts at index 1 and stops at the first null key; a repeated header name keeps only its
		// last value.
		int i=1;
		while( true ) { 
			final String _hdrKey = urlConnection.getHeaderFieldKey(i);
			if( _hdrKey==null ) { 
				break;
			}
			
			String _hdrValue = urlConnection.getHeaderField(i);
			_hdrValue= ( _hdrValue==null ) ? "" : _hdrValue;
			final int length = _hdrValue.length();
			if( length>1 ) { 
				final char char0= _hdrValue.charAt(0);
				final char charN= _hdrValue.charAt(length-1);
				// Strips matching outer quotes, so "gzip" becomes gzip; a value of length 1 or
				// with mismatched quotes is kept as is.
				if((char0=='"' && charN=='"') || (char0=='\'' && charN=='\'')) { 
					_hdrValue= _hdrValue.substring(1,length-1); 
				}
			}
			
			setHeader( _hdrKey, _hdrValue );
			i++;
		}
	}
	
}
