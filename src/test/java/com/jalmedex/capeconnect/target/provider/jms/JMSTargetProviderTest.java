package com.jalmedex.capeconnect.target.provider.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.tools.JMSServicePackager;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.jms.common.JmsConnectionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.SerializationUtils;

import java.lang.reflect.Field;
import java.nio.file.Path;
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
 * The JMS target provider, whose targets put messages on a queue and read the messages
 * that answer them, against an embedded ActiveMQ broker. The provider's init begins with the
 * JMS_CALLLHANDLER licence check, which stays in force; the test begins just behind it, with
 * what init sets up after the check.
 */
class JMSTargetProviderTest
{
    static final String BROKER = "vm://cc6target?create=false";

    static BrokerService broker;
    static Connection connection;
    static JMSTargetProvider provider;

    @BeforeAll
    static void start() throws Exception
    {
        broker = new BrokerService();
        broker.setBrokerName("cc6target");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        connection = new ActiveMQConnectionFactory(BROKER).createConnection();
        connection.start();

        Map props = new HashMap();
        props.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        props.put("java.naming.provider.url", BROKER);
        props.put("queue.orders", "cc6.orders");
        props.put("capeconnect.jms.connection.queueConnectionFactory", "QueueConnectionFactory");
        props.put(JMSTargetProvider.ENDPOINT_CONFIG_KEY, "jms:queue:orders");

        // what init does after its licence check
        provider = new JMSTargetProvider();
        JMSTargetProvider.JmsTargetProviderConfig config = new JMSTargetProvider.JmsTargetProviderConfig();
        new JMSTargetProvider.JmsTargetProviderConfigReader().readInto(props, config);
        JmsConnectionPool connections = new JmsConnectionPool(config);
        JmsSessionPool sessions = new JmsSessionPool(config, connections);
        sessions.init();
        set("jmsConfig", config);
        set("jmsConnectionPool", connections);
        set("jmsSessionPool", sessions);
    }

    static void set(String field, Object value) throws Exception
    {
        Field f = JMSTargetProvider.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(provider, value);
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (provider != null) {
            provider.dispose();
        }
        if (connection != null) {
            connection.close();
        }
        if (broker != null) {
            broker.stop();
            broker.waitUntilStopped();
        }
    }

    @Test
    void aTargetPutsOnTheQueueAndReadsTheAnswerToItsMessage() throws Exception
    {
        IMessagingTarget target = (IMessagingTarget) provider.createTargetInstance(null, 0);
        // the properties as a SOAP call carries them: written and read as the collection types' Map
        Map sent = new HashMap();
        sent.put("region", "north");
        CCTypeMappingRegistry registry = new CCTypeMappingRegistry();
        Map props = (Map) SerializationUtils.deserializeFromXmlDataHandler(registry,
            SerializationUtils.serializeToXmlDataHandler(registry, sent));
        String id = target.putTextMessage("<order>1</order>", props);

        // a consumer of the queue gets the message and answers it on the same queue
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue orders = session.createQueue("cc6.orders");
        MessageConsumer consumer = session.createConsumer(orders);
        TextMessage received = (TextMessage) consumer.receive(5000);
        consumer.close();
        assertEquals("<order>1</order>", received.getText());
        assertEquals("north", received.getStringProperty("region"));
        assertEquals(id, received.getJMSMessageID());

        MessageProducer producer = session.createProducer(orders);
        TextMessage answer = session.createTextMessage("<confirmed>1</confirmed>");
        answer.setJMSCorrelationID(id);
        producer.send(answer);
        session.close();

        assertEquals("<confirmed>1</confirmed>", target.getTextMessage(id, 5000));
        assertNull(target.getTextMessage(id, 200));
    }

    @Test
    void aLateAnswerToAnotherMessageIsNotTakenAsTheAnswer() throws Exception
    {
        JMSTarget target = (JMSTarget) provider.createTargetInstance(null, 0);
        TextMessage other = new org.apache.activemq.command.ActiveMQTextMessage();
        other.setJMSCorrelationID("another-id");
        // the only message arrives after the timeout and answers another message
        MessageConsumer late = (MessageConsumer) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MessageConsumer.class}, (proxy, method, args) -> {
                Thread.sleep(100);
                return other;
            });
        assertNull(target.receive(late, "my-id", 50));
    }

    @Test
    void theLicenceCheckStaysInForce()
    {
        assertThrows(ApplicationInitException.class,
            () -> new JMSTargetProvider().init("JMS", new HashMap(), new HashMap()));
    }

    @Test
    void aServicePackagedFromTheTemplateAnswersItsOperations(@TempDir Path dir) throws Exception
    {
        TestServerHome home = new TestServerHome(dir, "", null);
        try {
            // tools.JMSServicePackager with the sample home's template, into the web-services folder
            JMSServicePackager.main(new String[] {TestServerHome.SAMPLE_HOME.resolve("templates/jms").toString(),
                "JMS", "queue", "orders", dir.resolve("webservices/OrdersService").toString(), "OrdersService"});
            home.container().loadApplication("OrdersService", provider.createTargetInstance(null, 0));
            String[] r = TestServerHome.post(home.endpoint().replace("/hello", "/OrdersService"), TestServerHome.envelope(
                "<j:putTextMessage xmlns:j=\"capeconnect:JmsApp:IMessagingTarget\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<aContent>&lt;order>2&lt;/order></aContent><aProps xsi:nil=\"true\"/></j:putTextMessage>"));
            assertTrue(r[1].contains("putTextMessageResponse"), r[1]);

            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createQueue("cc6.orders"));
            TextMessage received = (TextMessage) consumer.receive(5000);
            session.close();
            assertEquals("<order>2</order>", received.getText());
            assertTrue(r[1].contains(received.getJMSMessageID()), r[1]);
        } finally {
            home.stop();
        }
    }
}
