/*
 * Carries admin listener options: whether identity-provider login is forced, and a login method id
 * resolved from its name, which getSSOSettings uses to fetch admin SSO settings from the login
 * method cache.
 */
package com.evtenia.ga.core.services.admin;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.services.ListenerInfo;

public class AdminListenerInfo extends ListenerInfo
{
    private boolean forceIDPLogin = false;
    /**
     * Stays 0 until setLoginMethodName runs.
     */
    private int loginMethod = 0;

    public AdminListenerInfo()
    {
        super();
    }

    public boolean isForceIDPLogin() {
        return forceIDPLogin;
    }

    public void setForceIDPLogin(boolean forceIDPLogin) {
        this.forceIDPLogin = forceIDPLogin;
    }

    public void setLoginMethodName(String value) throws DAOException {
        loginMethod = LoginMethodAPI.getLoginMethodId(value);
    }

    public AdminSingleSignOnSettings getSSOSettings() {
        return (AdminSingleSignOnSettings) LoginMethods.getCache()
                .getSSOSettings(this.loginMethod);
    }
}
