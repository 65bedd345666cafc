/*
 * Reloads one cache or settings object on this node, chosen by the cache type in a
 * RefreshCacheMessage. The one-argument execute supplies the system log locale and passes it to
 * the two-argument execute. There, a switch maps each cache type to the reload call of the
 * matching component. For remote messages with cluster debug logging on, a start line and a stop
 * line are logged around the reload. Any Throwable from the reload is logged rather than rethrown,
 * and both execute methods return null; getBundleString supplies the log texts.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.rdbms.TriggerCache;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.j2ee.forms.admin.AuditLogEventFilterPreferences;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.autoblacklist.AutoBlackListSettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.triggers.TriggerPreferences;
import com.evtenia.dpa.system.messages.RefreshCacheMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.auditlog.eventfilter.AuditLogEventFilterAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.godrive.GoDriveVolumeCache;
import com.evtenia.ga.core.holidays.HolidayCalendars;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.project.TaskCache;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.core.services.gftp.GFTPSettings;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.services.gofast.GoFastServiceSettings;
import com.evtenia.ga.core.services.gsftp.GSFTPSettings;
import com.evtenia.ga.core.services.pesit.PesitServiceSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSettings;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementCache;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;
import com.evtenia.ga.ui.wc.common.WebClientSettings;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This system worker is responsible to refresh a particular cache.
 * 
 */
public class RefreshCacheWorker extends AbstractSystemWorker
{    
    private static Logger LOGGER = LoggerFactory.getLogger(RefreshCacheWorker.class);
    
    private RefreshCacheWorker()
    {
        super("Refresh Cache");
    }
     
    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this nested class,
     * and class initialization makes that happen only once without explicit locking.
     */
    private static class RefreshCacheWorkerHolder
    { 
        public static final RefreshCacheWorker INSTANCE = new RefreshCacheWorker();
    }
    
    public static final RefreshCacheWorker getInstance() 
    {
        return RefreshCacheWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    { 
    	// With no locale given, the system log locale from the current settings is used.
    	return execute(inMessage, DPASettings.getCurrentSettings().getSystemLogLocale());
    }
    
    public WorkerResponse execute(final SystemMessage inMessage, Locale locale)
    {        
        // The cast needs a RefreshCacheMessage; any other SystemMessage subtype throws
        // ClassCastException before anything is refreshed.
        RefreshCacheMessage msg = (RefreshCacheMessage)inMessage;
        // The start line is logged only for messages from another node, and only when cluster
        // debug logging is on. It runs before the try block, so a failure while building it is not
        // caught by the handler below. The pattern gets the sender as {0} and the cache type label
        // as {1}.
        if (msg.isRemote() && SystemInfo.isClusterLoggingDebugEnabled())
        {
            String s = getBundleString("log.info.cacheRefreshStart");
            s = MessageFormat.format(s,
                    new Object[]
                    { msg.getSender(), msg.getCacheType().getLabel() });
            LOGGER.info(s);
        }
        try
        {
            // Each case reloads one component, and cases that touch two components do so in the
            // order written. A null cache type makes this switch throw NullPointerException, which
            // the Throwable handler below logs.
            switch (msg.getCacheType())
            {
                case GLOBAL_SETTINGS:
                    DPASettings.getCurrentSettings().refresh();
                    // GoFast is turned on and sized on the global settings page.
                    GoFastSettings.getInstance().refresh();
                    break;
                case TRIGGER_PREFERENCES:
                    TriggerPreferences.getCurrentPreferences().refresh();
                    break;                                  
                case TRIGGER_CACHE:
                    TriggerCache.getInstance().refresh();
                    break;
                case WEB_USER_SELF_REGISTRATION:
                    SelfRegistrationSettings.getInstance().refresh();
                    // A self-registration change also reloads the web client settings, as
                    // HTTPS_PREFERENCES does below.
                    WebClientSettings.getInstance().loadSettings();
                    break; 
                case WEB_USER_SECURITY_SETTINGS:
                    WebUserSecuritySettings.getCurrentSettings().refresh();
                    break;
                case LOGIN_METHODS:
                    // The login method list is refreshed first, then the global settings are
                    // reloaded as well.
                    LoginMethods.refreshLoginMethods();                
                    DPASettings.getCurrentSettings().refresh();
                    break;
                case LOGIN_SETTINGS:
                    LoginSettings.getInstance().refresh(true);
                    break;
                case GLOBAL_IP_FILTERS:
                    // The three GlobalIPFilter cases each reload a different part: the manual
                    // filter here, the system filter for AUTO_BLACKLIST_FILTER and the exemption
                    // list for AUTO_BLACKLIST_EXEMPTIONS.
                    GlobalIPFilter.getInstance().refreshManualFilter();
                    break;
                case AUTO_BLACKLIST_SETTINGS:
                    AutoBlackListSettings.getCurrentSettings().refresh();
                    break;
                case AUTO_BLACKLIST_FILTER:
                    GlobalIPFilter.getInstance().refreshSystemFilter();
                    break;
                case AUTO_BLACKLIST_EXEMPTIONS:
                    GlobalIPFilter.getInstance().refreshAutoBlackListExemptions();
                    break;
                case HTTPS_PREFERENCES:
                    GHTTPSSettings.getCurrentSettings().refresh();
                    WebClientSettings.getInstance().loadSettings();
                    break;
                case FTP_PREFERENCES:
                    GFTPSettings.getCurrentSettings().refresh();
                    break;
                case FTPS_PREFERENCES:
                    GFTPSSettings.getCurrentSettings().refresh();
                    break;
                case SFTP_PREFERENCES:
                    GSFTPSettings.getCurrentSettings().refresh();
                    break;
                case GOFAST_PREFERENCES:
                    GoFastServiceSettings.getCurrentSettings().refresh();
                    break;
                case AGENT_PREFERENCES:
                    AgentSettings.getCurrentSettings().refresh();
                    break;
                case SECURE_MAIL_SETTINGS:
                	SecureMailSettings.getInstance().refresh();
                	break;
                case GODRIVE_GLOBAL_SETTINGS:
                    GoDriveSettings.getInstance().refresh();
                    break;
                case GODRIVE_VOLUME_CACHE:
                    // The volume cache is rebuilt with reinit rather than a refresh call.
                    GoDriveVolumeCache.getInstance().reinit();
                    break;
                case AUDIT_LOG_FILTERS:
                    // Audit log filters and the job queue cache are refreshed through their APIs,
                    // each with a new SystemSession rather than a user session.
                    AuditLogEventFilterAPI.refreshCache(new SystemSession());
                    break;
                case AUDIT_LOG_EVENT_FILTER_PREFERENCES:
                    AuditLogEventFilterPreferences.getCurrentPreferences().refresh();
                    break;
                case LOG_MANAGER_SETTINGS:
                    LogManagerSettings.getInstance().refresh();
                    break;
                case X509_PREFERENCES:
                    X509Preferences.getCurrentPreferences().refresh();
                    break;
                case SYSTEM_ALERTS_SETTINGS:
                    // This is the only case that uses the locale argument; the start, stop and
                    // error log lines always use the system log locale through getBundleString.
                    SystemAlertsSettings.getInstance().refresh(locale);
                    break;
                case ENCRYPTED_FOLDER_CACHE:
                    EncryptedFolderCache.getInstance().refresh();
                     break;
                case CATEGORY_VARIABLES:
                     CategoryVariablesCache.getInstance().refresh();
                     break;
                case HOLIDAY_CALENDARS:
                    HolidayCalendars.getInstance().refresh();
                    break;
                case SCHEDULER_PREFERENCES:
                    // Scheduler preferences are reloaded with load, the only case here that uses
                    // that call.
                    SchedulerPreferences.getCurrentPreferences().load();
                    break;
                 case JOB_QUEUE_CACHE:
                     JobQueueAPI.refreshCache(new SystemSession());
                     break;
                 case TASK_CACHE:
                     TaskCache.getInstance().refresh();
                     break;
                 case PGP_PREFERENCES:
                     PGPPreferences.getCurrentPreferences().refresh();
                     break;
                 case DOMAIN_CACHE:
                     DomainAPI.refreshCache();
                     break;
                 case SECURE_FORMS_SETTINGS:
                     SecureFormsSettings.getInstance().refresh();
                     break;
                 case ADMIN_SECURITY_SETTINGS:
                     // Admin security, gateway and library settings each have their own cache type
                     // and their own SettingsAPI call.
                     SettingsAPI.refreshAdminSecuritySettings();
                     break;
                 case ADMIN_HTTP_SETTINGS:
                     AdminClientSettings.getInstance().refresh();
                     break;
                 case GATEWAY_SETTINGS:
                     SettingsAPI.refreshGatewaySettings();
                     break;
                 case LIBRARY_SETTINGS:
                     SettingsAPI.refreshLibrarySettings();
                     break;
                 case IGNORED_PACKAGE_FILE_CACHE:
                     SecureMailAPI.refreshIgnoredPackageFileCache();
                     break;
                 case POLICY_CACHE:
                     // A policy change refreshes the role cache too, while ROLE_CACHE refreshes
                     // roles alone.
                     AuthorizationAPI.refreshPolicyCache();
                     AuthorizationAPI.refreshRoleCache();
                     break;
                 case ROLE_CACHE:
                     AuthorizationAPI.refreshRoleCache();
                     break;
                 case SERVICE_LEVEL_AGREEMENTS_SETTINGS:
                     ServiceLevelAgreementSettings.getInstance().refresh();
                     break;
                 case SERVICE_LEVEL_AGREEMENTS:
                     ServiceLevelAgreementCache.getInstance().refresh();
                     // The agreement cache is reloaded before the engine updates its agreement
                     // events, so the update runs after the new agreements are in the cache.
                     ServiceLevelAgreementEngine.getInstance().updateServiceLevelAgreementEvents();
                     break;
                 case LICENSE:
                     ProductLicenseAPI.refreshLicense();
                     break;
                 case PESIT_PREFERENCES:
                	 PesitServiceSettings.getCurrentSettings().refresh();
                	 break;
                 case KEY_VAULT_CACHE:
                	 KeyVaultAPI.refreshKeyVaultCache();
                	 break;
                 case HS1_SETTINGS_CACHE:
                     HS1API.refreshSettings();
                     break;
                 case ANTIVIRUS_SETTINGS_CACHE:
                     IcapAPI.refresh();
                     break;
                 default:
                     // A cache type with no case here is logged as an error and nothing is
                     // refreshed; the stop line below is still written if its conditions hold.
                     LOGGER.error("Unable to refresh cache.  Unknown Cache Type " + msg.getCacheType());
            }
            // The stop line uses the same remote and debug checks as the start line and gets only
            // the cache type label, as {0}.
            if (msg.isRemote() && SystemInfo.isClusterLoggingDebugEnabled())
            {
                String s = getBundleString("log.info.cacheRefreshStop");
                s = MessageFormat.format(s,
                        new Object[] 
                        {msg.getCacheType().getLabel()});
                LOGGER.info(s);
            }
        }
        
        catch (Throwable e)
        {
            // Catching Throwable keeps every failure, Errors included, inside this worker. The
            // failing cache type label is logged first, then the exception with its stack trace,
            // and execute still returns null.
            String s = getBundleString("log.error.cacheRefreshStop");
            s = MessageFormat.format(s,
                    new Object[] 
                    {msg.getCacheType().getLabel()});
            LOGGER.error(s);          
            LOGGER.error(e.getMessage(),e);
        }        
        // Success and failure both return null, so a caller cannot tell from the result whether
        // the refresh worked.
        return null;        
    }
    
    /**
     * Loads the bundle named after this class's fully qualified name, in the system log locale, on
     * every call. It returns the text for inKey; ResourceBundle.getString throws
     * MissingResourceException when the key is absent.
     */
    public static String getBundleString(String inKey)
    {
        ResourceBundle rbundle = ResourceBundle.getBundle
        (
            RefreshCacheWorker.class.getName(),
            DPASettings.getCurrentSettings().getSystemLogLocale()
        );
        return rbundle.getString(inKey);
    }   
    
    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        // Replies from other nodes are not combined, and this returns null.
        return null;        
    }
}
