package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Attribute node whose value is held either as a plain string in stringValue or as child nodes.
 * The text child is only built from stringValue when the child API is used, so most attributes
 * never get one.
 */
public class CCAttr extends CCParentNode implements Attr
{
    private static final long serialVersionUID = 2081807307198090010L;

    private static final I18NHelper resources =
        I18NHelper.getInstance(CCAttr.class);

    /**
     * Null while detached; every initAttr and cloneNode reset it.
     */
    CCElement ownerElement;

    /** The value as a plain string; if non-null, no child nodes are needed */
    String stringValue;

    /**
     * Only the namespace-unaware initAttr(owner, name) or setSpecified make this false.
     */
    boolean isSpecified = true;

    String uri;
    String localName;
    String prefix;
    /**
     * May be null after initAttr(owner, uri, localName, prefix) or setPrefix; getNodeName rebuilds
     * and caches it, and write builds it without caching.
     */
    String qualifiedName;

    /** True if this attribute is an xmlns declaration */
    boolean isXmlns;

    CCAttr() {}

    CCAttr(CCDocument ownerDocument, String namespaceUri,
                    String qname) throws DOMException
    {
        initAttr(ownerDocument, namespaceUri, qname);
    }

    CCAttr(CCDocument ownerDocument, String name)
    {
        initAttr(ownerDocument, null, name);
    }

    CCAttr(CCDocument ownerDocument, String uri, String localName,
                    String prefix) throws DOMException
    {
        initAttr(ownerDocument, uri, localName, prefix);
    }

    /**
     * Initializes all the fields of this instance
     * from a namespace URI and a qualified name.
     */
    final void initAttr(CCDocument owner, String namespaceUri,
                    String qname)
    {
        super.initChildNode(owner);

        ownerElement = null;
        stringValue = null;
        isSpecified = true;
        firstChild = null; // clear any string value stuff...

        changeName(namespaceUri, qname);
    }

    void changeName(String namespaceUri, String qname)
    {
        int index;

        uri = StringUtils.normalizeToNull(namespaceUri, false);
        // Only the first colon splits: "a:b:c" gives prefix "a" and local name "b:c". A leading
        // colon is rejected, while a trailing one leaves an empty local name. qname must not be
        // null.
        index = qname.indexOf(':');
        if (index < 0) {
            localName = qname;
            prefix = null;
        } else {
            if (index == 0) {
                throw new DOMException(DOMException.INVALID_CHARACTER_ERR,
                    resources.msg("xml.dom.attr.qname"));
            }
            prefix = qname.substring(0, index);
            localName = qname.substring(index + 1);
        }
        qualifiedName = qname;
        // && binds tighter than ||, so this matches a bare "xmlns" or any "xmlns:p" name.
        isXmlns = (prefix == null && "xmlns".equals(localName) ||
                        "xmlns".equals(prefix));
    }

    public TypeInfo getSchemaTypeInfo()
    {
        return null;
    }

    /**
     * Used internally ... resets the attribute to an unspecified,
     * namespace unaware attribute with the given name and no value.
     */

    final void initAttr(CCDocument owner, String name)
    {
        super.initChildNode(owner);

        stringValue = null;
        ownerElement = null;
        isSpecified = false;
        firstChild = null; // clear string value stuff...

        uri = prefix = null;
        localName = qualifiedName = name;
        // Looser than changeName: any name starting with "xmlns" counts, for example "xmlnsfoo" as
        // well as "xmlns:a".
        isXmlns = name.startsWith("xmlns");
    }

    final void initAttr(CCDocument owner, String uri,
                    String localName, String prefix)
    {
        super.initChildNode(owner);

        ownerElement = null;
        stringValue = null;
        isSpecified = true;
        qualifiedName = null;
        firstChild = null; // clear any string value stuff...

        this.uri = StringUtils.normalizeToNull(uri, false);
        this.localName = localName;
        this.prefix = StringUtils.normalizeToNull(prefix, false);
        // Tests the prefix argument as passed in, not the normalized field set above.
        boolean isDefaultXmlns = (prefix == null && "xmlns".equals(
                        localName));
        isXmlns =
            (isDefaultXmlns) ? true : ((prefix != null)
                                ? "xmlns".equals(prefix) : false);
    }

    public boolean isId()
    {
        return false;
    }

    /**
     * <b>DOM L1</b>
     * Returns the qualified name, building it from prefix and
     * local name if needed.
     */
    public String getNodeName()
    {
        // Cached until setPrefix or initAttr clears it; prefix "a" and local name "b" give "a:b".
        if (qualifiedName == null)
            qualifiedName = (prefix == null) ? localName
                        : (prefix + ':' + localName);
        return qualifiedName;
    }

    /**
     * <b>DOM L2</b>
     * Returns the node name.
     */
    public String getName()
    {
        return getNodeName();
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getNamespaceURI()
    {
        // xmlns declarations belong to the special xmlns namespace
        return isXmlns ? "http://www.w3.org/2000/xmlns/" : uri;
    }

    public Element getOwnerElement()
    {
        return ownerElement;
    }

    public boolean getSpecified()
    {
        return isSpecified;
    }

    public void setSpecified(boolean isSpecified)
    {
        this.isSpecified = isSpecified;
    }

    /**
     * A set stringValue always wins over children. With neither, the value is "".
     */
    public String getValue()
    {
        CCChildNode node;

        if (stringValue != null)
            return stringValue;
        if (firstChild == null)
            return "";
        node = firstChild;
        // A single child's value is returned directly, with no copy.
        if (node.nextSibling == null)
            return node.getNodeValue();
   
        // we've got multiple child nodes.  keep trying
        // not to copy
        String firstNodeValue = node.getNodeValue();
        // Reserves four times the first value's length, so a 10-char first value reserves 40
        // chars. An empty first value starts at capacity 0 and the buffer grows as needed.
        StringBuffer buf = new StringBuffer(
            firstNodeValue.length() << 2);
   
        buf.append(firstNodeValue);
        for (node = node.nextSibling; node != null; node = node.nextSibling)
       {
            buf.append(node.getNodeValue());
       }
   
        return buf.toString();
    }

    public void setValue(String value) throws DOMException
    {
        checkModifiable("setValue");
        CCElement parent = (CCElement) getParent();
        // Rebinding only happens for an xmlns attribute that already holds a string value and has
        // a parent element.
        if (isXmlns && parent != null && stringValue != null) {
            // A default declaration "xmlns" binds the empty prefix; "xmlns:p" binds its local name
            // "p".
            String nsPrefix =
                ((getPrefix() == null) ? "" : getLocalName());

            // rebind the declared prefix on the owning element
            parent.doRemoveNamespacePrefix(nsPrefix, false);
            parent.doAddNamespacePrefix(nsPrefix, value, false);
        }

        // Children are dropped first so that the value is held in exactly one place.
        removeAllChildren();
        stringValue = value;
    }

    public short getNodeType()
    {
        return Node.ATTRIBUTE_NODE;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix) throws DOMException
    {
        prefix = StringUtils.normalizeToNull(prefix, false);
        // On an xmlns attribute, asking for "xmlns" again is quietly ignored and nothing is
        // stored; any other prefix throws NAMESPACE_ERR.
        if (isXmlns) {
            if ("xmlns".equals(prefix)) {
                // don't throw exception for this -- since
                // isXmlns flag is accessible to the user,
                // a well-written Consumer will catch on it.
            } else {
                throw new DOMException(DOMException.NAMESPACE_ERR,
                    resources.msg("xml.dom.attr.prefix.change"));
            }
        } else if ("xmlns".equals(prefix)) {
            throw new DOMException(DOMException.NAMESPACE_ERR,
                resources.msg("xml.dom.attr.prefix.to.xmlns"));
        } else {
            this.prefix = prefix;
            qualifiedName = null;       // recalculate node name
        }
    }

    /**
     * Attributes are not children of their element; the parent
     * is ignored.
     */
    void setParent(CCParentNode parent) throws DOMException
    {
    }

    public String getNodeValue() throws DOMException
    {
        return getValue();
    }

    public void setNodeValue(String nodeValue) throws DOMException
    {
        setValue(nodeValue);
    }

    // clones are not attached to any element; the value, held in the children once they exist,
    // is always cloned
    public Node cloneNode(boolean deep)
    {
        CCAttr clone = (CCAttr) super.cloneNode(true);

        clone.ownerElement = null;
        return clone;
    }

    // Children are created lazily from the string value.
    // These are only overridden to force the child
    // to get created.
    public boolean hasChildNodes()
    {
        createChildren();
        return super.hasChildNodes();
    }

    public NodeList getChildNodes()
    {
        createChildren();
        return super.getChildNodes();
    }

    public Node appendChild(Node child) throws DOMException
    {
        createChildren();
        return super.appendChild(child);
    }

    public Node getFirstChild()
    {
        createChildren();
        return super.getFirstChild();
    }

    public Node getLastChild()
    {
        createChildren();
        return super.getLastChild();
    }

    // Save cycles if no child is there.
     public Node insertBefore(Node newChild,
                    Node refChild) throws DOMException
    {
        // Only real children count. A string value alone has not been turned into a child, so the
        // call returns null and changes nothing.
        if (firstChild == null)
            return null;
        return super.insertBefore(newChild, refChild);
    }

    public Node removeChild(Node oldChild) throws DOMException
    {
        if (firstChild == null)
            return null;
        return super.removeChild(oldChild);
    }

    public void removeAllChildren()
    {
        // only overridden for common optimization
        if (firstChild == null)
            return;
        super.removeAllChildren();
    }

    public Node replaceChild(Node newChild,
                    Node oldChild)
                    throws DOMException
    {
        if (firstChild == null)
            return null;
        return super.replaceChild(newChild, oldChild);
    }

    // internal routine -- forces "real" TEXT child to be created
    private void createChildren()
    {
        // At most one text child is made, and only while a string value exists and there are no
        // children yet. stringValue is cleared afterwards, so the children hold the value.
        if (stringValue == null || firstChild != null) {
            return;
        }

        firstChild = lastChild = (CCChildNode) getOwner().createTextNode(stringValue);
        childCount = 1;
        firstChild.setParent(this);
        stringValue = null;
    }

    public boolean isXmlns()
    {
        return isXmlns;
    }

    public void write(CCNode aNode, Writer out) throws IOException
    {
        // Writes the cached name if present, otherwise prefix:localName, without caching the
        // result.
        if (qualifiedName != null) {
            out.write(qualifiedName);
        } else {
            if (prefix != null) {
                out.write(prefix);
                out.write(':');
            }
            out.write(localName);
        }
        out.write("=\"");
        try
        {
            // cleanString's IllegalArgumentException is rethrown as IOException, so callers of
            // write see only one exception type.
            out.write(XmlUtils.cleanString(getValue()));
        }
        catch (IllegalArgumentException exc)
        {
            throw new IOException(
                "invalid attribute value. " + exc.getMessage());
        }
        out.write('"');
    }
}
