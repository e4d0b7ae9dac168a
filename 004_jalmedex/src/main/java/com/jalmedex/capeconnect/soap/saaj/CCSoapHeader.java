package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

public class CCSoapHeader extends CCSoapElement implements SOAPHeader {

    /**
     * Protected constructor.
     */
    protected CCSoapHeader(SAAJConstants constants) {
        super(constants, constants.getHeaderName());
    }

    /**
     * Protected constructor.
     */
    protected CCSoapHeader(CCElement domElement, SAAJConstants constants) {
        super(domElement, constants, constants.getHeaderName());
    }


    /**
     * The element is created by the header's own owner document, then wrapped and appended through
     * addChildElement.
     */
    public SOAPHeaderElement addHeaderElement(Name name) throws SOAPException {
        CCElement e = domElement.getOwner().createElement(name.getURI(), name.getLocalName(),
                name.getPrefix());
        return (SOAPHeaderElement) addChildElement(new CCSoapHeaderElement(e, constants, name));
    }


    public Iterator examineHeaderElements(String actor) {
        return getHeaderElements(actor, false);
    }


    public Iterator extractHeaderElements(String actor) {
        return getHeaderElements(actor, true);
    }


    /**
     * Helper for both examineHeaderElements and extractHeaderElements.
     */
    Iterator getHeaderElements(String actor, boolean detach) {
        // simply loop over all header elements
        Iterator headerElements = getChildElements();

        // Matches are only collected during the loop and detached afterwards, so the DOM does not
        // change while the child iterator walks it.
        List toDetach = (detach) ? new ArrayList(10) : null;

        if (actor == null && !detach) {
            // no actor given: return all header elements
            return headerElements;
        }

        // match elements by actor
        Iterator result = null;
        List matchElements = null;
        while (headerElements.hasNext()) {
            // HeaderIterator wraps every child as a CCSoapHeaderElement, so this cast holds.
            CCSoapHeaderElement element = (CCSoapHeaderElement) headerElements.next();
            // Exact string match; an element without an actor attribute reports null and never
            // matches a given actor. A null actor (extract only) matches every element.
            if (actor == null || actor.equals(element.getActor())) {
                if (matchElements == null) {
                    matchElements = new ArrayList(8);
                }
                matchElements.add(element);

                if (detach) {
                    toDetach.add(element);
                }
            }
        }

        if (matchElements == null) {
            // No match gives a shared empty iterator, never null.
            result = TypeUtils.EMPTY_ITERATOR;
        } else {
            result = matchElements.iterator();
        }


        // now I can freely detach
        if (detach && toDetach.size() > 0) {
            for (int i = 0, nop = toDetach.size(); i < nop; i++) {
                SOAPElement element = (SOAPElement) toDetach.get(i);
                element.detachNode();
            }
        }

        return result;
    }


    public Iterator getChildElements() {
        return new HeaderIterator(this);
    }


    public SOAPElement addChildElement(Name name) throws SOAPException {
        // Every child added by name becomes a header element.
        return addHeaderElement(name);
    }


    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        // check if this is a header element. a plain element must be converted!
        if (!(element instanceof SOAPHeaderElement)) {
            // Only a CCSoapElement can be rewrapped; the new header element shares the same DOM
            // element.
            CCSoapElement e = (CCSoapElement) element;
            element = new CCSoapHeaderElement(e.domElement, constants, e.getElementName());
        }

        return super.addChildElement(element);
    }


    /**
     * raise an exception. SOAPHeaders do not take text nodes directly
     */
    public SOAPElement addTextNode(String text) throws SOAPException {
        throw new SOAPException(resources.msg("soap.saaj.header.text"));
    }
}
