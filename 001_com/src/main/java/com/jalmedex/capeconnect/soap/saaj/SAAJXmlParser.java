/*
 * Builds a SAAJ object tree while the DOM parser reads a SOAP message: each start tag is handed to
 * a state object chosen by its parent's level, which creates the matching SAAJ node and names the
 * state for that node's children. The states require a root envelope in a known SOAP namespace and
 * at most one header, placed before at most one body, throwing a SAXException otherwise; they also
 * turn a fault as first body entry, and the first detail inside it, into SAAJ fault nodes. A state
 * stack indexed by nesting depth holds the pending state per level, and StateContext carries the
 * flags and the node produced by each state. Namespace declarations collected before a start tag
 * are kept in parallel arrays, applied to the new element and searched first for prefix lookup.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.XmlParserBase;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.xml.sax.SAXException;

/**
 * An XML parser to be used for parsing SOAP messages.
 */
public class SAAJXmlParser extends CCDOMParser implements NamespaceLookup {
    /**
     * One parsing state; it creates the node for a start tag inside an element of that state and
     * reports the node and the next state through the context rather than by return values.
     */
    private interface State {
        void startElement(XmlParserBase.ElementInfo anElementInfo, StateContext aContext)
                throws SAXException, SOAPException;
    }

    /**
     * Shared scratch area for the states: the new fields carry each state's result back to
     * startElement, and the seen flags remember structure already met in the current message.
     */
    private class StateContext {
        public StateContext(SAAJXmlParser aParser) {
            parser = aParser;
        }

        /**
         * Clears the flags and results for the next message; the parser link is kept, so a context
         * stays tied to its parser.
         */
        void reset() {
            seenDetail = false;
            seenBodyElement = false;
            seenBody = false;
            seenHeader = false;
            newElement = null;
            newState = null;
        }

        SAAJXmlParser parser;
        CCSoapElement newElement;
        State newState;
        /**
         * Set once a header or body has been added to the envelope; used to reject duplicates and
         * a header after the body.
         */
        boolean seenHeader;
        boolean seenBody;
        /**
         * seenBodyElement is set by the first child of the body and seenDetail by the first detail
         * of a fault, so later siblings with those names are built as generic elements.
         */
        boolean seenBodyElement;
        boolean seenDetail;
    }

    /**
     * The root's namespace chooses the SOAP version constants and its local name must equal that
     * version's envelope name; only then are the SOAP part and envelope created over the parser's
     * document.
     */
    private static final State STATE_START = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext)
                throws SAXException, SOAPException {
            SAAJConstants constants = SAAJUtils.getSoapConstants(anElementInfo.getUri());

            if (constants == null) {
                throw new SAXException("invalid SOAP namespace on root element '" +
                                               anElementInfo.getUri() + "'");
            }

            if (!constants.getEnvelopeName().getLocalName().equals(anElementInfo.getLocalName())) {
                throw new SAXException("invalid SOAP message root name '" +
                                               anElementInfo.getLocalName() +
                                               "'. Expected '" +
                                               constants.getEnvelopeName().getLocalName() +
                                               "'");
            }

            CCDocument doc = aContext.parser.getDocument();

            aContext.parser.soapPart = new CCSoapPart(constants, doc);

            CCSoapEnvelope env = new CCSoapEnvelope(aContext.parser.soapPart,
                                                    false);

            // The envelope keeps the prefix used in the message and is registered with the SOAP
            // part before becoming the new current element.
            env.setPrefix(anElementInfo.getPrefix());
            aContext.parser.soapPart.setEnvelope(env);
            aContext.newElement = env;
            aContext.newState = STATE_ENVELOPE;
        }
    };

    /**
     * Children of the envelope: only the header and body names of the envelope namespace are
     * accepted, each at most once, with the header before the body; a second body, a header after
     * the body or any other element throws.
     */
    private static final State STATE_ENVELOPE = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext)
                throws SAXException, SOAPException {
            SAAJConstants constants = aContext.parser.soapPart.getConstants();

            if (!constants.getEnvelopeNS().equals(anElementInfo.getUri())) {
                throw new SAXException("invalid element '" +
                                               anElementInfo.getQName() +
                                               "' in envelope. Only header or " +
                                               "body are allowed in soap envelope");
            }

            if (constants.getHeaderName().getLocalName().equals(anElementInfo.getLocalName())) {
                // if we have a header
                if (aContext.seenHeader) {
                    throw new SAXException("duplicate header element in " +
                                                   "envelope not allowed");
                }

                if (aContext.seenBody) {
                    throw new SAXException("invalid soap message. " +
                                                   "Header must appear before " +
                                                   "body in envelope, not after.");
                }

                aContext.seenHeader = true;
                // The envelope is the parser's current element here, so the header is created
                // through the SAAJ API and attached to it.
                aContext.newElement = (CCSoapElement) ((SOAPEnvelope) aContext.parser.getCurrent()).addHeader();
                aContext.newState = STATE_HEADER;
            } else if (constants.getBodyName().getLocalName().equals(anElementInfo.getLocalName())) {
                // if we have a body
                if (aContext.seenBody) {
                    throw new SAXException("duplicate body element in " +
                                                   "envelope not allowed");
                }

                aContext.seenBody = true;
                aContext.newElement = (CCSoapElement) ((SOAPEnvelope) aContext.parser.getCurrent()).addBody();
                aContext.newState = STATE_BODY;
            } else {
                throw new SAXException("invalid element '" +
                                               anElementInfo.getQName() +
                                               "' in envelope. Only header or " +
                                               "body are allowed in soap envelope");
            }
        }
    };

    /**
     * Each child of the header becomes a CCSoapHeaderElement appended directly to the header,
     * keeping the entry's local name, prefix and namespace.
     */
    private static final State STATE_HEADER = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext) {
            aContext.newElement = new CCSoapHeaderElement(aContext.parser.getDocument(),
                                                          anElementInfo.getLocalName(),
                                                          anElementInfo.getPrefix(),
                                                          anElementInfo.getUri());
            aContext.parser.getCurrent().appendChild(aContext.newElement);
            aContext.newState = STATE_HEADERELEMENT;
        }
    };

    /**
     * Generic state for all other content: the child is added to the current element through
     * addElement, and its own children use this same state again.
     */
    private static final State STATE_SOAPELEMENT = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext) {
            aContext.newElement = (CCSoapElement) aContext.parser.getCurrent().addElement(anElementInfo.getUri(),
                                                                                          anElementInfo.getLocalName(),
                                                                                          anElementInfo.getPrefix());
            aContext.newState = STATE_SOAPELEMENT;
        }
    };

    /**
     * Content of header entries is handled like any other generic element.
     */
    private static final State STATE_HEADERELEMENT = STATE_SOAPELEMENT;

    /**
     * Only the first child of the body is tested against the version's fault name, matching both
     * local name and namespace; a fault later in the body, or any other first child, is built as a
     * generic element.
     */
    private static final State STATE_BODY = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext)
                throws SAXException, SOAPException {
            if (!aContext.seenBodyElement) {
                aContext.seenBodyElement = true;

                SAAJConstants constants = aContext.parser.soapPart.getConstants();
                Name faultName = constants.getFaultName();

                if (faultName.getLocalName().equals(anElementInfo.getLocalName()) &&
                        faultName.getURI().equals(anElementInfo.getUri())) {
                    aContext.newElement = (CCSoapElement) ((SOAPBody) aContext.parser.getCurrent()).addFault();
                    aContext.newState = STATE_FAULT;
                    return;
                }
            }

            STATE_SOAPELEMENT.startElement(anElementInfo, aContext);
        }
    };

    /**
     * Inside a fault, the first child with the version's detail name and namespace becomes the
     * fault's detail, whose children are generic; every other child, a second detail included, is
     * built as a generic element.
     */
    private static final State STATE_FAULT = new State() {
        public void startElement(XmlParserBase.ElementInfo anElementInfo,
                                 StateContext aContext)
                throws SAXException, SOAPException {
            if (!aContext.seenDetail) {
                Name detailName = aContext.parser.soapPart.getConstants().getFaultDetailName();

                if (detailName.getLocalName().equals(anElementInfo.getLocalName()) && detailName.getURI().equals(anElementInfo.getUri())) {
                    aContext.seenDetail = true;
                    aContext.newElement = (CCSoapElement) ((SOAPFault) aContext.parser.getCurrent()).addDetail();
                    aContext.newState = STATE_SOAPELEMENT;
                    return;
                }
            }

            STATE_SOAPELEMENT.startElement(anElementInfo, aContext);
        }
    };

    // members
    private State[] stateStack = new State[16];
    /**
     * depth is the current nesting level; stateStack at index depth holds the state that will
     * handle the next child start tag at that level.
     */
    private int depth = 0;
    /**
     * Namespace declarations seen since the last start tag, as parallel URI and prefix arrays with
     * nsCount live entries; they belong to the element that starts next.
     */
    private String[] nsUris = new String[8];
    private String[] nsPrefixes = new String[8];
    private int nsCount;
    /**
     * Created by the root state and read by later states for the SOAP version constants; null
     * until the root element has been handled.
     */
    private CCSoapPart soapPart;
    private StateContext stateContext = new StateContext(this);

    /**
     * Prepares the parser for another message; startElement only stores states at indices from one
     * upward, so the STATE_START placed at index 0 by the constructor is left for the next root.
     */
    public void reset() {
        nsCount = 0;
        depth = 0;
        soapPart = null;
        stateContext.reset();
    }

    /**
     * Constructor with no string intern table.
     */
    public SAAJXmlParser() {
        this(null, 0);
    }

    /**
     * Constructor with string intern table.
     *
     * @param aInternTable the string intern table to use
     */
    public SAAJXmlParser(StringInternTable aInternTable) {
        this(aInternTable, 0);
    }

    /**
     * Constructor with no string intern table.
     *
     * @param anOptions the parser options
     */
    public SAAJXmlParser(int anOptions) {
        this(null, anOptions);
    }

    /**
     * Constructor for setting parameters.
     *
     * @param aInternTable the string intern table to use
     * @param anOptions    the parser options
     */
    public SAAJXmlParser(StringInternTable aInternTable, int anOptions) {
        super(aInternTable, anOptions);
        // Nodes are built by the SOAP DOM provider, and the root element is handled by STATE_START
        // from index 0.
        setProvider(SoapCCDOMProvider.getInstance());
        stateStack[0] = STATE_START;
    }

    protected void newElementScope(int aDepth) {
    }

    protected void startElement(XmlParserBase.ElementInfo anElementInfo,
                                XmlParserBase.AttributeInfo[] anAttributes, int aLength)
            throws SAXException {
        try {
            // creation of child nodes is handled by the state machine
            stateStack[depth++].startElement(anElementInfo, stateContext);

            // The parent level's state has handled the tag and depth now points at the new
            // element's level; the stack doubles when that slot is past the end, for example from
            // 16 to 32 entries when the sixteenth nested level opens.
            if (depth == stateStack.length) {
                stateStack = (State[]) ArrayUtils.growArray(stateStack,
                                                            stateStack.length << 1);
            }

            // The state chosen for the new element will handle its children, and the new element
            // becomes the parser's current element, which the states use as the parent of the next
            // child.
            stateStack[depth] = stateContext.newState;
            setCurrent(stateContext.newElement);

            // Declarations collected for this start tag are attached to the new element and then
            // cleared so they do not carry over to the next element.
            if (nsCount > 0) {
                for (int i = 0; i < nsCount; i++) {
                    stateContext.newElement.addNamespacePrefix(nsPrefixes[i],
                                                               nsUris[i]);
                }

                nsCount = 0;
            }
        } catch (SOAPException soape) {
            // Only the message of a SOAPException is carried into the SAXException; the original
            // exception is not attached.
            throw new SAXException(soape.getMessage());
        }

        // add any attributes
        addAttributes(anAttributes, aLength);
    }

    protected void endElement(XmlParserBase.ElementInfo aEI) throws SAXException {
        // Dropping a level makes the next sibling start tag use the parent's stored state again.
        --depth;
        super.endElement(aEI);
    }

    protected void processingInstruction(char[] aTarget, int aTargetStart,
                                         int aTargetLength, char[] aData,
                                         int aDataStart, int aDataLength)
            throws SAXException {
        // Any processing instruction fails the parse.
        throw new SAXException("ProcessInstruction may not appear in SOAP document");
    }

    protected void addNamespacePrefix(String aPrefix, String aURI)
            throws SAXException {
        // Both arrays grow together, doubling when full; the prefix array is sized from the
        // already grown URI array so their lengths stay equal.
        if (nsCount == nsUris.length) {
            nsUris = (String[]) ArrayUtils.growArray(nsUris,
                                                     nsUris.length << 1);
            nsPrefixes = (String[]) ArrayUtils.growArray(nsPrefixes,
                                                         nsUris.length);
        }

        nsUris[nsCount] = aURI;
        nsPrefixes[nsCount++] = aPrefix;
    }

    /**
     * The parser itself resolves prefixes, through getURIForPrefix below.
     */
    protected NamespaceLookup getNamespaceLookup() {
        return this;
    }

    public String getPrefixForURI(String aURI) {
        return null;
    }

    public String getNonDefaultPrefixForURI(String aURI) {
        return null;
    }

    /**
     * Declarations pending for the element being started are searched first, default prefix
     * included, and only then the current element's namespaces; null when neither knows the
     * prefix.
     */
    public String getURIForPrefix(String aPrefix) {
        String result = null;

        if (nsCount > 0) {
            result = doLookup(aPrefix, nsPrefixes, nsUris, true);
        }

        if (result == null) {
            CCElement currentEl = getCurrent();

            if (currentEl != null) {
                result = currentEl.getURIForPrefix(aPrefix);
            }
        }

        return result;
    }

    /**
     * Linear scan over the nsCount live entries in declaration order, returning the first match;
     * with allowDefault false the empty prefix is skipped, so a lookup of the empty prefix then
     * gives null even if a default namespace was declared.
     */
    protected String doLookup(String aValue, String[] aPrefixes,
                              String[] aURIs, boolean allowDefault) {
        for (int i = 0; i < nsCount; ++i) {
            if (aValue.equals(aPrefixes[i])) {
                if (allowDefault || aPrefixes[i].length() > 0) {
                    return aURIs[i];
                }
            }
        }

        return null;
    }
}
