package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;

/**
 * Applies a wsdl binding style (e.g. wrapper) to make it's new components.
 * This can be used to extend the style support for a binding.
 *
 */
public interface BindingStyleHandler
{
  /**
   * default event handler. apply required actions on the bindingInfo.
   *
   * @param aStyle            the style this handler is bound to.
   * @param aBindingInfo      the BindingInfo for this style.
   * @param aSib              the service info builder.
   * @throws MetaDataException in the event of an error.
   */
  void applyStyle(final String aStyle, final BindingInfo aBindingInfo,
                         final ServiceInfoBuilder aSib) throws MetaDataException;
}
