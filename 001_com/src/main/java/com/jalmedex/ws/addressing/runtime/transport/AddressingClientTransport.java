package com.jalmedex.ws.addressing.runtime.transport;

import EDU.oswego.cs.dl.util.concurrent.FutureResult;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.soap.proxy.AsyncOperationInfo;
import com.jalmedex.capeconnect.soap.proxy.AsyncResponse;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.ClientTransportDecorator;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.runtime.handlers.SOAPCallbackProcessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A ClientTransport that wraps another transport and adds WS-Addressing correlation.
 * <p>Ensure that you also configure:
 * {@link com.jalmedex.ws.addressing.runtime.transport.ResponseDispatcher}
 * on the service mesh that should receive the response.
 * <p>This transport dispatches the message to the WS-Addressing To address of the request
 * (if present). If there is no such address, the endpoint passed in to this transport is used.
 * Asynchronous requests are registered with the {@link AddressingCorrelator} by message ID
 * and sent on a separate thread.
 */
public class AddressingClientTransport implements ClientTransportDecorator {
    private interface Sender {
        CCMessage send(Endpoint endpoint, CCMessage message, AddressingClientTransport transport) throws TransportException;
    }

    private static final Sender ASYNC_SENDER = new Sender() {
        public CCMessage send(Endpoint endpoint, CCMessage message, AddressingClientTransport transport) throws TransportException {
            transport.doSend(endpoint, message);
            return null;
        }
    };

    private static final Sender SYNC_SENDER = new Sender() {
        public CCMessage send(Endpoint endpoint, CCMessage message, AddressingClientTransport transport) throws TransportException {
            return transport.doSendAndReceive(endpoint, message);
        }
    };

    private static class SenderThread extends Thread {
        private final Sender sender;
        private final Endpoint endpoint;
        private final CCMessage request;
        private final AddressingClientTransport transport;
        private final AsyncResponse response;

        public SenderThread(Sender sender, Endpoint endpoint, CCMessage request, AddressingClientTransport transport, AsyncResponse response) {
            super("AddressingSender");
            setDaemon(false);
            this.sender = sender;
            this.endpoint = endpoint;
            this.request = request;
            this.transport = transport;
            this.response = response;
        }

        public void run() {
            try {
                sender.send(endpoint, request, transport);
            } catch (TransportException e) {
                response.setException(e);
            }
        }
    }

    private Map transports = new HashMap();
    private ClientTransport decorated;
    private Map configData;

    public ClientTransport getTransport() {
        return decorated;
    }

    public void setTransport(ClientTransport transport) {
        decorated = transport;
    }

    public void setConfigData(Map configdata) {
        this.configData = configdata;
    }

    public Map getConfigData() {
        return (configData == null) ? Collections.EMPTY_MAP : configData;
    }

    public CCMessage sendAndReceive(Endpoint targetEndpoint, CCMessage message) throws TransportException {
        return doSend(SYNC_SENDER, targetEndpoint, message);
    }

    private CCMessage doSendAndReceive(Endpoint targetEndpoint, CCMessage message) throws TransportException {
        Endpoint realEndpoint = getRealEndpoint(targetEndpoint, message);
        ClientTransport transport = getClientTransport(realEndpoint);
        return transport.sendAndReceive(realEndpoint, message);
    }

    public void send(Endpoint targetEndpoint, CCMessage message) throws TransportException {
        doSend(ASYNC_SENDER, targetEndpoint, message);
    }

    private void doSend(Endpoint targetEndpoint, CCMessage message) throws TransportException {
        Endpoint realEndpoint = getRealEndpoint(targetEndpoint, message);
        ClientTransport transport = getClientTransport(realEndpoint);
        transport.send(realEndpoint, message);
    }

    private void configureTransport(ClientTransport transport) {
        if (configData != null) {
            Map config = transport.getConfigData();
            if (config == null) {
                transport.setConfigData(configData);
            } else {
                Map map = new HashMap();
                map.putAll(config);
                map.putAll(configData);
                transport.setConfigData(map);
            }
        }
    }

    private CCMessage doSend(Sender sender, Endpoint targetEndpoint, CCMessage message) throws TransportException {
        CallContext ctx = message.getCallContext();
        FutureResult future = (FutureResult) ctx.getProperty("cc.async.future");
        AddressingProperties headers = (AddressingProperties) ctx.getProperty("wsa.request.properties");
        if (headers != null && headers.getTo() != null && headers.getTo().getURI() != null) {
            String to = headers.getTo().getURI().toString();
            if (!targetEndpoint.getUri().equals(to)) { //todo: always recreate Endpoint?
                targetEndpoint = EndpointFactory.create(to);
            }
        }

        if (future == null) {
            //no future to complete: send on the calling thread
            return sender.send(targetEndpoint, message, this);
        }

        AsyncResponse response = new AsyncResponse(future);
        AsyncOperationInfo opInfo = (AsyncOperationInfo) ctx.getProperty("_op_");
        SOAPCallbackProcessor processor = new SOAPCallbackProcessor(response, ctx.getApplicationContext(), opInfo.getDelegate());

        AttributedURI messageID = headers == null ? null : headers.getMessageID();
        if (messageID == null || messageID.getURI() == null) {
            throw new TransportException("missing message ID WS-Addressing request headers. " +
                    "An asynchronous request must contain a message ID to correlate the response.");
        }

        AddressingCorrelator.addCallback(messageID.getURI(), processor);

        new SenderThread(ASYNC_SENDER, targetEndpoint, message, this, response).start();
        return null;
    }

    public void dispose() {
        synchronized (this) {
            for (Iterator it = transports.values().iterator(); it.hasNext();) {
                ((ClientTransport) it.next()).dispose();
            }
            transports.clear();
        }
    }

    /**
     * Gets the actual endpoint to which the message will be dispatched. This will be the
     * WS-Addressing To address (if defined), falling back to the given target endpoint.
     *
     * @param targetEndpoint the initial target endpoint
     * @param message        the message being sent
     * @return the real endpoint for dispatching.
     * @throws TransportException if an error occurs
     */
    protected Endpoint getRealEndpoint(Endpoint targetEndpoint, CCMessage message) throws TransportException {
        CallContext ctx = message.getCallContext();
        AddressingProperties headers = (AddressingProperties) ctx.getProperty("wsa.request.properties");
        if (headers == null) return targetEndpoint;

        AttributedURI to = headers.getTo();
        if (to == null || to.getURI() == null) {
            return targetEndpoint;
        }

        if (to.getURI().toString().equals(targetEndpoint.getUri())) {
            return targetEndpoint;
        }

        return EndpointFactory.create(to.getURI().toString());
    }

    /**
     * Returns the decorated transport if set; otherwise creates and caches a ClientTransport
     * for each endpoint URI.
     *
     * @param realEndpoint the endpoint being dispatched
     * @return a ClientTransport to dispatch the message
     */
    private synchronized ClientTransport getClientTransport(Endpoint realEndpoint) {
        if (decorated != null) return decorated;

        ClientTransport result = (ClientTransport) transports.get(realEndpoint.getUri());
        if (result != null) return result;

        ClientTransport transport = realEndpoint.getClientTransport();
        configureTransport(transport);
        transports.put(realEndpoint.getUri(), transport);
        return transport;
    }
}
