package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.impl.PortInfoImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapBindingInfo;

import javax.xml.namespace.QName;

/**
 * Soap specific implementation of {@link PortInfoImpl}.
 */
public class SoapPortInfoImpl
        extends PortInfoImpl
{

    /**
     * Every port built here carries the WSDL SOAP binding namespace, the same string
     * WrapperBindingStyleHandler compares before converting operations.
     */
    public SoapPortInfoImpl(String aName)
    {
        super(aName, "http://schemas.xmlsoap.org/wsdl/soap/");
    }


    /**
     * Return the operation info for the name of the element in the soap body
     * which corresponds to the operation call.
     *
     * @param aMethodQName the element name.
     * @return the operation info or <code>null</code>
     * if there is no operation corresponding to this element name.
     */
    public OperationInfo findOperation(QName aMethodQName) {
        OperationInfo _result = null;

        BindingInfo _binding = getBindingInfo();
        if (_binding == null)
        {
            return null;
        }

        // A resolved binding that is not a SoapBindingInfo gives null, as an unresolved binding
        // does, so callers cannot tell the two cases apart.
        if (_binding instanceof SoapBindingInfo)
        {
            _result = ((SoapBindingInfo) _binding).getOperationByElementName(aMethodQName);
        }
        return _result;
    }

    /**
     * Do a reverse lookup by local name on the soap binding info.
     *
     * @param aLocalName the local name of the operation.
     *
     * @return the QName of the operation, from knowledge of the binding info.  If the
     * binding has not been resolved yet, or the operation is not in the binding
     * then the result will be null.
     *
     * @see SoapBindingInfo#getQNameByLocalName(String) to delegate to.
     */
    public QName findOperationQName(String aLocalName)
    {
        QName _result = null;

        BindingInfo _binding = getBindingInfo();
        if (_binding == null)
        {
            return null;
        }

        // Same rule as findOperation: only a SoapBindingInfo can answer.
        if (_binding instanceof SoapBindingInfo)
        {
            _result = ((SoapBindingInfo) _binding).getQNameByLocalName(aLocalName);
        }

        return _result;
    }
}
