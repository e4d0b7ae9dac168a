/*
 * Turns WSDL document locations into SAX InputSources for the WSDL reader. The base URL is
 * resolved once at construction from a context URL and a location, and imports are resolved
 * against their parent location. Any resolution or open failure yields null instead of an
 * exception. Namespace URIs of the built-in schemas are served from classpath resources when
 * present, and every opened stream is kept and stays open until close or dispose.
 */
package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

public class CCWSDLLocatorImpl
    implements WSDLLocator
{
    private URL baseURI;
    /**
     * External form of the last URL opened successfully; null before the first, and unchanged by
     * failed lookups.
     */
    private String latestImportURI;
    /** The streams handed out, closed by close(). */
    private final java.util.List openedStreams = new java.util.ArrayList();

    public CCWSDLLocatorImpl(URL aContextURI, String aLocation)
    throws WSDLException
    {
        try
        {
            this.baseURI = NetUtils.getURL(aContextURI, aLocation);
        }
        catch (MalformedURLException e)
        {
            // A malformed combination is reported as a WSDLException with OTHER_ERROR, naming both
            // the context and the location.
            throw new WSDLException("OTHER_ERROR",
              "failed to create URL for WSDL document with context=" + (aContextURI == null ?  "(null)" : aContextURI.toExternalForm()) +
                " and location=" + aLocation, e);
        }
    }

    public InputSource getBaseInputSource()
    {
        return getImportInputSource(this.baseURI);
    }

    public InputSource getImportInputSource(String parentLocation, String relativeLocation)
    {
        URL parentURI = null;
        // A null or malformed parent location leaves parentURI null, so the relative location is
        // resolved on its own.
        if (parentLocation != null)
        {
            try
            {
                parentURI = new URL(parentLocation);
            }
            catch (MalformedURLException e)
            {
            }
        }
        return getImportInputSource(parentURI, relativeLocation);
    }

    public String getBaseURI()
    {
        return this.baseURI.toExternalForm();
    }

    public String getLatestImportURI()
    {
        return this.latestImportURI;
    }

    protected InputSource getImportInputSource(URL contextURI, String location)
    {
        try
        {
            URL url = NetUtils.getURL(contextURI, location);
            return getImportInputSource(url);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    protected InputSource getImportInputSource(URL url)
    {
        if (url == null) return null;

        try
        {
            // The opened stream goes to the caller inside the InputSource; close() closes it.
            // The built-in schemas are read from the classpath, not from their namespace address.
            URL _source = url;
            for (int i = 0; i < SchemaManager.BUILTIN_SCHEMAS.length; i++)
            {
                // If the URL matches a built-in schema URI and its resource exists, the stream is
                // read from the classpath instead; latestImportURI still records the requested
                // URL, not the resource.
                if (SchemaManager.BUILTIN_SCHEMAS[i].getUri().equals(url.toExternalForm())
                    && CCWSDLLocatorImpl.class.getClassLoader().getResource(SchemaManager.BUILTIN_SCHEMAS[i].getLocation()) != null)
                {
                    _source = CCWSDLLocatorImpl.class.getClassLoader().getResource(SchemaManager.BUILTIN_SCHEMAS[i].getLocation());
                }
            }
            InputStream in = _source.openStream();
            // Kept so close can release it; the list grows with each successful open until close.
            openedStreams.add(in);
            InputSource result = new InputSource(in);
            this.latestImportURI = url.toExternalForm();
            return result;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Closes every stream this locator has opened.
     */
    public void close()
    {
        // Close errors are ignored so one failing stream does not keep the rest open; clearing
        // afterwards makes a second close a no-op.
        for (int i = 0; i < openedStreams.size(); i++)
        {
            try
            {
                ((InputStream) openedStreams.get(i)).close();
            }
            catch (IOException e)
            {
            }
        }
        openedStreams.clear();
    }

    /**
     * Releases the streams this locator has opened; same as close().
     */
    public void dispose()
    {
        close();
    }
}
