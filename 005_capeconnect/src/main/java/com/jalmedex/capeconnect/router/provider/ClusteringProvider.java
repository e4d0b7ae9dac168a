package com.jalmedex.capeconnect.router.provider;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.route.Route;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.dom.CCElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;

/**
 * A clustering provider for an  ESB Route. A clustering
 * provider distributes calls among a number of destinations or routes.
 *
 */
public class ClusteringProvider extends AbstractConfigurableProvider {

    private static final Logger logger = LogControl.getLogger(ClusteringProvider.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ClusteringProvider.class);
    /**
     * A cluster must name at least this many destinations or routes; the parser is given it as the
     * minimum count.
     */
    private static final int MIN_CLUSTERING_DESTINATIONS = 2;

    /**
     * The number of cluster destinations
     */
    protected int numberDestinations;


    /**
     * The names of the destinations in the cluster
     */
    protected String[] destinationNames;

    /**
     * The destinations in the cluster
     */
    protected SoapMessageProcessor[] destinations;

    /**
     * The xPath expressions of SOAP responses which signify
     * that a destination is not available.
     */
    protected ArrayList xPaths;


    /**
     * The index of resource in the cluster that was used to
     * process some previous call
     */
    private int currentDestinationIndex;

    /**
     * The status of each destination
     */
    protected ClusteringProviderDestinationsStatus destinationsStatus;

 /**
     * Compiles this ClusteringProvider according configuration settings from
     * xml file.
     *
     * @throws RouterConfigurationException if a configuration error occurs
     */
    public void compile(Set destinationNameSet, Set routeNameSet) throws RouterConfigurationException {
        if (logger.isDebugEnabled()) logger.debug("compiling clustering provider for route:" + routeName);

        // extract properties of this provider...

        try {
            // Recompiling restarts the round-robin rotation from the first destination.
            currentDestinationIndex = 0;
            Map providerProps = providerConfig.getProperties();

            // load the destination names...
            String destinationNamesPropVal = (String)providerProps.get("name.of.destinations");
            checkPropertyIsNotNullorEmpty("name.of.destinations", destinationNamesPropVal);
            destinationNames = parseCommaSeparatedDestinationsOrRoutes("name.of.destinations",
                                                                        destinationNamesPropVal,
                                                                        MIN_CLUSTERING_DESTINATIONS,
                                                                        destinationNameSet,
                                                                        routeNameSet);
            // This count sizes the status arrays and is the modulus for every index wrap below, so
            // it must match destinationNames.
            numberDestinations = destinationNames.length;

            String xpathNamespaces = (String)providerProps.get("unavailable.xpath.namespaces");
            // The namespace context is built before the expressions so that prefixed names in them
            // resolve. A null property gives an empty context, and prefixed expressions then fail
            // to match.
            SimpleNamespaceContext snc = createNamespaceContext(xpathNamespaces);

            // create the array of xPath expressions to match non availability message patterns
            // (properties unavailable.xpath.1 to unavailable.xpath.10)
            xPaths = new ArrayList();
            // Only unavailable.xpath.1 to unavailable.xpath.10 are read. Gaps and empty values are
            // skipped, and any higher number is ignored.
            for (int i=0; i<10; i++) {
                String xPathExpr = (String)providerProps.get("unavailable.xpath." + (i+1) );
                if (xPathExpr!=null && xPathExpr.length()>0) {
                    // A malformed expression throws JaxenException here, which is reported as a
                    // compile error below.
                    XPath xPath = new DOMXPath(xPathExpr);
                    xPath.setNamespaceContext( snc );
                    xPaths.add(xPath);
                }
            }

            // get the delay times from the configuration properties
            String unavailableDelayValue = (String)providerProps.get("unavailable.destination.retry.seconds");
            checkPropertyIsNotNullorEmpty("unavailable.destination.retry.seconds", unavailableDelayValue);
            String unreachableDelayValue = (String)providerProps.get("unreachable.destination.retry.seconds");
            checkPropertyIsNotNullorEmpty("unreachable.destination.retry.seconds", unreachableDelayValue);

            // Seconds become milliseconds, so "30" gives 30000. A non-numeric value throws
            // NumberFormatException, which is wrapped below.
            destinationsStatus = new ClusteringProviderDestinationsStatus(
                                                numberDestinations,
                                                (Long.parseLong(unavailableDelayValue) * 1000),
                                                (Long.parseLong(unreachableDelayValue) * 1000));

            if (logger.isDebugEnabled()) logger.debug(destinationsStatus.toString());

        } catch (Exception e) {

            // Every failure here, including a missing property, bad number, bad expression or bad
            // namespace token, surfaces as one configuration error with the cause attached.
            String message = resources.msg("clustering.compilation.error", routeName);
            throw new RouterConfigurationException(message, e);

        }

    }

    /**
     * Initialises this CapeConnect ESB Provider in preparation for servicing SOAP messages.
     * During this phase all the down stream SOAP message processors (ie. routes and
     * destinations) are looked up by name.
     *
     * @throws RouterConfigurationException if a problem occurs
     */
    public void init() throws RouterConfigurationException {

        try {
            // look up the destinations...
            destinations = new SoapMessageProcessor[destinationNames.length];
            for (int i = 0; i < destinations.length; i++) {
                // the name may refer to a destination or to a route
                destinations[i] = routeManager.getDestinationOrRoute(destinationNames[i]);

                // An unresolved name aborts init. The exception is caught just below and wrapped
                // again.
                if (destinations[i] == null) {
                    String message = resources.msg(
                            "unknown.provider.route.or.destination", routeName, destinationNames[i]
                    );
                    logger.error(message);
                    throw new RouterConfigurationException(message);
                }

                if (logger.isDebugEnabled()) {
                    if (destinations[i] instanceof Route) {
                        logger.debug("added route named " + destinationNames[i] + "to " + routeName + " cluster");
                    } else {
                        logger.debug("added destination named " + destinationNames[i] + "to " + routeName + " cluster");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            String message = resources.msg("clustering.init.error");
            logger.error(message, e);
            throw new RouterConfigurationException(message, e);
        }

    }

    /**
     * Processes the request in this SOAP request message context.
     * See {@link com.jalmedex.capeconnect.soap.SoapMessageProcessor#processSoapCall} for details.
     *
     * @param requestContext The request context.
     * @return A SOAP Message context with the SOAPMessage response.
     * @throws javax.xml.soap.SOAPException if a SOAP error occurs
     */
    public SOAPMessageContext processSoapCall(SOAPMessageContext requestContext) throws SOAPException {

        SOAPMessageContext response = null;

        // Each call advances the shared rotation, so successive requests start at different
        // destinations.
        int targetIndex = this.loadBalance();

        // the provider fails over to the next destination in the cluster. It quits
        // (and passes on the last response or exception) when no destination in the
        // cluster gave a usable response. It tracks unavailable and unreachable
        // destinations and retries them after a configurable time.
        for (int i = 1; i <= this.numberDestinations; i++) {
            try {
                // Get the next available destination. If none are available the given index is kept.
                targetIndex = getNextFailoverDestinationIndex(targetIndex);

                if (logger.isDebugEnabled()) logger.debug("trying destination index # " + targetIndex);

                SoapMessageProcessor processor = this.destinations[targetIndex];
                // A SOAPException from the destination marks it unreachable, not unavailable.
                // Other exceptions propagate without changing any status.
                response = processor.processSoapCall(requestContext);

                // check the xPath
                if (isNonAvailabilityPattern(response)) {

                    if (logger.isDebugEnabled()) {

                        try {
                            // convert the response to a message to log its body
                            CCMessage ccMessage = CCMessageFactory.getInstance().createRequestMessage("");
                            SoapParserWriter parserWriter = new SoapParserWriterImpl();
                            parserWriter.soapToMessage(response, ccMessage);
                            logger.debug(" SOAP response matches unavailable pattern, body part is:" +
                                    ccMessage.getRootPartText());
                        } catch (Exception e) {
                            logger.error("error retrieving root part text of unavailable message");
                        }
                       }
                    // mark the destination as unavailable...
                    String reasonString = "not available";
                    SOAPBody soapBody = response.getMessage().getSOAPPart().getEnvelope().getBody();
                    if (soapBody.hasFault()) {
                        reasonString = "soap fault message: " + soapBody.getFault().getFaultString();
                    }
                    logger.warning(
                        resources.msg("clustering.unavailable.warning",
                                       destinationNames[targetIndex],
                                       "" + destinationsStatus.getUnavailableRetryMillis(),
                                       reasonString));
                    destinationsStatus.setStatusToUnavailable(targetIndex);

                    // On the final attempt the unavailable response itself goes back to the caller
                    // instead of an error.
                    if (i == this.numberDestinations) {
                        return response;
                    }

                    // update the request context and continue the failover loop...
                    requestContext.setMessage((SOAPMessage)response.getProperty("_m_r_"));

                } else {
                    // mark the destination as available and return the response to the caller
                    destinationsStatus.setStatusToAvailable(targetIndex);
                    return response;
                }
            } catch (SOAPException se) {
                if (logger.isDebugEnabled()) logger.debug("unreachable destination exception", se);

                // mark the destination as unreachable
                    logger.warning(
                        resources.msg("clustering.unreachable.warning",
                                       destinationNames[targetIndex],
                                       "" + destinationsStatus.getUnreachableRetryMillis(),
                                       se.getMessage()));
                destinationsStatus.setStatusToUnreachable(targetIndex);

                // On the final attempt the last exception goes to the caller.
                if (i == this.numberDestinations) {
                    if (logger.isDebugEnabled()) logger.debug("all destinations exhausted, throwing exception...");
                    throw se;
                }

            } finally {
                // This runs after every attempt, and after a return as well, where it has no
                // effect. It moves the search start past the destination just tried; with 3
                // destinations, index 2 wraps to 0.
                targetIndex = (targetIndex + 1) % this.numberDestinations;
            }

        }   // for (failover loop)

        // this should never happen
        return response;
    }

    /**
     * Load balances by determining the index of the next clustered destination
     * that should receive requests.
     *
     * Round robin is performed, so if the most recent call was targeted at the first
     * resource in the array, the second resource will be returned by this method.
     * @return an index into the clustering resource array
     */
    protected synchronized int loadBalance() {
        // First skip from the last used index to an available destination, then step one past it.
        // With 3 destinations all available and current index 0, this returns 1. The method is
        // synchronized so concurrent callers each advance the rotation.
        this.currentDestinationIndex = getNextFailoverDestinationIndex(this.currentDestinationIndex);
        this.currentDestinationIndex = (this.currentDestinationIndex+1) % this.numberDestinations;
        return this.currentDestinationIndex;
    }

    /**
     * Get the next available destination, starting at index <code>start</code> and
     * wrapping around the end of the destination array.
     *
     * @param start starting position
     * @return index of the next available destination; if none is available, the index of
     * the first unavailable one; if all are unreachable, <code>start</code>
     */
    protected int getNextFailoverDestinationIndex(int start) {
        // Preference order is the first available destination, then the first unavailable one in
        // scan order, then start when all are unreachable. For statuses [unreachable, unavailable,
        // available] and start 0, the result is 2. For [unreachable, unavailable, unavailable],
        // the result is 1.
        int firstUnavailableIndex = -1;
        int pos = start;
        for (int i = 0; i < this.numberDestinations; i++) {
            // Wrapping happens before the lookup, so a scan that begins near the end continues
            // from index 0.
            pos %= this.numberDestinations;
            int status = destinationsStatus.getStatus(pos);
            if (status == ClusteringProviderDestinationsStatus.DESTINATION_AVAILABLE) {
                return pos;
            } else if (   (status == ClusteringProviderDestinationsStatus.DESTINATION_UNAVAILABLE)
                       && (firstUnavailableIndex == -1)) {
                firstUnavailableIndex = pos;
            }
            pos++;
        }
        return (firstUnavailableIndex != -1) ? firstUnavailableIndex : start;
    }

    /**
     * Checks whether the SOAP message matches any xPath pattern
     * @return true if the soap content matches a non-availability pattern
     */
    protected boolean isNonAvailabilityPattern(SOAPMessageContext context) {

        // A missing context or message counts as no match, so the response is treated as usable.
        if (context==null) return false;

        try {
            SOAPMessage message = context.getMessage();
            if (message == null) return false;
            // The cast requires this product's SAAJ element type. Any other type throws, which is
            // caught below and treated as no match.
            CCSoapElement envelope = (CCSoapElement)(message.getSOAPPart().getEnvelope());
            CCElement rootElement = envelope.getCCElement();

            // The first matching expression decides the result; the rest are not evaluated.
            for (int i=0; i<xPaths.size(); i++) {
                // Any evaluation error, including a result that is not a List, is logged below and
                // counts as no match.
                List result = (List)((XPath)xPaths.get(i)).evaluate(rootElement);
                if (result.size() > 0) {
                    if (logger.isDebugEnabled()) logger.debug("Match found in XML message");
                    return true;
                } else {
                    if (logger.isDebugEnabled()) logger.debug("No match found in XML message");
                }
            }

        } catch (JaxenException je) {
            logger.error("Error matching xPath expression - ", je);
        } catch (Exception e) {
            logger.error("Error matching xPath expression - ", e);
        }

        return false;

    }

    /**
     * Create the namespace context from the comma separated prefix:uri list. These are
     * needed to have the xPath expression to match the xml message.
     *
     * @return a SimpleNamespaceContext. Note that this will be empty if the namespaces string is null
     */
    private SimpleNamespaceContext createNamespaceContext(String namespaces) {

        SimpleNamespaceContext snc = new SimpleNamespaceContext();
        if (namespaces == null) {
            return snc;
        }

        // Tokens are not trimmed, so spaces around commas become part of the prefix or URI.
        StringTokenizer st = new StringTokenizer(namespaces, ",");
        while (st.hasMoreElements()) {
            String token = st.nextToken();
            // The token is split at its first colon, so the URI may contain colons: "ns:urn:a:b"
            // gives prefix "ns" and URI "urn:a:b". A token with no colon throws
            // StringIndexOutOfBoundsException, which compile reports as a configuration error.
            String prefix = token.substring(0, token.indexOf(':'));
            String value = token.substring(token.indexOf(':') + 1, token.length());
            snc.addNamespace(prefix, value);
            if (logger.isDebugEnabled()) logger.debug(resources.msg("clustering.xpath.namespace", prefix, value));
        }

        return snc;
    }

}
