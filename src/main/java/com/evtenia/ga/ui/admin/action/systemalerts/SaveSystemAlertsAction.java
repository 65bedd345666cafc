/*
 * Checks, saves and publishes system alert settings from the admin client. execute runs isValid
 * first; any hard error stops the save and returns the inherited response with errors queued
 * through UIUtilities. If validation passes, validateForWarnings queues non-blocking warnings for
 * monitored alerts that resolve to no recipients. The settings are then saved under the admin user
 * session, and the alerts settings cache is refreshed. A DAOException from the save is reported to
 * the user and logged instead of being thrown.
 */
package com.evtenia.ga.ui.admin.action.systemalerts;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.SystemAlertConstants;
import com.evtenia.dpa.system.SystemAlertMessages;
import com.evtenia.dpa.system.SystemAlertUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveSystemAlertsAction extends AbstractAdminClientAction {

	private static Logger LOGGER = LoggerFactory.getLogger(SaveSystemAlertsAction.class);

	/**
	 * Held for the life of the action and read by every check; a null value throws
	 * NullPointerException at the first access in isValid.
	 */
	private SystemAlertsSettings settings = null;

	public SaveSystemAlertsAction(SystemAlertsSettings s) {
		super();
		settings = s;
	}

	/**
	 * The steps run in a fixed order: validation, warnings, save, info message, cache refresh,
	 * success flag.
	 */
	protected AdminClientResponse execute() {
		// Returning before the save keeps invalid settings out of storage; the error messages are
		// already queued by isValid.
		if (!isValid()) {
			return response;
		}
		// Runs only after validation passes, so warnings never appear alongside a rejected form.
		validateForWarnings();
		try {
			// If this throws, the info message, the cache refresh and setSuccessful(true) are all
			// skipped.
			settings.save(AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(SystemAlertMessages
					.getBundleString("info.settingsUpdated"));
			// refresh the system alerts settings cache.
			SystemWorkerDispatcher.refreshCache(CacheType.SYSTEM_ALERTS_SETTINGS,
					AdminClientUIUtilities.getCurrentLanguage());
			// Reached only after both the save and the cache refresh return normally.
			response.setSuccessful(true);
		} catch (DAOException e) {
			// The error goes to the user and to the log, and the response is returned without
			// being marked successful.
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Does not stop at the first failure: every check runs, so the user sees each error at once,
	 * in the order the checks appear.
	 */
	public boolean isValid() {
		boolean valid = true;
		// Shared range-error template filled with the field label, the minimum and the maximum,
		// for example label, "0", "99999".
		String s = SystemAlertMessages.getBundleString("error.longOutOfRange");

		// Recipient lists are checked only when the matching add-email option is on; when it is
		// off, an empty list is accepted.
		if (settings.isAddEmailOptGoAnywhereStarted()) {
			if (!validateAddEmailLength(
					settings.getAddEmailsGoAnywhereStarted(),
					SystemAlertConstants.GOANYWHERE_STARTED,
					"label.goanywhereStarted.addEmail")) {
				valid = false;
			}
		}

		if (settings.isAddEmailOptGoAnywhereShutdown()) {
			if (!validateAddEmailLength(
					settings.getAddEmailsGoAnywhereShutdown(),
					SystemAlertConstants.GOANYWHERE_SHUTDOWN,
					"label.goanywhereShutdown.addEmail")) {
				valid = false;
			}
		}

		// A threshold of 100000 fails with a 0 to 99999 range error; -1 fails the same way.
		if (settings.getJVMMemoryThreshold() < 0
				|| settings.getJVMMemoryThreshold() > 99999) {
			String field = SystemAlertMessages
					.getBundleString("label.jvmMemory.threshold");
			UIUtilities.addError(MessageFormat.format(s, field, "0", "99999"));
			valid = false;
		} else if (settings.getJVMMemoryThreshold() == 0) {
			if (settings.isNotifyManagersJVMMemory()
					|| settings.isAddEmailOptJVMMemory()) {
				UIUtilities
						.addError(SystemAlertMessages
								.getBundleString("error.jvmMemoryNotMonitored"));
				valid = false;
			}
		}
		// Runs even when the range check failed, so one alert can add both a range error and a
		// recipient error.
		if (settings.isAddEmailOptJVMMemory()) {
			if (!validateAddEmailLength(settings.getAddEmailsJVMMemory(),
					SystemAlertConstants.JVM_MEMORY,
					"label.jvmMemory.addEmail")) {
				valid = false;
			}
		}

		// License window is limited to 0 to 99, with the same zero rule as the JVM threshold.
		if (settings.getLicenseExpiresWithin() < 0
				|| settings.getLicenseExpiresWithin() > 99) {
			String field = SystemAlertMessages
					.getBundleString("label.licenseExpires.within");
			UIUtilities.addError(MessageFormat.format(s, field, "0", "99"));
			valid = false;
		} else if (settings.getLicenseExpiresWithin() == 0) {
			if (settings.isNotifyManagersLicenseExpire()
					|| settings.isAddEmailOptLicenseExpire()) {
				UIUtilities.addError(SystemAlertMessages
						.getBundleString("error.licenseNotMonitored"));
				valid = false;
			}
		}
		if (settings.isAddEmailOptLicenseExpire()) {
			if (!validateAddEmailLength(settings.getAddEmailsLicenseExpire(),
					SystemAlertConstants.LICENSE_EXPIRE,
					"label.licenseExpires.addEmail")) {
				valid = false;
			}
		}

		if (settings.isAddEmailOptTriggerFailed()) {
			if (!validateAddEmailLength(settings.getAddEmailsTriggerFailed(),
					SystemAlertConstants.TRIGGER_FAILED,
					"label.triggerFailed.addEmail")) {
				valid = false;
			}
		}

		// Unlike the JVM and license checks, SSL checks recipients before the range, so its
		// messages appear in that order.
		if (settings.isAddEmailOptSSLExpire()) {
			if (!validateAddEmailLength(settings.getAddEmailsSSLExpire(),
					SystemAlertConstants.SSL_EXPIRE,
					"label.sslExpires.addEmail")) {
				valid = false;
			}
		}
		// SSL and PGP windows allow 0 to 999.
		if (settings.getSSLExpiresWithin() < 0
				|| settings.getSSLExpiresWithin() > 999) {
			String field = SystemAlertMessages
					.getBundleString("label.sslExpires.within");
			UIUtilities.addError(MessageFormat.format(s, field, "0", "999"));
			valid = false;
		} else if (settings.getSSLExpiresWithin() == 0) {
			if (settings.isNotifyManagersSSLExpire()
					|| settings.isAddEmailOptSSLExpire()) {
				UIUtilities.addError(SystemAlertMessages
						.getBundleString("error.sslNotMonitored"));
				valid = false;
			}
		}

		if (settings.isAddEmailOptPGPExpire()) {
			if (!validateAddEmailLength(settings.getAddEmailsPGPExpire(),
					SystemAlertConstants.PGP_EXPIRE,
					"label.pgpExpires.addEmail")) {
				valid = false;
			}
		}

		if (settings.getPGPExpiresWithin() < 0
				|| settings.getPGPExpiresWithin() > 999) {
			String field = SystemAlertMessages
					.getBundleString("label.pgpExpires.within");
			UIUtilities.addError(MessageFormat.format(s, field, "0", "999"));
			valid = false;
		} else if (settings.getPGPExpiresWithin() == 0) {
			if (settings.isNotifyManagersPGPExpire()
					|| settings.isAddEmailOptPGPExpire()) {
				UIUtilities.addError(SystemAlertMessages
						.getBundleString("error.pgpNotMonitored"));
				valid = false;
			}
		}
		
		if (settings.isAddEmailOptGatewayConnect()) {
			if (!validateAddEmailLength(settings.getAddEmailsGatewayConnect(),
					SystemAlertConstants.GATEWAY_CONNECT,
					"label.gatewayConnect.addEmail")) {
				valid = false;
			}
		}
		
		if (settings.isAddEmailOptGatewayDisconnect()) {
			if (!validateAddEmailLength(settings.getAddEmailsGatewayDisconnect(),
					SystemAlertConstants.GATEWAY_DISCONNECT,
					"label.gatewayDisconnect.addEmail")) {
				valid = false;
			}
		}
		
		if (settings.isAddEmailOptWebUserDeactivated()) {
			if (!validateAddEmailLength(settings.getAddEmailsWebUserDeactivated(),
					SystemAlertConstants.WEBUSER_DEACTIVATED,
					"label.webUserDeactivated.addEmail")) {
				valid = false;
			}
		}
		
		if (settings.isAddEmailOptClusterChanged()) {
			if (!validateAddEmailLength(settings.getAddEmailsClusterChanged(),
					SystemAlertConstants.CLUSTER_CHANGED,
					"label.clusterChanged.addEmail")) {
				valid = false;
			}
		}

		// True only when no check above added an error.
		return valid;
	}

	/**
	 * The second argument is the alert constant used in the "addresses required" message; labelKey
	 * is a bundle key for the field name used in the length message.
	 */
	private boolean validateAddEmailLength(String email, String msg,
			String labelKey) {
		// Empty input gives the "addresses required" error, with the alert constant as its only
		// argument.
		if (StringUtilities.isEmpty(email)) {
			UIUtilities.addError(MessageFormat.format(
					SystemAlertMessages
							.getBundleString("error.addressesRequired"),
					new Object[] { msg }));
			return false;

		}
		// At most 2000 characters are allowed: 2000 passes and 2001 fails with the field's label
		// in the error.
		if (email.length() > 2000) {

			String s = SystemAlertMessages
					.getBundleString("error.stringOutOfRange");
			String fieldname = SystemAlertMessages.getBundleString(labelKey);
			UIUtilities.addError(MessageFormat.format(s, fieldname));
			return false;
		}
		return true;
	}

	/**
	 * Warnings do not block the save: each monitored alert whose recipients, as resolved by
	 * SystemAlertUtilities, come out empty adds one WARN message naming that alert.
	 */
	private void validateForWarnings() {
		
		// A single try wraps all checks, so a DAOException from any lookup skips the checks after
		// it; it is only logged, and the save still goes ahead.
		try {
			if (settings.shouldMonitorGoAnywhereStarted()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getGoAnywhereStartedEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.GOANYWHERE_STARTED);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			if (settings.shouldMonitorGoAnywhereShutdown()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getGoAnywhereShutdownEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.GOANYWHERE_SHUTDOWN);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			if (settings.shouldMonitorJVMMemory()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getJVMMemoryEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s, SystemAlertConstants.JVM_MEMORY);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			if (settings.shouldMonitorLicense()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getLicenseExpiringEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s, SystemAlertConstants.LICENSE_EXPIRE);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			// Unlike most of the lookups, this one is called with an extra -1 argument.
			if (settings.shouldMonitorTriggerFailed()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getTriggerFailedEmails(settings, -1))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.TRIGGER_FAILED);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}

			if (settings.shouldMonitorSSL()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getSSLExpiringEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s, SystemAlertConstants.SSL_EXPIRE);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}

			if (settings.shouldMonitorPGP()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getPGPExpiringEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s, SystemAlertConstants.PGP_EXPIRE);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			
			if (settings.shouldMonitorGatewayConnect()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getGatewayConnectedEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.GATEWAY_CONNECT);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			
			if (settings.shouldMonitorGatewayDisconnect()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getGatewayDisconnectedEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.GATEWAY_DISCONNECT);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			
			// Called with two -1 arguments, like the trigger lookup's single -1.
			if (settings.shouldMonitorWebUserDeactivated()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getWebUserdisabledEmails(settings, -1, -1))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.WEBUSER_DEACTIVATED);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
			
			if (settings.shouldMonitorClusterChanged()
					&& StringUtilities.isEmpty(SystemAlertUtilities
							.getClusterChangedEmails(settings))) {
				String s = SystemAlertMessages
						.getBundleString("warning.noRecipients");
				s = MessageFormat.format(s,
						SystemAlertConstants.CLUSTER_CHANGED);
				UIUtilities.addMessage(new Message(Message.Severity.WARN, s));
			}
		} catch (DAOException e) {
			// Nothing is shown to the user here; any warnings added before the failure remain
			// queued.
			LOGGER.error(e.getMessage(), e);
		}

	}

}
