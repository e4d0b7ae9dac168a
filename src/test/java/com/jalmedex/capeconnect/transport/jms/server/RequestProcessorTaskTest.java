package com.jalmedex.capeconnect.transport.jms.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.Test;

class RequestProcessorTaskTest
{
    public static class FailingReaderWriter
    {
        public FailingReaderWriter(Message m, JmsSessionPool p, JmsServerConfig c)
        {
            throw new IllegalStateException("cannot wrap");
        }
    }

    @Test
    void aMessageTheCustomReaderWriterCannotWrapIsNotHandedToTheHandlerAsNull() throws Exception
    {
        List handled = new ArrayList();
        TransportHandler handler = new TransportHandler() {
            public void handle(TransportReaderWriter rw) { handled.add(rw); }
            public String getName() { return "test"; }
            public EndpointProvider getEndpointProvider() { return null; }
            public Object getImplementation() { return null; }
        };
        JmsServerConfig config = new JmsServerConfig();
        config.setJmsReaderWriterClass(FailingReaderWriter.class.getName());
        LinkedQueue queue = new LinkedQueue();
        queue.put(new ActiveMQTextMessage());
        new RequestProcessorTask(queue, null, config, handler).runInLoop();
        assertTrue(handled.isEmpty(), "handler got " + handled);
    }
}
