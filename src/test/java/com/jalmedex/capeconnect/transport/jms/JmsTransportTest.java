package com.jalmedex.capeconnect.transport.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.client.JmsTransport;

import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JMS transport listener configured in the TransportManager against an embedded
 * ActiveMQ broker (in the JVM, vm://, found through ActiveMQ's JNDI factory), and the client
 * transport that a jms: endpoint gives.
 */
class JmsTransportTest
{
    static final String BROKER = "vm://cc6jms?create=false";

    @TempDir
    static Path home;

    static BrokerService broker;
    static TestServerHome server;
    static Connection connection;

    static Map jndi()
    {
        Map m = new HashMap();
        m.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        m.put("java.naming.provider.url", BROKER);
        m.put("queue.requests", "cc6.requests");
        m.put("queue.replies", "cc6.replies");
        m.put("capeconnect.jms.connection.queueConnectionFactory", "QueueConnectionFactory");
        m.put("capeconnect.jms.connection.topicConnectionFactory", "TopicConnectionFactory");
        return m;
    }

    @BeforeAll
    static void start() throws Exception
    {
        broker = new BrokerService();
        broker.setBrokerName("cc6jms");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();

        Map props = jndi();
        props.put("capeconnect.jms.consumer.endpoint", "jms:queue:requests");
        StringBuilder p = new StringBuilder();
        for (Object k : props.keySet()) {
            p.append("<property><name>").append(k).append("</name><value>").append(props.get(k)).append("</value></property>");
        }
        String transport =
            "<transport><name>JmsTransport</name><description>JMS</description><type>JMS</type>"
            + "<listenerClass>com.jalmedex.capeconnect.transport.jms.server.JmsTransportListener</listenerClass>"
            + "<handlerClass>com.jalmedex.capeconnect.transport.TransportHandlerImpl</handlerClass>"
            + "<processorModuleName>WSContainer</processorModuleName><libraries/><useSecurityPolicy>false</useSecurityPolicy>"
            + "<properties>" + p + "</properties><enabled>true</enabled></transport>";
        server = new TestServerHome(home, transport, null);

        connection = new ActiveMQConnectionFactory(BROKER).createConnection();
        connection.start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (connection != null) {
            connection.close();
        }
        if (server != null) {
            server.stop();
        }
        if (broker != null) {
            broker.stop();
            broker.waitUntilStopped();
        }
    }

    @Test
    void aSoapRequestOnTheQueueIsAnsweredOnTheReplyQueue() throws Exception
    {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue replies = session.createQueue("cc6.replies");
        TextMessage request = session.createTextMessage(TestServerHome.sayHello("JMS"));
        request.setStringProperty("JMSXGroupID", "hello");
        request.setJMSReplyTo(replies);
        MessageProducer producer = session.createProducer(session.createQueue("cc6.requests"));
        producer.send(request);

        MessageConsumer consumer = session.createConsumer(replies);
        TextMessage reply = (TextMessage) consumer.receive(10000);
        session.close();
        assertNotNull(reply, "no reply on the reply queue");
        assertTrue(reply.getText().contains("sayHelloResponse"), reply.getText());
        assertTrue(reply.getText().contains("Hello, JMS!"), reply.getText());
        assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
    }

    @Test
    void aRequestForAnUnknownServiceIsAnsweredWithAFault() throws Exception
    {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue replies = session.createTemporaryQueue();
        TextMessage request = session.createTextMessage(TestServerHome.sayHello("nobody"));
        request.setStringProperty("JMSXGroupID", "nosuchservice");
        request.setJMSReplyTo(replies);
        session.createProducer(session.createQueue("cc6.requests")).send(request);

        TextMessage reply = (TextMessage) session.createConsumer(replies).receive(10000);
        session.close();
        assertNotNull(reply, "no reply on the reply queue");
        assertTrue(reply.getText().contains("<faultcode>"), reply.getText());
        assertTrue(reply.getText().contains("No web service is deployed at the endpoint jms:queue:requests."), reply.getText());
    }

    @Test
    void aJmsEndpointGivesTheClientTransportThatCallsTheService() throws Exception
    {
        Endpoint endpoint = EndpointFactory.create("jms:queue:requests");
        JmsTransport transport = (JmsTransport) endpoint.getClientTransport();
        Map config = jndi();
        config.put("capeconnect.jms.consumer.endpoint", "jms:queue:replies");
        config.put("capeconnect.jms.consumer.timeoutMillis", "10000");
        transport.setConfigData(config);
        try {
            CCMessage request = CCMessageFactory.getInstance().createRequestMessage("hello");
            request.setAppName("hello");
            request.setRootPartText(TestServerHome.sayHello("client"));
            CCMessage reply = transport.sendAndReceive(endpoint, request);
            assertNotNull(reply);
            String text = reply.getRootPartText();
            assertTrue(text.contains("Hello, client!"), text);
        } finally {
            transport.dispose();
        }
    }

    @Test
    void aRequestThatIsNeverAnsweredFailsAfterTheReceiveTimeout() throws Exception
    {
        Endpoint endpoint = EndpointFactory.create("jms:queue:unanswered");
        JmsTransport transport = (JmsTransport) endpoint.getClientTransport();
        Map config = jndi();
        config.put("queue.unanswered", "cc6.unanswered");
        config.put("capeconnect.jms.consumer.endpoint", "jms:tmpqueue");
        config.put("capeconnect.jms.consumer.timeoutMillis", "300");
        transport.setConfigData(config);
        try {
            CCMessage request = CCMessageFactory.getInstance().createRequestMessage("hello");
            request.setRootPartText(TestServerHome.sayHello("nobody"));
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(TransportException.class, () -> transport.sendAndReceive(endpoint, request)));
        } finally {
            transport.dispose();
        }
    }

    @Test
    void aOneWaySendWithATemporaryConsumerEndpointReachesTheQueue() throws Exception
    {
        Endpoint endpoint = EndpointFactory.create("jms:queue:oneway");
        JmsTransport transport = (JmsTransport) endpoint.getClientTransport();
        Map config = jndi();
        config.put("queue.oneway", "cc6.oneway");
        config.put("capeconnect.jms.consumer.endpoint", "jms:tmptopic");
        transport.setConfigData(config);
        try {
            CCMessage request = CCMessageFactory.getInstance().createRequestMessage("hello");
            request.setAppName("hello");
            request.setRootPartText(TestServerHome.sayHello("oneway"));
            transport.send(endpoint, request);
        } finally {
            transport.dispose();
        }
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        TextMessage sent = (TextMessage) session.createConsumer(session.createQueue("cc6.oneway")).receive(10000);
        session.close();
        assertNotNull(sent, "nothing on the queue");
        assertTrue(sent.getText().contains("oneway"), sent.getText());
    }
}
