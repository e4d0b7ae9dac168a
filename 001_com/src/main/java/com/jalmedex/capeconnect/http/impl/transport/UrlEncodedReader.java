package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;
import com.jalmedex.capeconnect.transport.TransportException;

/**
 * Extracts part values from a URL-encoded query string of the form
 * <pre>
 *     param1=value1 [;|& param2=value2 [;|& paramN=valueN]]
 * </pre>
 */
public class UrlEncodedReader extends PartExtractorReader
{
    /**
     * Kept distinct from UrlReplacementReader's key, "_url.replacement.extractor_".
     */
    private static final String PROP_EXTRACTOR = "_url.encoded.extractor_";

    
    protected String getExtractorProperty()
    {
        return PROP_EXTRACTOR;
    }
    

    protected PartExtractor createExtractor(HttpInputOutputInfo ioInfo) throws TransportException
    {
        // Each input part name is matched against the query-string parameter names.
        return new UrlEncodedExtractor(ioInfo);
    }
}
