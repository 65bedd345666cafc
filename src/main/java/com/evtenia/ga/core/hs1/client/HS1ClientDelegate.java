/*
 * Runs HS1 client operations after checking permissions through HS1AuthHelper. Service failures
 * are wrapped in BusinessException. Stopping also writes an admin log entry, but only after the
 * stop succeeds.
 */
package com.evtenia.ga.core.hs1.client;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.hs1.auth.HS1AuthHelper;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;

public class HS1ClientDelegate {

    /**
     * No permission check is made before initialization.
     */
    public static void initializeService(UserSession userSession) throws BusinessException {
        HS1ClientHelper.initializeService(userSession);
    }

    public static void startService(UserSession userSession) throws BusinessException {
        // Throws UnauthorizedActionException before the helper is called, so an unauthorized user
        // never reaches the service.
        HS1AuthHelper.checkStartStop(userSession);
        HS1ClientHelper.startService(userSession);
    }

    public static void stopService(UserSession userSession) throws BusinessException {
        HS1AuthHelper.checkStartStop(userSession);
        try {
            SharedServiceFactory.getHS1ClientService().stop();
            // Reached only when stop() did not throw, so a failed stop is not logged as stopped.
            HS1ClientHelper.logServiceStatus(userSession, ActionType.STOP);
        }
        catch (ServiceException se) {
            // Wraps the service exception directly, unlike getInfo, which also passes on its
            // message.
            throw new BusinessException(se);
        }
    }

    public static HS1Info getInfo(UserSession userSession) throws BusinessException {
        // Reading service info needs only view permission, not start/stop permission.
        HS1AuthHelper.checkView(userSession);
        try {
            return SharedServiceFactory.getHS1ClientService().getInfo();
        }
        catch (ServiceException se) {
            throw new BusinessException(se.getMessage(), se);
        }
    }

    public static boolean isHS1Mode() {
        return HS1ClientHelper.isHS1Mode();
    }

}
