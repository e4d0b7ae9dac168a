/*
 * Reads a SOAP-encoded DOM tree through the base reader while following href references. A local
 * reference such as "#id" is resolved to the element with that id. A "cid:" reference is resolved
 * to a matching attachment. A stack of ElementRef slots, indexed by depth, records for each open
 * level the real element, its lazily computed name and any MultiRef it points to. Each MultiRef is
 * shared through refMap by id, so every element referring to one target gets the same cached value
 * once the first read or registerValue completes it.
 */
package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.dom.CCElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

/**
 * CapeConnect.SOAP.v11.Encoding.SoapEncXmlReaderImpl
 * Implements the simple multi-ref and attachment handling
 * semantics needed for SOAP serialization.
 * 
 */
public class SoapEncXmlReaderImpl extends XmlReaderImpl {

    /**
     * One resolved reference target, shared by every href using the same id. For local references
     * element is the target; for attachments element stays null and value holds the attachment's
     * DataHandler from the start.
     */
    static class MultiRef {
        CCElement element;
        String id;
        Object value;
        boolean finished;

        MultiRef(String anId, CCElement anElement, Object aValue, boolean isFinished) {
            id = anId;
            element = anElement;
            value = aValue;
            finished = isFinished;
        }
    }

    /**
     * One slot per nesting level. A null name means the name is still to be read from realElement,
     * while NO_NAME marks a level with no current element.
     */
    static class ElementRef {
        QName name;
        CCElement realElement;
        MultiRef multiRef;

        QName getElementName() {
            // Reported as null so callers see the absence of a child or sibling.
            if (name == NO_NAME) {
                return null;
            }

            if (name == null) { // indicates that the value should be taken from
                // the real element
                name = realElement.getQName();
            }
            return name;
        }

        /**
         * A referencing element's content lives at its target, so reads go there. For an
         * attachment reference this yields null, since such a MultiRef carries no element.
         */
        CCElement getElement() {
            return multiRef == null ? realElement : multiRef.element;
        }

        MultiRef getMultiRef() {
            return multiRef;
        }
    }

    /**
     * A Map id->MultiRef
     */
    Map refMap;

    /**
     * Indexed by depth; handleHref doubles the array when depth reaches its length.
     */
    ElementRef[] elementStack = new ElementRef[16];

    MultiRef currentMultiRef;

    /**
     * Slot 0 belongs to the root passed to the constructor.
     */
    int depth;

    /**
     * The attachment parts, or an empty List
     */
    private final List attachments;

    public SoapEncXmlReaderImpl(CCElement roots,
            TypeMapping mappings, List theAttachments) throws SerializationException {
        super(roots, mappings);
        // Normalised so the attachment search in handleHref can call size() without a null check.
        this.attachments = theAttachments == null ? Collections.EMPTY_LIST : theAttachments;
        // set up the reference entry for the root element
        handleHref(roots);
    }

    public QName getElementName() throws SerializationException {
        return elementStack[depth].getElementName();
    }

    public QName enterElement(QName name) throws SerializationException {
        QName result = super.enterElement(name);
        // No child was entered, so depth stays the same and the current slot is flagged. The
        // matching leaveElement then clears the flag instead of popping.
        if (result == null) {
            elementStack[depth].name = NO_NAME;
            return null;
        }
        // The slot is advanced before handleHref, which fills elementStack[depth] for the new
        // child.
        depth++;
        handleHref(super.getCurrent());
        return elementStack[depth].getElementName();
    }

    public QName nextSibling() throws SerializationException {
        // Cleared first, so a sibling without an href does not inherit the previous sibling's
        // target.
        elementStack[depth].multiRef = null;
        QName result = super.nextSibling();
        if (result != null) {
            handleHref(super.getCurrent());
        } else {
            // Running out of siblings leaves depth unchanged; leaveElement sees NO_NAME and does
            // not decrement.
            elementStack[depth].name = NO_NAME;
        }
        return elementStack[depth].getElementName();
    }

    public void leaveElement() throws SerializationException {
        // A flagged level was never pushed by enterElement, so only the flag is reset. Otherwise
        // the reference is dropped and the level is popped.
        if (elementStack[depth].name == NO_NAME) {
            // this node is consumed
            elementStack[depth].name = null;
            super.leaveElement();
        } else {
            // leave the node
            elementStack[depth].multiRef = null;
            super.leaveElement();
            depth--;
        }
    }

    public Object readObject(Object aReIncarnator, Class aClass, CCDeserializer aDeserializer)
            throws SerializationException {
        ElementRef elementRef = elementStack[depth];
        // Two elements with href="#a" share one MultiRef: the first call deserializes the target
        // and stores the result, and the second returns that same object without reading again.
        if (elementRef.multiRef != null) {
            if (elementRef.multiRef.finished) {
                return elementRef.multiRef.value;
            }

            elementRef.multiRef.value = super.readObject(aReIncarnator, aClass, aDeserializer);
            elementRef.multiRef.finished = true;
            return elementRef.multiRef.value;
        }
        return super.readObject(aReIncarnator, aClass, aDeserializer);
    }

    public Object readObject(Object anObject, QName aTypeName, Class aClass) throws SerializationException {
        ElementRef elementRef = elementStack[depth];
        // Same caching as the other readObject overload, keyed on the shared MultiRef.
        if (elementRef.multiRef != null) {
            if (elementRef.multiRef.finished) {
                return elementRef.multiRef.value;
            }

            elementRef.multiRef.value = super.readObject(anObject, aTypeName, aClass);
            elementRef.multiRef.finished = true;
            return elementRef.multiRef.value;
        }
        return super.readObject(anObject, aTypeName, aClass);
    }

    public String readString() throws SerializationException {
        ElementRef elementRef = elementStack[depth];
        if (elementRef.multiRef != null) {
            if (elementRef.multiRef.finished) {
                // A finished target may hold the object registerValue stored while it is being
                // built from that element; its text is then read from the element again.
                return elementRef.multiRef.value instanceof String || elementRef.multiRef.element == null
                        ? (String) elementRef.multiRef.value
                        : super.readString(elementRef.multiRef.element);
            }

            // Text is read from the target element, not the referencing one, and cached for later
            // references to the same id.
            elementRef.multiRef.value = super.readString(elementRef.multiRef.element);
            elementRef.multiRef.finished = true;
            return (String) elementRef.multiRef.value;
        }
        return super.readString(elementRef.getElement());
    }

    public void registerValue(Object anObject) {
        ElementRef elementRef = elementStack[depth];
        // Marks the target finished with this object, so later readObject calls for the id return it
        // even before its deserialization completes. Without a reference this does nothing.
        if (elementRef.multiRef != null) {
            elementRef.multiRef.value = anObject;
            elementRef.multiRef.finished = true;
            return;
        }
    }

    /**
     * Follows the reference when there is one, so base-class reads see the target element.
     */
    public CCElement getCurrent() {
        return elementStack[depth].getElement();
    }

    /**
     * Checks for the existence of an href attribute and initializes the
     * multiRef reference if one is there. Resolves local ids and cid:
     * references to attachments.
     */
    protected void handleHref(CCElement currentElement) throws SerializationException {
        ElementRef aRef;
        // The stack is full at this depth. With the initial 16 slots, depth 16 grows it to 32 and
        // copies the 16 existing entries.
        if (depth == elementStack.length) {
            ElementRef[] tmp = new ElementRef[depth << 1];
            System.arraycopy(elementStack, 0, tmp, 0, depth);
            elementStack = tmp;
            aRef = elementStack[depth] = new ElementRef();
        } else {
            aRef = elementStack[depth];
            if (aRef == null) {
                aRef = elementStack[depth] = new ElementRef();
            }
        }
        // Resetting name to null makes getElementName derive it again from the new element.
        aRef.realElement = currentElement;
        aRef.name = null;

        String href = currentElement.getAttribute("href");
        // An empty href value leaves the slot without a reference, as the else branch below shows.
        if (href.length() > 0) {
            boolean isLocalRef = href.charAt(0) == '#';
            boolean isContentId = isLocalRef == false && href.startsWith("cid:");
            if (isLocalRef == false && isContentId == false) {
                // it's not a local reference or a MIME reference
                if (href.startsWith("cid:")) {
                }
            } else {
                if (isLocalRef) {
                    // "#part1" becomes "part1", the id looked up in the document.
                    href = href.substring(1);
                } else {
                    // "cid:abc" becomes "<abc>", the form compared with each attachment's
                    // Content-Id.
                    href = new StringBuffer().append('<')
                            .append(href.substring("cid:".length())).append('>').toString();
                }
                MultiRef mref = null;
                Object value = null;
                boolean isFinished = false;
                // Created on the first reference; being new, it cannot hold this id yet, so the
                // lookup is skipped.
                if (refMap == null) {
                    refMap = CollectionsFactory.createMap(17);
                } else {
                    // we may have seen this reference
                    mref = (MultiRef) refMap.get(href);
                }
                if (mref == null) {
                    // serious problem if we don't find a reference element
                    CCElement element = null;
                    if (isLocalRef == false) {
                        // try and find the value
                        for (int i = attachments.size(); --i >= 0;) {
                            AttachmentPart part = (AttachmentPart) attachments.get(i);
                            if (part == null) {
                                continue;
                            }
                            if (href.equals(part.getContentId())) {
                                // the attachment's value is its DataHandler
                                try {
                                    value = part.getDataHandler();
                                } catch (SOAPException e) {
                                    throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey(
                                            "capeconnect.soap.v11.encoding.getciddh"), new Object[] {href}, 
                                            new BasicLocation(getLocation()));
                                }
                                // Marked finished so readObject returns the DataHandler directly
                                // instead of deserializing anything.
                                isFinished = true;
                                break;
                            }
                        }
                    } else {
                        // resolve against a known element
                        element = (CCElement) getCurrent().getOwner().getElementById(href);
                    }

                    // Neither a target element nor an attachment value was found, so the reference
                    // cannot be resolved and reading stops with an exception naming the href.
                    if (element == null && value == null) {
                        throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey(
                                "capeconnect.soap.v11.encoding.resolvehref"), new Object[] {href}, 
                                new BasicLocation(getLocation()));
                    }

                    // Registered under the normalised id, so "#x" and later "#x" elsewhere map to
                    // this one entry.
                    mref = new MultiRef(href, element, value, isFinished);
                    refMap.put(href, mref);
                }
                aRef.multiRef = mref;
            }
        } else {
            // A slot reused from an earlier element must not keep that element's target.
            aRef.multiRef = null;
        }
    }
}
