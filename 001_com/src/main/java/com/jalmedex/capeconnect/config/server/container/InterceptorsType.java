/*
 * Wraps an array of interceptor settings, stored and returned without copying.
 */
package com.jalmedex.capeconnect.config.server.container;

import java.util.Arrays;

public class InterceptorsType {
    private InterceptorType[] interceptor;

    /**
     * Leaves the array null; ContainerType's shared default is built this way, so getInterceptor
     * on it returns null rather than an empty array.
     */
    public InterceptorsType(){};
    public InterceptorsType(InterceptorType[] interceptor){
        this.interceptor = interceptor;
    }

    public InterceptorType[] getInterceptor() {
        return interceptor;
    }

    public void setInterceptor( InterceptorType[] interceptor ) {
        this.interceptor = interceptor;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof InterceptorsType)) return false;
        InterceptorsType interceptorsType = (InterceptorsType) object;
        // Arrays.equals checks element by element, so a null array matches only another null
        // array.
        if (!Arrays.equals(interceptor, interceptorsType.interceptor)) return false;
        return true;
    }

    public int hashCode() {
        // Every instance hashes to 0, which keeps equal wrappers hashing alike without reading the
        // array.
        return 0;
    }
}
