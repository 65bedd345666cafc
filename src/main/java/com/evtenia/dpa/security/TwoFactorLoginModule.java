/*
 * Contract for a second login factor, checked separately for admin and web logins; rejection is
 * signalled by throwing.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.DAOException;

public interface TwoFactorLoginModule {
    public void loginUser(AdminClientLoginContext context) throws LoginException;

    public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException;
}
