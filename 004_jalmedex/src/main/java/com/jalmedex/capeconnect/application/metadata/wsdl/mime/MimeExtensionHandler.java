/*
 * Processes a multipart/related MIME binding on a binding operation's input or output. For each
 * MIME part, it passes every extensibility element to the handler that the
 * ExtensionHandlerRegistry returns for it. When that handler is this instance, the element is
 * treated as MIME content and its content type is attached to the arguments whose part name
 * matches. Other handlers update the same InputOutputInfo, using the same logging state.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl.mime;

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
import java.util.Set;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;

public class MimeExtensionHandler extends DefaultExtensionHandler {

    //********************************************************************************
    // Constants
    //********************************************************************************

    public static final String URI_WSDL11_MIME = "http://schemas.xmlsoap.org/wsdl/mime/";
    public static final String MESSAGE_TYPE = "mime";

    //********************************************************************************
    // Logging and Localization
    //********************************************************************************

    private static final Logger logger = LogControl.getLogger(MimeExtensionHandler.class);
    private static final I18NHelper resources = I18NHelper.getInstance(MimeExtensionHandler.class);

    //********************************************************************************
    // ExtensionHandler methods
    //********************************************************************************

    public void handleBindingOpInOutExtension(ExtensibilityElement anExtensibilityElement, InputOutputInfo aInputOutputInfo, Set aLoggingState) throws MetaDataException {
        // Elements other than multipart/related are skipped, and the message type is not set.
        if((anExtensibilityElement instanceof MIMEMultipartRelated) == false) {
            if (logger.isDebugEnabled()) {
                logger.warning(resources.msg("mimeexthandler.warn.unsupported.extelem", anExtensibilityElement.getElementType()));
            }
            return;
        }

        MIMEMultipartRelated _mimeMultipartRelated = (MIMEMultipartRelated) anExtensibilityElement;
        List _parts = _mimeMultipartRelated.getMIMEParts();
        // A null parts list counts as empty, so the message type is still set to mime.
        int _partsize = _parts==null ? 0 : _parts.size();
        for (int _partIndex = 0; _partIndex<_partsize; _partIndex++) {
            MIMEPart _part = (MIMEPart) _parts.get(_partIndex);

            List _extElems = _part.getExtensibilityElements();
            int _extsSize  = _extElems==null ? 0 : _extElems.size();
            for (int i=0; i<_extsSize; i++) {
                ExtensibilityElement _ext = (ExtensibilityElement)_extElems.get(i);
                ExtensionHandler _extHndlr = ExtensionHandlerRegistry.getHandler(_ext, aLoggingState);
                // Elements that the registry maps to this same handler are processed here as MIME
                // content; all others are delegated with the same info and logging state.
                if (_extHndlr!=this) {
                    _extHndlr.handleBindingOpInOutExtension(_ext, aInputOutputInfo, aLoggingState);
                } else {
                    processMimeContent(_ext, aInputOutputInfo, _partIndex);
                }
            }
        }

        // Set after all parts are processed, so mime replaces any message type that a nested
        // handler set, for example dime.
        aInputOutputInfo.setMessageType(MESSAGE_TYPE);
    }

    /**
     * Every argument whose part name equals the content's part receives the content type. The
     * first match creates a MimeAttachmentInfo, and later matches for the same argument append to
     * it. For example, a part declared once with image/gif and once with image/jpeg ends with a
     * content type count of 2.
     */
    protected void processMimeContent(ExtensibilityElement aMimeContent, InputOutputInfo aInputOutputInfo, int aPartIndex) throws MetaDataException {

        MIMEContent _mimeContent = (MIMEContent)aMimeContent;

        String _partName = _mimeContent.getPart();
        String _contentType = _mimeContent.getType();

        ArgumentInfo[] _args = aInputOutputInfo.getArgs();
        int _argsize = _args==null ? 0 : _args.length;
        for (int i=0; i<_argsize; i++) {
            ArgumentInfo _argumentInfo = _args[i];
            if (_argumentInfo.getPartName().equals(_partName)) {
                if(_argumentInfo.getAttachmentInfo()==null) {
                    _argumentInfo.setAttachmentInfo(new MimeAttachmentInfo(_contentType));
                } else {
                    _args[i].getAttachmentInfo().addContentType(_contentType);
                }
            }
        }
    }

}
