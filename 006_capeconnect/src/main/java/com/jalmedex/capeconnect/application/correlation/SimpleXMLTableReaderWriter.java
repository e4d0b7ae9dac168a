package com.jalmedex.capeconnect.application.correlation;

import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.wscontainer.callback.CorrelationRecordReaderWriter;

import java.io.File;
import java.net.MalformedURLException;

/**
 * The table reader/writer named in the <code>BasicCorrelationTable</code>
 * configuration: keeps the correlation records in a simple XML file, through
 * {@link CorrelationRecordReaderWriter}.
 */
public class SimpleXMLTableReaderWriter extends CorrelationRecordReaderWriter
{
    public SimpleXMLTableReaderWriter(File storeFile)
        throws MalformedURLException, ConfigStoreException
    {
        super(storeFile);
    }
}
