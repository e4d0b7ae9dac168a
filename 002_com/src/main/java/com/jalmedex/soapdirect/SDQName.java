package com.jalmedex.soapdirect;

/**
 * A fully qualified SOAP name.
 *
 * <P>A namespaceUri / local name pair.
 *
 */
public class SDQName
{
    /**
     * Both parts are fixed at construction and may be null; without equals, two instances compare
     * by identity.
     */
    private final String nsUri;
    private final String name;


    public SDQName(String nsUri, String localName)
    {
        this.nsUri = nsUri;
        this.name = localName;
    }


    /**
     *
     * Returns the namespaceUri of the qualified name.
     *
     * @return String the namespaceURI of the qualified name.
     */
    public String getNamespaceUri()
    {
        return nsUri;
    }


    /**
     * Returns the local name of this qualified name.
     *
     * @return String the local name of the qualified name.
     */
    public String getLocalName()
    {
        return name;
    }

}
