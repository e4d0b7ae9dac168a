package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Implementation of BindingInfo.
 *
 * @see com.jalmedex.capeconnect.application.metadata.BindingInfo
 */

public class BindingInfoImpl implements BindingInfo {

    /**
     * The message resources are keyed by the BindingInfo interface, resolved once through the
     * static bindingInfoClass. That field is declared further down with no initializer, so the
     * value stored here during static initialization is kept.
     */
    private static final I18NHelper resources =
    I18NHelper.getInstance(
        (BindingInfoImpl.bindingInfoClass == null)
            ? (bindingInfoClass = classForName(
                "com.jalmedex.capeconnect.application.metadata.BindingInfo"))
            : BindingInfoImpl.bindingInfoClass);

    /**
     * The port info this is an implementation of
     */
    private PortInfo portInfo;

    /**
     * Each operation is stored under two keys: its dispatch name and its operation QName.
     */
    private final Map operationsMap = CollectionsFactory.createMap(11);
    private final Map localNameToQnameMap = CollectionsFactory.createMap(11);;
    private final List operations = new ArrayList(8);

    private String name; 

    private Style defaultStyle;

    /**
     * SOAP over HTTP is the default; setTransportURI restores it when passed null.
     */
    private String transportURI = "http://schemas.xmlsoap.org/soap/http";

    private String interfaceName;

    private ServiceInfo serviceInfo;

    /**
     * Constructor
     */
    public BindingInfoImpl(String name, String interfaceName) {
        this.name = name;
        this.interfaceName = interfaceName;
    }

    public PortInfo getPortInfo() {
        return portInfo;
    }

    public void setPortInfo(PortInfo portInfo) {
        this.portInfo = portInfo;
    }

    public void addOperation(OperationInfo operation) throws MetaDataException {
        if (operation != null) {
            // The back-reference and list entry are added before any input checks. An operation
            // without input is therefore listed, but it cannot be found by name.
            operation.setBindingInfo(this);
            operations.add(operation);
            String operationName = operation.getName();
            
            InputOutputInfo input = operation.getInput();
            if (input != null) {
                // The operation QName is built from the input namespace plus the operation name.
                QName operationQName = new QName(input.getNamespace(), operationName);
                QName name;
                if (operation.getStyle() == Style.RPC) {
                    name = operationQName;
                } else {
                    // document
                    ArgumentInfo[] args = input.getArgs();
                    // Document style dispatches on the body element. No parts gives the shared
                    // no-args QName, one part gives that part's XML name, and more parts throw.
                    // When that exception is thrown, the operation is already in the operations
                    // list.
                    if (args.length == 0) {
                        name = createNoArgsDocumentQName();
                    } else if (args.length == 1) {
                        name = args[0].getXmlName();
                    } else {
                        throw new MetaDataException(resources.msg("binding.error.too_many_doc_parts", new Integer(args.length), operation.getName(), (serviceInfo != null) ? serviceInfo.getTargetNamespace() : "<UNKNOWN>"));
                    }
                }
                // For RPC both puts use the same key. A later operation with an equal key replaces
                // the earlier one.
                operationsMap.put(name, operation);
                operationsMap.put(operationQName, operation);
                // A local-name lookup yields the operation QName, not the document element name.
                localNameToQnameMap.put(operationName, operationQName);
            }
        }
    }

    private QName createNoArgsDocumentQName() {
        // On the client side we have to give a QName to use for the 
        // body block (think RPC-like document operation without a WSDL 
        // query string param (fooBar()) However server side we don't need 
        // one as the body sponge can manage with a name of null as it's 
        // just peeking the top level of XML
        // So.. when unmarshalling we use the XML qname but marshalling we 
        // need this default one
        return BindingInfo.QNAME_NO_ARGS;
    }           


    public OperationInfo getOperationByElementName(QName elementName) {
        OperationInfo opInfo = (OperationInfo) operationsMap.get(elementName);
        
        /**
         * a check to support a user specifying a WSDL with "" as the namespaceURI
         * and someone not specifying the namespaceURI (which is the same as null)
         */
        if (opInfo == null) {
            // A null namespace and "" are treated as the same. A hit is stored under the requested
            // key, so repeat lookups succeed directly.
            if (elementName.getNamespaceURI() == null) {
                QName alternateQName = new QName("", elementName.getLocalPart());
                opInfo = (OperationInfo) operationsMap.get(alternateQName);
                if (opInfo != null) {
                    operationsMap.put(elementName, opInfo);
                }
            } else if ("".equals(elementName.getNamespaceURI())) {
                QName alternateQName = new QName(null, elementName.getLocalPart());
                opInfo = (OperationInfo) operationsMap.get(alternateQName);
                if (opInfo != null) {
                    operationsMap.put(elementName, opInfo);
                }
            }
        }        
        return opInfo;
    }

    public QName getQNameByLocalName(String aLocalName) {
        return (QName) this.localNameToQnameMap.get(aLocalName);
    }

    public Iterator getOperations() {
        return this.operations.iterator();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Style getDefaultStyle() {
        // An unset style reads as DOCUMENT.
        return (this.defaultStyle == null)
            ? Style.DOCUMENT 
            : this.defaultStyle;
    }

    public void setDefaultStyle(Style aDefaultStyle) {
        this.defaultStyle = aDefaultStyle;
    }

    public String getTransportURI() {
        return transportURI;
    }

    public void setTransportURI(String transportURI) {
        this.transportURI =
            transportURI == null ? "http://schemas.xmlsoap.org/soap/http" : transportURI;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String intfName) {
        this.interfaceName = intfName;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * <p>
     * Proxy method to the static method {@link java.lang.Class#forName(String)}.
     * </p>
     *
     * @param className name of class to retrieve.
     * @return Class with the given name.
     *
     * @throws NoClassDefFoundError when no class with the given name was found.
     */
    static Class classForName(
        final String className)
        {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so it can escape the static initializer
            // above.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class bindingInfoClass;

}
