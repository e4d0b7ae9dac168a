/*
 * Publishes one shared CCResourceBundle constant, built as a SimpleResourceBundle under the name
 * TwmResourceBundle.
 */
package com.jalmedex.twm;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.utils.resource.SimpleResourceBundle;

public interface TwmResourceBundle {
    static final CCResourceBundle BUNDLE = new SimpleResourceBundle("TwmResourceBundle");
}
