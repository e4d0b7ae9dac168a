/*
 * Iterates an envelope's child elements, giving each Header or Body its SAAJ type and rejecting
 * any other child.
 */
package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;

	class EnvelopeElementIterator extends SoapElementIterator {
	
		public EnvelopeElementIterator(CCSoapElement parent, Name name) {
			super(parent, name);	
		}
		
			
		/**
		 * Only the Header name's namespace is compared, for both Header and Body; an element
		 * already of the right SOAP type is returned as is, and any other element throws
		 * IllegalStateException.
		 */
		SOAPElement doWrapIfRequired(SOAPElement child) throws IllegalStateException {
			Name headerName = constants.getHeaderName();
			Name bodyName = constants.getBodyName();
			
			String elementLocalName = child.getLocalName();
			
			if (headerName.getURI().equals(child.getNamespaceURI())) {
				
				if (headerName.getLocalName().equals(elementLocalName)) {
					return child instanceof SOAPHeader ? child : 
						new CCSoapHeader((CCSoapElement) child);
				}
				
				else if (bodyName.getLocalName().equals(elementLocalName)) {
					return child instanceof SOAPBody ? child : 
						new CCSoapBody((CCSoapElement) child);
				}
				
			}
			
			throw new IllegalStateException("invalid element '" + 
											child.getElementName() + 
											"' in SOAP Envelope.");
		}
	}
