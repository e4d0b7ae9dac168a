package com.jalmedex.capeconnect.security.session;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.utils.I18NHelper;

/**
 * The SessionManagerInfo class provides monitoring access to information
 * about the sessions in a session store.
 *
 */
public class SessionManagerInfo implements SessionStoreInfo {
    private static final I18NHelper resources = I18NHelper.getInstance(SessionManager.class);

    private static final Logger logger = LogControl.getLogger(SessionStoreInfo.class);

    private SessionStore sessionStore;

    public SessionManagerInfo(SessionStore sessionStore) {
        this.sessionStore = sessionStore;

        try {
            MonitorAgentFactory.getMonitorAgent().
                    registerComponent(this, "SessionManagerInfo", true);
        }
        catch (MonitoringException e) {
            logger.warning(resources.msg("sessionmgrinfo.warn.monitor.fail",
                                         this.getClass().getName()), e);
        }
    }

    /**
     * Returns the number of currently active sessions
     * @return the number of currently active sessions
     * @throws SessionException on error getting the session count
     */
    public int getSessionCount() throws SessionException {
        return sessionStore.getSessionStoreInfo().getSessionCount();
    }

    /**
     * Returns an array of principals with currently active sessions.
     * @return an array of principals with currently active sessions
     * @throws SessionException on error getting the principals
     */
    public String[] getSessionPrincipals() throws SessionException {
        return sessionStore.getSessionStoreInfo().getSessionPrincipals();
    }
}
