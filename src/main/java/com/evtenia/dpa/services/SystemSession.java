/*
 * Session for actions the system itself performs: id and tracking id "-1", user id -1, name
 * "System", unknown addresses. The default locale is the admin interface locale.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.util.SystemInfo;

import java.util.Locale;

public class SystemSession extends UserSession {
    public SystemSession(Locale locale) {
        super("-1", "-1", -1, "System", "unknown", 0, "unknown", 0, locale);
    }

    public SystemSession() {
        this(SystemInfo.getAdminInterfaceLocale());
    }
}
