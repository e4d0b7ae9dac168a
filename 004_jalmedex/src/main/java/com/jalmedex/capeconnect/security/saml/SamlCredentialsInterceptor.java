package com.jalmedex.capeconnect.security.saml;

import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.io.FileInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Element;

/**
 *  Interceptor for extracting a SOAP message's security credentials from a
 * <code>&lt;Assertion&gt;</code> or <code>&lt;AssertionList&gt;</code>
 * element contained within the SOAP Header.  It creates a
 * {@link com.jalmedex.capeconnect.security.principal.CallerIdentity}
 * object which is stored as a property of the Web Service's request MessageContext.
 * 
 */
public final class SamlCredentialsInterceptor implements Handler
{

    /**
     *  Constant <code>logger</code>
     */

    protected final static Logger logger = LogControl.getLogger(SamlCredentialsInterceptor.samlCredentialsInterceptorClass == null ? ( SamlCredentialsInterceptor.samlCredentialsInterceptorClass = classForName( "com.jalmedex.capeconnect.security.saml.SamlCredentialsInterceptor" ) ) : SamlCredentialsInterceptor.samlCredentialsInterceptorClass  );


    protected final static I18NHelper resources = I18NHelper.getInstance( SamlCredentialsInterceptor.samlCredentialsInterceptorClass == null ? ( SamlCredentialsInterceptor.samlCredentialsInterceptorClass = classForName( "com.jalmedex.capeconnect.security.saml.SamlCredentialsInterceptor" ) ) : SamlCredentialsInterceptor.samlCredentialsInterceptorClass  );

    /**
     * Handler configuration parameter defining the location of the JKS
     * trusted certificate store (truststore)
     */
    public static final String PROP_TRUSTSTORE="trustsore";

    /** Constant <code>PROP_TRUSTSTORE_PASSWD="truststore_password"</code> */
    public static final String PROP_TRUSTSTORE_PASSWD="truststore_password";

    /** Constant <code>PROP_ALLOW_ANONYMOUS="allow_anonymous"</code> */
    public static final String PROP_ALLOW_ANONYMOUS="allow_anonymous";

    /** Constant <code>PROP_VERIFY_SIGNATURE="verify_signature"</code> */
    public static final String PROP_VERIFY_SIGNATURE="verify_signature";

    /** Constant <code>PROP_ASSERTION_NS="assertionSchemaNS"</code> */
    public static final String PROP_ASSERTION_NS="assertionSchemaNS";

    /**
     * Default SAML Assertion schema
     */
    private static final String DEFAULT_ASSERTION_SCHEMA = "http://www.oasis-open.org/committees/security/docs/cs-sstc-schema-assertion-01.xsd";

    /**
     * Name of the SAML assertion node
     */
    private static final String ASSERTION_NODE_NAME="Assertion";

    /**
     * Name of the SAML assertion list node
     */
    private static final String ASSERTIONLIST_NODE_NAME="AssertionList";

    /**
     * JKS store containing all trusted certificates.
     */
    KeyStore truststore;

    /**
     * set to true if we allow anonymous SAML assertions
     */

    boolean allowAnonymous = false;

    /**
     * set to true if we are not to verify the signature
     */

    boolean verifySignature = true;

    /**
     * Defines the SAML assertion schema to scan for.
     */

    String assertionSchemaNS;

    /**
     *  This implementation ensures that the license features include
     * SAML interception.  If not, the server initialization is aborted.
     *
     * @param info
     */
    public void init(HandlerInfo info)
    {
		if (!LicenseManager.getInstance().isEnabled( FeatureSet.SAML_INTERCEPTOR)) {
	 	    throw new RuntimeException( resources.msg("saml-interceptor.license.invalid") );
		}
        Init.init();

        if (info == null)
        {
            throw new JAXRPCException(resources.msg("saml-interceptor.error.bad_init", getClass().getName()));
        }

        Map cfg = info.getHandlerConfig();
        String tsloc = (String)cfg.get(PROP_TRUSTSTORE);
        String tsPasswd = (String)cfg.get(PROP_TRUSTSTORE_PASSWD);

        String trustStoreLoc = (String)cfg.get(PROP_TRUSTSTORE);
        String allowAnonVal = (String)cfg.get(PROP_ALLOW_ANONYMOUS);
        String _assertionSchema = (String)cfg.get(PROP_ASSERTION_NS);
        if (_assertionSchema != null)
        {
            assertionSchemaNS=_assertionSchema;
        }
        else
        {
            assertionSchemaNS=DEFAULT_ASSERTION_SCHEMA;
        }
        
        if (allowAnonVal != null) {
            allowAnonymous=Boolean.valueOf(allowAnonVal).booleanValue();
        }
        String verifySignatureVal = (String)cfg.get(PROP_VERIFY_SIGNATURE);
        if (verifySignatureVal != null)
        {
            verifySignature=Boolean.valueOf(verifySignatureVal).booleanValue();
        }

        if ( !allowAnonymous && (trustStoreLoc == null) )
        {
            throw new JAXRPCException(resources.msg("saml-interceptor.error.missing_param", PROP_TRUSTSTORE, getClass().getName()));
        }

        try
        {
            if ((tsloc != null) && (tsPasswd != null) )
            {
                truststore = KeyStore.getInstance("JKS");
                FileInputStream tsin = new FileInputStream(tsloc);
                try
                {
                    truststore.load(tsin, tsPasswd.toCharArray());
                }
                finally
                {
                    tsin.close();
                }
            }
        }
        catch(Exception e)
        {
            throw new JAXRPCExceptionImpl(resources.msg("saml-interceptor.error.loading.truststore", e));
        }
    }

    /**
     *  This implementation doesn't do anything
     */
    public void destroy() { }

    /**
     *  This implementation only ever returns an empty Array
     *
     * @return QName[0]
     */
    public QName[] getHeaders()
    {
        return new QName[0];
    }

    /**
     *  The `request' side of this handler extracts from the SOAP Header an
     * <code>&lt;Assertion&gt;</code> or <code>&lt;AssertionList&gt;</code>
     * element.  Thereafter, this element is extracted and parsed in order
     * to extract the principal data associated with the identity.
     *
     * @param theMessageContext
     * @return
     */
    public boolean handleRequest(MessageContext theMessageContext)
    {
        logger.info(resources.msg("saml-interceptor.info.called"));

        try {

            SOAPMessage soapMessage = ((SOAPMessageContext)theMessageContext).getMessage();
            SOAPPart soapPart = soapMessage.getSOAPPart();

            SOAPEnvelope _envelope = soapPart.getEnvelope();
            SOAPHeader _header = _envelope.getHeader();
            Name _assertionQName = _envelope.createName(ASSERTION_NODE_NAME,
                                                       "saml",
                                                       assertionSchemaNS);
            Name _assertionListQName = _envelope.createName(ASSERTIONLIST_NODE_NAME,
                                                       "saml",
                                                       assertionSchemaNS);

            // get the assertion, falling back to the assertion list
            SOAPElement _assertionElement = null;
            Iterator iter1 = _header.getChildElements(_assertionQName);
            Iterator iter2 = _header.getChildElements(_assertionListQName);
            if (iter1.hasNext())
            {
                _assertionElement = (SOAPElement)iter1.next();
            }
            else if(iter2.hasNext())
            {
                _assertionElement = (SOAPElement)iter2.next();
            }
            else
            {
                throw new JAXRPCException(resources.msg("saml-interceptor.error.assertionnotfound"));
            }

            Element e = (Element)SAAJUtils.getDOMNode(_assertionElement);

            AssertionDetails assertion = new AssertionDetails();
            assertion.loadFromDOM(e);
            if (!validateAssertion(assertion)) {
                throw new JAXRPCException(resources.msg("saml-interceptor.error.assertionrejected"));
            }

            Principal caller = new CallerIdentity(assertion.getIssuer());
            if (caller != null) {
                theMessageContext.setProperty("_c_i_", caller);
            }
            return true;
        } catch (Exception e) {
            if( e instanceof JAXRPCException)
            {
                throw (JAXRPCException)e;
            }
            else
            {
                throw new JAXRPCExceptionImpl(e);
            }
        }
    }

    /**
     *  This implementation returns true
     *
     * @param theMessageContext
     * @return
     */
    public boolean handleResponse(MessageContext theMessageContext)
    {
        return true;
    }

    /**
     *  This implementation returns true
     *
     * @param theMessageContext
     * @return
     */
    public boolean handleFault(MessageContext theMessageContext)
    {
        return true;
    }

    /**
     * Performs any SAML assertion validity checks.
     *
     * @param assertion the Assertion descriptor as extracted from the SOAP message.
     * @return <code>true</code> if the assertion is valid.
     * @throws Exception if an error occurs
     */
    protected boolean validateAssertion(AssertionDetails assertion) throws Exception
    {
        
        boolean _valid=true;

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar _expirary = Calendar.getInstance();
        _expirary.setTime(assertion.getNotOnOrAfter());

        Calendar _earliest = Calendar.getInstance();
        _earliest.setTime(assertion.getNotBefore());

        // expired or not yet valid
        if (now.after(_expirary) || now.before(_earliest))
        {
            logger.error(resources.msg("saml-interceptor.error.validity.date"));
            _valid=false;
        }

        if (_valid && verifySignature) {
            _valid= assertion.getXMLSignature() != null
                    && verifySignature(assertion.getXMLSignature(), assertion.getIssuer());
        }

        return _valid;
    }

    /**
     * Verify the XML signature, validating it via the truststore's certificates.
     *
     * @param aSig a {@link org.apache.xml.security.signature.XMLSignature} object.
     * @param issuer a {@link java.lang.String} object.
     * @return a boolean.
     */
    boolean verifySignature (XMLSignature aSig, String issuer) {

        boolean _verified = true;

        try {
            KeyInfo ki = aSig.getKeyInfo();
            if ((truststore == null) || (ki == null)) {
                return false;
            }

            X509Certificate cert = ki.getX509Certificate();

            if (cert == null) {
                return false;
            }

            if (!aSig.checkSignatureValue(cert.getPublicKey())) {
                return false;
            }


            cert.checkValidity();

            // pass the certificate and the issuer to make sure that
            // the two match up.

            if ( ! validateSigner(issuer, cert.getSubjectDN().getName()) ) {
                logger.error(resources.msg("saml-interceptor.error.assertion.issuer.not.signer"));
                return false;
            }

            // !! if we allow anonymous (self signed) certificates.. then we're done!
            if (allowAnonymous) {
                return true;
            }

            // Is the siginature from a trusted source.. ?
            if (! checkTrustedSource(cert)) {
                return false;
            }
       }
       catch (XMLSecurityException xse)
       {
            logger.error(resources.msg("saml-interceptor.error.rejected.signature"));
            _verified=false;
       } 
       catch (GeneralSecurityException gse) 
       {
            logger.error(resources.msg("saml-interceptor.error.rejected.signature", gse));
            _verified=false;
       }
       return _verified;

    }

    /**
     * Checks whether the certificate was issued and signed by a certificate
     * held in the truststore.
     *
     * @param aCert a {@link java.security.cert.X509Certificate} object.
     * @return a boolean.
     * @throws org.apache.xml.security.exceptions.XMLSecurityException if any.
     * @throws java.security.GeneralSecurityException if any.
     */
    protected boolean checkTrustedSource(X509Certificate aCert) throws XMLSecurityException, GeneralSecurityException {
        String _iname = aCert.getIssuerDN().getName();
    
        Enumeration aliases = truststore.aliases();
    
        while (aliases.hasMoreElements()) {
            String alias = (String)aliases.nextElement();
            if (truststore.isCertificateEntry(alias)) {
                Certificate cacert = truststore.getCertificate(alias);

                // match the issuer DN against the trusted certificate's subject
                if (cacert instanceof X509Certificate) {
                    if ( _iname.equals(((X509Certificate)cacert).getSubjectDN().getName()) ) {
                        aCert.verify(cacert.getPublicKey());
                        ((X509Certificate)cacert).checkValidity();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Checks that the issuer within the SAML Assertion
     * is the signer of the document
     */
    private boolean validateSigner(String aIssuer, String aCertDN)
    {
        // Extract the CN from the DN, which is expected to
        // look like: "CN=xxx,OU=yyy,O=zzz"
        String certCN=null;
        if (aCertDN!=null)
        {
            int startIndex = aCertDN.indexOf("CN=");
            if (startIndex>=0)
            {
                int endIndex = aCertDN.indexOf(",", startIndex);
                if (endIndex>=0)
                {
                    certCN = aCertDN.substring(startIndex+3, endIndex);
                }
                else
                {
                    certCN = aCertDN.substring(startIndex+3);
                }
            }
        }

        // Compare ignoring case
        return certCN != null && certCN.equalsIgnoreCase(aIssuer);
    }



    static Class samlCredentialsInterceptorClass;

    static Class classForName( String className )
    {
        try
        {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
