/*
 * Names each cache or settings group that system messages can refer to, pairing every constant
 * with a readable label for display. The constants cover trigger, login, IP filter and blacklist
 * settings, preferences for each protocol, log and audit rules, scheduler data, GoDrive, roles,
 * policies, service level agreements, the license, key vaults and antivirus settings. Only the
 * constant and its label are defined here.
 */
package com.evtenia.dpa.system.messages;

public enum CacheType {
	/**
	 * Several labels differ from their constant names; for example, HTTPS_PREFERENCES is shown as
	 * HTTPS/AS2 Preferences and AUDIT_LOG_FILTERS as Audit Log Rules. Code that matches on values
	 * should therefore use the constant, not the label.
	 */
	TRIGGER_PREFERENCES("Trigger Preferences"), TRIGGER_CACHE("Triggers"), WEB_USER_SELF_REGISTRATION(
			"Web User Self-Registration Settings"), WEB_USER_SECURITY_SETTINGS(
			"Web User Security Settings"), LOGIN_METHODS("Login Methods"), LOGIN_SETTINGS(
			"Login Settings"), GLOBAL_IP_FILTERS("Global IP Filters"), AUTO_BLACKLIST_SETTINGS(
			"Auto Blacklist Settings"), AUTO_BLACKLIST_FILTER(
			"Auto Blacklist Filter"), AUTO_BLACKLIST_EXEMPTIONS(
			"Auto Blacklist Exemptions"), HTTPS_PREFERENCES(
			"HTTPS/AS2 Preferences"), FTP_PREFERENCES("FTP Preferences"), FTPS_PREFERENCES(
			"FTPS Preferences"), SFTP_PREFERENCES("SFTP Preferences"), GOFAST_PREFERENCES(
			"GoFast Preferences"), AGENT_PREFERENCES("Agent Preferences"), PESIT_PREFERENCES(
			"PeSIT Preferences"), GLOBAL_SETTINGS("Global Settings"), SECURE_MAIL_SETTINGS(
			"Secure Mail Settings"), AUDIT_LOG_FILTERS("Audit Log Rules"), AUDIT_LOG_EVENT_FILTER_PREFERENCES(
			"Audit Log Rules Preferences"), LOG_MANAGER_SETTINGS(
			"Log Manager Settings"), X509_PREFERENCES(
			"Certificate Manager Preferences"), SYSTEM_ALERTS_SETTINGS(
			"System Alerts Settings"), ENCRYPTED_FOLDER_CACHE(
			"Encrypted Folders"), GODRIVE_GLOBAL_SETTINGS(
			"GoDrive Global Settings"), GODRIVE_VOLUME_CACHE(
			"GoDrive Volume Cache"), SCHEDULER_PREFERENCES(
			"Scheduler Preferences"), CATEGORY_VARIABLES("Category Variables"), HOLIDAY_CALENDARS(
			"Holiday Calendars"), JOB_QUEUE_CACHE("Job Queues"), TASK_CACHE(
			"Task Cache"), PGP_PREFERENCES("PGP Preferences"), DOMAIN_CACHE(
			"Domain Cache"), SECURE_FORMS_SETTINGS("Secure Forms Settings"), ADMIN_SECURITY_SETTINGS(
			"Admin Security Settings"), ADMIN_HTTP_SETTINGS("Admin HTTP Settings"), GATEWAY_SETTINGS(
			"Gateway Settings"), AGENT_SETTINGS("Agent Settings"), LIBRARY_SETTINGS(
			"Library Settings"), IGNORED_PACKAGE_FILE_CACHE(
			"Ignored Package Files"), ROLE_CACHE("Role Cache"), POLICY_CACHE(
			"Policy Cache"), SERVICE_LEVEL_AGREEMENTS_SETTINGS(
			"Service Level Agreement Settings"), SERVICE_LEVEL_AGREEMENTS(
			"Service Level Agreements"), LICENSE("License"), KEY_VAULT_CACHE(
			"Key Vaults"), HS1_SETTINGS_CACHE("HS1 Settings"), ANTIVIRUS_SETTINGS_CACHE(
			"Antivirus Settings");

	private String label = null;

	private CacheType(String label) {
		this.label = label;
	}

	/**
	 * Returns the fixed display text given in the constant's declaration.
	 */
	public String getLabel() {
		return label;
	}
}
