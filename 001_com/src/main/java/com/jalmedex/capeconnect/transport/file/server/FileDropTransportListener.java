/*
 * Sets up and controls a file-drop transport listener. init reads the configuration from a
 * property map, requires an input directory and creates it if needed, builds the endpoint URL, and
 * hands the actual listening to a FileDropTransportListenerImpl. start and stop forward to that
 * delegate and track its state. init must run before start, stop or getTransportListenerInfo,
 * because the delegate is created only there.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropConfigReader;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

public class FileDropTransportListener implements TransportListener
{
    private static final I18NHelper resources =
            I18NHelper.getInstance(FileDropTransportListener.class);

    private static final String RESOURCE_PREFIX = "FileDropTransportListener.";

    private String name;

    private FileDropEndpoint endpoint;
    
    /**
     * Volatile so that isStarted on another thread sees changes made by start and stop.
     */
    private volatile boolean started = false;

    /*
     * delegate to do the real work
     */
    private FileDropTransportListenerImpl listenerImpl;


    public void init( String name,
                      TransportHandler handler,
                      Map properties,
                      ClassLoader loader )
        throws TransportException
    {
        this.name = name;
        
        FileDropConfig configObj = new FileDropConfig( );        
        FileDropConfigReader configReader = new FileDropConfigReader( );
        
        // Fills configObj from the supplied properties; every later check reads from configObj.
        configReader.readFrom( properties, configObj );
        
        if ( StringUtils.isNullOrEmpty( configObj.getInputDirectory( ), false ) )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.missing.endpoint" ) );
        }

        File fileEndpoint = FileUtils.resolveRelativePath(
                configObj.getInputDirectory( ) );
        // A missing input directory is created together with its parents, and only a failed mkdirs
        // stops initialisation.
        if ( !fileEndpoint.exists( ) )
        {
            if ( !fileEndpoint.mkdirs( ) )
            {
                throw new TransportException(
                        resources.msg( RESOURCE_PREFIX + "error.nonexistent.endpoint",
                        fileEndpoint.getAbsolutePath( ) ) );
            }
        }
        try
        {
            // The endpoint URL comes from the resolved directory, so relative configured paths
            // become absolute.
            endpoint = new FileDropEndpoint( fileEndpoint.toURL( ).toExternalForm( ) );
        }
        catch ( MalformedURLException malfUrlExc )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.invalid.endpoint",
                    fileEndpoint.getAbsolutePath( ),
                    malfUrlExc.getLocalizedMessage( ) ), malfUrlExc );
        }
        
        // The delegate receives this listener along with the config, handler and class loader.
        this.listenerImpl = new FileDropTransportListenerImpl(
                configObj, handler, loader, this );
    }


    public String getName( )
    {
        return this.name;
    }


    public String getType( )
    {
        return "file-drop";
    }


    public boolean isStarted( )
    {
        return this.started;
    }


    /**
     * Calling start again has no effect. The flag is set only after the delegate starts, so a
     * failed start leaves the listener reported as stopped.
     */
    public void start( )
        throws TransportException
    {
        if ( !this.started )
        {
            this.listenerImpl.start( );
            this.started = true;
        }
    }


    /**
     * Calling stop when not started has no effect, and a failed stop leaves the flag set.
     */
    public void stop()
        throws TransportException
    {
        if ( this.started )
        {
            this.listenerImpl.stop( );
            this.started = false;
        }
    }


    /**
     * Returns "" before init. Otherwise it is the endpoint URI with appName appended directly,
     * matching the input-directory/application-name layout used for dropped files.
     */
    public String getEndpoint( String appName )
    {
        return this.endpoint == null
                ? ""
                : this.endpoint.getUri( ) + appName;
    }


    public ITransportListenerInfo getTransportListenerInfo( )
    {
        return this.listenerImpl.getTransportInfo( );
    }
}
