/*
 * Runs the server's background work on one shared pool of scheduled threads, created once through
 * getInstance and set going by start. start sets up three kinds of task: daily housekeeping
 * monitors on fixed delays staggered a few minutes apart, clock-aligned tasks whose first delay is
 * worked out to a time of day, and one-shot runs whose futures are kept so the reschedule methods
 * can cancel and replace them when settings change. LDAP full-sync monitors are kept per login
 * method id and replaced when their interval changes. Repeating project jobs are tracked by their
 * future in repeatableJobs, written to the queued-job table when scheduled, and deleted from it
 * just before they run or when cancelled.
 */
package com.evtenia.dpa.scheduler;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.JobType;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.email.mailers.FailedScheduledJobEmail;
import com.evtenia.dpa.email.mailers.SuccessfulScheduledJobEmail;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.ldap.sync.LDAPSyncMonitor;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.edi.document.DocumentAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.runtime.RepeatableScheduledJob;
import com.evtenia.ga.projects.runtime.ScheduledJob;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseType;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extending the executor lets beforeExecute see each task as it starts. The unqualified TimeUnit
 * used with the triggers is not imported, so it is a type of this package; that is why every
 * executor call spells out java.util.concurrent.TimeUnit.
 */
public class Scheduler extends ScheduledThreadPoolExecutor {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Scheduler.class);
	/**
	 * Set once by getInstance; nothing in this class clears it, so after shutdown the same
	 * executor is still returned.
	 */
	private static Scheduler instance = null;
	
	private AuditLogMonitor auditLogMonitor = null;
	private TriggerLogMonitor triggerLogMonitor = null;
	private ForgotPasswordMonitor forgotPasswordMonitor = null;
	
	private DatabaseBackup databaseBackup = null;
	private DatabaseTuning databaseTuning = null;
	/**
	 * Handles to the latest one-shot backup and tuning runs. Both are null until the first
	 * schedule, and are kept so the reschedule methods can cancel a pending run.
	 */
	private ScheduledFuture<?> databaseBackupScheduledFuture = null;
	private ScheduledFuture<?> databaseTuningScheduledFuture = null;
	
	private DisableWebUserMonitor disableWebUserMonitor = null;
	
	private RegistrationTokenMonitor registrationTokenMonitor = null;
	private SystemBlackListPurger systemBlackListPurger = null;
	private PasswordExpirationMonitor passwordExpirationMonitor = null;
	
	private PackagePurgeMonitor packagePurgeMonitor = null;
	
	private SSLExpirationMonitor sslExpirationMonitor = null;
	/**
	 * Kept for the same reason as the backup future: rescheduleSSLExpirationMonitor cancels the
	 * pending run through it.
	 */
	private ScheduledFuture<?> sslExpirationMonitorScheduledFuture = null;
	
	private LicenseExpirationMonitor licenseExpirationMonitor = null;
	/**
	 * Future of the pending license expiration run, used by rescheduleLicenseExpirationMonitor.
	 */
	private ScheduledFuture<?> licenseExpirationMonitorScheduledFuture = null;
	
	private AddonExpirationMonitor addonExpirationMonitor = null;
	private DevicePendingAuthMonitor devicePendingAuthMonitor = null;
	
	private PGPExpirationMonitor pgpExpirationMonitor = null;
	/**
	 * Future of the pending PGP expiration run, used by reschedulePGPExpirationMonitor.
	 */
	private ScheduledFuture<?> pgpExpirationMonitorScheduledFuture = null;
	
	/**
	 * Full-sync monitors keyed by login method id. This is a plain HashMap, but it is read and
	 * written only in the constructor and in synchronized methods of this class, which all lock
	 * the scheduler itself.
	 */
	private Map<Integer, LDAPSyncMonitor> ldapSyncMonitors = null;
	
	private TrashBinPurgeMonitor trashBinPurgeMonitor = null;
	private GoDriveExpiredFilesMonitor godriveExpiredFilesMonitor = null;
	
	private ScheduledProjectMonitor scheduledProjectMonitor = null;
	/**
	 * Non-null exactly while the project monitor is scheduled. isProjectSchedulerEnabled reads it,
	 * and start and stop use it to guard against a second start.
	 */
	private ScheduledFuture<?> projectMonitorFuture = null;
	private AgentAlertMonitor agentAlertMonitor = null;
	
	private ScheduledMonitorListener scheduledMonitorListener = null;
	/**
	 * Plays the same role for the monitor listener that projectMonitorFuture plays for the project
	 * monitor.
	 */
	private ScheduledFuture<?> monitorListenerFuture = null;
	
	private JobLogMonitor jobLogMonitor = null;
	private MultipleCoordinatorMonitor multipleCoordinatorMonitor = null;
	
	private AdminLogMonitor adminLogMonitor = null;
	private ServiceLevelAgreementLogMonitor serviceLevelAgreementLogMonitor = null;
	/**
	 * Two instances of the same monitor class, one for start of day and one for end of day, each
	 * on its own 24-hour rate.
	 */
	private ServiceLevelAgreementMonitor slaMonitorStartOfDay = null;
	private ServiceLevelAgreementMonitor slaMonitorEndOfDay = null;
	
	private SecureFormPurgeMonitor secureFormPurgeMonitor = null;
	
	/**
	 * Maps each pending repeating-job future to its job. The synchronized wrapper makes single
	 * calls atomic, but iteration must hold the map's own lock, as cancelJob and
	 * stopRepeatableJobs do. The keys are the same objects the executor later passes to
	 * beforeExecute.
	 */
	private Map<ScheduledFuture<?> , RepeatableScheduledJob> repeatableJobs = null;
	private LicenseRefreshMonitor licenseRefreshMonitor = null;
	private LicensePingMonitor licensePingMonitor = null;
	private AS4ReceptionAwarenessMonitor receptionAwarenessMonitor = null;
	private AS4MessagePurgeMonitor as4MessagePurgeMonitor = null;

	private Scheduler() {
		// Ten core threads serve every task in this class, so a long run holds one thread while
		// the other tasks keep going.
		super(10, new CustomThreadFactory("goanywhere-scheduler", false));
		
		auditLogMonitor = new AuditLogMonitor();
		triggerLogMonitor = new TriggerLogMonitor();
		
		trashBinPurgeMonitor = new TrashBinPurgeMonitor();
		godriveExpiredFilesMonitor = new GoDriveExpiredFilesMonitor();
		
		disableWebUserMonitor = new DisableWebUserMonitor();
		
		forgotPasswordMonitor = new ForgotPasswordMonitor();
		registrationTokenMonitor = new RegistrationTokenMonitor();
		
		systemBlackListPurger = new SystemBlackListPurger();
		passwordExpirationMonitor = new PasswordExpirationMonitor();
		
		packagePurgeMonitor = new PackagePurgeMonitor();
		
		ldapSyncMonitors = new HashMap<Integer, LDAPSyncMonitor>();
		// The capacity of 5 only sizes the first table; the map grows as jobs are added.
		repeatableJobs = Collections.synchronizedMap(new HashMap<ScheduledFuture<?>, RepeatableScheduledJob>(5));
		
		jobLogMonitor = new JobLogMonitor();
		multipleCoordinatorMonitor = new MultipleCoordinatorMonitor();
		
		adminLogMonitor = new AdminLogMonitor();
		secureFormPurgeMonitor = new SecureFormPurgeMonitor();
		
		agentAlertMonitor = new AgentAlertMonitor();
		licenseRefreshMonitor = new LicenseRefreshMonitor();

		serviceLevelAgreementLogMonitor = new ServiceLevelAgreementLogMonitor();
		slaMonitorStartOfDay = new ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.START_OF_DAY);
		slaMonitorEndOfDay = new ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.END_OF_DAY);
		
		licensePingMonitor = new LicensePingMonitor();		
		
		receptionAwarenessMonitor = new AS4ReceptionAwarenessMonitor();
		as4MessagePurgeMonitor = new AS4MessagePurgeMonitor();
	}
	
	/**
	 * Creates the scheduler on the first call and returns that same object afterwards. The
	 * constructor only builds monitor objects and the pool; nothing is scheduled until start is
	 * called.
	 */
	public static synchronized Scheduler getInstance() {
		if (instance == null) {
			synchronized (Scheduler.class) {
				if (instance == null)
					instance = new Scheduler();
			}
		}			
		return instance;
	}
	
	/**
	 * initialStartup tells a boot apart from a later restart. Only a boot submits startup
	 * schedules, initialises the project, monitor-listener and agent alert monitors, and schedules
	 * the license refresh. Only the project and monitor schedulers check whether they are already
	 * running; every other task here is added again on each call.
	 */
	public synchronized void start(boolean initialStartup) {
		if (SchedulerPreferences.getCurrentPreferences().isProjectSchedulerEnabled()) {	
			// Startup schedules are submitted before the project scheduler begins its first pass.
			if (initialStartup)
				submitStartupJobs();
			startProjectScheduler("*SYSTEM", initialStartup);
		} else {
			LOGGER.warn(SchedulerMessages.getSystemString("log.projectScheduler.disabled"));
		}
		
		if (SchedulerPreferences.getCurrentPreferences().isMonitorSchedulerEnabled())
			startMonitorScheduler("*SYSTEM", initialStartup);
		else
			LOGGER.warn(SchedulerMessages.getSystemString("log.monitorScheduler.disabled"));
		
		// A fixed delay counts from the end of each run, so a run that takes ten minutes pushes
		// the next one ten minutes later. Under the executor's contract, a periodic task that
		// throws is never run again.
		scheduleWithFixedDelay(multipleCoordinatorMonitor, 5, 5, java.util.concurrent.TimeUnit.MINUTES);
		scheduleWithFixedDelay(licensePingMonitor, 2, 60, java.util.concurrent.TimeUnit.MINUTES);
		// The daily housekeeping tasks repeat every 24 hours after a first run staggered between 5
		// and 50 minutes after start. For example, the audit log monitor first runs at 10 minutes,
		// so these tasks do not all start in the same minute.
		scheduleWithFixedDelay(jobLogMonitor, 5*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);		
		scheduleWithFixedDelay(auditLogMonitor, 10*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(packagePurgeMonitor, 15*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(triggerLogMonitor, 20*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		
		scheduleWithFixedDelay(trashBinPurgeMonitor, 25*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(forgotPasswordMonitor, 30*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(registrationTokenMonitor, 31*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(systemBlackListPurger, 32*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(passwordExpirationMonitor, 35*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		
		scheduleWithFixedDelay(adminLogMonitor, 40*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(as4MessagePurgeMonitor, 42*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(secureFormPurgeMonitor, 45*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		scheduleWithFixedDelay(serviceLevelAgreementLogMonitor, 50*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
		
		// The reception awareness check runs once a minute, with its first run one minute after
		// start.
		scheduleWithFixedDelay(receptionAwarenessMonitor, 60, 60, java.util.concurrent.TimeUnit.SECONDS);
		
		// The SLA monitors are aligned to the calendar day rather than to the moment start was
		// called.
		scheduleSlaMonitorStartOfDay();
		scheduleSlaMonitorEndOfDay();
	
		scheduleDisableWebUser();
		
		// Backup and tuning are scheduled here only for the embedded Derby database. For other
		// databases their futures stay null, so a later reschedule call schedules them fresh.
		if (RDBMSDataSource.getDbConfig().isEmbeddedDerby()) {
			scheduleDatabaseBackup();
			scheduleDatabaseTuning();
		}
		// Each alert monitor is scheduled only when its alert setting is on; the matching
		// reschedule method brings it in line after that setting changes.
		if (SystemAlertsSettings.getInstance().shouldMonitorSSL()) {
			scheduleSSLExpirationMonitor();
		}
		if (SystemAlertsSettings.getInstance().shouldMonitorLicense()) {
			scheduleLicenseExpirationMonitor();
		}
		if (SystemAlertsSettings.getInstance().shouldMonitorPGP()) {
			schedulePGPExpirationMonitor();
		}
		
		scheduleLDAPSyncJobs();
		scheduleExpiredWebDocsMonitor();
		scheduleGoDriveExpiredFilesMonitor();
		scheduleAddonExpirationMonitor();
		scheduleDevicePendingAuthMonitor();
		
		// Agent alert state is initialised only on boot. This happens before the monitor's first
		// run 60 seconds later; after that it runs every 30 seconds.
		if (initialStartup) {
			agentAlertMonitor.init();
			scheduleLicenseRefreshMonitor();
		}
		
		scheduleWithFixedDelay(agentAlertMonitor, 60, 30, java.util.concurrent.TimeUnit.SECONDS);
		// The method reference becomes a Runnable that purges processed documents daily, first 7
		// minutes after start.
		scheduleWithFixedDelay(DocumentAPI::purgeProcessedDocuments, 7*60, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
	}		
	
	/**
	 * Runs the monitor every day at 00:10, starting tomorrow, at a fixed rate measured from that
	 * first time rather than from the end of each run.
	 */
	private void scheduleDisableWebUser() {		
		Calendar began = Calendar.getInstance();
		began.add(Calendar.DATE,1);
		began.set(Calendar.HOUR_OF_DAY, 0);
		began.set(Calendar.MINUTE, 10);
		began.set(Calendar.SECOND, 0);
		began.set(Calendar.MILLISECOND, 0);
		
		Calendar now = Calendar.getInstance();
		long delay = began.getTimeInMillis() - now.getTimeInMillis();
		
		scheduleAtFixedRate(disableWebUserMonitor, delay , 24L*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// When the first daily run is more than ten minutes away, one extra run five minutes from
		// now covers the gap. Example: started at 14:00, the delay is 10 h 10 min, so the monitor
		// runs at 14:05 and then at 00:10 each day.
		if (delay > (10 * 60 * 1000) )
			schedule(disableWebUserMonitor, 5*60, java.util.concurrent.TimeUnit.SECONDS);
	}
	
	/**
	 * Follows the same pattern as scheduleDisableWebUser: daily at 00:30 from tomorrow, with a
	 * catch-up run when the first run is far off.
	 */
	private void scheduleGoDriveExpiredFilesMonitor() {		
		Calendar began = Calendar.getInstance();
		began.add(Calendar.DATE,1);
		began.set(Calendar.HOUR_OF_DAY, 0);
		began.set(Calendar.MINUTE, 30);
		began.set(Calendar.SECOND, 0);
		began.set(Calendar.MILLISECOND, 0);
		
		Calendar now = Calendar.getInstance();
		long delay = began.getTimeInMillis() - now.getTimeInMillis();
		
		scheduleAtFixedRate(godriveExpiredFilesMonitor, delay , 24L*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Example: started at 23:50, the delay is 40 minutes, which exceeds 20, so an extra run
		// also happens ten minutes later, at 00:00.
		if (delay > (20 * 60 * 1000) )
			schedule(godriveExpiredFilesMonitor, 10*60, java.util.concurrent.TimeUnit.SECONDS);
	}		
	
	private void scheduleDatabaseBackup() {
		DPASettings settings = DPASettings.getCurrentSettings();
		// When backup is disabled nothing is scheduled, and any existing future is left as it was.
		if (!settings.isDbBackupEnabled())
			return;
		
		scheduleBackup(settings.getDbLastBackupTime(), settings.getDbBackupSchedule());
	}
	
	private void scheduleDatabaseTuning() {
		DPASettings settings = DPASettings.getCurrentSettings();
		if (!settings.isDbTuningEnabled())
			return;
		
		scheduleTuning(settings.getDbLastTunedTime(), settings.getDbTuningSchedule());
	}

	/**
	 * Works out the next fire time from the last backup using the parsed trigger, whose start date
	 * is first set to now, and schedules a single backup run for it. A fire time already in the
	 * past gives a negative delay, which the executor treats as zero, so the backup runs at once.
	 * Any Throwable, including a bad trigger definition, is only logged; if it happens before
	 * schedule, the previous future stays in place.
	 */
	private void scheduleBackup(long lastBackupTime, String triggerDefinition) {
		try {			
			Trigger trigger = TriggerUtilities.parseTriggerDefinition(triggerDefinition);
			((AbstractTrigger) trigger).setStartDate(Calendar.getInstance());
			long startTime = trigger.getNextFireTime(lastBackupTime);
			long delay = startTime - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingDbBackup"), 						
				TriggerUtilities.getTriggerSchedule(triggerDefinition),
				DPAPreferences.DATE_TIME_FORMAT.format(Long.valueOf(startTime)));
						
			LOGGER.info(message);
			 
			databaseBackup = DatabaseBackup.getInstance();
			databaseBackupScheduledFuture = schedule(databaseBackup, delay, java.util.concurrent.TimeUnit.MILLISECONDS);
			
			List<SettingVO> settings = new ArrayList<SettingVO>(1);
			
			// The chosen fire time is saved as a global setting, and the settings cache is then
			// refreshed so readers of the cached settings see the new value.
			SettingVO vo = new SettingVO("db.backup.nextFireTime", String.valueOf(startTime));			
			settings.add(vo);
			
			DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
			factory.getSettingDAO().update(settings);
			
			SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike scheduleBackup, this takes the start time from the trigger's first fire time after
	 * now; lastTunedTime is not read. The rest matches, with the time saved as
	 * db.tuning.nextFireTime.
	 */
	private void scheduleTuning(long lastTunedTime, String triggerDefinition) {
		try {			
			Trigger trigger = TriggerUtilities.parseTriggerDefinition(triggerDefinition);
			((AbstractTrigger) trigger).setStartDate(Calendar.getInstance());
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis();
			long delay = startTime - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingDbTuning"), 						
				TriggerUtilities.getTriggerSchedule(triggerDefinition),
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			databaseTuning = DatabaseTuning.getInstance();
			databaseTuningScheduledFuture = schedule(databaseTuning, delay, java.util.concurrent.TimeUnit.MILLISECONDS);
			
			List<SettingVO> settings = new ArrayList<SettingVO>(1);
			
			SettingVO vo = new SettingVO("db.tuning.nextFireTime", String.valueOf(startTime));			
			settings.add(vo);
			
			DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
			factory.getSettingDAO().update(settings);
			
			SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Brings the backup schedule in line with the current settings. cancel(false) lets a backup
	 * that is already running finish. isCancelled is true only when the pending run was actually
	 * cancelled, and only then is a new run scheduled. A run that has finished or is in progress
	 * cannot be cancelled, so the localised error is added for the UI instead.
	 */
	public void rescheduleDatabaseBackup(Locale locale) {
		DPASettings settings = DPASettings.getCurrentSettings();
		if (settings.isDbBackupEnabled()) {
			String triggerDefinition = settings.getDbBackupSchedule();
			long lastBackupTime = settings.getDbLastBackupTime();
			if (databaseBackupScheduledFuture == null) {
				scheduleBackup(lastBackupTime, triggerDefinition);
			} else {
				databaseBackupScheduledFuture.cancel(false);
				if (databaseBackupScheduledFuture.isCancelled())
					scheduleBackup(lastBackupTime, triggerDefinition);
				else 
					UIUtilities.addError(SchedulerMessages.getUIString("error.rescheduleDbBackup", locale));
			}
		} else {
			LOGGER.info(SchedulerMessages.getSystemString("info.disableDbBackup"));
			// The cancelled future stays in the field. Because isCancelled remains true on it,
			// enabling backup again later reaches the reschedule branch above.
			if (databaseBackupScheduledFuture != null) {
				databaseBackupScheduledFuture.cancel(false);
				if (!databaseBackupScheduledFuture.isCancelled())
					UIUtilities.addError(SchedulerMessages.getUIString("error.cancelDbBackup", locale));
			}
		}
	}
	
	/**
	 * Follows the same steps as rescheduleDatabaseBackup, using the tuning future and the tuning
	 * error keys.
	 */
	public void rescheduleDatabaseTuning(Locale locale) {
		DPASettings settings = DPASettings.getCurrentSettings();
		if (settings.isDbTuningEnabled()) {
			String triggerDefinition = settings.getDbTuningSchedule();
			long lastTunedTime = settings.getDbLastTunedTime();
			if (databaseTuningScheduledFuture == null) {
				scheduleTuning(lastTunedTime, triggerDefinition);
			} else {
				databaseTuningScheduledFuture.cancel(false);
				if (databaseTuningScheduledFuture.isCancelled())
					scheduleTuning(lastTunedTime, triggerDefinition);
				else 
					UIUtilities.addError(SchedulerMessages.getUIString("error.rescheduleDbTuning", locale));
			}
		} else {
			LOGGER.info(SchedulerMessages.getSystemString("info.disableDbTuning"));
			if (databaseTuningScheduledFuture != null) {
				databaseTuningScheduledFuture.cancel(false);
				if (!databaseTuningScheduledFuture.isCancelled())
					UIUtilities.addError(SchedulerMessages.getUIString("error.cancelDbTuning", locale));
			}
		}
	}
	
	/**
	 * Schedules LDAP Monitors for LDAP servers that have full sync enabled.
	 */
	public synchronized void scheduleLDAPSyncJobs() {
		List<LoginMethodVO> l = null; 
		try {
			// Only LDAP login methods with full sync on get a monitor. Each monitor is scheduled,
			// then stored under its method id, replacing any entry with that id.
			l = LoginMethodAPI.getLoginMethods(true, false);			
			for (LoginMethodVO vo: l) {
				if (vo.getType() == LoginMethodType.LDAP_SERVER) {
					LDAPServerSettings settings = new LDAPServerSettings(vo.getLoginMethodSetting());
					if (settings.isFullSyncEnabled()) {
						LDAPSyncMonitor monitor = new LDAPSyncMonitor(true);
						monitor.setLoginMethod(vo);
						monitor.setSettings(settings);						
						addLDAPMonitor(monitor);
						ldapSyncMonitors.put(Integer.valueOf(vo.getMethodId()), monitor);
					}
				}
			}
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}		
	}
	
	/**
	 * Starts, stops or reschedules the LDAP monitors depending on the current
	 * full sync settings of the LDAP login methods.
	 */
	public synchronized void rescheduleLDAPSyncJobs() {
		List<LoginMethodVO> l = null; 
		try {
			// First builds the wanted monitors without scheduling them, then reconciles the map in
			// two passes: drop monitors whose method no longer has full sync, then add new ones or
			// replace those whose interval changed.
			l = LoginMethodAPI.getLoginMethods(true, true);
			
			List<LDAPSyncMonitor> list = new ArrayList<LDAPSyncMonitor>();			
			for (LoginMethodVO vo : l) {
				if (vo.getType() == LoginMethodType.LDAP_SERVER) {
					LDAPServerSettings settings = new LDAPServerSettings(vo.getLoginMethodSetting());
					if (settings.isFullSyncEnabled()) {
						LDAPSyncMonitor monitor = new LDAPSyncMonitor(true);
						monitor.setLoginMethod(vo);
						monitor.setSettings(settings);
						list.add(monitor);
					}
				}
			}
			
			// Iterator.remove drops entries safely while walking the key set. A dropped monitor is
			// cancelled with interruption, so a sync in progress is asked to stop.
			Iterator<Integer> it = ldapSyncMonitors.keySet().iterator();
			while(it.hasNext()) {
				Integer k = it.next();
				LDAPSyncMonitor m = ldapSyncMonitors.get(k);
				boolean cancel = true;
				if (list.size() > 0) {
					for(LDAPSyncMonitor om: list) {
						if (om.getLoginMethod().getMethodId() == m.getLoginMethod().getMethodId()) {
							cancel = false;
							break;
						}
					}
				}
				if (cancel) {
					LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.disableLDAPSync"), m.getLoginMethod().getName()));
					m.getScheduledFuture().cancel(true);
					it.remove();
				}
			}
			
			if (list.size() > 0) {
				for(LDAPSyncMonitor m : list) {
					LDAPSyncMonitor mo = ldapSyncMonitors.get(Integer.valueOf(m.getLoginMethod().getMethodId()));
					// A method id that is not yet in the map gets the freshly built monitor,
					// scheduled now.
					if (mo == null) {
						addLDAPMonitor(m);
						ldapSyncMonitors.put(Integer.valueOf(m.getLoginMethod().getMethodId()), m);
					} else {
						// Only a changed interval causes replacement. For example, going from 60
						// to 30 minutes cancels the old monitor without interrupting it and
						// schedules the new one. A change in any other setting leaves the old
						// monitor, with its old settings, in place.
						if (mo.getSettings().getFullSyncInterval() != m.getSettings().getFullSyncInterval()) {
							LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.disableLDAPSync"), mo.getLoginMethod().getName()));
							mo.getScheduledFuture().cancel(false);
							addLDAPMonitor(m);
							ldapSyncMonitors.put(Integer.valueOf(m.getLoginMethod().getMethodId()), m);
						}
					}
				}
			}
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Works out the next sync time and schedules a single run of the monitor for it. With no
	 * previous sync, the trigger's first fire time is used. Otherwise the last sync time is
	 * stepped forward by the interval until it lies after now. Example: last sync 09:00, interval
	 * 60 minutes, now 11:30 gives steps of 10:00, 11:00 and 12:00, so the delay is 30 minutes.
	 */
	private void addLDAPMonitor(LDAPSyncMonitor monitor) {
		long startTime = 0;			
		FixedRateTrigger trigger = new FixedRateTrigger();
		trigger.setFrequency(monitor.getSettings().getFullSyncInterval());
		trigger.setFrequencyUnit(TimeUnit.MINUTES);
		trigger.setStartDate(Calendar.getInstance());				
		
		if (monitor.getLoginMethod().getLastSyncOn() == null) {
			Calendar c = trigger.getFirstFireTime();
			startTime = c.getTimeInMillis();
		} else {
			startTime = monitor.getLoginMethod().getLastSyncOn().getTime();
			long now = System.currentTimeMillis();
			while(startTime <= now)
				startTime = trigger.getNextFireTime(startTime);
		}
		
		long delay = startTime - System.currentTimeMillis();				
		LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.scheduleLDAPSync"), 
			monitor.getLoginMethod().getName(), DPAPreferences.DATE_TIME_FORMAT.format(new Date(startTime))));
		
		// The next sync date is saved on the login method. If saving fails, the error is logged
		// and the monitor is still scheduled.
		Timestamp t = new Timestamp(startTime);
		try {
			LoginMethodAPI.updateNextSyncDate(monitor.getLoginMethod(), t);
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// The future is stored on the monitor so reconciliation and rescheduling can cancel it
		// later.
		monitor.setScheduledFuture(schedule(monitor, delay, java.util.concurrent.TimeUnit.MILLISECONDS));	
	}
	
	/**
	 * Replaces the monitor for m's login method with a new one that has the same login method and
	 * settings and is scheduled from its last sync time. When m reports it is not scheduled, the
	 * stored monitor's future is cancelled first; that path expects an entry for the id in the
	 * map.
	 */
	public synchronized void rescheduleLDAPSyncJob(LDAPSyncMonitor m) {		
		if (!m.isScheduled())
			ldapSyncMonitors.get(Integer.valueOf(m.getLoginMethod().getMethodId())).getScheduledFuture().cancel(false);
		
		LDAPSyncMonitor monitor = new LDAPSyncMonitor(true);
		monitor.setLoginMethod(m.getLoginMethod());
		monitor.setSettings(m.getSettings());
		
		addLDAPMonitor(monitor);
		ldapSyncMonitors.put(Integer.valueOf(m.getLoginMethod().getMethodId()), monitor);
	}
	
	/**
	 * Delegates to shutdownNow, so pending tasks are dropped and running ones are interrupted
	 * instead of being allowed to finish.
	 */
	@Override
	public synchronized void shutdown() {
		shutdownNow();
	}
	
	/**
	 * Recalculates the next backup time from the last backup time and
	 * schedules the backup job for it.
	 */
	public void recalculateDatabaseBackupSchedule() {	
		// Neither checks the enabled flag nor cancels the current future; scheduleBackup
		// overwrites the stored future with the new one.
		DPASettings settings = DPASettings.getCurrentSettings();		
		String triggerDefinition = settings.getDbBackupSchedule();
		long lastBackupTime = settings.getDbLastBackupTime();
		scheduleBackup(lastBackupTime, triggerDefinition);
	}
	
	/**
	 * Recalculates the next tuning time and schedules the tuning job for it.
	 */
	public void recalculateDatabaseTuningSchedule() {	
		// Follows the same steps as the backup version, so the start again comes from the
		// trigger's first fire time, not from lastTunedTime.
		DPASettings settings = DPASettings.getCurrentSettings();		
		String triggerDefinition = settings.getDbTuningSchedule();
		long lastTunedTime = settings.getDbLastTunedTime();
		scheduleTuning(lastTunedTime, triggerDefinition);
	}
	
	/**
	 * Schedules the SSL expiration monitor for the next 8:00am.
	 */
	public void scheduleSSLExpirationMonitor() {
		try {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 8);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			 	
			// The trigger fires daily at the hour set on start. Its first fire time, measured from
			// now, becomes the delay of a one-shot schedule, so this future covers a single run.
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
			
			Calendar c = trigger.getFirstFireTime();
			// Despite its name, startTime holds the delay in milliseconds, not a point in time.
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingSSLExpirationMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			sslExpirationMonitor = SSLExpirationMonitor.getInstance();
			sslExpirationMonitorScheduledFuture = schedule(sslExpirationMonitor, startTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Applies the same cancel-then-reschedule rules as rescheduleDatabaseBackup, driven by the SSL
	 * alert setting.
	 */
	public void rescheduleSSLExpirationMonitor(Locale locale) {
		if (SystemAlertsSettings.getInstance().shouldMonitorSSL()) {
			if (sslExpirationMonitorScheduledFuture == null) {
				scheduleSSLExpirationMonitor();
			} else {
				sslExpirationMonitorScheduledFuture.cancel(false);
				if (sslExpirationMonitorScheduledFuture.isCancelled())
					scheduleSSLExpirationMonitor();
				else 
					UIUtilities.addError(SchedulerMessages.getUIString("error.rescheduleSSLExpirationMonitor", locale));
			}
		} else {
			LOGGER.info(SchedulerMessages.getSystemString("info.disableSSLExpirationMonitor"));
			if (sslExpirationMonitorScheduledFuture != null) {
				sslExpirationMonitorScheduledFuture.cancel(false);
				if (!sslExpirationMonitorScheduledFuture.isCancelled())
					UIUtilities.addError(SchedulerMessages.getUIString("error.cancelSSLExpirationMonitor", locale));
			}
		}
	}
	
	/**
	 * Runs the expired web docs monitor each day at 00:01am, starting the following day.
	 */
	private void scheduleExpiredWebDocsMonitor() {
		try {
			Calendar began = Calendar.getInstance();
			began.add(Calendar.DATE,1);
			began.set(Calendar.HOUR_OF_DAY, 0);
			began.set(Calendar.MINUTE, 1);
			began.set(Calendar.SECOND, 0);
			began.set(Calendar.MILLISECOND, 0);
			
			Calendar now = Calendar.getInstance();
			long delay = began.getTimeInMillis() - now.getTimeInMillis();
			
			ExpiredWebDocsMonitor monitor = ExpiredWebDocsMonitor.getInstance();
			// The returned future is not kept, so this schedule cannot be cancelled through this
			// class; it ends only with the executor.
			scheduleAtFixedRate(monitor, delay , 24L*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingExpiredWebDocsMonitor"), 						
					DPAPreferences.DATE_TIME_FORMAT.format(began.getTime()));
			LOGGER.info(message);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void scheduleAddonExpirationMonitor() {
		// The trigger only supplies the first fire time, tomorrow at 00:05. After that the
		// executor repeats the run every 24 hours at a fixed rate.
		try {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE,1);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 5);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			 	
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
			
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingAddonExpirationMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			addonExpirationMonitor = AddonExpirationMonitor.getInstance();
			scheduleAtFixedRate(addonExpirationMonitor, startTime, 24L*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void scheduleDevicePendingAuthMonitor() {
		// Works the same way as the add-on monitor, one minute later at 00:06, so the two daily
		// runs do not start together.
		try {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE,1);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 6);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			 	
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
			
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingDevicePendingAuthMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			devicePendingAuthMonitor = DevicePendingAuthMonitor.getInstance();
			scheduleAtFixedRate(devicePendingAuthMonitor, startTime, 24L*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Schedules the license expiration monitor for the next 8:05am.
	 */
	public void scheduleLicenseExpirationMonitor() {
		try {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 8);
			start.set(Calendar.MINUTE, 5);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			 	
			// Has the same shape as the SSL monitor but at 8:05, with its own future kept for
			// rescheduling.
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
			
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingLicenseExpirationMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			licenseExpirationMonitor = LicenseExpirationMonitor.getInstance();
			licenseExpirationMonitorScheduledFuture = schedule(licenseExpirationMonitor, startTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Applies the same cancel-then-reschedule rules as the SSL version, driven by the license
	 * alert setting.
	 */
	public void rescheduleLicenseExpirationMonitor(Locale locale) {
		if (SystemAlertsSettings.getInstance().shouldMonitorLicense()) {
			if (licenseExpirationMonitorScheduledFuture == null) {
				scheduleLicenseExpirationMonitor();
			} else {
				licenseExpirationMonitorScheduledFuture.cancel(false);
				if (licenseExpirationMonitorScheduledFuture.isCancelled())
					scheduleLicenseExpirationMonitor();
				else 
					UIUtilities.addError(SchedulerMessages.getUIString("error.rescheduleLicenseExpirationMonitor", locale));
			}
		} else {
			LOGGER.info(SchedulerMessages.getSystemString("info.disableLicenseExpirationMonitor"));
			if (licenseExpirationMonitorScheduledFuture != null) {
				licenseExpirationMonitorScheduledFuture.cancel(false);
				if (!licenseExpirationMonitorScheduledFuture.isCancelled())
					UIUtilities.addError(SchedulerMessages.getUIString("error.cancelLicenseExpirationMonitor", locale));
			}
		}
	}
	
	/**
	 * Schedules the PGP expiration monitor for the next 8:10am.
	 */
	public void schedulePGPExpirationMonitor() {
		try {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 8);
			start.set(Calendar.MINUTE, 10);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			 	
			// Has the same shape as the SSL monitor but at 8:10, keeping a future for
			// reschedulePGPExpirationMonitor.
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
			
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingPGPExpirationMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			 
			pgpExpirationMonitor = PGPExpirationMonitor.getInstance();
			pgpExpirationMonitorScheduledFuture = schedule(pgpExpirationMonitor, startTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Applies the same cancel-then-reschedule rules, driven by the PGP alert setting.
	 */
	public void reschedulePGPExpirationMonitor(Locale locale) {
		if (SystemAlertsSettings.getInstance().shouldMonitorPGP()) {
			if (pgpExpirationMonitorScheduledFuture == null) {
				schedulePGPExpirationMonitor();
			} else {
				pgpExpirationMonitorScheduledFuture.cancel(false);
				if (pgpExpirationMonitorScheduledFuture.isCancelled())
					schedulePGPExpirationMonitor();
				else 
					UIUtilities.addError(SchedulerMessages.getUIString("error.reschedulePGPExpirationMonitor", locale));
			}
		} else {
			LOGGER.info(SchedulerMessages.getSystemString("info.disablePGPExpirationMonitor"));
			if (pgpExpirationMonitorScheduledFuture != null) {
				pgpExpirationMonitorScheduledFuture.cancel(false);
				if (!pgpExpirationMonitorScheduledFuture.isCancelled())
					UIUtilities.addError(SchedulerMessages.getUIString("error.cancelPGPExpirationMonitor", locale));
			}
		}
	}
	
	/**
	 * New repeating jobs are also written to the queued-job table; scheduleRestoredJob skips that
	 * insert.
	 */
	public ScheduledFuture<?> scheduleJob(RepeatableScheduledJob job, long delay, java.util.concurrent.TimeUnit unit) {
		return scheduleJob(job, delay, unit, true);
	}

	public ScheduledFuture<?> scheduleRestoredJob(RepeatableScheduledJob job, long delay, java.util.concurrent.TimeUnit unit) {
		return scheduleJob(job, delay, unit, false);
	} 
	
	/**
	 * Each call is a one-shot schedule. The map entry lives until beforeExecute removes it at run
	 * time, or until cancelJob or stopRepeatableJobs removes it.
	 */
	private ScheduledFuture<?> scheduleJob(RepeatableScheduledJob job, long delay, java.util.concurrent.TimeUnit unit, boolean queued) {
		ScheduledFuture<?> future = schedule(job, delay, unit);
		repeatableJobs.put(future, job);
		if (queued)
			addToQueue(job);
		return future;
	}
	
	/**
	 * Copies the job's run user, queue, priorities, repetition rule, next run time and
	 * notification settings into a QueuedJobVO of type REPEATING_JOB and inserts it. A failed
	 * insert is logged with the job number, and the job stays scheduled in memory.
	 */
	private void addToQueue(RepeatableScheduledJob job) {
		ScheduledJob scheduledJob = job.getJob();
		QueuedJobVO queuedJobVO = new QueuedJobVO();
		queuedJobVO.setId(scheduledJob.getJobNumber());
		queuedJobVO.setSubmitTime(new java.sql.Timestamp(scheduledJob.getSubmitTime()));	
		queuedJobVO.setProjectLocation(scheduledJob.getProjectLocation().getLocation());
		queuedJobVO.setRunUser(scheduledJob.getRunUserInfo().getUsername());
		queuedJobVO.setPassword(scheduledJob.getRunUserInfo().getPassword());		
		queuedJobVO.setJobQueueId(scheduledJob.getJobQueue().getId());
		queuedJobVO.setJobQueueName(scheduledJob.getJobQueue().getName());
		queuedJobVO.setJobQueuePriority(scheduledJob.getJobQueue().getPriority());
		queuedJobVO.setQueuePriority(scheduledJob.getQueuePriority());
		queuedJobVO.setRunPriority(scheduledJob.getRunPriority());		
		queuedJobVO.setJobType(JobType.REPEATING_JOB);
		queuedJobVO.setRepeatDefinition(scheduledJob.getRepetitionRule().getDefinition());
		queuedJobVO.setEndTime(scheduledJob.getRepetitionRule().getEndTime());
		queuedJobVO.setNextRunTime(job.getRepeatTime());
		queuedJobVO.setJobData(scheduledJob.getJobData());
		queuedJobVO.setOnSuccessEmails(scheduledJob.getOnSuccessEmails());
		queuedJobVO.setOnSuccessAttachJobLog(scheduledJob.isOnSuccessAttachJobLog());
		queuedJobVO.setOnFailureEmails(scheduledJob.getOnFailureEmails());
		queuedJobVO.setOnFailureAttachJobLog(scheduledJob.isOnFailureAttachJobLog());		
		queuedJobVO.setSystemName(SystemInfo.getName());
		queuedJobVO.setJobName(scheduledJob.getJobName());	
		queuedJobVO.setSubmitSource(scheduledJob.getSubmitSource());
		queuedJobVO.setSubmitSourceId(scheduledJob.getSubmitSourceId());
		queuedJobVO.setSubmitSourceName(scheduledJob.getSubmitSourceName());
		queuedJobVO.setDomain(job.getJob().getDomain());
		queuedJobVO.setAgentId(scheduledJob.getAgentId());
		queuedJobVO.setAgentGroupId(scheduledJob.getAgentGroupId());
		
		try {
			JobAPI.insertQueuedJob(new SystemSession(), queuedJobVO);
		} catch(DAOException e) {
			String message = MessageFormat.format(SchedulerMessages.getSystemString("error.insertingRepeatingJob"), Long.valueOf(queuedJobVO.getId()));
			LOGGER.error(message, e);
		}
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// For scheduled tasks, the Runnable passed here is the same future object that schedule
		// returned, so the lookup finds the job's entry. Removing it deletes the queued row just
		// before the run, so a running job is no longer in repeatableJobs. Other tasks find no
		// entry and pass straight through.
		RepeatableScheduledJob job = repeatableJobs.remove(r);
		if (job != null)
			removeRepeatingJobQueue(job.getJob().getJobNumber());
		
		super.beforeExecute(t, r);
	}
	
	private void removeRepeatingJobQueue(long jobNumber) {
		try {
			JobAPI.deleteQueuedJob(new SystemSession(), jobNumber);
		} catch(DAOException e) {
			String message = MessageFormat.format(SchedulerMessages.getSystemString("error.removingRepeatingJob"), Long.valueOf(jobNumber));
			LOGGER.error(message, e);
		}
	}
	
	/**
	 * Returns a live view backed by the synchronized map; iterating it requires holding the lock
	 * of the map that getRepeatableJobs returns.
	 */
	public Collection<RepeatableScheduledJob> getRepeatableJobsCollection() {
		return repeatableJobs.values();
	}
	
	/**
	 * Returns the shared map itself, so callers' changes alter the tracking used by cancelJob and
	 * beforeExecute.
	 */
	public Map<ScheduledFuture<?>, RepeatableScheduledJob> getRepeatableJobs() {
		return repeatableJobs;
	}
	
	/**
	 * Searches the pending repeating jobs by job number while holding the map's lock.
	 * cancel(false) does not interrupt; on success the entry and its queued row are removed.
	 * Returns false when no pending job has that number, for example one that has already started
	 * and so was removed by beforeExecute, or when cancel fails.
	 */
	public boolean cancelJob(long jobNumber) {
		synchronized(repeatableJobs) {
			Iterator<ScheduledFuture<?>> it = repeatableJobs.keySet().iterator();
			while(it.hasNext()) {
				ScheduledFuture<?> future = it.next();
				RepeatableScheduledJob job = repeatableJobs.get(future);
				if (jobNumber == job.getJob().getJobNumber()) {
					boolean result = future.cancel(false);
					if (result) {
						it.remove();
						removeRepeatingJobQueue(jobNumber);	
					}
					return result;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reports whether the project monitor is scheduled, not whether a pass is running right now.
	 */
	public synchronized boolean isProjectSchedulerEnabled() {
		return projectMonitorFuture != null;
	}
	
	/**
	 * Returns true when the scheduler is already stopped; user is used only for logging.
	 * cancel(true) interrupts a pass in progress. If cancel fails, both fields stay set, the
	 * scheduler still counts as enabled, and false is returned.
	 */
	public synchronized boolean stopProjectScheduler(String user) {
		if (projectMonitorFuture == null)
			return true;
		
		String message = MessageFormat.format(SchedulerMessages.getSystemString("log.projectScheduler.ending"), user);
		
		LOGGER.info(message);
		
		boolean result = projectMonitorFuture.cancel(true);
		if (result) {
			projectMonitorFuture = null;
			scheduledProjectMonitor = null;
			message = SchedulerMessages.getSystemString("log.projectScheduler.ended");
			LOGGER.info(message);
		}
		
		return result;
	}
	
	/**
	 * Cancels every pending repeating job with interruption while holding the map's lock. Each
	 * future that is done afterwards has its queued row deleted and its entry removed.
	 */
	public synchronized void stopRepeatableJobs() {
		if (repeatableJobs != null) {
			synchronized(repeatableJobs) {
				Iterator<ScheduledFuture<?>> it = repeatableJobs.keySet().iterator();
				while(it.hasNext()) {
					ScheduledFuture<?> future = it.next();
					future.cancel(true);
					if (future.isDone()) {
						RepeatableScheduledJob job = repeatableJobs.get(future);
						if (job != null)
							removeRepeatingJobQueue(job.getJob().getJobNumber());
						it.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing while a project monitor future exists. start passes its initialStartup flag as
	 * startImmediate, so init runs only on boot.
	 */
	public synchronized void startProjectScheduler(String user, boolean startImmediate) {
		if (projectMonitorFuture != null)
			return;
		
		String message = MessageFormat.format(SchedulerMessages.getSystemString("log.projectScheduler.starting"), user);
		
		LOGGER.info(message);
		
		scheduledProjectMonitor = new ScheduledProjectMonitor();		
		if (startImmediate)
			scheduledProjectMonitor.init();
		
		long minute = 60;

		// align the first run to the start of the next minute
		long initialDelay = minute - ((System.currentTimeMillis()/1000) % minute);		
		// Example: at 10:15:42 the remainder is 42, so the first pass runs after 18 seconds, at
		// 10:16:00. Exactly on a minute the remainder is 0 and the delay is a full 60 seconds,
		// never zero.
		projectMonitorFuture = scheduleWithFixedDelay(scheduledProjectMonitor, initialDelay, 60, java.util.concurrent.TimeUnit.SECONDS);
		
		message = SchedulerMessages.getSystemString("log.projectScheduler.started");
		LOGGER.info(message);
	}
	
	public synchronized boolean isMonitorSchedulerEnabled() {
		return monitorListenerFuture != null;
	}
	
	/**
	 * Follows the same rules as stopProjectScheduler, applied to the monitor listener's future.
	 */
	public synchronized boolean stopMonitorScheduler(String user) {
		if (monitorListenerFuture == null)
			return true;
		
		String message = MessageFormat.format(SchedulerMessages.getSystemString("log.monitorScheduler.ending"), user);
		
		LOGGER.info(message);
		
		boolean result = monitorListenerFuture.cancel(true);
		if (result) {
			monitorListenerFuture = null;
			scheduledMonitorListener = null;
			message = SchedulerMessages.getSystemString("log.monitorScheduler.ended");
			LOGGER.info(message);
		}
		
		return result;
	}
	
	public synchronized void startMonitorScheduler(String user, boolean startImmediate) {
		if (monitorListenerFuture != null)
			return;
			
		String message = MessageFormat.format(SchedulerMessages.getSystemString("log.monitorScheduler.starting"), user);
		
		LOGGER.info(message);
		
		scheduledMonitorListener = new ScheduledMonitorListener();		
		if (startImmediate)
			scheduledMonitorListener.init();

		long second = 15;
		// Aligns the first run to the next 15-second boundary. Example: at a remainder of 7
		// seconds the first run is 8 seconds away, and each later run starts 15 seconds after the
		// previous one ends.
		long initialDelay = second - ((System.currentTimeMillis()/1000) % second);	 
		monitorListenerFuture = scheduleWithFixedDelay(scheduledMonitorListener, initialDelay, second, java.util.concurrent.TimeUnit.SECONDS);
		
		message = SchedulerMessages.getSystemString("log.monitorScheduler.started");
		LOGGER.info(message);
	}
	
	/**
	 * Submits all startup schedules to the run engine and updates their
	 * fire times and fire counts.
	 */
	private void submitStartupJobs() {
		try {
			List<ScheduledJobVO> l = SchedulerAPI.getStartupSchedules(new SystemSession());
			
			MessageFormat format = new MessageFormat(SchedulerMessages.getSystemString("info.submitJob"));			
			for(ScheduledJobVO vo : l) {
				long id = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(vo);
				// An id above zero means the runtime accepted the job. Otherwise the failure is
				// only logged, and the schedule's fire bookkeeping below is still updated.
				if (id > 0)
					LOGGER.info(format.format(new Object[] {String.valueOf(id), vo.getName(), vo.getProjectLocation(), vo.getRunUser()}));
				else {
					String message = MessageFormat.format(SchedulerMessages.getSystemString("error.submitJob"), vo.getName());
					LOGGER.error(message);
				}
					
				Trigger trigger = TriggerUtilities.parseTriggerDefinition(vo.getTriggerDefinition());
				// The next fire time is computed from the stored next fire time, not from now. The
				// previous fire time becomes now and the fire count rises by one before the
				// schedule is saved.
				long next = trigger.getNextFireTime(vo.getNextFireTime());				
				int numFires = vo.getNumFires();				
				
				vo.setPreviousFireTime(System.currentTimeMillis());
				vo.setNextFireTime(next);
				vo.setNumFires(++numFires);
				
				SchedulerAPI.updateJobOnRun(new SystemSession(), vo);
			}
		} catch(Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void sendNotification(ScheduledJob job) {
		// A job counts as successful when it has no exception. Because success and failure exclude
		// each other, at most one email is sent, and only when that outcome has addresses. Send
		// errors are logged with the submit source name and never reach the caller.
		boolean success = job.getException() == null;
		boolean successEmails = !StringUtilities.isEmpty(job.getOnSuccessEmails());
		boolean failureEmails = !StringUtilities.isEmpty(job.getOnFailureEmails());
		
		try {
			if (success && successEmails) {
				SuccessfulScheduledJobEmail email = new SuccessfulScheduledJobEmail(job);
				if (job.isOnSuccessAttachJobLog()) {
					// The job log is attached as a one-item list only when the matching attach
					// flag is set.
					List files = new ArrayList();
					files.add(job.getJobLogFile());
					
					email.send(files);
				} else {
					email.send();
				}
				String message = MessageFormat.format(SchedulerMessages.getSystemString("info.emailNotification"), job.getSubmitSourceName());
				LOGGER.info(message);
			}
			
			if (!success && failureEmails) {
				FailedScheduledJobEmail email = new FailedScheduledJobEmail(job);
				if (job.isOnFailureAttachJobLog()) {
					List files = new ArrayList();
					files.add(job.getJobLogFile());
					
					email.send(files);
				} else {
					email.send();
				}				
				String message = MessageFormat.format(SchedulerMessages.getSystemString("info.emailNotification"), job.getSubmitSourceName());
				LOGGER.info(message);
			}
		} catch(Throwable e) {
			String message = MessageFormat.format(SchedulerMessages.getSystemString("error.emailNotification"), job.getSubmitSourceName());
			LOGGER.error(message, e);
		}
	}

	public void scheduleLicenseRefreshMonitor() {
		License license = ProductLicenseAPI.getLicense();
		// Schedules a single refresh run, and only when no license is installed or the license is
		// a limited free trial; otherwise nothing is scheduled. The fire time, one day from now,
		// is given to the trigger, and the delay to its first fire time is used.
		if (license == null || license.getLicenseType() == LicenseType.LIMITED_FREE_TRIAL) {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE, 1);
		 	
			FixedRateTrigger trigger = new FixedRateTrigger();
			trigger.setStartDate(Calendar.getInstance());
			trigger.setFrequency(1);
			trigger.setFrequencyUnit(TimeUnit.DAYS);
			trigger.setFireTime(start);
				
			Calendar c = trigger.getFirstFireTime();
			long startTime = c.getTimeInMillis() - System.currentTimeMillis();
				
			String message = MessageFormat.format(SchedulerMessages.getSystemString("info.schedulingLicenseRefreshMonitor"), 						
				DPAPreferences.DATE_TIME_FORMAT.format(c.getTime()));
						
			LOGGER.info(message);
			schedule(licenseRefreshMonitor, startTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Schedules the start-of-day monitor at a fixed 24-hour rate, counted in seconds. After
	 * midnight, the delay runs to one second past the next midnight: at 22:00:00 that is 7200 + 1
	 * = 7201 seconds, so the first run is at 00:00:01. Exactly at midnight the delay stays 0 and
	 * the monitor runs at once.
	 */
	private void scheduleSlaMonitorStartOfDay() {
		ZoneId defaultZone = ZoneId.systemDefault();
		LocalDateTime now = LocalDateTime.now(defaultZone);
		LocalDateTime startOfDay = now.toLocalDate().atStartOfDay();
		long startTime = 0;
		String message = SchedulerMessages.getSystemString("info.schedulingStartOfDayServiceLevelAgreementMonitor");
		message = MessageFormat.format(message, DPAPreferences.DATE_TIME_FORMAT.format(ServiceLevelAgreementUtilities.toDate(startOfDay)));
		if (now.isAfter(startOfDay)) {
			LocalDateTime nextDay = now.toLocalDate().plusDays(1).atStartOfDay();
			startTime = ChronoUnit.SECONDS.between(now, nextDay);
			startTime = startTime + 1;
			// The log message built above for today's midnight is rebuilt here for the next day,
			// matching the delay just computed.
			message = SchedulerMessages.getSystemString("info.schedulingStartOfDayServiceLevelAgreementMonitor");
			message = MessageFormat.format(message, DPAPreferences.DATE_TIME_FORMAT.format(ServiceLevelAgreementUtilities.toDate(nextDay)));
		}
		LOGGER.info(message);
		scheduleAtFixedRate(slaMonitorStartOfDay, startTime, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);

		// When the first daily run lies ahead and clustering is off, a separate STARTUP-type
		// monitor runs once right away, alongside the daily instance.
		if (startTime > 0 && !SystemInfo.isClusterEnabled()) {
			execute(new ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.STARTUP));
		}
	}
	
	/**
	 * Schedules the end-of-day monitor for 23:59:59 today and every 24 hours after that. Example:
	 * at 18:30:00 the delay is 19799 seconds. Nanoseconds are kept by the with calls, so during
	 * the last second of the day the delay is 0 and the monitor runs at once.
	 */
	private void scheduleSlaMonitorEndOfDay() {
		ZoneId defaultZone = ZoneId.systemDefault();
		LocalDateTime now = LocalDateTime.now(defaultZone);
		LocalDateTime endOfDay = now.withHour(23).withMinute(59).withSecond(59);
		long startTime = ChronoUnit.SECONDS.between(now, endOfDay);
		String message = SchedulerMessages.getSystemString("info.schedulingEndOfDayServiceLevelAgreementMonitor");
		message = MessageFormat.format(message, DPAPreferences.DATE_TIME_FORMAT.format(ServiceLevelAgreementUtilities.toDate(endOfDay)));
		LOGGER.info(message);
		scheduleAtFixedRate(slaMonitorEndOfDay, startTime, 24*60*60, java.util.concurrent.TimeUnit.SECONDS);
	}

}
