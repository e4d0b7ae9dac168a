package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.DefaultPropertySupport;

import javax.xml.rpc.handler.MessageContext;

// Our impl of MessageContext -- extremely simple.
public class CCMessageContext extends DefaultPropertySupport implements MessageContext { }
