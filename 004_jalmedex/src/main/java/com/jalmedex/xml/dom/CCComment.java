/*
 * Represents a DOM comment node that stores its text through CCCharacterData, reports the comment
 * node type and the name "#comment", and serializes itself as an XML comment.
 */
package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

/**
 * A "comment"
 * 
 * @see   CCNode
 */
public class CCComment extends CCCharacterData implements Comment {

    CCComment(CCDocument owner, String text) {
        super(owner, text);
    }

    public String getNodeName() {
        return "#" + "comment";
    }

    public short getNodeType() {
        return Node.COMMENT_NODE;
    }

    /*---------------------------------------------------------------------*/
    /*
     * internal
     */
    /*---------------------------------------------------------------------*/

    public void write(CCNode node, Writer out) throws IOException {
        out.write("<!-- ");
        // The data is written as stored, between markers each padded by one space, so the output
        // gains a leading and trailing space around getData().
        out.write(getData());
        out.write(" -->");
    }

}
