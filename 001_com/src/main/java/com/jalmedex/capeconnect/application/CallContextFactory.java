package com.jalmedex.capeconnect.application;

import com.jalmedex.utils.ClassUtils;

import java.lang.reflect.Method;

/**
 * Hands out the <code>CallContext</code> bound to the current thread and
 * creates new ones through a <code>CallContextProvider</code>.
 * <p>
 * The provider class is named by the system property
 * <code>com.jalmedex.capeconnect.application.CallContextProvider</code>;
 * without it the default implementation is used.
 */
public final class CallContextFactory {

    private static final String DEFAULT_PROVIDER = "com.jalmedex.capeconnect.application.impl.CallContextProviderImpl";

    private static final ThreadLocal currentContext = new ThreadLocal();

    private static CallContextProvider provider;

    private CallContextFactory() {
    }

    /**
     * Creates a new, empty call context. It is not bound to the current thread.
     */
    public static CallContext createCallContext() {
        return getProvider().createCallContext();
    }

    /**
     * Returns the context bound to the current thread, creating and binding one if none is bound yet.
     */
    public static CallContext getCurrentContext() {
        CallContext ctx = (CallContext) currentContext.get();
        if (ctx == null) {
            ctx = createCallContext();
            currentContext.set(ctx);
        }
        return ctx;
    }

    /**
     * Binds the given context to the current thread.
     *
     * @return the context bound before, or null if there was none
     */
    public static CallContext setCurrentContext(CallContext aContext) {
        CallContext previous = (CallContext) currentContext.get();
        currentContext.set(aContext);
        return previous;
    }

    /**
     * Resets the context of the current thread so that nothing of an earlier
     * request stays in it.
     *
     * @return the (reset) context bound to the current thread
     */
    public static CallContext resetCurrentContext() {
        CallContext ctx = getCurrentContext();
        ctx.reset();
        return ctx;
    }

    /**
     * Returns a copy of the given context, for use on another thread.
     */
    public static CallContext duplicateCallContext(CallContext aContext) {
        try {
            Method clone = aContext.getClass().getMethod("clone", new Class[0]);
            return (CallContext) clone.invoke(aContext, new Object[0]);
        } catch (Exception e) {
            throw new IllegalStateException("cannot duplicate call context " + aContext.getClass().getName() + ": " + e);
        }
    }

    private static synchronized CallContextProvider getProvider() {
        if (provider == null) {
            String className = System.getProperty(CallContextProvider.class.getName(), DEFAULT_PROVIDER);
            try {
                provider = (CallContextProvider) ClassUtils.loadClass(className).newInstance();
            } catch (Throwable t) {
                throw new InternalError("failed to load CallContextProvider " + className + ": " + t);
            }
        }
        return provider;
    }
}
