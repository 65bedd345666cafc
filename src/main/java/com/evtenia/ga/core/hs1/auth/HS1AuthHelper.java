/*
 * Maps the start/stop, view and edit operations to IAM actions through the shared authorization
 * service. Each operation has a boolean query and a check method that throws
 * UnauthorizedActionException when the query returns false.
 */
package com.evtenia.ga.core.hs1.auth;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.UnauthorizedActionException;
import com.evtenia.ga.service.shared.SharedServiceFactory;

public class HS1AuthHelper {

    /*
     * START/STOP HS1 Client
     */
    public static void checkStartStop(UserSession userSession) throws UnauthorizedActionException {
        // Callers use this guard before a start or stop so the action aborts with an exception
        // instead of a false result.
        if (!isStartStopAllowed(userSession))
            throw new UnauthorizedActionException();
    }

    /**
     * Protected, so code outside this package reaches it through HS1AuthDelegate.
     */
    protected static boolean isStartStopAllowed(UserSession userSession) {
        return (SharedServiceFactory.getAuthorizationService().isActionAllowed(userSession, IAMAction.HS1_STARTSTOP));
    }


    /*
     * VIEW HS1 Client
     */
    public static void checkView(UserSession userSession) throws UnauthorizedActionException {
        if (!isViewAllowed(userSession))
            throw new UnauthorizedActionException();
    }

    /**
     * Every query asks the authorization service afresh; no result is cached here.
     */
    protected static boolean isViewAllowed(UserSession userSession) {
        return (SharedServiceFactory.getAuthorizationService().isActionAllowed(userSession, IAMAction.HS1_VIEW));
    }


    /*
     * EDIT HS1 Client
     */
    public static void checkEdit(UserSession userSession) throws UnauthorizedActionException {
        if (!isEditAllowed(userSession))
            throw new UnauthorizedActionException();
    }

    protected static boolean isEditAllowed(UserSession userSession) {
        return (SharedServiceFactory.getAuthorizationService().isActionAllowed(userSession, IAMAction.HS1_EDIT));
    }



}
