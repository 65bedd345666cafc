/*
 * User session for access made through a link, keeping both the acting user and the user who
 * created the link. Its tracking id is looked up from the HTTPS service by session id.
 */
package com.evtenia.dpa.services;

import java.util.Locale;

public class LinkUserSession extends UserSession {
    public LinkUserSession(String sessionId, int linkCreatorUserId, String linkCreatorUserName, int userId, String userName, String remoteAddress, int remotePort, String localAddress, int localPort, Locale locale) {
        // Calls the GHTTPSService singleton, so that service must be available before any link
        // session is built.
        super(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), userId, userName, remoteAddress, remotePort, localAddress, localPort, locale);
        this.linkCreatorUserId = linkCreatorUserId;
        this.linkCreatorUserName = linkCreatorUserName;
    }

    /**
     * These defaults are always overwritten by the constructor, which assigns both fields after
     * the super call.
     */
    private int linkCreatorUserId = 0;
    protected String linkCreatorUserName = null;

    public int getLinkCreatorUserId() {
        return linkCreatorUserId;
    }

    public void setLinkCreatorUserId(int linkCreatorUserId) {
        this.linkCreatorUserId = linkCreatorUserId;
    }

    public String getLinkCreatorUserName() {
        return linkCreatorUserName;
    }

    public void setLinkCreatorUserName(String linkCreatorUserName) {
        this.linkCreatorUserName = linkCreatorUserName;
    }
}
