package com.jalmedex.capeconnect.http.metadata;

import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;

/** Describes HTTP input or output configuration
 * 
 */
public interface HttpInputOutputInfo extends InputOutputInfo 
{
}
