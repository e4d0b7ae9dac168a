/*
 * Builds UDDI version 2 inquiry messages as XML text, posts each one through call, and turns the
 * answer into the response and data objects. findServiceByName and getServiceDetail each write a
 * request body, pass call the name of the answer element they expect, and walk the returned DOM
 * with the child, children and text helpers. call wraps the body in a SOAP envelope, posts it to
 * inquiryURL and parses the reply namespace-aware. It throws IOException when an HTTP error has no
 * body, the reply is not XML, the reply is a SOAP fault, or the answer is of another kind. The URL
 * must be set before any inquiry, since call uses it unchecked.
 */
package com.jalmedex.uddi.api;

import com.jalmedex.uddi.api.data.AccessPoint;
import com.jalmedex.uddi.api.data.BindingTemplate;
import com.jalmedex.uddi.api.data.BusinessService;
import com.jalmedex.uddi.api.response.ServiceDetail;
import com.jalmedex.uddi.api.response.ServiceInfo;
import com.jalmedex.uddi.api.response.ServiceList;
import com.jalmedex.uddi.api.utils.FindQualifiers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Client of the inquiry API (version 2) of a UDDI registry: sends the inquiry messages in SOAP
 * envelopes over HTTP to the inquiry URL and reads the answers.
 */
public class InquiryProxy {

    /**
     * Default namespace of every request element; answers are matched by local name only, so this
     * namespace is never checked on replies.
     */
    private static final String UDDI_NS = "urn:uddi-org:api_v2";
    /**
     * Declared as the envelope's default namespace so Envelope and Body need no prefix.
     */
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Where call posts every inquiry; null until setInquiryURL is called.
     */
    private String inquiryURL;

    public void setInquiryURL(String inquiryURL) {
        this.inquiryURL = inquiryURL;
    }

    public String getInquiryURL() {
        return inquiryURL;
    }

    /**
     * Finds services by name.
     * @param businessKey the business the services belong to, or null for any
     * @param maxRows the most results wanted; 0 for no limit
     */
    public ServiceList findServiceByName(String businessKey, String name, FindQualifiers qualifiers, int maxRows)
        throws IOException {
        // The opening tag is left open so the optional businessKey and maxRows attributes can be
        // added before the closing '>' is appended.
        StringBuffer body = new StringBuffer("<find_service generic=\"2.0\" xmlns=\"" + UDDI_NS + "\"");
        if (businessKey != null) {
            body.append(" businessKey=\"").append(escape(businessKey)).append('"');
        }
        // Zero or a negative value leaves the attribute out; maxRows 10 gives maxRows="10".
        if (maxRows > 0) {
            body.append(" maxRows=\"").append(maxRows).append('"');
        }
        body.append('>');
        // A null qualifiers object is treated like one with no names, and the findQualifiers
        // element is written only when there is at least one name.
        String[] names = (qualifiers == null) ? new String[0] : qualifiers.getFindQualifiers();
        if (names.length > 0) {
            body.append("<findQualifiers>");
            for (int i = 0; i < names.length; i++) {
                body.append("<findQualifier>").append(names[i]).append("</findQualifier>");
            }
            body.append("</findQualifiers>");
        }
        body.append("<name>").append(escape(name)).append("</name></find_service>");

        // call has already checked that the answer is a serviceList, so only its contents are read
        // here.
        Element serviceList = call(body.toString(), "serviceList");
        List infos = new ArrayList();
        Element serviceInfos = child(serviceList, "serviceInfos");
        // A list without a serviceInfos element gives an empty array, not null.
        if (serviceInfos != null) {
            List found = children(serviceInfos, "serviceInfo");
            for (int i = 0; i < found.size(); i++) {
                Element info = (Element) found.get(i);
                // A missing attribute comes back from getAttribute as an empty string, and a
                // missing name element as null from text.
                infos.add(new ServiceInfo(info.getAttribute("serviceKey"), info.getAttribute("businessKey"), text(child(info, "name"))));
            }
        }
        return new ServiceList((ServiceInfo[]) infos.toArray(new ServiceInfo[infos.size()]));
    }

    /** Gets the full descriptions of services by key. */
    public ServiceDetail getServiceDetail(String[] serviceKeys) throws IOException {
        // serviceKeys must not be null; each key becomes one escaped serviceKey element, in the
        // order given.
        StringBuffer body = new StringBuffer("<get_serviceDetail generic=\"2.0\" xmlns=\"" + UDDI_NS + "\">");
        for (int i = 0; i < serviceKeys.length; i++) {
            body.append("<serviceKey>").append(escape(serviceKeys[i])).append("</serviceKey>");
        }
        body.append("</get_serviceDetail>");

        Element detail = call(body.toString(), "serviceDetail");
        // Each direct businessService child becomes one BusinessService in document order, so the
        // array is as long as the number of those elements.
        List services = children(detail, "businessService");
        BusinessService[] result = new BusinessService[services.size()];
        for (int i = 0; i < result.length; i++) {
            Element service = (Element) services.get(i);
            List templates = new ArrayList();
            Element bindingTemplates = child(service, "bindingTemplates");
            if (bindingTemplates != null) {
                List found = children(bindingTemplates, "bindingTemplate");
                for (int j = 0; j < found.size(); j++) {
                    Element template = (Element) found.get(j);
                    Element ap = child(template, "accessPoint");
                    // A template without an accessPoint element is still kept, with a null
                    // AccessPoint; otherwise the URLType attribute and the trimmed text give the
                    // type and the address.
                    AccessPoint accessPoint = (ap == null) ? null : new AccessPoint(ap.getAttribute("URLType"), text(ap));
                    templates.add(new BindingTemplate(template.getAttribute("bindingKey"), accessPoint));
                }
            }
            result[i] = new BusinessService(service.getAttribute("serviceKey"), text(child(service, "name")),
                (BindingTemplate[]) templates.toArray(new BindingTemplate[templates.size()]));
        }
        return new ServiceDetail(result);
    }

    /** Posts the inquiry and returns the answer element of the expected name. */
    private Element call(String inquiry, String answerName) throws IOException {
        // The XML declaration states UTF-8 to match the encoding of the bytes sent.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Envelope xmlns=\"" + SOAP_NS + "\"><Body>"
            + inquiry + "</Body></Envelope>";
        byte[] data = envelope.getBytes("UTF-8");
        // Each call opens its own connection; nothing is shared between inquiries.
        HttpURLConnection conn = (HttpURLConnection) new URL(inquiryURL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // SOAP 1.1 over HTTP expects a SOAPAction header; here its value is the empty quoted
        // string.
        conn.setRequestProperty("SOAPAction", "\"\"");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            // Closing the stream in finally completes the request body before the response code is
            // read.
            out.close();
        }
        int status = conn.getResponseCode();
        // Status 400 or above reads the error stream, because a SOAP fault comes back with status
        // 500 and its body must still be parsed; getErrorStream may return null, which becomes an
        // IOException naming the status.
        InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("UDDI inquiry failed: HTTP " + status);
        }
        Document reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed so getLocalName returns names without prefixes, which is what child, children
            // and the answer checks compare against.
            factory.setNamespaceAware(true);
            reply = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // Parser setup and parse failures alike become an IOException, so callers handle one
            // exception type.
            throw new IOException("UDDI inquiry reply is not XML: " + e.getMessage());
        } finally {
            in.close();
        }
        // The answer is the first element inside Body; the envelope's namespace is not checked,
        // because child matches local names only.
        Element body = child(reply.getDocumentElement(), "Body");
        Element answer = (body == null) ? null : firstElement(body);
        // With no answer element the message gives the HTTP status; with a Fault it gives the
        // trimmed faultstring text, or null when the fault has none. A fault whose faultstring is
        // "bad key" gives "UDDI inquiry failed: bad key".
        if (answer == null || "Fault".equals(answer.getLocalName())) {
            throw new IOException("UDDI inquiry failed: " + (answer == null ? "HTTP " + status : text(child(answer, "faultstring"))));
        }
        // A reply of another kind becomes an error instead of being parsed by the caller as an
        // empty result.
        if (!answerName.equals(answer.getLocalName())) {
            throw new IOException("UDDI inquiry answered " + answer.getLocalName() + ", not " + answerName);
        }
        return answer;
    }

    /**
     * Skips text, comment and other non-element nodes; null when the element has no element
     * children.
     */
    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * First matching direct child in document order, or null when there is none.
     */
    private static Element child(Element parent, String localName) {
        List found = children(parent, localName);
        return found.isEmpty() ? null : (Element) found.get(0);
    }

    /**
     * Only direct children are searched; a node without a local name, as from a parser that is not
     * namespace-aware, is matched by its full node name.
     */
    private static List children(Element parent, String localName) {
        List found = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
                if (name.equals(localName)) {
                    found.add(n);
                }
            }
        }
        return found;
    }

    private static String text(Element element) {
        // getTextContent joins all descendant text before it is trimmed; a null element gives
        // null.
        return (element == null) ? null : element.getTextContent().trim();
    }

    private static String escape(String s) {
        // "&" is replaced first so the ampersands added by the later replacements are not escaped
        // again: "a<b" becomes "a&lt;b", where the reverse order would give "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
