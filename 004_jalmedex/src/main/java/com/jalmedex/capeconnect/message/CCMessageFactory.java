package com.jalmedex.capeconnect.message;

public abstract class CCMessageFactory {

    /**
     * The default implementation of the factory.
     */
    private static final String DEFAULT_FACTORY =
        "com.jalmedex.capeconnect.message.impl.CCMessageFactoryImpl";

    /**
     * Built once, at class load, by reflection on DEFAULT_FACTORY.
     */
    private static final CCMessageFactory DEFAULT_INSTANCE;

    static {
        try {
            DEFAULT_INSTANCE = (CCMessageFactory)Class.forName(DEFAULT_FACTORY).newInstance();
        } catch (Throwable t) {
            // Any failure becomes an InternalError, so the class cannot be loaded at all if the
            // implementation is absent.
            throw new InternalError("failed to create CCMessage default Factory " + DEFAULT_FACTORY);
        }
    }

    /**
     * Always returns the same shared instance.
     */
    public static CCMessageFactory getInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Create a CCMessage that represents a request from JalmeDex to the application */
    public abstract CCMessage createRequestMessage(String queueName);

    /** Create a CCMessage that represents a response message from the application */
    public abstract CCMessage createResponseMessage(CCMessage request);

    public abstract CCMessageAttachment createAttachment();

    /** Create the headers map used to store internal state describing this message */
    public abstract CCMessageHeaders createDefaultHeaders();

    public abstract CCMessageHeaders createHeaders(CCMessageHeaders.Backend backend);
}
