/*
 * Holds a WSDL service's location, qualified name and ports keyed by port name, and answers
 * operation lookups by searching those ports. findOperation and findOperationQName ask each port
 * in turn and stop at the first match. Each remembers its answer in its own map, and a miss is
 * stored as a sentinel. addPortInfo clears both maps, so ports can be added before or after
 * lookups. Bindings are gathered from the current ports each time they are asked for.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.DefaultPropertySupport;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Contains information about a service in a WSDL definition.
 * 
 */
class ServiceInfoImpl extends DefaultPropertySupport implements ServiceInfo
{
    private static final Logger logger = LogControl.getLogger(ServiceInfoImpl.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ServiceInfoImpl.class);
    private URL wsdl;

    private QName name;
    /**
     * Keyed by port name, so adding a port whose name is already present replaces the earlier
     * port.
     */
    private final Map portMap = CollectionsFactory.createMap(11);

    private final Map operationMap = CollectionsFactory.createMap(11);
    private final Map qnameMap = CollectionsFactory.createMap(11);
    /**
     * Cached for operation names that no port knows. It is compared by identity and turned back
     * into null, so a repeated miss skips the port scan.
     */
    private static final OperationInfo NULL_INFO = new OperationInfoImpl("(noname)", "nobinding");
    private static final QName NULL_QNAME = new QName("null");

    public ServiceInfoImpl(final URL aWsdlLocation, final QName aServiceName)
    {
        this.wsdl = aWsdlLocation;
        this.name = aServiceName;

        if (logger.isDebugEnabled())
        {
            logger.debug("create a ServiceInfo for QName:"+aServiceName);
        }
    }

    public URL getWsdlLocation()
    {
        return this.wsdl;
    }

    /**
     * Both null checks run before any map is touched, so a rejected port leaves the ports and
     * caches unchanged.
     */
    public void addPortInfo(final PortInfo aPort)
    {
        if (aPort == null)
        {
            throw new IllegalArgumentException(resources.msg("serviceinfo.portinfo.null"));
        }

        final String name = aPort.getName();
        if (name == null)
        {
            throw new IllegalArgumentException(resources.msg("serviceinfo.portinfo.nullname"));
        }

        if(logger.isDebugEnabled())
        {
          logger.debug("adding '"+name+"' PortInfo");
        }

        // The lookup caches are cleared here, so that later lookups also see this port.
        portMap.put(name, aPort);
        operationMap.clear();
        qnameMap.clear();
    }

    public PortInfo getPortInfo(final String aPortName)
    {
        return (PortInfo)portMap.get(aPortName);
    }

    public QName getName()
    {
        return this.name;
    }

    public int getPortCount()
    {
        return portMap.size();
    }

    public int getBindingCount()
    {
        // Counts ports, not distinct bindings: two ports that share one binding count as two.
        return this.getPortCount();
    }

    public Iterator getPorts()
    {
        return portMap.values().iterator();
    }

    public String getTargetNamespace()
    {
        // The namespace comes from the service QName given to the constructor, not from any port.
        return this.name.getNamespaceURI();
    }

    public OperationInfo findOperation(final QName anOperationQName)
    {
        Object result = operationMap.get(anOperationQName);

        if (result == null)
        {
            final Iterator iter = portMap.values().iterator();

            // The loop stops at the first port that answers; if two ports know the same QName,
            // portMap's iteration order decides which result is returned.
            while (iter.hasNext() && result == null)
            {
                final PortInfo aPortInfo = (PortInfo)iter.next();
                // this of course requires that QName's in port/binding info are consistent...
                result = aPortInfo.findOperation(anOperationQName);
            }

            // set a null info to prevent us looking each time.
            operationMap.put(anOperationQName, (result == null) ? NULL_INFO : result);
        }

        // For example, the first call for an unknown QName scans every port, stores NULL_INFO and
        // returns null; a second call finds NULL_INFO, skips the scan and returns null again.
        return result == NULL_INFO ? null : (OperationInfo)result;
    }

    public QName findOperationQName(String aLocalName)
    {
      // Keyed by bare local name, so operations with the same local name in different namespaces
      // resolve to whichever port answers first.
      Object result = qnameMap.get(aLocalName);

      if (result == null)
      {
        final Iterator iter = portMap.values().iterator();

        while (iter.hasNext() && result == null)
        {
          final PortInfo aPortInfo = (PortInfo)iter.next();
          result = aPortInfo.findOperationQName(aLocalName);
        }

        // set a null info to prevent us looking each time.
        qnameMap.put(aLocalName, (result == null) ? NULL_QNAME: result);
      }

      return result == NULL_QNAME ? null : (QName)result;
    }


    public Iterator getBindings()
    {
      // The set drops duplicates by the binding objects' equality, so a binding shared by several
      // ports appears once. Ports without a binding are skipped.
      final Set bindings = CollectionsFactory.createSet(11);

      for(Iterator i = this.portMap.values().iterator(); i.hasNext();)
      {
        final PortInfo portInfo = (PortInfo)i.next();

        if(portInfo.getBindingInfo() != null)
        {
          bindings.add(portInfo.getBindingInfo());
        }
      }

      return bindings.iterator();
    }
}
