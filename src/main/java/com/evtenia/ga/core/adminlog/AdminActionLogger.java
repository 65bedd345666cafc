/*
 * Static helpers that each write one admin-log entry without a stored definition: importing a CA
 * reply into a certificate, starting or stopping a gateway, and enabling or disabling log
 * exemptions. Each helper formats a localized message from the AdminActionLogger bundle and passes
 * it to an AdminLogActionWorker together with the session's user. The entry is then logged on the
 * caller's connection. Message text uses the system log locale, while logEvent receives the
 * session locale.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class AdminActionLogger {

	public static void adminLogCertificateImportCAReply(final UserSession userSession, final Connection conn, final AdminActionType actionType, final CertificateKeyVO certVO, final String domainName) throws DAOException {	
	    // In the pattern, {0} is the quoted certificate name and {1} is the quoted domain name.
	    final String overrideMessage = MessageFormat.format(AdminActionLogger.getBundleString("action.importCaReply"), AdminLogUI.getQuotedName(certVO.getName()), AdminLogUI.getQuotedName(domainName));		
		AdminLogActionWorker worker = new AdminLogActionWorker(actionType, userSession.getUserName(), userSession.getUserId(), ComponentType.CERTIFICATES,
				certVO.getName(), certVO.getId(), overrideMessage, userSession);
		worker.logEvent(conn, userSession.getLocale());
	}
	
	public static void adminLogGatewayAction(final UserSession userSession, final Connection conn, final AdminActionType actionType, final SystemGateway gw, final ActionType gaActionType) throws DAOException {

		final String componentName = AdminLogGatewayConfigurationWorker.getFormattedComponentName(gw);
		String overrideMessage = getBundleString("action.startStop.gateway");
		String action = "";
		
		// Only START and STOP choose a verb. Any other gateway action leaves action empty, so the
		// message's first placeholder is blank.
		if (ActionType.START == gaActionType) {
			action = getBundleString("action.started");
		} else if (ActionType.STOP == gaActionType) {
			action = getBundleString("action.stopped");
		}
		overrideMessage = MessageFormat.format(overrideMessage, action, AdminLogUI.getQuotedName(componentName));		
		AdminLogActionWorker worker = new AdminLogActionWorker(actionType, userSession.getUserName(), userSession.getUserId(), ComponentType.GATEWAY_CONFIG,
				componentName, 0, overrideMessage, userSession);
		worker.logEvent(conn, userSession.getLocale());
	}
	
    public static void adminLogLogExemptionAction(final UserVO userVo, final UserSession userSession, final Connection conn, final AdminActionType actionType, final boolean isEnabled) throws DAOException {

		String msgPattern = getBundleString("action.enableDisable.logExemptions");
		String action = "";
		
		if (isEnabled) {
			action = getBundleString("action.enabled");
		} else {
			action = getBundleString("action.disabled");
		}
		String overrideMessage = MessageFormat.format(msgPattern, action);		
		// The short constructor gives component id 0, no uuid and domain -1, and the component
		// name is a fixed literal.
		AdminLogActionWorker worker = new AdminLogActionWorker(actionType, ComponentType.LOG_EXEMPTIONS, "Log Exemption Settings", overrideMessage, userSession);
		worker.logEvent(conn, userSession.getLocale());
	}


	private static String getBundleString(String key) {
		// A missing key throws MissingResourceException, and the entry is not logged.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminActionLogger", DPASettings.getCurrentSettings().getSystemLogLocale())
				.getString(key);
	}	
}
