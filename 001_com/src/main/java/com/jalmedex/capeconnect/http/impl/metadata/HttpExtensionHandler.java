package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.DefaultExtensionHandler;
import com.jalmedex.capeconnect.http.metadata.HttpBindingInfo;
import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpMethod;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.som.SchemaManager;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.http.HTTPOperation;
import javax.wsdl.extensions.http.HTTPUrlEncoded;
import javax.wsdl.extensions.http.HTTPUrlReplacement;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMimeXml;

public class HttpExtensionHandler extends DefaultExtensionHandler {

    private final static I18NHelper resources = I18NHelper.getInstance(HttpExtensionHandler.class);
    private final static Logger logger = LogControl.getLogger(HttpExtensionHandler.class);
    /**
     * One stateless provider is shared by every handler instance.
     */
    private final static BindingTypeProvider provider = new HttpBindingTypeProvider();

    /**
     * If a sub-class implements this method to return a non null value then this <code>BindingTypeProvider</code>
     * will be used to create a <code>PortInfo</code> object when a corresponding <code>Binding</code>
     * element is encountered whilst reading the WSDL.
     * @see javax.wsdl.extensions.ExtensibilityElement
     * @see com.jalmedex.capeconnect.application.metadata.BindingInfo
     * @see com.jalmedex.capeconnect.application.metadata.PortInfo
     */
    public BindingTypeProvider getBindingTypeProvider() {
        return provider;
    }

    /**
     * This method will be called when the meta-data reader encounters
     * an <em>http:binding</em> element within a WSDL document.  when the meta-data reader
     * encounters an HTTP binding extension element, the element will be passed in as the
     * second argument to this method, along with the current <code>Binding</code>
     * element that is being processed and the <code>BindingInfo</code> object that
     * has been created for additional details.
     *
     * @param binding
     * @param aBindingExtElem
     * @param aBindingInfo
     * @return true is the extension element was handled by this handler
     * @see javax.wsdl.Binding
     * @see javax.wsdl.extensions.ExtensibilityElement
     * @see com.jalmedex.capeconnect.application.metadata.BindingInfo
     */
    public boolean handleBindingExtension(
            Binding binding,
            ExtensibilityElement aBindingExtElem,
            SchemaManager schemaManager, BindingInfo aBindingInfo)
            throws MetaDataException {
        // A false return leaves non-HTTP elements, or non-HTTP binding info, unhandled.
        if (!(aBindingExtElem instanceof HTTPBinding) || !(aBindingInfo instanceof HttpBindingInfo)) {
            return false;
        }

        // set the HTTP verb
        HTTPBinding httpBinding = (HTTPBinding) aBindingExtElem;
        HttpBindingInfo httpBindingInfo = (HttpBindingInfo) aBindingInfo;

        HttpMethod verb;
        String rawVerb = httpBinding.getVerb();
        try {
            // A missing verb attribute defaults to GET. An unknown verb is reported as a
            // MetaDataException instead of escaping as IllegalArgumentException.
            verb = (rawVerb == null) ? HttpMethod.GET : HttpMethod.fromString(rawVerb);
        } catch (IllegalArgumentException e) {
            throw new MetaDataException(resources.msg("httpexthandler.invalid.verb", rawVerb));
        }
        httpBindingInfo.setVerb(verb);
        return true;
    }

    /**
     * This method will be called when the meta-data reader encounters
     * an extension element within an <em>operation</em> element that is
     * not an input or output.  The parameters to this method allow an implementation
     * to examine the extension element and take whatever action is appropriate.
     *
     * @param bindingOp
     * @param aBindingOpExtElem
     * @param opInfo The corresponding OperationInfo, if any.
     * @param bindingTextInfo
     * @return true if the binding operation extension element was handled, false otherwise.
     * @see javax.wsdl.BindingOperation
     * @see javax.wsdl.extensions.ExtensibilityElement
     * @see com.jalmedex.capeconnect.application.metadata.BindingInfo
     * @see com.jalmedex.capeconnect.application.metadata.OperationInfo
     */
    public boolean handleBindingOperationExtension(
            BindingOperation bindingOp,
            ExtensibilityElement aBindingOpExtElem,
            OperationInfo opInfo, BindingInfo bindingTextInfo)
            throws MetaDataException {
        if (!(aBindingOpExtElem instanceof HTTPOperation) || !(opInfo instanceof HttpOperationInfo)) {
            return false;
        }

        HTTPOperation httpOp = (HTTPOperation) aBindingOpExtElem;

        String location = httpOp.getLocationURI();
        // An operation without a location cannot be matched against requests. The error names the
        // binding, not the operation.
        if (StringUtils.isNullOrEmpty(location, true)) {
            throw new MetaDataException(resources.msg("httpexthandler.missing.op.location",
                                                      bindingTextInfo.getName()));
        }

        HttpOperationInfo httpOpInfo = (HttpOperationInfo) opInfo;

        httpOpInfo.setLocation(location);

        return true;

    }

    /**
     * This method will be called when the meta-data reader encounters
     * an extension element within an <em>operation/input</em> or <em>operation/output</em>
     * element.  On being called, the current <code>Definition</code> is passed in as the first
     * argument, the extension element as the second. The third argument
     * is the <code>InputOutputInfo</code> object associated with this Input/output.
     *
     * @param def                  The WSDL <code>Definition</code> object currently
     *                             being processed.
     * @param anExtensibilityElement
     * @param aInputOutputInfo     The current input/output text info object.
     * @return true if the binding op in out extension element was handled, false otherwise.
     * @throws MetaDataException
     * @see javax.wsdl.BindingInput
     * @see javax.wsdl.BindingOutput
     * @see javax.wsdl.extensions.ExtensibilityElement
     * @see javax.wsdl.Definition
     */
    public boolean handleBindingOpInOutExtension(Definition def,
                                                 ExtensibilityElement anExtensibilityElement,
                                                 InputOutputInfo aInputOutputInfo) throws MetaDataException {
        // Only HTTP input/output infos are examined; anything else is reported as unhandled.
        if (!(aInputOutputInfo instanceof HttpInputOutputInfo)) {
            return false;
        }

        boolean handled = false;
        HttpInputOutputInfo httpIO = (HttpInputOutputInfo) aInputOutputInfo;

        // URL encoding and URL replacement are only legal on inputs. The cast relies on the
        // provider creating HttpInputInfoImpl for every input.
        if (anExtensibilityElement instanceof HTTPUrlEncoded) {
            if (!httpIO.isInput()) {
                throw new MetaDataException(resources.msg("httpexthandler.binding.output.urlencoded"));
            }
            ((HttpInputInfoImpl) httpIO).addContentType("urlencoded");
            handled = true;
        } else if (anExtensibilityElement instanceof HTTPUrlReplacement) {
            if (!httpIO.isInput()) {
                throw new MetaDataException(resources.msg("httpexthandler.binding.output.urlreplacement"));
            }
            ((HttpInputInfoImpl) httpIO).addContentType("urlreplacement");
            handled = true;
        } else if (anExtensibilityElement instanceof MIMEContent) {
            // mime:content on an output is left unhandled. On an input, its MIME type string is
            // recorded as a content type.
            if (!httpIO.isInput()) {
                return false;
            }
            MIMEContent content = (MIMEContent) anExtensibilityElement;
            ((HttpInputInfoImpl) httpIO).addContentType(content.getType());
            handled = true;
        } else if (anExtensibilityElement instanceof MIMEMimeXml) {
            MIMEMimeXml content = (MIMEMimeXml) anExtensibilityElement;
            // mime:mimeXml is rejected on inputs and left unhandled on outputs.
            if (httpIO.isInput()) {
                throw new MetaDataException(resources.msg("httpexthandler.binding.io.inmimexml", content.getPart()));
            } else {
                return false;
            }
        }

        // An unrecognised element on an input only logs a warning. Arguments are still checked and
        // bound below, and false is returned.
        if (!handled && aInputOutputInfo.isInput()) {
            logger.warning(resources.msg("httpexthandler.binding.arg.type", anExtensibilityElement.getElementType()));
        }

        // Every call for an input checks and binds all of its arguments again, so an input with
        // several extension elements binds them more than once.
        if (aInputOutputInfo.isInput()) {
            // binding arguments for http operations; element-based parts are rejected
            ArgumentInfo[] args = aInputOutputInfo.getArgs();
            for (int i = 0; i < args.length; i++) {
                ArgumentInfo arg = args[i];
                // Only type-based parts are allowed. A single part with an element name fails the
                // whole input.
                if (arg.getElementName() != null) {
                    throw new MetaDataException(resources.msg("httpexthandler.binding.io.element", arg.getPartName()));
                }
                arg.bind();
            }
        }

        return handled;
    }

    /**
     * This method will be called when the meta data reader encounters
     * a WSDL <code>&lt;port&gt;</code> element in the WSDL.  If this is successful
     * it will return a <code>PortInfo</code> that holds the detailed meta-data
     * for the port.
     *
     * @param site
     * @param anExtensibilitElement
     * @return the port info, if successful, null otherwise.
     * @see com.jalmedex.capeconnect.application.metadata.PortInfo
     */
    public PortInfo handlePortExtension(Port site, ExtensibilityElement anExtensibilitElement) {
        if (!(anExtensibilitElement instanceof HTTPAddress)) {
            return null;
        }
        HTTPAddress httpAddress = (HTTPAddress) anExtensibilitElement;
        // Goes through getBindingTypeProvider() so that a subclass override also shapes the port.
        // The port name comes from the WSDL port and the endpoint from http:address.
        PortInfo portInfo = getBindingTypeProvider().createPortInfo(site.getName());
        portInfo.setEndpoint(httpAddress.getLocationURI());
        return portInfo;
    }

}
