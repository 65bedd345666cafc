/*
 * Declares the callbacks through which server activity reaches listeners. These cover hooks before
 * file, account and service operations, notices after them, connection and session events, AS2,
 * AS4 and PeSIT transfers, package actions and secure-form results. Each call hands an
 * implementation one typed event object. All 66 methods return void, so the dispatcher gets
 * nothing back from a call. There are no default methods, so a direct implementation must define
 * every one, which is what ServiceEventAdapter does with empty bodies.
 */
package com.evtenia.dpa.services.listeners;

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
import com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PullEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PushEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4ReceiptEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitReceiveEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitSendEvent;

import java.util.EventListener;

/**
 * Extends java.util.EventListener, a marker interface with no methods, so the whole contract is
 * the list below. Adding a method here breaks every implementation that does not extend
 * ServiceEventAdapter until it gets a body.
 */
public interface ServiceEventListener extends EventListener
{
	/**
	 * These are thirteen before-hooks, and each has an after counterpart further down. The
	 * counterparts for forgot-password and registration are named afterForgotPasswordEvent and
	 * afterRegistrationEvent. Nothing in this interface links a before call to its after call, so
	 * a listener that needs both sides must correlate them itself.
	 */
	void beforeUpload(BeforeUploadEvent event);
	void beforeDownload(BeforeDownloadEvent event);
	void beforeDeleteFile(BeforeDeleteFileEvent event);
	void beforeDeleteFolder(BeforeDeleteFolderEvent event);
	void beforeRenameFile(BeforeRenameFileEvent event);
	void beforeRenameFolder(BeforeRenameFolderEvent event);
	void beforeCreateFolder(BeforeCreateFolderEvent event);
	void beforeLogin(BeforeLoginEvent event);
	void beforeChangePassword(BeforeChangePasswordEvent event);
	void beforeForgotPassword(BeforeForgotPasswordEvent event);
	void beforeServiceStarted(BeforeServiceStartedEvent event);
	void beforeServiceStopped(BeforeServiceStoppedEvent event);
	void beforeRegistration(BeforeRegistrationEvent event);
	
	/**
	 * These are after-notices for file, checksum and account actions plus connection state.
	 * afterChecksum, accountDisabled, ipAddressBlacklisted, logout, connect, disconnect,
	 * connectionRejected and notLoggedIn have no before counterpart.
	 */
	void afterUpload(AfterUploadEvent event);
	void afterDownload(AfterDownloadEvent event);
	void afterDeleteFile(AfterDeleteFileEvent event);
	void afterDeleteFolder(AfterDeleteFolderEvent event);
	void afterRenameFile(AfterRenameFileEvent event);
	void afterRenameFolder(AfterRenameFolderEvent event);
	void afterCreateFolder(AfterCreateFolderEvent event);
	void afterChecksum(AfterChecksumEvent event);
	void afterLogin(AfterLoginEvent event);
	void afterChangePassword(AfterChangePasswordEvent event);
	/**
	 * This name ends in Event while its before counterpart, beforeForgotPassword, does not, so
	 * implementations must copy the name exactly.
	 */
	void afterForgotPasswordEvent(AfterForgotPasswordEvent event);
	void accountDisabled(AccountDisabledEvent event);
	void ipAddressBlacklisted(IPAddressBlacklistedEvent event);
	/**
	 * The method name is logout but the parameter type is AfterLogoutEvent, so an implementation
	 * must use this exact pair.
	 */
	void logout(AfterLogoutEvent event);
	void connect(ConnectEvent event);
	void disconnect(DisconnectEvent event);
	void connectionRejected(ConnectionRejectedEvent event);
	void notLoggedIn(NotLoggedInEvent event);
	
	/**
	 * These are the after side of the service start and stop hooks declared among the before-hooks
	 * above.
	 */
	void afterServiceStarted(AfterServiceStartedEvent event);
	void afterServiceStopped(AfterServiceStoppedEvent event);
	
	/**
	 * The AS2 receive callback is named afterAS2MessageReceive but takes AfterAS2UploadEvent, so
	 * search by the event type when tracing where it is fired.
	 */
	void afterAS2MessageReceive(AfterAS2UploadEvent event);
	void afterAS2MDNReceived(AfterAS2MDNReceivedEvent event);
	
	void afterRegistrationEvent(AfterRegistrationEvent event);
	
	/**
	 * These are twelve package and sharing callbacks, all after-only. afterInvitationEvent and
	 * afterShareEvent take types from the main events package; the rest come from events.packages.
	 */
	void afterAttachmentAdd(AfterAttachmentAddEvent event);
	void afterPackageCreate(AfterPackageCreateEvent event);
	void afterPackageRead(AfterPackageReadEvent event);
	void afterAttachmentDownload(AfterAttachmentDownloadEvent event);
	void afterRecipientEmail(AfterRecipientEmailEvent event);
	void afterPackageRevoke(AfterPackageRevokeEvent event);
	void afterPackageDelete(AfterPackageDeleteEvent event);
	void afterAttachmentDelete(AfterAttachmentDeleteEvent event);
	void afterPackageSubmit(AfterPackageSubmitEvent event);
	void afterInvitationEvent(AfterInvitationEvent event);
	void afterInboxRemovalEvent(AfterInboxRemovalEvent event);
	void afterShareEvent(AfterShareEvent event);
	
	/**
	 * Secure-form results come as one success and one failure method for each of six operations:
	 * upload file, delete file, submit, create, download file and delete form. A listener tracking
	 * outcomes needs both methods of each pair.
	 */
	void uploadFormFileSuccessful(UploadFormFileSuccessfulEvent event);
	void uploadFormFileFailed(UploadFormFileFailedEvent event);
	void deleteFormFileSuccessful(DeleteFormFileSuccessfulEvent event);
	void deleteFormFileFailed(DeleteFormFileFailedEvent event);
	void submitFormSuccessful(SubmitFormSuccessfulEvent event);
	void submitFormFailed(SubmitFormFailedEvent event);
	void createFormSuccessful(CreateFormSuccessfulEvent event);
	void createFormFailed(CreateFormFailedEvent event);
	void downloadFormFileSuccessful(DownloadFormFileSuccessfulEvent event);
	void downloadFormFileFailed(DownloadFormFileFailedEvent event);
	void deleteFormSuccessful(DeleteFormSuccessfulEvent event);
	void deleteFormFailed(DeleteFormFailedEvent event);
	
	/**
	 * AS4 callbacks take event types from the core auditlog as4 package. afterAS4Error's parameter
	 * is AS4ErrorEvent, without an After prefix.
	 */
	void afterAS4Push(AfterAS4PushEvent event);		
	void afterAS4Pull(AfterAS4PullEvent event);		
	void afterAS4Receipt(AfterAS4ReceiptEvent event);		
	void afterAS4Error(AS4ErrorEvent event);	
	
	/**
	 * PeSIT send and receive notices also take their types from the core auditlog package, and
	 * like every method here they return nothing to the caller.
	 */
	void afterPesitSend(AfterPesitSendEvent event);
	void afterPesitReceive(AfterPesitReceiveEvent event);
}
