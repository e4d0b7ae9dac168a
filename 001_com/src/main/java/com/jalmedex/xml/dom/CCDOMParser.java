package com.jalmedex.xml.dom;

import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.XmlParserBase;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

/**
 * Builds a CC DOM tree from the parser callbacks.
 */
public class CCDOMParser extends XmlParserBase
{
    /**
     * Bit flags that may be ORed together. They are read only in startDocument, so setOptions
     * takes effect from the next document.
     */
    public static final int OPT_DROPWS = 1;
    public static final int OPT_DROPCOMMENTS = 2;

    private CCDocument doc;
    private CCDOMProvider provider = CCDocument.DEFAULT_PROVIDER;
    private CCElement current;
    private int options;

    // these are cached values of option flags
    private boolean keepComments;
    private boolean keepWS;
    /**
     * Set on entering an element and cleared on leaving one. This lets leaveScope keep
     * whitespace-only text of an element with no child elements even under OPT_DROPWS.
     */
    private boolean lastWasStart; // issues with trailing ws out of <foo/>

    /**
     * Holds one pending run of characters until the next element, PI, comment or end tag flushes
     * it. A later characters call replaces it.
     */
    private static class TextInfo
    {
        char[] array;
        int start;
        int len;
        boolean hasSigChars;

        /**
         * Map this text info block to a String.
         *
         * @return A String containing the content of the text info block.
         */
        public String toString()
        {
            // Clearing array marks the text as consumed, so it is not flushed twice, and the
            // parser's buffer is not retained.
            String result = new String(array, start, len);

            array = null;
            return result;
        }
    }

    private TextInfo textInfo = new TextInfo();

    /**
     * Create a parser.
     */
    public CCDOMParser()
    {
        super(null);
    }

    /**
     * Create a parser with a string internment {@link StringInternTable}.
     *
     * @param aInternTable A String internment table.
     */
    public CCDOMParser(StringInternTable aInternTable)
    {
        super(aInternTable);
    }

    /**
     * Create a parser with options.
     *
     * @param aOptions Option flags, {@link #OPT_DROPWS OPT_DROPWS} and
     * {@link #OPT_DROPCOMMENTS OPT_DROPCOMMENTS}.
     */
    public CCDOMParser(int aOptions)
    {
        super(null);
        options = aOptions;
    }

    /**
     * Create a parser with a string internment {@link StringInternTable} and
     * options.
     *
     * @param aInternTable A String internment table.
     * @param aOptions Option flags, {@link #OPT_DROPWS OPT_DROPWS} and
     * {@link #OPT_DROPCOMMENTS OPT_DROPCOMMENTS}.
     */
    public CCDOMParser(StringInternTable aInternTable, int aOptions)
    {
        this(aInternTable);
        options = aOptions;
    }

    public void setOptions(int aOptions)
    {
        this.options = aOptions;
    }

    public int getOptions()
    {
        return options;
    }

    public void setProvider(CCDOMProvider aProvider)
    {
        provider = (aProvider == null) ? CCDocument.DEFAULT_PROVIDER : aProvider;
    }

    public CCDOMProvider getProvider()
    {
        return provider;
    }

    protected CCElement getCurrent()
    {
        return current;
    }

    protected void setCurrent(CCElement aCurrent)
    {
        current = aCurrent;
    }

    /**
     * Gets the DOM document.
     *
     * @return The root object of the DOM document.
     */
    public CCDocument getDocument()
    {
        return doc;
    }

    /** @see com.jalmedex.xml.XmlParserBase#reset() */
    public void reset()
    {
        doc = null;
        current = null;
        textInfo.array = null;
        super.reset();
    }

    protected void startDocument() throws SAXException
    {
        doc = provider.getDocument();
        keepComments = (options & OPT_DROPCOMMENTS) == 0;
        keepWS = (options & OPT_DROPWS) == 0;
    }

    protected void enterScope(int aNesting) throws SAXException
    {
        // With OPT_DROPWS, whitespace-only text before a child element is discarded rather than
        // flushed.
        if ((textInfo.array == null) || (!keepWS && !textInfo.hasSigChars)) {
            textInfo.array = null;
        } else {
            // flush pending text before the new element
            current.appendText(textInfo.toString());
        }
        lastWasStart = true;
        newElementScope(aNesting);
    }

    /**
     * During a call to enterScope, we need to chunk out a new scope
     * to wrap that we are about to enter. Subclasses that deal with
     * different types of Elements should override this method.
     */

    protected void newElementScope(int aNesting)
    {
        if (current == null) {
            // Names are empty here; startElement fills them in once the parser has read the tag.
            current = (CCElement) doc.createElement("");
            doc.appendChild(current);
        } else {
            // we do not know the details of the nested Element yet.
            current = current.addElement(null, "", "");
        }
    }

    protected void processingInstruction(char[] aTarget, int aTargetStart,
                    int aTargetLen, char[] aData, int aDataStart,
                    int aDataLen) throws SAXException
    {
        // Pending text is flushed before the PI so document order is kept.
        if ((textInfo.array != null) && (keepWS || textInfo.hasSigChars)) {
            current.appendText(textInfo.toString());
        }

        // If there is no scope, ignore the PI.
        if (current == null) {
            // PIs before or after the root element are dropped.
            return;
        }

        String target = new String(aTarget, aTargetStart, aTargetLen);
        String data = new String(aData, aDataStart, aDataLen);

        ProcessingInstruction node =
            doc.createProcessingInstruction(target, data);

        current.appendChild(node);
    }

    protected void leaveScope(int aNesting) throws SAXException
    {
        // Text is flushed when whitespace is kept, when it has significant chars, or when the
        // element being closed had no child element.
        if ((textInfo.array == null) || (!keepWS && !textInfo.hasSigChars 
                        && !lastWasStart)) {
            // nothing to flush
        } else {
            // flush pending text into the element being closed
            current.appendText(textInfo.toString());
        }

        lastWasStart = false;

        CCNode parent = current.getParent();

        // Closing the root sets current to null, so later characters and PIs are ignored.
        current = (parent == doc) ? null : (CCElement) parent;
    }

    protected void startElement(ElementInfo elInfo,
                    AttributeInfo[] aAttInfo, 
                    int aNumAtts) throws SAXException
    {
        // Relies on enterScope having just created current with empty names.
        current.localName = elInfo.getLocalName();
        current.uri = StringUtils.normalizeToNull(elInfo.getUri(), false);
        current.prefix = elInfo.getPrefix();
        current.qNameString = elInfo.getQName();

        addAttributes(aAttInfo, aNumAtts);
    }

    protected void addAttributes(AttributeInfo[] aAttInfo, int aNumAtts)
    {
        // Now let's get some attributes.
        if (aNumAtts > 0) {
            for (int i = 0; i < aNumAtts; i++) {

                CCAttr attr = doc.createAttribute(aAttInfo[i].getUri(),
                                aAttInfo[i].getLocalName(),
                                aAttInfo[i].getPrefix());

                String value = aAttInfo[i].getValue();

                // The value is set before the attribute is added to the element.
                attr.setValue(value);
                // The parser's qualified name replaces the one CCAttr would build from prefix and
                // local name.
                attr.qualifiedName = aAttInfo[i].getQName();
                current.doAddAttributeNode(attr, false);

                // register elements with an "id" attribute
                if ("id".equals(attr.qualifiedName)) {
                    doc.addId(value, current);
                }

            }
        }
    }

    protected void endElement(ElementInfo aElInfo) throws SAXException
    {
        // do nothing.
    }

    /**
     * Remembers the characters; they are turned into a text node
     * when the next element, PI or comment starts or the current
     * element ends.
     */

    protected void characters(char[] aText, int aStart, int aLength,
                              boolean hasSigChars) throws SAXException
    {
        // Characters outside any element are dropped.
        if (current != null) {
            textInfo.array = aText;
            textInfo.start = aStart;
            textInfo.len = aLength;
            textInfo.hasSigChars = hasSigChars;
        }
    }

    /**
     * Appends a CDATA section to the current element.
     */
    protected void cdata(char[] aText, int aStart, int aLength) throws SAXException
    {
        if ((textInfo.array != null) && (keepWS || textInfo.hasSigChars)) {
            current.appendText(textInfo.toString());
        }

        CDATASection data =
            doc.createCDATASection(new String(aText, aStart, aLength));

        current.appendChild(data);
    }

    /**
     *
     * Build a comment node.
     *
     */

    protected void comment(char[] aText, int aStart, int aLength) throws SAXException
    {
        if (keepComments) {
            Node node = doc.createComment(new String(aText, aStart, aLength));
            // Comments outside the root element go straight to the document.
            if (current != null) {
                if ((textInfo.array != null) && (keepWS || textInfo.hasSigChars)) {
                    current.appendText(textInfo.toString());
                }
                current.appendChild(node);
            } else {
                doc.appendChild(node);
            }
        } else if ((current != null) && (textInfo.array != null)
                        && (keepWS || textInfo.hasSigChars)) {
            current.appendText(textInfo.toString());
        }
    }

    protected void initNamespaces()
    {
    }

    protected NamespaceLookup getNamespaceLookup()
    {
        // Null before the root element starts.
        return current;
    }

    protected void addNamespacePrefix(String prefix, String uri)
                    throws SAXException
    {
        // Declarations are added to the element just created for the tag being read.
        current.addNamespacePrefix(prefix, uri);
    }
}
