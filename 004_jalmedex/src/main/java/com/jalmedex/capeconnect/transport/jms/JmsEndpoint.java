/*
 * Parses "jms:" URIs into a destination kind (queue or topic), a temporary flag and a destination
 * name. The accepted forms are jms:queue:NAME, jms:topic:NAME, jms:tmpqueue and jms:tmptopic, and
 * any other string makes the constructor throw IllegalArgumentException. The constructor passes
 * the raw URI to AbstractEndpoint and then calls parse. TEMP_QUEUE and TEMP_TOPIC are shared
 * instances for the two temporary forms.
 */
package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.jms.client.JmsTransport;
import com.jalmedex.utils.I18NHelper;

public class JmsEndpoint extends AbstractEndpoint {
  private static final I18NHelper resources =
      I18NHelper.getInstance(JmsEndpoint.class);
  private static final String PROTOCOL = "jms";
  private static final String PROTOCOL_COLON = PROTOCOL + ":";
  public static final String TYPE_QUEUE = "queue";
  public static final String TYPE_TOPIC = "topic";
  private static final String TMP_QUEUE = "tmpqueue";
  private static final String TMP_TOPIC = "tmptopic";
  /**
   * Built when the class loads; "jms:tmpqueue" has no second colon, so parse takes the temporary
   * branch.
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

  public static JmsEndpoint create(String aDestinationType, String aDestinationName) {
    // Does not check the type itself; for example create("foo", "x") fails in parse because the
    // name stays null.
    return new JmsEndpoint(PROTOCOL_COLON + aDestinationType + ":" + aDestinationName);
  }


  public String getScheme() {
    return PROTOCOL;
  }

  public ClientTransport getClientTransport() {
    // Returns a new transport on each call.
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

  public boolean isTypeTopic() {
    return !isTypeQueue;
  }

  private void parse(String aUri) {
    if (isJmsUri(aUri)) {
      //uri format: jms:type:destname or jms:tmpX
      int _secondColonIndex = aUri.indexOf(':', PROTOCOL_COLON.length()); //start looking after jms:
      // Requiring an index above 4 keeps the type segment non-empty; "jms::x" finds index 4,
      // matches neither branch, and is rejected.
      if (_secondColonIndex > PROTOCOL_COLON.length()) {
        //found type segment
        String _type = aUri.substring(PROTOCOL_COLON.length(), _secondColonIndex);
        if (TYPE_QUEUE.equals(_type)) {
          isTypeQueue = true;
          isTemp = false;
          // "jms:queue:orders" has its second colon at 9 and yields the name "orders"; later
          // colons stay in the name, and "jms:queue:" gives an empty name, which validation
          // rejects.
          destinationName = aUri.substring(_secondColonIndex + 1);
        } else if (TYPE_TOPIC.equals(_type)) {
          isTypeQueue = false;
          isTemp = false;
          destinationName = aUri.substring(_secondColonIndex + 1);
        }
      } else if (_secondColonIndex == -1) {  //no second colon, jms:tmpX type
        String _temptype = aUri.substring(PROTOCOL_COLON.length());
        if (TMP_QUEUE.equals(_temptype)) {
          isTypeQueue = true;
          isTemp = true;
          // Temporary destinations use an empty name, which the check below allows only because
          // isTemp is set.
          destinationName = "";
        } else if (TMP_TOPIC.equals(_temptype)) {
          isTypeQueue = false;
          isTemp = true;
          destinationName = "";
        }
      }
    }
    //validate
    if (destinationName == null || (destinationName.length() == 0 && !isTemp())) {
      throw new IllegalArgumentException(resources.msg("jmsendpoint.error.invalid.endpoint", aUri));
    }
  }

  /**
   * @param uri the uri to check
   * @return true if uri starts with "jms:" and is longer than 7 characters
   */
  private static boolean isJmsUri(String uri) {
    // A length above 7 rejects very short strings such as "jms:" before parsing starts.
    return uri != null && uri.length() > 7 && uri.startsWith(PROTOCOL_COLON);
  }
}
