/*
 * Reads and writes web-service endpoint references as DOM, and creates the value objects that hold
 * them, each bound to this provider. The one piece of state is the AddressingConstants supplied by
 * the subclass, which gives the addressing namespace and the element names, so reading and writing
 * use the same names. The Source and Result forms turn their argument into an Element and hand it
 * to the Element forms, which do the parsing and writing. Writing puts Address first, then
 * MetaData and ReferenceParameters, then extension elements, which is the order reading requires.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedQName;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.AttributedUnsignedLong;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.MetaData;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.Relationship;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AddressingProviderImpl implements AddressingProvider
{

    // constructor

    protected AddressingProviderImpl(AddressingConstants constants)
    {
        // The constants never change after construction, and they decide the namespace and element
        // names that every read and write below uses.
        this.constants = constants;
    }

    // implementation of AddressingProvider
    //
    public AddressingConstants getConstants()
    {
        return constants;
    }

    public AttributedQName newAttributedQName(QName qName)
    {
        return new AttributedQNameImpl(this, qName);
    }

    public AttributedUnsignedLong newAttributedUnsignedLong(long value)
    {
        return new AttributedUnsignedLongImpl(this, value);
    }

    public AttributedURI newAttributedURI(URI uri)
    {
        return new AttributedURIImpl(this, uri);
    }

    public Relationship newRelationship(URI uri, String type)
    {
        return new RelationshipImpl(this, uri, type);
    }

    public AddressingProperties newAddressingProperties(URI messageID)
    {
        // A null message ID gives properties with no ID rather than an AttributedURI holding null;
        // newEndpointReference treats a null address the same way.
        return new AddressingPropertiesImpl(this,
                messageID==null? null : newAttributedURI(messageID ));
    }

    public EndpointReference newEndpointReference(URI address)
    {
        return new EndpointReferenceImpl(this,
                address==null? null : newAttributedURI(address));
    }

    public EndpointReference readEndpointReference(Source src)
            throws AddressingException
    {
        // A null Source means there is no endpoint reference, so null is returned instead of an
        // error.
        if (src==null) return null;
        Element el;
        try
        {
            // TypeUtils decides which Source kinds can become an Element; any it cannot convert is
            // reported as an AddressingException that names the Source class.
            el = (Element) TypeUtils.convertValue(src, Element.class);
        }
        catch(TypeConversionException e)
        {
            throw new AddressingException("Unsupported Source class '"+
                    src.getClass().getName()+"'");
        }
        return readEndpointReference(el);
    }

    public void writeEndpointReference(EndpointReference epr,
                                       Result res, QName name)
            throws AddressingException
    {
        if(epr==null || res==null) return;
        if (!(res instanceof DOMResult))
        {
            throw new AddressingException(
                    "Unsupported Result class '"+res.getClass().getName()+
                            ". Use DOMResult.");
        }

        DOMResult domRes = (DOMResult)res;
        Element el = null;
        // Chooses the node that creates the new element. A missing node gets a fresh CCDocument,
        // and a fragment is replaced by its owner document, because in DOM only a Document can
        // create elements.
        Node node = domRes.getNode();
        if (node==null) node = new CCDocument();
        else if (node instanceof DocumentFragment)
            node = node.getOwnerDocument();
        if (node instanceof Document)
        {
            // Under a document, the element takes the given QName or else the default endpoint
            // reference name, always with the prefix wsa bound to that name's namespace.
            QName named = name==null? getConstants().getEndpointReferenceName()
                    : name;
            el = ((Document)node).createElementNS(named.getNamespaceURI(),
                    "wsa:"+named.getLocalPart());
            DOMNamespaces.setNamespacePrefix(el, "wsa", named.getNamespaceURI());
        }
        else if (node instanceof Element)
        {
            // Under an element, a null name writes straight into that element; otherwise a new
            // child with the given name is added to it.
            if (name==null) el = (Element)node;
            else el = DOMUtils.addElement((Element)node, name);
        }
        if (el==null) throw new AddressingException(
                "Invalid DOMSource. Node is not of a type that supports " +
                        "children.");
        // Passing a null name makes the Element form fill el itself instead of nesting another
        // element inside it.
        writeEndpointReference(epr, el, null);
        // The result's node is read again because the local node may have been replaced above.
        // With no node, el becomes the result node; a Document or fragment gets el appended; in
        // the Element case el is already in place.
        node = domRes.getNode();
        if (node==null) domRes.setNode(el);
        else if (node instanceof Document || node instanceof DocumentFragment)
            node.appendChild(el);
    }

    /**
     * The given element is the endpoint reference element itself, so only its children are read
     * and its own name is not checked. Address must be the first child; MetaData and
     * ReferenceParameters may follow once each, in either order; every later element is an
     * extension.
     */
    public EndpointReference readEndpointReference(Element parentOrSelf)
            throws AddressingException
    {
        if (parentOrSelf==null) return null;
        AddressingConstants constants = getConstants();
        EndpointReference result = newEndpointReference(null);

        Element el = DOMUtils.getFirstChildElement(parentOrSelf);
        if (el==null)
        {
            throw new AddressingException(
                    "Invalid EPR. Empty. Address element is required.");
        }
        QName name = QNameUtils.createQName(el);
        if (!constants.getAddressName().equals(name))
        {
            throw new AddressingException(
                    "Invalid EPR. Address element required and must be first " +
                            "child.");
        }
        result.setAddress(AddressingUtils.readAttributedURI(el, this));
        el = DOMUtils.getNextSiblingElement(el);
        if (el==null) return result;

        Element metaDataEl = null;
        Element refParametersEl = null;
        QName metaDataName = constants.getMetaDataName();
        QName refParametersName = constants.getReferenceParametersName();
        name = QNameUtils.createQName(el);
        // The loop runs at most twice, once for each optional element, and any other name ends it.
        // For example, MetaData followed by MetaData throws on the second pass, while MetaData
        // followed by Foo leaves Foo for the extension loops.
        for (int k=0; k<2 && el!=null; k++)
        {
            if (name.equals(metaDataName))
            {
                if (metaDataEl!=null)
                {
                    throw new AddressingException(
                            "Invalid EPR. Cannot have 2 "+name+" child elements"+
                                    ".");
                }
                metaDataEl = el;
            }
            else if (name.equals(refParametersName))
            {
                if (refParametersEl!=null)
                {
                    throw new AddressingException(
                            "Invalid EPR. Cannot have 2 "+name+" child elements"+
                                    ".");
                }
                refParametersEl = el;
            }
            else break;
            el = DOMUtils.getNextSiblingElement(el);
            name = QNameUtils.createQName(el);
        }

        if (metaDataEl!=null)
            result.setMetaData(readMetaData(metaDataEl));
        if (refParametersEl!=null)
            result.setReferenceParameters(
                    readReferenceParameters(refParametersEl, true));
        if (el==null) return result;

        String urn = constants.getTargetNamespace();
        // First extension phase: a leading run of addressing-namespace elements, each passed to
        // acceptEPRAny with true. An element it rejects is skipped without an error.
        while (el!=null && urn.equals(el.getNamespaceURI()))
        {
            if (acceptEPRAny(el, true)) result.addElement(el);
            el = DOMUtils.getNextSiblingElement(el);
        }
        // Second phase, from the first element in another namespace onward: a rejection throws.
        // Under the default rule, Address, x:A, wsa:B fails on wsa:B, while Address, wsa:B, x:A is
        // accepted.
        while (el!=null)
        {
            if (!acceptEPRAny(el, false))
            {
                throw new AddressingException("Invalid EPR. Element '"+
                        QNameUtils.createQName(el)+"' not allowed "+
                        "at this time.");
            }
            result.addElement(el);
            el = DOMUtils.getNextSiblingElement(el);
        }

        return result;
    }

    /**
     * Writes the reference's attributes, then Address, MetaData, ReferenceParameters and the
     * extension elements, in the order readEndpointReference expects. A null name writes into
     * parentOrSelf itself, which is how the DOMResult form calls it.
     */
    public void writeEndpointReference(EndpointReference epr,
                                       Element parentOrSelf, QName name)
            throws AddressingException
    {
        if (epr==null) return;
        AddressingConstants constants = getConstants();
        Element eprEl = name==null? parentOrSelf :
                DOMUtils.addElement(parentOrSelf, name);
        DOMUtils.ensureNamespaceDefined(eprEl,
                constants.getTargetNamespace(), "wsa", false);
        AddressingUtils.writeAttributeExtensible(eprEl, epr);
        AddressingUtils.writeAttributedURI(
                eprEl, constants.getAddressName(), epr.getAddress());
        writeMetaData(eprEl, epr.getMetaData());
        writeReferenceParameters(eprEl, epr.getReferenceParameters());
        AddressingUtils.writeElementExtensible(eprEl, epr);
    }

    /**
     * Hook for subclasses; beforeOtherNS tells which phase of readEndpointReference is calling.
     * Returning false in the first phase drops the element, and in the second phase it makes the
     * read fail.
     */
    protected boolean acceptEPRAny(Element el, boolean beforeOtherNS)
            throws AddressingException
    {
        // elements of the addressing namespace are only accepted before
        // any element from another namespace
        return beforeOtherNS ||
                !getConstants().getTargetNamespace().equals(el.getNamespaceURI());
    }

    protected MetaData readMetaData(Element el)
            throws AddressingException
    {
        return readMetaData(el, true);
    }

    protected MetaData readMetaData(Element el, boolean eprContext)
            throws AddressingException
    {

        if (el==null) return null;
        MetaData result = new MetaDataImpl(this);
        AddressingUtils.readAttributeExtensible(el, result, null);
        // Extension children are read from the first child element onward; with eprContext false,
        // a child in the addressing namespace makes readElementExtensible throw.
        AddressingUtils.readElementExtensible(
                getConstants().getTargetNamespace(),
                DOMUtils.getFirstChildElement(el), result, eprContext);
        // Records on each stored element the namespaces it uses, so it keeps its meaning when it
        // is later imported into another document.
        AddressingUtils.patchNamespaces(result);
        return result;
    }

    protected Element writeMetaData(Element parentOrSelf,
                                    MetaData metaData)
    {
        if(metaData==null) return null;
        // Metadata with neither attributes nor elements is left out of the output, and null is
        // returned just as for missing metadata; reference parameters are treated the same way
        // below.
        if (!(metaData.getAttributeNames().hasNext() ||
                metaData.getElements().hasNext())) return null;
        Element el = DOMUtils.addElement(parentOrSelf,
                getConstants().getMetaDataName());
        AddressingUtils.writeAttributeExtensible(el, metaData);
        AddressingUtils.writeElementExtensible(el, metaData);
        return el;
    }

    protected Element writeReferenceParameters(
            Element parentOrSelf,
            ReferenceParameters params)
    {
        if(params==null) return null;
        if (!(params.getAttributeNames().hasNext() ||
                params.getElements().hasNext())) return null;
        Element el = DOMUtils.addElement(parentOrSelf,
                getConstants().getReferenceParametersName());
        AddressingUtils.writeAttributeExtensible(el, params);
        AddressingUtils.writeElementExtensible(el, params);
        return el;
    }

    protected ReferenceParameters readReferenceParameters(Element el)
            throws AddressingException
    {
        // Unlike readMetaData, the one-argument form rejects addressing-namespace children;
        // readEndpointReference calls the two-argument form with true.
        return readReferenceParameters(el, false);
    }

    protected ReferenceParameters readReferenceParameters(
            Element el,
            boolean inEPR)
            throws AddressingException
    {
        if (el==null) return null;
        ReferenceParameters result = new ReferenceParametersImpl(this);
        AddressingUtils.readAttributeExtensible(el, result, null);
        AddressingUtils.readElementExtensible(
                getConstants().getTargetNamespace(),
                DOMUtils.getFirstChildElement(el), result, inEPR);
        AddressingUtils.patchNamespaces(result);
        return result;
    }

// instance data

    private final AddressingConstants constants;


}
