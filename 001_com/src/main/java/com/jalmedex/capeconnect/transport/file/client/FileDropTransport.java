package com.jalmedex.capeconnect.transport.file.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropConfigReader;
import com.jalmedex.capeconnect.transport.file.FileDropConfigWriter;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.capeconnect.transport.file.common.FileNameConstructor;
import com.jalmedex.capeconnect.transport.file.common.NonSOAPContentWriter;
import com.jalmedex.capeconnect.transport.file.common.SOAPContentWriter;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class is the implementation of the Transport interface. It contains the client API
 * for the File Drop Transport.
 *
 */
public class FileDropTransport implements ClientTransport
{

    private static final I18NHelper resources = I18NHelper.getInstance(FileDropTransport.class);

    private static final Logger logger = LogControl.getLogger(FileDropTransport.class);

    /**
     * Stays the immutable empty map unless the properties resource is found and loads fully. The
     * assignment comes after load, so a load that fails midway never publishes a partial set.
     */
    private static Map defaultConfigData = Collections.EMPTY_MAP;

    private FileDropConfigReader configReader = new FileDropConfigReader();

    private FileDropConfigWriter configWriter = new FileDropConfigWriter();

    private FileDropConfig config;

    /**
     * Client sends add no extra path information; the same empty value goes to the name
     * constructor and to the writer.
     */
    private static final String EMPTY_EXTRA_PATH_INFO = "";

    static
    {
        InputStream istream = null;
        try
        {
            istream = FileDropTransport.class.getResourceAsStream("FileDropTransport.properties");
            if(istream != null)
            {
                Properties props = new Properties();
                props.load(istream);
                defaultConfigData = props;
            }
        }
        catch(Exception exc)
        {
            // The failure is logged and swallowed so that class initialisation still succeeds; the
            // transport then falls back to the FileDropConfig defaults.
            logger.error(resources.msg("FileDropTransport.error.init.default", exc.getMessage()), exc);
        }
        finally
        {
            if(istream != null)
            {
                try {
                    istream.close();
                }
                catch(IOException ioExc) {/* ignore */}
            }
        }
    }

    /**
     * Default Constructor.
     */
    public FileDropTransport()
    {

    }


    /**
     * Sets the configuration data. Any previous configuration is discarded and
     * only the supplied keys are applied to a new configuration object.
     * <p>
     * Key listing
     * <pre>
     *   <i>Property Key</i>             <i>-</i>   <i>Property Value</i>
     *   jalmedex.file.drop.ThreadCount             -   Integer > 0
     *   jalmedex.file.drop.InboundCapacity         -   Integer > 0
     *   jalmedex.file.drop.InputDirectory          -   String
     *   jalmedex.file.drop.InputFilePattern        -   String
     *   jalmedex.file.drop.OutputDirectory         -   String
     *   jalmedex.file.drop.OutputFilePattern       -   String
     *   jalmedex.file.drop.FailedDirectory         -   String
     *	 jalmedex.file.drop.MimeTypesMapFile		 -	 String
     *	 jalmedex.file.drop.SoapEnvelope			 -	 String
     *	 jalmedex.file.drop.FileContentIsSoap		 -	 true or false
     *	 jalmedex.file.drop.input.scan.CharacterEncoding  String
     *	 jalmedex.file.drop.input.scan.IntervalInSeconds  String
     *	 jalmedex.file.drop.input.scan.times.DaysOfWeek   String
     *	 jalmedex.file.drop.input.scan.times.Hours        String
     *	 jalmedex.file.drop.input.scan.times.Minutes      String
     *   jalmedex.file.drop.security.UserName       -   String
     *   jalmedex.file.drop.security.Password       -   String
     * </pre>
     * <p>
     * @param configData the configuration data
     */
    public synchronized void setConfigData(Map configData)
    {
        // A fresh object means keys missing from configData revert to FileDropConfig's own
        // defaults, not to the values from FileDropTransport.properties. Nothing from the previous
        // configuration survives.
        config = new FileDropConfig();
        configReader.readFrom(configData, config);
    }


    /**
     * Gets the current configuration of this object as a collection of
     * name-value pairs.
     *
     * @return the current configuration data
     */
    public Map getConfigData()
    {
        // Returns a new map on each call, so changes to it do not reach the live configuration;
        // use setConfigData to apply them.
        HashMap configMap = new HashMap();
        configWriter.writeInto(configMap, this.getFileDropConfig());
        return configMap;
    }

    /**
     * Sets the configuration object.
     * <p>
     * @param config the required FileDropConfig object
     */
    public synchronized void setFileDropConfig(FileDropConfig config)
    {
        // Passing null is allowed: the next getFileDropConfig call rebuilds the configuration from
        // the properties-file defaults.
        this.config = config;
    }

    /**
     * Gets the configuration object.
     *
     * @return the FileDropConfig object for this transport
     */
    public synchronized FileDropConfig getFileDropConfig()
    {
        // Built lazily from the defaults on first use; the method is synchronized so concurrent
        // callers share one instance.
        if(config == null)
        {
            config = new FileDropConfig();
            configReader.readFrom(defaultConfigData, config);
        }
        return config;
    }

    /**
     * Sends a CCMessage and waits until a CCMessage response has been received.
     *
     * @param targetEndpoint the location the CCMessage will be sent to, which
     * corresponds to a particular directory (FILE type)
     * @param message the CCMessage to send
     * @return the CCMessage response from the receiver
     * @throws TransportException if an error occurs
     * @throws UnsupportedOperationException since the method is not applicable
     * to non-bidirectional communication
     */
    public CCMessage sendAndReceive(Endpoint targetEndpoint, CCMessage message) throws TransportException
    {
        // Always throws, and with an unchecked exception rather than TransportException, since
        // this transport only writes files and never waits for a reply.
        throw new UnsupportedOperationException(
            resources.msg(
                "FileDropTransport.error.unsupported_operation",
                "sendAndReceive()"
            )
        );
    }

    /**
     * Sends a CCMessage to the target endpoint.
     *
     * @param targetEndpoint the location the CCMessage will be sent to, which
     * corresponds to a particular directory (FILE type)
     * @param message the CCMessage to send
     * @throws TransportException if an error occurs
     */
    public void send(Endpoint targetEndpoint, CCMessage message) throws TransportException
    {
        // Only FileDropEndpoint targets are accepted; any other Endpoint type fails here with a
        // ClassCastException.
        FileDropEndpoint endpoint = (FileDropEndpoint)targetEndpoint;

        URL destination = null;
        try
        {
            destination = endpoint.getUrl();
        }
        catch(MalformedURLException malfUrlExc)
        {
            // A malformed endpoint URL is reported as TransportException, keeping the original
            // exception as the cause.
            throw new TransportException(
                resources.msg(
                    "FileDropTransport.error.bad_endpoint",
                    endpoint.getUri(),
                    malfUrlExc.getLocalizedMessage()
                ),
                malfUrlExc
            );
        }

        // A new writer is built for each send, so configuration changes apply from the next
        // message on.
        MessageWriter writer = getMessageWriter(destination);
        writer.writeFrom(message);
    }

    /**
     * Disposes of the File Drop Transport.
     */
    public void dispose()
    {
    }

    //************************************************************************

    private MessageWriter getMessageWriter(URL destination)
    {
        // The path part of the destination is the application's drop folder, <input>/<app>, as
        // the listener gives it; the name constructor adds the application name to its parent.
        // The query and any protocol specific elements are ignored.
        FileNameConstructor nameConstructor = new FileNameConstructor(
            EMPTY_EXTRA_PATH_INFO,
            new File(destination.getPath()).getParentFile(),
            this.getFileDropConfig().getOutputFilePattern(),
            new File(getFileDropConfig().getFailedDirectory())
        );

        MessageWriter writer = null;

        // The flag picks how the message body is written; both writers get the same name
        // constructor and character encoding.
        if(this.getFileDropConfig().isFileContentSOAP()) {
            writer = new SOAPContentWriter(
                nameConstructor,
                EMPTY_EXTRA_PATH_INFO,
                this.getFileDropConfig().getCharacterEncoding());
        }
        else
        {
            writer = new NonSOAPContentWriter(
                nameConstructor,
                EMPTY_EXTRA_PATH_INFO,
                this.getFileDropConfig().getCharacterEncoding());
        }

        return writer;
    }

}
