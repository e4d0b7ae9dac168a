/*
 * Declares an RMI remote contract for sending text, XML or byte payloads with a property map to a
 * JMS destination, each put returning a String, and for receiving such a payload by correlation
 * id.
 */
package com.jalmedex.capeconnect.target.provider.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.w3c.dom.Element;

/** 
 * Remote interface for putting messages onto and getting messages from
 * a JMS destination as text, XML or bytes.
 */

public interface IMessagingTarget extends Remote
{
    public String putTextMessage(String aContent, Map aProps) 
      throws JMSException, NamingException, RemoteException;

    /**
     * Each get takes a correlation id and a timeout in milliseconds, and every method may fail
     * with a JMS, naming or RMI exception.
     */
    public String getTextMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException;

    public String putXmlMessage(Element aXmlContent, Map aProps) 
      throws JMSException, NamingException, RemoteException;

    public Element getXmlMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException;

    public String putBytesMessage(byte[] aByteArray, Map aProps) 
      throws JMSException, NamingException, RemoteException;

    public byte[] getBytesMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException;
}
