/*
 * Runs the configured triggers for service events. Each forwarding listener callback hands its
 * event to one shared routine, and that routine only works when triggers are switched on in the
 * current preferences. It loads the active triggers for the event's type code and domain,
 * evaluates each one in list order and executes those that match. Callback results are never
 * returned to the caller; failures only reach the log. processBeforeEvent does the same lookup,
 * but the first matched trigger's job decides whether the event is denied, and the caller gets the
 * reason, job number and trigger id back. Callbacks with empty bodies run no triggers for their
 * events.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.AfterAS2MDNReceivedEvent;
import com.evtenia.dpa.services.events.AfterAS2UploadEvent;
import com.evtenia.dpa.services.events.AfterChangePasswordEvent;
import com.evtenia.dpa.services.events.AfterChecksumEvent;
import com.evtenia.dpa.services.events.AfterCreateFolderEvent;
import com.evtenia.dpa.services.events.AfterDeleteFileEvent;
import com.evtenia.dpa.services.events.AfterDeleteFolderEvent;
import com.evtenia.dpa.services.events.AfterDownloadEvent;
import com.evtenia.dpa.services.events.AfterForgotPasswordEvent;
import com.evtenia.dpa.services.events.AfterInvitationEvent;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.events.AfterLogoutEvent;
import com.evtenia.dpa.services.events.AfterRegistrationEvent;
import com.evtenia.dpa.services.events.AfterRenameFileEvent;
import com.evtenia.dpa.services.events.AfterRenameFolderEvent;
import com.evtenia.dpa.services.events.AfterServiceStartedEvent;
import com.evtenia.dpa.services.events.AfterServiceStoppedEvent;
import com.evtenia.dpa.services.events.AfterShareEvent;
import com.evtenia.dpa.services.events.AfterUploadEvent;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.events.BeforeChangePasswordEvent;
import com.evtenia.dpa.services.events.BeforeCreateFolderEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFileEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFolderEvent;
import com.evtenia.dpa.services.events.BeforeDownloadEvent;
import com.evtenia.dpa.services.events.BeforeForgotPasswordEvent;
import com.evtenia.dpa.services.events.BeforeLoginEvent;
import com.evtenia.dpa.services.events.BeforeRegistrationEvent;
import com.evtenia.dpa.services.events.BeforeRenameFileEvent;
import com.evtenia.dpa.services.events.BeforeRenameFolderEvent;
import com.evtenia.dpa.services.events.BeforeServiceStartedEvent;
import com.evtenia.dpa.services.events.BeforeServiceStoppedEvent;
import com.evtenia.dpa.services.events.BeforeUploadEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;
import com.evtenia.dpa.services.events.DisconnectEvent;
import com.evtenia.dpa.services.events.IPAddressBlacklistedEvent;
import com.evtenia.dpa.services.events.NotLoggedInEvent;
import com.evtenia.dpa.services.events.packages.AfterAttachmentAddEvent;
import com.evtenia.dpa.services.events.packages.AfterAttachmentDeleteEvent;
import com.evtenia.dpa.services.events.packages.AfterAttachmentDownloadEvent;
import com.evtenia.dpa.services.events.packages.AfterInboxRemovalEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageCreateEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageDeleteEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageReadEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageRevokeEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageSubmitEvent;
import com.evtenia.dpa.services.events.packages.AfterRecipientEmailEvent;
import com.evtenia.dpa.services.events.secureforms.CreateFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.CreateFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFileSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DownloadFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DownloadFormFileSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.SubmitFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.SubmitFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileSuccessfulEvent;
import com.evtenia.dpa.services.triggers.EvaluationException;
import com.evtenia.dpa.services.triggers.Trigger;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerPreferences;
import com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PullEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PushEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4ReceiptEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitReceiveEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitSendEvent;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields. All per-event data lives in local variables of processEvent and
 * processBeforeEvent, so one shared instance serves every event.
 */
public class TriggerExecutor implements ServiceEventListener {
	/**
	 * Used by both processing routines to record trigger failures together with their stack
	 * traces.
	 */
	private static  Logger LOGGER =  LoggerFactory.getLogger(TriggerExecutor.class);
	/**
	 * Stays null until the first getInstance call creates the executor; that same object is
	 * returned from then on.
	 */
	private static TriggerExecutor instance = null;
	
	/**
	 * Private, so getInstance is the only way to get an executor.
	 */
	private TriggerExecutor() {
		
	}
	
	/**
	 * Synchronized so that two threads reaching the first call at the same time cannot each create
	 * an instance. The lock is taken on every call, not only the first.
	 */
	public static synchronized TriggerExecutor getInstance() {
		if (instance == null)
			instance = new TriggerExecutor();
		
		return instance;
	}
	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#accountDisabled(com.evtenia.dpa.services.events.AccountDisabledEvent)
	 */
	@Override
	public void accountDisabled(AccountDisabledEvent event) {
		// Runs matching triggers after the fact. Nothing flows back to the service that raised the
		// event, and any failure is only logged.
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#ipAddressBlacklisted(com.evtenia.dpa.services.events.IPAddressBlacklistedEvent)
	 */
	@Override
	public void ipAddressBlacklisted(IPAddressBlacklistedEvent event) {
		// The event's own type code, read inside processEvent, selects the triggers to load. The
		// callback that was invoked plays no part in that choice.
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterCreateFolder(com.evtenia.dpa.services.events.AfterCreateFolderEvent)
	 */
	@Override
	public void afterCreateFolder(AfterCreateFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterDeleteFile(com.evtenia.dpa.services.events.AfterDeleteFileEvent)
	 */
	@Override
	public void afterDeleteFile(AfterDeleteFileEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterDeleteFolder(com.evtenia.dpa.services.events.AfterDeleteFolderEvent)
	 */
	@Override
	public void afterDeleteFolder(AfterDeleteFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterDownload(com.evtenia.dpa.services.events.AfterDownloadEvent)
	 */
	@Override
	public void afterDownload(AfterDownloadEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterUpload(com.evtenia.dpa.services.events.AfterUploadEvent)
	 */
	@Override
	public void afterUpload(AfterUploadEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeDownload(com.evtenia.dpa.services.events.BeforeDownloadEvent)
	 */
	@Override
	public void beforeDownload(BeforeDownloadEvent event) {
		// This is a before-event, but it goes through processEvent, so nothing a trigger does can
		// be returned as an allow or deny decision through this void callback. A decision is only
		// returned by processBeforeEvent.
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeUpload(com.evtenia.dpa.services.events.BeforeUploadEvent)
	 */
	@Override
	public void beforeUpload(BeforeUploadEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterLogin(com.evtenia.dpa.services.events.AfterLoginEvent)
	 */
	@Override
	public void afterLogin(AfterLoginEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterChangePassword(com.evtenia.dpa.services.events.AfterChangePasswordEvent)
	 */
	@Override
	public void afterChangePassword(AfterChangePasswordEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterForgotPasswordEvent(com.evtenia.dpa.services.events.AfterForgotPasswordEvent)
	 */
	@Override
	public void afterForgotPasswordEvent(AfterForgotPasswordEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterRenameFile(com.evtenia.dpa.services.events.AfterRenameFileEvent)
	 */
	@Override
	public void afterRenameFile(AfterRenameFileEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterRenameFolder(com.evtenia.dpa.services.events.AfterRenameFolderEvent)
	 */
	@Override
	public void afterRenameFolder(AfterRenameFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterChecksum(com.evtenia.dpa.services.events.AfterChecksumEvent)
	 */
	@Override
	public void afterChecksum(AfterChecksumEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterServiceStarted(com.evtenia.dpa.services.events.AfterServiceStartedEvent)
	 */
	@Override
	public void afterServiceStarted(AfterServiceStartedEvent event) {
		// Service lifecycle events use the same lookup as user events. The type code and domain id
		// carried by the event pick the triggers.
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterServiceStopped(com.evtenia.dpa.services.events.AfterServiceStoppedEvent)
	 */
	@Override
	public void afterServiceStopped(AfterServiceStoppedEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterRegistrationEvent(com.evtenia.dpa.services.events.AfterRegistrationEvent)
	 */
	@Override
	public void afterRegistrationEvent(AfterRegistrationEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeCreateFolder(com.evtenia.dpa.services.events.BeforeCreateFolderEvent)
	 */
	@Override
	public void beforeCreateFolder(BeforeCreateFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeDeleteFile(com.evtenia.dpa.services.events.BeforeDeleteFileEvent)
	 */
	@Override
	public void beforeDeleteFile(BeforeDeleteFileEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeDeleteFolder(com.evtenia.dpa.services.events.BeforeDeleteFolderEvent)
	 */
	@Override
	public void beforeDeleteFolder(BeforeDeleteFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeLogin(com.evtenia.dpa.services.events.BeforeLoginEvent)
	 */
	@Override
	public void beforeLogin(BeforeLoginEvent event) {
		// Like the other before-callbacks here, triggers run but no allow/deny result comes back
		// through this call.
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeChangePassword(com.evtenia.dpa.services.events.BeforeChangePasswordEvent)
	 */
	@Override
	public void beforeChangePassword(BeforeChangePasswordEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeForgotPassword(com.evtenia.dpa.services.events.BeforeForgotPasswordEvent)
	 */
	@Override
	public void beforeForgotPassword(BeforeForgotPasswordEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeRenameFile(com.evtenia.dpa.services.events.BeforeRenameFileEvent)
	 */
	@Override
	public void beforeRenameFile(BeforeRenameFileEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeRenameFolder(com.evtenia.dpa.services.events.BeforeRenameFolderEvent)
	 */
	@Override
	public void beforeRenameFolder(BeforeRenameFolderEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeServiceStarted(com.evtenia.dpa.services.events.BeforeServiceStartedEvent)
	 */
	@Override
	public void beforeServiceStarted(BeforeServiceStartedEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeServiceStopped(com.evtenia.dpa.services.events.BeforeServiceStoppedEvent)
	 */
	@Override
	public void beforeServiceStopped(BeforeServiceStoppedEvent event) {
		processEvent( event);

	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#connect(com.evtenia.dpa.services.events.ConnectEvent)
	 */
	@Override
	public void connect(ConnectEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#connectionRejected(com.evtenia.dpa.services.events.ConnectionRejectedEvent)
	 */
	@Override
	public void connectionRejected(ConnectionRejectedEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#disconnect(com.evtenia.dpa.services.events.DisconnectEvent)
	 */
	@Override
	public void disconnect(DisconnectEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#logout(com.evtenia.dpa.services.events.AfterLogoutEvent)
	 */
	@Override
	public void logout(AfterLogoutEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#notLoggedIn(com.evtenia.dpa.services.events.NotLoggedInEvent)
	 */
	@Override
	public void notLoggedIn(NotLoggedInEvent event) {
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS2MessageReceive(com.evtenia.dpa.services.events.AfterAS2UploadEvent)
	 */
	@Override
	public void afterAS2MessageReceive(AfterAS2UploadEvent event) {	
		// AS2 events go through the same lookup. The event's type code, not this method, decides
		// which stored triggers apply.
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS2MDNReceived(com.evtenia.dpa.services.events.AfterAS2MDNReceivedEvent)
	 */
	@Override
	public void afterAS2MDNReceived(AfterAS2MDNReceivedEvent event) {	
		processEvent( event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#beforeRegistration(com.evtenia.dpa.services.events.BeforeRegistrationEvent)
	 */
	@Override
	public void beforeRegistration(BeforeRegistrationEvent event) {
		processEvent( event);		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAttachmentAdd(com.evtenia.dpa.services.events.packages.AfterAttachmentAddEvent)
	 */
	@Override
	public void afterAttachmentAdd(AfterAttachmentAddEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPackageCreate(com.evtenia.dpa.services.events.packages.AfterPackageCreateEvent)
	 */
	@Override
	public void afterPackageCreate(AfterPackageCreateEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPackageRead(com.evtenia.dpa.services.events.packages.AfterPackageReadEvent)
	 */
	@Override
	public void afterPackageRead(AfterPackageReadEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAttachmentDownload(com.evtenia.dpa.services.events.packages.AfterAttachmentDownloadEvent)
	 */
	@Override
	public void afterAttachmentDownload(AfterAttachmentDownloadEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterRecipientEmail(com.evtenia.dpa.services.events.packages.AfterRecipientEmailEvent)
	 */
	@Override
	public void afterRecipientEmail(AfterRecipientEmailEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPackageRevoke(com.evtenia.dpa.services.events.packages.AfterPackageRevokeEvent)
	 */
	@Override
	public void afterPackageRevoke(AfterPackageRevokeEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPackageDelete(com.evtenia.dpa.services.events.packages.AfterPackageDeleteEvent)
	 */
	@Override
	public void afterPackageDelete(AfterPackageDeleteEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAttachmentDelete(com.evtenia.dpa.services.events.packages.AfterAttachmentDeleteEvent)
	 */
	@Override
	public void afterAttachmentDelete(AfterAttachmentDeleteEvent event) {
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPackageSubmit(com.evtenia.dpa.services.events.packages.AfterPackageSubmitEvent)
	 */
	@Override
	public void afterPackageSubmit(AfterPackageSubmitEvent event) {
		
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterInboxRemovalEvent(com.evtenia.dpa.services.events.packages.AfterInboxRemovalEvent)
	 */
	@Override
	public void afterInboxRemovalEvent(AfterInboxRemovalEvent event) {
		
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterInvitationEvent(com.evtenia.dpa.services.events.AfterInvitationEvent)
	 */
	@Override
	public void afterInvitationEvent(AfterInvitationEvent event) {
		// Routed to the same after-the-fact path as the file and login events.
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterShareEvent(com.evtenia.dpa.services.events.AfterShareEvent)
	 */
	@Override
	public void afterShareEvent(AfterShareEvent event) {
		
		
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#uploadFormFileSuccessful(com.evtenia.dpa.services.events.secureforms.UploadFormFileSuccessfulEvent)
	 */
	@Override
	public void uploadFormFileSuccessful(UploadFormFileSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#uploadFormFileFailed(com.evtenia.dpa.services.events.secureforms.UploadFormFileFailedEvent)
	 */
	@Override
	public void uploadFormFileFailed(UploadFormFileFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#deleteFormFileSuccessful(com.evtenia.dpa.services.events.secureforms.DeleteFormFileSuccessfulEvent)
	 */
	@Override
	public void deleteFormFileSuccessful(DeleteFormFileSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#deleteFormFileFailed(com.evtenia.dpa.services.events.secureforms.DeleteFormFileFailedEvent)
	 */
	@Override
	public void deleteFormFileFailed(DeleteFormFileFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#submitFormSuccessful(com.evtenia.dpa.services.events.secureforms.SubmitFormSuccessfulEvent)
	 */
	@Override
	public void submitFormSuccessful(SubmitFormSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#submitFormFailed(com.evtenia.dpa.services.events.secureforms.SubmitFormFailedEvent)
	 */
	@Override
	public void submitFormFailed(SubmitFormFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#createFormSuccessful(com.evtenia.dpa.services.events.secureforms.CreateFormSuccessfulEvent)
	 */
	@Override
	public void createFormSuccessful(CreateFormSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#createFormFailed(com.evtenia.dpa.services.events.secureforms.CreateFormFailedEvent)
	 */
	@Override
	public void createFormFailed(CreateFormFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#downloadFormFileSuccessful(com.evtenia.dpa.services.events.secureforms.DownloadFormFileSuccessfulEvent)
	 */
	@Override
	public void downloadFormFileSuccessful(DownloadFormFileSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#downloadFormFileFailed(com.evtenia.dpa.services.events.secureforms.DownloadFormFileFailedEvent)
	 */
	@Override
	public void downloadFormFileFailed(DownloadFormFileFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#deleteFormSuccessful(com.evtenia.dpa.services.events.secureforms.DeleteFormSuccessfulEvent)
	 */
	@Override
	public void deleteFormSuccessful(DeleteFormSuccessfulEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#deleteFormFailed(com.evtenia.dpa.services.events.secureforms.DeleteFormFailedEvent)
	 */
	@Override
	public void deleteFormFailed(DeleteFormFailedEvent event) {
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS4Push(com.evtenia.ga.core.auditlog.as4.event.AfterAS4PushEvent)
	 */
	@Override
	public void afterAS4Push(AfterAS4PushEvent event) {
		// The AS4 and PeSIT audit-log events come from another package, yet processEvent accepts
		// them as BaseEvent. That means they carry a type code and a domain id like every other
		// event handled here.
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS4Pull(com.evtenia.ga.core.auditlog.as4.event.AfterAS4PullEvent)
	 */
	@Override
	public void afterAS4Pull(AfterAS4PullEvent event) {
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS4Receipt(com.evtenia.ga.core.auditlog.as4.event.AfterAS4ReceiptEvent)
	 */
	@Override
	public void afterAS4Receipt(AfterAS4ReceiptEvent event) {
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterAS4Error(com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent)
	 */
	@Override
	public void afterAS4Error(AS4ErrorEvent event) {
		// Error events from AS4 also only trigger actions. Their outcome is never reported back to
		// the sender.
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPesitSend(com.evtenia.ga.core.auditlog.pesit.event.AfterPesitSendEvent)
	 */
	@Override
	public void afterPesitSend(AfterPesitSendEvent event) {
		processEvent(event);
	}

	/** ----------------------------------------------------------------------------------
	 * @see com.evtenia.dpa.services.listeners.ServiceEventListener#afterPesitReceive(com.evtenia.ga.core.auditlog.pesit.event.AfterPesitReceiveEvent)
	 */
	@Override
	public void afterPesitReceive(AfterPesitReceiveEvent event) {
		processEvent(event);
	}
	
	/**
	 * Looks up and runs matching triggers without telling the caller the outcome. One try block
	 * surrounds the whole loop, so an exception from one trigger skips every trigger after it for
	 * this event. Every Throwable is caught, Errors included, so nothing thrown here reaches the
	 * service that fired the event.
	 */
	private void processEvent(BaseEvent event) {
		
		// The preference is read on every event rather than cached in this class. When triggers
		// are off, no trigger list is loaded and nothing is logged.
		if (TriggerPreferences.getCurrentPreferences().isTriggersEnabled()) {
			try {
				// The database is queried for each event. The order of the returned list is the
				// order in which triggers are tried.
				List<TriggerVO> li = RDBMSDAOFactory.getInstance().getTriggerDAO().getActiveTriggers(event.getTypeCode(), event.getDomainId());
				// A null or empty list means no trigger applies, and the method ends quietly.
				if (li != null && !li.isEmpty()) {
					for (TriggerVO vo: li) {
						// A new Trigger is built from the stored value object each time. No
						// evaluated trigger is kept between events.
						Trigger trigger = new Trigger(vo);
						// Only triggers whose evaluate returns true for this event are executed.
						// The rest are skipped and the loop moves on.
						if (trigger.evaluate(event)) {
							trigger.execute(event);
							// The stop flag is checked only after a matched trigger has executed,
							// so a non-matching trigger with the flag set does not end the loop.
							// Example: with A (stop flag, no match), B (match, no stop flag) and C
							// (match), A is skipped and both B and C execute.
							if (trigger.getTriggerVO().isStopProcessing())
								break;
						}
					}
				}
			}
			catch(EvaluationException dae) {
				// The evaluation error is logged with its stack trace and swallowed. Any triggers
				// still left in the list are not tried for this event.
				LOGGER.error(dae.getMessage(), dae);
			}
			catch(DAOException dae) {
				// A DAOException, whether from loading the list or raised inside the loop, is
				// logged in the same way and also ends processing of this event.
				LOGGER.error(dae.getMessage(), dae);
			}
			catch(Throwable t) {
				// Catches everything else, including Errors from trigger actions, so no failure
				// propagates out of the listener callback.
				LOGGER.error(t.getMessage(), t);
			}
		}
	}
	
	/**
	 * Runs triggers for an event whose outcome the caller needs before going on, and returns
	 * whether the event is denied. The first matched trigger whose job defines TriggerEventDenied
	 * decides the verdict, and TriggerEventDeniedReason supplies the text. A failing execution
	 * always counts as a denial.
	 */
	public BeforeTriggerResponse processBeforeEvent(BaseEvent event) {
		// With triggers switched off, the default response at the end is returned at once, without
		// any database read.
		if (TriggerPreferences.getCurrentPreferences().isTriggersEnabled()) {
			try {
				// Same lookup as processEvent: the active triggers for the event's type code and
				// domain, tried in list order.
				List<TriggerVO> li = RDBMSDAOFactory.getInstance().getTriggerDAO().getActiveTriggers(event.getTypeCode(), event.getDomainId());
				if (li != null && !li.isEmpty()) {
					// def holds the denial flag read from an executed job. stop holds the
					// stop-processing flag of the most recently matched trigger.
					boolean def=false;
					boolean stop = false;
					// Every matched trigger either returns from the method or, when its job lacks
					// TriggerEventDenied, continues. So the check at the loop head ends the loop
					// only in that continue case with stop set, and def is false whenever the
					// check is reached.
					for (TriggerVO vo: li) {
						// a matched trigger marked "stop processing" ends the evaluation of further triggers
						if (stop || def)
							break;
						Trigger trigger = new Trigger(vo);
						if (trigger.evaluate(event)) {
							// job stays null only if execute throws, and that path returns before
							// job is used.
							Job job = null;
							// Read before execution, so the flag is already known if the job later
							// turns out to have no TriggerEventDenied variable and the loop
							// continues.
							stop = trigger.getTriggerVO().isStopProcessing();
							try {
								// The cast requires execute to return a Job. Any other return type
								// raises a ClassCastException inside this try, and the catch below
								// turns it into a denial.
								job = (Job)trigger.execute(event);
							}
							catch(Throwable t) {
								// indexOfThrowable walks the cause chain and matches
								// JobFailedException by exact class, not by subclass. It returns
								// -1 when no match is in the chain. Example: a RuntimeException
								// wrapping a JobFailedException gives idx 1.
								int idx = ExceptionUtils.indexOfThrowable(t, JobFailedException.class);
								if (idx>=0) {
									// getThrowableList returns the same chain in the same order,
									// starting with t at index 0, so list.get(idx) is exactly the
									// JobFailedException found above.
									List<Throwable> list = ExceptionUtils.getThrowableList(t);
									
									JobFailedException jfe = (JobFailedException)list.get(idx);
									
									// A failed job denies the event. The first argument is the
									// same denial flag that the normal return passes as def. The
									// response carries the job's failure message and job number so
									// the caller can point to the job that failed.
									return new BeforeTriggerResponse (true,
										jfe.getMessage(),
										jfe.getJobNumber(), trigger.getTriggerVO().getId());
								}
								
								// Any other execution failure also denies the event. The job
								// number is 0 because no job number is known, and the message is
								// whatever the throwable carries.
								return new BeforeTriggerResponse(true, t.getMessage(), 0L, trigger.getTriggerVO().getId());
							}
							
							try {
								// The executed job's project must hold a Boolean under
								// TriggerEventDenied. The cast unboxes it, so a value of another
								// type, or null, throws here. Such an exception is not among the
								// two exception types this method catches.
								def = (Boolean)job.getProject().getVariableByName("TriggerEventDenied").getValue();
							}
							catch(VariableNotFoundException vnfe) {
								// A job without the variable makes no decision, so the next
								// trigger gets its turn. If this trigger had stop-processing set,
								// the loop head ends the loop instead and the default response is
								// returned.
								continue;
							}
							
							// Stays null when the event is allowed.
							String reason =null;
							if (def) {
								try {
									// Whatever the job stored as the reason is turned into text
									// for the response.
									reason = String.valueOf(job.getProject().getVariableByName("TriggerEventDeniedReason").getValue());
								}
								catch(VariableNotFoundException vnfe) {
									// A denial without a reason variable still goes through,
									// carrying a generic system message looked up by key.
									reason=TriggerMessages.getSystemString("info.eventDenied.unknownReason");
								}
							}
							
							// Returned for the first matched trigger whose job sets
							// TriggerEventDenied, true or false alike. So a job that explicitly
							// allows the event also keeps later triggers from running. Example: a
							// job that sets the flag to false gives a response of (false, null,
							// its job number, the trigger id).
							return new BeforeTriggerResponse(def, reason, job.getJobNumber(), trigger.getTriggerVO().getId());
						}
						
						
					}
				}
			}
			catch(EvaluationException dae) {
				// Only this exception type and DAOException are caught in this method. After
				// logging, control falls through to the same default response as when no trigger
				// matches.
				LOGGER.error(dae.getMessage(), dae);
			}
			catch(DAOException dae) {
				// A database failure while loading the triggers is logged and likewise ends in the
				// default response.
				LOGGER.error(dae.getMessage(), dae);
			}
		}
		
		// Reached when triggers are off, the list is null or empty, no trigger matched, every
		// matched job lacked TriggerEventDenied, or one of the two caught exceptions was logged.
		return new BeforeTriggerResponse();
	}
	
}
