/*
 * Static helpers that a node uses to look up protocol services and their configuration files,
 * build log file names, check folder paths in a cluster, and take over work at startup or after
 * another node drops. Services are chosen by integer codes that are powers of two, and the same
 * codes select the configuration file. The restore methods read records for a named system from
 * the database, rebuild runtime state on this node and write ownership or status back, logging
 * data access errors instead of throwing them.
 */
package com.evtenia.dpa.system;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.scheduler.RepetitionRuleType;
import com.evtenia.dpa.scheduler.RepetitionRuleUtilities;
import com.evtenia.dpa.scheduler.ServiceLevelAgreementMonitor;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorRunningStatus;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.runtime.RuntimeMessages;
import com.evtenia.ga.projects.runtime.ScheduledJob;
import com.evtenia.ga.ws.as4.AS4Service;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtilities {
	private static Logger LOGGER = LoggerFactory
			.getLogger(SystemUtilities.class);

	/**
	 * Maps a single service code to its singleton. Codes are powers of two from 1 to 512, so a
	 * combined value such as 3 matches no case and throws.
	 */
	public static Service getService(int code) throws Exception {
		switch (code) {
		case 1:
			return GHTTPSService.getInstance();
		case 2:
			return GFTPService.getInstance();
		case 4:
			return GFTPSService.getInstance();
		case 8:
			return GSFTPService.getInstance();
		case 16:
			return AS2Service.getInstance();
		case 32:
			return GoFastService.getInstance();
		case 64:
			return AgentService.getInstance();
		case 128:
			return AdminService.getInstance();
		case 256:
			return AS4Service.getInstance();
		case 512:
			return GPesitService.getInstance();
		}
		throw new Exception("Unknown service: " + code);
	}

	/**
	 * Resolves the configuration file for a service code through GAFileUtilities. Codes -1 and 128
	 * share the server file under tomcat/conf. Codes 16 and 256 have no case here and throw,
	 * unlike in getService.
	 */
	public static File getServiceFile(int code) throws Exception {
		switch (code) {
		case -1:
		case 128:
			return GAFileUtilities.resolveConfigFile("tomcat"
					+ File.separator + "conf" + File.separator + "server.xml");
		case 1:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "https.xml");
		case 2:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "ftp.xml");
		case 4:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "ftps.xml");
		case 8:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "sftp.xml");
		case 32:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "gofast.xml");
		case 64:
			return GAFileUtilities.resolveConfigFile("config"
					+ File.separator + "agent.xml");
		case 512:
			return GAFileUtilities.resolveConfigFile("config" + File.separator
					+ "pesit.xml");
		}
		throw new Exception("Unknown service code: " + code);
	}

	/**
	 * Builds the name from a fixed base, an optional underscore and system name, and the
	 * configured extension. For a system named node2 the result is goanywhere_node2 followed by
	 * that extension, and an empty name gives goanywhere plus the extension.
	 */
	public static String getSystemLogFileName(String systemName) {
		String fileName = "goanywhere";
		if (!StringUtilities.isEmpty(systemName)) {
			fileName += "_" + systemName;
		}
		return fileName + LogManagerSettings.getInstance().getGlobalLogExtension();
	}

	public static boolean validateSharedFolder(boolean canUseShares,
			boolean canUseS3, boolean canUseWebDAV, boolean canUseAgentFS,
			boolean canUseAzureStore, String path) {
		// Outside a cluster any path is accepted. In a cluster a path passes if it matches a
		// remote storage kind the caller allows, and otherwise only if it is absolute. For
		// example, a relative path with every flag false returns false.
		if (SystemInfo.isClusterEnabled()) {

			if (canUseShares && FileSystemUtilities.isNetworkSharesPath(path))
				return true;
			if (canUseS3 && FileSystemUtilities.isAmazonS3Path(path))
				return true;
			if (canUseWebDAV && FileSystemUtilities.isWebDAVPath(path))
				return true;
			if (canUseAgentFS && FileSystemUtilities.isAgentPath(path))
				return true;
			if (canUseAzureStore && FileSystemUtilities.isAzurePath(path))
				return true;
			if (!new File(path).isAbsolute())
				return false;
		}
		return true;
	}

	/**
	 * True when the given name differs from this node's name, compared without regard to case.
	 */
	public static boolean isSystemRemote(String system) {
		if (!system.equalsIgnoreCase(SystemInfo.getName()))
			return true;
		return false;
	}

	/**
	 * Takes over the queued jobs recorded for the given system and schedules them on this node. A
	 * null system logs the startup wording instead of the dropped-node wording.
	 */
	public static void restoreRepeatableJobQueue(String system) {
		ScheduledJob job = null;
		int count = 0;
		String msg = null;
		if (system == null) {
			msg = RuntimeMessages.getSystemString("info.restoreJobQueue");
		} else {
			msg = java.text.MessageFormat.format(
					RuntimeMessages
							.getSystemString("info.nodeDroppedRestoreJobQueue"),
					system);
		}
		LOGGER.info(msg);
		try {
			JobQueueVO queue = null;
			Collection<?> queuedJobs = JobAPI.getQueuedJobs(
					new SystemSession(), -1, true, null, system, 0, 0);

			// Each record is copied into a ScheduledJob with its queue, sources, notification
			// settings, run user, priorities and data, and with this node as its system.
			for (Object qj0 : queuedJobs) {
				QueuedJobVO qj = (QueuedJobVO) qj0;
				queue = JobQueueAPI.getQueue(new SystemSession(),
						qj.getJobQueueId());
				job = new ScheduledJob(qj.getId(), queue);
				job.setSubmitSource(qj.getSubmitSource());
				job.setSubmitSourceId(qj.getSubmitSourceId());
				job.setSubmitSourceName(qj.getSubmitSourceName());
				job.setJobName(qj.getJobName());
				try {
					// No rule is set when the definition is null or starts with R0. A definition
					// that fails to parse is logged, and the job is still scheduled without a
					// rule.
					if (qj.getRepeatDefinition() != null
							&& !qj.getRepeatDefinition().startsWith(
									RepetitionRuleType.R0.toString()))
						job.setRepetitionRule(RepetitionRuleUtilities
								.parseRepetitionRule(qj.getRepeatDefinition()));
				} catch (ParseException e) {
					msg = RuntimeMessages.getSystemString("error.repetitionRule");
					msg = java.text.MessageFormat.format(msg,
							qj.getSubmitSourceName());
					LOGGER.error(msg, e);
				}
				job.setOnSuccessEmails(qj.getOnSuccessEmails());
				job.setOnSuccessAttachJobLog(qj.isOnSuccessAttachJobLog());
				job.setOnFailureEmails(qj.getOnFailureEmails());
				job.setOnFailureAttachJobLog(qj.isOnFailureAttachJobLog());
				job.setProjectLocation(new ProjectLocation(qj
						.getProjectLocation(), qj.getDomain()));
				job.setRunUserInfo(new RunUserInfo(qj.getRunUser(), qj
						.getPassword()));
				job.setEncodedMessageAuthenticationCode(qj
						.getEncodedMessageAuthenticationCode());
				job.setSubmitTime(qj.getSubmitTime().getTime());

				job.setQueuePriority(qj.getQueuePriority());
				job.setRunPriority(qj.getRunPriority());
				job.setJobData(qj.getJobData());
				job.setSystemName(SystemInfo.getName());
				job.setDomain(qj.getDomain());

				// The record is moved to this node in the database before the job is scheduled, so
				// the stored owner matches the node that runs it.
				JobAPI.updateSystem(new SystemSession(), qj.getId(),
						SystemInfo.getName());
				com.evtenia.ga.projects.runtime.Runtime.getInstance()
						.scheduleRepeatingJob(job, qj);
				// Counts jobs handed to the scheduler; the total is logged only when the loop
				// finishes.
				count++;
			}
			msg = java.text.MessageFormat.format(
					RuntimeMessages.getSystemString("info.finishRestoreJobQueue"),
					count);
			LOGGER.info(msg);
		} catch (DAOException e) {
			msg = RuntimeMessages.getSystemString("error.restoreJobQueue");
			LOGGER.error(msg, e);
		}
	}

	/**
	 * Sets every active monitor recorded for the given system to not running with no owning
	 * system, and logs an error naming each one.
	 */
	public static void restoreActiveMonitors(String system) {
		try {
			List<MonitorVO> actives = null;
			MonitorVO monitor = null;
			MessageFormat fm = new MessageFormat(
					MonitorRuntimeMessages.getSystemString("error.activeMonitor"));
			String msg = null;
			String name = null;
			actives = MonitorAPI.getActiveMonitors(new SystemSession(), true,
					true, system, -1, 0, null);
			for (Iterator<MonitorVO> iter = actives.iterator(); iter.hasNext();) {
				monitor = iter.next();
				monitor.setRunningStatus(MonitorRunningStatus.NOT_RUNNING);
				monitor.setSystemName(null);
				name = monitor.getName();
				msg = fm.format(new Object[] { name });
				LOGGER.error(msg);
			}
			// All monitors are saved in one call after the loop. Any Throwable from reading,
			// formatting or saving is logged and not rethrown.
			MonitorAPI.updateActiveMonitors(new SystemSession(), actives);
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
		}
	}

	public static void restoreServiceLevelAgreements(
			ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType type) {
		// Only the cluster master starts the engine and processes agreements, and the engine is
		// started before the monitor runs.
		if (!ClusterManager.getInstance().isMaster())
			return;
		ServiceLevelAgreementEngine.getInstance().start();
		new ServiceLevelAgreementMonitor(type)
				.processServiceLevelAgreements();
	}
}
