package com.evtenia.dpa.ldap.sync;

import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

/**
 * Factory class for objects implementing the <code>LDAPSyncProcessor</code> interface.
 *
 */
public class LDAPSyncFactory {

    /**
     * Gets a sync processor for the given login method.
     * 
     * @param loginMethod a login method
     * @return <code>LDAPSyncProcessor</code> or null if no processor is available. 
     */
    public static LDAPSyncProcessor getProcessor(LoginMethodVO loginMethod) {
        LDAPSyncProcessor processor = null;
        LDAPServerSettings settings = new LDAPServerSettings(loginMethod.getLoginMethodSetting());
        // The two checks are independent ifs, so a user type other than ADMIN or WEB leaves the
        // processor null.
        if(loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
            // Enforcing user groups picks the group-driven processor; otherwise the user-driven
            // one is used.
            if(settings.isEnforceUserGroups()) {
                processor = new LDAPSyncByAdminUserGroup(loginMethod);
            } else {
                processor = new LDAPSyncByAdminUser(loginMethod);
            }
        } 
        if(loginMethod.getUserType() == LoginMethodUserType.WEB) {
            if(settings.isEnforceUserGroups()) {
                processor = new LDAPSyncByWebUserGroup(loginMethod);
            } else {
                processor = new LDAPSyncByWebUser(loginMethod);
            }
        }
        return processor;
    }
    
}
