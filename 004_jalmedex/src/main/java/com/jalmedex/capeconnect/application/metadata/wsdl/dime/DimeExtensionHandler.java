/*
 * Maps a DIME message extensibility element found on a binding operation's input or output onto
 * that input or output's metadata. It marks the message type as DIME and stores the element's
 * layout as a property. Any other kind of element is ignored and is reported only when debug
 * logging is enabled.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl.dime;

import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.wsdl.DefaultExtensionHandler;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Set;

import javax.wsdl.extensions.ExtensibilityElement;

public class DimeExtensionHandler extends DefaultExtensionHandler {

    //********************************************************************************
    // Logging and Localization
    //********************************************************************************

    private static final Logger logger = LogControl.getLogger(DimeExtensionHandler.class);
    private static final I18NHelper resources = I18NHelper.getInstance(DimeExtensionHandler.class);

    //********************************************************************************
    // Constants
    //********************************************************************************

    public static final String URI_WSDL11_DIME = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
    public static final String DIME_TYPE = "dime";

    /**
     * Property key under which the DIME layout URI is stored on the InputOutputInfo; code reading
     * the metadata must use this same key to find the layout.
     */
    public static final String PROP_LAYOUT = "_dime_layout_";

    //********************************************************************************
    // ExtensionHandler methods
    //********************************************************************************

    public void handleBindingOpInOutExtension(ExtensibilityElement anExtensibilityElement, InputOutputInfo aInputOutputInfo, Set aLoggingState) throws MetaDataException {
        // Non-DIME elements return early and leave the info untouched; the warning is written only
        // when debug logging is on.
        if((anExtensibilityElement instanceof DimeMessage) == false) {
            if (logger.isDebugEnabled()) {
                logger.warning(resources.msg("dimeexthandler.warn.unsupported.extelem", anExtensibilityElement.getElementType()));
            }
            return;
        }

        DimeMessage _dimeMessage = (DimeMessage)anExtensibilityElement;
        aInputOutputInfo.setMessageType(DIME_TYPE);
        // The value is one of the two layout URIs accepted by DimeMessage.setLayout, or null if
        // the layout was never set on this element.
        aInputOutputInfo.setProperty(PROP_LAYOUT, _dimeMessage.getLayout());
    }
}
