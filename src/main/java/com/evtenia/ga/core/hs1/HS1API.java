/*
 * Static entry point for HS1 operations that forwards each call to the auth, settings or client
 * delegate. The isXAllowed methods only report a permission. Start, stop and getInfo enforce
 * permissions inside the client delegate before acting.
 */
package com.evtenia.ga.core.hs1;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.UnauthorizedActionException;
import com.evtenia.ga.core.hs1.auth.HS1AuthDelegate;
import com.evtenia.ga.core.hs1.client.HS1ClientDelegate;
import com.evtenia.ga.core.hs1.settings.HS1SettingsBE;
import com.evtenia.ga.core.hs1.settings.HS1SettingsDelegate;
import com.evtenia.ga.core.hs1.settings.HS1SettingsSaveRequest;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;

public class HS1API {

    /**
     * Reports the permission only; it never throws, so callers use it to decide what to offer.
     */
    public static boolean isStartStopAllowed(UserSession userSession) {
        return HS1AuthDelegate.isStartStopAllowed(userSession);
    }

    public static HS1SettingsBE getSettings(UserSession userSession) throws UnauthorizedActionException {
        return HS1SettingsDelegate.get(userSession);
    }

    /**
     * Takes no session, so it performs no permission check at this level.
     */
    public static void refreshSettings() throws BusinessException {
        HS1SettingsDelegate.refresh();
    }

    public static boolean isEditAllowed(UserSession userSession) {
        return HS1AuthDelegate.isEditAllowed(userSession);
    }

    public static void saveSettings(UserSession userSession, HS1SettingsSaveRequest settingsSaveRequest) throws BusinessException {
        HS1SettingsDelegate.save(userSession, settingsSaveRequest);
    }

    /**
     * The permission check and the audit log entry both happen in the delegate, after which the
     * service is started.
     */
    public static void startService(UserSession userSession) throws BusinessException {
        HS1ClientDelegate.startService(userSession);
    }

    public static void stopService(UserSession userSession) throws BusinessException {
        HS1ClientDelegate.stopService(userSession);
    }

    public static HS1Info getInfo(UserSession userSession) throws BusinessException {
        return HS1ClientDelegate.getInfo(userSession);
    }

    /**
     * Reads the enabled flag from the stored HS1 settings without any session or permission check.
     */
    public static boolean isHS1Mode() {
        return HS1ClientDelegate.isHS1Mode();
    }
}
