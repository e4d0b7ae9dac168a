/*
 * Parses a URI beginning with "jms:" into a destination type (queue or topic), a temporary flag
 * and a destination name, and rejects any other form from the constructor. Four forms are
 * accepted: "jms:queue:<name>", "jms:topic:<name>", "jms:tmpqueue" and "jms:tmptopic". Two shared
 * instances cover the temporary forms, and create builds the URI string from a type and a name.
 * Equality and hashing extend the superclass comparison with the parsed fields, and each call to
 * getClientTransport returns a new JmsTransport.
 */
package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.jms.client.JmsTransport;
import com.jalmedex.utils.I18NHelper;

/**
 * A container for the Endpoint information of a JMS consumer/producer.
 *
 */
public class JmsEndpoint extends AbstractEndpoint {

    private static final I18NHelper resources = I18NHelper.getInstance(JmsEndpoint.class);

    public static final String PROTOCOL = "jms";
    
    private static final String PROTOCOL_COLON = PROTOCOL + ':';
    
    public static final String TYPE_QUEUE = "queue";
    
    public static final String TYPE_TOPIC = "topic";

    private static final String TMP_QUEUE = "tmpqueue";
    
    private static final String TMP_TOPIC = "tmptopic";

    /**
     * Shared temporary endpoints; parsing gives them an empty destination name, which only
     * temporary endpoints may have.
     */
    public static final JmsEndpoint TEMP_QUEUE = new JmsEndpoint(PROTOCOL_COLON + TMP_QUEUE);
    
    public static final JmsEndpoint TEMP_TOPIC = new JmsEndpoint(PROTOCOL_COLON + TMP_TOPIC);
    
    private boolean isTypeQueue;
    
    private boolean isTemp;
    
    private String destinationName;

    public JmsEndpoint(String uri) {
        super(uri);
        parse(uri);
    }

    /**
     * No checks here; for example, create("queue", "orders") yields "jms:queue:orders", while an
     * unrecognised type makes the constructor throw.
     */
    public static JmsEndpoint create(String aDestinationType, String aDestinationName) {
        return new JmsEndpoint(PROTOCOL_COLON + aDestinationType + ':' + aDestinationName);
    }

    public String getScheme() {
        return PROTOCOL;
    }

    public ClientTransport getClientTransport() {
        return new JmsTransport();
    }

    public String getDestinationName() {
        return destinationName;
    }

    public boolean isTemp() {
        return isTemp;
    }
    
    public boolean isTypeQueue() {
        return isTypeQueue;
    }
    
    /**
     * A topic is simply any endpoint that is not a queue; because parse throws on anything else,
     * every constructed endpoint is exactly one of the two.
     */
    public boolean isTypeTopic() {
        return !isTypeQueue;
    }
    
    /**
     * Parse an endpoint uri into its component parts.
     */
    private void parse(String aUri) {
        if (isJmsUri(aUri)) {
            // The search starts just after "jms:", so for "jms:queue:orders" it finds index 9,
            // giving type "queue" and name "orders"; later colons stay part of the name. For
            // "jms::x" the index is 4, which matches neither branch, so nothing is set.
            int _secondColonIndex = aUri.indexOf(':', PROTOCOL_COLON.length());
            if (_secondColonIndex > PROTOCOL_COLON.length()) {
                String _type = aUri.substring(PROTOCOL_COLON.length(), _secondColonIndex);
                if (TYPE_QUEUE.equals(_type)) {
                    isTypeQueue = true;
                    isTemp = false;
                    destinationName = aUri.substring(_secondColonIndex + 1);
                }
                else if (TYPE_TOPIC.equals(_type)) {
                    isTypeQueue = false;
                    isTemp = false;
                    destinationName = aUri.substring(_secondColonIndex + 1);
                }
            }
            else if (_secondColonIndex == -1) {
                // With no second colon, the whole remainder must be exactly "tmpqueue" or
                // "tmptopic".
                String _temptype = aUri.substring(PROTOCOL_COLON.length());
                if (TMP_QUEUE.equals(_temptype)) {
                    isTypeQueue = true;
                    isTemp = true;
                    destinationName = "";
                }
                else if (TMP_TOPIC.equals(_temptype)) {
                    isTypeQueue = false;
                    isTemp = true;
                    destinationName = "";
                }
            }
        }
        
        // destinationName stays null whenever no branch matched, so unknown types or prefixes
        // throw here; an empty name is allowed only for temporary endpoints, so "jms:queue:" is
        // rejected.
        if ((destinationName == null) || ((destinationName.length() == 0) && !isTemp())) {
            throw new IllegalArgumentException(resources.msg("jmsendpoint.error.invalid.endpoint", aUri));
        }        
    }

    private static boolean isJmsUri(String uri) {
        // Null, strings of eight or fewer characters and strings without the "jms:" prefix fail
        // this check, leaving the fields unset so that parse throws.
        return (uri != null) && uri.length() > 7 && uri.startsWith(PROTOCOL_COLON);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JmsEndpoint)) {
            return false;
        }
        // Superclass equality must hold first; the parsed fields are then compared.
        if (!super.equals(o)) {
            return false;
        }

        final JmsEndpoint jmsEndpoint = (JmsEndpoint) o;

        if (isTemp != jmsEndpoint.isTemp) {
            return false;
        }
        if (isTypeQueue != jmsEndpoint.isTypeQueue) {
            return false;
        }
        if (destinationName != null ? !destinationName.equals(jmsEndpoint.destinationName)
                : jmsEndpoint.destinationName != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Combines the same fields that equals compares, using multiplier 29, so equal endpoints
        // hash alike.
        result = 29 * result + (isTypeQueue ? 1 : 0);
        result = 29 * result + (isTemp ? 1 : 0);
        result = 29 * result + (destinationName != null ? destinationName.hashCode() : 0);
        return result;
    }
}
