/*
 * Creates a target by instantiating the class named by the call's interface name through the
 * thread's context class loader. init only checks that the licence enables the Java call handler
 * feature, and dispose has nothing to release.
 */
package com.jalmedex.capeconnect.target.provider;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class JavaClassTargetProvider implements TargetProvider {

    private static final I18NHelper resources = I18NHelper.getInstance(JavaClassTargetProvider.class);

    public void init(String targetName, Map theDefinitionProperties, Map theApplicationProps) throws ApplicationInitException {

        if (!LicenseManager.getInstance().isEnabled(FeatureSet.JAVA_CALLLHANDLER))
            throw new ApplicationInitException(resources.msg("jctargetprovider.license.invalid"));
    }

    public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException {
        String className = call.getInterfaceName();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // Loads the class without running its static initialisers; newInstance below
            // initialises it and needs an accessible no-argument constructor.
            Class cls = Class.forName(className, false, cl);
            Object instance = cls.newInstance();
            return instance;
        } catch (Exception e) {
            String app = call.getApplicationName();
            throw new TargetException(resources.msg("jctargetprovider.error.create.target", className, app, e.getMessage()), e);
        }
    }

    public void dispose() {
    }

    /**
     * Only an InvocationTargetException, an exception thrown from inside the target, counts as
     * non-system; every other failure is treated as a system error.
     */
    public boolean isSystemError(Exception e) {
        return !(e instanceof InvocationTargetException);
    }
}
