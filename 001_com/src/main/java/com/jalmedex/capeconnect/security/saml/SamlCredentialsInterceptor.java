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
 * This class implements a SAAJ SOAP handler that identifies and
 * verifies SAML assertions in a SOAP Header. Following verification of
 * assertions, the principal is set (if available), inside the message context
 * under the key "_c_i_".
 * 
 * Only a <B>RequestHandler</B> is implemented.
 * 
 * Expiry dates on assertions are verified against the current system time.
 * 
 */
public final class SamlCredentialsInterceptor implements Handler 
{
	
	/**
	 * Logger
	 */
	protected static final Logger logger = LogControl.getLogger(SamlCredentialsInterceptor.class);

	/**
	 * I18N usage
	 */
	protected static final I18NHelper resources = I18NHelper.getInstance(SamlCredentialsInterceptor.class);
	
	/**
	 * Property key for the truststore location. This truststore holds a list of
	 * trusted SAML assertion issuers 
	 */
	public static final String PROP_TRUSTSTORE = "truststore";


	/**
	 * Property key for the truststore password
	 */
	public static final String PROP_TRUSTSTORE_PASSWD = "truststore_password";


	/**
	 * Property key to allow anonymous sources. If set, no truststore is
	 * required and the signing certificate is not checked against it.
	 */
	public static final String PROP_ALLOW_ANONYMOUS = "allow_anonymous";

	/**
	 * Property key to allow interceptors to check for signatures. By default it
	 * is true.
	 */
	public static final String PROP_VERIFY_SIGNATURE = "verify_signature";

	/**
	 * Property key for assertion schema namespace. If property is not present,
	 * DEFAULT_ASSERTION_SCHEMA is used.
	 */
	public static final String PROP_ASSERTION_NS = "assertionSchemaNS";

	/**
	 * The default SAML assertion schema namespace.
	 * 
	 */
	private static final String DEFAULT_ASSERTION_SCHEMA = 
			"http://www.oasis-open.org/committees/security/docs/cs-sstc-schema-assertion-01.xsd";
	
	/**
	 * The name of the top level SAML assertion node
	 */
	private static final String ASSERTION_NODE_NAME = "Assertion";

	/**
	 * The name of SAML assertion list node 
	 */
	private static final String ASSERTIONLIST_NODE_NAME = "AssertionList";

	/**
	 * The truststore that holds a list of trusted assertion issuer certificates
	 */
	KeyStore truststore;

	/**
	 * Flag to allow anonymous SAML issuers
	 */
	boolean allowAnonymous = false;

	/**
	 * Flag to check signatures in signed assertions
	 */
	boolean verifySignature = true;
	
	/**
	 * Namespace of the assertions we're processing
	 */
	String assertionSchemaNS;

	/**
	 * Initializes this SAML interceptor. Retrieves the configuration and the
	 * truststore details from the handlerInfo.
	 * 
	 * @param info
	 * 
	 */
	public void init(HandlerInfo info) 
	{
		// Check license, throw exception if not valid
		if(!LicenseManager.getInstance().isEnabled(FeatureSet.SAML_INTERCEPTOR))
		{
			throw new RuntimeException(resources.msg("saml-interceptor.license.invalid"));
		}

		// Initialise Apache XMLSec
		Init.init();

		if (info == null)
			throw new JAXRPCException(resources.msg(
					"saml-interceptor.error.bad_init", this.getClass()
							.getName()));

		// Get handler Configuration
		Map cfg = info.getHandlerConfig();
		String tsloc = (String) cfg.get(PROP_TRUSTSTORE);
		String tsPasswd = (String) cfg.get(PROP_TRUSTSTORE_PASSWD);
		String trustStoreLoc = (String) cfg.get(PROP_TRUSTSTORE);
		String allowAnonVal = (String) cfg.get(PROP_ALLOW_ANONYMOUS);
		String _assertionSchema = (String) cfg.get(PROP_ASSERTION_NS);

		if (_assertionSchema != null)
			this.assertionSchemaNS = _assertionSchema;
		else
			this.assertionSchemaNS = DEFAULT_ASSERTION_SCHEMA;
		
		if (allowAnonVal != null)
			this.allowAnonymous = Boolean.valueOf(allowAnonVal).booleanValue();

		// Check if we should check signatures
		String verifySignatureVal = (String) cfg.get(PROP_VERIFY_SIGNATURE);
		
		if (verifySignatureVal != null)
			this.verifySignature = Boolean.valueOf(verifySignatureVal).booleanValue();

		if (!allowAnonymous && trustStoreLoc == null)
			throw new JAXRPCException(resources.msg(
					"saml-interceptor.error.missing_param", PROP_TRUSTSTORE,
					this.getClass().getName()));

		// Get things up and running
		try 
		{
			if (tsloc != null && tsPasswd != null) 
			{
				truststore = KeyStore.getInstance("JKS");
				FileInputStream tsIn = new FileInputStream(tsloc);
				try
				{
					truststore.load(tsIn, tsPasswd.toCharArray());
				}
				finally
				{
					tsIn.close();
				}
			}
		} 
		catch (Exception e) 
		{
			throw new JAXRPCExceptionImpl(resources.msg("saml-interceptor.error.loading.truststore", e));
		}
	}

	/**
	 * Cleanup method. Invoked by the JAXRPC infrastructure, currently does
	 * nothing.
	 * 
	 */
	public void destroy() 
	{
	}
	
	/**
	 * Gets the headers processed by this interceptor. Returns an empty array.
	 * 
	 * @return QName[] The QNames serviced by this interceptor
	 */
	public javax.xml.namespace.QName[] getHeaders() 
	{
		return new QName[0];
	}

	/**
	 * Called for an inbound SOAP XML Message. Locates a SAML Assertion (or
	 * AssertionList) in the SOAP header, validates it and passes the caller
	 * principal to the message context. A JAXRPCException is thrown if no
	 * assertion is found or the assertion is rejected.
	 * 
	 * @param theMessageContext
	 * @return boolean true
	 */
	public boolean handleRequest(javax.xml.rpc.handler.MessageContext theMessageContext) 
	{
		logger.info(resources.msg("saml-interceptor.info.called"));

		try 
		{
			SOAPMessage soapMessage = ((SOAPMessageContext)theMessageContext).getMessage();
			SOAPPart soapPart = soapMessage.getSOAPPart();
			SOAPEnvelope _envelope = soapPart.getEnvelope();
			SOAPHeader _header = _envelope.getHeader();
			Name _assertionQName = _envelope.createName(ASSERTION_NODE_NAME, "saml", assertionSchemaNS);
			Name _assertionListQName = _envelope.createName(ASSERTIONLIST_NODE_NAME, "saml", assertionSchemaNS);
			Iterator iter1 = _header.getChildElements(_assertionQName);
			Iterator iter2 = _header.getChildElements(_assertionListQName);
			SOAPElement _assertionElement = null;

			// Search header for Assertion nodes
			if (iter1.hasNext())
				_assertionElement = (SOAPElement) iter1.next();
			else 
			{
				if (iter2.hasNext()) 
					_assertionElement = (SOAPElement) iter2.next();
				else 
					throw new JAXRPCException(resources.msg("saml-interceptor.error.assertionnotfound"));
			}

			// Retrieve assertion details as XML Element from SAAJ node
			Element e = (Element) SAAJUtils.getDOMNode(_assertionElement);

			// Load assertion details
			AssertionDetails assertion = new AssertionDetails();
			assertion.loadFromDOM(e);

			// Validate assertion
			if (!validateAssertion(assertion)) 
				throw new JAXRPCException(resources.msg("saml-interceptor.error.assertionrejected"));

			// Pass caller principal back to JAXRPC runtime
			Principal caller = new CallerIdentity(assertion.getIssuer());
			if (caller != null)
				theMessageContext.setProperty("_c_i_", caller);

			return true;
		} 
		catch (Exception e) 
		{
			if (e instanceof JAXRPCException) 
				throw (JAXRPCException) e;
			else 
				throw new JAXRPCExceptionImpl(e);
		}
	}

	/**
	 * At present, is an Identity method, does nothing, returns true.
	 * 
	 * @return boolean true
	 * @param theMessageContext
	 */
	public boolean handleResponse(javax.xml.rpc.handler.MessageContext theMessageContext) 
	{
		return true;
	}

	/**
	 * At present, is an Identity method, does nothing, returns true.
	 * 
	 * @return boolean true
	 * @param theMessageContext
	 */
	public boolean handleFault(javax.xml.rpc.handler.MessageContext theMessageContext) 
	{
		return true;
	}

	/**
	 * Validates an assertion, verifying dates and signatures contained therein.
	 * 
	 * @return boolean result of validation
	 * @param assertion
	 */
	protected boolean validateAssertion(AssertionDetails assertion) throws Exception 
	{
		boolean _valid = true;

		Calendar now = Calendar.getInstance();
		now.setTime(new Date());

		Calendar _expirary = Calendar.getInstance();
		_expirary.setTime(assertion.getNotOnOrAfter());

		Calendar _earliest = Calendar.getInstance();
		_earliest.setTime(assertion.getNotBefore());

		// System time should be between notBefore and notOnOrAfter
		if (now.after(_expirary) || now.before(_earliest)) 
		{
			logger.error(resources.msg("saml-interceptor.error.validity.date"));
			_valid = false;
		}

		// When signatures are verified, the assertion must carry a valid one
		if (verifySignature)
			 _valid &= assertion.getXMLSignature() != null
					&& verifySignature(assertion.getXMLSignature(), assertion.getIssuer());

		return _valid;
	}

	/**
	 * Verify the signature element on a SAML Assertion. This method checks for
	 * a verified/valid certificate, that it hasn't expired and that the issuer
	 * is the signer. Returns true if all checks are ok.
	 * 
	 * @return boolean true if assertion signature valid, false if any of above
	 *         fail.
	 * @param aSig
	 * @param issuer
	 */
	boolean verifySignature(XMLSignature aSig, String issuer) 
	{
		try 
		{
			// Get keyinfo
			KeyInfo ki = aSig.getKeyInfo();

			if ((!allowAnonymous && truststore == null) || ki == null) 
				return false;
			X509Certificate cert = ki.getX509Certificate();
			if (cert == null || !aSig.checkSignatureValue(cert))
				return false;
		
			// This method will throw an exception if the cert is not valid
			// Date wise
			cert.checkValidity();

			// Ensure content in assertion is signed by an issuer with matching 
			// CN
			if (!validateSigner(issuer, cert.getSubjectDN().getName())) 
			{
				logger.error(resources.msg("saml-interceptor.error.assertion.issuer.not.signer"));
				return false;
			}

			if (allowAnonymous) 
				return true;
			else
			{	
				// The issuer of the signing cert MUST be in the truststore
				return checkTrustedSource(cert);
			}
		} 
		catch (XMLSecurityException sigExc) 
		{
			logger.error(resources.msg("saml-interceptor.error.rejected.signature"));
			return false;
		} 
		catch (GeneralSecurityException cexc) 
		{
			logger.error(resources.msg("saml-interceptor.error.rejected.signature", cexc));
			return false;
		}
	}

	/**
	 * Checks if the assertion source cert is from a trusted issuer. Returns
	 * true if a match to certificate is made.
	 * 
	 * @return boolean
	 * @param aCert
	 */
	protected boolean checkTrustedSource(X509Certificate aCert) throws XMLSecurityException, GeneralSecurityException 
	{
		// Check if we have a trusted issuer
		String _iname = aCert.getIssuerDN().getName();
		Enumeration aliases = truststore.aliases();
		while (aliases.hasMoreElements()) 
		{
			String alias = (String) aliases.nextElement();
			if (truststore.isCertificateEntry(alias)) 
			{
				Certificate cacert = truststore.getCertificate(alias);
				if (cacert instanceof X509Certificate) 
				{
					String dnCA = ((X509Certificate) cacert).getSubjectDN().getName();
					if (_iname.equals(dnCA)) 
					{
						// Verify the public key, i.e. the CA cert subject is
						// the signer
						aCert.verify(cacert.getPublicKey());

						// Verify dates on the CA cert
						((X509Certificate) cacert).checkValidity();

						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check that the signing cert belongs to an assertion's issuer.
	 * 
	 * @return boolean
	 * @param aIssuer
	 * @param aCertDN
	 */
	private boolean validateSigner(String aIssuer, String aCertDN) 
	{
		String certCN = null;
		if (aCertDN != null) 
		{
			int startIndex = aCertDN.indexOf("CN=");
			if (startIndex >= 0) 
			{
				int endIndex = aCertDN.indexOf(",", startIndex);
				if (endIndex >= 0) 
					certCN = aCertDN.substring(startIndex + 3, endIndex);
				else
					certCN = aCertDN.substring(startIndex + 3);
			}
		}

		return (certCN != null && certCN.equalsIgnoreCase(aIssuer));
	}
}
