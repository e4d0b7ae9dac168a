package com.jalmedex.capeconnect.samples.hello;

import javax.activation.DataHandler;

/**
 * The sample web service of the sample server home (webservices/hello): a plain Java class whose
 * public methods are the operations of its WSDL. A new instance serves each request.
 */
public class HelloService {

    /**
     * @return a greeting for the given name
     * @throws IllegalArgumentException if the name is empty; the caller gets it as a SOAP fault
     */
    public String sayHello(String name) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("a name is required");
        }
        return "Hello, " + name.trim() + "!";
    }

    public int add(int a, int b) {
        return a + b;
    }

    /**
     * A one-way operation: prints the message; the caller gets no reply and does not wait.
     */
    public void tell(String message) {
        System.out.println("hello service was told: " + message);
    }

    /**
     * Returns the attachment it receives, so a client gets back what it sent.
     */
    public DataHandler echoAttachment(DataHandler attachment) {
        return attachment;
    }

    /**
     * Returns the DIME attachment it receives.
     */
    public DimeAttachment echoDime(DimeAttachment attachment) {
        return attachment;
    }
}
