package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.CDATASection;

/**
 *
 * @see CCDocument
 */
public class CCCDataSection extends CCText implements CDATASection
{
    protected CCCDataSection(CCDocument owner, String data)
    {
        super(owner, data);
    }

    /**
     * <b>DOM L1</b>
     * Returns the node type.
     */
    public short getNodeType()
    {
        return CDATA_SECTION_NODE;
    }

    public String getNodeName()
    {
        return "#cdata-section";
    }

    public void write(CCNode aNode, java.io.Writer out) throws IOException
    {
        // The data is written between the markers; any "]]>" inside it is split across two
        // sections.
        out.write("<![CDATA[");
        out.write(getData().replace("]]>", "]]]]><![CDATA[>"));
        out.write("]]>");
    }
}
