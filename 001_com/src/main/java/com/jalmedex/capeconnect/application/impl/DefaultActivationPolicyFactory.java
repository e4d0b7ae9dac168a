/*
 * Builds activation policies by name from a static table that maps each name to a creator. The
 * static block fills it with five built-in names, getActivationPolicy looks a name up and calls
 * its creator, and addActivationPolicy adds an entry that instantiates a class by name. Because
 * the table is static, entries added through any factory instance are seen by every instance.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ActivationPolicy;
import com.jalmedex.capeconnect.application.ActivationPolicyFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the default activation policy instances that are
 * registered for each known activation policy type.
 *
 */
public class DefaultActivationPolicyFactory extends ActivationPolicyFactory {

  private static final I18NHelper resources = I18NHelper.getInstance(DefaultActivationPolicyFactory.class);
  private static final Logger logger = LogControl.getLogger(DefaultActivationPolicyFactory.class);

  /**
   * Creates ActivationPolicy instances for the known types.
   */
  private interface Creator {
    ActivationPolicy create();
  }

  /**
   * Maps activation names to ActivationPolicy Creator instances.
   */
  private static final Map POLICIES = new HashMap(5);

  static {
    POLICIES.put("request", new Creator() {
      public ActivationPolicy create() {
        return new RequestActivationPolicy();
      }
    });

    POLICIES.put("application", new Creator() {
      public ActivationPolicy create() {
        return new ApplicationActivationPolicy();
      }
    });

    POLICIES.put("session", new Creator() {
      public ActivationPolicy create() {
        return new SessionActivationPolicy();
      }
    });

    POLICIES.put("user", new Creator() {
      public ActivationPolicy create() {
        return new UserActivationPolicy();
      }
    });

    POLICIES.put("server", new Creator() {
      public ActivationPolicy create() {
        return new ServerActivationPolicy();
      }
    });
  }

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.ActivationPolicyFactory#getActivationPolicy(java.lang.String)
   */
  public ActivationPolicy getActivationPolicy(String name)
    throws IllegalArgumentException {
    // A name missing from the table, such as "pool", gets no creator and fails here with
    // IllegalArgumentException instead of returning null.
    Creator result = (Creator)POLICIES.get(name);
    if (result == null) {
      throw new IllegalArgumentException(resources.msg("activation.policy.unknown", name));
    }
    // The table holds creators rather than policies, so each lookup returns a new policy instance.
    return result.create();
  }

  public void addActivationPolicy(String name, String className) {
    // An existing entry with the same name is replaced, so a built-in name such as "session" can
    // be remapped to another class.
    POLICIES.put(name, new StringNameCreator(className));
  }

  private static class StringNameCreator implements Creator {
    private String className;

    public StringNameCreator(String className) {
      this.className = className;
    }

    /**
     * Any failure to load or create the class, including a ClassCastException when it is not an
     * ActivationPolicy, is logged and yields null, so getActivationPolicy returns null instead of
     * throwing.
     */
    public ActivationPolicy create() {
      try {
        return (ActivationPolicy)ClassUtils.createInstance(className);
      } catch (Throwable t) {
        logger.error(resources.msg("activation.policy.create.failed", className), t);
        return null;
      }
    }
  }
}
