package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.DOMException;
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
    CCText(CCDocument owner, String data) {
        initText(owner, data);
    }

    final void initText(CCDocument owner, String data) {
        super.initCharacterData(owner, data);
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

    public void write(CCNode node, java.io.Writer out) throws IOException {
        try {
      // cleanString signals text it cannot write as XML with IllegalArgumentException. That is
      // rethrown as an IOException, so callers of write see a single failure type.
      out.write(XmlUtils.cleanString(getData()));
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid XML text. " + e.getMessage());
      }
    }
    private static final I18NHelper resources = I18NHelper.getInstance(CCAttr.class);
}
