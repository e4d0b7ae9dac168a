package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * A lightweight holder of nodes. Inserting the fragment into a node moves its children there.
 */
public class CCDocumentFragment extends CCParentNode implements DocumentFragment
{
    CCDocumentFragment(CCDocument owner)
    {
        super(owner);
    }

    public String getNodeName()
    {
        return "#document-fragment";
    }

    public short getNodeType()
    {
        return Node.DOCUMENT_FRAGMENT_NODE;
    }

    /** Writes the children one after the other. */
    public void write(CCNode node, Writer out) throws IOException
    {
        for (CCChildNode child = firstChild; child != null; child = child.nextSibling) {
            child.write(out);
        }
    }
}
