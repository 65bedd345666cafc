/*
 * Holds a set of preference sections as one XML bean whose tag is "preferences", with each section
 * kept in its own private field that starts as null. Each section has a create...Element method
 * and a get... method, and both read and fill the same field. The create method builds the section
 * on its first call but does not attach it. The getter builds it on its first call and also passes
 * it to addChild from AbstractXMLBean. The cleanup method then walks getChildren() and removes any
 * child whose tag name was already seen earlier in the walk.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.XMLBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gets addChild and getChildren from AbstractXMLBean and declares no constructor, so a new
 * instance has every section field null until one of its accessors runs.
 */
public class UserPreferences extends AbstractXMLBean {
    /**
     * Each field below caches at most one section object, and null means neither of that section's
     * accessors has run yet. No method here sets a field back to null, so once filled it keeps the
     * same instance for the life of this object.
     */
    private FtpAuditLogPreferences ftpAuditLogPreferences = null;
    private FtpsAuditLogPreferences ftpsAuditLogPreferences = null;
    private SftpAuditLogPreferences sftpAuditLogPreferences = null;
    private HttpsAuditLogPreferences httpsAuditLogPreferences = null;
    private As2AuditLogPreferences as2AuditLogPreferences = null;
    /**
     * The type is spelled AS4AuditLogPreferences but the field and both accessors use As4; search
     * for both spellings when tracing this section.
     */
    private AS4AuditLogPreferences as4AuditLogPreferences = null;
    private GoFastAuditLogPreferences goFastAuditLogPreferences = null;
    private TriggerLogPreferences triggerLogPreferences = null;
    private FileChooserPreferences fileChooserPreferences = null;
    private DashboardPreferences dashboardPreferences = null;
    private FileManagerPreferences fileManagerPreferences = null;
    private PackageManagerPreferences packageManagerPreferences = null;
    private DeviceManagerPreferences deviceManagerPreferences = null;
    private PromotionPreferences promotionPreferences = null;
    private ListWebUsersPreferences listWebUsersPreferences = null;
    private ListTriggersPreferences listTriggersPreferences = null;
    private ResourcePreferences resourcePreferences = null;
    private ServerLogPreferences serverLogPreferences = null;
    private ManageKeysPreferences manageKeysPreferences = null;
    /**
     * The field starts with a lowercase k, while its accessors are
     * createKMSSSHKeysPreferencesElement and getKMSSSHKeysPreferences.
     */
    private KMSSSHKeysPreferences kMSSSHKeysPreferences = null;
    private KMSPGPKeysPreferences kMSPGPKeysPreferences = null;
    private GoDriveAuditLogPreferences goDriveAuditLogPreferences = null;
    private JobFileAuditLogPreferences jobFileAuditLogPreferences = null;
    private ScheduledJobsPreferences scheduledJobsPreferences = null;
    private ScheduledJobHistoryPreferences scheduledJobHistoryPreferences = null;
    private ActiveJobsPreferences activeJobsPreferences = null;
    private QueuedJobsPreferences queuedJobsPreferences = null;
    private RepeatableQueuedJobsPreferences repeatableQueuedJobsPreferences = null;
    private UpgradeProjectPreferences upgradeProjectPreferences = null;
    private CompletedJobsPreferences completedJobsPreferences = null;
    private CategoryTreePreferences categoryTreePreferences = null;
    private ProjectListPreferences projectListPreferences = null;
    private ListCalendarsPreferences listCalendarsPreferences = null;
    private ListMonitorsPreferences listMonitorsPreferences = null;
    private ActiveSessionsPreferences activeSessionsPreferences = null;
    private ActiveMonitorsPreferences activeMonitorsPreferences = null;
    private QueuedMonitorsPreferences queuedMonitorsPreferences = null;
    private ProjectDesignerPreferences projectDesignerPreferences = null;
    private AuditLogPreferences auditLogPreferences = null;
    private GlobalSearchPreferences globalSearchPreferences = null;
    private ProjectExecutionHistoryPreferences projectExecutionHistoryPreferences = null;
    private ListResourcesPreferences listResourcesPreferences = null;
    private AutoBlackListPreferences autoBlackListPreferences = null;
    private AutoBlackListExemptionsPreferences autoBlackListExemptionsPreferences = null;
    private ManageIPFilterPreferences manageIPFilterPreferences = null;
    private AdminLogPreferences adminLogPreferences = null;
    private ListDomainsPreferences listDomainsPreferences = null;
    /**
     * Holds a SecureFormsManagerPreferences even though its name says Domains. It is read and
     * written only by createSecureFormsManagerPreferencesElement and
     * getSecureFormsManagerPreferences.
     */
    private SecureFormsManagerPreferences secureFormsDomainsPreferences = null;
    /**
     * The field and its accessors use the singular SecureForm, while the type name uses
     * SecureForms.
     */
    private SecureFormsSubmittedPreferences secureFormSubmittedPreferences = null;
    private ProjectReferencePreferences projectReferencePreferences = null;
    private AdminUserReferencePreferences adminUserReferencePreferences = null;
    private AgentManagerPreferences agentManagerPreferences = null;
    private AgentGroupManagerPreferences agentGroupManagerPreferences = null;
    /**
     * Typed KMSCertificatePreferences; its accessors spell the prefix Kms, as in
     * getKmsCertificatePreferences.
     */
    private KMSCertificatePreferences kmsCertificatePreferences = null;
    private CloudConnectorPreferences cloudConnectorPreferences = null;
    private ManageFiltersPreferences manageFiltersPreferences = null;
    private ServiceLevelAgreementPreferences serviceLevelAgreementPreferences = null;
    private ServiceLevelAgreementLogPreferences serviceLevelAgreementLogPreferences = null;
    /**
     * The address-book, API-key, contact, contact-group and two message-manager sections declared
     * around here have their create methods grouped together further down, with their getters
     * after them.
     */
    private AddressBookPreferences addressBookPreferences = null;
    private AdminUserAPIKeyPreferences adminUserAPIKeyPreferences = null;
    private SubchannelMessageManagerPreferences subchannelMessageManagerPreferences = null;
    private MessageChannelMessageManagerPreferences messageChannelMessageManagerPreferences = null;
    private AddressBookContactPreferences addressBookContactPreferences = null;
    private AddressBookContactGroupPreferences addressBookContactGroupPreferences = null;
    private PesitAuditLogPreferences pesitAuditLogPreferences = null;
    private PartnerPreferences partnerPreferences = null;
    private PesitFileTemplatePreferences pesitFileTemplatePreferences = null;
    private ListDocumentsPreferences listDocumentsPreferences = null;
    /**
     * Typed AntivirusAuditLogPreferences, while the field and both accessors are named
     * ContentScan; trace it by the type name as well as the field name.
     */
    private AntivirusAuditLogPreferences contentScanAuditLogPreferences = null;

    /**
     * cleanup compares getTagName of the child beans, so the section classes' own tag names decide
     * which children count as duplicates, not this value.
     */
    @Override
    public String getTagName() {
        // A fixed string, so every instance reports the same tag whichever sections it holds.
        return "preferences";
    }

    /**
     * Builds the Ftp audit-log section on first use but, unlike getFtpAuditLogPreferences, never
     * calls addChild, so nothing is attached by this method. Later calls return the same object.
     */
    public FtpAuditLogPreferences createFtpAuditLogPreferencesElement() {
        // The null check means a second call, or a call made after getFtpAuditLogPreferences,
        // returns the existing instance instead of replacing it, so references held by callers
        // stay valid.
        if (ftpAuditLogPreferences == null)
            ftpAuditLogPreferences = new FtpAuditLogPreferences();
        // Never null here, because the branch above fills the field whenever it was empty.
        return ftpAuditLogPreferences;
    }

    /**
     * Returns the shared Ftp section and attaches it as a child only on the call that creates it.
     */
    public FtpAuditLogPreferences getFtpAuditLogPreferences() {
        // Trace on a fresh object: the first call finds null, builds the section and attaches it,
        // and the second call skips the block, so addChild runs once. If
        // createFtpAuditLogPreferencesElement ran first, the field is already set and this whole
        // block, addChild included, is skipped.
        if (ftpAuditLogPreferences == null) {
            ftpAuditLogPreferences = new FtpAuditLogPreferences();
            // addChild has to stay inside the null branch; moved outside it, addChild would run on
            // every getter call instead of once per instance.
            addChild(ftpAuditLogPreferences);
        }
        return ftpAuditLogPreferences;
    }

    /**
     * Ftps counterpart: it builds the section on the first call, skips addChild, and afterwards
     * returns whatever instance either Ftps accessor stored.
     */
    public FtpsAuditLogPreferences createFtpsAuditLogPreferencesElement() {
        if (ftpsAuditLogPreferences == null)
            ftpsAuditLogPreferences = new FtpsAuditLogPreferences();
        return ftpsAuditLogPreferences;
    }

    /**
     * Called after createFtpsAuditLogPreferencesElement, this returns that earlier object without
     * attaching it, since the field is no longer null.
     */
    public FtpsAuditLogPreferences getFtpsAuditLogPreferences() {
        if (ftpsAuditLogPreferences == null) {
            ftpsAuditLogPreferences = new FtpsAuditLogPreferences();
            addChild(ftpsAuditLogPreferences);
        }
        return ftpsAuditLogPreferences;
    }

    /**
     * Two Sftp creator calls in a row give one object and no addChild calls from this class.
     */
    public SftpAuditLogPreferences createSftpAuditLogPreferencesElement() {
        if (sftpAuditLogPreferences == null)
            sftpAuditLogPreferences = new SftpAuditLogPreferences();
        return sftpAuditLogPreferences;
    }

    public SftpAuditLogPreferences getSftpAuditLogPreferences() {
        // Only a null field leads here, so this getter attaches at most one Sftp section for each
        // UserPreferences instance.
        if (sftpAuditLogPreferences == null) {
            sftpAuditLogPreferences = new SftpAuditLogPreferences();
            addChild(sftpAuditLogPreferences);
        }
        return sftpAuditLogPreferences;
    }

    /**
     * Whatever this stores is the object a later getHttpsAuditLogPreferences returns, and that
     * getter then skips its attach step.
     */
    public HttpsAuditLogPreferences createHttpsAuditLogPreferencesElement() {
        if (httpsAuditLogPreferences == null)
            httpsAuditLogPreferences = new HttpsAuditLogPreferences();
        return httpsAuditLogPreferences;
    }

    /**
     * On a fresh object the first call attaches a new HttpsAuditLogPreferences, and every later
     * call returns that same instance.
     */
    public HttpsAuditLogPreferences getHttpsAuditLogPreferences() {
        if (httpsAuditLogPreferences == null) {
            httpsAuditLogPreferences = new HttpsAuditLogPreferences();
            addChild(httpsAuditLogPreferences);
        }
        return httpsAuditLogPreferences;
    }

    /**
     * Shares as2AuditLogPreferences with its getter, so whichever As2 accessor runs first decides
     * whether this class ever attaches the section.
     */
    public As2AuditLogPreferences createAs2AuditLogPreferencesElement() {
        if (as2AuditLogPreferences == null)
            as2AuditLogPreferences = new As2AuditLogPreferences();
        return as2AuditLogPreferences;
    }

    public As2AuditLogPreferences getAs2AuditLogPreferences() {
        // A null field here means neither As2 accessor has run; the field is filled and addChild
        // is called in the same step on this path.
        if (as2AuditLogPreferences == null) {
            as2AuditLogPreferences = new As2AuditLogPreferences();
            addChild(as2AuditLogPreferences);
        }
        return as2AuditLogPreferences;
    }

    /**
     * Returns an AS4AuditLogPreferences and caches it in as4AuditLogPreferences, the same field
     * getAs4AuditLogPreferences reads.
     */
    public AS4AuditLogPreferences createAs4AuditLogPreferencesElement() {
        if (as4AuditLogPreferences == null)
            as4AuditLogPreferences = new AS4AuditLogPreferences();
        return as4AuditLogPreferences;
    }

    /**
     * Like the other getters it never returns null, and it attaches only on the call that creates
     * the instance.
     */
    public AS4AuditLogPreferences getAs4AuditLogPreferences() {
        if (as4AuditLogPreferences == null) {
            as4AuditLogPreferences = new AS4AuditLogPreferences();
            addChild(as4AuditLogPreferences);
        }
        return as4AuditLogPreferences;
    }

    /**
     * Calling this twice returns the identical trigger-log object, so a caller may keep the
     * reference across calls.
     */
    public TriggerLogPreferences createTriggerLogPreferencesElement() {
        if (triggerLogPreferences == null)
            triggerLogPreferences = new TriggerLogPreferences();
        return triggerLogPreferences;
    }

    public TriggerLogPreferences getTriggerLogPreferences() {
        // Example: getTriggerLogPreferences, then createTriggerLogPreferencesElement, then
        // getTriggerLogPreferences gives one instance and exactly one addChild call.
        if (triggerLogPreferences == null) {
            triggerLogPreferences = new TriggerLogPreferences();
            addChild(triggerLogPreferences);
        }
        return triggerLogPreferences;
    }

    /**
     * Leaves goFastAuditLogPreferences set, which makes the attach step in
     * getGoFastAuditLogPreferences unreachable for this object.
     */
    public GoFastAuditLogPreferences createGoFastAuditLogPreferencesElement() {
        if (goFastAuditLogPreferences == null)
            goFastAuditLogPreferences = new GoFastAuditLogPreferences();
        return goFastAuditLogPreferences;
    }

    /**
     * The GoFast getter; the first call attaches, and later calls are plain reads of the field.
     */
    public GoFastAuditLogPreferences getGoFastAuditLogPreferences() {
        if (goFastAuditLogPreferences == null) {
            goFastAuditLogPreferences = new GoFastAuditLogPreferences();
            addChild(goFastAuditLogPreferences);
        }
        return goFastAuditLogPreferences;
    }

    /**
     * Apart from this creator, fileChooserPreferences is read and written only by its getter.
     */
    public FileChooserPreferences createFileChooserPreferencesElement() {
        if (fileChooserPreferences == null)
            fileChooserPreferences = new FileChooserPreferences();
        return fileChooserPreferences;
    }

    public FileChooserPreferences getFileChooserPreferences() {
        // The attach step for the file-chooser section happens on this branch and nowhere else.
        if (fileChooserPreferences == null) {
            fileChooserPreferences = new FileChooserPreferences();
            addChild(fileChooserPreferences);
        }
        return fileChooserPreferences;
    }

    /**
     * Builds the dashboard section without attaching it; the object returned is the one the
     * dashboard getter returns afterwards.
     */
    public DashboardPreferences createDashboardPreferencesElement() {
        if (dashboardPreferences == null)
            dashboardPreferences = new DashboardPreferences();
        return dashboardPreferences;
    }

    /**
     * Trace: on a new UserPreferences, calling getDashboardPreferences twice attaches on the first
     * call and returns the same reference on the second, so addChild runs once.
     */
    public DashboardPreferences getDashboardPreferences() {
        if (dashboardPreferences == null) {
            dashboardPreferences = new DashboardPreferences();
            addChild(dashboardPreferences);
        }
        return dashboardPreferences;
    }

    /**
     * File-manager creator; once it has run, getFileManagerPreferences returns this object and
     * does not attach it.
     */
    public FileManagerPreferences createFileManagerPreferencesElement() {
        if (fileManagerPreferences == null)
            fileManagerPreferences = new FileManagerPreferences();
        return fileManagerPreferences;
    }

    /**
     * File-manager getter, following the same create-and-attach-once rule as the other getters.
     */
    public FileManagerPreferences getFileManagerPreferences() {
        if (fileManagerPreferences == null) {
            fileManagerPreferences = new FileManagerPreferences();
            addChild(fileManagerPreferences);
        }
        return fileManagerPreferences;
    }

    /**
     * Package-manager creator; repeated calls do not allocate again.
     */
    public PackageManagerPreferences createPackageManagerPreferencesElement() {
        if (packageManagerPreferences == null)
            packageManagerPreferences = new PackageManagerPreferences();
        return packageManagerPreferences;
    }

    /**
     * The first call on a fresh object builds and attaches the package-manager section.
     */
    public PackageManagerPreferences getPackageManagerPreferences() {
        if (packageManagerPreferences == null) {
            packageManagerPreferences = new PackageManagerPreferences();
            addChild(packageManagerPreferences);
        }
        return packageManagerPreferences;
    }

    /**
     * Device-manager creator; it sets deviceManagerPreferences without registering a child.
     */
    public DeviceManagerPreferences createDeviceManagerPreferencesElement() {
        if (deviceManagerPreferences == null)
            deviceManagerPreferences = new DeviceManagerPreferences();
        return deviceManagerPreferences;
    }

    /**
     * Device-manager getter; after any earlier call to either accessor it only reads the field.
     */
    public DeviceManagerPreferences getDeviceManagerPreferences() {
        if (deviceManagerPreferences == null) {
            deviceManagerPreferences = new DeviceManagerPreferences();
            addChild(deviceManagerPreferences);
        }
        return deviceManagerPreferences;
    }

    /**
     * Creator for ListWebUsersPreferences; it is idempotent because of the null check.
     */
    public ListWebUsersPreferences createListWebUsersPreferencesElement() {
        if (listWebUsersPreferences == null)
            listWebUsersPreferences = new ListWebUsersPreferences();
        return listWebUsersPreferences;
    }

    /**
     * Attaches the ListWebUsersPreferences only when this call is the one that creates it.
     */
    public ListWebUsersPreferences getListWebUsersPreferences() {
        if (listWebUsersPreferences == null) {
            listWebUsersPreferences = new ListWebUsersPreferences();
            addChild(listWebUsersPreferences);
        }
        return listWebUsersPreferences;
    }

    /**
     * Creator for ListTriggersPreferences; it shares its field with getListTriggersPreferences.
     */
    public ListTriggersPreferences createListTriggersPreferencesElement() {
        if (listTriggersPreferences == null)
            listTriggersPreferences = new ListTriggersPreferences();
        return listTriggersPreferences;
    }

    /**
     * Example: createListTriggersPreferencesElement followed by this getter returns the same
     * object, and neither call invokes addChild.
     */
    public ListTriggersPreferences getListTriggersPreferences() {
        if (listTriggersPreferences == null) {
            listTriggersPreferences = new ListTriggersPreferences();
            addChild(listTriggersPreferences);
        }
        return listTriggersPreferences;
    }

    /**
     * Promotion creator; its position in the method list differs from the field order, which has
     * no effect on behavior.
     */
    public PromotionPreferences createPromotionPreferencesElement() {
        if (promotionPreferences == null)
            promotionPreferences = new PromotionPreferences();
        return promotionPreferences;
    }

    /**
     * Promotion getter; addChild runs at most once per instance for this section.
     */
    public PromotionPreferences getPromotionPreferences() {
        if (promotionPreferences == null) {
            promotionPreferences = new PromotionPreferences();
            addChild(promotionPreferences);
        }
        return promotionPreferences;
    }

    /**
     * Resource creator; a second call returns the first object unchanged.
     */
    public ResourcePreferences createResourcePreferencesElement() {
        if (resourcePreferences == null)
            resourcePreferences = new ResourcePreferences();
        return resourcePreferences;
    }

    /**
     * Resource getter; when it creates the section it also attaches it.
     */
    public ResourcePreferences getResourcePreferences() {
        if (resourcePreferences == null) {
            resourcePreferences = new ResourcePreferences();
            addChild(resourcePreferences);
        }
        return resourcePreferences;
    }

    /**
     * Server-log creator, with no call to addChild.
     */
    public ServerLogPreferences createServerLogPreferencesElement() {
        if (serverLogPreferences == null)
            serverLogPreferences = new ServerLogPreferences();
        return serverLogPreferences;
    }

    /**
     * Server-log getter; it never returns null, because an empty field is filled before the
     * return.
     */
    public ServerLogPreferences getServerLogPreferences() {
        if (serverLogPreferences == null) {
            serverLogPreferences = new ServerLogPreferences();
            addChild(serverLogPreferences);
        }
        return serverLogPreferences;
    }

    /**
     * Creator for ManageKeysPreferences; the object it stores is reused by the getter.
     */
    public ManageKeysPreferences createManageKeysPreferencesElement() {
        if (manageKeysPreferences == null)
            manageKeysPreferences = new ManageKeysPreferences();
        return manageKeysPreferences;
    }

    /**
     * Attaches the ManageKeysPreferences only on the call that builds it.
     */
    public ManageKeysPreferences getManageKeysPreferences() {
        if (manageKeysPreferences == null) {
            manageKeysPreferences = new ManageKeysPreferences();
            addChild(manageKeysPreferences);
        }
        return manageKeysPreferences;
    }

    /**
     * Creator for the KMSSSHKeys section; it writes the lowercase-k field.
     */
    public KMSSSHKeysPreferences createKMSSSHKeysPreferencesElement() {
        if (kMSSSHKeysPreferences == null)
            kMSSSHKeysPreferences = new KMSSSHKeysPreferences();
        return kMSSSHKeysPreferences;
    }

    /**
     * Getter for the KMSSSHKeys section, reading the same lowercase-k field.
     */
    public KMSSSHKeysPreferences getKMSSSHKeysPreferences() {
        if (kMSSSHKeysPreferences == null) {
            kMSSSHKeysPreferences = new KMSSSHKeysPreferences();
            addChild(kMSSSHKeysPreferences);
        }
        return kMSSSHKeysPreferences;
    }

    /**
     * Creator for the KMSPGPKeys section, cached in kMSPGPKeysPreferences.
     */
    public KMSPGPKeysPreferences createKMSPGPKeysPreferencesElement() {
        if (kMSPGPKeysPreferences == null)
            kMSPGPKeysPreferences = new KMSPGPKeysPreferences();
        return kMSPGPKeysPreferences;
    }

    /**
     * Getter for the KMSPGPKeys section; the first call attaches and later calls only read.
     */
    public KMSPGPKeysPreferences getKMSPGPKeysPreferences() {
        if (kMSPGPKeysPreferences == null) {
            kMSPGPKeysPreferences = new KMSPGPKeysPreferences();
            addChild(kMSPGPKeysPreferences);
        }
        return kMSPGPKeysPreferences;
    }

    /**
     * GoDrive creator; it leaves the section unattached by this class.
     */
    public GoDriveAuditLogPreferences createGoDriveAuditLogPreferencesElement() {
        if (goDriveAuditLogPreferences == null)
            goDriveAuditLogPreferences = new GoDriveAuditLogPreferences();
        return goDriveAuditLogPreferences;
    }

    /**
     * GoDrive getter; if the creator ran first, this returns that object and does not attach it.
     */
    public GoDriveAuditLogPreferences getGoDriveAuditLogPreferences() {
        if (goDriveAuditLogPreferences == null) {
            goDriveAuditLogPreferences = new GoDriveAuditLogPreferences();
            addChild(goDriveAuditLogPreferences);
        }
        return goDriveAuditLogPreferences;
    }

    /**
     * Job-file audit-log creator; calling it again returns the same instance.
     */
    public JobFileAuditLogPreferences createJobFileAuditLogPreferencesElement() {
        if (jobFileAuditLogPreferences == null)
            jobFileAuditLogPreferences = new JobFileAuditLogPreferences();
        return jobFileAuditLogPreferences;
    }

    /**
     * Job-file audit-log getter, with the usual single attach on creation.
     */
    public JobFileAuditLogPreferences getJobFileAuditLogPreferences() {
        if (jobFileAuditLogPreferences == null) {
            jobFileAuditLogPreferences = new JobFileAuditLogPreferences();
            addChild(jobFileAuditLogPreferences);
        }
        return jobFileAuditLogPreferences;
    }

    /**
     * Scheduled-jobs creator; it sets the field that the scheduled-jobs getter checks.
     */
    public ScheduledJobsPreferences createScheduledJobsPreferencesElement() {
        if (scheduledJobsPreferences == null)
            scheduledJobsPreferences = new ScheduledJobsPreferences();
        return scheduledJobsPreferences;
    }

    /**
     * Scheduled-jobs getter; two calls give one instance and one addChild.
     */
    public ScheduledJobsPreferences getScheduledJobsPreferences() {
        if (scheduledJobsPreferences == null) {
            scheduledJobsPreferences = new ScheduledJobsPreferences();
            addChild(scheduledJobsPreferences);
        }
        return scheduledJobsPreferences;
    }

    /**
     * Project-reference creator, detached from the child list by this class.
     */
    public ProjectReferencePreferences createProjectReferencePreferencesElement() {
        if (projectReferencePreferences == null)
            projectReferencePreferences = new ProjectReferencePreferences();
        return projectReferencePreferences;
    }

    /**
     * Project-reference getter; the attach step runs only when the field was null.
     */
    public ProjectReferencePreferences getProjectReferencePreferences() {
        if (projectReferencePreferences == null) {
            projectReferencePreferences = new ProjectReferencePreferences();
            addChild(projectReferencePreferences);
        }
        return projectReferencePreferences;
    }

    /**
     * Admin-user-reference creator; the null check makes repeated calls harmless.
     */
    public AdminUserReferencePreferences createAdminUserReferencePreferencesElement() {
        if (adminUserReferencePreferences == null)
            adminUserReferencePreferences = new AdminUserReferencePreferences();
        return adminUserReferencePreferences;
    }

    /**
     * Admin-user-reference getter, returning the cached section after its first call.
     */
    public AdminUserReferencePreferences getAdminUserReferencePreferences() {
        if (adminUserReferencePreferences == null) {
            adminUserReferencePreferences = new AdminUserReferencePreferences();
            addChild(adminUserReferencePreferences);
        }
        return adminUserReferencePreferences;
    }

    /**
     * Upgrade-project creator; it fills upgradeProjectPreferences without registering it.
     */
    public UpgradeProjectPreferences createUpgradeProjectPreferencesElement() {
        if (upgradeProjectPreferences == null)
            upgradeProjectPreferences = new UpgradeProjectPreferences();
        return upgradeProjectPreferences;
    }

    /**
     * Upgrade-project getter; the first call builds and attaches the section.
     */
    public UpgradeProjectPreferences getUpgradeProjectPreferences() {
        if (upgradeProjectPreferences == null) {
            upgradeProjectPreferences = new UpgradeProjectPreferences();
            addChild(upgradeProjectPreferences);
        }
        return upgradeProjectPreferences;
    }

    /**
     * Active-jobs creator; its result is the same object the active-jobs getter returns later.
     */
    public ActiveJobsPreferences createActiveJobsPreferencesElement() {
        if (activeJobsPreferences == null)
            activeJobsPreferences = new ActiveJobsPreferences();
        return activeJobsPreferences;
    }

    /**
     * Active-jobs getter, attaching once per UserPreferences instance.
     */
    public ActiveJobsPreferences getActiveJobsPreferences() {
        if (activeJobsPreferences == null) {
            activeJobsPreferences = new ActiveJobsPreferences();
            addChild(activeJobsPreferences);
        }
        return activeJobsPreferences;
    }

    /**
     * Queued-jobs creator, separate from the repeatable-queued-jobs section that follows.
     */
    public QueuedJobsPreferences createQueuedJobsPreferencesElement() {
        if (queuedJobsPreferences == null)
            queuedJobsPreferences = new QueuedJobsPreferences();
        return queuedJobsPreferences;
    }

    /**
     * Queued-jobs getter; it reads and writes only queuedJobsPreferences.
     */
    public QueuedJobsPreferences getQueuedJobsPreferences() {
        if (queuedJobsPreferences == null) {
            queuedJobsPreferences = new QueuedJobsPreferences();
            addChild(queuedJobsPreferences);
        }
        return queuedJobsPreferences;
    }

    /**
     * Repeatable-queued-jobs creator; it has its own field, independent of queuedJobsPreferences.
     */
    public RepeatableQueuedJobsPreferences createRepeatableQueuedJobsPreferencesElement() {
        if (repeatableQueuedJobsPreferences == null)
            repeatableQueuedJobsPreferences = new RepeatableQueuedJobsPreferences();
        return repeatableQueuedJobsPreferences;
    }

    /**
     * Repeatable-queued-jobs getter; filling one queued section never fills the other.
     */
    public RepeatableQueuedJobsPreferences getRepeatableQueuedJobsPreferences() {
        if (repeatableQueuedJobsPreferences == null) {
            repeatableQueuedJobsPreferences = new RepeatableQueuedJobsPreferences();
            addChild(repeatableQueuedJobsPreferences);
        }
        return repeatableQueuedJobsPreferences;
    }

    /**
     * Completed-jobs creator; a repeated call returns the first instance.
     */
    public CompletedJobsPreferences createCompletedJobsPreferencesElement() {
        if (completedJobsPreferences == null)
            completedJobsPreferences = new CompletedJobsPreferences();
        return completedJobsPreferences;
    }

    /**
     * Completed-jobs getter, following the same attach-on-create rule.
     */
    public CompletedJobsPreferences getCompletedJobsPreferences() {
        if (completedJobsPreferences == null) {
            completedJobsPreferences = new CompletedJobsPreferences();
            addChild(completedJobsPreferences);
        }
        return completedJobsPreferences;
    }

    /**
     * Category-tree creator; it does not call addChild.
     */
    public CategoryTreePreferences createCategoryTreePreferencesElement() {
        if (categoryTreePreferences == null)
            categoryTreePreferences = new CategoryTreePreferences();
        return categoryTreePreferences;
    }

    /**
     * Category-tree getter; after createCategoryTreePreferencesElement it only returns the stored
     * object.
     */
    public CategoryTreePreferences getCategoryTreePreferences() {
        if (categoryTreePreferences == null) {
            categoryTreePreferences = new CategoryTreePreferences();
            addChild(categoryTreePreferences);
        }
        return categoryTreePreferences;
    }

    /**
     * List-calendars creator, cached in listCalendarsPreferences.
     */
    public ListCalendarsPreferences createListCalendarsPreferencesElement() {
        if (listCalendarsPreferences == null)
            listCalendarsPreferences = new ListCalendarsPreferences();
        return listCalendarsPreferences;
    }

    /**
     * List-calendars getter; the first call attaches the new section.
     */
    public ListCalendarsPreferences getListCalendarsPreferences() {
        if (listCalendarsPreferences == null) {
            listCalendarsPreferences = new ListCalendarsPreferences();
            addChild(listCalendarsPreferences);
        }
        return listCalendarsPreferences;
    }

    /**
     * Project-list creator; it is idempotent through the null check.
     */
    public ProjectListPreferences createProjectListPreferencesElement() {
        if (projectListPreferences == null)
            projectListPreferences = new ProjectListPreferences();
        return projectListPreferences;
    }

    /**
     * Project-list getter; it attaches at most once.
     */
    public ProjectListPreferences getProjectListPreferences() {
        if (projectListPreferences == null) {
            projectListPreferences = new ProjectListPreferences();
            addChild(projectListPreferences);
        }
        return projectListPreferences;
    }

    /**
     * List-monitors creator, independent of the active and queued monitor sections below.
     */
    public ListMonitorsPreferences createListMonitorsPreferencesElement() {
        if (listMonitorsPreferences == null)
            listMonitorsPreferences = new ListMonitorsPreferences();
        return listMonitorsPreferences;
    }

    /**
     * List-monitors getter; its field is separate from the other monitor fields.
     */
    public ListMonitorsPreferences getListMonitorsPreferences() {
        if (listMonitorsPreferences == null) {
            listMonitorsPreferences = new ListMonitorsPreferences();
            addChild(listMonitorsPreferences);
        }
        return listMonitorsPreferences;
    }

    /**
     * Active-monitors creator; it stores the section without attaching it.
     */
    public ActiveMonitorsPreferences createActiveMonitorsPreferencesElement() {
        if (activeMonitorsPreferences == null)
            activeMonitorsPreferences = new ActiveMonitorsPreferences();
        return activeMonitorsPreferences;
    }

    /**
     * Active-monitors getter; addChild runs only on the creating call.
     */
    public ActiveMonitorsPreferences getActiveMonitorsPreferences() {
        if (activeMonitorsPreferences == null) {
            activeMonitorsPreferences = new ActiveMonitorsPreferences();
            addChild(activeMonitorsPreferences);
        }
        return activeMonitorsPreferences;
    }

    /**
     * Queued-monitors creator; further calls return the same instance.
     */
    public QueuedMonitorsPreferences createQueuedMonitorsPreferencesElement() {
        if (queuedMonitorsPreferences == null)
            queuedMonitorsPreferences = new QueuedMonitorsPreferences();
        return queuedMonitorsPreferences;
    }

    /**
     * Queued-monitors getter, never returning null.
     */
    public QueuedMonitorsPreferences getQueuedMonitorsPreferences() {
        if (queuedMonitorsPreferences == null) {
            queuedMonitorsPreferences = new QueuedMonitorsPreferences();
            addChild(queuedMonitorsPreferences);
        }
        return queuedMonitorsPreferences;
    }

    /**
     * Project-designer creator; it fills the field the designer getter checks.
     */
    public ProjectDesignerPreferences createProjectDesignerPreferencesElement() {
        if (projectDesignerPreferences == null)
            projectDesignerPreferences = new ProjectDesignerPreferences();
        return projectDesignerPreferences;
    }

    /**
     * Project-designer getter; if the creator already ran, no attach happens here.
     */
    public ProjectDesignerPreferences getProjectDesignerPreferences() {
        if (projectDesignerPreferences == null) {
            projectDesignerPreferences = new ProjectDesignerPreferences();
            addChild(projectDesignerPreferences);
        }
        return projectDesignerPreferences;
    }

    /**
     * Generic audit-log creator; it has its own field, apart from the protocol-specific audit-log
     * sections above.
     */
    public AuditLogPreferences createAuditLogPreferencesElement() {
        if (auditLogPreferences == null)
            auditLogPreferences = new AuditLogPreferences();
        return auditLogPreferences;
    }

    /**
     * Generic audit-log getter; it attaches only when it creates the section.
     */
    public AuditLogPreferences getAuditLogPreferences() {
        if (auditLogPreferences == null) {
            auditLogPreferences = new AuditLogPreferences();
            addChild(auditLogPreferences);
        }
        return auditLogPreferences;
    }

    /**
     * Global-search creator, with no addChild.
     */
    public GlobalSearchPreferences createGlobalSearchPreferencesElement() {
        if (globalSearchPreferences == null)
            globalSearchPreferences = new GlobalSearchPreferences();
        return globalSearchPreferences;
    }

    /**
     * Global-search getter; the first call builds and attaches the section.
     */
    public GlobalSearchPreferences getGlobalSearchPreferences() {
        if (globalSearchPreferences == null) {
            globalSearchPreferences = new GlobalSearchPreferences();
            addChild(globalSearchPreferences);
        }
        return globalSearchPreferences;
    }

    /**
     * Project-execution-history creator; it returns the cached object on later calls.
     */
    public ProjectExecutionHistoryPreferences createProjectExecutionHistoryPreferencesElement() {
        if (projectExecutionHistoryPreferences == null)
            projectExecutionHistoryPreferences = new ProjectExecutionHistoryPreferences();
        return projectExecutionHistoryPreferences;
    }

    /**
     * Project-execution-history getter, attaching once.
     */
    public ProjectExecutionHistoryPreferences getProjectExecutionHistoryPreferences() {
        if (projectExecutionHistoryPreferences == null) {
            projectExecutionHistoryPreferences = new ProjectExecutionHistoryPreferences();
            addChild(projectExecutionHistoryPreferences);
        }
        return projectExecutionHistoryPreferences;
    }

    /**
     * List-resources creator; its field is separate from resourcePreferences.
     */
    public ListResourcesPreferences createListResourcesPreferencesElement() {
        if (listResourcesPreferences == null)
            listResourcesPreferences = new ListResourcesPreferences();
        return listResourcesPreferences;
    }

    /**
     * List-resources getter; it never touches resourcePreferences.
     */
    public ListResourcesPreferences getListResourcesPreferences() {
        if (listResourcesPreferences == null) {
            listResourcesPreferences = new ListResourcesPreferences();
            addChild(listResourcesPreferences);
        }
        return listResourcesPreferences;
    }

    /**
     * Auto-blacklist creator; its field is separate from the exemptions section.
     */
    public AutoBlackListPreferences createAutoBlackListPreferencesElement() {
        if (autoBlackListPreferences == null)
            autoBlackListPreferences = new AutoBlackListPreferences();
        return autoBlackListPreferences;
    }

    /**
     * Auto-blacklist getter; the first call attaches the section.
     */
    public AutoBlackListPreferences getAutoBlackListPreferences() {
        if (autoBlackListPreferences == null) {
            autoBlackListPreferences = new AutoBlackListPreferences();
            addChild(autoBlackListPreferences);
        }
        return autoBlackListPreferences;
    }

    /**
     * Exemptions creator, cached in autoBlackListExemptionsPreferences.
     */
    public AutoBlackListExemptionsPreferences createAutoBlackListExemptionsPreferencesElement() {
        if (autoBlackListExemptionsPreferences == null)
            autoBlackListExemptionsPreferences = new AutoBlackListExemptionsPreferences();
        return autoBlackListExemptionsPreferences;
    }

    /**
     * Exemptions getter; it attaches only when the field was empty.
     */
    public AutoBlackListExemptionsPreferences getAutoBlackListExemptionsPreferences() {
        if (autoBlackListExemptionsPreferences == null) {
            autoBlackListExemptionsPreferences = new AutoBlackListExemptionsPreferences();
            addChild(autoBlackListExemptionsPreferences);
        }
        return autoBlackListExemptionsPreferences;
    }

    /**
     * IP-filter creator; it does not register a child.
     */
    public ManageIPFilterPreferences createManageIPFilterPreferencesElement() {
        if (manageIPFilterPreferences == null)
            manageIPFilterPreferences = new ManageIPFilterPreferences();
        return manageIPFilterPreferences;
    }

    /**
     * IP-filter getter; after the first call it only reads the field.
     */
    public ManageIPFilterPreferences getManageIPFilterPreferences() {
        if (manageIPFilterPreferences == null) {
            manageIPFilterPreferences = new ManageIPFilterPreferences();
            addChild(manageIPFilterPreferences);
        }
        return manageIPFilterPreferences;
    }

    /**
     * Admin-log creator; repeated calls return the same object.
     */
    public AdminLogPreferences createAdminLogPreferencesElement() {
        if (adminLogPreferences == null)
            adminLogPreferences = new AdminLogPreferences();
        return adminLogPreferences;
    }

    /**
     * Admin-log getter, with the single attach on creation.
     */
    public AdminLogPreferences getAdminLogPreferences() {
        if (adminLogPreferences == null) {
            adminLogPreferences = new AdminLogPreferences();
            addChild(adminLogPreferences);
        }
        return adminLogPreferences;
    }

    /**
     * List-domains creator; it fills listDomainsPreferences.
     */
    public ListDomainsPreferences createListDomainsPreferencesElement() {
        if (listDomainsPreferences == null)
            listDomainsPreferences = new ListDomainsPreferences();
        return listDomainsPreferences;
    }

    /**
     * List-domains getter; it returns the stored instance once that is set.
     */
    public ListDomainsPreferences getListDomainsPreferences() {
        if (listDomainsPreferences == null) {
            listDomainsPreferences = new ListDomainsPreferences();
            addChild(listDomainsPreferences);
        }
        return listDomainsPreferences;
    }

    /**
     * Writes secureFormsDomainsPreferences, the field whose name does not match its
     * SecureFormsManagerPreferences type.
     */
    public SecureFormsManagerPreferences createSecureFormsManagerPreferencesElement() {
        if (secureFormsDomainsPreferences == null)
            secureFormsDomainsPreferences = new SecureFormsManagerPreferences();
        return secureFormsDomainsPreferences;
    }

    /**
     * Secure-forms-manager getter; it shares that mismatched field with the creator above.
     */
    public SecureFormsManagerPreferences getSecureFormsManagerPreferences() {
        if (secureFormsDomainsPreferences == null) {
            secureFormsDomainsPreferences = new SecureFormsManagerPreferences();
            addChild(secureFormsDomainsPreferences);
        }
        return secureFormsDomainsPreferences;
    }

    /**
     * Submitted-forms creator, using the singular SecureForm spelling in its method name.
     */
    public SecureFormsSubmittedPreferences createSecureFormSubmittedPreferencesElement() {
        if (secureFormSubmittedPreferences == null)
            secureFormSubmittedPreferences = new SecureFormsSubmittedPreferences();
        return secureFormSubmittedPreferences;
    }

    /**
     * Submitted-forms getter; it attaches on its creating call only.
     */
    public SecureFormsSubmittedPreferences getSecureFormSubmittedPreferences() {
        if (secureFormSubmittedPreferences == null) {
            secureFormSubmittedPreferences = new SecureFormsSubmittedPreferences();
            addChild(secureFormSubmittedPreferences);
        }
        return secureFormSubmittedPreferences;
    }

    /**
     * Scheduled-job-history creator; its field is separate from scheduledJobsPreferences.
     */
    public ScheduledJobHistoryPreferences createScheduledJobHistoryPreferencesElement() {
        if (scheduledJobHistoryPreferences == null)
            scheduledJobHistoryPreferences = new ScheduledJobHistoryPreferences();
        return scheduledJobHistoryPreferences;
    }

    /**
     * Scheduled-job-history getter, following the usual once-only attach.
     */
    public ScheduledJobHistoryPreferences getScheduledJobHistoryPreferences() {
        if (scheduledJobHistoryPreferences == null) {
            scheduledJobHistoryPreferences = new ScheduledJobHistoryPreferences();
            addChild(scheduledJobHistoryPreferences);
        }
        return scheduledJobHistoryPreferences;
    }

    /**
     * Agent-manager creator; its field is separate from the agent-group section.
     */
    public AgentManagerPreferences createAgentManagerPreferencesElement() {
        if (agentManagerPreferences == null)
            agentManagerPreferences = new AgentManagerPreferences();
        return agentManagerPreferences;
    }

    /**
     * Agent-manager getter; the first call attaches the section.
     */
    public AgentManagerPreferences getAgentManagerPreferences() {
        if (agentManagerPreferences == null) {
            agentManagerPreferences = new AgentManagerPreferences();
            addChild(agentManagerPreferences);
        }
        return agentManagerPreferences;
    }

    /**
     * Agent-group-manager creator; it stores the section without attaching it.
     */
    public AgentGroupManagerPreferences createAgentGroupManagerPreferencesElement() {
        if (agentGroupManagerPreferences == null)
            agentGroupManagerPreferences = new AgentGroupManagerPreferences();
        return agentGroupManagerPreferences;
    }

    /**
     * Agent-group-manager getter; addChild runs at most once.
     */
    public AgentGroupManagerPreferences getAgentGroupManagerPreferences() {
        if (agentGroupManagerPreferences == null) {
            agentGroupManagerPreferences = new AgentGroupManagerPreferences();
            addChild(agentGroupManagerPreferences);
        }
        return agentGroupManagerPreferences;
    }

    /**
     * Creator for KMSCertificatePreferences, named with the Kms spelling.
     */
    public KMSCertificatePreferences createKmsCertificatePreferencesElement() {
        if (kmsCertificatePreferences == null)
            kmsCertificatePreferences = new KMSCertificatePreferences();
        return kmsCertificatePreferences;
    }

    /**
     * Getter for KMSCertificatePreferences; it attaches only when it creates the instance.
     */
    public KMSCertificatePreferences getKmsCertificatePreferences() {
        if (kmsCertificatePreferences == null) {
            kmsCertificatePreferences = new KMSCertificatePreferences();
            addChild(kmsCertificatePreferences);
        }
        return kmsCertificatePreferences;
    }

    /**
     * Cloud-connector creator; repeated calls return the same instance.
     */
    public CloudConnectorPreferences createCloudConnectorPreferencesElement() {
        if (cloudConnectorPreferences == null)
            cloudConnectorPreferences = new CloudConnectorPreferences();
        return cloudConnectorPreferences;
    }

    /**
     * Cloud-connector getter, never returning null.
     */
    public CloudConnectorPreferences getCloudConnectorPreferences() {
        if (cloudConnectorPreferences == null) {
            cloudConnectorPreferences = new CloudConnectorPreferences();
            addChild(cloudConnectorPreferences);
        }
        return cloudConnectorPreferences;
    }

    /**
     * Service-level-agreement creator; its log counterpart uses a separate field.
     */
    public ServiceLevelAgreementPreferences createServiceLevelAgreementPreferencesElement() {
        if (serviceLevelAgreementPreferences == null)
            serviceLevelAgreementPreferences = new ServiceLevelAgreementPreferences();
        return serviceLevelAgreementPreferences;
    }

    /**
     * Service-level-agreement getter; it leaves serviceLevelAgreementLogPreferences untouched.
     */
    public ServiceLevelAgreementPreferences getServiceLevelAgreementPreferences() {
        if (serviceLevelAgreementPreferences == null) {
            serviceLevelAgreementPreferences = new ServiceLevelAgreementPreferences();
            addChild(serviceLevelAgreementPreferences);
        }
        return serviceLevelAgreementPreferences;
    }


    /**
     * The first of six creators grouped together; the matching getters come after the
     * contact-group creator.
     */
    public SubchannelMessageManagerPreferences createSubchannelMessageManagerPreferencesElement() {
        if (subchannelMessageManagerPreferences == null)
            subchannelMessageManagerPreferences = new SubchannelMessageManagerPreferences();
        return subchannelMessageManagerPreferences;
    }

    /**
     * Message-channel creator; its field is separate from the subchannel section above.
     */
    public MessageChannelMessageManagerPreferences createMessageChannelMessageManagerPreferencesElement() {
        if (messageChannelMessageManagerPreferences == null)
            messageChannelMessageManagerPreferences = new MessageChannelMessageManagerPreferences();
        return messageChannelMessageManagerPreferences;
    }

    /**
     * Address-book creator; it does not attach the section.
     */
    public AddressBookPreferences createAddressBookPreferencesElement() {
        if (addressBookPreferences == null)
            addressBookPreferences = new AddressBookPreferences();
        return addressBookPreferences;
    }

    /**
     * API-key creator, cached in adminUserAPIKeyPreferences.
     */
    public AdminUserAPIKeyPreferences createAdminUserAPIKeyPreferencesElement() {
        if (adminUserAPIKeyPreferences == null)
            adminUserAPIKeyPreferences = new AdminUserAPIKeyPreferences();
        return adminUserAPIKeyPreferences;
    }

    /**
     * Address-book-contact creator; its field is separate from addressBookPreferences.
     */
    public AddressBookContactPreferences createAddressBookContactPreferencesElement() {
        if (addressBookContactPreferences == null)
            addressBookContactPreferences = new AddressBookContactPreferences();
        return addressBookContactPreferences;
    }

    /**
     * Contact-group creator; it is the last of the grouped creators.
     */
    public AddressBookContactGroupPreferences createAddressBookContactGroupPreferencesElement() {
        if (addressBookContactGroupPreferences == null)
            addressBookContactGroupPreferences = new AddressBookContactGroupPreferences();
        return addressBookContactGroupPreferences;
    }

    /**
     * Subchannel getter; if its creator already ran, this returns that object and does not attach
     * it.
     */
    public SubchannelMessageManagerPreferences getSubchannelMessageManagerPreferences() {
        if (subchannelMessageManagerPreferences == null) {
            subchannelMessageManagerPreferences = new SubchannelMessageManagerPreferences();
            addChild(subchannelMessageManagerPreferences);
        }
        return subchannelMessageManagerPreferences;
    }

    /**
     * Message-channel getter, attaching only on the creating call.
     */
    public MessageChannelMessageManagerPreferences getMessageChannelMessageManagerPreferences() {
        if (messageChannelMessageManagerPreferences == null) {
            messageChannelMessageManagerPreferences = new MessageChannelMessageManagerPreferences();
            addChild(messageChannelMessageManagerPreferences);
        }
        return messageChannelMessageManagerPreferences;
    }

    /**
     * Address-book getter; it shares its field with createAddressBookPreferencesElement.
     */
    public AddressBookPreferences getAddressBookPreferences() {
        if (addressBookPreferences == null) {
            addressBookPreferences = new AddressBookPreferences();
            addChild(addressBookPreferences);
        }
        return addressBookPreferences;
    }

    /**
     * API-key getter; the first call on a fresh object attaches the section.
     */
    public AdminUserAPIKeyPreferences getAdminUserAPIKeyPreferences() {
        if (adminUserAPIKeyPreferences == null) {
            adminUserAPIKeyPreferences = new AdminUserAPIKeyPreferences();
            addChild(adminUserAPIKeyPreferences);
        }
        return adminUserAPIKeyPreferences;
    }

    /**
     * Address-book-contact getter, with the same once-only attach.
     */
    public AddressBookContactPreferences getAddressBookContactPreferences() {
        if (addressBookContactPreferences == null) {
            addressBookContactPreferences = new AddressBookContactPreferences();
            addChild(addressBookContactPreferences);
        }
        return addressBookContactPreferences;
    }

    /**
     * Contact-group getter; later calls only read the field.
     */
    public AddressBookContactGroupPreferences getAddressBookContactGroupPreferences() {
        if (addressBookContactGroupPreferences == null) {
            addressBookContactGroupPreferences = new AddressBookContactGroupPreferences();
            addChild(addressBookContactGroupPreferences);
        }
        return addressBookContactGroupPreferences;
    }

    /**
     * Creator for the service-level-agreement log section, stored in its own field.
     */
    public ServiceLevelAgreementLogPreferences createServiceLevelAgreementLogPreferencesElement() {
        if (serviceLevelAgreementLogPreferences == null)
            serviceLevelAgreementLogPreferences = new ServiceLevelAgreementLogPreferences();
        return serviceLevelAgreementLogPreferences;
    }

    /**
     * Service-level-agreement log getter; it attaches when it creates the section.
     */
    public ServiceLevelAgreementLogPreferences getServiceLevelAgreementLogPreferences() {
        if (serviceLevelAgreementLogPreferences == null) {
            serviceLevelAgreementLogPreferences = new ServiceLevelAgreementLogPreferences();
            addChild(serviceLevelAgreementLogPreferences);
        }
        return serviceLevelAgreementLogPreferences;
    }

    /**
     * Active-sessions creator; a second call returns the first object.
     */
    public ActiveSessionsPreferences createActiveSessionsPreferencesElement() {
        if (activeSessionsPreferences == null)
            activeSessionsPreferences = new ActiveSessionsPreferences();
        return activeSessionsPreferences;
    }

    /**
     * Active-sessions getter; it attaches only when the field was null.
     */
    public ActiveSessionsPreferences getActiveSessionsPreferences() {
        if (activeSessionsPreferences == null) {
            activeSessionsPreferences = new ActiveSessionsPreferences();
            addChild(activeSessionsPreferences);
        }
        return activeSessionsPreferences;
    }

    /**
     * Manage-filters creator, with no addChild.
     */
    public ManageFiltersPreferences createManageFiltersPreferencesElement() {
        if (manageFiltersPreferences == null)
            manageFiltersPreferences = new ManageFiltersPreferences();
        return manageFiltersPreferences;
    }

    /**
     * Manage-filters getter; the first call builds and attaches the section.
     */
    public ManageFiltersPreferences getManageFiltersPreferences() {
        if (manageFiltersPreferences == null) {
            manageFiltersPreferences = new ManageFiltersPreferences();
            addChild(manageFiltersPreferences);
        }
        return manageFiltersPreferences;
    }

    /**
     * Pesit audit-log creator; it fills pesitAuditLogPreferences.
     */
    public PesitAuditLogPreferences createPesitAuditLogPreferencesElement() {
        if (pesitAuditLogPreferences == null)
            pesitAuditLogPreferences = new PesitAuditLogPreferences();
        return pesitAuditLogPreferences;
    }

    /**
     * The word Preferences appears twice in this getter's name, and callers must use it exactly as
     * written; otherwise it behaves like the other getters.
     */
    public PesitAuditLogPreferences getPesitAuditLogPreferencesPreferences() {
        if (pesitAuditLogPreferences == null) {
            pesitAuditLogPreferences = new PesitAuditLogPreferences();
            addChild(pesitAuditLogPreferences);
        }
        return pesitAuditLogPreferences;
    }

    /**
     * Partner creator; repeated calls do not allocate again.
     */
    public PartnerPreferences createPartnerPreferencesElement() {
        if (partnerPreferences == null)
            partnerPreferences = new PartnerPreferences();
        return partnerPreferences;
    }

    /**
     * Partner getter; it attaches on its first call only.
     */
    public PartnerPreferences getPartnerPreferences() {
        if (partnerPreferences == null) {
            partnerPreferences = new PartnerPreferences();
            addChild(partnerPreferences);
        }
        return partnerPreferences;
    }

    /**
     * Pesit file-template creator; its field is separate from the Pesit audit-log section.
     */
    public PesitFileTemplatePreferences createPesitFileTemplatePreferencesElement() {
        if (pesitFileTemplatePreferences == null)
            pesitFileTemplatePreferences = new PesitFileTemplatePreferences();
        return pesitFileTemplatePreferences;
    }

    /**
     * Pesit file-template getter, following the single attach on creation.
     */
    public PesitFileTemplatePreferences getPesitFileTemplatePreferences() {
        if (pesitFileTemplatePreferences == null) {
            pesitFileTemplatePreferences = new PesitFileTemplatePreferences();
            addChild(pesitFileTemplatePreferences);
        }
        return pesitFileTemplatePreferences;
    }

    /**
     * List-documents creator; it stores the section without attaching it.
     */
    public ListDocumentsPreferences createListDocumentsPreferencesElement() {
        if (listDocumentsPreferences == null)
            listDocumentsPreferences = new ListDocumentsPreferences();
        return listDocumentsPreferences;
    }

    /**
     * List-documents getter; it never returns null.
     */
    public ListDocumentsPreferences getListDocumentsPreferences() {
        if (listDocumentsPreferences == null) {
            listDocumentsPreferences = new ListDocumentsPreferences();
            addChild(listDocumentsPreferences);
        }
        return listDocumentsPreferences;
    }
    /**
     * Builds an AntivirusAuditLogPreferences under the ContentScan name and leaves it unattached.
     */
    public AntivirusAuditLogPreferences createContentScanAuditLogPreferencesElement() {
        if (contentScanAuditLogPreferences == null)
            contentScanAuditLogPreferences = new AntivirusAuditLogPreferences();
        return contentScanAuditLogPreferences;
    }

    /**
     * ContentScan getter; it returns the same AntivirusAuditLogPreferences the creator may already
     * have stored.
     */
    public AntivirusAuditLogPreferences getContentScanAuditLogPreferences() {
        if (contentScanAuditLogPreferences == null) {
            contentScanAuditLogPreferences = new AntivirusAuditLogPreferences();
            addChild(contentScanAuditLogPreferences);
        }
        return contentScanAuditLogPreferences;
    }

    // Keeps the first child for each tag name and removes later duplicates.
    public void cleanup() {
        // Only the keys of this map are checked, and the stored beans are never read back, so it
        // works as a set of tag names already seen. The 10 is only an initial capacity; the
        // HashMap grows as more distinct tags appear.
        Map set = new HashMap(10);
        // Removal goes through this Iterator instead of through the collection, which avoids
        // ConcurrentModificationException for standard java.util collections. It needs an iterator
        // that supports remove, or UnsupportedOperationException is thrown.
        Iterator it = getChildren().iterator();
        while (it.hasNext()) {
            // Every child is cast to XMLBean, so a child of any other type would raise
            // ClassCastException here.
            XMLBean comp = (XMLBean) it.next();
            // Example: children tagged x, y, x, y, z end up as x, y, z, because the third and
            // fourth children match tags recorded for the first and second. HashMap accepts a null
            // key, so a null tag is tracked like any other tag.
            if (set.containsKey(comp.getTagName())) {
                // Only the child list changes here. The section fields still point to their
                // instances, so a getter can later return an object that this loop has just
                // removed.
                it.remove();
                // Skips the put, so the map keeps the first bean recorded for this tag.
                continue;
            } else
                set.put(comp.getTagName(), comp);
        }
    }
}
