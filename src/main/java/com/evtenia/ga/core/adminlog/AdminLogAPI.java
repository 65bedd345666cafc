/*
 * Static facade that forwards admin-log search, purging, login-event logging and command-event
 * logging to AdminLogController. It returns whatever the controller returns and lets the
 * controller's exceptions through unchanged. The session is passed on for search and login logging
 * but not for purging.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.ui.admin.logs.AdminLogPurgeResponse;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchResult;

import java.sql.Timestamp;
import java.util.Locale;

/**
 * Main entry point for admin log management
 */
public class AdminLogAPI{
	
	public static AdminLogSearchResult search(final UserSession session, final AdminLogSearchRequest request) throws DAOException {
		return AdminLogController.search(session, request);
	}
	
	public static void compare(final UserSession session, final AdminLogVO oldVersion, final AdminLogVO newVersion){
		
	}
	
	public static void restore(final UserSession session, final AdminLogVO log) {
		
	}
	
	public static AdminLogPurgeResponse purgeEntries(final UserSession session, final Timestamp before) throws AdminLogException {
		// Only the cutoff timestamp reaches the controller; the session argument is not passed on.
		return AdminLogController.purgeEntries(before);
	}
	
	public static void logLoginEvent(final UserSession session, final AdminActionType actionType, final String message) 
			throws AdminLogException {
		AdminLogController.logLoginEvent(session, actionType, message);
	}
	
	public static void logGACMDEvent(final AdminLogCommandWorker adminLogCommandWorker, final Locale locale) throws DAOException {
		// The command worker is logged with the locale the caller gives.
		AdminLogController.logGACMDEvent(adminLogCommandWorker, locale);
	}
}
