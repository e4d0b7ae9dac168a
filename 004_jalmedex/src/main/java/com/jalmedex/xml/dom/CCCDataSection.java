package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

/**
 * CDATA nodes contain only data and have special escaping
 */
public class CCCDataSection extends CCText implements CDATASection {

    protected CCCDataSection(CCDocument owner, String data) {
        super(owner, data);
    }

    public short getNodeType() {
        return Node.CDATA_SECTION_NODE;
    }

    public String getNodeName() {
        return "#" + "cdata-section";
    }

    /*---------------------------------------------------------------------*/
    /*
     * internal
     */
    /*---------------------------------------------------------------------*/

    public void write(CCNode node, Writer out) throws IOException {
        // The data is written without the cleaning CCAttr.write applies to attribute values; any
        // "]]>" inside it is split across two sections.
        out.write("<![CDATA[");
        out.write(getData().replace("]]>", "]]]]><![CDATA[>"));
        out.write("]]>");
    }
}
