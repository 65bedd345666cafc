/*
 * Gives every callback of ServiceEventListener an empty body, so a listener can extend this class
 * and override only the events it needs instead of writing all 66 methods. No method here reads,
 * stores or changes its event, and the class has no fields, so a call that reaches a method that
 * is not overridden just returns. Because the class is abstract, it is used only through a
 * subclass, which may be anonymous. Each dispatched event goes either to the subclass override or
 * to one of these no-ops.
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

/**
 * The class has no abstract methods. Being abstract only stops direct instantiation, so `new
 * ServiceEventAdapter() { ... }` with just the needed overrides compiles. Being abstract also
 * means the compiler would not complain if a new interface method got no body here. Every concrete
 * subclass would then have to supply it, so add a matching empty method whenever
 * ServiceEventListener grows.
 */
public abstract class ServiceEventAdapter implements ServiceEventListener
{
	public void accountDisabled(AccountDisabledEvent event) 
	{		
	}

	public void afterAS2MDNReceived(AfterAS2MDNReceivedEvent event) 
	{		
	}

	public void afterAS2MessageReceive(AfterAS2UploadEvent event) 
	{		
	}

	public void afterChangePassword(AfterChangePasswordEvent event) 
	{		
	}

	public void afterChecksum(AfterChecksumEvent event) 
	{		
	}

	public void afterCreateFolder(AfterCreateFolderEvent event) 
	{		
	}

	public void afterDeleteFile(AfterDeleteFileEvent event) 
	{		
	}

	public void afterDeleteFolder(AfterDeleteFolderEvent event) 
	{		
	}

	public void afterDownload(AfterDownloadEvent event) 
	{		
	}

	public void afterForgotPasswordEvent(AfterForgotPasswordEvent event) 
	{		
	}

	public void afterLogin(AfterLoginEvent event) 
	{		
	}

	public void afterRenameFile(AfterRenameFileEvent event) 
	{
	}

	public void afterRenameFolder(AfterRenameFolderEvent event) 
	{
	}

	public void afterServiceStarted(AfterServiceStartedEvent event) 
	{
	}

	public void afterServiceStopped(AfterServiceStoppedEvent event) 
	{
	}

	public void afterUpload(AfterUploadEvent event) 
	{
	}

	/**
	 * The before-hooks are empty as well and neither inspect nor alter their event. Any effect a
	 * subclass wants on the pending operation has to come from its own override.
	 */
	public void beforeChangePassword(BeforeChangePasswordEvent event) 
	{
	}

	public void beforeCreateFolder(BeforeCreateFolderEvent event) 
	{
	}

	public void beforeDeleteFile(BeforeDeleteFileEvent event) 
	{
	}

	public void beforeDeleteFolder(BeforeDeleteFolderEvent event) 
	{		
	}

	public void beforeDownload(BeforeDownloadEvent event) 
	{		
	}

	public void beforeForgotPassword(BeforeForgotPasswordEvent event) 
	{		
	}

	public void beforeLogin(BeforeLoginEvent event) 
	{		
	}

	public void beforeRenameFile(BeforeRenameFileEvent event) 
	{		
	}

	public void beforeRenameFolder(BeforeRenameFolderEvent event) 
	{		
	}

	public void beforeServiceStarted(BeforeServiceStartedEvent event) 
	{		
	}

	public void beforeServiceStopped(BeforeServiceStoppedEvent event) 
	{		
	}

	public void beforeUpload(BeforeUploadEvent event) 
	{		
	}

	/**
	 * The connection hooks contain only blank lines and behave exactly like the other empty
	 * methods.
	 */
	public void connect(ConnectEvent event) 
	{
		
	}

	public void connectionRejected(ConnectionRejectedEvent event) 
	{
		
	}

	public void disconnect(DisconnectEvent event) 
	{
		
	}

	public void ipAddressBlacklisted(IPAddressBlacklistedEvent event) 
	{		
	}

	/**
	 * This method is named logout but takes AfterLogoutEvent. An override must match this name and
	 * parameter type exactly, or it becomes an overload that is never called through the
	 * interface.
	 */
	public void logout(AfterLogoutEvent event) 
	{		
	}

	public void notLoggedIn(NotLoggedInEvent event) 
	{		
	}

	@Override
	public void afterRegistrationEvent(AfterRegistrationEvent event)
	{		
	}

	@Override
	public void beforeRegistration(BeforeRegistrationEvent event)
	{		
	}
	
	/**
	 * The package hooks appear in a different order than in the interface. Order carries no
	 * meaning; only the names and parameter types must match.
	 */
	@Override
	public void afterAttachmentAdd(AfterAttachmentAddEvent event)
	{		
	}

	@Override
	public void afterAttachmentDelete(AfterAttachmentDeleteEvent event)
	{
		
	}

	@Override
	public void afterAttachmentDownload(AfterAttachmentDownloadEvent event)
	{
		
	}

	@Override
	public void afterPackageCreate(AfterPackageCreateEvent event)
	{
		
	}

	@Override
	public void afterPackageDelete(AfterPackageDeleteEvent event)
	{
		
	}

	@Override
	public void afterPackageRead(AfterPackageReadEvent event)
	{
		
	}

	@Override
	public void afterPackageRevoke(AfterPackageRevokeEvent event)
	{
		
	}

	@Override
	public void afterRecipientEmail(AfterRecipientEmailEvent event)
	{
		
	}

	@Override
	public void afterPackageSubmit(AfterPackageSubmitEvent event)
	{
		
	}

	@Override
	public void afterInboxRemovalEvent(AfterInboxRemovalEvent event)
	{
		
	}

	@Override
	public void afterInvitationEvent(AfterInvitationEvent event)
	{
		
	}

	@Override
	public void afterShareEvent(AfterShareEvent event)
	{
		
	}

	/**
	 * Secure-form callbacks come in success and failure pairs. Overriding only the successful
	 * method of a pair leaves the failure case going to its empty body here.
	 */
	@Override
	public void uploadFormFileSuccessful(UploadFormFileSuccessfulEvent event)
	{
	}

	@Override
	public void uploadFormFileFailed(UploadFormFileFailedEvent event)
	{
	}

	@Override
	public void deleteFormFileSuccessful(DeleteFormFileSuccessfulEvent event)
	{
		
	}

	@Override
	public void deleteFormFileFailed(DeleteFormFileFailedEvent event)
	{
		
	}

	@Override
	public void submitFormSuccessful(SubmitFormSuccessfulEvent event)
	{
		
	}

	@Override
	public void submitFormFailed(SubmitFormFailedEvent event)
	{
		
	}

	@Override
	public void createFormSuccessful(CreateFormSuccessfulEvent event)
	{
		
	}

	@Override
	public void createFormFailed(CreateFormFailedEvent event)
	{
		
	}

	@Override
	public void downloadFormFileSuccessful(DownloadFormFileSuccessfulEvent event)
	{
		
	}

	@Override
	public void downloadFormFileFailed(DownloadFormFileFailedEvent event)
	{
		
	}

	@Override
	public void deleteFormSuccessful(DeleteFormSuccessfulEvent event)
	{
		
	}

	@Override
	public void deleteFormFailed(DeleteFormFailedEvent event)
	{
		
	}

	/**
	 * AS4 and PeSIT events come from the core auditlog packages rather than the services events
	 * packages, but they are handled the same way. afterAS4Error takes AS4ErrorEvent, whose type
	 * name has no After prefix.
	 */
	@Override
	public void afterAS4Push(AfterAS4PushEvent event)
	{
	}

	@Override
	public void afterAS4Pull(AfterAS4PullEvent event)
	{
	}

	@Override
	public void afterAS4Receipt(AfterAS4ReceiptEvent event)
	{
	}

	@Override
	public void afterAS4Error(AS4ErrorEvent event)
	{
	}

	@Override
	public void afterPesitSend(AfterPesitSendEvent event)
	{
	}

	/**
	 * This is the last of the 66 empty bodies. When the interface gains a method, add its no-op
	 * here too so existing subclasses keep compiling.
	 */
	@Override
	public void afterPesitReceive(AfterPesitReceiveEvent event)
	{
	}
}
