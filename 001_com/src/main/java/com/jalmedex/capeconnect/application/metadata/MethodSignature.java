/*
 * Declares a serializable method identity made of only a name and an argument count.
 */
package com.jalmedex.capeconnect.application.metadata;

import java.io.Serializable;

public interface MethodSignature extends Serializable {
    
    String getMethodName();

    int getArgCount();
    
}
