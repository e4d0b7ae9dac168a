/*
 * Runs a WSCall request against a server application in the same process. It resolves the
 * application from the endpoint, rejects it if it is disabled, and finds its WSCallProcessor. It
 * builds a server-side request with a fresh call context that holds the server operation. It then
 * switches the thread's context class loader to the server's and copies the arguments into that
 * loader before processing. Afterwards it restores the caller's loader and context and copies the
 * results, plus any throwable, back. cloneObject chooses how each value crosses loaders: reuse,
 * field-by-field copy for generated types, or serialization.
 */
package com.jalmedex.capeconnect.soap.proxy.backend.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendHelper;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.capeconnect.wscall.impl.WSCallResponseImpl;
import com.jalmedex.capeconnect.wscontainer.CallChainController;
import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

/**
 * This backend executes the request within the same address
 * space using the WSCall-based interfaces of the server.
 * The request and response arguments are copied across the
 * class loaders of the client and the server application.
 */
public class CallBackendExecutor extends SoapBackendExecutor {
    /**
     * Localized messages for the errors thrown by execute.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(CallBackendExecutor.class);
    /**
     * Shared factory that describes generated classes as simple or complex types for
     * cloneGenerated.
     */
    private static final JavaTypeFactory factory = JavaTypeFactory.newInstance();
    
    public WSCallResponse execute(BackendHelper helper,
            CallContext callContext, WSCallRequest clientRequest) throws Exception {
        
        // resolve the target application from the endpoint
        BackendInfo backendInfo = helper.$_getBackendInfo();
        String uri = backendInfo.getEndpointString();
        // For example, an endpoint "soap:/app/x" names the application "app".
        String appName = BackendUtils.extractAppName(uri);
        
        // The client's operation supplies the input namespace and operation name used to find the
        // matching server operation.
        SoapOperationInfo clientOperation =
            (SoapOperationInfo) callContext.getProperty("_op_");
        
        CallChainController callChain = BackendUtils.findCallChainController(appName);
        // Null when no active container has a call chain for appName.
        if(callChain == null)
            throw new Exception(resources.msg("soap.proxy.backend.noapp", uri));
        ServerApplicationContext appCtx = callChain.getServerApplicationContext();
        if (!appCtx.getApplicationDescr().isEnabled()) {
            throw new RemoteException(resources.msg("soap.proxy.backend.disabled", appCtx.getApplicationName()));
        }
        
        // The first chain entry that is a WSCallProcessor; its processCall runs the server
        // request.
        WSCallProcessor controller = (WSCallProcessor) BackendUtils.findController(callChain, WSCallProcessor.class);
        
        if(controller == null)
            throw new Exception(resources.msg("soap.proxy.backend.noapp", uri));
        
        SoapInputOutputInfo soapIoInfo = 
        	(SoapInputOutputInfo)clientOperation.getInput();
        String ns = soapIoInfo.getNamespace();
        
        OperationInfo serverOperation =
            appCtx.getServiceInfo().findOperation(
                new QName(ns, clientOperation.getName()));
        
        // reset is overridden to do nothing, so calling reset on this context leaves the
        // properties set below in place.
        CallContext newCallCtx = new CallContextImpl() {
            public void reset() {}
        };
        // These properties give the server side its application context, the endpoint uri and its
        // own operation.
        newCallCtx.setProperty("_a_c_", appCtx);
        newCallCtx.setProperty("_r_e", uri);
        newCallCtx.setProperty("_op_", serverOperation);
        
        Thread currentThread = Thread.currentThread();
        ClassLoader currentCL = currentThread.getContextClassLoader();
        // setCurrentContext returns the context it replaces, so the finally block can put it back.
        CallContext previousCtx = CallContextFactory.setCurrentContext(newCallCtx);     	
        WSCallResponse serverResponse;
        	
        try {
            WSCallRequest serverRequest = new WSCallRequestImpl(
                appName,
                clientRequest.isOneWay(), 
                newCallCtx, 
                serverOperation.getBindingInfo().getInterfaceName(), 
                serverOperation.getMethodInfo());
            
            // This must precede copyArguments, because that method clones into the thread's
            // context loader; the arguments thus become instances of the server's classes.
            currentThread.setContextClassLoader(
                    callChain.getServerApplicationContext().getClassLoader());
            copyArguments(clientRequest, serverRequest);
            serverResponse = 
                (WSCallResponse) controller.processCall(serverRequest);
        }
        finally {
            // Restored even when the call throws, so the caller's thread is never left with the
            // server's loader or context.
            currentThread.setContextClassLoader(currentCL);
            CallContextFactory.setCurrentContext(previousCtx);
            }
        
        // copied back with the caller's class loader restored
        WSCallResponse clientResponse = null;
        // A null server response, such as from a one-way call, yields a null client response.
        if(serverResponse != null) {
            clientResponse = 
                new WSCallResponseImpl(clientRequest);
            // The caller's loader is current again, so this copy brings the values back into the
            // caller's classes.
            copyArguments(serverResponse, clientResponse);
            // a fault of the service reaches the caller with its throwable
            if(serverResponse.errorOccurred()) {
                clientResponse.setErrorOccurred();
                // The throwable gets the same loader conversion as the results.
                clientResponse.setThrowable((Throwable) cloneObject(serverResponse.getThrowable(),
                        Thread.currentThread().getContextClassLoader()));
                }
            }
        
        return clientResponse;
        }
    
    /**
     * Appends to `to` a clone of each parameter of `from`, in order; the target loader is whatever
     * context loader the thread has when this is called.
     */
    private void copyArguments(WSCall from, WSCall to) 
            throws WSCallException, IOException, 
                ClassNotFoundException {
        ClassLoader threadCL = Thread.currentThread().getContextClassLoader();
        int count = from.getParameterCount();
        for(int i = 0; i < count; i++) {
            Object arg = cloneObject(from.getParameter(i), threadCL);
            to.addParameter(arg);
            }
        }
        
    /**
     * Returns src unchanged when it is null, was loaded by the bootstrap loader (srcCL null) or
     * already belongs to tgtCL. Otherwise it loads the class of the same name through tgtCL. If
     * that is the very same class, src is reused; if src is GeneratedCode, it is copied field by
     * field.
     */
    private Object cloneObject(Object src, ClassLoader tgtCL)
            throws IOException, ClassNotFoundException {
        if(src == null)
            return null;
        Class srcCls = src.getClass();
        ClassLoader srcCL = srcCls.getClassLoader();
        if(srcCL == null || srcCL == tgtCL)
            return src;
        Object result = null;
        try {
            // Loads and initializes the class through the target loader.
            Class tgtCls = Class.forName(srcCls.getName(), true, tgtCL);
            if(srcCls == tgtCls) 
                result = src;
            else if(src instanceof GeneratedCode ) 
                result = cloneGenerated(src, tgtCls, tgtCL);
            }
        catch(Exception e) {}
            
        // fall back to copying through serialization
        if(result == null)
            result = new MarshalledObject(src).get();
        return result;
        }
    
    /**
     * Picks the complex or simple copy from the factory's description of the source class and
     * casts the target's description to the same kind.
     */
    private Object cloneGenerated(Object src, Class tgtCls, ClassLoader tgtCL)
            throws Exception {
        JavaType srcType = factory.getJavaType(src.getClass());
        JavaType tgtType = factory.getJavaType(tgtCls);
        if(srcType instanceof ComplexJavaType) 
            return cloneComplexType(src, 
                    (ComplexJavaType) srcType, 
                    (ComplexJavaType) tgtType,
                    tgtCL);
        else
            return cloneSimpleType(src, 
                    (SimpleJavaType) srcType, 
                    (SimpleJavaType) tgtType,
                    tgtCL);  
        }
    
    private Object cloneSimpleType(Object src, 
            SimpleJavaType srcType, SimpleJavaType tgtType, ClassLoader tgtCL) {
            
        // TODO implement me
        return null;
        }

    /**
     * Creates the target with its public no-arg constructor. It then pairs the fields by index:
     * source field i is cloned recursively into tgtCL and set into target field i. Both field
     * arrays must therefore list the same fields in the same order.
     */
    private Object cloneComplexType(Object src, 
            ComplexJavaType srcType, ComplexJavaType tgtType, ClassLoader tgtCL) 
            throws Exception {
        Object tgt = tgtType.getJavaClass().newInstance();
        JavaField [] srcFields = srcType.getFields();
        JavaField [] tgtFields = tgtType.getFields();
        for(int i = 0; i < srcFields.length; i++) 
            tgtFields[i].set(tgt, cloneObject(srcFields[i].get(src), tgtCL));
        return tgt;
        }
}
