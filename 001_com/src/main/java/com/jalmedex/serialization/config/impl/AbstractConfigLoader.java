/*
 * Loads a configuration object from a location given as a string or URL. It parses the XML found
 * there into a DOM and passes the document element to a further load overload. The string form is
 * first turned into a URL; the URL form opens the stream, parses it, delegates, and closes any
 * stream it opened.
 */
package com.jalmedex.serialization.config.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.config.ConfigException;
import com.jalmedex.serialization.config.ConfigLoader;
import com.jalmedex.xml.dom.CCDOMUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

import org.xml.sax.InputSource;

public abstract class AbstractConfigLoader implements ConfigLoader {

  /** {@inheritDoc} */
  public Object load(String location,
  					 QName schemaType,
  					 Class factoryClass) throws ConfigException {
	  
	 // A malformed string fails in createURL with an invalidurl ConfigException before any stream
	 // is opened.
	 return load(createURL(location), 
				 schemaType, 
				 factoryClass);
  }
  
  /** {@inheritDoc} */
  public Object load(URL location,
				     QName schemaType,
				     Class factoryClass) throws ConfigException {

    InputStream is = null;
    CCDocument doc = null;
    
	// A null URL yields null rather than an error.
	if (location == null) return null;

	try {
		
		// Parse a DOM from the URL and use that to delegate.
		is = location.openStream();
		InputSource src = new org.xml.sax.InputSource(is);
		
		doc = CCDOMUtils.parseDocument(src, 3);
		
	    CCElement de = (CCElement)doc.getDocumentElement();
	    // A document without a root element also yields null.
	    if (de == null) return null;
	    return load(de, 
	    			schemaType,
	    			factoryClass);
		
	}
	catch (ConfigException e) {
		// Rethrown unchanged so errors from the delegate are not wrapped again as urlloadfail.
		throw e;
	}
	catch (Exception e) {
		// Other failures, such as I/O, parse or cast errors, are wrapped, with "(none)" shown for
		// a null schema type or factory class.
		throw new ConfigException(new ResourceKey("serialization.config.urlloadfail"), 
								  new Object[]{ location.toExternalForm(), 
								  				(schemaType == null ? "(none)" : schemaType.toString()),
												(factoryClass == null ? "(none)" : factoryClass.getName()),
												e.getMessage() });
	}
	finally {
		// is stays null if openStream threw, so only an opened stream is closed.
		if (is != null) {
			try {
				is.close();
			}
			catch (IOException e) {
				// Ignore failures while closing the stream.
			}
		}
	}
  }

  private URL createURL(String location) throws ConfigException {
	  try {
		  return new URL(location);
	  }
	  catch (MalformedURLException e) {
		  throw new ConfigException(new ResourceKey("serialization.config.invalidurl"),
				  					new Object[] { location } );
	  }
  }
}
