package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Comment;

/**
 * An object representing a XML comment.
 *
 * @see CCDocument
 */
public class CCComment extends CCCharacterData implements Comment
{
    /** Constructs an empty comment; must define data prior to its use. */
    protected CCComment()
    {
    }

    /** Constructs a comment containing specified data. */
    protected CCComment(CCDocument owner, String data)
    {
        super(owner, data);
    }

    /** <b>DOM L1</b> Returns the string "#comment". */
    public String getNodeName()
    {
        return "#comment";
    }

    /** <b>DOM L1</b> Returns COMMENT_NODE. */
    public short getNodeType()
    {
        return COMMENT_NODE;
    }

    public void write(CCNode aNode, java.io.Writer out) throws IOException
    {
        // The data is written unescaped; a "--" in it is not altered here.
        out.write("<!--");
        out.write(getData());
        out.write("-->");
    }
}
