/*
 * Sends device email notifications: a PIN email to the device's own web user, and approval or
 * registration emails to a recipient list built from the current device policy.
 * sendPinNotification lets any failure reach its caller. The approval and registration senders
 * catch every exception and log it with the device id, so a mail or lookup failure never stops the
 * caller. Both list-based senders call getEmailList with the user's domain id and send only when
 * the list is non-empty. Each email gets a Site built from the user's domain site URL.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.gd.DeviceApprovalEmail;
import com.evtenia.dpa.email.mailers.gd.DevicePinEmail;
import com.evtenia.dpa.email.mailers.gd.DeviceRegistrationEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.DevicePolicy;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailNotificationWorker {

	private static Logger LOGGER = LoggerFactory
			.getLogger(EmailNotificationWorker.class);

	public static void sendPinNotification(WebUserVO webUser,
			GoDriveDeviceVO device) throws Exception {
		// Unlike the other senders, nothing is caught here, so construction or send failures
		// propagate as the declared Exception.
		DevicePinEmail email = new DevicePinEmail(webUser, device, new Site(
				webUser.getDomain().getSiteUrl()));
		email.send();
		return;
	}

	public static void sendApprovalNotification(WebUserVO webUser,
			GoDriveDeviceVO device) {

		try {
			// The list is rebuilt on every call from the current security settings, so policy
			// changes apply to the next notification.
			String emails = getEmailList(webUser.getDomain().getId());
			if (!StringUtilities.isEmpty(emails)) {
				DeviceApprovalEmail email = new DeviceApprovalEmail(emails,
						webUser, device, new Site(webUser.getDomain()
								.getSiteUrl()));
				email.send();
				String message = MessageFormat.format(DeviceSystemMessages
						.getEnglishString("info.approvalNotification"),
						new Object[] { device.getId() });
				LOGGER.info(message);
			} else {
				String message = MessageFormat.format(DeviceSystemMessages
						.getEnglishString("info.approvalNotificationWithoutRecipients"),
						new Object[] { device.getId() });
				LOGGER.info(message);
			}
		} catch (Exception e) {
			// This catch also covers a DAOException from getEmailList, so a failed manager lookup
			// is logged like a failed send.
			String message = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("error.approvalNotification"),
					new Object[] { device.getId() });
			LOGGER.error(message, e);
		}

		return;
	}

	public static void sendRegisteredNotification(WebUserVO webUser,
			GoDriveDeviceVO device) {

		try {

			String emails = getEmailList(webUser.getDomain().getId());
			// When there are no recipients this branch logs nothing, unlike the approval path,
			// which logs that case explicitly.
			if (!StringUtilities.isEmpty(emails)) {
				DeviceRegistrationEmail email = new DeviceRegistrationEmail(
						emails, webUser, device, new Site(webUser.getDomain()
								.getSiteUrl()));
				email.send();
				String message = MessageFormat.format(DeviceSystemMessages
						.getEnglishString("info.registrationNotification"),
						new Object[] { device.getId() });
				LOGGER.info(message);
			}
		} catch (Exception e) {
			String message = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("error.registrationNotification"),
					new Object[] { device.getId() });
			LOGGER.error(message, e);
		}

		return;
	}

	/**
	 * Returns a comma-separated address string, or an empty string when the policy notifies
	 * nobody. Managers with the device-manager admin role in the domain come first, then the
	 * policy's extra addresses. Example: managers a@x and b@x plus extra text "c@x; d@x" give
	 * "a@x,b@x,c@x, d@x".
	 */
	private static String getEmailList(int domainid) throws DAOException {
		String emails = "";

		DevicePolicy devicePolicy = WebUserSecuritySettings
				.getCurrentSettings().getDevicePolicy();

		if (devicePolicy.isManagersNotified()) {
			try {
				List emailUsers = UserAPI.getNotifiableManagers(
						new SystemSession(),
						AdminRoleType.WEBUSER_DEVICE_MANAGER.getId(), domainid);
				// A comma goes between entries but not after the last one, so an empty manager
				// list leaves the string empty.
				for (int i = 0; i < emailUsers.size(); i++) {
					emails = emails + ((UserVO) emailUsers.get(i)).getEmail();
					if (i + 1 != emailUsers.size())
						emails = emails + ",";
				}
			} catch (NoDataFoundException ex) {
				// no managers to notify
			}
		}
		if (devicePolicy.isOthersNotified()) {
			String additionalEmails = devicePolicy.getNotifyOtherEmails();
			if (additionalEmails != null
					&& additionalEmails.trim().length() > 0) {
				// The separator is added only after manager addresses, so the list never starts
				// with a comma.
				if (!"".equals(emails)) {
					emails = emails + ",";
				}
				// Semicolons become commas, and only the ends of the whole string are trimmed, so
				// spaces after separators stay in the result.
				additionalEmails = additionalEmails.replaceAll(";", ",");

				emails = emails + additionalEmails.trim();
			}
		}

		return emails;
	}
}
