package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * CapeConnect.SOAP.v11.Encoding.SoapEncXmlWriterImpl
 * Writes SOAP 1.1 section 5 encoded XML with multi-reference values. A value of a simple type
 * is written inline. Any other value is written once, as an independent "multiRef" element with
 * an "id" under the multi-ref parent, and every element that carries it gets an "href" to that id
 * instead, so shared and cyclic object graphs keep their shape. Values registered through
 * addMultiRef (attachments) are written as an href to the registered reference only; the
 * reader (SoapEncXmlReaderImpl) resolves both forms.
 */
public class SoapEncXmlWriterImpl extends XmlWriterImpl implements SoapEncXmlWriter {

    static final String SOAPENC_URI = "http://schemas.xmlsoap.org/soap/encoding/";

    static final QName HREF = new QName("href");
    static final QName ID = new QName("id");
    static final QName MULTIREF = new QName("multiRef");
    static final QName ROOT = new QName(SOAPENC_URI, "root");

    /**
     * Written values, by identity, to the href that refers to them. Shared with the writers of
     * the multiRef elements.
     */
    private final Map refs;
    /** Next candidate id number; shared like refs. */
    private final int[] nextId;
    /** The element the multiRef elements are appended to. */
    private final CCElement multiRefParent;

    /**
     * @param current the element to write into.
     * @param typeMapping the type mapping for the serializers.
     * @param multiRefParent the element the independent multiRef elements go into.
     */
    public SoapEncXmlWriterImpl(CCElement current, TypeMapping typeMapping, CCElement multiRefParent) {
        this(current, typeMapping, multiRefParent, new IdentityHashMap(), new int[1]);
    }

    private SoapEncXmlWriterImpl(CCElement current, TypeMapping typeMapping, CCElement multiRefParent,
                                 Map refs, int[] nextId) {
        super(current, typeMapping);
        this.multiRefParent = multiRefParent;
        this.refs = refs;
        this.nextId = nextId;
    }

    /**
     * Registers value so that wherever it is written only an href with the given reference is
     * written, e.g. "cid:..." for a value sent as an attachment.
     */
    public void addMultiRef(String id, Object value) {
        refs.put(value, id);
    }

    public void writeObject(Object obj, CCSerializer serializer) throws SerializationException {
        if (obj == null || writingAttribute()) {
            super.writeObject(obj, serializer);
            return;
        }

        String ref = (String) refs.get(obj);
        if (ref != null) {
            addAttribute(HREF, ref);
            return;
        }

        if (serializer == null || !serializer.canHandleClass(obj.getClass())) {
            serializer = getSerializer(obj.getClass(), null);
        }
        if (serializer == null || isSimple(obj, serializer)) {
            super.writeObject(obj, serializer);
            return;
        }

        String id = newId();
        // Registered before the value is written, so a reference back to it inside becomes an href.
        refs.put(obj, "#" + id);
        addAttribute(HREF, "#" + id);

        SoapEncXmlWriterImpl out = new SoapEncXmlWriterImpl(multiRefParent,
            getSerializationContext().getTypeMapping(), multiRefParent, refs, nextId);
        out.setWriteXsiType(getWriteXsiType());
        out.startElement(MULTIREF);
        out.addAttribute(ID, id);
        out.addAttribute(ROOT, "0");
        out.writeInline(obj, serializer);
        out.endElement();
    }

    private void writeInline(Object obj, CCSerializer serializer) throws SerializationException {
        super.writeObject(obj, serializer);
    }

    /** The next "idN" not used as an id in the document yet. */
    private String newId() {
        CCDocument document = multiRefParent.getOwner();
        String id;
        do {
            id = "id" + nextId[0]++;
        } while (document.getElementById(id) != null);
        return id;
    }

    /**
     * Values of the Java simple types, and values whose XML type is an XML Schema type or a SOAP
     * encoding type other than Array, are written inline.
     */
    static boolean isSimple(Object obj, CCSerializer serializer) {
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
            || obj instanceof Character || obj instanceof QName || obj instanceof Date
            || obj instanceof Calendar || obj instanceof byte[]) {
            return true;
        }
        QName type = serializer.getXmlType();
        if (type == null) {
            return false;
        }
        String ns = type.getNamespaceURI();
        if (ns.startsWith("http://www.w3.org/") && ns.endsWith("/XMLSchema")) {
            return true;
        }
        return SOAPENC_URI.equals(ns) && !"Array".equals(type.getLocalPart());
    }
}
