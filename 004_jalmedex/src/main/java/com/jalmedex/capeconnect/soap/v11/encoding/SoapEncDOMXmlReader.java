package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.dom.DOMXmlReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A DOM reader for SOAP 1.1 encoded bodies.
 * Elements with an href attribute are resolved to the multiRef
 * elements (children of the Body with an id attribute), and the
 * values read from a multiRef are cached so that each multiRef
 * is only read once.
 */
public class SoapEncDOMXmlReader extends DOMXmlReader {

    private static final I18NHelper resources = I18NHelper.getInstance(SoapEncArray.class);
    Map refMap;
    ElementRef[] elementStack = new ElementRef[16];
    MultiRef currentMultiRef;
    int depth;

    public SoapEncDOMXmlReader(Element anElement, TypeMapping aTypeMapping) throws SerializationException {
        super(anElement, aTypeMapping);
        //
        // Look for a Body element in the ancestors of the top
        // start element.  If it is there, search for multiRef
        // elements that we can resolve from outside the element
        // being read.
        // While we are looking for the multiRefs, we also register
        // the namespaces at the point of the multiRef, so that when
        // we resolve an href to this element, we have the namespaces
        // to work with.
        //
        Node searchNode = anElement;
        Namespaces soapBodyNamespaces = super.getNamespaces();
        while (searchNode != null && !"Body".equals(searchNode.getLocalName())) {
            searchNode = searchNode.getParentNode();
            soapBodyNamespaces = soapBodyNamespaces.getParentNamespaces();
        }
        if (searchNode != null) {
            Element bodyElement = (Element)searchNode;
            for (Element node=DOMUtils.getFirstChildElement(bodyElement); node!=null; node=DOMUtils.getNextSiblingElement(node)) {
                String id = node.getAttribute("id");
                if (id.length() > 0) {
                    Namespaces subNamespaces = new DOMNamespaces(node, soapBodyNamespaces);
                    MultiRef multiRef = new MultiRef(id, node, subNamespaces);
                    if (refMap == null) {
                        refMap = CollectionsFactory.createMap(23);
                    }
                    //
                    // Register under both id and #id.
                    //
                    refMap.put(id, multiRef);
                    refMap.put('#'+id, multiRef);
                }
            }
        }
        //
        // Change ref to top element if it is a ref.
        //
        handleHref(anElement, super.getNamespaces());
    }

    public QName getElementName() throws SerializationException {
        return elementStack[depth].getElementName();
    }

    public QName enterElement(QName expectedType) throws SerializationException {
        QName elementType = super.enterElement(expectedType);
        if (elementType != null) {
            ++depth;
            handleHref(super.getCurrent(), super.getNamespaces());
            return elementStack[depth].getElementName();
        }
        return null;
    }

    public QName nextSibling() throws SerializationException {
        //
        // Reset multiRef of the element being left.
        //
        elementStack[depth].multiRef = null;
        if (super.nextSibling() != null) {
            handleHref(super.getCurrent(), super.getNamespaces());
        } else {
            elementStack[depth].name = NO_NAME;
        }
        return elementStack[depth].getElementName();
    }

    public void leaveElement() throws SerializationException {
        elementStack[depth--].multiRef = null;
        super.leaveElement();
    }

    public Object readObject(Object existing, Class javaClass, CCDeserializer deserializer) throws SerializationException {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            if (ref.multiRef.finished) {
                return ref.multiRef.value;
            }
            ref.multiRef.value = super.readObject(existing, javaClass, deserializer);
            ref.multiRef.finished = true;
            return ref.multiRef.value;
        }
        return super.readObject(existing, javaClass, deserializer);
    }

    public String readString() throws SerializationException {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            if (ref.multiRef.finished) {
                return (String)ref.multiRef.value;
            }
            ref.multiRef.value = super.readString(ref.multiRef.element);
            ref.multiRef.finished = true;
            return (String)ref.multiRef.value;
        }
        return super.readString(ref.getElement());
    }

    /**
     * Register a value against the current position in the document.
     * This is useful for keeping track of items which may be referenced
     * using href attributes later on in the document.
     */
    public void registerValue(Object aValue) {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            ref.multiRef.value = aValue;
            ref.multiRef.finished = true;
        }
    }

    /** The current element, resolved to its multiRef if it has one.
     */
    protected Element getCurrent() {
        return elementStack[depth].getElement();
    }

    protected Namespaces getNamespaces() {
        return elementStack[depth].getNamespaces();
    }

    protected void handleHref(Element anElement, Namespaces aNamespaces) throws SerializationException {
        ElementRef elementRef;
        if (depth == elementStack.length) {
            ElementRef[] tmp = new ElementRef[depth<<1];
            System.arraycopy(elementStack, 0, tmp, 0, depth);
            elementStack = tmp;
            elementStack[depth] = elementRef = new ElementRef();
        } else if ((elementRef = elementStack[depth]) == null) {
            elementRef = elementStack[depth] = new ElementRef();
        }
        elementRef.namespaces = aNamespaces;
        elementRef.realElement = anElement;
        elementRef.name = null;
        String href = anElement.getAttribute("href");
        if (href.length() > 0) {
            MultiRef multiRef = refMap == null ? null : (MultiRef)refMap.get(href);
            if (multiRef == null) {
                throw new SerializationException(resources.msg("soap.v11.encoding.resolvehref", href));
            }
            elementRef.multiRef = multiRef;
        } else {
            elementRef.multiRef = null;
        }
    }

    /**
     * Reading state at one depth: the element itself and the
     * multiRef it refers to, if any.  The multiRef carries the
     * namespaces in scope at its own location.
     */
    static class ElementRef {
        QName name;
        Element realElement;
        MultiRef multiRef;
        Namespaces namespaces;

        QName getElementName() {
            if (name == NO_NAME) {
                return null;
            }
            if (name == null) {
                name = new QName(realElement.getNamespaceURI(), realElement.getLocalName());
            }
            return name;
        }

        Element getElement() {
            return multiRef == null ? realElement : multiRef.element;
        }

        Namespaces getNamespaces() {
            return multiRef == null ? namespaces : multiRef.namespaces;
        }

        MultiRef getMultiRef() {
            return multiRef;
        }
    }

    static class MultiRef {
        Element element;
        String id;
        Object value;
        Namespaces namespaces;
        boolean finished;

        MultiRef(String anId, Element anElement, Namespaces aParentNamespace) {
            id = anId;
            element = anElement;
            namespaces = aParentNamespace;
        }
    }
}
