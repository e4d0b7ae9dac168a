/*
 * Turns Message models into WSDL message elements with one part per message part. It also supplies
 * partToXml, which maps a DataType onto one of the prefixes declared on the definitions element to
 * form the qualified name a part refers to.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.TypeUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessagesWriter implements WsdlGenConfig {

    private static String MODULE = "MessagesWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Returns an empty array, not null, when the iterator has no elements. The iterator is
     * consumed.
     */
    public static Element[] toXml(Document doc, Iterator messages, String use) {
        if (messages.hasNext())
            logger.info("Generating message elements...");

        List elementList = new ArrayList();
        while (messages.hasNext()) {
            Message message = (Message) messages.next();
            elementList.add(MessagesWriter.messageToXml(doc, message, use));
        }

        Element[] elements = new Element[elementList.size()];
        elementList.toArray(elements);
        return elements;
    }

    private static Element messageToXml(Document doc, Message msg, String use) {
        logger.info(new StringBuffer().append("Generating ").append(msg.getName()).append(" message...").toString());
        Element message = doc.createElement("message");
        message.setAttribute("name", msg.getName());
        int length = msg.getPartCount();
        // partnames and datatypes are read by the same index up to getPartCount, so both arrays
        // need at least that many entries.
        String[] partnames = msg.getPartNames();
        DataType[] datatypes = msg.getDataTypes();
        for (int i = 0; i < length; i++) {
            Element part = doc.createElement("part");
            part.setAttribute("name", partnames[i]);

            // A type with a declaration is referenced as a schema element, matching the element
            // declaration TypesWriter writes for it. Other types are referenced by type.
            String attrName = datatypes[i].hasDeclaration() ? "element" : "type";
            String attrValue = partToXml(datatypes[i], use);

            part.setAttribute(attrName, attrValue);
            message.appendChild(part);
        }
        return message;
    }

    /**
     * Undefined types belong to this document's schema and get xsd1:; for example, schema name
     * Order gives "xsd1:Order". Built-in types get SOAP-ENC: only when use is "encoded" and the
     * Java type is a SOAP encoding type; a null use counts as not encoded.
     */
    public static String partToXml(DataType dataType, String use) {

        String prefix = null;

        if (dataType.isDefined()) {
            if (dataType.isBuiltIn()) {
                prefix = "encoded".equals(use)
                            && TypeUtils.isSoapEncType(dataType.getJavaType()) ? "SOAP-ENC:" : "xsd:";
            } else if (dataType.isCCStandardCollectionType())
                prefix = "cc-coll:";
            else if (dataType.isCCStandardType())
                prefix = "cc:";
            else if (dataType.isCCStandardCorbaType())
                 prefix = "cc-corba:";
        } else
            prefix = "xsd1:";

        return new StringBuffer().append(prefix).append(dataType.getSchemaName()).toString();
    }
}
