/*
 * Decides, for each entry of the admin menu, whether the signed-in admin user may see it. Each
 * predicate asks AdminClientUIUtilities about a named role, access to an IAM object, or an IAM
 * action, and combines the answers with boolean logic. Some entries also need at least one
 * selected domain. Others first check a platform mode (HS1 mode or restricted mode), which can
 * settle the answer before any permission lookup runs. All methods are static and keep no state,
 * so they can be called in any order.
 */
package com.evtenia.ga.ui.admin.react.menu;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

/**
 * Has no fields; the public no-argument constructor builds an instance that holds nothing, and
 * every member is reached statically.
 */
public class MenuPermissionUtilities {

	public MenuPermissionUtilities() {
	}
	/**
	 * Holding the role named by WEBUSER_DEVICE_MANAGER is enough, and so is access to the
	 * WEBUSERDEVICES object. The role is checked first, so the object lookup runs only when the
	 * role is missing.
	 */
	public static boolean isWebUserDeviceManager() {

		if (AdminClientUIUtilities.isUserInRole(AdminRoleType.WEBUSER_DEVICE_MANAGER.getName())
				|| AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERDEVICES)
				) {
			return true;
		}

		return false;
	}

	/**
	 * Needs either the list action or the view-only action, and also a non-empty domain selection.
	 * For example, a user with only RESOURCES_VIEWONLY and two selected domains gets true. The
	 * same user with no domains selected gets false, whatever actions they hold.
	 */
	public static boolean isResourcesMenuItemAllowed() {
		return ( AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_LIST) ||
			 AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY ) )&&
			!AdminClientUIUtilities.getSelectedDomains().isEmpty() ;
	}


	/**
	 * The domain list is read only after MONITORS access is confirmed, because && stops early. An
	 * empty selection hides the entry even for users who have access.
	 */
	public static boolean isMonitorMenuAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.MONITORS) && !AdminClientUIUtilities.getSelectedDomains()
				.isEmpty();
	}

	/**
	 * Follows the same rule as the monitors entry, using TRIGGERS: object access and at least one
	 * selected domain are both required.
	 */
	public static boolean isTriggerMenuAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.TRIGGERS) && !AdminClientUIUtilities.getSelectedDomains()
				.isEmpty();

	}

	/**
	 * Follows the same rule as the monitors entry, using SCHEDULES: object access and at least one
	 * selected domain are both required.
	 */
	public static boolean isSchedulerMenuAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SCHEDULES) && !AdminClientUIUtilities.getSelectedDomains()
				.isEmpty();

	}

	/**
	 * Either the project-categories list action or the projects view-only action opens the entry,
	 * but only while at least one domain is selected.
	 */
	public static boolean isListProjectsAllowed() {
		return (AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTCATEGORIES_LIST) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY)) && !AdminClientUIUtilities.getSelectedDomains()
					.isEmpty();
	}

	/**
	 * The queued, active and completed job entries all test the same JOBS object, so granting or
	 * revoking that access shows or hides all three together.
	 */
	public static boolean isQueuedJobsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JOBS);
	}

	public static boolean isActiveJobsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JOBS);
	}

	public static boolean isCompletedJobsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JOBS);
	}

	/**
	 * Unlike the job entries, this and the next entry have no domain-selection condition; object
	 * access alone decides.
	 */
	public static boolean isActiveTransfersAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ACTIVETRANSFERS);
	}

	public static boolean isActiveSessionsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ACTIVESESSIONS);
	}

	public static boolean isMasterEncryptionKeysAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.MASTERENCRYPTIONKEYS);
	}

	/**
	 * Returns true when the user holds any one of the fifteen log-view actions listed here.
	 * Evaluation stops at the first match, so their order only changes how many lookups run. No
	 * domain selection is required.
	 */
	public static boolean isAuditLogsAllowed() {
		return (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.SYSTEMLOGS_VIEW) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW));
	}

	/**
	 * Either of the two named roles grants the entry without any IAM check. Otherwise access to
	 * the QUEUES object decides.
	 */
	public static boolean isJobQueueManagerAllowed() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.JOB_MANAGER.getName()) ||
			AdminClientUIUtilities.isUserInRole(AdminRoleType.PRODUCT_ADMINISTRATOR.getName()) ||
			AdminClientUIUtilities.doesUserHaveAccess(IAMObject.QUEUES);
	}

	public static boolean isKeyVaultsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.KEYVAULTS);
	}

	public static boolean isAgentManagerAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.AGENTS);
	}

	public static boolean isAgentGroupsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.AGENTGROUPS);
	}

	public static boolean isAgentTemplatesAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.AGENTTEMPLATES);
	}

	/**
	 * Each web-user and admin-user entry from here through user roles maps one menu item to
	 * exactly one IAM object.
	 */
	public static boolean isWebUserMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERS);
	}

	public static boolean isWebUserGroupsMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERGROUPS);
	}

	public static boolean isWebUserTemplatesMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERTEMPLATES);
	}

	public static boolean isUserMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.USERS);
	}

	public static boolean isUserGroupsMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.USERGROUPS);
	}

	/**
	 * The HS1 check runs before the permission lookup, so in HS1 mode the entry is hidden even for
	 * users with USERTEMPLATES access.
	 */
	public static boolean isUserTemplatesMenuItemAllowed() {

		// Do not allow templates in HS1 mode
		if (HS1API.isHS1Mode()) {
			return false;
		}

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.USERTEMPLATES);
	}

	public static boolean isUserRolesMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.USERROLES);
	}

	public static boolean isDomainMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.DOMAINS);
	}

	/**
	 * Two objects are passed in one call. Whether the user needs one of them or both is decided
	 * inside AdminClientUIUtilities.doesUserHaveAccess.
	 */
	public static boolean isManageServicesAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SERVICES, IAMObject.WEBCLIENTBRANDS);
	}

	public static boolean isAdminSecuritySettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADMINSECURITYSETTINGS);
	}

	public static boolean isWebUserSecuritySettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERSECURITYSETTINGS);
	}

	public static boolean isWebUserSelfRegistrationSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERSELFREGISTRATIONSETTINGS);
	}

	public static boolean isGlobalSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.GLOBALSETTINGS);
	}

	public static boolean isGlobalSecuritySettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.GLOBALSECURITYSETTINGS);
	}

	/**
	 * The antivirus entry is tied to the ICAPSETTINGS object rather than to an object named after
	 * antivirus.
	 */
	public static boolean isAntivirusSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ICAPSETTINGS);
	}

	public static boolean isSystemAlertsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SYSTEMALERTS);
	}

	public static boolean isSecureMailSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SECUREMAILSETTINGS);
	}

	public static boolean isSecureMailMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SECUREMAIL);
	}

	public static boolean isSecureFormsSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SECUREFORMSETTINGS);
	}

	public static boolean isSecureFormsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SECUREFORMS);
	}

	public static boolean isGoDriveSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.GODRIVESETTINGS);
	}

	public static boolean isLogSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.LOGSETTINGS);
	}

	public static boolean isLoginSettingsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.LOGINSETTINGS);
	}

	public static boolean isAutoIPBlacklistMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.AUTOIPBLACKLIST);
	}

	public static boolean isIpFiltersMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.IPFILTERS);
	}

	public static boolean isSqlWizardMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SQLWIZARD);
	}

	public static boolean isJdbcWizardMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JDBCWIZARD);
	}

	public static boolean isEncryptionToolMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ENCRYPTIONTOOL);
	}

	public static boolean isLicenseMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.LICENSE);
	}

	public static boolean isCheckForUpdatesMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.CHECKFORUPDATES);
	}

	public static boolean isSoftwareMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SOFTWARELIBRARY);
	}

	public static boolean isCustomTasksMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.CUSTOMTASKS);
	}

	public static boolean isClusterManagerMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.CLUSTERMANAGER);
	}

	public static boolean isFileManagerMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.FILEMANAGER);
	}

	public static boolean isLogExemptionsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.LOGEXEMPTIONS);
	}

	public static boolean isLoginMethodsMenuItemAllowed() {

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.LOGINMETHODS);
	}

	/**
	 * Restricted mode hides database configuration outright, ahead of the DATABASECONFIGURATION
	 * access check.
	 */
	public static boolean isDatabaseConfigurationMenuItemAllowed() {
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.DATABASECONFIGURATION);
	}

	public static boolean isEncryptedFoldersMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ENCRYPTEDFOLDERS);
	}

	public static boolean isAddonsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADDONS);
	}

	/**
	 * Restricted mode hides the gateway manager outright; the GATEWAYMANAGER access check only
	 * runs when that mode is off.
	 */
	public static boolean isGatewayManagerMenuItemAllowed() {
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.GATEWAYMANAGER);
	}

	/**
	 * This is the reverse of the template check above: the HS1 entry exists only in HS1 mode.
	 * Outside that mode it returns false without checking the HS1 object.
	 */
	public static boolean isHS1MenuItemAllowed() {
		if (!HS1API.isHS1Mode()) {
			return false;
		}

		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.HS1);
	}

	/**
	 * The X.509, SSH and PGP file-based key entries share both the restricted-mode condition and
	 * the FILEBASEDKEYS object. Any user and mode therefore shows all three or none of them.
	 */
	public static boolean isFileBasedX509CertificatesMenuItemAllowed() {

		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.FILEBASEDKEYS);
	}

	/**
	 * Gives the same result as the X.509 entry for every user and mode, because the checks are
	 * identical.
	 */
	public static boolean isFileBasedSSHKeysMenuItemAllowed() {
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.FILEBASEDKEYS);
	}

	/**
	 * Gives the same result as the other two file-based key entries, because the checks are
	 * identical.
	 */
	public static boolean isFileBasedPGPKeysMenuItemAllowed() {
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.FILEBASEDKEYS);
	}

	public static boolean isAdminServerMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADMINSERVER);
	}

	public static boolean isSlaMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SERVICE_LEVEL_AGREEMENTS);
	}

	public static boolean isReportsMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.REPORTS);
	}

	/**
	 * The address-book entry depends on the ADDRESSBOOKS object alone, not on any web-user
	 * permission.
	 */
	public static boolean isWebUserAddressBookAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADDRESSBOOKS);
	}

	public static boolean isPartnerMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.PARTNERS);
	}

	public static boolean isAdminUserApiKeyMenuItemAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADMIN_USER_API_KEYS);
	}

	/**
	 * Like most entries in this class, diagnostics depends on object access alone, with no mode or
	 * domain condition.
	 */
	public static boolean isDiagnosticsMenuAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.DIAGNOSTICS);
	}
}
