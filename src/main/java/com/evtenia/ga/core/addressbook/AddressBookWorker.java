/*
 * Classifies a session for the address book: a WebUserSession is WEB, any other session, including
 * null, is ADMIN.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;

public class AddressBookWorker {

    public static AddressBookUserType identifySessionType(
        UserSession pSession
    ) {
        if (pSession instanceof WebUserSession) {
            return AddressBookUserType.WEB;
        } else {
            return AddressBookUserType.ADMIN;
        }
    }
}
