/*
 * Builds an AdminLogEvent for each login-related admin action and hands it to
 * AdminService.fireAdminLoginEvent. All four methods use that same dispatch, so listeners receive
 * success, failure, MFA start and logout through afterLogin. Listeners must tell these apart by
 * the AdminActionType carried in the event.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.services.events.AdminLogEvent;
import com.evtenia.ga.data.db.adminlog.AdminActionType;

public class AdminEventUtilities {

	public static void fireAdminLoginSuccessfulEvent(AdminService service, UserSession session,
			String details) {
		AdminLogEvent evt = new AdminLogEvent(service, session, AdminActionType.LOGIN, details);
		
		service.fireAdminLoginEvent(evt);
	}
	
	public static void fireAdminLoginFailedEvent(AdminService service, UserSession session,
			String details) {
		AdminLogEvent evt = new AdminLogEvent(service, session, AdminActionType.LOGIN_FAILED, details);
		
		service.fireAdminLoginEvent(evt);
	}
	
	public static void fireAdminMFAInitiatedEvent(AdminService service, UserSession session,
			String details) {
		AdminLogEvent evt = new AdminLogEvent(service, session, AdminActionType.MFA_INITIATED, details);
		
		service.fireAdminLoginEvent(evt);
	}
	
	public static void fireAdminLogoutEvent(AdminService service, UserSession session,
			String details) {
		// Logout also goes through the login dispatch, and only the LOGOUT action type
		// distinguishes it.
		AdminLogEvent evt = new AdminLogEvent(service, session, AdminActionType.LOGOUT, details);
		
		service.fireAdminLoginEvent(evt);
	}
}
