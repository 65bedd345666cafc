/*
 * Declares the full admin navigation menu: two entries that open dialogs for language and domain,
 * a separator, Home and Resources links, then seven submenus of admin page links. All declarations
 * happen in the constructor through inherited builder calls, with one private helper per submenu.
 * Leading underscores on a call name grow by two with each nesting level, and each entry is
 * followed at once by its action, format and visibility calls. Every label and visibility flag is
 * an argument evaluated during construction, so it reflects permissions and selections only as
 * they stood at that moment.
 */
package com.evtenia.ga.ui.admin.react.menu.schemas;

import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.AdminPageURL;
import com.evtenia.ga.ui.admin.react.menu.MenuPermissionUtilities;
import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;
import com.evtenia.ga.ui.admin.react.menu.actions.DialogMenuAction;

public class FullPageMenuSchema extends MenuSchemaBuilder {
    /**
     * Top-level entries are declared first, then the seven helpers run. Each helper begins with
     * its own SUBMENU call, so swapping two helper calls swaps the order in which those submenus
     * are declared.
     */
    public FullPageMenuSchema() {
        item("miLanguage");
        // Uses a dialog action instead of hrefAction. The dialog is tied to this entry only by the
        // name string passed here.
        __action(new DialogMenuAction("changeLanguageDialog"));
        // The entry's text is the selected language's label read at build time. If the user later
        // switches language, this instance still carries the old label until a new schema is
        // built.
        __format(AdminClientUIUtilities.getSelectedLanguage().getLabel());
        // Shown only when isMultiLanguageSupported() returned true at construction.
        __visible(AdminClientUIUtilities.isMultiLanguageSupported());

        item("miDomain");
        __action(new DialogMenuAction("changeDomainDialog"));
        // As with the language entry, the current domain name is captured as the entry's text when
        // the schema is built.
        __format(AdminClientUIUtilities.getSelectedDomainName());
        // Gated by DomainAPI.isMultiDomainEnvironment() rather than by a MenuPermissionUtilities
        // check, unlike the page links below.
        __visible(DomainAPI.isMultiDomainEnvironment());

        // Divides the two dialog entries above from the page links below.
        separator();

        // Home gets no visibility call here, unlike Resources just below.
        item("menuHome");
        __action(hrefAction("/Dashboard.xhtml"));

        item("miResources");
        __action(hrefAction("/resources/ListResources.xhtml"));
        // Resources is the only top-level entry gated by MenuPermissionUtilities.
        __visible(MenuPermissionUtilities.isResourcesMenuItemAllowed());

        addWorkflowsMenu();

        addServicesMenu();

        addUsersMenu();

        addReportingMenu();

        addEncryptionMenu();

        addSystemMenu();

        addHelpMenu();
    }

    /**
     * Declares the Workflows submenu with eight page links: projects, scheduler, monitors,
     * triggers, job queues and the three job lists. Each link has its own permission check, so a
     * user may see any subset of them.
     */
    private void addWorkflowsMenu() {
        SUBMENU("menuWorkflows");

        // The two-underscore prefix marks an entry inside the submenu opened above. Its action and
        // visibility calls use four underscores.
        __item("miProjects");
        ____action(hrefAction("/pd/BrowseProjects.xhtml"));
        ____visible(MenuPermissionUtilities.isListProjectsAllowed());

        __item("miScheduler");
        ____action(hrefAction("/scheduler/ScheduledJobs.xhtml"));
        ____visible(MenuPermissionUtilities.isSchedulerMenuAllowed());

        __item("miMonitors");
        ____action(hrefAction("/monitors/ListMonitors.xhtml"));
        ____visible(MenuPermissionUtilities.isMonitorMenuAllowed());

        __item("miTriggers");
        ____action(hrefAction("/triggers/ListTriggers.xhtml"));
        ____visible(MenuPermissionUtilities.isTriggerMenuAllowed());

        __item("miListJobQueues");
        ____action(hrefAction("/queues/ListJobQueues.xhtml"));
        ____visible(MenuPermissionUtilities.isJobQueueManagerAllowed());

        __item("miQueuedJobs");
        ____action(hrefAction("/jobs/QueuedJobs.xhtml"));
        ____visible(MenuPermissionUtilities.isQueuedJobsAllowed());

        __item("miActiveJobs");
        ____action(hrefAction("/jobs/ActiveJobs.xhtml"));
        ____visible(MenuPermissionUtilities.isActiveJobsAllowed());

        __item("miCompletedJobs");
        ____action(hrefAction("/jobs/CompletedJobs.xhtml"));
        ____visible(MenuPermissionUtilities.isCompletedJobsAllowed());
    }

    /**
     * Declares the Services submenu: four direct links followed by three nested submenus for
     * secure mail, secure forms and agents.
     */
    private void addServicesMenu() {
        SUBMENU("menuServices");

        __item("miManageServers");
        ____action(hrefAction("/admin/services/ManageServers.xhtml"));
        ____visible(MenuPermissionUtilities.isManageServicesAllowed());

        __item("miManageGateway");
        ____action(hrefAction("/admin/ManageGateway.xhtml"));
        ____visible(MenuPermissionUtilities.isGatewayManagerMenuItemAllowed());

        __item("miHS1");
        ____action(hrefAction("/hs1/ViewHS1.xhtml"));
        ____visible(MenuPermissionUtilities.isHS1MenuItemAllowed());

        __item("miGoDriveGlobalSettings");
        ____action(hrefAction("/godrive/GoDriveGlobalSettings.xhtml"));
        ____visible(MenuPermissionUtilities.isGoDriveSettingsMenuItemAllowed());

        // A nested submenu is opened with __SUBMENU. Its entries use four underscores and their
        // properties use six.
        __SUBMENU("submenuSecureMail");
        ____item("miSecureMailSettings");
        ______action(hrefAction("/securemail/SecureMailSettings.xhtml"));
        ______visible(MenuPermissionUtilities.isSecureMailSettingsMenuItemAllowed());

        ____item("miPackageManager");
        ______action(hrefAction("/securemail/PackageManager.xhtml"));
        // The package manager uses a different check from the settings entry above it, so either
        // one can appear without the other.
        ______visible(MenuPermissionUtilities.isSecureMailMenuItemAllowed());

        // This __SUBMENU is written at the same depth as the secure mail one. By the prefix
        // pattern, Secure Form therefore sits beside Secure Mail rather than inside it.
        __SUBMENU("submenuSecureForm");
        ____item("miSecureFormSettings");
        ______action(hrefAction("/secureform/SecureFormsSettings.xhtml"));
        ______visible(MenuPermissionUtilities.isSecureFormsSettingsMenuItemAllowed());
        ____item("miSecureFormManager");
        ______action(hrefAction("/secureform/SecureFormsManager.xhtml"));
        ______visible(MenuPermissionUtilities.isSecureFormsMenuItemAllowed());

        // Agents is the last nested submenu in this helper and holds three entries, each with its
        // own check.
        __SUBMENU("submenuAgents");
        ____item("miAgentManager");
        ______action(hrefAction("/agent/AgentManager.xhtml"));
        ______visible(MenuPermissionUtilities.isAgentManagerAllowed());

        ____item("miAgentGroupManager");
        ______action(hrefAction("/agent/AgentGroupManager.xhtml"));
        ______visible(MenuPermissionUtilities.isAgentGroupsAllowed());

        ____item("miAgentTemplates");
        ______action(hrefAction("/agent/ListAgentTemplates.xhtml"));
        ______visible(MenuPermissionUtilities.isAgentTemplatesAllowed());
    }

    /**
     * Declares the Users submenu with seventeen links covering users, groups, templates, API keys,
     * roles, web users, devices, address books, domains, partners and login settings. Each link
     * has its own permission check.
     */
    private void addUsersMenu() {
        SUBMENU("menuUsers");

        __item("miUsers");
        ____action(hrefAction("/security/ListUsers.xhtml"));
        ____visible(MenuPermissionUtilities.isUserMenuItemAllowed());

        __item("miGroups");
        ____action(hrefAction("/security/ListGroups.xhtml"));
        ____visible(MenuPermissionUtilities.isUserGroupsMenuItemAllowed());

        __item("miTemplates");
        ____action(hrefAction("/security/ListTemplates.xhtml"));
        ____visible(MenuPermissionUtilities.isUserTemplatesMenuItemAllowed());

        __item("miApiKeys");
        ____action(hrefAction("/security/ListAdminUserAPIKeys.xhtml"));
        ____visible(MenuPermissionUtilities.isAdminUserApiKeyMenuItemAllowed());

        __item("miRoles");
        ____action(hrefAction("/security/ListRoles.xhtml"));
        ____visible(MenuPermissionUtilities.isUserRolesMenuItemAllowed());

        __item("miSecuritySettings");
        ____action(hrefAction("/security/AdminSecuritySettings.xhtml"));
        ____visible(MenuPermissionUtilities.isAdminSecuritySettingsMenuItemAllowed());


        // This entry and the next two link under /security/webusers, while the six above link
        // directly under /security.
        __item("miWebUsers");
        ____action(hrefAction("/security/webusers/ListWebUsers.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserMenuItemAllowed());

        __item("miWebUserGroups");
        ____action(hrefAction("/security/webusers/ListWebGroups.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserGroupsMenuItemAllowed());

        __item("miWebUserTemplates");
        ____action(hrefAction("/security/webusers/ListWebUserTemplates.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserTemplatesMenuItemAllowed());

        __item("miDeviceManager");
        ____action(hrefAction("/devices/DeviceManager.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserDeviceManager());

        __item("miAddressBooks");
        ____action(hrefAction("/addressbooks/ListAddressBooks.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserAddressBookAllowed());

        __item("miWebUserSecuritySettings");
        ____action(hrefAction("/security/WebUserSecuritySettings.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserSecuritySettingsMenuItemAllowed());

        __item("miWebUserSelfRegistration");
        ____action(hrefAction("/security/SelfRegistrationSettings.xhtml"));
        ____visible(MenuPermissionUtilities.isWebUserSelfRegistrationSettingsMenuItemAllowed());

        __item("miDomains");
        ____action(hrefAction("/security/domains/ListDomains.xhtml"));
        ____visible(MenuPermissionUtilities.isDomainMenuItemAllowed());

        __item("miPartners");
        ____action(hrefAction("/partner/ListPartners.xhtml"));
        ____visible(MenuPermissionUtilities.isPartnerMenuItemAllowed());

        // Login settings and login methods share the /security/loginmethods folder but are gated
        // by separate checks.
        __item("miLoginSettings");
        ____action(hrefAction("/security/loginmethods/LoginSettings.xhtml"));
        ____visible(MenuPermissionUtilities.isLoginSettingsMenuItemAllowed());

        __item("miLoginMethods");
        ____action(hrefAction("/security/loginmethods/ListLoginMethods.xhtml"));
        ____visible(MenuPermissionUtilities.isLoginMethodsMenuItemAllowed());
    }

    /**
     * Declares the Reporting submenu with five links: reports, service level agreements, audit
     * logs, the log manager and audit log rules.
     */
    private void addReportingMenu() {
        SUBMENU("menuReporting");

        /*********
         * Reporting
         ********/
        __item("miReports");
        ____action(hrefAction("/reports/Reports.xhtml"));
        ____visible(MenuPermissionUtilities.isReportsMenuItemAllowed());

        /*********
         * SLA Menu
         ********/
        __item("miServiceLevelAgreements");
        ____action(hrefAction("/servicelevelagreements/ServiceLevelAgreements.xhtml"));
        ____visible(MenuPermissionUtilities.isSlaMenuItemAllowed());

        /**********
         * Audit Log
         *********/
        __item("miAuditLogs");
        // Unlike every other link, this target comes from AdminPageURL instead of a literal path,
        // and it is resolved when the schema is built.
        ____action(hrefAction(AdminPageURL.getAuditLogURL()));
        ____visible(MenuPermissionUtilities.isAuditLogsAllowed());

        /***********
         * Log Manager
         **********/

        __item("miLogManager");
        ____action(hrefAction("/logs/LogManager.xhtml"));
        ____visible(MenuPermissionUtilities.isLogSettingsMenuItemAllowed());

        // Follows Log Manager under the same banner but is gated by its own separate check.
        __item("miAuditLogRules");
        ____action(hrefAction("/logs/ManageAuditLogEventFilters.xhtml"));
        ____visible(MenuPermissionUtilities.isLogExemptionsMenuItemAllowed());
    }

    /**
     * Declares the Encryption submenu: a key vault link, a nested Key Tools submenu with three
     * file-based key managers, then three more direct links.
     */
    private void addEncryptionMenu() {
        SUBMENU("menuEncryption");

        /***********
         * KMS Tool
         **********/
        __item("miKMS");
        ____action(hrefAction("/kms/ListKeyVaults.xhtml"));
        ____visible(MenuPermissionUtilities.isKeyVaultsAllowed());

        /***********
         * Key Tools
         **********/
        __SUBMENU("submenuKeyTools");
        // X.509, SSH and PGP each have their own visibility check, so Key Tools may hold any
        // subset of the three.
        ____item("miManageX509Certificates");
        ______action(hrefAction("/keyman/x509/ManageKeyStore.xhtml"));
        ______visible(MenuPermissionUtilities.isFileBasedX509CertificatesMenuItemAllowed());

        ____item("miManageSSHKeys");
        ______action(hrefAction("/keyman/ssh/ManageKeys.xhtml"));
        ______visible(MenuPermissionUtilities.isFileBasedSSHKeysMenuItemAllowed());

        ____item("miManagePGPKeys");
        ______action(hrefAction("/keyman/pgp/ManageKeyRing.xhtml"));
        ______visible(MenuPermissionUtilities.isFileBasedPGPKeysMenuItemAllowed());

        /*******************
         * File Folder Encryption
         ******************/
        __item("miEncryptedFolderManager");
        // The entry declared just above is back at two underscores, like miKMS. By the prefix
        // pattern it belongs to Encryption itself and comes after Key Tools.
        ____action(hrefAction("/admin/encfolders/EncryptedFolderManager.xhtml"));
        ____visible(MenuPermissionUtilities.isEncryptedFoldersMenuItemAllowed());

        /*******************
         * Encryption Tool
         ******************/
        __item("miEncryptionTool");
        ____action(hrefAction("/tools/EncryptionTool.xhtml"));
        ____visible(MenuPermissionUtilities.isEncryptionToolMenuItemAllowed());

        /***************
         * Master Encryption Keys
         **************/
        __item("miMasterEncryptionKeys");
        ____action(hrefAction("/security/mek/MasterEncryptionKeys.xhtml"));
        ____visible(MenuPermissionUtilities.isMasterEncryptionKeysAllowed());
    }

    /**
     * Declares the System submenu: fourteen direct links for files, global, security and antivirus
     * settings, server, database and cluster configuration, custom tasks, add-ons, alerts, IP
     * filtering, sessions and transfers. A nested Tools submenu with two wizards ends the list.
     */
    private void addSystemMenu() {
        SUBMENU("menuSystem");

        __item("miFileManager");
        ____action(hrefAction("/tools/filemanager/FileManager.xhtml"));
        ____visible(MenuPermissionUtilities.isFileManagerMenuItemAllowed());

        /**************
         * Global Settings
         **************/
        __item("miGlobalSettings");
        ____action(hrefAction("/admin/GlobalSettings.xhtml"));
        ____visible(MenuPermissionUtilities.isGlobalSettingsMenuItemAllowed());

        /**************
         * Global Security Settings
         **************/
        __item("miGlobalSecuritySettings");
        ____action(hrefAction("/security/GlobalSecuritySettings.xhtml"));
        ____visible(MenuPermissionUtilities.isGlobalSecuritySettingsMenuItemAllowed());

        /**************
         * Antivirus Settings
         **************/
        __item("miIcapSettings");
        ____action(hrefAction("/admin/IcapSettings.xhtml"));
        ____visible(MenuPermissionUtilities.isAntivirusSettingsMenuItemAllowed());

        /***********************
         * Global Server Configurations
         **********************/
        __item("miGlobalServerConfig");
        ____action(hrefAction("/admin/AdminServer.xhtml"));
        ____visible(MenuPermissionUtilities.isAdminServerMenuItemAllowed());

        /***********************
         * Database Manager
         **********************/
        __item("miDatabaseManager");
        ____action(hrefAction("/admin/dbconfig/ViewConfiguration.xhtml"));
        ____visible(MenuPermissionUtilities.isDatabaseConfigurationMenuItemAllowed());

        /***********************
         * Cluster Manager
         **********************/
        __item("miClusterManager");
        ____action(hrefAction("/admin/ClusterManager.xhtml"));
        ____visible(MenuPermissionUtilities.isClusterManagerMenuItemAllowed());

        __item("miCustomTasks");
        ____action(hrefAction("/admin/customtasks/ListCustomTasks.xhtml"));
        ____visible(MenuPermissionUtilities.isCustomTasksMenuItemAllowed());

        __item("miAddons");
        ____action(hrefAction("/admin/addon/ListAddons.xhtml"));
        ____visible(MenuPermissionUtilities.isAddonsMenuItemAllowed());

        __item("miSystemAlerts");
        ____action(hrefAction("/admin/SystemAlerts.xhtml"));
        ____visible(MenuPermissionUtilities.isSystemAlertsMenuItemAllowed());

        // The IP filter and automatic block list pages both live under /security/ipfilter yet are
        // listed in System, each with its own check.
        __item("miIPFilter");
        ____action(hrefAction("/security/ipfilter/ManageIPFilter.xhtml"));
        ____visible(MenuPermissionUtilities.isIpFiltersMenuItemAllowed());

        __item("miAutoBlackList");
        ____action(hrefAction("/security/ipfilter/AutoBlockList.xhtml"));
        ____visible(MenuPermissionUtilities.isAutoIPBlacklistMenuItemAllowed());

        __item("miActiveSessions");
        ____action(hrefAction("/admin/ActiveSessions.xhtml"));
        ____visible(MenuPermissionUtilities.isActiveSessionsAllowed());

        __item("miActiveTransfers");
        ____action(hrefAction("/admin/ActiveTransfers.xhtml"));
        ____visible(MenuPermissionUtilities.isActiveTransfersAllowed());

        // Tools is the last thing declared in this helper, so its two wizard entries end the
        // System submenu.
        __SUBMENU("submenuTools");

        ____item("miSQLWizard");
        ______action(hrefAction("/tools/SQLWizard.xhtml"));
        ______visible(MenuPermissionUtilities.isSqlWizardMenuItemAllowed());

        ____item("miJDBCURLWizard");
        ______action(hrefAction("/tools/JdbcUrlWizard.xhtml"));
        ______visible(MenuPermissionUtilities.isJdbcWizardMenuItemAllowed());
    }

    /**
     * Declares the Help submenu with six links. Help Center and About get no visibility call; the
     * other four are each gated by a permission check.
     */
    private void addHelpMenu() {
        SUBMENU("menuHelp");

        __item("miHelpCenter");
        ____action(hrefAction("/help/HelpCenter.xhtml"));

        __item("miDiagnostics");
        ____action(hrefAction("/help/Diagnostics.xhtml"));
        ____visible(MenuPermissionUtilities.isDiagnosticsMenuAllowed());

        __item("miAbout");
        ____action(hrefAction("/help/About.xhtml"));

        // The license, update check and library pages live under /admin even though they are
        // listed under Help.
        __item("miLicense");
        ____action(hrefAction("/admin/License.xhtml"));
        ____visible(MenuPermissionUtilities.isLicenseMenuItemAllowed());

        __item("miCheckForUpdates");
        ____action(hrefAction("/admin/CheckForUpdates.xhtml"));
        ____visible(MenuPermissionUtilities.isCheckForUpdatesMenuItemAllowed());

        __item("miLibrary");
        ____action(hrefAction("/admin/software/Library.xhtml"));
        ____visible(MenuPermissionUtilities.isSoftwareMenuItemAllowed());
    }
}
