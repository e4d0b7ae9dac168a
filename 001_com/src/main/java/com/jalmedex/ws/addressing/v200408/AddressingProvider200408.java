/*
 * Fills in the addressing properties of an outgoing message for this version.
 * initializePropertiesAsDestination copies an endpoint reference's address, reference parameters
 * and metadata into the target. initializePropertiesAsReply picks the endpoint to answer from the
 * request's properties and passes it to that method. It then links the reply to the request and
 * gives the reply a fresh message ID.
 */
package com.jalmedex.ws.addressing.v200408;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.uid.UUIDGenerator;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.Relationship;
import com.jalmedex.ws.addressing.impl.AddressingProviderImpl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.w3c.dom.Element;

public class AddressingProvider200408 extends AddressingProviderImpl {
    private static final Logger logger =
            LogControl.getLogger(AddressingProvider200408.class);
    public static final AddressingConstants constants =
            new AddressingConstants200408();
    /**
     * The constants field is declared before this one, so it is already set when the no-argument
     * constructor passes it to super during class loading.
     */
    public static final AddressingProvider instance =
            new AddressingProvider200408();
    private static final UUIDGenerator UUID_GENERATOR =
            UUIDGenerator.getDefaultInstance();
    
    public AddressingProvider200408() {
        super(constants);
    }

    public AddressingProvider200408(AddressingConstants constants) {
        super(constants);
    }

    public void initializePropertiesAsDestination(AddressingProperties targetProperties,
            EndpointReference ref,
            AttributedURI action) {
        if (targetProperties == null) {
            return;
        }

        // The action is set before the null check on ref, so a null reference still leaves the
        // target with its action.
        targetProperties.setAction(action);
        if (ref == null) {
            return;
        }

        if (ref.getAddress() != null) {
            // A clone is stored, so the target does not hold the reference's own address object.
            targetProperties.setTo(
                    (AttributedURI) ref.getAddress().clone());
        }

        // The target's reference parameters are replaced only when the reference has at least one
        // element; otherwise the target keeps whatever it already had.
        if (ref.getReferenceParameters().getElementCount() > 0) {
            targetProperties.setReferenceParameters(
                    (ReferenceParameters) ref.getReferenceParameters().clone());
        }

        // Metadata elements are appended to the target's current reference parameters, so they go
        // out with the reference parameters copied just above.
        if (ref.getMetaData().getElementCount() > 0) {
            ReferenceParameters rp = targetProperties.getReferenceParameters();
            Iterator iter = ref.getMetaData().getElements();
            while (iter.hasNext()) {
                rp.addElement((org.w3c.dom.Element) iter.next());
            }            
        }
    }

    public void initializePropertiesAsReply(AddressingProperties targetProperties,
            AddressingProperties sourceProperties,
            AttributedURI action,
            boolean isFault)
            throws AddressingException {
        if (targetProperties == null) {
            return;
        }

        AddressingProvider provider = targetProperties.getProvider();

        if (sourceProperties != null) {
            // Use fault endpoint if it's a fault and fault endpoint exists.
            // Use replyTo endpoint if is not fault, or if it is a fault and
            // no fault endpoint.
            // Use from endpoint if nothing found yet.

            EndpointReference epr =
                    isFault ? sourceProperties.getFaultTo() : sourceProperties.getReplyTo();
            // For a fault with no FaultTo, this falls back to ReplyTo. For a non-fault, ReplyTo
            // was already tried, so this repeats it and the next check moves on to From.
            if (epr == null) {
                epr = sourceProperties.getReplyTo();
            }
            if (epr == null) {
                epr = sourceProperties.getFrom();
            }

            initializePropertiesAsDestination(targetProperties, epr, action);

            // add the relationship to the reply.

            AttributedURI messageID = sourceProperties.getMessageID();

            // The reply's RelatesTo is replaced by a one-element array that pairs the request's
            // message ID with the version's reply relationship URI.
            if (messageID != null) {
                Relationship rel =
                        provider.newRelationship(messageID.getURI(),
                        provider.getConstants().getReplyRelationshipURI());

                targetProperties.setRelatesTo(new Relationship[]{rel});
            }
        } else {
            // When there is no request to answer, only the action is set, and the message ID below
            // is still generated.
            targetProperties.setAction(action);
        }


        // An existing message ID is kept; otherwise one is built as "uuid:" followed by a new UUID
        // string.
        if (targetProperties.getMessageID() == null) {
            // generate a UUID for the message.
            try {
                URI uri = new URI("uuid:" +
                        UUID_GENERATOR.newUUID().toString());
                targetProperties.setMessageID(provider.newAttributedURI(uri));
            } catch (URISyntaxException e) {
                logger.warning("Failed to generate UUID for response messageID. " +
                        "Reason: " + e.getMessage());
            }
        }
    }
}
