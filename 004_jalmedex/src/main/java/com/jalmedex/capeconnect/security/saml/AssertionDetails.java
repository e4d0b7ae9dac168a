/*
 * Reads one assertion element into plain fields: issue time, issuer, assertion ID, the validity
 * window from a direct Conditions child and the XML signature from a direct Signature child.
 * loadFromDOM must run first, because until then every getter returns null. Dates are parsed by a
 * shared Calendar converter and stored as Dates. Registering AssertionID as a DOM ID lets the
 * signature's references resolve to this element.
 */
package com.jalmedex.capeconnect.security.saml;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.utils.I18NHelper;

import java.util.Calendar;
import java.util.Date;

import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class  AssertionDetails 
{
    /**
     *  Constant <code>logger</code>
     */
    protected final static Logger logger = LogControl.getLogger(AssertionDetails.class );

    /**
     *  Constant <code>resources</code>
     */

    protected final static I18NHelper resources = I18NHelper.getInstance( AssertionDetails.class );

    private String assertionId = null; // assertion identifier
    private String issuer  = null; // assertion issuer
    private Date notBefore = null; // conditions - not before
    private Date notOnOrAfter = null; // conditions - not on or after
    private XMLSignature xmlSignature = null;

    private Date issueInstance = null;

    /**
     * Reads the assertion attributes, its conditions and its signature
     * from the given DOM element.
     *
     * @param theElement the assertion element
     * @throws Exception if the assertion cannot be read or has an unsupported major version
     */
    public void loadFromDOM(Element theElement) throws Exception
    {
        JavaTypeFactory factory = JavaTypeFactory.newInstance();
        // One Calendar converter from the serialization factory parses IssueInstant, NotBefore and
        // NotOnOrAfter, so all three dates share one text format.
        SimpleJavaType calHelper = (SimpleJavaType) factory.getJavaType(Calendar.class  );

        // An absent IssueInstant leaves issueInstance null, and so on for the other optional
        // dates.
        if (theElement.hasAttribute("IssueInstant")) {
            Calendar cal = (Calendar)calHelper.fromString(theElement.getAttributeNS(null, "IssueInstant"), Calendar.class);
            issueInstance = cal.getTime();
        }

        issuer = theElement.getAttributeNS(null, "Issuer");
        assertionId = theElement.getAttributeNS(null, "AssertionID");
        // A signature reference "#<AssertionID>" finds the assertion by its DOM ID.
        if (theElement.hasAttributeNS(null, "AssertionID"))
            theElement.setIdAttributeNS(null, "AssertionID", true);
        // A missing or non-numeric MajorVersion makes parseInt throw NumberFormatException before
        // the version test; only major version 1 passes.
        if (Integer.parseInt(theElement.getAttribute("MajorVersion")) != 1) {
            throw new Exception(resources.msg("saml-interceptor.error.incompatible.version", theElement.getAttribute("MajorVersion")));
        }
        // Only direct children are scanned. If a Conditions or Signature child repeats, the later
        // one overwrites what the earlier one set.
        for (Node n= theElement.getFirstChild(); n != null; n=n.getNextSibling() )
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && "Conditions".equals(n.getLocalName())) {
                // The loop walks n, not theElement, so reusing theElement for the Conditions child
                // does not disturb the iteration.
                theElement = (Element) n;
                if (theElement.hasAttributeNS(null, "NotBefore")) {
                    Calendar notBeforeCal = (Calendar)calHelper.fromString(theElement.getAttributeNS(null, "NotBefore"), Calendar.class);
                    notBefore = notBeforeCal.getTime();
                }
                if (theElement.hasAttributeNS(null, "NotOnOrAfter")) {
                    Calendar notOnOrAfterCal = (Calendar)calHelper.fromString(theElement.getAttributeNS(null, "NotOnOrAfter"), Calendar.class);
                    notOnOrAfter = notOnOrAfterCal.getTime();
                }
            }

            if (n.getNodeType() == Node.ELEMENT_NODE && "Signature".equals(n.getLocalName())) {
                // The null base URI means signature references are resolved only within this
                // document. A malformed Signature element makes the constructor throw.
                xmlSignature = new XMLSignature( (Element)n, null );
            }
        }
    }

    public XMLSignature getXMLSignature()
    {
        return xmlSignature;
    }

    public String getAssertionID()
    {
        return assertionId;
    }


    public String getIssuer()
    {
        return issuer;
    }
 
    /**
     * Null when no Conditions child or no NotBefore attribute was read.
     */
    public Date getNotBefore()
    {
        return notBefore;
    }

    /**
     * Null when no Conditions child or no NotOnOrAfter attribute was read.
     */
    public Date getNotOnOrAfter()
    {
        return notOnOrAfter;
    }



}
