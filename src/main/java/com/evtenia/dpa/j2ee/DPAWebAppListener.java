/*
 * Drives the web application's startup and shutdown as a servlet context listener.
 * contextInitialized brings up the agent, scheduling, monitoring, indexing, key, gateway and
 * service subsystems, and ends by marking the node ready for jobs; contextDestroyed stops them
 * roughly in reverse. A node counts as the lead when clustering is off or the cluster manager
 * reports it as master. Only the lead runs the scheduler, email notification engine, audit log
 * runtime and global log index manager, while other cluster nodes join the global log index as
 * participants. Some steps catch and log their own failures so later steps still run; an exception
 * from an unguarded step leaves the callback and skips what follows.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.bandwidth.BandwidthThrottleFilter;
import com.evtenia.commons.bandwidth.BandwidthThrottleMonitor;
import com.evtenia.commons.bandwidth.BandwidthThrottleSettings;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.email.DefaultMailer;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.scheduler.JVMMemoryMonitor;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.scheduler.SchedulerMessages;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.util.BandwidthThrottleClusterInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.util.TomcatServerConfigWorker;
import com.evtenia.ga.agent.notification.AgentNotificationRuntime;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.admin.AdminServerShutdownNotifier;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogRuntime;
import com.evtenia.ga.core.gateway.GatewayAPI;
import com.evtenia.ga.core.godrive.email.EmailNotificationEngine;
import com.evtenia.ga.core.godrive.email.EmailNotificationMessages;
import com.evtenia.ga.core.gofast.GAMFTGoFastLogListener;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntime;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRuntimeMessages;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.AuditLogIndexManager;
import com.evtenia.ga.data.db.system.ActiveSystemLocker;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.drummond.TestCaseManager;
import com.evtenia.ga.projects.runtime.RuntimeMessages;
import com.evtenia.ga.projects.runtime.queue.JobQueueRuntime;
import com.evtenia.ga.ui.admin.globalsettings.UpdateSettingsForm;
import com.evtenia.gofast.common.log.LogContext;
import com.evtenia.gofast.common.transfer.MemoryPoolManager;
import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.crl.CRLListRefreshWorker;
import com.evtenia.startup.StartupMessages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.UUID;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.SessionTrackingMode;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with the servlet container, which calls contextInitialized when the application
 * starts and contextDestroyed when it is stopped.
 */
public class
	DPAWebAppListener
implements ServletContextListener {
	
	private static Logger LOGGER = LoggerFactory.getLogger(DPAWebAppListener.class);

	/**
	 * Public no-argument constructor through which the container creates the listener; it holds no
	 * state, and all work is in the two callbacks and the static throttling helper.
	 */
	public
	DPAWebAppListener() {
	}

	public void
	contextDestroyed(ServletContextEvent servletContextEvent) {

		Object 	factory 	= null;
		Object		aliaService = null;		

		// Lead check used throughout: true for a standalone server or for the cluster master. Only
		// the lead stops the global log schedule.
		if(SystemInfo.isClusterEnabled() == false
			|| ClusterManager.getInstance().isMaster() == true) {
			
			GlobalLogAPI.shutdownSchedule();
		}

		// Gateways and services are stopped first, before the runtimes behind them are shut down.
		GatewayAPI.stopGateways();
		ServicesAPI.stopServices(new SystemSession());
		
		// A failure in SystemAPI.destroy is only logged, so shutdown carries on.
		try {
			SystemAPI.destroy();
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		ServiceLevelAgreementEngine.getInstance().shutdown();
		String		strM = ServiceLevelAgreementRuntimeMessages.getSystemString("info.shutdown");
		LOGGER.info(strM);		

		JobQueueRuntime.getInstance().shutdown();		

		// Monitor shutdown runs in two phases: startShutdown here, and the final shutdown only
		// after the cluster manager and scheduler have stopped.
		MonitorRuntime.getInstance().startShutdown();
		
		LoginMethods.getCache().destroy();

		// Lead-only teardown, matching what contextInitialized starts on the lead: the audit log
		// runtime, the index manager, its index writer and the "*SYSTEM" project scheduler.
		if(SystemInfo.isClusterEnabled() == false
			|| ClusterManager.getInstance().isMaster() == true) {
		
			LOGGER.info("Shutting down the GoDrive Audit Log runtime");		
			GoDriveAuditLogRuntime.getInstance().shutdown();
			LOGGER.info("The GoDrive Audit Log runtime was shut down");
		
			LOGGER.info("Shutting down the Index Manager");		
			GlobalLogAPI.shutdown();
			LOGGER.info("The Index Manager was shut down");
			
			LOGGER.info("Shutting down GoDrive index writer");
			// closeQuietly swallows any error from closing the audit log index writer.
			IOUtils.closeQuietly(AuditLogIndexManager.getInstance().getWriter());
			LOGGER.info("GoDrive Index writer was shut down");

			Scheduler.getInstance().stopProjectScheduler("*SYSTEM");
		}

		// The projects runtime is shut down on every node.
		com.evtenia.ga.projects.runtime.Runtime.getInstance().shutdown();		
		strM = RuntimeMessages.getSystemString("info.shutdown");
		LOGGER.info(strM);

		AdminServerShutdownNotifier.getInstance().shuttingDown();
		
		//Stop the cluster manager
		ClusterManager.getInstance().close();
		
		strM = SchedulerMessages.getSystemString("info.ending");
		LOGGER.info(strM);
	
		// The scheduler is shut down on every node, after the lead-only stop of the "*SYSTEM"
		// project scheduler above.
		Scheduler.getInstance().shutdown();
		
		strM = SchedulerMessages.getSystemString("info.ended");
		LOGGER.info(strM);

		MonitorRuntime.getInstance().shutdown();
		strM = MonitorRuntimeMessages.getSystemString("info.shutdown");
		LOGGER.info(strM);
		
		//Delete active system entry for this system
		strM = MessageFormat.format(ClusterManagerMessages.getSystemString("info.systemRemovalStart"), SystemInfo.getName());
		LOGGER.info(strM);
		// The active-system locker is stopped before this node's entry is deleted; the entry is
		// identified only by the system name. A DAOException from the delete is logged and
		// shutdown continues.
		ActiveSystemLocker.getInstance().stop();
		ActiveSystemVO activeSystemVO = new ActiveSystemVO();
		activeSystemVO.setName(SystemInfo.getName());
		try {
			SystemAPI.delete(new SystemSession(), activeSystemVO);
			strM = MessageFormat.format(ClusterManagerMessages.getSystemString("info.systemRemovalSuccess"), SystemInfo.getName());
			LOGGER.info(strM);
		} catch (DAOException e) {
			strM = MessageFormat.format(ClusterManagerMessages.getSystemString("error.systemRemovalFailed"), SystemInfo.getName());
			LOGGER.error(strM);
			LOGGER.error(e.getMessage(), e);
		}
		
		// The agent proxy and notification runtimes are stopped only if they report being started,
		// since the proxy starts only on clustered nodes.
		if(AgentProxyService.getInstance().isStarted()) {
			AgentProxyService.getInstance().stopService();
			strM = AgentMessages.getSystemString("info.proxyStop");
			LOGGER.info(strM);
		}	
		
		if(AgentNotificationRuntime.getInstance().isStarted()) {
			AgentNotificationRuntime.getInstance().shutdown();
			strM = AgentMessages.getSystemString("info.notificationStop");
			LOGGER.info(strM);
		}
		
		// The email notification engine is stopped only on the lead, where contextInitialized
		// started it.
		if(SystemInfo.isClusterEnabled() == false
			|| ClusterManager.getInstance().isMaster() == true) {
			
			strM = EmailNotificationMessages.getSystemString("info.engine.ending");		
			LOGGER.info(strM);		
			EmailNotificationEngine.getInstance().shutdown();
			strM = EmailNotificationMessages.getSystemString("info.engine.ended");
			LOGGER.info(strM);
		}
		
		JVMMemoryMonitor.getInstance().shutdown();

		strM = StartupMessages.getString("info.shutdownBandwidthThrottling");
		LOGGER.info(strM);
		BandwidthThrottleMonitor.getInstance().shutdown();
		// The CRL refresh worker is stopped only when CRL checking is enabled, and the test case
		// monitor only while it is monitoring.
		if (SecurityContext.getInstance().isCRLCheckingEnabled()) {
			strM = StartupMessages.getString("info.shutdownCRLRefreshWorker");
			LOGGER.info(strM);
			CRLListRefreshWorker.getInstance().stop();
		}
		
		if (TestCaseManager.getInstance().isMonitoring()) {
			strM = StartupMessages.getString("info.shutdownTestCaseMonitor");
			LOGGER.info(strM);
			TestCaseManager.getInstance().stopMonitoring();
		}
		
		// The shutdown alert is raised before the mailer and the remaining system services are
		// shut down.
		SystemAlertWorker.getInstance().alertGoAnywhereShutdown();
		DefaultMailer.getInstance().shutdown();
		SystemAPI.shutdownServices();
	}

	public void
	contextInitialized(ServletContextEvent servletContextEvent) {
		
		String	strM;
		
		// Catching Throwable keeps a failure in user key generation, which only the lead performs,
		// from stopping startup.
		try {
			if(SystemInfo.isClusterEnabled() == false
				|| ClusterManager.getInstance().isMaster() == true) {
				
				WebUserAPI.autoGenerateUserKeys();
			}
		}
		catch(Throwable e) {
			LOGGER.error("Error auto generating user keys", e);
		}

		try {
			// The agent proxy starts on every clustered node, lead or not; standalone servers
			// never start it.
			if(SystemInfo.isClusterEnabled()) {
				
				AgentProxyService.getInstance().startService();					
				strM = AgentMessages.getSystemString("info.proxyStart");
				LOGGER.info(strM);
			}
		}
		catch(Throwable e) {
			
			LOGGER.error("Error starting Agent Proxy Service", e);
		}
		
		TomcatServerConfigWorker configWorker = TomcatServerConfigWorker.getInstance();
		// A leftover backup of server.xml is copied back over the live file and then deleted. If
		// the copy throws an IOException, the delete is skipped, so the backup remains for the
		// next start.
		if (configWorker.getBackupServerXmlFile() != null) {
			try {
				FileUtilities.copy(configWorker.getBackupServerXmlFile(), configWorker.getServerXmlFile());
				configWorker.deleteBackupServerXmlFile();
			} catch (IOException e) {
				LOGGER.error("Failed to restore backup of tomcat/conf/server.xml", e);
			}
		}

		// The notification runtime starts on every node, unlike the proxy.
		AgentNotificationRuntime.getInstance().start();
		LOGGER.info(AgentMessages.getSystemString("info.notificationStart"));

		// The startup message is formatted with the product name, the version and the account
		// running the JVM.
		DPASettings dpaS = DPASettings.getCurrentSettings();
		strM 		= MessageFormat.format(CommonMessages.getSystemString("info.systemStartup"), "GoAnywhere", 
			ProductInformation.PRODUCT_VERSION, System.getProperty("user.name"));
		LOGGER.info(strM);

		// Throttling is set up from the current settings before the start alert is raised and the
		// start time is recorded.
		initializeBandwidthThrottling(dpaS);
		strM = StartupMessages.getString("info.bandwidthThrottlingStartup");
		LOGGER.info(strM);

		SystemAlertWorker.getInstance().alertGoAnywhereStarted();
		
		SystemInfo.setSystemStartTime(System.currentTimeMillis());

		JVMMemoryMonitor.getInstance().execute();
		LogContext.getInstance().setListener(new GAMFTGoFastLogListener());

		// Stops Jasper Reports from loading unknown XML entities, and sets the default font name
		// that reports use.
		DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.xml.load.unknown.entities", "false");
                DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.default.font.name", "evtenia-fontset");

		// Abandoned secure forms are checked only when the cluster manager reports this node as
		// master, with a null argument.
		if (ClusterManager.getInstance().isMaster()) {
			SecureFormAPI.checkForAbandonedForms(null);
		}
		
		// The projects runtime, monitor runtime and SLA engine start on every node, and
		// contextDestroyed shuts each of them down on every node.
		com.evtenia.ga.projects.runtime.Runtime.getInstance().start();
		
		MonitorRuntime.getInstance().start();
		strM = MonitorRuntimeMessages.getSystemString("info.started");
		LOGGER.info(strM);		
		
		ServiceLevelAgreementEngine.getInstance().start();
		strM = ServiceLevelAgreementRuntimeMessages.getSystemString("info.started");
		LOGGER.info(strM);		

		// Non-lead cluster nodes only join the global log index. The lead starts the scheduler,
		// email engine, audit log runtime and index manager, then checks whether the audit log
		// index needs a rebuild. A failing index manager start is logged, and the rebuild check
		// still runs.
		if(SystemInfo.isClusterEnabled() == true
			&& ClusterManager.getInstance().isMaster() == false) {
			
			try {
				GlobalLogIndexManager.getInstance().initParticipant();
			} catch (Exception e) {
				LOGGER.error("Failed to initialize participation with the global log index for the following reason: " + e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
			
		}
		else {
			strM = SchedulerMessages.getSystemString("info.starting");		
			LOGGER.info(strM);
	
			Scheduler.getInstance().start(true);
			strM = SchedulerMessages.getSystemString("info.started");
			LOGGER.info(strM);

			strM = EmailNotificationMessages.getSystemString("info.engine.starting");		
			LOGGER.info(strM);		
			EmailNotificationEngine.getInstance().startup();
			strM = EmailNotificationMessages.getSystemString("info.engine.started");
			LOGGER.info(strM);
	
			LOGGER.info("Starting GoDrive Audit Log runtime.");		
			GoDriveAuditLogRuntime.getInstance().start();
			LOGGER.info("GoDrive Audit Log runtime was started.");
			
			LOGGER.info("Starting the Global Log index manager.");					
			try {
				GlobalLogIndexManager.getInstance().start();
				LOGGER.info("Global Log index manager was started.");
			} catch (Exception e) {
				LOGGER.error("Failed to start up the global log index manager for the following reason: " + e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
			
			AuditLogIndexManager.getInstance().checkForRebuild();
		}
		
		// The servlet API accepts setSessionTrackingModes only during context initialization, so
		// this call must stay in this callback. When session IDs in URLs are disallowed, cookies
		// become the only tracking mode.
		if (!SettingsAPI.getAdminSecuritySettings().isAllowSessionIdInURL()) {
			servletContextEvent.getServletContext().setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
		}

		WebUserProfileCache userProfileCache = WebUserProfileCache.getInstance(); // This will force the cache to start up
		
		// Both calls share one try. If IcapAPI.refresh throws a BusinessException,
		// SystemAPI.initialize is skipped and only the error is logged.
		try {
			IcapAPI.refresh();
			SystemAPI.initialize();
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}

		// A new home's default keys, which its settings files name (the SFTP host keys, the FTPS
		// certificate), are made at its first start, while the pending setting is there.
		try {
			// A non-empty result from getSettings triggers creation. One random UUID string serves
			// as the passphrase for both the SSH keys and the server certificate key, and this
			// method keeps no copy of it. If the SSH step throws, the certificate key is not
			// created.
			if (!SettingsAPI.getSettings("default.admin.keys.created").isEmpty()) {
				String passphrase = UUID.randomUUID().toString();
				SSHKeyAPI.createDefaultSSHKeys(passphrase);
				CertificateKeyAPI.createDefaultServerKey(passphrase);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Gateways and services start only after the default keys step, each with a fresh system
		// session.
		GatewayAPI.startGateways(new SystemSession());
		ServicesAPI.autoStartServices(new SystemSession());

		// The transfer memory pool is initialized from the configured byte limit and overflow
		// directory, and only when the feature is enabled.
		if (GoFastSettings.getInstance().isGoFastEnabled()) {
			MemoryPoolManager.getInstance().initialize(
				GoFastSettings.getInstance().getGoFastMemoryLimitInBytes(), 
				GoFastSettings.getInstance().getGoFastOverflowDirectory());
		}

		// Marking this node ready for jobs is the final step, after every runtime and service
		// above has been started.
		SystemAPI.readyForJobs(SystemInfo.getName());
	}

	/**
	 * Builds the inbound and outbound bandwidth throttle filters from the server settings and
	 * initializes the bandwidth throttle monitor with them.
	 * 
	 * @param settings the current server settings
	 */
	private static void
	initializeBandwidthThrottling(
		DPASettings	settings) {
		
		// Each limit is the configured amount converted to bytes, using the unit parsed from the
		// matching unit setting.
		long inMaxBytes = UpdateSettingsForm.MaxBytesUnit.parse(
			settings.getBandwidthInboundMaxBytesUnit()).calculateBytes(settings.getBandwidthInboundMaxBytes());
		
		long outMaxBytes = UpdateSettingsForm.MaxBytesUnit.parse(
			settings.getBandwidthOutboundMaxBytesUnit()).calculateBytes(settings.getBandwidthOutboundMaxBytes());
		
		// Each filter takes, in order, the enabled flag, the time-window flag with its start and
		// end, and the day-restriction flag with its days of week.
		BandwidthThrottleFilter inFilter = new BandwidthThrottleFilter(
			settings.isBandwidthInboundEnabled(),
			settings.isBandwidthInboundLimitTime(),
			settings.getBandwidthInboundLimitTimeStart(),
			settings.getBandwidthInboundLimitTimeEnd(),
			settings.isBandwidthInboundLimitDays(),
			settings.getBandwidthInboundLimitDaysOfWeek());
		
		BandwidthThrottleFilter outFilter = new BandwidthThrottleFilter(
			settings.isBandwidthOutboundEnabled(),
			settings.isBandwidthOutboundLimitTime(),
			settings.getBandwidthOutboundLimitTimeStart(),
			settings.getBandwidthOutboundLimitTimeEnd(),
			settings.isBandwidthOutboundLimitDays(),
			settings.getBandwidthOutboundLimitDaysOfWeek());
			
		// A new cluster info object is passed along with both limits and both filters. The monitor
		// initialized here is shut down in contextDestroyed.
		BandwidthThrottleSettings throttleSettings = new BandwidthThrottleSettings(
			inMaxBytes,
			outMaxBytes,
			inFilter,
			outFilter,
			new BandwidthThrottleClusterInfo());
		
		BandwidthThrottleMonitor.getInstance().initialize(throttleSettings);
	}
}
