package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;
import com.jalmedex.capeconnect.transport.TransportException;

/**
 * Extracts part values from the path of an HTTP GET request, matching it
 * against the operation's location, in which part names are enclosed in
 * parentheses.
 */
public class UrlReplacementReader extends PartExtractorReader
{
    /**
     * Kept distinct from UrlEncodedReader's key, "_url.encoded.extractor_".
     */
    private static final String PROP_EXTRACTOR = "_url.replacement.extractor_";

    
    protected String getExtractorProperty()
    {
        return PROP_EXTRACTOR;
    }
    

    protected PartExtractor createExtractor(HttpInputOutputInfo ioInfo) throws TransportException
    {
        // A location that cannot be parsed fails here with TransportException, before any request
        // is matched.
        return new UrlReplacementExtractor(ioInfo);
    }
    
}
