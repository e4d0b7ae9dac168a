/*
 * Target provider that makes a fresh instance of the Java class named by each call's interface
 * name. init only checks that the Java call handler feature is licensed and refuses to start
 * otherwise.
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

  /**
   * <p>Creates a new java class target.  The class name is taken from the
   * interface name of the call.</p>
   */
  public JavaClassTargetProvider() {}

  public void init(String targetName, Map theDefinitionProperties, Map theApplicationProps) throws ApplicationInitException {
    if (!LicenseManager.getInstance().isEnabled(FeatureSet.JAVA_CALLLHANDLER)) {
      throw new ApplicationInitException(resources.msg("jctargetprovider.license.invalid"));
    }
  }

  public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException {

    String className = call.getInterfaceName();

    // attempt to convert the class name to a class
    try {
      // The class is resolved through whatever context class loader the calling thread holds at
      // this moment.
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // The class is loaded without initialising it; its static initialisers run at newInstance
      // below.
      Class cls = Class.forName(className, false, cl);

      return cls.newInstance();
    }
    catch (Throwable e) {
      String app = call.getApplicationName();
      throw new TargetException(resources.msg("jctargetprovider.error.create.target", className, app, e.getMessage()), e);
    }
  }

  public boolean isSystemError(Exception e) {
    // InvocationTargetException wraps an exception thrown by the invoked target code itself, so
    // only that case is treated as a non-system error; every other exception counts as a system
    // error.
    return !(e instanceof InvocationTargetException);
  }

  public void dispose() {}

}
