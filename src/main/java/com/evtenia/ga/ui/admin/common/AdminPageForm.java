/*
 * Supplies the admin pages with navigation targets: almost every getter returns a fixed view path,
 * relative to the web application context, for use in links and navigation outcomes.
 * getProductContext and getAgentStartURL are the only members whose result includes the context
 * root, and the agent pages share one path prefix held in a constant. changeDomain is the one
 * method with side effects: it swaps the selected domain in the HTTP session and sends the user to
 * the dashboard. isHS1DisplayMode forwards a display flag from the admin UI utilities. The form
 * holds no state of its own.
 */
package com.evtenia.ga.ui.admin.common;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

public class AdminPageForm {

	/**
	 * Shared by the four agent path getters and by getAgentStartURL, so changing it moves all of
	 * them together.
	 */
	private static final String AGENT_PREFIX = "/agent";

	/**
	 * Apart from getAgentStartURL, the paths returned here omit this context root.
	 */
	public String getProductContext() {
		return "/goanywhere";
	}

	/**
	 * changeDomain redirects to this same view but spells it as a literal, so renaming the
	 * dashboard view means editing both places.
	 */
	public String getDashboardURL() {
		return "/Dashboard.xhtml";
	}

	public String getListUsersURL() {
		return "/security/ListUsers.xhtml";
	}

	public String getListGroupsURL() {
		return "/security/ListGroups.xhtml";
	}

	public String getListTemplatesURL() {
		return "/security/ListTemplates.xhtml";
	}

	public String getListApiKeysURL() {
		return "/security/ListAdminUserAPIKeys.xhtml";
	}

	public String getListRolesURL() {
		return "/security/ListRoles.xhtml";
	}

	public String getAdminSecuritySettingsURL() {
		return "/security/AdminSecuritySettings.xhtml";
	}

	public String getListWebUsersURL() {
		return "/security/webusers/ListWebUsers.xhtml";
	}

	public String getListWebGroupsURL() {
		return "/security/webusers/ListWebGroups.xhtml";
	}

	public String getListWebUserTemplatesURL() {
		return "/security/webusers/ListWebUserTemplates.xhtml";
	}

	public String getWebUserSecuritySettingsURL() {
		return "/security/WebUserSecuritySettings.xhtml";
	}

	public String getIcapSettingsURL() {
		return "/admin/IcapSettings.xhtml";
	}

	public String getWebUserSelfRegistrationSettingsURL() {
		return "/security/SelfRegistrationSettings.xhtml";
	}

	public String getListDomainsURL() {
		return "/security/domains/ListDomains.xhtml";
	}

	public String getLoginSettingsURL() {
		return "/security/loginmethods/LoginSettings.xhtml";
	}

	public String getListLoginMethodsURL() {
		return "/security/loginmethods/ListLoginMethods.xhtml";
	}

	public String getManageIPFilterURL() {
		return "/security/ipfilter/ManageIPFilter.xhtml";
	}

	/**
	 * The page name in the path differs from the getter name; views bind to the getter name, while
	 * the file on disk follows the path.
	 */
	public String getAutoBlackListURL() {
		return "/security/ipfilter/AutoBlockList.xhtml";
	}

	public String getActiveTransfersURL() {
		return "/admin/ActiveTransfers.xhtml";
	}

	public String getGlobalSecuritySettingsURL() {
		return "/security/GlobalSecuritySettings.xhtml";
	}

	public String getGlobalSettingsURL() {
		return "/admin/GlobalSettings.xhtml";
	}

	public String getViewDatabaseConfigurationURL() {
		return "/admin/dbconfig/ViewConfiguration.xhtml";
	}

	public String getClusterManagerURL() {
		return "/admin/ClusterManager.xhtml";
	}

	public String getEncryptedFolderManagerURL() {
		return "/admin/encfolders/EncryptedFolderManager.xhtml";
	}

	public String getSystemAlertsURL() {
		return "/admin/SystemAlerts.xhtml";
	}

	public String getActiveSessionsURL() {
		return "/admin/ActiveSessions.xhtml";
	}

	public String getManageServersURL() {
		return "/admin/services/ManageServers.xhtml";
	}

	public String getManageGatewayURL() {
		return "/admin/ManageGateway.xhtml";
	}

	public String getLicenseURL() {
		return "/admin/License.xhtml";
	}

	public String getDeviceManagerURL() {
		return "/devices/DeviceManager.xhtml";
	}

	public String getAddressBookURL() {
		return "/addressbooks/ListAddressBooks.xhtml";
	}

	public String getGoDriveGlobalSettingsURL() {
		return "/godrive/GoDriveGlobalSettings.xhtml";
	}

	public String getPackageManagerURL() {
		return "/securemail/PackageManager.xhtml";
	}

	public String getSecureMailSettingsURL() {
		return "/securemail/SecureMailSettings.xhtml";
	}

	public String getLogManagerURL() {
		return "/logs/LogManager.xhtml";
	}

	public String getDisplayServerLogURL() {
		return "/logs/DisplayServerLog.xhtml";
	}

	public String getManageAuditLogEventFiltersURL() {
		return "/logs/ManageAuditLogEventFilters.xhtml";
	}

	/**
	 * Each protocol's audit log view lives in the same logs/auditlogs folder, and only the file
	 * name differs between them.
	 */
	public String getGoDriveAuditLogURL() {
		return "/logs/auditlogs/GoDriveAuditLog.xhtml";
	}

	public String getGhttpsAuditLogURL() {
		return "/logs/auditlogs/GHTTPSAuditLog.xhtml";
	}

	public String getGftpAuditLogURL() {
		return "/logs/auditlogs/GFTPAuditLog.xhtml";
	}

	public String getGftpsAuditLogURL() {
		return "/logs/auditlogs/GFTPSAuditLog.xhtml";
	}

	public String getGsftpAuditLogURL() {
		return "/logs/auditlogs/GSFTPAuditLog.xhtml";
	}

	public String getAs2AuditLogURL() {
		return "/logs/auditlogs/AS2AuditLog.xhtml";
	}

	public String getViewTriggerLogURL() {
		return "/logs/triggers/TriggerLog.xhtml";
	}

	public String getListTriggersURL() {
		return "/triggers/ListTriggers.xhtml";
	}

	public String getListResourcesURL() {
		return "/resources/ListResources.xhtml";
	}

	public String getFileManagerURL() {
		return "/tools/filemanager/FileManager.xhtml";
	}

	public String getManageX509CertificatesURL() {
		return "/keyman/x509/ManageKeyStore.xhtml";
	}

	public String getManageSSHKeysURL() {
		return "/keyman/ssh/ManageKeys.xhtml";
	}

	public String getChangePasswordURL() {
		return "/tools/ChangePassword.xhtml";
	}

	public String getHelpCenterURL() {
		return "/help/HelpCenter.xhtml";
	}

	public String getAboutGoAnywhereURL() {
		return "/help/About.xhtml";
	}

	public String getViewHS1URL() {
		return "/hs1/ViewHS1.xhtml";
	}

	public String getEditHS1SettingsURL() {
		return "/hs1/EditHS1Settings.xhtml";
	}

	public String getDiagnosticsURL() {
		return "/help/Diagnostics.xhtml";
	}

	public String getListProjectsURL() {
		return "/pd/BrowseProjects.xhtml";
	}

	public String getListScheduledJobsURL() {
		return "/scheduler/ScheduledJobs.xhtml";
	}

	public String getListMonitorsURL() {
		return "/monitors/ListMonitors.xhtml";
	}

	public String getListJobQueuesURL() {
		return "/queues/ListJobQueues.xhtml";
	}

	public String getQueuedJobsURL() {
		return "/jobs/QueuedJobs.xhtml";
	}

	public String getActiveJobsURL() {
		return "/jobs/ActiveJobs.xhtml";
	}

	/**
	 * Job search is served by the completed-jobs view; no separate search path is defined here.
	 */
	public String getSearchJobsURL() {
		return "/jobs/CompletedJobs.xhtml";
	}

	public String getManagePGPKeysURL() {
		return "/keyman/pgp/ManageKeyRing.xhtml";
	}

	public String getEncryptionToolURL() {
		return "/tools/EncryptionTool.xhtml";
	}

	public String getSqlWizardURL() {
		return "/tools/SQLWizard.xhtml";
	}

	public String getJdbcWizardURL() {
		return "/tools/JdbcUrlWizard.xhtml";
	}

	public String getListCustomTasksURL() {
		return "/admin/customtasks/ListCustomTasks.xhtml";
	}

	public String getReportsURL() {
		return "/reports/Reports.xhtml";
	}

	public String getServiceLevelAgreementsURL() {
		return "/servicelevelagreements/ServiceLevelAgreements.xhtml";
	}

	/**
	 * The agreement log sits under /logs, while the agreements themselves have their own folder.
	 */
	public String getServiceLevelAgreementLogURL() {
		return "/logs/ServiceLevelAgreementsLog.xhtml";
	}

	public String getGlobalSearchURL() {
		return "/logs/GlobalSearch.xhtml";
	}

	public String getCheckForUpdatesURL() {
		return "/admin/CheckForUpdates.xhtml";
	}

	public String getLibraryURL() {
		return "/admin/software/Library.xhtml";
	}

	public String getMasterEncryptionKeysURL() {
		return "/security/mek/MasterEncryptionKeys.xhtml";
	}

	/**
	 * A plain path rather than an .xhtml view like the other getters.
	 */
	public String getLogoutURL() {
		return "/logout";
	}

	public String getAdminLogURL() {
		return "/logs/AdminLog.xhtml";
	}

	public String getAdminServerURL() {
		return "/admin/AdminServer.xhtml";
	}

	public String getSecureFormsManagerURL() {
		return "/secureform/SecureFormsManager.xhtml";
	}

	public String getSecureFormsSettingsURL() {
		return "/secureform/SecureFormsSettings.xhtml";
	}

	public String getAgentManagerURL() {
		return AGENT_PREFIX + "/AgentManager.xhtml";
	}

	public String getAgentGroupManagerURL() {
		return AGENT_PREFIX + "/AgentGroupManager.xhtml";
	}

	public String getListAgentTemplatesURL() {
		return AGENT_PREFIX + "/ListAgentTemplates.xhtml";
	}

	/**
	 * The agent area's own dashboard, distinct from the top-level one returned by getDashboardURL,
	 * although both files are named Dashboard.xhtml.
	 */
	public String getAgentDashboardURL() {
		return AGENT_PREFIX + "/Dashboard.xhtml";
	}

	/**
	 * Stores the domain in the session under the selected-domain key, replacing any earlier
	 * choice, so later requests in this session see it.
	 */
	public String changeDomain(DomainVO domain) {
		UIUtilities.getSession().setAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey(), domain);

		// reset category tree
		UIUtilities.getSession().removeAttribute("categoryTree");
		// faces-redirect=true makes JSF answer with a redirect instead of rendering the dashboard
		// in this response, so the browser address shows the dashboard and a reload does not
		// resubmit the domain change.
		return "/Dashboard.xhtml?faces-redirect=true";
	}

	/**
	 * Builds the context literal, which repeats getProductContext's value instead of calling it,
	 * followed by the agent dashboard path; unlike getAgentDashboardURL, the result already
	 * carries the context root, and the two literals stay in step only if both are edited.
	 */
	public String getAgentStartURL() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("/goanywhere");
		buffer.append(AGENT_PREFIX + "/Dashboard.xhtml");

		return buffer.toString();
	}

	public String getListKeyVaultsURL() {
		return "/kms/ListKeyVaults.xhtml";
	}

	public String getListAddonsURL() {
		return "/admin/addon/ListAddons.xhtml";
	}

	public String getUnlicensedManualActivationURL() {
		return "/license/ManualLicense.xhtml";
	}

	public String getUnlicensedURL() {
		return "/license/Unlicensed.xhtml";
	}

	public String getLoginURL() {
		return "/auth/Login.xhtml";
	}

	public String getListPartnersURL() {
		return "/partner/ListPartners.xhtml";
	}

	/**
	 * Delegates on every call, so the answer is never cached in this form.
	 */
	public boolean isHS1DisplayMode() {
		return AdminClientUIUtilities.isHS1DisplayMode();
	}
}
