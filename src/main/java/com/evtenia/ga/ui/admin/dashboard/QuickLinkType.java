/*
 * Lists the pages that dashboard quick links can point to. Each constant holds a name used by
 * parse and by saved selections, a key in the QuickLinkTypes resource bundle, enabled and disabled
 * icons, the page path, and the permissions that allow the link. Those permissions are either IAM
 * objects or IAM actions; the array type picks the constructor, which sets the other kind to an
 * empty array. The English label is read from the bundle when the enum is initialized, so a
 * missing key makes enum initialization fail.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public enum QuickLinkType {

	/**
	 * RESOURCES, PROJECTS and AUDIT_LOGS pass IAMAction arrays and so use the action-based
	 * constructor; every other constant passes an IAMObject array.
	 */
	RESOURCES("Resources", "resources", "resources.png", "resources_disabled.png", "/resources/ListResources.xhtml", new IAMAction[] {IAMAction.RESOURCES_LIST, IAMAction.RESOURCES_VIEWONLY}),
	PROJECTS("Projects", "projects", "projects.png", "projects_disabled.png", "/pd/BrowseProjects.xhtml", new IAMAction[] {IAMAction.PROJECTCATEGORIES_LIST, IAMAction.PROJECTS_VIEWONLY}),
	SCHEDULER("Scheduler", "scheduler", "scheduler.png", "scheduler_disabled.png", "/scheduler/ScheduledJobs.xhtml", new IAMObject[] {IAMObject.SCHEDULES}),
	ACTIVE_JOBS("Active Jobs", "activeJobs", "jobs_active.png", "jobs_active_disabled.png", "/jobs/ActiveJobs.xhtml", new IAMObject[] {IAMObject.JOBS}),
	QUEUED_JOBS("Queued Jobs", "queuedJobs", "jobs_queued.png", "jobs_queued_disabled.png", "/jobs/QueuedJobs.xhtml", new IAMObject[] {IAMObject.JOBS}),
	COMPLETED_JOBS("Completed Jobs", "completedJobs", "jobs_completed.png", "jobs_completed_disabled.png", "/jobs/CompletedJobs.xhtml", new IAMObject[] {IAMObject.JOBS}),
	MONITORS("Monitors", "monitors", "monitors.png", "monitors_disabled.png", "/monitors/ListMonitors.xhtml", new IAMObject[] {IAMObject.MONITORS}),
	TRIGGERS("Triggers", "triggers", "triggers.png", "triggers_disabled.png", "/triggers/ListTriggers.xhtml", new IAMObject[] {IAMObject.TRIGGERS}),
	SERVICE_MANAGER("Service Manager", "serviceManager", "service_manager.png", "service_manager_disabled.png", "/admin/services/ManageServers.xhtml", new IAMObject[] {IAMObject.SERVICES}),
	WEB_USERS("Web Users", "webUsers", "web_users.png", "web_users_disabled.png", "/security/webusers/ListWebUsers.xhtml", new IAMObject[] {IAMObject.WEBUSERS}),
	ACTIVE_SESSIONS("Active Sessions", "activeSessions", "active_sessions.png", "active_sessions_disabled.png", "/admin/ActiveSessions.xhtml", new IAMObject[] {IAMObject.ACTIVESESSIONS}),
	DEVICE_MANAGER("Device Manager", "deviceManager", "device_manager.png", "device_manager_disabled.png", "/devices/DeviceManager.xhtml", new IAMObject[] {IAMObject.WEBUSERDEVICES}),
	AUTO_BLACKLIST("Automatic Block List", "autoBlacklist", "auto_blacklist.png", "auto_blacklist_disabled.png", "/security/ipfilter/AutoBlockList.xhtml", new IAMObject[] {IAMObject.AUTOIPBLACKLIST}),
	ADMIN_USERS("Admin Users", "adminUsers", "users.png", "users_disabled.png", "/security/ListUsers.xhtml", new IAMObject[] {IAMObject.USERS}),
	/**
	 * Holding any one of these log view actions is enough to enable the audit log link.
	 */
	AUDIT_LOGS("Audit Logs", "auditLogs", "logs_audit.png", "logs_audit_disabled.png", "/logs/GlobalSearch.xhtml", new IAMAction[] {
		IAMAction.ADMINLOGS_VIEW,
		IAMAction.AS2LOGS_VIEW,
		IAMAction.AS4LOGS_VIEW,
		IAMAction.FTPLOGS_VIEW,
		IAMAction.FTPSLOGS_VIEW,
		IAMAction.SFTPLOGS_VIEW,
		IAMAction.GODRIVELOGS_VIEW,
		IAMAction.GOFASTLOGS_VIEW,
		IAMAction.JOBS_VIEW,
		IAMAction.HTTPSLOGS_VIEW,
		IAMAction.TRIGGERLOGS_VIEW,
		IAMAction.SYSTEMLOGS_VIEW,
		IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW,
		IAMAction.PESITLOGS_VIEW,
		IAMAction.ANTIVIRUSLOGS_VIEW
	}),
	AGENT_MANAGER("Agent Manager", "agentManager", "agents.png", "agents_disabled.png", "/agent/AgentManager.xhtml", new IAMObject[] {IAMObject.AGENTS}),
	REPORTS("Reports", "reports", "reports.png", "reports_disabled.png", "/reports/Reports.xhtml", new IAMObject[] {IAMObject.REPORTS}),
	SERVICE_LEVEL_AGREEMENTS("Service Level Agreements", "serviceLevelAgreements", "service_level_agreements.png", "service_level_agreements_disabled.png", "/servicelevelagreements/ServiceLevelAgreements.xhtml", new IAMObject[] {IAMObject.SERVICE_LEVEL_AGREEMENTS});

	/**
	 * Display name, which is also the value stored in settings and the text parse matches without
	 * regard to case.
	 */
	private String name = null;

	private String enabledIcon = null;

	private String disabledIcon = null;

	private String outcome = null;

	/**
	 * As declared, each constant has exactly one of roles and actions non-empty, and
	 * QuickLinksGadget checks roles when there are any and otherwise actions.
	 */
	private IAMObject[] roles = null;

	private IAMAction[] actions = null;

	/**
	 * Resolved once for each constant in the constructor, always with the English locale.
	 */
	private String englishLabel = null;

	QuickLinkType(String name, String messageKey, String activeIcon, String disabledIcon, String url, IAMObject[] roleNames) {
		this.name = name;
		this.enabledIcon = activeIcon;
		this.disabledIcon = disabledIcon;
		this.outcome = url;
		this.roles = roleNames;
		this.actions = new IAMAction[0];
		this.englishLabel = getBundleString(messageKey, "en");
	}

	QuickLinkType(String name, String messageKey, String activeIcon, String disabledIcon, String url, IAMAction[] actionNames) {
		this.name = name;
		this.enabledIcon = activeIcon;
		this.disabledIcon = disabledIcon;
		this.outcome = url;
		this.actions = actionNames;
		this.roles = new IAMObject[0];
		this.englishLabel = getBundleString(messageKey, "en");
	}

	public String getName() {
		return name;
	}

	public String getEnabledIcon() {
		return enabledIcon;
	}

	public String getDisabledIcon() {
		return disabledIcon;
	}

	public String getOutcome() {
		return outcome;
	}

	public IAMObject[] getRoles() {
		return roles;
	}

	public IAMAction[] getActions() {
		return actions;
	}

	/**
	 * The item value is the name, which the settings editor reads back and maps to a constant by
	 * that name.
	 */
	public SelectItem getSelectItem(String languageCode) {
		return new SelectItem(this.name, this.getDisplayLabel(languageCode));
	}

	public String getDisplayLabel(String languageCode) {
		// Both branches return the English label resolved at construction, so every language code
		// gets the same text; a null code throws NullPointerException.
		if (languageCode.equals("en")) {
			return this.englishLabel;
		}

		return this.englishLabel;
	}

	public static QuickLinkType parse(String name) {
		// Matches the display name, not the constant name: "active jobs" returns ACTIVE_JOBS,
		// while "ACTIVE_JOBS" matches nothing and throws; a null name also ends in the exception.
		for (QuickLinkType type : QuickLinkType.values()) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid quick link type: " + name);
	}

	public static String getBundleString(String key, String languageCode) {
		// The language code becomes a locale with no country or variant; getString throws
		// MissingResourceException when the key is not in the bundle.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.QuickLinkTypes", new Locale(languageCode, "", ""));
		return bundle.getString(key);
	}	
	
}
