package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.licensing.License;
import com.orbware.licensing.LicenseExpiredException;
import com.orbware.licensing.LicenseManager;
import com.orbware.licensing.LicensingException;
import com.orbware.licensing.Limit;
import com.orbware.licensing.LimitTimeoutException;

/**
 * Licensing handler.  Will check the license.
 *
 * We should only let in requests if we have a valid license.
 *
 */
public class LicensingHandler
  implements CCMessageHandler {
  /**
   * The names to check for the runtime license
   */
  private static final String[] licenseNames = {"cclicense.txt", "cclicense", "capeconnect", "orcas"};

  /**
   * The name for the concurrency limit
   */
  private static final String CONCURRENCY_LIMIT_KEY = "concurrency.limit";

  /**
   * The module name for the logger
   */
  private static final String MODULE = "LicensingHandler";

  /**
   * The logger.
   */
  private static final Logger logger = LogControl.getLogger(MODULE);

  /**
   * The next handler in the chain.
   */
  private CCMessageHandler nextHandler;

  /**
   * The invocation license.
   */
  private License license;

  // concurrent call limiter
  private Limit limiter;

  // control the testing of forced license expiry
  private static final boolean simulateLicenseExpiry;
  private static final int simulateLicenseExpiryThreshold;
  /**
   * This counter is shared by all handler instances and only advances while simulation is on.
   */
  private static int count;

  static {
    // Both debug flags are read once, when the class is initialised. Later changes to them have no
    // effect on this handler.
    simulateLicenseExpiryThreshold = DebugControl.getDebugFlag("LicensingHandler/test/threshold").getDebugLevel();
    count = 0;
    DebugFlag simulateLicenseExpiryFlag = DebugControl.getDebugFlag("LicensingHandler/test");
    // Simulation needs the flag to be set explicitly at level 1000 or above. For example, level
    // 1000 turns it on and level 999 leaves it off.
    simulateLicenseExpiry = simulateLicenseExpiryFlag.isExplicit() && (simulateLicenseExpiryFlag.getDebugLevel() >= 1000);
  }

  /**
   * Construct a new Licensing handler with the next link in the
   * chain of responsibility.
   */
  public LicensingHandler(CCMessageHandler nextHandler)
    throws CCException {
    this.nextHandler = nextHandler;
    try {
      license = LicenseManager.getLicense(licenseNames);
      limiter = license.getLimit(CONCURRENCY_LIMIT_KEY, "connections");
    } catch (LicensingException le) {
      if (logger.isDebugEnabled()) {
        logger.error("initialising call licensing", le);
      }
      // Any licensing failure makes construction fail, so no handler exists without both a license
      // and its concurrency limit.
      throw new CCException(CCErrorCodeManager.ERROR_LICENSE_INVALID, "failed to get license or license limit : " + le);
    }
  }

  /**
   * Get the type.  Always returns "LicensingHandler".
   *
   * @return the handler type
   */
  public String getHandlerType() {
    return MODULE;
  }

  /**
   * process the request.
   * Before proceeding, check to see that the license is valid
   * and acquire a concurrency token.
   */
  public CCMessage processRequest(CCMessage msg)
    throws CCException {
    boolean debugActive = logger.isDebugEnabled();
    CCMessage response = null;
    try {
      // The flag is set only after acquire returns. A validate failure, simulated expiry or
      // acquire timeout therefore releases nothing.
      boolean limitTokenAcquired = false;
      try {
        // check license 
        license.validate();

        // test time bomb
        if (simulateLicenseExpiry) {
          count++;
          if (debugActive)  {
            logger.debug("Checking for simulated license expiry : call=" + count + " threshold=" + simulateLicenseExpiryThreshold);
          }
          // With threshold 5, calls 1 to 4 pass, and call 5 and every later call throw. The throw
          // comes before acquire, so no token is held.
          if (count >= simulateLicenseExpiryThreshold) {
            if (debugActive)  {
              logger.debug("Simulating license expiry on call " + count);
            }
            throw new LicenseExpiredException("Testing license expiry during runtime");
          }
        }

        // for concurrency
        limiter.acquire();
        limitTokenAcquired = true;
            
        // call next handler
        response = nextHandler.processRequest(msg);
                
        // return response
        return response;
                                              
      } finally {
        if (limitTokenAcquired) {
          // This runs even when the next handler throws, so a token taken for this call is always
          // given back.
          limiter.release();
        }
      }
      
    } catch (LimitTimeoutException lte) {
      // A timeout waiting for a concurrency token maps to ERROR_LICENSE_TIMED_OUT. Other licensing
      // failures map to ERROR_LICENSE_INVALID.
      logger.warning(lte.toString());
      if (debugActive) {
        logger.error("waiting for call licensing token - " + lte.getMessage());
      }
      throw new CCException(CCErrorCodeManager.ERROR_LICENSE_TIMED_OUT,
                            "timed out waiting for license", lte);
    } catch (LicensingException le) {
      if (debugActive) {
        logger.error("with call licensing " + le.getMessage());
      }
      throw new CCException(CCErrorCodeManager.ERROR_LICENSE_INVALID,
                            "error getting license", le);
    }
  }

  /**
   * Handle any error encountered while processing the request.
   * Just pass the error up the chain.
   */
  public CCMessage handleError(CCMessage request, CCMessage response, Throwable exception)
    throws CCException {
    if (logger.isDebugEnabled()) {
      logger.debug("handleError: exception=" + exception + " request=" + request);
    }
    return nextHandler.handleError(request, response, exception);
  }
}
