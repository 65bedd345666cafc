/*
 * Routes system-level work in a clustered deployment to a local worker from SystemWorkerFactory,
 * to one chosen member, or to the whole group over the JGroups channel that ClusterManager holds.
 * Most cache and notification methods run the local worker on a message object and then, when the
 * channel is connected, pass that same object to ClusterMessageDispatcher.sendAsyncMessage with a
 * null target so peers repeat the work; a few send first, and a few only send. Methods that
 * address one member wrap it in an AnycastAddress and block on sendSyncMessage for a
 * WorkerResponse, using the local worker instead when the target is this node. Coordinator-bound
 * requests (job queue, partner values, attack counters) and view-creator-bound requests (project
 * locks, participant validation, SAML IDs, event keys) make one member answer for the group, and
 * several fan-out methods call peers one at a time and stop at the first ERROR.
 */
package com.evtenia.dpa.system;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.crypto.EncryptionKeyVO;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jgroups.ClusterMessageDispatcher;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.messages.AddSystemEventKeyMessage;
import com.evtenia.dpa.system.messages.AgentAutoResumeChangedMessage;
import com.evtenia.dpa.system.messages.AgentConnectedMessage;
import com.evtenia.dpa.system.messages.AgentDisconnectedMessage;
import com.evtenia.dpa.system.messages.AgentNotificationMessage;
import com.evtenia.dpa.system.messages.AgentRegistrationChangedMessage;
import com.evtenia.dpa.system.messages.AgentStateChangedMessage;
import com.evtenia.dpa.system.messages.AgentUpgradeStatusChangedMessage;
import com.evtenia.dpa.system.messages.AgentsDisconnectedMessage;
import com.evtenia.dpa.system.messages.AttackMonitorActionType;
import com.evtenia.dpa.system.messages.AttackMonitorMessage;
import com.evtenia.dpa.system.messages.AttackMonitorType;
import com.evtenia.dpa.system.messages.CacheSAMLIDMessage;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.system.messages.ChangeGatewayStatusMessage;
import com.evtenia.dpa.system.messages.ChangeServiceStatusMessage;
import com.evtenia.dpa.system.messages.DeviceNotificationMessage;
import com.evtenia.dpa.system.messages.DiskQuotaUpdateMessage;
import com.evtenia.dpa.system.messages.DiskQuotaUpdateMessage.DiskQuotaUpdateOption;
import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.dpa.system.messages.EditProjectLockMessage;
import com.evtenia.dpa.system.messages.EditProjectLockMessage.ProjectLockAction;
import com.evtenia.dpa.system.messages.EditSchedulerMessage;
import com.evtenia.dpa.system.messages.GetActiveJobDetailsMessage;
import com.evtenia.dpa.system.messages.GetActiveSessionsMessage;
import com.evtenia.dpa.system.messages.GetActiveTransfersMessage;
import com.evtenia.dpa.system.messages.GetGatewayXmlMessage;
import com.evtenia.dpa.system.messages.GetLicenseIdMessage;
import com.evtenia.dpa.system.messages.GetLocalConnectedAgentsMessage;
import com.evtenia.dpa.system.messages.GetMemberGatewayGroupMessage;
import com.evtenia.dpa.system.messages.GetMemberServicesMessage;
import com.evtenia.dpa.system.messages.GetPartnerValueMessage;
import com.evtenia.dpa.system.messages.GetServiceXmlMessage;
import com.evtenia.dpa.system.messages.GetSystemGatewayMessage;
import com.evtenia.dpa.system.messages.GetUserActiveSessionCountMessage;
import com.evtenia.dpa.system.messages.JobVaultHeartbeatMessage;
import com.evtenia.dpa.system.messages.JobVaultStatusChangedMessage;
import com.evtenia.dpa.system.messages.PerformThreadDumpMessage;
import com.evtenia.dpa.system.messages.PopulateSAMLIDCacheMessage;
import com.evtenia.dpa.system.messages.ProcessJobQueueMessage;
import com.evtenia.dpa.system.messages.RedistributeAgentsMessage;
import com.evtenia.dpa.system.messages.RefreshAddonsMessage;
import com.evtenia.dpa.system.messages.RefreshCacheMessage;
import com.evtenia.dpa.system.messages.RefreshVirtualFolderCacheMessage;
import com.evtenia.dpa.system.messages.ReloadGlobalLogMessage;
import com.evtenia.dpa.system.messages.RestartAgentProxyServiceMessage;
import com.evtenia.dpa.system.messages.SaveDatabaseXmlMessage;
import com.evtenia.dpa.system.messages.SaveGatewayXmlMessage;
import com.evtenia.dpa.system.messages.SaveSecurityXmlMessage;
import com.evtenia.dpa.system.messages.SaveServiceXmlMessage;
import com.evtenia.dpa.system.messages.SubmitMonitorsMessage;
import com.evtenia.dpa.system.messages.SubmitServiceLevelAgreementEventsMessage;
import com.evtenia.dpa.system.messages.SwitchDatabaseShutdownMessage;
import com.evtenia.dpa.system.messages.TerminateRepeatableJobMessage;
import com.evtenia.dpa.system.messages.TerminateSessionMessage;
import com.evtenia.dpa.system.messages.UpdateAccessCacheMessage;
import com.evtenia.dpa.system.messages.UpdateAgentSessionMessage;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage;
import com.evtenia.dpa.system.messages.UpdateLicenseMessage;
import com.evtenia.dpa.system.messages.UpdateMasterEncryptionKeyMessage;
import com.evtenia.dpa.system.messages.UpdatePartnerCacheMessage;
import com.evtenia.dpa.system.messages.UpdateProjectCacheMessage;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.dpa.system.messages.UpdateWebUserEncryptionInfoCacheMessage;
import com.evtenia.dpa.system.messages.UpdateWebUserProfileCacheMessage;
import com.evtenia.dpa.system.messages.ValidateMasterEncryptionKeyMessage;
import com.evtenia.dpa.system.messages.ValidateParticipantMessage;
import com.evtenia.dpa.system.workers.SystemWorkerFactory;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.system.workers.WorkerResponse.WorkerStatus;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addon.CacheRefreshAction;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotification;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.saml.ExpiringAssertion;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEvent;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache.Action;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.ProjectLock;
import com.evtenia.ga.projects.runtime.queue.RunQueuedJobMessage;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jgroups.Address;
import org.jgroups.AnycastAddress;
import org.jgroups.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the only field is the logger, so the class keeps no state of its own;
 * each call reads connection status, membership and the current view from
 * ClusterManager.getInstance() at the moment it runs.
 */
public class SystemWorkerDispatcher {
	/**
	 * Each LOGGER.info call in this class sits behind SystemInfo.isClusterLoggingDebugEnabled(),
	 * so these dispatch traces appear only when that flag is on, and they are filed under the
	 * ClusterMessageDispatcher logger category rather than this class.
	 */
	private static Logger LOGGER = LoggerFactory
			.getLogger(ClusterMessageDispatcher.class);

	/**
	 * Sends only; no local worker is called, so the address counter changes only on the member
	 * that is coordinator of the current view. When the channel is disconnected the whole call
	 * does nothing, and the message is still sent over the channel when this member is itself the
	 * coordinator.
	 */
	public static void sendAttackMonitorMessage(
			final AttackMonitorType monitorType,
			final AttackMonitorActionType actionType,
			final String remoteAddress, final int remotePort,
			final String localAddress, final int localPort,
			final String userName, final int serviceCode,
			final String protocol, final long startTime, final int commandCode,
			final String sessionId) {
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to coordinator to '"
						+ actionType.getLabel()
						+ "' the address counter for '" + remoteAddress
						+ "' for attack monitor '" + monitorType.getLabel()
						+ "'.");
			AttackMonitorMessage mm = new AttackMonitorMessage();
			mm.setMonitorType(monitorType);
			mm.setActionType(actionType);
			mm.setRemoteAddress(remoteAddress);
			mm.setRemotePort(remotePort);
			mm.setLocalAddress(localAddress);
			mm.setLocalPort(localPort);
			mm.setServiceCode(serviceCode);
			mm.setProtocol(protocol);
			mm.setStartTime(startTime);
			mm.setCommandCode(commandCode);
			mm.setUserName(userName);
			mm.setSessionId(sessionId);
			// The sender address and system name ride along with the event so the receiving member
			// can see which member observed it.
			mm.setSenderAddress(ClusterManager.getInstance().getMyAddress());
			mm.setSenderSystemName(SystemInfo.getName());
			// The Message is built with a null destination; the real target, the coordinator taken
			// from the current view, is handed separately to sendAsyncMessage.
			Message m = new Message(null, mm);
			ClusterMessageDispatcher.sendAsyncMessage(ClusterManager
					.getInstance().getChannel().getView().getCoord(), m);
		}
	}

	/**
	 * Uses the admin interface locale from SystemInfo so callers without a locale get the same
	 * result as the two-argument form.
	 */
	public static void refreshCache(final CacheType type) {
		refreshCache(type, SystemInfo.getAdminInterfaceLocale());
	}

	/**
	 * The local refresh runs unconditionally, even when clustering is off; the broadcast is an
	 * extra step taken only while the channel is connected.
	 */
	public static void refreshCache(final CacheType type, final Locale locale) {
		RefreshCacheMessage rcm = new RefreshCacheMessage();
		rcm.setCacheType(type);
		// The local worker sees remote=false; the same object is switched to true at the broadcast
		// step, so the copy peers receive carries remote=true. Moving the broadcast above the
		// local execute would make the local worker see true as well.
		rcm.setRemote(false);
		SystemWorkerFactory.getRefreshCacheWorker().execute(rcm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to refresh the '"
						+ type.getLabel() + "' cache.");
			rcm.setRemote(true);
			Message m = new Message(null, rcm);
			// A null target on both the Message and the send is the group-wide form used
			// throughout this class, matching the "all systems" wording of the log lines.
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * The dump is taken here first and then requested from every other member, so one call yields
	 * dumps across the cluster when connected and a local dump only when not.
	 */
	public static void performThreadDump() {
		PerformThreadDumpMessage tdm = new PerformThreadDumpMessage();
		SystemWorkerFactory.getPerformThreadDumpWorker().execute(tdm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to perform a thread dump.");
			Message m = new Message(null, tdm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Local check first, then the same message object is broadcast; when disconnected only this
	 * member checks for notifications.
	 */
	public static void agentNotification() {
		AgentNotificationMessage anm = new AgentNotificationMessage();
		SystemWorkerFactory.getAgentNotificationWorker().execute(anm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to check for agent notifications.");
			Message m = new Message(null, anm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Passes a null receiver, which selects the group-wide request in the overload below.
	 */
	public static WorkerResponse getConnectedAgents() {
		return getConnectedAgents(null);
	}

	/**
	 * When disconnected this returns a freshly constructed WorkerResponse rather than asking the
	 * local worker, so on a standalone system the connected-agent list comes only from whatever a
	 * new WorkerResponse holds.
	 */
	public static WorkerResponse getConnectedAgents(final Address receiver) {
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled()) {
				if (receiver != null)
					LOGGER.info("Sending message to '" + receiver.toString()
							+ " to get local connected agents");
				else
					LOGGER.info("Sending message to all systems to get local connected agents");
			}
			GetLocalConnectedAgentsMessage rcam = new GetLocalConnectedAgentsMessage();
			// The cast stays null unless a receiver is given; with a receiver it holds exactly
			// that one address, so the synchronous send targets a single member.
			AnycastAddress cast = null;
			if (receiver != null) {
				cast = new AnycastAddress();
				cast.add(receiver);
			}
			Message m = new Message(cast, rcam);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return new WorkerResponse();
	}

	/**
	 * Only broadcasts: no local worker is called here, and when the channel is disconnected the
	 * message object is built but nothing is sent.
	 */
	public static void redistributeAgents() {
		RedistributeAgentsMessage ram = new RedistributeAgentsMessage();
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to redistribute agent connections.");
			Message m = new Message(null, ram);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * All connection details, including protocol version and auto-resume settings, are packed into
	 * one message so the local worker and every peer record the same values.
	 */
	public static void agentConnected(int agentId, final String ip,
			final String name, int port, boolean sessionEnabled,
			AgentRegistrationStatus registrationStatus, AgentProtocolVersion protocolVersion,
			AgentAutoResume autoResumeOption, int autoResumeCount, int autoResumeDelay) {
		AgentConnectedMessage acm = new AgentConnectedMessage(agentId, ip, name,
				port, sessionEnabled, registrationStatus, protocolVersion, autoResumeOption, 
				autoResumeCount, autoResumeDelay);
		// The local worker records the connection before peers are told, so this member's view is
		// updated even if the broadcast is skipped because the channel is down.
		SystemWorkerFactory.getAgentConnectedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' has connected.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Same local-then-broadcast order as agentConnected, carrying only the agent id.
	 */
	public static void agentDisconnected(int agentId) {
		AgentDisconnectedMessage acm = new AgentDisconnectedMessage(agentId);
		SystemWorkerFactory.getAgentDisconnectedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' has disconnected.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Keyed by system name rather than agent id, so one message marks every agent attached to that
	 * system as disconnected on this member and, when connected, on each peer.
	 */
	public static void agentsDisconnected(final String systemName) {
		AgentsDisconnectedMessage acm = new AgentsDisconnectedMessage(
				systemName);
		SystemWorkerFactory.getAgentsDisconnectedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that all agents for system '"
						+ systemName + "' have disconnected.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Carries the agent id and the new enabled flag; the local worker applies it first, then peers
	 * receive the identical object.
	 */
	public static void agentStateChanged(int agentId, boolean enabled) {
		AgentStateChangedMessage acm = new AgentStateChangedMessage(agentId,
				enabled);
		SystemWorkerFactory.getAgentStateChangedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' has state has changed.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Local-then-broadcast update of an agent's registration status, keyed by agent id.
	 */
	public static void agentRegistrationChanged(int agentId,
			AgentRegistrationStatus status) {
		AgentRegistrationChangedMessage acm = new AgentRegistrationChangedMessage(
				agentId, status);
		SystemWorkerFactory.getAgentRegistrationChangedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' registration has changed.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Carries the option, retry count and delay together so a peer cannot receive one setting
	 * without the others.
	 */
	public static void agentAutoResumeSettingsChanged(final int agentId, final AgentAutoResume autoResumeOption, 
			final int autoResumeCount, final int autoResumeDelay) {
		AgentAutoResumeChangedMessage acm = new AgentAutoResumeChangedMessage(
				agentId, autoResumeOption, autoResumeCount, autoResumeDelay);
		SystemWorkerFactory.getAgentAutoResumeChangedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' registration has changed.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Local-then-broadcast update of an agent's upgrade status, keyed by agent id.
	 */
	public static void agentUpgradeStatusChanged(int agentId,
			AgentUpgradeStatus status) {
		AgentUpgradeStatusChangedMessage acm = new AgentUpgradeStatusChangedMessage(
				agentId, status);
		SystemWorkerFactory.getAgentUpgradeStatusChangedWorker().execute(acm);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems that agent '"
						+ agentId + "' upgrade status has changed.");
			Message m = new Message(null, acm);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * The status string, group flag and exception text are set before the local execute, and the
	 * same populated object is what peers receive.
	 */
	public static void jobVaultStatusChanged(final long jobNumber,
			final String status, boolean groupJob, final String exceptionMessage) {
		JobVaultStatusChangedMessage message = new JobVaultStatusChangedMessage();
		message.setJobNumber(jobNumber);
		message.setStatus(status);
		message.setGroupJob(groupJob);
		message.setExceptionMessage(exceptionMessage);
		SystemWorkerFactory.getJobVaultStatusChangedWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to check job vault for job number '"
						+ jobNumber + "'.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Local heartbeat update for the job number, then the same message is broadcast when
	 * connected.
	 */
	public static void jobVaultHeartbeatReceived(final long jobNumber) {
		JobVaultHeartbeatMessage message = new JobVaultHeartbeatMessage();
		message.setJobNumber(jobNumber);
		SystemWorkerFactory.getJobVaultHeartbeatWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update heart beat in job vault for job number '"
						+ jobNumber + "'.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Stores the agent's session string locally and, when connected, on every peer.
	 */
	public static void updateAgentSession(int agentId, String session) {
		UpdateAgentSessionMessage message = new UpdateAgentSessionMessage(
				agentId, session);
		SystemWorkerFactory.getUpdateAgentSessionWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update agent session for agent Id '"
						+ agentId + "'.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * A WebUserProfile is built from the VO once and that single profile is both applied locally
	 * and broadcast, so all members cache the same snapshot. user.getId() in the log text is only
	 * evaluated when cluster debug logging is on.
	 */
	public static void updateWebProfileCache(WebUserVO user) {
		WebUserProfile p = new WebUserProfile(user);
		UpdateWebUserProfileCacheMessage message = new UpdateWebUserProfileCacheMessage();
		message.setProfile(p);
		SystemWorkerFactory.getUpdateWebUserProfileCacheWorker().execute(
				message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update web user profile cache for '"
						+ user.getId() + "'.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Wraps the single id in a one-element array and delegates, so both entry points share one
	 * code path.
	 */
	public static void updateWebUserEncryptionInfoCache(final int userId) {
		updateWebUserEncryptionInfoCache(new int[] { userId });
	}

	/**
	 * The whole id array goes into one message; the local worker runs first and peers get the same
	 * array in a single broadcast. userIds.length is only read inside the debug-log branch.
	 */
	public static void updateWebUserEncryptionInfoCache(final int[] userIds) {
		UpdateWebUserEncryptionInfoCacheMessage message = new UpdateWebUserEncryptionInfoCacheMessage();
		message.setUserIds(userIds);
		SystemWorkerFactory.getUpdateWebUserEncryptionInfoCacheWorker().execute(
				message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update web user encryption info cache for "
						+ userIds.length + " web users.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Delivers the notifications through the local worker and then broadcasts the same list;
	 * unlike its neighbours it writes no debug log line.
	 */
	public static void notifyDevice(List<DeviceNotification> notifications) {
		DeviceNotificationMessage message = new DeviceNotificationMessage();
		message.setDeviceNotifications(notifications);
		SystemWorkerFactory.getDeviceNotificationWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * The isRemote flag alone picks the path and is also stored on the message. Remote: one
	 * synchronous call to the member at service.getAddress(), whose WorkerResponse is returned.
	 * Local: the change-service-status worker's response is returned. No connection check is made
	 * on the remote path.
	 */
	public static WorkerResponse changeServiceStatus(
			final SystemService service, final ActionType actionType,
			final String user, boolean isRemote) {
		ChangeServiceStatusMessage message = new ChangeServiceStatusMessage();
		message.setSystemService(service);
		message.setActionType(actionType);
		message.setUser(user);
		message.setRemote(isRemote);
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + service.getAddress().toString() + "' to '"
						+ actionType.getLabel() + "' the '" + service.getLabel() + "' service.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(service.getAddress());
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return SystemWorkerFactory.getChangeServiceStatusWorker().execute(
				message);
	}

	/**
	 * The sender name is set so the saved configuration can be tagged with the originating system.
	 * The local save runs before peers are told, and the method returns nothing, so a failure in
	 * the local worker or on a peer is not reported back to the caller.
	 */
	public static void saveSecurityXML(final String xml,
			final String currentUser) {
		SaveSecurityXmlMessage message = new SaveSecurityXmlMessage();
		message.setXml(xml);
		message.setCurrentUser(currentUser);
		message.setSender(SystemInfo.getName());
		SystemWorkerFactory.getSaveSecurityXmlWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to save security configuration");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}

	}

	/**
	 * Like changeServiceStatus, but the remote target is gateway.getSystemAddress() and the user
	 * session travels with the message; the local path returns the gateway worker's response
	 * directly.
	 */
	public static WorkerResponse changeGatewayStatus(
			final UserSession userSession, final SystemGateway gateway,
			final ActionType actionType, boolean isRemote) {
		ChangeGatewayStatusMessage message = new ChangeGatewayStatusMessage();
		message.setSystemGateway(gateway);
		message.setActionType(actionType);
		message.setUserSession(userSession);
		message.setRemote(isRemote);
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + gateway.getSystemAddress() + "' to '"
						+ actionType.getLabel() + "' the '" + gateway.getControllerAddress() + "/" +
						gateway.getControllerPort() + "' gateway client.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(gateway.getSystemAddress());
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return SystemWorkerFactory.getChangeGatewayStatusWorker().execute(
				message);
	}

	/**
	 * The session's own isLocalSystem() flag decides the route: a remote session is killed by one
	 * synchronous call to as.getSystemAddress(), a local one by the terminate-session worker. The
	 * caller gets whichever WorkerResponse that path produced.
	 */
	public static WorkerResponse terminateSession(String user, ActiveSession as) {
		TerminateSessionMessage message = new TerminateSessionMessage();
		message.setSession(as);
		message.setUserName(user);
		message.setSender(SystemInfo.getName());
		if (!as.isLocalSystem()) {
			Address address = as.getSystemAddress();
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + address.toString() + "' to kill the active session with tracking ID '"
							+ as.getTrackingId() + "'");
			AnycastAddress cast = new AnycastAddress();
			cast.add(address);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else
			return SystemWorkerFactory.getTerminateSessionWorker()
					.execute(message);
	}
	
	/**
	 * Does nothing at all when clustering is disabled. When enabled, peers are told first (if
	 * connected) and the local restart runs last, so this member's restart happens after the
	 * broadcast has been handed off.
	 */
	public static void restartAgentProxyService() {
		if (SystemInfo.isClusterEnabled()) {
			RestartAgentProxyServiceMessage message = new RestartAgentProxyServiceMessage();
			if (ClusterManager.getInstance().isConnected()) {
				if (SystemInfo.isClusterLoggingDebugEnabled())
					LOGGER.info("Sending message to all systems to restart agent proxy service");
				Message m = new Message(null, message);
				ClusterMessageDispatcher.sendAsyncMessage(null, m);
			}
			SystemWorkerFactory.getRestartAgentProxyServiceWorker().execute(message);
		}
	}
	
	/**
	 * With no session set, the message targets the user's sessions by name; the all flag controls
	 * whether device sessions are terminated too. The broadcast goes out before the local worker
	 * runs.
	 */
	public static void terminateUserSessions(String user, boolean all) {
		TerminateSessionMessage message = new TerminateSessionMessage();
		message.setUserName(user);
		message.setSender(SystemInfo.getName());
		message.setTerminateDeviceSessions(all);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to kill active sessions for user '" + user + "'");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
		SystemWorkerFactory.getTerminateSessionWorker().execute(message);
	}

	/**
	 * Passes a null requestor, selecting the group-wide query in the overload below.
	 */
	public static WorkerResponse getActiveSessions(int serviceCode) {
		return getActiveSessions(serviceCode, null);
	}

	/**
	 * The service code is turned into a label only for the log text. With a requestor the query
	 * goes to that one member; without, the cast is null. When disconnected a freshly constructed
	 * WorkerResponse is returned and no local worker is consulted.
	 */
	public static WorkerResponse getActiveSessions(int serviceCode, Address requestor) {
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled()) {
				if (requestor != null) 
					LOGGER.info("Sending message to '" + requestor.toString() + "' to get active sessions for '"
							+ ServiceUtilities.getServiceLabel(serviceCode) + "'.");
				else
					LOGGER.info("Sending message to all systems to get active sessions for '"
							+ ServiceUtilities.getServiceLabel(serviceCode) + "'.");
			}
			GetActiveSessionsMessage rcam = new GetActiveSessionsMessage();
			rcam.setServiceCode(serviceCode);
			AnycastAddress cast = null;
			if (requestor != null) {
				cast = new AnycastAddress();
				cast.add(requestor);
			}
			Message m = new Message(cast, rcam);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return new WorkerResponse();
}

	/**
	 * Passes a null requestor, selecting the group-wide query in the overload below.
	 */
	public static WorkerResponse getActiveTransfers() {
		return getActiveTransfers(null);
	}

	/**
	 * Same shape as getActiveSessions without a service code: one member when requestor is given,
	 * a null cast otherwise, and a new WorkerResponse when disconnected.
	 */
	public static WorkerResponse getActiveTransfers(Address requestor) {
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled()) {
				if (requestor != null) 
					LOGGER.info("Sending message to '" + requestor.toString() + "' to get active transfers.");
				else
					LOGGER.info("Sending message to all systems to get active transfers.");
			}
			GetActiveTransfersMessage rcam = new GetActiveTransfersMessage();
			AnycastAddress cast = null;
			if (requestor != null) {
				cast = new AnycastAddress();
				cast.add(requestor);
			}
			Message m = new Message(cast, rcam);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return new WorkerResponse();
	}

	/**
	 * Sums the local count with one synchronous reply per other member. Example: local worker
	 * reports 2, member A replies INFO with 3, member B replies ERROR; the result is 5, since only
	 * INFO replies are added.
	 */
	public static int getUserActiveSessionCount(final String name) {
		int sessionCount = 0;
		GetUserActiveSessionCountMessage message = new GetUserActiveSessionCountMessage();
		message.setUserName(name);
		WorkerResponse response = SystemWorkerFactory
				.getGetUserActiveSessionCountWorker().execute(message);
		// The local reply's value is cast to Integer, so the local worker is expected to put an
		// Integer count in it.
		if (response != null)
			sessionCount += ((Integer) response.getValue()).intValue();
		if (ClusterManager.getInstance().isConnected()) {
			List<Address> addresses = ClusterManager.getInstance().getMembers();
			if (addresses != null) {
				for (Address address : addresses) {
					// Skips the member whose address string equals this system's name, ignoring
					// case; this relies on member addresses printing as system names, otherwise
					// this member would be queried twice.
					if (SystemInfo.getName().equalsIgnoreCase(
							address.toString()))
						continue;
					if (SystemInfo.isClusterLoggingDebugEnabled())
						LOGGER.info("Sending message to '" + address.toString()
								+ "' to get active session count for user '"
								+ name + "'.");
					AnycastAddress cast = new AnycastAddress();
					cast.add(address);
					Message m = new Message(cast, message);
					response = ClusterMessageDispatcher.sendSyncMessage(cast, m);
					// Any status other than INFO is dropped silently and the loop moves to the
					// next member.
					if (response.getStatus().equals(WorkerStatus.INFO)) {
						Integer count = (Integer) response.getValue();
						if (SystemInfo.isClusterLoggingDebugEnabled())
							LOGGER.info("System '" + address.toString()
									+ "' replied back with '" + count
									+ "' sessions for user '" + name + "'.");
						sessionCount += count.intValue();
					}
				}
			}
		}
		return sessionCount;
	}

	/**
	 * Counts members on which the given service code is present and not stopped. This member is
	 * asked through the local worker, others through a synchronous call. Example: three members
	 * with the service running on two gives 2. With clustering disabled the result is 0 or 1. An
	 * ERROR reply from any member throws and ends the count.
	 */
	public static int getServiceStartedCount(int serviceCode) throws Exception {
		int serviceCount = 0;
		if (SystemInfo.isClusterEnabled()) {
			List<Address> addresses = ClusterManager.getInstance().getChannel()
					.getView().getMembers();
			for (Address address : addresses) {
				SystemServices systemServices = null;
				// compareTo equal to zero identifies this member, and a null address makes
				// getSystemServices use the local worker with no network call.
				if (address.compareTo(ClusterManager.getInstance()
						.getMyAddress()) == 0)
					systemServices = getSystemServicesResponse(null);
				else
					systemServices = getSystemServicesResponse(address);
				if (isServiceStarted(systemServices, serviceCode))
					serviceCount++;
			}
		} else {
			SystemServices systemServices = getSystemServicesResponse(null);
			if (isServiceStarted(systemServices, serviceCode))
				serviceCount++;
		}
		return serviceCount;
	}

	/**
	 * Returns the state of the first service with a matching code; if no service has that code the
	 * result is false, the same as a stopped service.
	 */
	private static boolean isServiceStarted(SystemServices systemServices,
			int serviceCode) {
		boolean started = false;
		List<SystemService> services = systemServices.getServices();
		Iterator<SystemService> servicesIter = services.iterator();
		while (servicesIter.hasNext()) {
			SystemService service = servicesIter.next();
			if (service.getServiceCode() == serviceCode) {
				started = !service.isStopped();
				break;
			}
		}
		return started;
	}

	/**
	 * Turns an ERROR response into an Exception carrying the message summary or, failing that, the
	 * exception text. An ERROR with neither attached falls through, and the value is cast and
	 * returned as if it had succeeded.
	 */
	private static SystemServices getSystemServicesResponse(Address address)
			throws Exception {
		WorkerResponse response = getSystemServices(address);
		if (response.getStatus().equals(WorkerStatus.ERROR)) {
			if (response.getMessage() != null)
				throw new Exception(response.getMessage().getSummary());
			else if (response.getException() != null)
				throw new Exception(response.getException().getMessage());
		}
		return (SystemServices) response.getValue();
	}

	/**
	 * A null receiver means this member: the local worker answers directly. A non-null receiver,
	 * even this member's own address, goes over the channel as a synchronous call.
	 */
	public static WorkerResponse getSystemServices(Address receiver) {
		GetMemberServicesMessage message = new GetMemberServicesMessage();
		if (receiver != null) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + receiver.toString()
						+ "' to get the system services.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(receiver);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getGetSystemServicesWorker().execute(
					message);
		}
	}

	/**
	 * Same routing as getSystemServices for the gateway group: local worker on null, one
	 * synchronous call otherwise.
	 */
	public static WorkerResponse getSystemGatewayGroup(Address receiver) {
		GetMemberGatewayGroupMessage message = new GetMemberGatewayGroupMessage();
		if (receiver != null) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + receiver
						+ "' to get the system gateway information.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(receiver);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else
			return SystemWorkerFactory.getGetSystemGatewayGroupWorker()
					.execute(message);
	}

	/**
	 * Unlike getSystemServices, a receiver equal to this member's own address also takes the local
	 * path, so only a genuinely different member is contacted over the channel. The controller
	 * address and port identify which gateway to describe.
	 */
	public static WorkerResponse getSystemGateway(final Address receiver,
			final String controllerAddress, final int controllerPort) {
		GetSystemGatewayMessage message = new GetSystemGatewayMessage();
		message.setControllerAddress(controllerAddress);
		message.setControllerPort(controllerPort);
		if (receiver != null
				&& receiver.compareTo(ClusterManager.getInstance()
						.getMyAddress()) != 0) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + receiver
						+ "' to get the gateway information for "
						+ controllerAddress + "/" + controllerPort);
			AnycastAddress cast = new AnycastAddress();
			cast.add(receiver);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else
			return SystemWorkerFactory.getGetSystemGatewayWorker().execute(
					message);
	}

	/**
	 * isRemote alone picks the route; address is read only on the remote path and serviceLabel is
	 * used only for the log text, so either may be null for a local call.
	 */
	public static WorkerResponse getServiceXml(final Address address,
			final String serviceLabel, int serviceCode, boolean isRemote) {
		GetServiceXmlMessage message = new GetServiceXmlMessage();
		message.setServiceCode(serviceCode);
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + address.toString()
						+ "' to get the server configuration for '"
						+ serviceLabel + "'.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(address);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getGetServiceXmlWorker()
					.execute(message);
		}
	}

	/**
	 * isRemote picks the route; address is only used when remote.
	 */
	public static WorkerResponse getGatewayXml(final Address address,
			boolean isRemote) {
		GetGatewayXmlMessage message = new GetGatewayXmlMessage();
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + address.toString()
						+ "' to get the gateway configuration.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(address);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getGetGatewayXmlWorker().execute(message);
		}
	}

	/**
	 * The label is stored on the message as well as logged, so the worker receives it. Remote
	 * calls return the target member's response; local calls return the save worker's.
	 */
	public static WorkerResponse saveServiceXml(boolean isRemote,
			final Address address, final String serviceLabel,
			int serviceCode, final String xml) {
		SaveServiceXmlMessage message = new SaveServiceXmlMessage();
		message.setServiceCode(serviceCode);
		message.setXml(xml);
		message.setServiceLabel(serviceLabel);
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + address.toString()
						+ "' to save the server configuration for '"
						+ serviceLabel + "'.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(address);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getSaveServiceXmlWorker().execute(
					message);
		}
	}

	/**
	 * The session, restart flag and XML are fixed in the message constructor; routing follows
	 * isRemote as in the other save methods.
	 */
	public static WorkerResponse saveGatewayXml(final UserSession session,
			boolean isRemote, final Address address,
			final boolean restartServices, final String xml) {
		SaveGatewayXmlMessage message = new SaveGatewayXmlMessage(session,
				restartServices, xml);
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + address.toString()
						+ "' to save the gateway configuration.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(address);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getSaveGatewayXmlWorker().execute(message);
		}
	}

	/**
	 * The sender system name is recorded with the database configuration; remote is only read when
	 * isRemote is true.
	 */
	public static WorkerResponse saveDatabaseXml(boolean isRemote,
			Address remote, final String xml, final String currentUser) {
		SaveDatabaseXmlMessage message = new SaveDatabaseXmlMessage();
		message.setXml(xml);
		message.setCurrentUser(currentUser);
		message.setSender(SystemInfo.getName());
		if (isRemote) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + remote.toString()
						+ "' to save the database configuration.");
			AnycastAddress cast = new AnycastAddress();
			cast.add(remote);
			Message m = new Message(cast, message);
			return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		} else {
			return SystemWorkerFactory.getSaveDatabaseXmlWorker().execute(
					message);
		}
	}

	/**
	 * The local shutdown runs first and an ERROR there stops everything before any peer is
	 * contacted. Each other member is then called synchronously in membership order, and the first
	 * ERROR reply is returned at once, leaving later members untouched. With no errors the last
	 * reply is returned.
	 */
	public static WorkerResponse switchDatabaseShutdown(final String currentUser) {
		SwitchDatabaseShutdownMessage message = new SwitchDatabaseShutdownMessage();
		message.setCurrentUser(currentUser);
		message.setSender(SystemInfo.getName());
		WorkerResponse response = SystemWorkerFactory.getSwitchDatabaseShutdownWorker().execute(
				message);
		if (response.getStatus().equals(WorkerStatus.ERROR))
			return response;
		else if (SystemInfo.isClusterEnabled()) {
			// Membership comes from ClusterManager.getMembers(); a null list leaves only the local
			// result.
			List<Address> addresses = ClusterManager.getInstance().getMembers();
			if (addresses != null) {
				for (Address address : addresses) {
					if (address.compareTo(ClusterManager.getInstance()
							.getMyAddress()) == 0)
						continue;
					if (SystemInfo.isClusterLoggingDebugEnabled())
						LOGGER.info("Sending message to '" + address.toString() + "' to shutdown all processes due to "
								+ "a switch database request.");
					AnycastAddress cast = new AnycastAddress();
					cast.add(address);
					Message m = new Message(cast, message);
					response = ClusterMessageDispatcher.sendSyncMessage(cast, m);
					if (response.getStatus().equals(WorkerStatus.ERROR))
						return response;
				}
			}
		}
		return response;
	}

	/**
	 * Goes to the member that created the current view, not to every member, and blocks for its
	 * answer. The product version and current time in milliseconds are sent so the receiver can
	 * compare them with its own; each boolean chooses one shared directory to check.
	 */
	public static WorkerResponse sendValidateParticipantMessage(
			final String sharedFileName, boolean validatePkg,
			boolean validateLogs, boolean validateDocuments,
			boolean validateWebDocs, boolean validateGoDrive,
			boolean validateIndex, boolean validateProjects,
			boolean validateWorkspace, boolean validateMonitors,
			boolean validateSecureForms, boolean validateSoftwareLibrary) {
		if (SystemInfo.isClusterLoggingDebugEnabled())
			LOGGER.info("Sending message to coordinator to validate this new participant.");
		ValidateParticipantMessage mm = new ValidateParticipantMessage();
		mm.setSender(SystemInfo.getName());
		mm.setProductVersion(ProductInformation.PRODUCT_VERSION
				.getFullVersion());
		mm.setSharedFileName(sharedFileName);
		mm.setValidateLogsDirectory(validateLogs);
		mm.setValidatePackagesDirectory(validatePkg);
		mm.setValidateDocumentsDirectory(validateDocuments);
		mm.setValidateWebDocsDirectory(validateWebDocs);
		mm.setValidateGoDriveDirectory(validateGoDrive);
		mm.setValidateIndexDirectory(validateIndex);
		mm.setValidateProjectsDirectory(validateProjects);
		mm.setValidateWorkspaceDirectory(validateWorkspace);
		mm.setValidateMonitorsDirectory(validateMonitors);
		mm.setValidateSecureFormsDirectory(validateSecureForms);
		mm.setValidateSoftwareLibraryDirectory(validateSoftwareLibrary);
		mm.setCurrentTimeMillis(System.currentTimeMillis());
		AnycastAddress cast = new AnycastAddress();
		// getCreator() is read from the current view, so if the view changes the target changes
		// with it.
		cast.add(ClusterManager.getInstance().getChannel().getView()
				.getCreator());
		Message m = new Message(cast, mm);
		return ClusterMessageDispatcher.sendSyncMessage(cast, m);
	}

	/**
	 * Broadcast only, and only while connected: there is no local worker call, so the quota change
	 * reaches this member only if the broadcast is delivered to the sender as well. true selects
	 * INCREMENT, false DECREMENT.
	 */
	public static void sendDiskQuotaUpdateMessage(long size, String owner,
			boolean increaseOrdecrease) {
		if (ClusterManager.getInstance().isConnected()) {
			DiskQuotaUpdateMessage dum = new DiskQuotaUpdateMessage();
			dum.setBytes(size);
			dum.setDiskQuotaMonitorId(owner);
			DiskQuotaUpdateOption updateOption = DiskQuotaUpdateOption.DECREMENT;
			if (increaseOrdecrease)
				updateOption = DiskQuotaUpdateOption.INCREMENT;
			dum.setDiskQuotaUpdateOption(updateOption);
			Message m = new Message(null, dum);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}

	/**
	 * Spreads monitors over the cluster members and returns the last WorkerResponse produced.
	 * Without clustering, every monitor is queued and submitted locally. With clustering enabled
	 * but a null or empty member list, nothing is submitted and null is returned.
	 */
	public static WorkerResponse submitMonitors(final List<MonitorVO> monitorList)
			throws DAOException {
		WorkerResponse response = null;
		if (!SystemInfo.isClusterEnabled()) {
			SubmitMonitorsMessage smm = new SubmitMonitorsMessage();
			smm.setSender(SystemInfo.getName());
			smm.setMonitors(monitorList);
			MonitorAPI.addMonitorsToQueue(new SystemSession(), monitorList);
			return SystemWorkerFactory.getSubmitMonitorsWorker().execute(smm);
		} else {
			List<Address> addresses = ClusterManager.getInstance().getMembers();
			if (addresses != null && addresses.size() > 0) {
				// The count of members fixes the number of buckets; bucket i is later paired with
				// the i-th address in the same list order.
				int count = addresses.size();
				// Distribute the monitors round-robin across the cluster members
				Map<Integer, List<MonitorVO>> monitorMapByPointer = new HashMap<Integer, List<MonitorVO>>();
				for (int i = 0; i < count; i++) {
					monitorMapByPointer.put(i, new ArrayList<MonitorVO>());
				}
				// mod cycles 0..count-1. Example: 5 monitors and 2 members give bucket 0 = {m1,
				// m3, m5} and bucket 1 = {m2, m4}.
				int mod = 0;
				for (MonitorVO monitor : monitorList) {
					monitorMapByPointer.get(mod).add(monitor);
					mod++;
					if (mod == count)
						mod = 0;
				}
				// processList accumulates: each member's bucket is appended to what is left over,
				// so monitors a failed member did not take are offered to the next member together
				// with that member's own bucket.
				mod = 0;
				List<MonitorVO> processList = new ArrayList<MonitorVO>();
				for (Address address : addresses) {
					processList.addAll(monitorMapByPointer.get(mod));
					mod++;
					// This member takes its share locally: monitors are stamped with this system's
					// name, queued, then submitted; the list is cleared only when the worker did
					// not return ERROR.
					if (address.compareTo(ClusterManager.getInstance()
							.getMyAddress()) == 0) {
						SubmitMonitorsMessage smm = new SubmitMonitorsMessage();
						smm.setSender(SystemInfo.getName());
						smm.setMonitors(processList);
						for (MonitorVO m : processList) 
							m.setSystemName(SystemInfo.getName());
						MonitorAPI.addMonitorsToQueue(new SystemSession(),
								processList);
						if (SystemInfo.isClusterLoggingDebugEnabled()) {
							if (processList.size() > 0)
								LOGGER.info("Submitting " + processList.size() + " monitors to '" + SystemInfo.getName() + "'");
						}
						response = SystemWorkerFactory
								.getSubmitMonitorsWorker().execute(smm);
						// On ERROR the monitors stay in processList and roll forward to the next
						// member.
						if (!response.getStatus()
								.equals(WorkerStatus.ERROR))
							processList.clear();
					} else if (processList.size() > 0) {
						SubmitMonitorsMessage smm = new SubmitMonitorsMessage();
						smm.setSender(SystemInfo.getName());
						smm.setMonitors(processList);
						for (MonitorVO m : processList) 
							m.setSystemName(address.toString());
						MonitorAPI.addMonitorsToQueue(new SystemSession(),
								processList);
						if (SystemInfo.isClusterLoggingDebugEnabled())
							LOGGER.info("Sending message to '"
									+ address.toString()
									+ "' to submit " + processList.size() + " monitors.");
						AnycastAddress cast = new AnycastAddress();
						cast.add(address);
						Message m = new Message(cast, smm);
						response = ClusterMessageDispatcher.sendSyncMessage(cast, m);
						if (!response.getStatus().equals(WorkerStatus.ERROR)) {
							processList.clear();
						}
					}
				}
				// Anything still unsent after the last member, such as the bucket of a final
				// member that returned ERROR, is restamped with this system's name and submitted
				// locally; its response becomes the return value and the list is cleared
				// regardless.
				if (processList.size() > 0) {
					SubmitMonitorsMessage smm = new SubmitMonitorsMessage();
					smm.setSender(SystemInfo.getName());
					smm.setMonitors(processList);
					for (MonitorVO m : processList) 
						m.setSystemName(SystemInfo.getName());
					MonitorAPI.addMonitorsToQueue(new SystemSession(),
							processList);
					if (SystemInfo.isClusterLoggingDebugEnabled())
						LOGGER.info("Submitting " + processList.size() + " monitors to '" + SystemInfo.getName() + "'");
					response = SystemWorkerFactory.getSubmitMonitorsWorker()
							.execute(smm);
					processList.clear();
				}
			}
		}
		return response;
	}

	/**
	 * A connected non-master hands the queue run to the coordinator without waiting; a master, or
	 * a member whose channel is down, runs the queue itself. This keeps queue processing on one
	 * member while the cluster is connected.
	 */
	public static void processJobQueue() {
		ProcessJobQueueMessage message = new ProcessJobQueueMessage();
		if (ClusterManager.getInstance().isConnected()
				&& !ClusterManager.getInstance().isMaster()) {
			Address address = ClusterManager.getInstance().getChannel().getView().getCoord();
			Message m = new Message(address, message);
			ClusterMessageDispatcher.sendAsyncMessage(address, m);
		} else
			SystemWorkerFactory.getProcessJobQueueWorker().execute(message);
	}

	/**
	 * When connected, the job's system name is compared with this member's address string; a
	 * match, or a disconnected channel, terminates the job locally.
	 */
	public static WorkerResponse terminateRepeatableJob(QueuedJobVO job) {
		TerminateRepeatableJobMessage message = new TerminateRepeatableJobMessage();
		message.setJobNumber(job.getId());
		message.setSender(SystemInfo.getName());
		if (ClusterManager.getInstance().isConnected()) {
			boolean local = false;
			if (job.getSystemName().equals(ClusterManager.getInstance().getMyAddress().toString()))
				local = true;
			if (!local) {
				if (SystemInfo.isClusterLoggingDebugEnabled())
					LOGGER.info("Sending message to '" + job.getSystemName() + "' to terminate the repeatable job with ID '"
								+ job.getId() + "'");
				Address destination = null;
			    // The destination is found by matching each member's address string to the job's
			    // system name; the first match wins.
			    for (Address address : ClusterManager.getInstance().getMembers()) {
			    	if (address.toString().equals(job.getSystemName())) {
			    		destination = address;
			    		break;
			    	}
			    }
			    // If the named system has left the cluster, an ERROR-severity message is returned
			    // and nothing is sent or terminated.
			    if (destination == null) {
			    	WorkerResponse response = new WorkerResponse();
			    	response.setMessage(new com.evtenia.dpa.Message(com.evtenia.dpa.Message.Severity.ERROR,
			    			"Failed to remove repeatable job '" + job.getId() + "' as "
			    			+ "system '" + job.getSystemName() + "' is no longer available."));
			    	return response;
			    }
					AnycastAddress cast = new AnycastAddress();
					cast.add(destination);
					Message m = new Message(cast, message);
					return ClusterMessageDispatcher.sendSyncMessage(cast, m);
			}
		}
		return SystemWorkerFactory.getTerminateRepeatableJobWorker().execute(message);
	}
	
	/**
	 * Stays local when clustering is off, when the job has no system name, or when
	 * SystemUtilities.isSystemRemote says the system is this one. Otherwise the action runs only
	 * on the member whose address string equals the job's system name, and an ERROR-severity
	 * response is returned if that member is gone.
	 */
	public static WorkerResponse editActiveJob(ActiveJobVO job, String user, EditActiveJobMessage.ActiveJobAction action) {
		EditActiveJobMessage message = new EditActiveJobMessage();
		message.setAction(action);
		message.setJobNumber(job.getId());
		message.setSender(SystemInfo.getName());
		message.setUser(user);
		if (SystemInfo.isClusterEnabled() && job.getSystemName() != null
			&& SystemUtilities.isSystemRemote(job.getSystemName())) {
			Address destination = null;
		    for (Address address : ClusterManager.getInstance().getMembers()) {
		    	if (address.toString().equals(job.getSystemName())) {
		    		destination = address;
		    		break;
		    	}
		    }
		    if (destination == null) {
		    	WorkerResponse response = new WorkerResponse();
		    	response.setMessage(new com.evtenia.dpa.Message(com.evtenia.dpa.Message.Severity.ERROR,
		    			"System '" + job.getSystemName() + "' is no longer available."));
		    	return response;
		    }
		    if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + job.getSystemName() + "' to " + action.getLabel() + " the active job with ID '"
							+ job.getId() + "'");
					AnycastAddress cast = new AnycastAddress();
					cast.add(destination);
					Message m = new Message(cast, message);
					return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return SystemWorkerFactory.getEditActiveJobWorker().execute(message);

	}
	
	/**
	 * Same routing as editActiveJob, but keyed by the given job id and system name; a null system
	 * name means the details come from the local worker.
	 */
	public static WorkerResponse getActiveJobDetails(long jobId, String systemName) {
		GetActiveJobDetailsMessage message = new GetActiveJobDetailsMessage();
		message.setJobNumber(jobId);
		message.setSender(SystemInfo.getName());
		if (SystemInfo.isClusterEnabled() && systemName != null
			&& SystemUtilities.isSystemRemote(systemName)) {
			Address destination = null;
		    for (Address address : ClusterManager.getInstance().getMembers()) {
		    	if (address.toString().equals(systemName)) {
		    		destination = address;
		    		break;
		    	}
		    }
		    if (destination == null) {
		    	WorkerResponse response = new WorkerResponse();
		    	response.setMessage(new com.evtenia.dpa.Message(com.evtenia.dpa.Message.Severity.ERROR,
		    			"System '" + systemName + "' is no longer available."));
		    	return response;
		    }
		    if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to '" + systemName + "' to get the active job details with ID '"
							+ jobId + "'");
					AnycastAddress cast = new AnycastAddress();
					cast.add(destination);
					Message m = new Message(cast, message);
					return ClusterMessageDispatcher.sendSyncMessage(cast, m);
		}
		return SystemWorkerFactory.getGetActiveJobDetailsWorker().execute(message);

	}


	/**
	 * The scheduler change is applied locally first with the caller's locale; an ERROR there stops
	 * before any peer is asked. Each other member is then called synchronously and the first ERROR
	 * reply is returned, otherwise the last reply. The locale is given only to the local execute,
	 * not carried by the message.
	 */
	public static WorkerResponse editScheduler(String currentUser, 
			EditSchedulerMessage.EditSchedulerType type, EditSchedulerMessage.EditSchedulerAction action, Locale locale) {
		EditSchedulerMessage message = new EditSchedulerMessage();
		message.setCurrentUser(currentUser);
		message.setSender(SystemInfo.getName());
		message.setAction(action);
		message.setType(type);
		WorkerResponse response = SystemWorkerFactory.getEditSchedulerWorker().execute(message, locale);
		if (response.getStatus().equals(WorkerStatus.ERROR))
			return response;
		else if (SystemInfo.isClusterEnabled()) {
			List<Address> addresses = ClusterManager.getInstance().getMembers();
			if (addresses != null) {
				for (Address address : addresses) {
					if (address.compareTo(ClusterManager.getInstance().getMyAddress()) == 0)
						continue;
					if (SystemInfo.isClusterLoggingDebugEnabled())
						LOGGER.info("Sending message to '" + address.toString() + "' to " + action.getLabel() + " the " 
								+ type.getLabel() + ".");
					AnycastAddress cast = new AnycastAddress();
					cast.add(address);
					Message m = new Message(cast, message);
					response = ClusterMessageDispatcher.sendSyncMessage(cast, m);
					if (response.getStatus().equals(WorkerStatus.ERROR))
						return response;
				}
			}
		}
		return response;
	}
	
	/**
	 * Each of the three lock methods sends to the view creator, so lock, unlock and lookup
	 * requests are all answered by one member while the view lasts. Unlock identifies the lock by
	 * project id and session id.
	 */
	public static WorkerResponse unlockProject(int projectId, String sessionId) {
		Address address = ClusterManager.getInstance().getChannel().getView().getCreator();
		if (SystemInfo.isClusterLoggingDebugEnabled())
			LOGGER.info("Sending message to '" + address.toString() + "' to unlock project ID " + projectId + ".");
		EditProjectLockMessage message = new EditProjectLockMessage();
		message.setAction(ProjectLockAction.UNLOCK);
		ProjectLock pl = new ProjectLock();
		pl.setProjectId(projectId);
		pl.setSessionId(sessionId);
		message.setProjectLock(pl);
		AnycastAddress cast = new AnycastAddress();
		cast.add(address);
		Message m = new Message(cast, message);
		return ClusterMessageDispatcher.sendSyncMessage(cast, m);
	}
	
	/**
	 * The lock request adds the user name to the project and session ids; the creator's
	 * WorkerResponse is returned unchanged.
	 */
	public static WorkerResponse lockProject(Integer projectId, String sessionId, String user) {
		Address address = ClusterManager.getInstance().getChannel().getView().getCreator();
		if (SystemInfo.isClusterLoggingDebugEnabled())
			LOGGER.info("Sending message to '" + address.toString() + "' to lock project ID " + projectId + " for user '" + user + "'.");
		EditProjectLockMessage message = new EditProjectLockMessage();
		message.setAction(ProjectLockAction.LOCK);
		ProjectLock pl = new ProjectLock();
		pl.setProjectId(projectId);
		pl.setSessionId(sessionId);
		pl.setUser(user);
		message.setProjectLock(pl);
		AnycastAddress cast = new AnycastAddress();
		cast.add(address);
		Message m = new Message(cast, message);
		return ClusterMessageDispatcher.sendSyncMessage(cast, m);
	}
	
	/**
	 * Only the project id is sent, so the lookup is by project regardless of session.
	 */
	public static WorkerResponse getProjectLock(int projectId) {
		Address address = ClusterManager.getInstance().getChannel().getView().getCreator();
		if (SystemInfo.isClusterLoggingDebugEnabled())
			LOGGER.info("Sending message to '" + address.toString() + "' to retrieve a lock for project ID " + projectId + ".");
		EditProjectLockMessage message = new EditProjectLockMessage();
		message.setAction(ProjectLockAction.GET);
		ProjectLock pl = new ProjectLock();
		pl.setProjectId(projectId);
		message.setProjectLock(pl);
		AnycastAddress cast = new AnycastAddress();
		cast.add(address);
		Message m = new Message(cast, message);
		return ClusterMessageDispatcher.sendSyncMessage(cast, m);
	}
	
	/**
	 * Broadcast only, with no local worker call; when the channel is down no member is told to
	 * reload.
	 */
	public static void reloadGlobalLogConfiguration() {
		ReloadGlobalLogMessage message = new ReloadGlobalLogMessage();
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to refresh the Global Log configuration.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Peers are told before the local refresh runs; the ids and the action are set on the message
	 * first so both see the same request.
	 */
	public static void updateAddonCache(int[] ids, CacheRefreshAction action) {
		RefreshAddonsMessage message = new RefreshAddonsMessage();
		message.setAction(action);
		message.setAddonIds(ids);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to refresh the 'Addon' cache.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
		SystemWorkerFactory.getRefreshAddonsWorker().execute(message);
	}
	
	/**
	 * Checks the key and password on every other member, not on this one, returning the first
	 * ERROR reply or otherwise the last reply. When disconnected, or when there are no other
	 * members, the freshly constructed response is returned untouched.
	 */
	public static WorkerResponse validateMasterEncryptionKey(EncryptionKeyVO mek, String password) {
		ValidateMasterEncryptionKeyMessage message = new ValidateMasterEncryptionKeyMessage(mek, password);
		WorkerResponse response = new WorkerResponse();
		if (ClusterManager.getInstance().isConnected()) {
			List<Address> addresses = ClusterManager.getInstance().getMembers();
			if (addresses != null) {
				for (Address address : addresses) {
					if (address.compareTo(ClusterManager.getInstance().getMyAddress()) == 0)
						continue;
					if (SystemInfo.isClusterLoggingDebugEnabled())
						LOGGER.info("Sending message to '" + address.toString() + "' to update Master Encryption Key.");
					AnycastAddress cast = new AnycastAddress();
					cast.add(address);
					Message m = new Message(cast, message);
					response = ClusterMessageDispatcher.sendSyncMessage(cast, m);
					if (response.getStatus().equals(WorkerStatus.ERROR))
						return response;
				}
			}
		}
		return response;
	}
	
	/**
	 * Broadcast first, then the local worker switches this member to the new key.
	 */
	public static void updateMasterEncryptionKey(EncryptionKeyVO mek) {
		UpdateMasterEncryptionKeyMessage message = new UpdateMasterEncryptionKeyMessage(mek);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update to new Master Encryption Key.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
		SystemWorkerFactory.getUpdateMasterEncryptionKeyWorker().execute(message);
	}
	
	/**
	 * The local id comes first in the list, followed by the list value of the synchronous
	 * group-wide reply. Both values are cast without checks, so the local worker must return a
	 * String and the group reply a List of String.
	 */
	public static List<String> getLicenseIds() {
		List<String> l = new ArrayList<String>();
		GetLicenseIdMessage message = new GetLicenseIdMessage();
		l.add((String) SystemWorkerFactory.getGetLicenseIdWorker().execute(message).getValue());
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to get their license id.");
			Message m = new Message(null, message);
			l.addAll((List<String>)ClusterMessageDispatcher.sendSyncMessage(null, m).getValue());
		}
		return l;
	}
	
	/**
	 * Local license update, then the same message is broadcast when connected.
	 */
	public static void updateLicense() {
		UpdateLicenseMessage message = new UpdateLicenseMessage();
		SystemWorkerFactory.getUpdateLicenseWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update their license.");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Varargs, so calling with no ids passes an empty array in the message. The local cache is
	 * refreshed first, then peers receive the same ids.
	 */
	public static void refreshWebUserVirtualFileCache(int... userIds) {
		RefreshVirtualFolderCacheMessage message = new RefreshVirtualFolderCacheMessage();
		message.setUserIds(userIds);
		SystemWorkerFactory.getVirtualFileCacheWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update their virtual file cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * The assertion id is wrapped with its expiration time; the admin flag is set only when true,
	 * leaving the message's default otherwise. Recording locally before broadcasting means this
	 * member knows the id as used even when disconnected.
	 */
	public static void cacheAssertionID(String assertionId, long expiration, boolean isAdmin) {
		CacheSAMLIDMessage message = new CacheSAMLIDMessage();
		message.setAssertion(new ExpiringAssertion(assertionId, expiration));
		if (isAdmin)
			message.setAdminCache(true);
		SystemWorkerFactory.getCacheSAMLIDWorker().execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to insert used SAML assertion id");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Asks the view creator for its cached SAML ids and returns its reply; admin and user choose
	 * which caches are included.
	 */
	public static WorkerResponse populateSAMLIDCache(final boolean admin, final boolean user) {
		PopulateSAMLIDCacheMessage message = new PopulateSAMLIDCacheMessage(admin, user);
		Address address = ClusterManager.getInstance().getChannel().getView().getCreator();
		if (SystemInfo.isClusterLoggingDebugEnabled())
			LOGGER.info("Sending message to '" + address.toString() + "' to retrieve cached SAML IDs");
		AnycastAddress cast = new AnycastAddress();
		cast.add(address);
		Message m = new Message(cast, message);
		return ClusterMessageDispatcher.sendSyncMessage(cast, m);
	}
	
	/**
	 * The boolean true in the message marks the name as a web user rather than a group; the user's
	 * name and domain are taken from the VO.
	 */
	public static void updateWebUserAccessCache(List<VirtualFileVO> files,
			List<VirtualFileVO> parents, WebUserVO webUser) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(files, parents, 
				webUser.getName(), true, webUser.getDomain());
		updateAccessCache(message);
	}
	
	/**
	 * Same as the VO form but with the name and domain supplied directly, still marked as a user.
	 */
	public static void updateWebUserAccessCache(List<VirtualFileVO> files,
			List<VirtualFileVO> parents, String name, DomainVO domain) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(files, parents, 
				name, true, domain);
		updateAccessCache(message);
	}
	
	/**
	 * false marks the name as a web group, so the cache update applies to the group's folders.
	 */
	public static void updateWebUserAccessCache(List<VirtualFileVO> files,
			List<VirtualFileVO> parents, WebGroupVO webGroup) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(files, parents, 
				webGroup.getName(), false, webGroup.getDomain());
		updateAccessCache(message);
	}
	
	/**
	 * Uses the logged-in user's home directory as the folder and applies the given action for that
	 * user.
	 */
	public static void updateAccessCache(WebUserVO loggedInUser,
			Action action) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(loggedInUser.getHomeDirectory(), 
				loggedInUser.getName(), true, loggedInUser.getDomain(), action);
		updateAccessCache(message);
	}
	
	/**
	 * Group form of the home-directory update, with false marking a group.
	 */
	public static void updateAccessCache(WebGroupVO webGroup,
			Action action) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(webGroup.getHomeDirectory(), 
				webGroup.getName(), false, webGroup.getDomain(), action);
		updateAccessCache(message);
	}
	
	/**
	 * Flattens every list in the collection into one list, in iteration order and with any
	 * duplicates kept, so the message carries all users for the virtual file.
	 */
	public static void updateAccessCache(VirtualFileVO virtualFile,
			Collection<List<WebUserVO>> webUsers) {
		List<WebUserVO> allUsers = new ArrayList<WebUserVO>();
		for (List<WebUserVO> l : webUsers)
			allUsers.addAll(l);
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(virtualFile, allUsers);
		updateAccessCache(message);
	}
	
	/**
	 * Applies the action for one virtual file and the given users.
	 */
	public static void updateAccessCache(VirtualFileVO virtualFile,
			List<WebUserVO> webUsers, Action action) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(virtualFile, webUsers, 
				action);
		updateAccessCache(message);
	}
	
	/**
	 * Applies the action for the listed folder ids and the virtual file together.
	 */
	public static void updateAccessCache(List<Integer> folderIds,
			VirtualFileVO vf, Action action) {
		UpdateAccessCacheMessage message = new UpdateAccessCacheMessage(folderIds, vf, 
				action);
		updateAccessCache(message);
	}
	
	/**
	 * Single path for all access-cache updates: local worker first, then the same message is
	 * broadcast when connected.
	 */
	private static void updateAccessCache(UpdateAccessCacheMessage message) {
		SystemWorkerFactory.getUpdateWebUserAccessCacheWorker()
		.execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update the web user folder access cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Caller supplies the fully built message; local update, then broadcast when connected.
	 */
	public static void updateShareCache(UpdateShareCacheMessage message) {
		SystemWorkerFactory.getUpdateShareCacheWorker()
		.execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update the shared folder cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Caller-built message; local project cache update, then broadcast when connected.
	 */
	public static void updateProjectCache(UpdateProjectCacheMessage message) {
		SystemWorkerFactory.getUpdateProjectCacheWorker()
		.execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update the Project Cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Caller-built message; local device auth cache update, then broadcast when connected.
	 */
	public static void updateDeviceAuthCache(UpdateDeviceAuthCacheMessage message) {
		SystemWorkerFactory.getUpdateDeviceAuthCacheWorker()
		.execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update the Device Auth Cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Events are processed locally only when clustering is disabled or this member is the
	 * connected master. Otherwise they are broadcast with no local step, and with clustering
	 * enabled but the channel down the broadcast path is still the one taken.
	 */
	public static void submitServiceLevelAgreementEvents(final List<ServiceLevelAgreementEvent> slaEvents) {
		SubmitServiceLevelAgreementEventsMessage message = new SubmitServiceLevelAgreementEventsMessage();
		message.setSender(SystemInfo.getName());
		message.setServiceLevelAgreementEvents(slaEvents);
		if (!SystemInfo.isClusterEnabled() 
				|| (ClusterManager.getInstance().isConnected() && ClusterManager.getInstance().isMaster())) {
			SystemWorkerFactory.getSubmitServiceLevelAgreementsWorker().execute(message);
		} else {
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Sends the system name to the view creator and returns the Integer key it replies with; the
	 * value is cast and unboxed directly, so a reply without an Integer value fails here.
	 */
	public static int addSystemEventKey(String system) {
		AddSystemEventKeyMessage message = new AddSystemEventKeyMessage();
		message.setSystemName(system);
		Message m = new Message(null, message);
		AnycastAddress cast = new AnycastAddress();
		cast.add(ClusterManager.getInstance().getChannel().getView().getCreator());
		return ((Integer) ClusterMessageDispatcher.sendSyncMessage(cast, m).getValue()).intValue();
	}
	
	/**
	 * Caller-built message; local partner cache update, then broadcast when connected.
	 */
	public static void updatePartnerCache(UpdatePartnerCacheMessage message) {
		SystemWorkerFactory.getUpdatePartnerCacheWorker()
		.execute(message);
		if (ClusterManager.getInstance().isConnected()) {
			if (SystemInfo.isClusterLoggingDebugEnabled())
				LOGGER.info("Sending message to all systems to update the Partner Cache");
			Message m = new Message(null, message);
			ClusterMessageDispatcher.sendAsyncMessage(null, m);
		}
	}
	
	/**
	 * Answered locally when disconnected or when this member is master, with any exception from
	 * finding or running the worker returned inside a WorkerResponse instead of thrown. Otherwise
	 * the request goes synchronously to the coordinator of the current view.
	 */
	public static WorkerResponse getPartnerValue(int partnerId, String name, String protocolId) {
		GetPartnerValueMessage message = new GetPartnerValueMessage(partnerId, name, protocolId);
		if (!ClusterManager.getInstance().isConnected() || ClusterManager.getInstance().isMaster()) {
			try {
				return SystemWorkerFactory.getWorker(message).execute(message);
			} catch (Exception e) {
				WorkerResponse wr = new WorkerResponse();
				wr.setException(e);
				return wr;
			}
		} else {
			Address master = ClusterManager.getInstance().getChannel().getView().getCoord();
			AnycastAddress aa = new AnycastAddress(new Address[] { master });
			Message msg = new Message(master, message);
			return ClusterMessageDispatcher.sendSyncMessage(aa, msg);
		}
	}
	
	/**
	 * ClusterManager.isLocalAddress picks the route: the local run-queued-job worker for this
	 * member's address, otherwise one synchronous call to the given member whose reply is
	 * returned.
	 */
	public static WorkerResponse runQueuedJob(Address address, RunQueuedJobMessage message) {
		if (ClusterManager.getInstance().isLocalAddress(address)) {
			return SystemWorkerFactory.getRunQueuedJobSystemWorker().execute(message);
		} else {
			AnycastAddress aa = new AnycastAddress(new Address[] { address });
			Message msg = new Message(aa, message);
			return ClusterMessageDispatcher.sendSyncMessage(aa, msg);
		}
	}
}
