/*
 * Writes portType elements, each holding one operation per model Operation, with input, output and
 * fault children that point at messages by name. toXml walks the port types in iterator order, and
 * the small package-visible helpers build single operation and message-reference elements. Every
 * message reference is written as "tns:" plus the message name. The tns prefix is bound on the
 * definitions element to the same target namespace the messages are written in.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PortTypesWriter implements WsdlGenConfig {

    private static String MODULE = "PortTypesWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Returns an empty array, not null, when there are no port types. The iterator is consumed.
     */
    public static Element[] toXml(Document doc, Iterator porttypes) {
        if (porttypes.hasNext())
            logger.info("Generating portType elements...");

        List elementList = new ArrayList();
        while (porttypes.hasNext()) {
            PortType porttype = (PortType) porttypes.next();
            elementList.add(PortTypesWriter.portTypeToXml(doc, porttype));
        }

        Element[] elements = new Element[elementList.size()];
        elementList.toArray(elements);
        return elements;
    }

    private static Element portTypeToXml(Document doc, PortType porttype) {
        logger.info(new StringBuffer().append("Generating ").append(porttype.getName()).append(' ').append(
                "portType").append(" element...").toString());
        Element pt = doc.createElement("portType");
        pt.setAttribute("name", porttype.getName());
        Operation[] operations = porttype.getOperations();
        for (int i = 0; i < operations.length; i++)
            pt.appendChild(PortTypesWriter.operationToXml(doc, operations[i]));
        return pt;
    }

    private static Element operationToXml(Document doc, Operation operation) {
        logger.info(new StringBuffer().append("Generating ").append(operation.getName()).append(
                " operation element...").toString());

        Element op = null;
        // parameterOrder is written only when the model has one; a null value leaves the attribute
        // off.
        if (operation.getParameterOrder() == null) {
            op = operationToXml(doc, operation.getName());
        } else {
            op = operationToXml(doc, operation.getName(), operation.getParameterOrder());
        }

        Message input = operation.getInputMessage();
        // Input and output are each optional, and a missing one leaves that child out; for
        // example, an operation with only an input message gets only an input child.
        if (input != null)
            op.appendChild(inputToXml(doc, input));

        Message output = operation.getOutputMessage();
        if (output != null)
            op.appendChild(outputToXml(doc, output));

        // A null fault array and an empty one both produce no fault children.
        Message[] faults = operation.getFaultMessages();
        if (faults != null) {
            for (int i = 0; i < faults.length; i++) {
                op.appendChild(faultToXml(doc, faults[i]));
            }
        }
        return op;
    }

    static Element operationToXml(Document doc, String name) {
        Element op = doc.createElement("operation");
        op.setAttribute("name", name);
        return op;
    }

    static Element operationToXml(Document doc, String name, String parameterOrder) {
        Element op = operationToXml(doc, name);
        op.setAttribute("parameterOrder", parameterOrder);
        return op;
    }

    static Element inputToXml(Document doc, Message message) {
        return messageToXml(doc, "input", message);
    }

    static Element outputToXml(Document doc, Message message) {
        return messageToXml(doc, "output", message);
    }

    static Element faultToXml(Document doc, Message message) {
        Element fault = messageToXml(doc, "fault", message);
        // the fault is named after its message
        fault.setAttribute("name", message.getName());
        return fault;
    }

    /**
     * nodeName selects input, output or fault. For example, a message named GetQuote gives
     * message="tns:GetQuote".
     */
    private static Element messageToXml(Document doc, String nodeName, Message message) {
        Element msg = doc.createElement(nodeName);
        msg.setAttribute("message", new StringBuffer().append("tns:").append(message.getName()).toString());
        return msg;
    }
}
