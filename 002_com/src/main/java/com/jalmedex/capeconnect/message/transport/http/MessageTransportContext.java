package com.jalmedex.capeconnect.message.transport.http;

/**
 * This class is used as a storage class for Forwarding transports.
 * The ThreadLocal server response code and client request protocol
 * are stored by the proxy client when forwarding the incoming message
 * and can later be accessed and used by the outgoing transport to
 * client code generator when determining how to write the HTTP Response
 * status code.
 *
 */
public class MessageTransportContext
{
    /**
     * The one shared instance is harmless because all state lives in the ThreadLocals, so each
     * thread sees only its own values.
     */
    private static MessageTransportContext instance = new MessageTransportContext();

    public static MessageTransportContext getInstance()
    {
        return instance;
    }

    /** Hidden constructor. */
    private MessageTransportContext()
    {
    }

    private ThreadLocal clientRequestProtocol = new ThreadLocal();

    private ThreadLocal serverResponseCode = new ThreadLocal();

    /**
     * Values stay on the thread until cleared. A pooled thread that skips this carries the last
     * forwarded code into its next message.
     */
    public void clear()
    {
        clientRequestProtocol.set(null);
        serverResponseCode.set(null);
    }

    public void setClientRequestProtocol(String aProtocol)
    {
        clientRequestProtocol.set(aProtocol);
    }

    public void setServerResponseCode(int aResponseCode)
    {
        serverResponseCode.set(new Integer(aResponseCode));
    }

    public String getClientRequestProtocol()
    {
        return (String)clientRequestProtocol.get();
    }

    /**
     * Null means no code was recorded on this thread.
     */
    public Integer getServerResponseCode()
    {
        return (Integer)serverResponseCode.get();
    }
}
