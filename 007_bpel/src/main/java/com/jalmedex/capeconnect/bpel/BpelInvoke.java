/*
 * Invoke activity that calls a web service operation through a cached proxy. It passes in the
 * input container's values and copies the returned output parts into the output container. setInfo
 * resolves the operation QName and proxy once. It also builds a fault holder chained under the
 * process holder, so SOAP faults from the call are routed to the nearest matching handler, whether
 * thrown directly or wrapped in a RemoteException. Output values that are disposable or
 * file-backed are registered as disposables with the current call context.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelInvokeInfo;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;

public class BpelInvoke extends BpelActivity
{
    private static final Logger logger = LogControl.getLogger( BpelInvoke.class );
    private static final I18NHelper resources = I18NHelper.getInstance( BpelInvoke.class );

    /**
     * Typed copy of the info given to the superclass, needed for the container, service and
     * operation accessors.
     */
    private BpelInvokeInfo info;
    private QName operationQName;
    private WSProxy proxy;
    private BpelFaultHolder faultholder;

    public BpelInvoke( BpelInvokeInfo info, BpelProcess process ) throws BpelException
    {
        super( info );
        setInfo( info, process );
    }

    protected void setInfo( BpelInvokeInfo info, BpelProcess process ) throws BpelException
    {
        Assert.PreCondition( info != null );
        this.info = info;
        
        // cache the operation name and proxy of the service
        ServiceInfo service = this.info.getService().getServiceInfo();
        // Looked up once when the activity is built and reused on every perform.
        operationQName = service.findOperationQName( this.info.getOperation().getName() );
        proxy = this.info.getService().getProxy();
        // The parent is the process holder, so faults with no handler here fall through to
        // process-level handlers. In the end they reach the null holder, which rethrows them as
        // BpelException.
        faultholder = new BpelFaultHolder( process.getHolder(), process, this.info );
    }

    public void perform( Map containers ) throws BpelException
    {
        BpelContainer input = getContainer( containers, info.getInputContainer() );
        BpelContainer output = getContainer( containers, info.getOutputContainer() );

        Map inputs = ( input == null ? null : input.getValues() );
        // Sized from the output container's declared part count. With no output container the map
        // starts empty.
        int size = (info.getOutputContainer() == null ? 0 : info.getOutputContainer().getPartNames().size() );
        Map outputs = CollectionsFactory.createMap( size );
        
        // invoke the action - a fault is passed to the fault holder
        Object result = null;
        try
        {
            // The proxy fills outputs with values keyed by part name.
            result = proxy.invokeRequest( operationQName, inputs, outputs, null );
            
            if( output != null )
            {
                String[] partnames = output.getPartNames();
                for( int i = 0; i < partnames.length; i++ )
                {
                    Object outputParam = outputs.get( partnames[i] );
                    // Registered before set, so a file-backed value is still scheduled for
                    // disposal even if the type check in set rejects it.
                    addDisposable( outputParam );
                    output.set( partnames[i], outputParam );
                }
            }
        }
        catch( SOAPFaultException e )
        {
            // A handled fault ends perform normally, and the output container gets none of the
            // parts the call would have set.
            faultholder.perform( containers, e );
        }
        catch( RemoteException e )
        {
            final Throwable exc = e.detail;
            // Only a SOAP fault carried as the RemoteException detail goes to fault handling. Any
            // other remote failure, including a null detail, becomes a BpelException naming the
            // operation and port type.
            if( !(exc instanceof SOAPFaultException) )
                throw new BpelException( resources.msg( "error.invoke.remote", info.getOperation().getName(), info.getPortType().getQName() ), exc );
            faultholder.perform( containers, (SOAPFaultException)exc );
        }
    }
    
    private void addDisposable( Object param )
    {
        CallContext ctx = CallContextFactory.getCurrentContext();
        // Outside a call context nothing is registered, so such values are never disposed by this
        // code.
        if( null != ctx )
        {
            IDisposable disposable = null;
            if( param instanceof IDisposable )
                disposable = (IDisposable)param;
            else if( param instanceof DataHandler )
            {
                DataSource source = ((DataHandler)param).getDataSource();
                // Only DataHandlers backed by a FileDataSource get a disposer. Other data sources
                // and plain values are left alone.
                if( source instanceof FileDataSource )
                    disposable = new FileDisposer( ((FileDataSource)source).getFile() );
            }                
            if( null != disposable )
                ctx.addDisposable( disposable );
        }
    }
        
    /**
     * Disposable that passes the file behind a file-backed output value to FileUtils.removeFile.
     */
    private static class FileDisposer implements IDisposable
    {
        private File file;
        private FileDisposer( File file )
        {
            this.file = file;
        }
        
        public void dispose()
        {
            FileUtils.removeFile( file, true );
        }
    }
}
