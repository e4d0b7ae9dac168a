package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCText;

import javax.xml.soap.Text;

import org.w3c.dom.CharacterData;

/**
 * Maps the "virtual" Text interface over a Comment or Text Node.
 *
 */
public class CCSoapText extends CCSoapNode implements Text {

    /**
     * True only for wrappers created from a comment or with the comment flag set.
     */
    private boolean isComment;

    /**
     * Text held by a virtual object that has no DOM node.
     */
    private String text;

    /**
     * Constructor for a new (virtual) text object.
     */
    protected CCSoapText(String text) {
        this(text, false);
    }


    /**
     * Constructor for a new (virtual) text or comment object.
     */
    protected CCSoapText(String text, boolean isComment) {
        super(null);
        this.isComment = isComment;
        this.text = text;
    }


    /**
     * Constructor for an actual Text node from the DOM.
     */
    protected CCSoapText(CCText textNode) {
        super(textNode);
    }


    /**
     * Constructor for an actual Comment from the DOM.
     */
    protected CCSoapText(CCComment comment) {
        super(comment);
        this.isComment = true;
    }


    /**
     * Return a flag whether this element is a comment.
     */
    public boolean isComment() {
        return isComment;
    }


    /**
     * the text value of the underlying DOM node
     */
    public String getValue() {
        if (domNode == null) {
            return text;
        }
        // DOM Text and Comment both extend CharacterData, so one accessor serves both kinds.
        return ((CharacterData) domNode).getData();
    }
}
