/*
 * Wraps one stored admin log record, plus an optional list of detail rows, and turns its codes,
 * timestamps and ports into display strings for the admin log screens. Short labels come from the
 * AdminLog resource bundle for the locale given at construction, while verbs such as "created" or
 * "logged in" are fixed English. getActivity and getRemarks build a one-line summary from the
 * action, the component type label, the quoted name, the formatted time and the revision id, and
 * getActivity also appends each detail row. The details are never loaded here, and getActivity
 * walks that list directly, so callers must call setDetails first.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.adminlog.LogDetailType;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceTypeMessages;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class AdminLogUI {

	/**
	 * The wrapped record; every getter except the detail ones reads through it, so it must be
	 * non-null.
	 */
	private AdminLogVO vo = null;
	/**
	 * Detail rows supplied through setDetails; null until then, which isDetailAvailable and
	 * getDetailsCount treat as no details.
	 */
	private List<AdminLogDetailUI> details = null;
	/**
	 * Locale used for every bundle lookup; ResourceBundle.getBundle throws NullPointerException on
	 * a null locale, so label getters need it set.
	 */
	private Locale locale = null;

	public AdminLogUI(AdminLogVO vo, Locale locale) {
		this.vo = vo;
		this.locale = locale;
	}

	public AdminLogVO getVo() {
		return vo;
	}

	public int getId() {
		return vo.getId();
	}

	/**
	 * Returns the action's code string rather than the enum, so getActivity and getRemarks compare
	 * codes with equals.
	 */
	public String getAction() {
		return vo.getAction().getCode();
	}

	public String getComponentType() {
		return vo.getComponentType().getCode();
	}

	/**
	 * Maps the component type to a short localized label by comparing codes in a chain of ifs; the
	 * first match wins and an unmatched type yields an empty string. A new ComponentType needs its
	 * own branch and an "option.shortcomp." bundle key, otherwise summaries show a blank label; a
	 * key absent from the bundle makes getString throw MissingResourceException.
	 */
	public String getComponentTypeName() {
		if (vo.getComponentType().getCode().equals(ComponentType.SCHEDULE.getCode())) {
			return getBundleString("option.shortcomp.schedule", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.RESOURCE.getCode())) {
			// For resources, the stored definition is decompressed and decoded to read the
			// resource type, so the label becomes the type's short message, a space, then the
			// resource label. Any failure, such as no stored definition or undecodable data, is
			// swallowed and leaves the prefix empty.
			String preText = "";
			try {
				String ui = AdminLogUtilities.uncompressObject(vo.getComponentDefinition());
				Resource r = ResourceAPI.decode(new SystemSession(), ui);
				preText = ResourceTypeMessages.getMessage("label.resource.short." + r.getResourceType()) + " ";
			} catch (Exception e) {
				// the resource type prefix is optional
			}
			return preText + getBundleString("option.shortcomp.resource", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.MONITOR.getCode())) {
			return getBundleString("option.shortcomp.monitor", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.WEBUSER.getCode())) {
			return getBundleString("option.shortcomp.webuser", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.WEBGROUP.getCode())) {
			return getBundleString("option.shortcomp.webgroup", locale);
		}

		if (vo.getComponentType().getCode().equals(ComponentType.WEB_USER_TEMPLATE.getCode())) {
			return getBundleString("option.shortcomp.webuserTemplate", locale);
		}

		if (vo.getComponentType().getCode().equals(ComponentType.TRIGGER.getCode())) {
			return getBundleString("option.shortcomp.trigger", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.PROJECT.getCode())) {
			return getBundleString("option.shortcomp.project", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADMIN_ROLE.getCode())) {
			return getBundleString("option.shortcomp.role", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADMIN_GROUP.getCode())) {
			return getBundleString("option.shortcomp.group", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADMIN_USER.getCode())) {
			return getBundleString("option.shortcomp.user", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADMIN_TEMPLATE.getCode())) {
			return getBundleString("option.shortcomp.template", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.SECURE_FORMS.getCode())) {
			return getBundleString("option.shortcomp.secureForm", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.AGENT.getCode())) {
			return getBundleString("option.shortcomp.agent", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.AGENT_GROUP.getCode())) {
			return getBundleString("option.shortcomp.agentGroup", locale);
		}

		if (vo.getComponentType().getCode().equals(ComponentType.DATABASE_CONFIG.getCode())) {
			return getBundleString("option.shortcomp.dbConfig", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.DOMAINS.getCode())) {
			return getBundleString("option.shortcomp.domains", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.LOGIN_METHODS.getCode())) {
			return getBundleString("option.shortcomp.loginMethods", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.GATEWAY_CONFIG.getCode())) {
			return getBundleString("option.shortcomp.gatewayConfig", locale);
		}

		if (vo.getComponentType().getCode().equals(ComponentType.ACTIVE_SESSIONS.getCode())) {
			return getBundleString("option.shortcomp.activeSessions", locale);
		}

		if (vo.getComponentType().getCode().equals(ComponentType.KEY_VAULT.getCode())) {
			return getBundleString("option.shortcomp.keyVault", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADDON.getCode())) {
			return getBundleString("option.shortcomp.addon", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.PGP_KEYS.getCode())) {
			return getBundleString("option.shortcomp.pgpKeys", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.JOB_QUEUE.getCode())) {
			return getBundleString("option.shortcomp.jobQueue", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.SSH_KEYS.getCode())) {
			return getBundleString("option.shortcomp.sshKeys", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.CERTIFICATES.getCode())) {
			return getBundleString("option.shortcomp.certificates", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.IP_FILTER_ENTRY.getCode())) {
			return getBundleString("option.shortcomp.ipFilterEntry", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.AUTOMATIC_IP_BLACKLIST_EXEMPTIONS.getCode())) {
			return getBundleString("option.shortcomp.automaticIPBlacklistExemptions", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.BLACKLISTED_IP_ADDRESS.getCode())) {
			return getBundleString("option.shortcomp.blacklistedIPAddress", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.WEB_USER_DEVICES.getCode())) {
			return getBundleString("option.shortcomp.goDriveDevices", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.HOLIDAY_CALENDARS.getCode())) {
			return getBundleString("option.shortcomp.holidayCalendar", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.LOG_EXEMPTIONS.getCode())) {
			return getBundleString("option.shortcomp.logExemption", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.MASTER_ENCRYPTION_KEYS.getCode())) {
			return getBundleString("option.shortcomp.masterEncryptionKey", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.SERVICE_LEVEL_AGREEMENT.getCode())) {
			return getBundleString("option.shortcomp.serviceLevelAgreement", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADDRESS_BOOK.getCode())) {
			return getBundleString("option.shortcomp.addressBook", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADDRESS_BOOK_CONTACT.getCode())) {
			return getBundleString("option.shortcomp.addressBookContact", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.ADDRESS_BOOK_CONTACT_GROUP.getCode())) {
			return getBundleString("option.shortcomp.addressBookContactGroup", locale);
		}
		if (vo.getComponentType().getCode().equals(ComponentType.MESSAGE_CHANNEL.getCode())) {
			return getBundleString("option.shortcomp.messageChannel", locale);
		}
		
		if (vo.getComponentType().getCode().equals(ComponentType.PROJECT_CATEGORIES.getCode())) {
			return getBundleString("option.shortcomp.category", locale);
		}
		
		if (vo.getComponentType().getCode().equals(ComponentType.PARTNER.getCode())) {
			return getBundleString("option.shortcomp.partner", locale);
		}
		
		if (vo.getComponentType().getCode().equals(ComponentType.ADMIN_USER_API_KEY.getCode())) {
			return getBundleString("option.shortcomp.adminUserAPIKey", locale);
		}
		
		if (vo.getComponentType().getCode().equals(ComponentType.PARTNER_DOCUMENT.getCode())) {
			return getBundleString("option.shortcomp.partnerDocument", locale);
		}
		
		
		if(vo.getComponentType().getCode().equals(ComponentType.ICAP_SETTINGS.getCode())){
			return getBundleString("option.shortcomp.icapSettings", locale);
		}
		return "";
	}

	public String getName() {
		return vo.getName();
	}

	public String getFormattedName() {
		return getQuotedName(vo.getName());
	}

	/**
	 * Wraps the raw name in single quotes without escaping; string concatenation turns a null name
	 * into the text null between quotes.
	 */
	public static String getQuotedName(String name) {
		return "'" + name + "'";
	}

	/**
	 * Both the succeeded and the failed command outcomes count as command entries.
	 */
	public boolean isCommandEntry() {
		if (vo.getAction() == AdminActionType.GACMD_FAIL || vo.getAction() == AdminActionType.GACMD_SUCCEED) {
			return true;
		}
		return false;
	}

	public String getAdminUser() {
		return vo.getAdminUser();
	}

	/**
	 * Uses the global timestamp format from the current settings, not the locale. Returns null
	 * when no time is stored, and the summary builders then append that null as text.
	 */
	public String getCreatedOn() {
		Timestamp tt = vo.getCreatedOn();
		if (tt != null) {
			return DPASettings.getCurrentSettings().getTimestampFormat().format(tt);
		}
		return null;
	}

	public byte[] getComponentDefinition() {
		return vo.getComponentDefinition();
	}

	public String getOverrideMessage() {
		return vo.getOverrideMessage();
	}

	public List<AdminLogDetailUI> getDetails() {
		return details;
	}

	public void setDetails(List<AdminLogDetailUI> details) {
		this.details = details;
	}

	/**
	 * True only for a list that is both non-null and non-empty.
	 */
	public boolean isDetailAvailable() {
		return (details != null && details.size() > 0);
	}

	public int getDetailsCount() {
		if (details == null) {
			return 0;
		} else {
			return details.size();
		}
	}

	/**
	 * Add, delete and update are the actions that get " - Revision <id>" appended in the
	 * summaries.
	 */
	public boolean isComponentBasedAction() {
		return (AdminActionType.ADD.equals(vo.getAction()) || AdminActionType.DELETE.equals(vo.getAction()) || AdminActionType.UPDATE
				.equals(vo.getAction()));
	}

	public boolean isAddAction() {
		return AdminActionType.ADD.equals(vo.getAction());
	}

	public boolean isDeleteAction() {
		return AdminActionType.DELETE.equals(vo.getAction());
	}

	public boolean isUpdateAction() {
		return AdminActionType.UPDATE.equals(vo.getAction());
	}

	/**
	 * Groups the four authentication events; getActivity uses this to choose a fixed phrase
	 * instead of the component description.
	 */
	public boolean isLoginRelatedAction() {
		return (AdminActionType.LOGIN.equals(vo.getAction()) || AdminActionType.LOGOUT.equals(vo.getAction())
				|| AdminActionType.LOGIN_FAILED.equals(vo.getAction()) || AdminActionType.MFA_INITIATED.equals(vo.getAction()));
	}

	public boolean isLoginAction() {
		return AdminActionType.LOGIN.equals(vo.getAction());
	}

	public boolean isLoginFailedAction() {
		return AdminActionType.LOGIN_FAILED.equals(vo.getAction());
	}

	public boolean isMfaInitiatedAction() {
		return AdminActionType.MFA_INITIATED.equals(vo.getAction());
	}

	public boolean isLogoutAction() {
		return AdminActionType.LOGOUT.equals(vo.getAction());
	}

	/**
	 * Restore is offered only when a stored component definition with at least one byte exists.
	 */
	public boolean isRestoreAvailable() {
		return (vo.getComponentDefinition() != null && vo.getComponentDefinition().length > 0);
	}

	/**
	 * Case-insensitive comparison with the literal user name "system"; a null admin user makes
	 * this throw.
	 */
	public boolean isSystemAdminUser() {
		if (vo.getAdminUser().equalsIgnoreCase("system")) {
			return true;
		}
		return false;
	}

	/**
	 * Records whose admin user id is -2 are rendered from the override message alone, with no user
	 * name and no verb.
	 */
	public boolean isUseOverrideMessageOnly() {
		return (vo.getAdminUserId() == -2);
	}

	/**
	 * Builds the full activity text. For example, an ADD of a schedule named Nightly by admin1
	 * with id 42 reads "admin1 created <schedule label> 'Nightly' on <time> - Revision 42",
	 * followed by one block per detail row.
	 */
	public String getActivity() {
		StringBuilder buffer = new StringBuilder();
		if (isUseOverrideMessageOnly()) {
			buffer.append(getOverrideMessage());
		} else {
			buffer.append(getAdminUser());
			buffer.append(" ");
			// Login-type actions get a fixed phrase and never show an override message or the
			// component name.
			if (isLoginRelatedAction()) {
				if (isLoginAction()) {
					buffer.append("logged in");
				} else if (isLoginFailedAction()) {
					buffer.append("failed to login");
				} else if (isMfaInitiatedAction()) {
					buffer.append("passed first factor authentication");
				} else if (isLogoutAction()) {
					buffer.append("logged out");
				}
			} else {
				// Outside login actions, an override message replaces the verb, type label and
				// quoted name together.
				if (getOverrideMessage() != null) {
					buffer.append(getOverrideMessage());
				} else {
					if (getAction().equals(AdminActionType.ADD.getCode())) {
						buffer.append("created");
					} else if (getAction().equals(AdminActionType.DELETE.getCode())) {
						buffer.append("deleted");
					} else {
						// Every other action, including UPDATE and both command outcomes, reads
						// "modified".
						buffer.append("modified");
					}
					buffer.append(" ");
					buffer.append(getComponentTypeName());
					buffer.append(" ");
					buffer.append(getFormattedName());
				}
			}
		}
		// The time and revision suffix are appended in every branch, including override-only
		// records.
		buffer.append(" on ");
		buffer.append(getCreatedOn());
		if (isComponentBasedAction()) {
			buffer.append(" - Revision ");
			buffer.append(getId());
		}

		// Only the first detail block is preceded by a single newline and tab; each later block
		// starts with an extra blank line, so blocks end up separated by empty lines.
		boolean appendTab = true;

		// An empty list adds nothing after the summary; the list must be non-null by this point.
		for (AdminLogDetailUI detail : details) {
			// Command details print a parameter label and value, while all other details print a
			// field label with old and new values.
			if (detail.getType() == LogDetailType.GACMD) {
				if (appendTab) {
					buffer.append("\n\t");
					appendTab = false;
				} else {
					buffer.append("\n\n\t");
				}
				buffer.append("Parameter: ");
				buffer.append(detail.getParameterLabel());
				buffer.append("\n\t  Value: ");
				buffer.append(detail.getParameterValue());
			} else {
				if (appendTab) {
					buffer.append("\n\t");
					appendTab = false;
				} else {
					buffer.append("\n\n\t");
				}
				buffer.append("Field Label: ");
				buffer.append(detail.getLabel());
				buffer.append("\n\t  Old Value: ");
				// A null old value leaves "Old Value: " with nothing after it.
				if (detail.getPreviousValue() != null) {
					buffer.append(detail.getPreviousValue());
				}
				buffer.append("\n\tNew Value: ");
				// When there is no new value the remark is shown in its place, or nothing when the
				// remark is also null.
				if (detail.getValue() != null) {
					buffer.append(detail.getValue());
				} else {
					if (detail.getRemark() != null) {
						buffer.append(detail.getRemark());
					}
				}
			}
		}
		return buffer.toString();
	}

	public boolean isValid() {
		return vo.isValid();
	}

	public String getChecksum() {
		return vo.getChecksum();
	}

	/**
	 * Builds the key from "label." and the submission source code; with no recorded source an
	 * empty string is returned and no lookup happens.
	 */
	public String getSubmittedFrom() {
		if (vo.getSubmittedFrom() != null) {
			return getBundleString("label." + vo.getSubmittedFrom().getCode(), locale);
		}
		return "";
	}

	public String getLocalIPAddress() {
		return vo.getLocalIPAddress();
	}

	public String getLocalPort() {
		// Ports are returned as decimal text for display.
		return java.lang.Integer.toString(vo.getLocalPort());
	}

	public String getRemoteIPAddress() {
		return vo.getRemoteIPAddress();
	}

	public String getRemotePort() {
		return java.lang.Integer.toString(vo.getRemotePort());
	}

	public String getTrackingId() {
		return vo.getTrackingId();
	}

	/**
	 * Builds the same summary line as getActivity but without detail rows, and with different
	 * rules. The user name prefix is left out for login actions and for override-only records.
	 * Login actions get no fixed phrase here, so they fall into the override message or the same
	 * verb branch as other actions. The time is appended in every case, and the revision suffix
	 * only for add, delete and update.
	 */
	public String getRemarks() {
		StringBuilder buffer = new StringBuilder();

		if (!isLoginRelatedAction() && !isUseOverrideMessageOnly()) {
			buffer.append(getAdminUser());
			buffer.append(" ");
		}

		if (getOverrideMessage() != null) {
			buffer.append(getOverrideMessage());
		} else {
			if (getAction().equals(AdminActionType.ADD.getCode())) {
				buffer.append("created");
			} else if (getAction().equals(AdminActionType.DELETE.getCode())) {
				buffer.append("deleted");
			} else {
				buffer.append("modified");
			}
			buffer.append(" ");
			buffer.append(getComponentTypeName());
			buffer.append(" ");
			buffer.append(getFormattedName());
		}

		buffer.append(" on ");
		buffer.append(getCreatedOn());
		if (isComponentBasedAction()) {
			buffer.append(" - Revision ");
			buffer.append(getId());
		}

		return buffer.toString();
	}

	/**
	 * Picks the localized action label with a switch on the enum; an action type without a case
	 * leaves the result null, and a null action makes the switch throw NullPointerException.
	 */
	public String getActionName() {
		AdminActionType actionCode = vo.getAction();
		String message = null;
		switch (actionCode) {
			case ADD:
				message = getBundleString("option.action.add", locale);
				break;
			case DELETE:
				message = getBundleString("option.action.delete", locale);
				break;
			case UPDATE:
				message = getBundleString("option.action.update", locale);
				break;
			case LOGIN:
				message = getBundleString("option.action.loginSuccess", locale);
				break;
			case LOGIN_FAILED:
				message = getBundleString("option.action.loginFailed", locale);
				break;
			case LOGOUT:
				message = getBundleString("option.action.logout", locale);
				break;
			case MFA_INITIATED:
				message = getBundleString("option.action.mfaInitiated", locale);
				break;
			case GACMD_SUCCEED:
				message = getBundleString("option.action.gacmd.succeed", locale);
				break;
			case GACMD_FAIL:
				message = getBundleString("option.action.gacmd.fail", locale);
				break;
		}
		return message;
	}

	/**
	 * Loads the AdminLog bundle for the given locale on each call, relying on ResourceBundle's own
	 * caching of loaded bundles; a missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLog", locale);
		return bundle.getString(key);
	}

}
