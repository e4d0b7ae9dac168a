/*
 * Defines the qualified element names and plain attribute names that the BPEL and WSDL parsing
 * code matches against, and maps a namespace and local name to a QName. The element names of the
 * BPEL and WSDL namespaces are built once as constants. Static initializers then index them by
 * local part in two read-only maps. Lookup picks a map by namespace and falls back to a new QName,
 * so known names resolve to the shared constants. A comparator, created on first use, orders
 * QNames by namespace and then by local part.
 */
package com.jalmedex.capeconnect.bpel.parser;

import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class BpelSaxUtils {

    static final String XMLNS_PREFIX = "xmlns:";
    public static final String BPEL_NS = "http://schemas.xmlsoap.org/ws/2002/07/business-process/";
    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";


    public static final QName PROCESS = new QName(BPEL_NS, "process");

    /**
     * Attribute-name constants are bare strings, not QNames, so several of them, such as
     * PROCESS_NAME, SERVICE_NAME and CONTAINER_NAME, share the value "name".
     */
    public static final String PROCESS_NAME = "name";
    public static final String TARGET_NAMESPACE = "targetNamespace";

    public static final QName IMPORT = new QName(BPEL_NS, "import");

    public static final String IMPORT_NS = "namespace";
    public static final String IMPORT_LOCATION = "location";

    public static final QName SERVICES = new QName(BPEL_NS, "services");

    public static final QName SERVICE = new QName(BPEL_NS, "service");

    public static final String SERVICE_NAME = "name";
    public static final String SERVICE_PORT = "port";

    public static final QName CONTAINERS = new QName(BPEL_NS, "containers");

    public static final QName CONTAINER = new QName(BPEL_NS, "container");

    public static final String CONTAINER_NAME = "name";
    public static final String CONTAINER_MESSAGE = "messageType";

    static final String ACTIVITY_CONTEXT_ID = "activity";

    public static final String ACTIVITY_NAME = "name";
    public static final String ACTIVITY_PORTTYPE = "portType";
    public static final String ACTIVITY_OPERATION = "operation";
    public static final String ACTIVITY_CONTAINER = "container";

    public static final QName SEQUENCE = new QName(BPEL_NS, "sequence");

    public static final QName RECEIVE = new QName(BPEL_NS, "receive");

    public static final QName REPLY = new QName(BPEL_NS, "reply");

    public static final QName ASSIGN = new QName(BPEL_NS, "assign");
    public static final QName ASSIGN_COPY = new QName(BPEL_NS, "copy");
    public static final QName ASSIGN_FROM = new QName(BPEL_NS, "from");
    public static final QName ASSIGN_TO = new QName(BPEL_NS, "to");
    public static final String ASSIGN_PART = "part";

    public static final QName EMPTY = new QName(BPEL_NS, "empty");

    public static final QName INVOKE = new QName(BPEL_NS, "invoke");
    public static final String INVOKE_INPUT_CONTAINER = "inputContainer";
    public static final String INVOKE_OUTPUT_CONTAINER = "outputContainer";

    public static final QName FAULT_HANDLERS = new QName(BPEL_NS, "faultHandlers");
    public static final QName CATCH = new QName(BPEL_NS, "catch");
    public static final QName CATCH_ALL = new QName(BPEL_NS, "catchAll");
    public static final String CATCH_FAULT_NAME = "faultName";
    public static final String CATCH_FAULT_CONTAINER = "faultContainer";

    public static final QName MESSAGE = new QName(WSDL_NS, "message");

    public static final QName PART = new QName(WSDL_NS, "part");

    public static final String PART_NAME = "name";
    public static final String PART_TYPE = "type";
    public static final String PART_ELEMENT = "element";

    /**
     * Keyed by local part only, because getQName checks the namespace before it consults this map.
     * Every BPEL element constant declared above is registered below, so a new element constant
     * also needs a put here, or getQName returns a fresh, non-shared instance for it.
     */
    private static Map bpelCache;
    static {
        Map _bpel = CollectionsFactory.createMap(19);
        _bpel.put(ASSIGN.getLocalPart(), ASSIGN);
        _bpel.put(ASSIGN_COPY.getLocalPart(), ASSIGN_COPY);
        _bpel.put(ASSIGN_FROM.getLocalPart(), ASSIGN_FROM);
        _bpel.put(ASSIGN_TO.getLocalPart(), ASSIGN_TO);
        _bpel.put(CONTAINER.getLocalPart(), CONTAINER);
        _bpel.put(CONTAINERS.getLocalPart(), CONTAINERS);
        _bpel.put(EMPTY.getLocalPart(), EMPTY);
        _bpel.put(IMPORT.getLocalPart(), IMPORT);
        _bpel.put(INVOKE.getLocalPart(), INVOKE);
        _bpel.put(PROCESS.getLocalPart(), PROCESS);
        _bpel.put(RECEIVE.getLocalPart(), RECEIVE);
        _bpel.put(REPLY.getLocalPart(), REPLY);
        _bpel.put(SEQUENCE.getLocalPart(), SEQUENCE);
        _bpel.put(SERVICE.getLocalPart(), SERVICE);
        _bpel.put(SERVICES.getLocalPart(), SERVICES);
        _bpel.put(FAULT_HANDLERS.getLocalPart(), FAULT_HANDLERS);
        _bpel.put(CATCH.getLocalPart(), CATCH);
        _bpel.put(CATCH_ALL.getLocalPart(), CATCH_ALL);
        // The unmodifiable wrapper makes the map read-only, so callers cannot change the values
        // view returned by getBpelQNames.
        bpelCache = Collections.unmodifiableMap(_bpel);
    }

    /**
     * Holds only the two WSDL element names, message and part, again keyed by local part.
     */
    private static Map wsdlCache;
    static {
        Map _wsdl = CollectionsFactory.createMap(5);
        _wsdl.put(MESSAGE.getLocalPart(), MESSAGE);
        _wsdl.put(PART.getLocalPart(), PART);
        wsdlCache = Collections.unmodifiableMap(_wsdl);
    }

    /**
     * Stays null until compare is first called, then the same instance serves every later call.
     */
    private static QNameComparator qnameComparator;

    /**
     * Returns a read-only values view holding the 18 BPEL element constants, in whatever order the
     * underlying map iterates.
     */
    public static Collection getBpelQNames() {
        return bpelCache.values();
    }

    public static Collection getWsdlQNames() {
        return wsdlCache.values();
    }

    public static QName getQName(Element element) {
        // The local name excludes any prefix, so a prefixed element such as "bpel:process" matches
        // its cached local part. Elements built without namespace support have no local name.
        String name = element.getLocalName();
        return getQName(element.getNamespaceURI(), name != null ? name : element.getNodeName());
    }

    /**
     * Known names of the BPEL or WSDL namespace return the shared constant instances. Any other
     * name, including an unknown name of those namespaces, gets a fresh QName, which the handler
     * reports as an invalid element.
     */
    public static QName getQName(String ns, String name) {
        QName qname = null;
        if (BPEL_NS.equals(ns)) {
            qname = (QName) bpelCache.get(name);
        }
        else if (WSDL_NS.equals(ns)) {
            qname = (QName) wsdlCache.get(name);
        }
        // Example: (BPEL_NS, "receive") returns RECEIVE itself. (WSDL_NS, "receive") misses the
        // WSDL map and yields a new QName. A null or other namespace skips both maps.
        if (qname == null) {
            qname = new QName(ns, name);
        }
        return qname;
    }

    /**
     * Delegates to the comparator, which orders by namespace first. So ("urn:a", "z") sorts before
     * ("urn:b", "a") because "urn:a" precedes "urn:b", and local parts are compared only when the
     * namespaces are equal.
     */
    public static int compare(QName q1, QName q2) {
        if (qnameComparator == null) {
            qnameComparator = new QNameComparator();
        }
        return qnameComparator.compare(q1, q2);
    }

    private static class QNameComparator implements Comparator {
       public int compare(Object o1, Object o2) {
          // Null arguments are rejected with ClassCastException rather than NullPointerException.
          if (o1 == null) {
              throw new ClassCastException("null");
          }
          if (o2 == null) {
              throw new ClassCastException("null");
          }
          QName q1 = (QName) o1;
          QName q2 = (QName) o2;
          int compare = 0;
          String q1ns = q1.getNamespaceURI();
          String q2ns = q2.getNamespaceURI();
          // A null namespace compares equal only to another null namespace, and then the local
          // parts decide.
          if (q1ns == null) {
              compare = (q2ns == null) ? 0 : -1;
          }
          else {
              compare = (q2ns == null) ? -1 : q1ns.compareTo(q2ns);
          }
          if (compare == 0) {
              String q1local =  q1.getLocalPart();
              String q2local =  q2.getLocalPart();
              // With equal namespaces, a null local part cannot be ordered, so it is rejected the
              // same way as a null argument.
              if (q1local == null || q2local == null) {
                  throw new ClassCastException("null");
              }
              compare = q1local.compareTo(q2local);
          }
          return compare;
       }
    }


    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private BpelSaxUtils() { }
}
