/*
 * Maps a system message to the worker that handles it, based on the message's runtime class.
 * getWorker is the single entry point. It walks an ordered chain of instanceof tests, and on the
 * first match it calls one of the static accessors below. Each accessor simply returns the
 * worker's own getInstance() result, so this class keeps no worker state of its own. A message
 * whose class matches no test is logged and rejected with an Exception rather than mapped to a
 * default worker.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.system.messages.AddSystemEventKeyMessage;
import com.evtenia.dpa.system.messages.AgentAutoResumeChangedMessage;
import com.evtenia.dpa.system.messages.AgentConnectedMessage;
import com.evtenia.dpa.system.messages.AgentDisconnectedMessage;
import com.evtenia.dpa.system.messages.AgentNotificationMessage;
import com.evtenia.dpa.system.messages.AgentRegistrationChangedMessage;
import com.evtenia.dpa.system.messages.AgentStateChangedMessage;
import com.evtenia.dpa.system.messages.AgentUpgradeStatusChangedMessage;
import com.evtenia.dpa.system.messages.AgentsDisconnectedMessage;
import com.evtenia.dpa.system.messages.AttackMonitorMessage;
import com.evtenia.dpa.system.messages.CacheSAMLIDMessage;
import com.evtenia.dpa.system.messages.ChangeGatewayStatusMessage;
import com.evtenia.dpa.system.messages.ChangeServiceStatusMessage;
import com.evtenia.dpa.system.messages.DeviceNotificationMessage;
import com.evtenia.dpa.system.messages.DiskQuotaUpdateMessage;
import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.dpa.system.messages.EditProjectLockMessage;
import com.evtenia.dpa.system.messages.EditSchedulerMessage;
import com.evtenia.dpa.system.messages.GetActiveJobDetailsMessage;
import com.evtenia.dpa.system.messages.GetActiveSessionsMessage;
import com.evtenia.dpa.system.messages.GetActiveTransfersMessage;
import com.evtenia.dpa.system.messages.GetGatewayXmlMessage;
import com.evtenia.dpa.system.messages.GetLicenseIdMessage;
import com.evtenia.dpa.system.messages.GetLocalConnectedAgentsMessage;
import com.evtenia.dpa.system.messages.GetMemberGatewayGroupMessage;
import com.evtenia.dpa.system.messages.GetMemberServicesMessage;
import com.evtenia.dpa.system.messages.GetNextAgentLogIDMessage;
import com.evtenia.dpa.system.messages.GetNextAgentNotificationIDMessage;
import com.evtenia.dpa.system.messages.GetNextExecutionIDMessage;
import com.evtenia.dpa.system.messages.GetNextGoFastFileIDMessage;
import com.evtenia.dpa.system.messages.GetNextIntSequenceMessage;
import com.evtenia.dpa.system.messages.GetNextJobFileLogIDMessage;
import com.evtenia.dpa.system.messages.GetNextJobIDMessage;
import com.evtenia.dpa.system.messages.GetNextProcessedEDIDocIDMessage;
import com.evtenia.dpa.system.messages.GetNextSLALogIDMessage;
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
import com.evtenia.dpa.system.messages.SystemMessage;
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
import com.evtenia.dpa.system.workers.sequence.GetNextAgentLogIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextAgentNotificationIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextExecutionIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextGoFastFileIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextIntSequenceWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextJobFileLogIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextJobIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextProcessedEDIDocIDWorker;
import com.evtenia.dpa.system.workers.sequence.GetNextSLALogIDWorker;
import com.evtenia.ga.projects.runtime.queue.RunQueuedJobMessage;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so callers use the class directly. The only shared state is the logger,
 * which is written only when a message type cannot be mapped.
 */
public class SystemWorkerFactory {

    /**
     * Shared by all calls to getWorker. It is used only on the rejection path, so a normal lookup
     * never writes to the log.
     */
    private static Logger LOGGER =  LoggerFactory.getLogger(SystemWorkerFactory.class);

    /**
     * Resolves the worker by testing msg against each known message class in a fixed order and
     * stopping at the first match. The lookup costs one instanceof check per earlier branch, so
     * types near the end of the chain pass through the most tests. It never returns a worker for
     * an unrecognised type: that case always ends in a thrown Exception. A caller adding a message
     * type must add both a branch here and an accessor below.
     */
    public static AbstractSystemWorker getWorker(SystemMessage msg) throws Exception{
        // Every matched branch overwrites this, and the unmatched path throws before the return.
        // So this initial null is never handed back by the method itself, though whatever
        // getInstance() yields is passed through unchecked.
        AbstractSystemWorker worker=null;
        // Order matters because instanceof also matches subclasses: if one message class extended
        // another listed later, the earlier branch would claim it. For example, a
        // GetNextJobIDMessage fails every test above its own branch, then resolves through
        // getNextJobIDWorker to GetNextJobIDWorker.getInstance(). On a null msg every test is
        // false, and control reaches the final else, where msg.getClass() raises
        // NullPointerException before any message text is built.
        if (msg instanceof ChangeServiceStatusMessage)
            worker=getChangeServiceStatusWorker();
        else if (msg instanceof SubmitMonitorsMessage)
            worker=getSubmitMonitorsWorker();
        else if (msg instanceof ProcessJobQueueMessage)
            worker=getProcessJobQueueWorker();
        else if (msg instanceof ChangeGatewayStatusMessage)
            worker=getChangeGatewayStatusWorker();
        else if (msg instanceof RefreshCacheMessage)
            worker=getRefreshCacheWorker();
        else if (msg instanceof UpdateWebUserProfileCacheMessage)
            worker=getUpdateWebUserProfileCacheWorker();
        else if (msg instanceof UpdateWebUserEncryptionInfoCacheMessage)
            worker=getUpdateWebUserEncryptionInfoCacheWorker();
        else
        if (msg instanceof DeviceNotificationMessage)
            worker = getDeviceNotificationWorker();
        else
        if (msg instanceof GetActiveSessionsMessage)
            worker = getGetActiveSessionsWorker();
        else
        if (msg instanceof GetUserActiveSessionCountMessage)
            worker = getGetUserActiveSessionCountWorker();
        else
        if (msg instanceof DiskQuotaUpdateMessage)
            worker = getDiskQuotaUpdateWorker();
        else
        if (msg instanceof GetMemberServicesMessage)
            worker = getGetSystemServicesWorker();
        else
        if (msg instanceof GetMemberGatewayGroupMessage)
            worker = getGetSystemGatewayGroupWorker();
        else
        if (msg instanceof GetSystemGatewayMessage)
            worker = getGetSystemGatewayWorker();
        else
        if (msg instanceof GetServiceXmlMessage)
            worker = getGetServiceXmlWorker();
        else
        if (msg instanceof GetGatewayXmlMessage)
            worker = getGetGatewayXmlWorker();
        else
        if (msg instanceof SaveServiceXmlMessage)
            worker = getSaveServiceXmlWorker();
        else
        if (msg instanceof SaveGatewayXmlMessage)
            worker = getSaveGatewayXmlWorker();
        else
        if (msg instanceof TerminateSessionMessage)
            worker = getTerminateSessionWorker();
        else
        if (msg instanceof AttackMonitorMessage)
            worker = getAttackMonitorWorker();
        else
        if (msg instanceof ValidateParticipantMessage)
            worker = getValidateParticipantWorker();
        else
        if (msg instanceof SaveDatabaseXmlMessage)
            worker=getSaveDatabaseXmlWorker();
        else
        if (msg instanceof SwitchDatabaseShutdownMessage)
            worker=getSwitchDatabaseShutdownWorker();
        else
        if (msg instanceof EditProjectLockMessage)
            worker=getEditProjectLockWorker();
        else
        if (msg instanceof EditActiveJobMessage)
            worker=getEditActiveJobWorker();
        else
        if (msg instanceof GetActiveJobDetailsMessage)
            worker=getGetActiveJobDetailsWorker();
        else
        if (msg instanceof TerminateRepeatableJobMessage)
            worker=getTerminateRepeatableJobWorker();
        else
        if (msg instanceof EditSchedulerMessage)
            worker=getEditSchedulerWorker();
        else
        if (msg instanceof ReloadGlobalLogMessage)
            worker=getReloadGlobalLogWorker();
        else
        if (msg instanceof GetActiveTransfersMessage)
            worker=getGetActiveTransfersWorker();
        else
        if (msg instanceof AgentNotificationMessage)
            worker=getAgentNotificationWorker();
        else
        if (msg instanceof GetLocalConnectedAgentsMessage)
            worker = getLocalConnectedAgentsWorker();
        else
        if (msg instanceof AgentConnectedMessage)
            worker = getAgentConnectedWorker();
        else
        if (msg instanceof AgentDisconnectedMessage)
            worker = getAgentDisconnectedWorker();
        else
        if (msg instanceof AgentsDisconnectedMessage)
            worker = getAgentsDisconnectedWorker();
        else
        if (msg instanceof AgentStateChangedMessage)
            worker=getAgentStateChangedWorker();
        else
        if (msg instanceof AgentRegistrationChangedMessage)
            worker=getAgentRegistrationChangedWorker();
        else
        if (msg instanceof AgentAutoResumeChangedMessage)
            worker=getAgentAutoResumeChangedWorker();
        else
        if (msg instanceof AgentUpgradeStatusChangedMessage)
            worker=getAgentUpgradeStatusChangedWorker();
        else
        if (msg instanceof RedistributeAgentsMessage)
            worker=getRedistributeAgentsWorker();
        else
        if (msg instanceof JobVaultStatusChangedMessage)
            worker=getJobVaultStatusChangedWorker();
        else
        if (msg instanceof JobVaultHeartbeatMessage)
            worker=getJobVaultHeartbeatWorker();
        else
        if (msg instanceof UpdateAgentSessionMessage)
            worker=getUpdateAgentSessionWorker();
        else
        if (msg instanceof RefreshAddonsMessage)
            worker=getRefreshAddonsWorker();
        else
        if (msg instanceof ValidateMasterEncryptionKeyMessage)
            worker=getValidateMasterEncryptionKeyWorker();
        else
        if (msg instanceof UpdateMasterEncryptionKeyMessage)
            worker=getUpdateMasterEncryptionKeyWorker();
        else
        if (msg instanceof GetLicenseIdMessage)
            worker=getGetLicenseIdWorker();
        else
        if (msg instanceof UpdateLicenseMessage)
            worker=getUpdateLicenseWorker();
        else
        if (msg instanceof PerformThreadDumpMessage)
            worker=getPerformThreadDumpWorker();
        else
        if (msg instanceof RefreshVirtualFolderCacheMessage)
            worker=getVirtualFileCacheWorker();
        else
        if (msg instanceof CacheSAMLIDMessage)
            worker=getCacheSAMLIDWorker();
        else
        if (msg instanceof PopulateSAMLIDCacheMessage)
            worker=getPopulateSAMLIDWorker();
        else
        if (msg instanceof UpdateAccessCacheMessage)
            worker=getUpdateWebUserAccessCacheWorker();
        else
        if (msg instanceof UpdateProjectCacheMessage)
            worker=getUpdateProjectCacheWorker();
        else
        if (msg instanceof UpdateShareCacheMessage)
            worker=getUpdateShareCacheWorker();
        else
        if (msg instanceof UpdateDeviceAuthCacheMessage)
            worker=getUpdateDeviceAuthCacheWorker();
        else
        if (msg instanceof SubmitServiceLevelAgreementEventsMessage)
            worker=getSubmitServiceLevelAgreementsWorker();
        else
        if (msg instanceof SaveSecurityXmlMessage)
            worker=getSaveSecurityXmlWorker();
        else
        if (msg instanceof AddSystemEventKeyMessage)
            worker=getAddSystemEventKeyWorker();
        else
        if (msg instanceof GetNextIntSequenceMessage)
            worker=getNextIntSequenceWorker();
        else
        if (msg instanceof GetNextJobIDMessage)
            worker=getNextJobIDWorker();
        else
        if (msg instanceof GetNextExecutionIDMessage)
            worker=getNextExecutionIDWorker();
        else
        if (msg instanceof GetNextAgentLogIDMessage)
            worker=getNextAgentLogIDWorker();
        else
        if (msg instanceof GetNextAgentNotificationIDMessage)
            worker=getNextAgentNotificationIDWorker();
        else
        if (msg instanceof GetNextJobFileLogIDMessage)
            worker=getNextJobFileLogIDWorker();
        else
        if (msg instanceof GetNextGoFastFileIDMessage)
            worker=getNextGoFastFileIDWorker();
        else
        if (msg instanceof GetNextProcessedEDIDocIDMessage)
            worker=getNextProcessedEDIDocIDWorker();
        else
        if (msg instanceof GetNextSLALogIDMessage)
            worker=getNextSLALogIDWorker();
        else
        if (msg instanceof RestartAgentProxyServiceMessage)
            worker=getRestartAgentProxyServiceWorker();
        else
        if (msg instanceof UpdatePartnerCacheMessage)
            worker=getUpdatePartnerCacheWorker();
        else
        if (msg instanceof GetPartnerValueMessage)
            worker=getGetPartnerValueWorker();
        else
        if (msg instanceof RunQueuedJobMessage)
            worker=getRunQueuedJobSystemWorker();
        else {
            // The error text is looked up under a fixed key and formatted with msg.getClass() as
            // argument 0. MessageFormat renders a Class through its toString, so a message class
            // Foo in package p appears as "class p.Foo" wherever the text holds a {0} placeholder.
            String sError= MessageFormat.format(ClusterManagerMessages.getSystemString("error.unknownMessageType"),
                    msg.getClass());
            // The text is logged before the throw, so the unknown type is recorded even if a
            // caller catches and discards the exception.
            LOGGER.error(sError);
            // A plain Exception carrying the same formatted text is thrown, so callers cannot tell
            // this failure from others by type alone and must rely on the message text.
            throw new Exception(sError);
        }
        // The result is whichever accessor's return value the matching branch stored.
        return worker;
    }


    /**
     * This is reached for ChangeServiceStatusMessage, the first test in the chain. Like every
     * accessor here, it delegates creation and reuse of the worker entirely to the worker class's
     * getInstance().
     */
    public static ChangeServiceStatusWorker getChangeServiceStatusWorker() {
        return ChangeServiceStatusWorker.getInstance();
    }

    /**
     * Handles ChangeGatewayStatusMessage. The returned type must be assignable to
     * AbstractSystemWorker, or the assignment in getWorker would not compile.
     */
    public static ChangeGatewayStatusWorker getChangeGatewayStatusWorker() {
        return ChangeGatewayStatusWorker.getInstance();
    }

    /**
     * This is the target for RefreshCacheMessage. It is public, so code outside getWorker can also
     * obtain this worker without building a message.
     */
    public static RefreshCacheWorker getRefreshCacheWorker() {
        return RefreshCacheWorker.getInstance();
    }

    /**
     * Chosen for AgentNotificationMessage, which getWorker tests only after the job and scheduler
     * branches.
     */
    public static AgentNotificationWorker getAgentNotificationWorker() {
        return AgentNotificationWorker.getInstance();
    }

    /**
     * Serves RedistributeAgentsMessage, and nothing else in this class refers to it.
     */
    public static RedistributeAgentsWorker getRedistributeAgentsWorker() {
        return RedistributeAgentsWorker.getInstance();
    }

    /**
     * This is used when the message is a JobVaultStatusChangedMessage, which is checked before
     * JobVaultHeartbeatMessage in the chain.
     */
    public static JobVaultStatusChangedWorker getJobVaultStatusChangedWorker() {
        return JobVaultStatusChangedWorker.getInstance();
    }

    /**
     * Serves JobVaultHeartbeatMessage, which is tested directly after the status-changed branch.
     */
    public static JobVaultHeartbeatWorker getJobVaultHeartbeatWorker() {
        return JobVaultHeartbeatWorker.getInstance();
    }

    /**
     * The name drops the leading "Get" used by the message type, but it is the accessor bound to
     * GetLocalConnectedAgentsMessage.
     */
    public static GetLocalConnectedAgentsWorker getLocalConnectedAgentsWorker() {
        return GetLocalConnectedAgentsWorker.getInstance();
    }

    /**
     * Handles AgentConnectedMessage. Its test runs after the local-connected-agents test and
     * before the disconnect tests.
     */
    public static AgentConnectedWorker getAgentConnectedWorker() {
        return AgentConnectedWorker.getInstance();
    }

    /**
     * Bound to AgentDisconnectedMessage, the singular form. The plural AgentsDisconnectedMessage
     * has its own branch and worker directly below.
     */
    public static AgentDisconnectedWorker getAgentDisconnectedWorker() {
        return AgentDisconnectedWorker.getInstance();
    }

    /**
     * Receives AgentsDisconnectedMessage. It is kept distinct from the single-agent disconnect
     * worker above.
     */
    public static AgentsDisconnectedWorker getAgentsDisconnectedWorker() {
        return AgentsDisconnectedWorker.getInstance();
    }

    /**
     * Selected for AgentRegistrationChangedMessage.
     */
    public static AgentRegistrationChangedWorker getAgentRegistrationChangedWorker() {
        return AgentRegistrationChangedWorker.getInstance();
    }

    /**
     * Selected for AgentAutoResumeChangedMessage, checked right after the registration test.
     */
    public static AgentAutoResumeChangedWorker getAgentAutoResumeChangedWorker() {
        return AgentAutoResumeChangedWorker.getInstance();
    }

    /**
     * Serves UpdateAgentSessionMessage, which is tested after both job-vault branches.
     */
    public static UpdateAgentSessionWorker getUpdateAgentSessionWorker() {
        return UpdateAgentSessionWorker.getInstance();
    }

    /**
     * Bound to AgentUpgradeStatusChangedMessage.
     */
    public static AgentUpgradeStatusChangedWorker getAgentUpgradeStatusChangedWorker() {
        return AgentUpgradeStatusChangedWorker.getInstance();
    }

    /**
     * Handles AgentStateChangedMessage, the first of the agent state-change tests in getWorker.
     */
    public static AgentStateChangedWorker getAgentStateChangedWorker() {
        return AgentStateChangedWorker.getInstance();
    }

    /**
     * Serves UpdateWebUserProfileCacheMessage, one of the earliest cache messages in the chain.
     */
    public static UpdateWebUserProfileCacheWorker getUpdateWebUserProfileCacheWorker() {
        return UpdateWebUserProfileCacheWorker.getInstance();
    }

    /**
     * Serves UpdateWebUserEncryptionInfoCacheMessage, tested immediately after the profile-cache
     * branch.
     */
    public static UpdateWebUserEncryptionInfoCacheWorker getUpdateWebUserEncryptionInfoCacheWorker() {
        return UpdateWebUserEncryptionInfoCacheWorker.getInstance();
    }

    /**
     * Bound to DeviceNotificationMessage.
     */
    public static DeviceNotificationWorker getDeviceNotificationWorker() {
        return DeviceNotificationWorker.getInstance();
    }

    /**
     * Returned for GetActiveSessionsMessage. A separate worker covers the per-user session count.
     */
    public static GetActiveSessionsWorker getGetActiveSessionsWorker() {
        return GetActiveSessionsWorker.getInstance();
    }

    /**
     * Returned for GetActiveTransfersMessage, which sits between the reload-log and
     * agent-notification tests.
     */
    public static GetActiveTransfersWorker getGetActiveTransfersWorker() {
        return GetActiveTransfersWorker.getInstance();
    }

    /**
     * Returned for GetUserActiveSessionCountMessage.
     */
    public static GetUserActiveSessionCountWorker getGetUserActiveSessionCountWorker() {
        return GetUserActiveSessionCountWorker.getInstance();
    }

    /**
     * The method and worker names say "SystemServices", but getWorker routes
     * GetMemberServicesMessage here. Search by message type rather than by name when tracing this
     * path.
     */
    public static GetSystemServicesWorker getGetSystemServicesWorker() {
        return GetSystemServicesWorker.getInstance();
    }

    /**
     * As with services, getWorker reaches this "SystemGatewayGroup" accessor for
     * GetMemberGatewayGroupMessage.
     */
    public static GetSystemGatewayGroupWorker getGetSystemGatewayGroupWorker() {
        return GetSystemGatewayGroupWorker.getInstance();
    }

    /**
     * Serves GetSystemGatewayMessage, which is tested directly after the member gateway group
     * message.
     */
    public static GetSystemGatewayWorker getGetSystemGatewayWorker() {
        return GetSystemGatewayWorker.getInstance();
    }

    /**
     * Serves GetServiceXmlMessage. The save counterpart is a separate branch and worker.
     */
    public static GetServiceXmlWorker getGetServiceXmlWorker() {
        return GetServiceXmlWorker.getInstance();
    }

    /**
     * Serves GetGatewayXmlMessage.
     */
    public static GetGatewayXmlWorker getGetGatewayXmlWorker() {
        return GetGatewayXmlWorker.getInstance();
    }

    /**
     * Bound to SaveServiceXmlMessage.
     */
    public static SaveServiceXmlWorker getSaveServiceXmlWorker() {
        return SaveServiceXmlWorker.getInstance();
    }

    /**
     * Bound to SaveGatewayXmlMessage.
     */
    public static SaveGatewayXmlWorker getSaveGatewayXmlWorker() {
        return SaveGatewayXmlWorker.getInstance();
    }

    /**
     * Handles TerminateSessionMessage.
     */
    public static TerminateSessionWorker getTerminateSessionWorker() {
        return TerminateSessionWorker.getInstance();
    }

    /**
     * Handles AttackMonitorMessage, which is tested after session termination and before
     * participant validation.
     */
    public static AttackMonitorWorker getAttackMonitorWorker() {
        return AttackMonitorWorker.getInstance();
    }

    /**
     * Chosen for ValidateParticipantMessage.
     */
    public static ValidateParticipantWorker getValidateParticipantWorker() {
        return ValidateParticipantWorker.getInstance();
    }

    /**
     * Chosen for SaveDatabaseXmlMessage.
     */
    public static SaveDatabaseXmlWorker getSaveDatabaseXmlWorker() {
        return SaveDatabaseXmlWorker.getInstance();
    }

    /**
     * Chosen for SwitchDatabaseShutdownMessage, which is checked right after the database XML
     * save.
     */
    public static SwitchDatabaseShutdownWorker getSwitchDatabaseShutdownWorker() {
        return SwitchDatabaseShutdownWorker.getInstance();
    }

    /**
     * Serves DiskQuotaUpdateMessage, tested just before the member-services lookup.
     */
    public static DiskQuotaUpdateWorker getDiskQuotaUpdateWorker() {
        return DiskQuotaUpdateWorker.getInstance();
    }

    /**
     * Serves SubmitMonitorsMessage, the second test in getWorker.
     */
    public static SubmitMonitorsWorker getSubmitMonitorsWorker() {
        return SubmitMonitorsWorker.getInstance();
    }

    /**
     * Serves ProcessJobQueueMessage. It is separate from RunQueuedJobMessage, which is tested last
     * and has its own worker.
     */
    public static ProcessJobQueueWorker getProcessJobQueueWorker() {
        return ProcessJobQueueWorker.getInstance();
    }

    /**
     * Bound to EditProjectLockMessage.
     */
    public static EditProjectLockWorker getEditProjectLockWorker() {
        return EditProjectLockWorker.getInstance();
    }

    /**
     * Bound to EditActiveJobMessage.
     */
    public static EditActiveJobWorker getEditActiveJobWorker() {
        return EditActiveJobWorker.getInstance();
    }

    /**
     * Bound to GetActiveJobDetailsMessage.
     */
    public static GetActiveJobDetailsWorker getGetActiveJobDetailsWorker() {
        return GetActiveJobDetailsWorker.getInstance();
    }

    /**
     * Bound to TerminateRepeatableJobMessage.
     */
    public static TerminateRepeatableJobWorker getTerminateRepeatableJobWorker() {
        return TerminateRepeatableJobWorker.getInstance();
    }

    /**
     * Bound to EditSchedulerMessage.
     */
    public static EditSchedulerWorker getEditSchedulerWorker() {
        return EditSchedulerWorker.getInstance();
    }

    /**
     * This is the only private accessor, so ReloadGlobalLogWorker can be obtained here only by
     * passing a ReloadGlobalLogMessage through getWorker.
     */
    private static ReloadGlobalLogWorker getReloadGlobalLogWorker() {
        return ReloadGlobalLogWorker.getInstance();
    }

    /**
     * Returned for RefreshAddonsMessage.
     */
    public static RefreshAddonsWorker getRefreshAddonsWorker() {
        return RefreshAddonsWorker.getInstance();
    }

    /**
     * Returned for ValidateMasterEncryptionKeyMessage, which is tested just before the update-key
     * message.
     */
    public static ValidateMasterEncryptionKeyWorker getValidateMasterEncryptionKeyWorker() {
        return ValidateMasterEncryptionKeyWorker.getInstance();
    }

    /**
     * Returned for UpdateMasterEncryptionKeyMessage.
     */
    public static UpdateMasterEncryptionKeyWorker getUpdateMasterEncryptionKeyWorker() {
        return UpdateMasterEncryptionKeyWorker.getInstance();
    }

    /**
     * Returned for GetLicenseIdMessage.
     */
    public static GetLicenseIdWorker getGetLicenseIdWorker() {
        return GetLicenseIdWorker.getInstance();
    }

    /**
     * Returned for UpdateLicenseMessage.
     */
    public static UpdateLicenseWorker getUpdateLicenseWorker() {
        return UpdateLicenseWorker.getInstance();
    }

    /**
     * Returned for PerformThreadDumpMessage.
     */
    public static PerformThreadDumpWorker getPerformThreadDumpWorker() {
        return PerformThreadDumpWorker.getInstance();
    }

    /**
     * The accessor name says "VirtualFileCache", but it returns RefreshVirtualFolderCacheWorker
     * and is reached for RefreshVirtualFolderCacheMessage.
     */
    public static RefreshVirtualFolderCacheWorker getVirtualFileCacheWorker() {
        return RefreshVirtualFolderCacheWorker.getInstance();
    }

    /**
     * Serves CacheSAMLIDMessage.
     */
    public static CacheSAMLIDWorker getCacheSAMLIDWorker() {
        return CacheSAMLIDWorker.getInstance();
    }

    /**
     * Serves PopulateSAMLIDCacheMessage. The accessor name omits "Cache", which the worker name
     * includes.
     */
    public static PopulateSAMLIDCacheWorker getPopulateSAMLIDWorker() {
        return PopulateSAMLIDCacheWorker.getInstance();
    }

    /**
     * The name mentions web users, yet the worker returned is UpdateAccessCacheWorker, routed from
     * UpdateAccessCacheMessage.
     */
    public static UpdateAccessCacheWorker getUpdateWebUserAccessCacheWorker() {
        return UpdateAccessCacheWorker.getInstance();
    }

    /**
     * Serves UpdateProjectCacheMessage.
     */
    public static UpdateProjectCacheWorker getUpdateProjectCacheWorker() {
        return UpdateProjectCacheWorker.getInstance();
    }

    /**
     * Serves UpdateShareCacheMessage.
     */
    public static UpdateShareCacheWorker getUpdateShareCacheWorker() {
        return UpdateShareCacheWorker.getInstance();
    }

    /**
     * Serves UpdateDeviceAuthCacheMessage.
     */
    public static UpdateDeviceAuthCacheWorker getUpdateDeviceAuthCacheWorker() {
        return UpdateDeviceAuthCacheWorker.getInstance();
    }

    /**
     * The name shortens the message type, but this is the accessor getWorker uses for
     * SubmitServiceLevelAgreementEventsMessage.
     */
    public static SubmitServiceLevelAgreementEventsWorker getSubmitServiceLevelAgreementsWorker() {
        return SubmitServiceLevelAgreementEventsWorker.getInstance();
    }

    /**
     * The worker class is spelled SaveSecurityXMLWorker, in capitals, unlike the Xml spelling of
     * the message and accessor.
     */
    public static SaveSecurityXMLWorker getSaveSecurityXmlWorker() {
        return SaveSecurityXMLWorker.getInstance();
    }

    /**
     * Bound to AddSystemEventKeyMessage, which is tested immediately before the sequence-number
     * messages.
     */
    public static AddSystemEventKeyWorker getAddSystemEventKeyWorker() {
        return AddSystemEventKeyWorker.getInstance();
    }

    /**
     * This accessor and the sequence accessors after it return workers from the workers.sequence
     * subpackage. getWorker tests GetNextIntSequenceMessage before GetNextJobIDMessage.
     */
    public static GetNextJobIDWorker getNextJobIDWorker() {
        return GetNextJobIDWorker.getInstance();
    }

    /**
     * Reached for GetNextIntSequenceMessage, the first sequence test in the chain.
     */
    public static GetNextIntSequenceWorker getNextIntSequenceWorker() {
        return GetNextIntSequenceWorker.getInstance();
    }

    /**
     * Reached for GetNextExecutionIDMessage.
     */
    public static GetNextExecutionIDWorker getNextExecutionIDWorker() {
        return GetNextExecutionIDWorker.getInstance();
    }

    /**
     * Reached for GetNextAgentLogIDMessage.
     */
    public static GetNextAgentLogIDWorker getNextAgentLogIDWorker() {
        return GetNextAgentLogIDWorker.getInstance();
    }

    /**
     * Reached for GetNextAgentNotificationIDMessage.
     */
    public static GetNextAgentNotificationIDWorker getNextAgentNotificationIDWorker() {
        return GetNextAgentNotificationIDWorker.getInstance();
    }

    /**
     * Reached for GetNextJobFileLogIDMessage.
     */
    public static GetNextJobFileLogIDWorker getNextJobFileLogIDWorker() {
        return GetNextJobFileLogIDWorker.getInstance();
    }

    /**
     * Reached for GetNextGoFastFileIDMessage.
     */
    public static GetNextGoFastFileIDWorker getNextGoFastFileIDWorker() {
        return GetNextGoFastFileIDWorker.getInstance();
    }

    /**
     * Reached for GetNextProcessedEDIDocIDMessage.
     */
    public static GetNextProcessedEDIDocIDWorker getNextProcessedEDIDocIDWorker() {
        return GetNextProcessedEDIDocIDWorker.getInstance();
    }

    /**
     * Reached for GetNextSLALogIDMessage, the last of the sequence tests.
     */
    public static GetNextSLALogIDWorker getNextSLALogIDWorker() {
        return GetNextSLALogIDWorker.getInstance();
    }

    /**
     * Chosen for RestartAgentProxyServiceMessage.
     */
    public static RestartAgentProxyServiceWorker getRestartAgentProxyServiceWorker() {
        return RestartAgentProxyServiceWorker.getInstance();
    }

    /**
     * Chosen for UpdatePartnerCacheMessage, which is tested just before GetPartnerValueMessage.
     */
    public static UpdatePartnerCacheWorker getUpdatePartnerCacheWorker() {
        return UpdatePartnerCacheWorker.getInstance();
    }


    /**
     * Chosen for GetPartnerValueMessage.
     */
    public static GetPartnerValueWorker getGetPartnerValueWorker() {
        return GetPartnerValueWorker.getInstance();
    }

    /**
     * Serves RunQueuedJobMessage, the last test before the unknown-type error. Its message class
     * is imported from the projects runtime queue package rather than the system messages package.
     */
    public static RunQueuedJobSystemWorker getRunQueuedJobSystemWorker() {
        return RunQueuedJobSystemWorker.getInstance();
    }

}
