/*
 * Exposes the three HS1 permission queries outside the auth package by forwarding to the protected
 * checks in HS1AuthHelper.
 */
package com.evtenia.ga.core.hs1.auth;

import com.evtenia.dpa.services.UserSession;

public class HS1AuthDelegate {

    public static boolean isStartStopAllowed(UserSession userSession) {
        return HS1AuthHelper.isStartStopAllowed(userSession);
    }

    public static boolean isViewAllowed(UserSession userSession) {
        return HS1AuthHelper.isViewAllowed(userSession);
    }

    public static boolean isEditAllowed(UserSession userSession) {
        return HS1AuthHelper.isEditAllowed(userSession);
    }

}
