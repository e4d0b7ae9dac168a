/*
 * Top-level metadata for one service: its WSDL location, its QName and its ports keyed by port
 * name. Operation and QName lookups search the ports and cache each result in operationMap or
 * qnameMap. Misses are cached as well, as sentinel values, so a repeated lookup skips the search.
 * Nothing in this class removes cache entries, so a port added after a lookup does not change the
 * answer for a key that is already cached.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Implementation of ServiceInfo interface
 */
public class ServiceInfoImpl implements ServiceInfo {

    /**
     * The logger and the message bundle are both keyed by the ServiceInfo interface class, which
     * is loaded on first use into serviceInfoClass. That field has no initializer, so the value
     * stored during the first initializer survives and the second initializer reuses it.
     */
    private final static Logger logger = LogControl.getLogger(ServiceInfoImpl.serviceInfoClass == null ? (ServiceInfoImpl.serviceInfoClass = loadClass("com.jalmedex.capeconnect.application.metadata.ServiceInfo")) : ServiceInfoImpl.serviceInfoClass);

    private final static I18NHelper resources = I18NHelper.getInstance(ServiceInfoImpl.serviceInfoClass == null ? (ServiceInfoImpl.serviceInfoClass = loadClass("com.jalmedex.capeconnect.application.metadata.ServiceInfo")) : ServiceInfoImpl.serviceInfoClass);

    private QName name;

    private final Map portMap = CollectionsFactory.createMap(11);

    private final Map operationMap = CollectionsFactory.createMap(11);

    private final Map qnameMap = CollectionsFactory.createMap(11);

    private URL wsdl;

    /**
     * Sentinels stored for misses, so that a null from the map means "not yet looked up"; they are
     * compared by identity and turned back into null before being returned.
     */
    private static final OperationInfo NULL_INFO = new OperationInfoImpl();

    private static final QName NULL_QNAME = new QName("null");


    public ServiceInfoImpl(URL wsdl, QName name) {
        this.wsdl = wsdl;
        this.name = name;
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("create a ServiceInfo for QName:").append(name).toString());
        }
    }

    public URL getWsdlLocation() {
        return wsdl;
    }

    /**
     * A null port or a port with a null name throws IllegalArgumentException with a localized
     * message. A port whose name is already present replaces the earlier one.
     */
    public void addPortInfo(PortInfo portInfo) {
        if (portInfo != null) {
            String name = portInfo.getName();
            if (name != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("adding '").append(name).append("' PortInfo").toString());
                }
                portMap.put(name, portInfo);
            } else {
                throw new IllegalArgumentException(resources.msg("serviceinfo.portinfo.nullname"));
            }
        } else {
            throw new IllegalArgumentException(resources.msg("serviceinfo.portinfo.null"));
        }
    }

    public PortInfo getPortInfo(String portName) {
        return (PortInfo) portMap.get(portName);
    }

    public QName getName() {
        return name;
    }

    public int getPortCount() {
        return portMap.size();
    }

    /**
     * Sums the per-port counts. getBindings collects into a set instead, so the two results can
     * differ if the same binding object is held by more than one port.
     */
    public int getBindingCount() {
        int count = 0;
        Iterator iter = portMap.values().iterator();
        while (iter.hasNext()) {
            count += ((PortInfo) iter.next()).getBindingCount();
        }
        return count;
    }

    public Iterator getPorts() {
        return portMap.values().iterator();
    }

    public String getTargetNamespace() {
        // Requires a non-null service name.
        return name.getNamespaceURI();
    }

    /**
     * The cache key here is the QName itself, while the other overload uses String keys, so the
     * two kinds of entry in operationMap do not collide.
     */
    public OperationInfo findOperation(QName operationName) {
        Object result = operationMap.get(operationName);
        if (result == null) {
            Iterator iter = portMap.values().iterator();
            while (iter.hasNext() && result == null) {
                PortInfo portInfo = (PortInfo) iter.next();
                result = portInfo.findOperation(operationName);
            }
            operationMap.put(operationName, result == null ? NULL_INFO : result);
        }
        return (result == NULL_INFO ? null : (OperationInfo) result);
    }

    public OperationInfo findOperation(QName operationName, String soapAction, boolean soapActionMustMatch) {
        // The key joins the operation name and the SOAP action with "^^". A null action still
        // yields a distinct key, because StringBuffer appends "null".
        String key = new StringBuffer().append(operationName).append("^^").append(soapAction).toString();
        Object result = operationMap.get(key);
        if (result == null) {
            // With no SOAP action, an entry cached by findOperation(QName) is reused. A cached
            // miss there is non-null, so no search runs and null is returned.
            if (soapAction == null) {
                result = operationMap.get(operationName);
            }
            if (result == null) {
                for (Iterator iter = portMap.values().iterator(); iter.hasNext(); ) {
                    PortInfo portInfo = (PortInfo) iter.next();
                    OperationInfo match = portInfo.findOperation(operationName);
                    if (match != null) {
                        // An operation whose SOAP action matches exactly wins and ends the search.
                        // Otherwise, when matching is optional, the first operation found is kept
                        // as a fallback that a later exact match can still replace.
                        if (StringUtils.stringEquals(soapAction, match.getSoapAction())) {
                            result = match;
                            break;
                        } else if (!soapActionMustMatch && result == null) {
                            result = match;
                        }
                    }
                }
                operationMap.put(key, result == null ? NULL_INFO : result);
            }
        }
        return (result == NULL_INFO ? null : (OperationInfo) result);
    }

    /**
     * Maps local names to operation QNames with the same caching scheme, using NULL_QNAME for
     * misses.
     */
    public QName findOperationQName(String aLocalName) {
        Object result = qnameMap.get(aLocalName);
        if (result == null) {
            Iterator iter = portMap.values().iterator();
            while (iter.hasNext() && result == null) {
                PortInfo portInfo = (PortInfo) iter.next();
                result = portInfo.findOperationQName(aLocalName);
            }
            qnameMap.put(aLocalName, result == null ? NULL_QNAME : result);
        }
        return (result == NULL_QNAME ? null : (QName) result);
    }


    public Iterator getBindings() {
        // Builds a new set on each call, so the returned iterator is a snapshot, and a binding
        // held by several ports appears once as far as the set's equality allows.
        Set bindings = CollectionsFactory.createSet(11);
        Iterator iter = portMap.values().iterator();
        while (iter.hasNext()) {
            PortInfo portInfo = (PortInfo) iter.next();
            bindings.addAll(portInfo.getBindingInfos());
        }
        return bindings.iterator();
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it can be
     * thrown from the static field initializers above.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class serviceInfoClass;
}
