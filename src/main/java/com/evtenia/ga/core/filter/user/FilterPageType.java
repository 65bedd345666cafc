/*
 * Lists the pages that support saved user filters, each with a stored integer code and a page
 * name. parse maps a stored code back to its constant. getLabel uses the page name as the key into
 * a localized resource bundle to get display text.
 */
package com.evtenia.ga.core.filter.user;

import java.util.Locale;
import java.util.ResourceBundle;

public enum FilterPageType {
	AGENT_MANAGER(1, "agentManager"),
	AS2_AUDIT_LOG(2, "as2AuditLog"),
	COMPLETED_JOBS(3, "completedJobs"),
	GFTP_AUDIT_LOG(4, "gftpAuditLog"),
	GFTPS_AUDIT_LOG(5, "gftpsAuditLog"),
	GHTTPS_AUDIT_LOG(6, "ghttpsAuditLog"),
	GOFAST_AUDIT_LOG(7, "gofastAuditLog"),
	GSFTP_AUDIT_LOG(8, "gsftpAuditLog"),
	JOB_FILE_AUDIT_LOG(9, "jobFileAuditLog"),
	LIST_CERTIFICATES(10, "kmsListCertificates"),
	LIST_ADDONS(11, "listAddons"),
	LIST_MONITORS(12, "listMonitors"),
	LIST_PGP_KEYS(13, "listKMSPGPKeys"),
	LIST_SSH_KEYS(14, "listKMSSSHKeys"),
	LIST_WEB_USERS(15, "listWebUsers"),
	SCHEDULED_JOBS(16, "listScheduledJobs"),
	TRIGGER_AUDIT_LOG(17, "triggerLog"),
	SERVICE_LEVEL_AGREEMENT(18, "listServiceLevelAgreements"),
	SERVICE_LEVEL_AGREEMENT_LOGS(19, "serviceLevelAgreementLog"),
	ADDRESS_BOOK_CONTACTS(20, "listAddressBookContacts"),
	ADDRESS_BOOK_CONTACT_GROUPS(21, "listAddressBookContactGroups"),
	ADDRESS_BOOKS(22, "listAddressBooks"),
	SUBCHANNEL_MESSAGE_MANAGER(23, "subchannelMessageManager"),
	MESSAGE_CHANNEL_MESSAGE_MANAGER(24, "messageChannelMessageManager"),
	AS4_AUDIT_LOG(25, "as4AuditLog"),
	PESIT_AUDIT_LOG(26, "pesitAuditLog"),
	SCHEDULED_JOB_HISTORY(27, "scheduledJobExecutionHistory"),
	PROJECT_EXECUTION_HISTORY(28, "projectExecutionHistory"),
	LIST_PARTNERS(29, "listPartners"),
	PESIT_FILE_TEMPLATES(30, "listPesitFileTemplates"),
	LIST_ADMIN_API_KEYS(31, "listAdminUserAPIKeys"),
	ACTIVE_SESSIONS(32, "activeSessions"),
	LIST_TRIGGERS(33, "listTriggers"),
	LIST_PARTNER_DOCUMENTS(34, "listDocuments"),
	ANTIVIRUS_AUDIT_LOG(40, "antivirusAuditLog");
	
	private int code = 0;
	private String pageName = null;
	
	private FilterPageType(int c, String n) {
		code = c;
		pageName = n;
	}
	
	public int getCode() {
	    return code;
	}
	
	public String getPageName() {
	    return pageName;
	}
	
	/**
	 * The bundle is looked up on every call. ResourceBundle throws MissingResourceException if the
	 * bundle or the page-name key cannot be found for the locale or its fallbacks.
	 */
	public String getLabel(Locale locale) {
		return getBundleString(pageName, locale);
	}
	
	/**
	 * Scans all constants in order. Codes run from 1 to 34 and then jump to 40, so a value such as
	 * 35 matches nothing and ends in the IllegalArgumentException below.
	 */
	public static FilterPageType parse(int c) {
		for(FilterPageType fpt: values()) {
			if(fpt.getCode() == c) {
				return fpt;
			}
		}
		throw new IllegalArgumentException("Invalid Filter Page Type Enum: " + c);
	}
	
	private static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.myaccount.filters.FilterPageType", locale).getString(key);
	}
}
