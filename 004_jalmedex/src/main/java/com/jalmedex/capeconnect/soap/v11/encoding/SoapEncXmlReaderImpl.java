package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.dom.CCElement;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Special implementation for decoding a SOAP 1.1 encoded element.
 * <p>
 * This version handles the implicit dereferencing in which the href
 * attribute implies that the current element is read as if the
 * referencing element is substituted with the element that is
 * referred to.
 */
public class SoapEncXmlReaderImpl extends XmlReaderImpl {

    static Class soapEncArrayClass;

    private static final I18NHelper resources =
        I18NHelper.getInstance(soapEncArrayClass != null? soapEncArrayClass:
                               (soapEncArrayClass =
                                classForName("com.jalmedex.capeconnect.soap.v11.encoding.SoapEncArray")));


    /**
     * One entry per local href id. Once finished is set, every later reference to the id returns
     * the same value instead of decoding the element again.
     */
    static class MultiRef {
        CCElement element;
        String id;
        Object value;
        boolean finished;

        MultiRef(String id, CCElement element) {
            this.id = id;
            this.element = element;
        }
    }

    /**
     * One entry per depth. A null name means it has not yet been read from realElement; NO_NAME
     * means there is no element at this depth.
     */
    static class ElementRef {
        QName name;
        CCElement realElement;
        MultiRef multiRef;

        QName getElementName() {
            if (name == NO_NAME) {
                return null;
            }

            if (name == null) {
                name = realElement.getQName();
            }
            return name;
        }

        CCElement getElement() {
            // With a resolved href, reads go to the referenced element and not the one in the
            // tree.
            return (multiRef == null)? realElement: multiRef.element;
        }

        MultiRef getMultiRef() {
            return multiRef;
        }
    }

    /**
     * Map of referenced elements.
     */
    Map refMap;

    /**
     * Real element stack.
     */
    ElementRef elementStack[] = new ElementRef[16];   // initial depth, grows as needed

    /**
     * Marker for element
     */
    MultiRef currentMultiRef;

    /**
     * Element depth.
     */
    int depth;

    /**
     * @param element the top-level element to read.
     */
    public SoapEncXmlReaderImpl(CCElement element, TypeMapping typeMapping)
        throws SerializationException
    {
        super(element, typeMapping);
        // The top-level element sits at depth 0, and its own href is resolved too.
        handleHref(element);
    }

    /**
     * <p>
     * Return the QName of the current element, or null if there is
     * no current element.
     */
    public QName getElementName() throws SerializationException {
        return elementStack[depth].getElementName();
    }

    /**
     * Enters an element to perform deserialization.
     * @returns the qualified name of the new element
     */
    public QName enterElement(QName name) throws SerializationException {
        QName result = super.enterElement(name);
        if (result == null) {
            // No child was found. Depth stays the same, and the NO_NAME mark tells leaveElement
            // not to pop.
            elementStack[depth].name = NO_NAME;
            return null;
        }
        depth++;
        // maintain element stack
        handleHref(super.getCurrent());
        return elementStack[depth].getElementName();
    }

    /**
     * <p>
     * Move the iteration to the next sibling element if any.
     *
     * @return the name of the next sibling, or null if there is none
     */
    public QName nextSibling() throws SerializationException {
        // Cleared before moving because handleHref leaves multiRef untouched for an href that does
        // not start with '#'.
        elementStack[depth].multiRef = null;    // drop the reference of the previous sibling
        QName name = super.nextSibling();
        if (name != null) {
            handleHref(super.getCurrent());
        } else {
            elementStack[depth].name = NO_NAME;
        }
        return elementStack[depth].getElementName();
    }

    /**
     * Leave an element to continue deserialization.
     */
    public void leaveElement() throws SerializationException {
        // A NO_NAME entry keeps depth unchanged. Its name is reset to null so it is computed again
        // from realElement.
        if (elementStack[depth].name == NO_NAME) {
            elementStack[depth].name = null;
            super.leaveElement();
        } else {
            elementStack[depth].multiRef = null;    // drop the reference of the left element
            super.leaveElement();
            depth--;
        }
    }

    public Object readObject(Object value, Class cls, CCDeserializer deserializer)
        throws SerializationException
    {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            // The first read of a multiref decodes and stores the value, and later references
            // share that object.
            if (ref.multiRef.finished) {
                return ref.multiRef.value;
            }
            ref.multiRef.value = super.readObject(value, cls, deserializer);
            ref.multiRef.finished = true;
            return ref.multiRef.value;
        }

        return super.readObject(value, cls, deserializer);
    }

    public String readString() throws SerializationException {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            if (ref.multiRef.finished) {
                // A value that readObject or registerValue stored under the same id need not be a
                // String; the text is then read from the referenced element again.
                return (ref.multiRef.value instanceof String)? (String)ref.multiRef.value:
                    super.readString(ref.multiRef.element);
            }
            ref.multiRef.value = super.readString(ref.multiRef.element);
            ref.multiRef.finished = true;
            return (String)ref.multiRef.value;
        }

        return super.readString(ref.getElement());
    }

    /**
     * Stores the value for the current multiref so later references reuse it. Does nothing without
     * a multiref.
     */
    public void registerValue(Object value) {
        ElementRef ref = elementStack[depth];
        if (ref.multiRef != null) {
            ref.multiRef.value = value;
            ref.multiRef.finished = true;
        }
    }

    /**
     * Returns the referenced element when the current one has a local href.
     */
    public CCElement getCurrent() {
        return elementStack[depth].getElement();
    }

    /**
     * Records the element at the current depth and resolves its local
     * href reference, if any.
     */
    protected void handleHref(CCElement element)
        throws SerializationException
    {
        ElementRef elementRef;

        // Doubles the stack when depth reaches its length, e.g. 16 to 32, copying the first depth
        // entries.
        if (depth == elementStack.length) {
            ElementRef tmp[] = new ElementRef[(depth << 1)];
            System.arraycopy(elementStack, 0, tmp, 0, depth);
            elementStack = tmp;
            elementStack[depth] = elementRef = new ElementRef();

        } else {
            elementRef = elementStack[depth];
            if (elementRef == null) {
                elementRef = elementStack[depth] = new ElementRef();
            }
        }
        elementRef.realElement = element;
        // Reset so the name is read from the new element.
        elementRef.name = null;

        // getAttribute must return a non-null string here. An empty one means no href.
        String href = element.getAttribute("href");
        if (href.length() > 0) {
            // Only same-document references of the form "#id" are resolved.
            if (href.charAt(0) == '#') {
                href = href.substring(1);

                MultiRef multiRef = null;

                // The map is created on first use. A fresh map cannot hold the id, so the lookup
                // is skipped.
                if (refMap == null) {
                    refMap = CollectionsFactory.createMap(17);
                } else {
                    multiRef = (MultiRef)refMap.get(href);
                }

                if (multiRef == null) {

                    // let the DOM resolve the local href
                    CCElement mref = (CCElement) getCurrent().getOwner().getElementById(href);

                    if (mref == null) {
                        throw new SerializationException(resources.msg("soap.v11.encoding.resolvehref", href));
                    }
                    multiRef = new MultiRef(href, mref);

                    refMap.put(href, multiRef);
                }
                elementRef.multiRef = multiRef;
            }
        } else {
            elementRef.multiRef = null;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, since this runs during static
     * initialization.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
