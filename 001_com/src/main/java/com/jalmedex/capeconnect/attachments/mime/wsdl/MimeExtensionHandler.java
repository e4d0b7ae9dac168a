package com.jalmedex.capeconnect.attachments.mime.wsdl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.wsdl.DefaultExtensionHandler;
import com.jalmedex.capeconnect.application.metadata.wsdl.ExtensionHandler;
import com.jalmedex.capeconnect.application.metadata.wsdl.ExtensionHandlerRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMimeXml;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.xml.namespace.QName;

/**
 *  WSDL Extension Handler for MIME Binding Extensions - inspects the MIME
 *  extensions bound to the BindingOperation input and output,
 *  extracting the attachment information and constructing the AttachmentInfo
 *  objects.
 */
public class MimeExtensionHandler extends DefaultExtensionHandler 
{
    // WSDL XML Name Space Schema for SOAP with Attachments endpoints
    public static final String URI_WSDL11_MIME = "http://schemas.xmlsoap.org/wsdl/mime/";

    public static final String MESSAGE_TYPE = "mime";

    public static final QName QNAME_MIME_CONTENT = new QName(URI_WSDL11_MIME, "content");

    
    // Logger
    private final static Logger logger =
    	LogControl.getLogger(MimeExtensionHandler.class);

    private final static I18NHelper resources = 
    	I18NHelper.getInstance(MimeExtensionHandler.class);
    
    /**
     *  Handle a MIME extension of a binding operation input or output.
     *
     *@param  def                       -The WSDL definition.
     *@param  anExtensibilityElement    -The extension element.
     *@param  aInputOutputInfo          -The output or input that the extension
     *      should be added to
     *@exception  MetaDataException  Thrown if there is a problem with the MIME bindings
     *@return                        return false if extension type is not supported (and not important - e.g. import elem),
     *      it is upto the caller to throw if important.
     */
    public boolean handleBindingOpInOutExtension(Definition def, ExtensibilityElement anExtensibilityElement,
                InputOutputInfo aInputOutputInfo) throws MetaDataException {
        
    	// Each of the three supported element kinds marks the message type as "mime" and returns
    	// true. Any other element logs a warning and returns false without touching
    	// aInputOutputInfo.
    	if (anExtensibilityElement instanceof MIMEMultipartRelated) {
    		// MIME Multipart element - may contain multiple parts (processing explained below)
    		MIMEMultipartRelated _mimeMultipartRelated = (MIMEMultipartRelated)anExtensibilityElement;
    		List _parts = _mimeMultipartRelated.getMIMEParts();
    		// A missing part list counts as empty, so a multipartRelated with no parts still marks
    		// the message as mime.
    		int _partsize = (_parts == null ? 0 : _parts.size());
    		for (int _partIndex = 0; _partIndex < _partsize; ++_partIndex) {
    			MIMEPart _part = (MIMEPart)_parts.get(_partIndex);
    	    	// Process Extensibility Elements in Body Part - MIME content is handled
    	    	// here, other extensions are passed to their registered handler
	    		List _extElems = _part.getExtensibilityElements();
	    		int _extsSize = (_extElems == null ? 0 : _extElems.size());
	    		for (int i = 0; i < _extsSize; ++i) {
        	        ExtensibilityElement _ext = (ExtensibilityElement)_extElems.get(i);
        	        // Process extension element
        	        if ( QNAME_MIME_CONTENT.equals( _ext.getElementType() ) ) {
        	        	// Process MIME Content - may be multiple body parts
        	    		processMimeContent(_ext, aInputOutputInfo, _partIndex);
        	        } else {
        	        	// delegate to the registered handler, if any
        	        	ExtensionHandler _extHndlr = ExtensionHandlerRegistry.getHandler(_ext);
        	        	if (_extHndlr != null)
        	        		_extHndlr.handleBindingOpInOutExtension(def, _ext, aInputOutputInfo);
        	        }
        	    }
	    	}
    	} else if (anExtensibilityElement instanceof MIMEContent) {
        	
    		// MIME Content element . Note this may be qualified with a partName attribute,
    		// if not then it applies to all parameters (all of Body Parts)
    		// It has a type attribute specified ...
    		
    		// Since there is no part specified, we cannot have multiple args. i.e. Multiple Argument
    		// Infos with the same MIME Part Index are not allowed 
    		int _argsize = (aInputOutputInfo.getArgs().length);
    		// Exactly one argument is required whether or not the content names a part. Zero or
    		// several arguments throw.
    		if (_argsize != 1) {
    			throw new MetaDataException(resources.msg("mimeexthandler.error.conent.singlearg"));
    		}
    		processMimeContent(anExtensibilityElement, aInputOutputInfo, 0);
        } else if (anExtensibilityElement instanceof MIMEMimeXml) {
            // Apply text/xml as the content type
            applyContentType(aInputOutputInfo.getArgs(), null, "text/xml");
        } else { // unknown extension type warning
            logger.warning(resources.msg("mimeexthandler.warn.unsupported.extelem",
            		anExtensibilityElement.getElementType() ));
            return false;
        }
        // Reached only when the element was handled without an exception.
        aInputOutputInfo.setMessageType(MESSAGE_TYPE);
        return true;
    }

    
    // Process MIME Content Element - one or more body part bindings ...
    //   Attribute 'type' should follow media type specifications
    //   Attribute 'part' may be used to designate one or more body parts
    protected void processMimeContent(ExtensibilityElement aMimeContent, InputOutputInfo aInputOutputInfo,
			int aPartIndex) throws MetaDataException {
    		
    	MIMEContent _mimeContent = (MIMEContent)aMimeContent;
    	String _partName = _mimeContent.getPart();
    	String _contentType = _mimeContent.getType();
    	applyContentType(aInputOutputInfo.getArgs(), _partName, _contentType);
    }
    
    /**
     * Only the first argument whose part name matches gets the content type. A null or empty
     * argument array throws, and so does finding no match.
     */
    protected void applyContentType(ArgumentInfo[] args, String partName, String contentType) throws MetaDataException {
    	int argsize = (args == null ? 0 : args.length);
    	if (argsize == 0) throw new MetaDataException(resources.msg("mimeexthandler.no.args.for.content"));
    	for (int i = 0; i < argsize; ++i) {
			ArgumentInfo _argumentInfo = args[i];
			// A single argument with no part name given takes the content type whatever its own
			// part name is.
			if ( partName == null && argsize == 1) {
				// No partName specified and only one argument: apply the
				// Content Type to that argument
			} else {
				if ( !_argumentInfo.getPartName().equals(partName) ) continue;
			}
			if (_argumentInfo.getAttachmentInfo() == null) {
				// bind() runs only when the attachment info is first created. Later content types
				// for the same argument are only appended to its list.
				_argumentInfo.setAttachmentInfo(new MimeAttachmentInfo(contentType));
				_argumentInfo.bind();
			} else {
				// May be multiple content types specified
				args[i].getAttachmentInfo().addContentType(contentType);
			}
			// we found a match, so return
			// not to search more
			return;
		}
    	// Reached only when no argument matched partName.
    	throw new MetaDataException(resources.msg("mimeexthandler.content.not.found", partName));
    }
}
