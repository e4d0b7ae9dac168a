package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Default implementation of Text.
 *
 * @see org.w3c.dom.Text
 */
public class CCText extends CCCharacterData implements Text {

    /**
     * This leaves owner and data unset until initText is called.
     */
    CCText() {
        super();
    }

    /**
     * Create a text node
     *
     * @param data String text of node
     */
    protected CCText(CCDocument owner, String data) {
        initText(owner, data);
    }

    /**
     * Create a text node whose data may already be escaped XML text; such data is written out
     * as it is.
     *
     * @param data String text of node
     * @param escaped true if data is escaped already
     */
    CCText(CCDocument owner, String data, boolean escaped) {
        initText(owner, data);
        this.escaped = escaped;
    }

    final void initText(CCDocument owner, String data) {
        super.initCharacterData(owner, data);
        escaped = false;
    }

    /**
     * Retrieve name of node
     *
     * @return name of node
     */
    public String getNodeName() {
        return "#text";
    }

    /**
     * get the type of this node.
     *
     * @return Constant representing an TEXT node
     */
    public short getNodeType() {
        return TEXT_NODE;
    }

    /**
     * Split node at an offset
     *
     * @param offset to split data after
     * @return A new text node
     */
    public Text splitText(int offset) throws DOMException {
        checkModifiable("splitText");
        // offset must lie strictly inside the text, from 1 to length-1, so neither half is empty.
        // For example, "hello" split at 2 keeps "he" here and returns "llo", while offset 0 or 5
        // throws INDEX_SIZE_ERR.
        if ((data == null) || (offset >= data.length()) || (offset < 1)) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                    resources.msg("xml.dom.text.split"));
        }

        // A shallow clone gives a node of the same class to hold the tail.
        Text newNode = (Text) super.cloneNode(false);
        newNode.setData(data.substring(offset));
        data = data.substring(0, offset);
        CCParentNode parent = getParent();
        // A node with no parent returns the tail unattached. Otherwise the tail goes right after
        // this node.
        if (parent != null) {
            if (nextSibling == null) {
                parent.appendChild(newNode);
            } else {
                parent.insertBefore(newNode, nextSibling);
            }
        }
        return newNode;
    }

    /**
     * <b>DOM L3</b> Whitespace in element content is not tracked.
     */
    public boolean isElementContentWhitespace() {
        return false;
    }

    /**
     * <b>DOM L3</b> Returns the data of this node and of the text nodes logically adjacent to it,
     * in document order.
     */
    public String getWholeText() {
        StringBuffer buf = new StringBuffer();
        for (Node node = firstAdjacentText(); node != null && isText(node); node = node.getNextSibling()) {
            buf.append(((Text) node).getData());
        }
        return buf.toString();
    }

    /**
     * <b>DOM L3</b> Replaces this node and the text nodes logically adjacent to it by this node
     * holding content; an empty content removes them all and returns null.
     */
    public Text replaceWholeText(String content) throws DOMException {
        checkModifiable("replaceWholeText");
        CCParentNode parent = getParent();
        if (parent != null) {
            for (Node node = firstAdjacentText(); node != null && isText(node);) {
                Node next = node.getNextSibling();
                if (node != this) {
                    parent.removeChild(node);
                }
                node = next;
            }
        }
        if (content == null || content.length() == 0) {
            if (parent != null) {
                parent.removeChild(this);
            }
            return null;
        }
        setData(content);
        return this;
    }

    private Node firstAdjacentText() {
        Node first = this;
        for (Node node = getPreviousSibling(); node != null && isText(node); node = node.getPreviousSibling()) {
            first = node;
        }
        return first;
    }

    private static boolean isText(Node node) {
        return node.getNodeType() == TEXT_NODE || node.getNodeType() == CDATA_SECTION_NODE;
    }

    public void write(CCNode node, java.io.Writer out) throws IOException {
        if (escaped) {
            out.write(getData());
            return;
        }
        try {
      // cleanString signals text it cannot write as XML with IllegalArgumentException. That is
      // rethrown as an IOException, so callers of write see a single failure type.
      out.write(XmlUtils.cleanString(getData()));
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid XML text. " + e.getMessage());
      }
    }
    private static final I18NHelper resources = I18NHelper.getInstance(CCAttr.class);

    /** True when the data is escaped XML text already. */
    boolean escaped;
}
