/*
 * Turns service events from the file-transfer servers into audit-log records and, optionally,
 * syslog messages. Each listener callback hands its event to logAfterEvent, or to logBeforeEvent
 * for before events. logAfterEvent drops the event if an enabled audit filter accepts it.
 * Otherwise it picks a record type and a store from the class of the event's source, fills the
 * record through updateAuditLogVO and the protocol helpers, and inserts it. It then reads the
 * current syslog preferences and forwards the event at a level that matches its severity code. One
 * lazily created instance holds the DAOs; GoFast, AS4 and PeSIT records are saved through static
 * APIs instead.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPAuditLogDAO;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.dpa.dao.GFTPSAuditLogDAO;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.GSFTPAuditLogDAO;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.ghttps.as.ASPartData;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.j2ee.forms.admin.AuditLogEventFilterPreferences;
import com.evtenia.dpa.logging.SysLoggerAPI;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.AfterAS2MDNReceivedEvent;
import com.evtenia.dpa.services.events.AfterAS2UploadEvent;
import com.evtenia.dpa.services.events.AfterChangePasswordEvent;
import com.evtenia.dpa.services.events.AfterChecksumEvent;
import com.evtenia.dpa.services.events.AfterCreateFolderEvent;
import com.evtenia.dpa.services.events.AfterDeleteFileEvent;
import com.evtenia.dpa.services.events.AfterDeleteFolderEvent;
import com.evtenia.dpa.services.events.AfterDownloadEvent;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.services.events.AfterFileEvent;
import com.evtenia.dpa.services.events.AfterForgotPasswordEvent;
import com.evtenia.dpa.services.events.AfterInvitationEvent;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.events.AfterLogoutEvent;
import com.evtenia.dpa.services.events.AfterRegistrationEvent;
import com.evtenia.dpa.services.events.AfterRenameEvent;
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
import com.evtenia.dpa.services.events.BeforeEvent;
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
import com.evtenia.dpa.services.events.packages.AfterPackageEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageFileEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageReadEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageRecipientEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageRevokeEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageSubmitEvent;
import com.evtenia.dpa.services.events.packages.AfterRecipientEmailEvent;
import com.evtenia.dpa.services.events.secureforms.AfterFormFileEvent;
import com.evtenia.dpa.services.events.secureforms.AfterSecureFormEvent;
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
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.ga.core.as4.PullMessage;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4Event;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PullEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PushEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4ReceiptEvent;
import com.evtenia.ga.core.auditlog.eventfilter.AuditLogEventFilterAPI;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitReceiveEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitSendEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitConnectFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitLoginFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitLoginSuccessfulEvent;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.pesit.impl.TransferContextImpl;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.evtenia.ga.ui.admin.webusers.AS4ReceiptType;
import com.evtenia.ga.ws.as4.AS4Service;
import com.otonet_lab.interfaces.enums.CompressionType;
import com.otonet_lab.interfaces.enums.DataEncoding;
import com.otonet_lab.interfaces.enums.FileStructure;
import com.otonet_lab.interfaces.enums.RecordFormat;
import com.otonet_lab.interfaces.enums.StorageUnit;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Header;

import org.apache.log4j.Level;

public class AuditLogger implements ServiceEventListener {
	/**
	 * DAOs for the FTP, FTPS, HTTPS, SFTP and AS2 audit tables, one per source type handled in
	 * logAfterEvent. They are set once in the constructor and shared by every event the singleton
	 * logs.
	 */
	private GFTPAuditLogDAO ftpdao = null;
	private GFTPSAuditLogDAO ftpsdao = null;
	private GHTTPSAuditLogDAO httpsdao = null;
	private GSFTPAuditLogDAO sftpdao = null;
	private AS2AuditLogDAO as2dao = null;
	/**
	 * The lazily created singleton. Reads and writes of it go through the synchronized
	 * getInstance.
	 */
	private static AuditLogger instance = null;

	/**
	 * Asks the RDBMS factory for each DAO up front. logAfterEvent inserts through these fields and
	 * never checks them for null, so all five must be set here.
	 */
	private AuditLogger() {
		ftpdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGFTPAuditLogDAO();
		ftpsdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGFTPSAuditLogDAO();
		httpsdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
		sftpdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGSFTPAuditLogDAO();
		as2dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getAS2AuditLogDAO();
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and end up
	 * logging through different DAO sets.
	 */
	public static synchronized AuditLogger getInstance() {
		if(instance == null) {
			instance = new AuditLogger();
		}

		return instance;
	}

	/**
	 * Each listener callback below only forwards its event to one of the two log methods. Which
	 * record is written is decided later from the event's source and class, not from the callback
	 * that was called.
	 */
	public void afterDownload(AfterDownloadEvent afterDownloadEvent) {
		logAfterEvent(afterDownloadEvent);
	}

	public void afterUpload(AfterUploadEvent afterUploadEvent) {
		logAfterEvent(afterUploadEvent);
	}

	public void beforeDownload(BeforeDownloadEvent beforeDownloadEvent) {
		logBeforeEvent(beforeDownloadEvent);
	}

	public void beforeUpload(BeforeUploadEvent beforeUploadEvent) {
		logBeforeEvent(beforeUploadEvent);
	}

	public void afterDeleteFile(AfterDeleteFileEvent afterDeleteFileEvent) {
		logAfterEvent(afterDeleteFileEvent);
	}

	public void accountDisabled(AccountDisabledEvent accountDisabledEvent) {
		logAfterEvent(accountDisabledEvent);
	}

	public void ipAddressBlacklisted(IPAddressBlacklistedEvent ipAddressBlacklistedEvent) {
		logAfterEvent(ipAddressBlacklistedEvent);
	}

	public void afterCreateFolder(AfterCreateFolderEvent afterCreateFolderEvent) {
		logAfterEvent(afterCreateFolderEvent);
	}

	public void afterDeleteFolder(AfterDeleteFolderEvent afterDeleteFolderEvent) {
		logAfterEvent(afterDeleteFolderEvent);
	}

	public void afterForgotPasswordEvent(AfterForgotPasswordEvent afterForgotPasswordEvent) {
		logAfterEvent(afterForgotPasswordEvent);
	}

	public void afterLogin(AfterLoginEvent afterLoginEvent) {
		logAfterEvent(afterLoginEvent);
	}

	public void afterChangePassword(AfterChangePasswordEvent afterChangePasswordEvent) {
		logAfterEvent(afterChangePasswordEvent);
	}

	public void afterRenameFile(AfterRenameFileEvent afterRenameFileEvent) {
		logAfterEvent(afterRenameFileEvent);
	}

	public void afterRenameFolder(AfterRenameFolderEvent afterRenameFolderEvent) {
		logAfterEvent(afterRenameFolderEvent);
	}

	public void afterChecksum(AfterChecksumEvent afterChecksumEvent) {
		logAfterEvent(afterChecksumEvent);
	}

	public void afterServiceStarted(AfterServiceStartedEvent afterServiceStartedEvent) {
	}

	public void afterServiceStopped(AfterServiceStoppedEvent afterServiceStoppedEvent) {
	}

	public void afterRegistrationEvent(AfterRegistrationEvent afterRegistrationEvent) {
		logAfterEvent(afterRegistrationEvent);
	}

	public void beforeCreateFolder(BeforeCreateFolderEvent beforeCreateFolderEvent) {
		logBeforeEvent(beforeCreateFolderEvent);
	}

	public void beforeDeleteFile(BeforeDeleteFileEvent beforeDeleteFileEvent) {
		logBeforeEvent(beforeDeleteFileEvent);
	}

	public void beforeDeleteFolder(BeforeDeleteFolderEvent beforeDeleteFolderEvent) {
		logBeforeEvent(beforeDeleteFolderEvent);
	}

	public void beforeLogin(BeforeLoginEvent beforeLoginEvent) {
		logBeforeEvent(beforeLoginEvent);
	}

	public void beforeChangePassword(BeforeChangePasswordEvent beforeChangePasswordEvent) {
		logBeforeEvent(beforeChangePasswordEvent);
	}

	public void beforeForgotPassword(BeforeForgotPasswordEvent beforeForgotPasswordEvent) {
		logBeforeEvent(beforeForgotPasswordEvent);
	}

	public void beforeRenameFile(BeforeRenameFileEvent beforeRenameFileEvent) {
		logBeforeEvent(beforeRenameFileEvent);
	}

	public void beforeRenameFolder(BeforeRenameFolderEvent beforeRenameFolderEvent) {
		logBeforeEvent(beforeRenameFolderEvent);
	}

	public void beforeServiceStarted(BeforeServiceStartedEvent beforeServiceStartedEvent) {
		logBeforeEvent(beforeServiceStartedEvent);
	}

	public void beforeServiceStopped(BeforeServiceStoppedEvent beforeServiceStoppedEvent) {
		logBeforeEvent(beforeServiceStoppedEvent);
	}

	public void connect(ConnectEvent connectEvent) {
		logAfterEvent(connectEvent);
	}

	public void connectionRejected(ConnectionRejectedEvent connectionRejectedEvent) {
		logAfterEvent(connectionRejectedEvent);
	}

	public void disconnect(DisconnectEvent disconnectEvent) {
		logAfterEvent(disconnectEvent);
	}

	public void logout(AfterLogoutEvent afterLogoutEvent) {
		logAfterEvent(afterLogoutEvent);
	}

	public void notLoggedIn(NotLoggedInEvent notLoggedInEvent) {
		logAfterEvent(notLoggedInEvent);
	}

	/**
	 * AS2 upload and MDN events reach getAS2LogVO only when their source is an AS2Service. That
	 * method checks the event class to choose which AS2 fields to copy.
	 */
	public void afterAS2MessageReceive(AfterAS2UploadEvent afterAS2UploadEvent) {
		logAfterEvent(afterAS2UploadEvent);
	}

	public void afterAS2MDNReceived(AfterAS2MDNReceivedEvent afterAS2MDNReceivedEvent) {
		logAfterEvent(afterAS2MDNReceivedEvent);
	}

	public void beforeRegistration(BeforeRegistrationEvent beforeRegistrationEvent) {
		logBeforeEvent(beforeRegistrationEvent);
	}

	private void logBeforeEvent(BeforeEvent event) {
	}

	/**
	 * Package events on an HTTPS source also get their package id and recipient fields filled in
	 * by updateGHTTPSAuditLogVO.
	 */
	public void afterAttachmentAdd(AfterAttachmentAddEvent afterAttachmentAddEvent) {
		logAfterEvent(afterAttachmentAddEvent);
	}

	public void afterPackageCreate(AfterPackageCreateEvent afterPackageCreateEvent) {
		logAfterEvent(afterPackageCreateEvent);
	}

	public void afterPackageRead(AfterPackageReadEvent afterPackageReadEvent) {
		logAfterEvent(afterPackageReadEvent);
	}

	public void afterAttachmentDownload(AfterAttachmentDownloadEvent afterAttachmentDownloadEvent) {
		logAfterEvent(afterAttachmentDownloadEvent);
	}

	public void afterRecipientEmail(AfterRecipientEmailEvent afterRecipientEmailEvent) {
		logAfterEvent(afterRecipientEmailEvent);
	}

	public void afterPackageRevoke(AfterPackageRevokeEvent afterPackageRevokeEvent) {
		logAfterEvent(afterPackageRevokeEvent);
	}

	public void afterPackageDelete(AfterPackageDeleteEvent afterPackageDeleteEvent) {
		logAfterEvent(afterPackageDeleteEvent);
	}

	public void afterAttachmentDelete(AfterAttachmentDeleteEvent afterAttachmentDeleteEvent) {
		logAfterEvent(afterAttachmentDeleteEvent);
	}

	public void afterPackageSubmit(AfterPackageSubmitEvent afterPackageSubmitEvent) {
		logAfterEvent(afterPackageSubmitEvent);
	}

	public void afterInvitationEvent(AfterInvitationEvent afterInvitationEvent) {
		logAfterEvent(afterInvitationEvent);
	}

	public void afterInboxRemovalEvent(AfterInboxRemovalEvent afterInboxRemovalEvent) {
		logAfterEvent(afterInboxRemovalEvent);
	}

	public void afterShareEvent(AfterShareEvent afterShareEvent) {
		logAfterEvent(afterShareEvent);
	}

	/**
	 * Secure-form events reuse the generic path. On an HTTPS source their payload id is added, and
	 * form-file events also carry a path and a size.
	 */
	public void uploadFormFileSuccessful(UploadFormFileSuccessfulEvent event) {

		logAfterEvent(event);
	}

	public void uploadFormFileFailed(UploadFormFileFailedEvent event) {
		logAfterEvent(event);
	}

	public void deleteFormFileSuccessful(DeleteFormFileSuccessfulEvent event) {
		logAfterEvent(event);
	}

	public void deleteFormFileFailed(DeleteFormFileFailedEvent event) {
		logAfterEvent(event);
	}

	public void submitFormSuccessful(SubmitFormSuccessfulEvent event) {
		logAfterEvent(event);
	}

	public void submitFormFailed(SubmitFormFailedEvent event) {
		logAfterEvent(event);
	}

	public void createFormSuccessful(CreateFormSuccessfulEvent event) {
		logAfterEvent(event);
	}

	public void createFormFailed(CreateFormFailedEvent event) {
		logAfterEvent(event);
	}

	public void downloadFormFileSuccessful(DownloadFormFileSuccessfulEvent event) {
		logAfterEvent(event);
	}

	public void downloadFormFileFailed(DownloadFormFileFailedEvent event) {
		logAfterEvent(event);
	}

	public void deleteFormSuccessful(DeleteFormSuccessfulEvent event) {
		logAfterEvent(event);
	}

	public void deleteFormFailed(DeleteFormFailedEvent event) {
		logAfterEvent(event);
	}

	/**
	 * AS4 events are built by getAS4LogVO when their source is an AS4Service. Any other after
	 * event from that source gets only the common fields.
	 */
	public void afterAS4Push(AfterAS4PushEvent pushEvent) {
		logAfterEvent(pushEvent);
	}

	public void afterAS4Pull(AfterAS4PullEvent pullEvent) {
		logAfterEvent(pullEvent);
	}

	public void afterAS4Receipt(AfterAS4ReceiptEvent receiptEvent) {
		logAfterEvent(receiptEvent);
	}

	public void afterAS4Error(AS4ErrorEvent errorEvent) {
		logAfterEvent(errorEvent);
	}

	/**
	 * PeSIT events from a GPesitService get the common fields plus the transfer details from
	 * updatePesitLogVO.
	 */
	public void afterPesitSend(AfterPesitSendEvent sendEvent) {
		logAfterEvent(sendEvent);
	}

	public void afterPesitReceive(AfterPesitReceiveEvent receiveEvent) {
		logAfterEvent(receiveEvent);
	}

	/**
	 * Writes at most one database record per event, then may send one syslog message. Filtering
	 * comes first: if any filter for the event's type code accepts the event, the method returns
	 * before both the insert and the syslog step. A source of none of the listed service classes
	 * writes no record, but the syslog step still runs. A DAOException from an insert is printed
	 * and swallowed, so a failed database write does not stop the syslog output.
	 */
	private void logAfterEvent(AfterEvent event) {

		// Filters are looked up by the event's type code only when the feature is switched on in
		// the current preferences. A null or empty filter list lets the event through.
		if(AuditLogEventFilterPreferences.getCurrentPreferences().isAuditLogEventFiltersEnabled()) {
			List<AuditLogFilter> filters = AuditLogEventFilterAPI.getFilters(event.getTypeCode());
			if(filters != null && !filters.isEmpty()) {
				for(AuditLogFilter filter : filters) {
					// The first accepting filter ends the method, so the order of the list matters
					// only for how many filters are asked.
					if(filter.accept(event)) {
						/*
						* Filter found for the event so do not log
						* */
						return;
					}
				}
			}
		}

		AuditLogVO vo = null;

		// The branches test the source with instanceof in a fixed order. A source object that is
		// an instance of more than one of these service classes is logged only by the first branch
		// that matches.
		Object source = event.getSource();
		if(source instanceof GFTPService) {
			vo = new GFTPAuditLogVO();

			// The common fields are filled before the cast and the insert. FTP, FTPS and SFTP
			// records get nothing beyond them.
			updateAuditLogVO(vo, event);
			try {
				ftpdao.insert((GFTPAuditLogVO) vo);
			} catch(DAOException e) {
				e.printStackTrace();
			}
		} else {
			if(source instanceof GFTPSService) {
				vo = new GFTPSAuditLogVO();

				updateAuditLogVO(vo, event);
				try {
					ftpsdao.insert((GFTPSAuditLogVO) vo);
				} catch(DAOException e) {
					e.printStackTrace();
				}
			} else {
				if(source instanceof GHTTPSService) {
					vo = new GHTTPSAuditLogVO();

					updateAuditLogVO(vo, event);
					// Runs after updateAuditLogVO, so the HTTPS-only fields are added on top of
					// the common ones already set.
					updateGHTTPSAuditLogVO((GHTTPSAuditLogVO) vo, event);

					try {
						httpsdao.insert((GHTTPSAuditLogVO) vo);
					} catch(DAOException e) {
						e.printStackTrace();
					}
				} else {
					if(source instanceof GSFTPService) {
						vo = new GSFTPAuditLogVO();

						updateAuditLogVO(vo, event);
						try {
							sftpdao.insert((GSFTPAuditLogVO) vo);
						} catch(DAOException e) {
							e.printStackTrace();
						}
					} else {
						if(source instanceof AS2Service) {
							// AS2 records are built in one step by getAS2LogVO, which copies the
							// common fields itself rather than calling updateAuditLogVO.
							AS2AuditLogVO as2LogVO = getAS2LogVO(event);

							try {
								as2dao.insert(as2LogVO);
							} catch(DAOException e) {
								e.printStackTrace();
							}
						} else if(source instanceof GoFastService) {
							// GoFast records use the common fields only and are saved through the
							// static GoFastAuditLogAPI rather than a field DAO.
							GoFastAuditLogVO goFastAuditLogVO = new GoFastAuditLogVO();

							updateAuditLogVO(goFastAuditLogVO, event);
							try {
								GoFastAuditLogAPI.save(goFastAuditLogVO);
							} catch(DAOException e) {
								e.printStackTrace();
							}
						} else if(source instanceof AS4Service) {
							AS4AuditLogVO as4AuditLogVO;

							// An AS4 source can also raise after events that are not AS4 events.
							// Those take the generic fill and lack message ids, parties and files.
							if(event instanceof AfterAS4Event) {
								as4AuditLogVO = getAS4LogVO((AfterAS4Event)event);
							} else {
								as4AuditLogVO = new AS4AuditLogVO();
								updateAuditLogVO(as4AuditLogVO, event);
							}

							try {
								AS4AuditLogAPI.insert(as4AuditLogVO);
							} catch(DAOException e) {
								e.printStackTrace();
							}
						} else if(source instanceof GPesitService) {
							// The generic fill runs first so that updatePesitLogVO can replace
							// fields such as file path and size with values from the transfer
							// context.
							PesitAuditLogVO pesitAuditLogVO = new PesitAuditLogVO();

							updateAuditLogVO(pesitAuditLogVO, event);
							updatePesitLogVO(pesitAuditLogVO, event);

							try {
								AuditLogAPI.save(pesitAuditLogVO);
							} catch(DAOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// Syslog is read at each event, so a saved change takes effect at once. The level is parsed
		// only when syslog is enabled; while it is off the level stays OFF.
		SyslogPreferences syslogPreferences = SyslogPreferences.getCurrentPreferences();
		int syslogAuditLevel = syslogPreferences.isEnabled() ? Level.toLevel(syslogPreferences.getAuditSeverity()).toInt() : Level.OFF.toInt();
		// OFF has the highest log4j level value, so returning here is the same as failing every
		// comparison below, only earlier.
		if(syslogAuditLevel == Level.OFF.toInt()) return;
		// severity codes: E = error, W = warning, I = info
		switch(event.getSeverity()) {
			// Each case sends the event when the configured level is at or below the event's own
			// level. A severity character other than these three is never sent to syslog.
			case 'E': {
				if(syslogAuditLevel <= Level.ERROR.toInt())
					SysLoggerAPI.error(event);
				break;
			}
			case 'W': {
				if(syslogAuditLevel <= Level.WARN.toInt())
					SysLoggerAPI.warn(event);
				break;
			}
			case 'I': {
				if(syslogAuditLevel <= Level.INFO.toInt())
					SysLoggerAPI.info(event);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Copies the fields shared by all audit tables from the event into the record. The file blocks
	 * run in a fixed order, so an event that is an instance of more than one file-event type keeps
	 * the values of the last matching block. The user name and user id are left unset when there
	 * is no session.
	 */
	private static void updateAuditLogVO(AuditLogVO vo, AfterEvent event) {
		long startTimeInMillis = event.getStartTimeInMillis();

		vo.setEventId(event.getId());
		// The start and end times come from separate event values, so the record keeps both ends
		// of the operation rather than computing one from the other.
		vo.setStartTime(new Timestamp(startTimeInMillis));
		vo.setEndTime(new Timestamp(event.getTime()));
		vo.setSeverity(event.getSeverity());
		vo.setLocalIPAddress(event.getLocalAddress());
		vo.setLocalPort(event.getLocalPort());
		vo.setRemoteIPAddress(event.getRemoteAddress());
		vo.setRemotePort(event.getRemotePort());
		vo.setTrackingId(event.getTrackingId());

		if(event.getSession() != null) {
			vo.setUser(event.getSession().getUserName());
		}

		vo.setCommand(event.getCommandCode());
		vo.setEventType(event.getTypeCode());

		// Service file events give their virtual path. Package and form file events give only a
		// file name, which is stored in the same virtual-path column.
		if(event instanceof AfterFileEvent) {
			AfterFileEvent fileEvent = (AfterFileEvent) event;

			vo.setFilePath(fileEvent.getPhysicalPath());
			vo.setFileSize(fileEvent.getFileSize());
			vo.setVirtualPath(fileEvent.getVirtualPath());
		}

		if(event instanceof AfterPackageFileEvent) {
			AfterPackageFileEvent packageFileEvent = (AfterPackageFileEvent) event;

			vo.setFilePath(packageFileEvent.getPhysicalPath());
			vo.setFileSize(packageFileEvent.getFileSize());
			vo.setVirtualPath(packageFileEvent.getFileName());
		}

		if(event instanceof AfterFormFileEvent) {
			AfterFormFileEvent formFileEvent = (AfterFormFileEvent) event;

			vo.setFilePath(formFileEvent.getPhysicalPath());
			vo.setFileSize(formFileEvent.getFileSize());
			vo.setVirtualPath(formFileEvent.getFileName());
		}

		vo.setTimeTaken(event.getTimeTaken());

		String remarks = event.getRemarks();

		// Rename records never store a null remark: it becomes an empty string. When the rename
		// succeeded (INFO severity), the size set above is replaced by the size of the target
		// file.
		if(event instanceof AfterRenameEvent) {
			if(remarks == null) remarks = "";

			if(event.getSeverity() == Message.Severity.INFO.getCode())
				vo.setFileSize(((AfterRenameEvent) event).getToFileSize());
		}
		vo.setRemarks(remarks);
		vo.setSystemName(event.getSystemName());
		vo.setDomain(DomainAPI.getDomain(event.getDomainId()));
		// The user id needs both a session and a resolved user. A session whose user cannot be
		// found still records the user name from the session but no id.
		if(event.getSession() != null && event.getUser() != null)
			vo.setUserID(event.getUser().getId());
	}

	/**
	 * Adds the HTTPS-only columns from optional event interfaces. The checks are independent
	 * except for the package-recipient and attachment-download pair, so an event that is also an
	 * invitation has its recipient email replaced by the invitee.
	 */
	private static void updateGHTTPSAuditLogVO(GHTTPSAuditLogVO vo, AfterEvent event) {
		if(event instanceof AfterPackageEvent)
			vo.setPackageId(((AfterPackageEvent) event).getPackageId());
		if(event instanceof AfterSecureFormEvent)
			vo.setPayloadId(((AfterSecureFormEvent) event).getPayloadId());
		if(event instanceof AfterPackageRecipientEvent) {
			vo.setRecipientEmail((((AfterPackageRecipientEvent) event).getRecipientEmail()));
			vo.setRecipientPhone(((AfterPackageRecipientEvent) event).getSmsPhone());
		}
		else if(event instanceof AfterAttachmentDownloadEvent) {
			vo.setRecipientEmail(((AfterAttachmentDownloadEvent) event).getRecipientEmail());
		}
		if(event instanceof AfterInvitationEvent)
			vo.setRecipientEmail(((AfterInvitationEvent) event).getInvitee());
	}

	/**
	 * Builds a complete AS2 record. It repeats the common-field copy of updateAuditLogVO but
	 * leaves out its file, rename and remark handling, so a null remark stays null here. The
	 * upload and MDN blocks are independent checks, and an event matching neither gets only the
	 * common fields, domain and user id.
	 */
	private AS2AuditLogVO getAS2LogVO(AfterEvent event) {
		AS2AuditLogVO vo = new AS2AuditLogVO();

		long startTimeInMillis = event.getStartTimeInMillis();

		vo.setEventId(event.getId());
		vo.setStartTime(new Timestamp(startTimeInMillis));
		vo.setEndTime(new Timestamp(event.getTime()));
		vo.setSeverity(event.getSeverity());
		vo.setLocalIPAddress(event.getLocalAddress());
		vo.setLocalPort(event.getLocalPort());
		vo.setRemoteIPAddress(event.getRemoteAddress());
		vo.setRemotePort(event.getRemotePort());
		vo.setTrackingId(event.getTrackingId());
		vo.setUser(event.getSession() == null ? null : event.getSession().getUserName());
		vo.setCommand(event.getCommandCode());
		vo.setEventType(event.getTypeCode());
		vo.setTimeTaken(event.getTimeTaken());
		vo.setRemarks(event.getRemarks());
		vo.setSystemName(event.getSystemName());

		if(event instanceof AfterAS2UploadEvent) {

			AfterAS2UploadEvent as2UploadEvent = (AfterAS2UploadEvent) event;
			// Every AS2 value is read through getAs2() on each call, and no null check is made on
			// it, so an upload event is expected to always carry its AS2 message.
			vo.setSubject(as2UploadEvent.getAs2().getSubject());
			vo.setMic(as2UploadEvent.getAs2().getMic());
			vo.setMicAlgorithm(as2UploadEvent.getAs2().getMicAlgorithm());
			vo.setMessageId(as2UploadEvent.getAs2().getMessageId());
			vo.setSignatureAlgorithm(as2UploadEvent.getAs2().getSignatureAlgorithm());
			vo.setEncryptionAlgorithm(as2UploadEvent.getAs2().getEncryptionAlgorithm());
			vo.setMdnType(as2UploadEvent.getAs2().getMdnType());
			vo.setCompressed(as2UploadEvent.getAs2().isCompressed());
			vo.setMdnSigned(as2UploadEvent.getAs2().isMdnSigned());
			vo.setMdnSent(as2UploadEvent.getAs2().isMdnSent());
			vo.setFromId(as2UploadEvent.getAs2().getFromId());
			vo.setToId(as2UploadEvent.getAs2().getToId());

			// The file list and the header set are both optional. A null value simply adds no
			// files or headers to the record.
			if(as2UploadEvent.getAs2().getPhysicalFiles() != null) {
				for(ASFile file : as2UploadEvent.getAs2().getPhysicalFiles()) {
					vo.addFile(file);
				}
			}

			if(as2UploadEvent.getAs2().getHeaders() != null) {
				// The raw Enumeration holds javax.mail Header objects. Each one is copied into a
				// new ASHeader so the record keeps only the name and value strings.
				Enumeration allHeaders = as2UploadEvent.getAs2().getHeaders().getAllHeaders();

				while(allHeaders.hasMoreElements()) {
					Header header = (Header) allHeaders.nextElement();
					ASHeader header1 = new ASHeader();
					header1.setName(header.getName());
					header1.setValue(header.getValue());
					vo.addHeader(header1);
				}
			}
			vo.setMdnBytes(as2UploadEvent.getAs2().getMdnBytes());
		}

		// The MDN fills the same columns as an upload, but from the receipt side. The message id
		// is the original message id, and the MIC is the one the receipt reports.
		if(event instanceof AfterAS2MDNReceivedEvent) {
			AfterAS2MDNReceivedEvent mdnEvent = (AfterAS2MDNReceivedEvent) event;

			if(mdnEvent.getMdn() != null) {
				vo.setSubject(mdnEvent.getMdn().getSubject());
				vo.setMic(mdnEvent.getMdn().getReceivedMic());
				// The MIC and signature algorithms are overwritten only when non-empty, so an MDN
				// without them leaves those columns unset rather than storing blanks. The
				// signature algorithm string is converted with DigestAlgorithm.parse before it is
				// stored.
				if(!StringUtilities.isEmpty(mdnEvent.getMdn().getReceivedMicAlgorithm()))
					vo.setMicAlgorithm(mdnEvent.getMdn().getReceivedMicAlgorithm());
				vo.setMessageId(mdnEvent.getMdn().getOriginalMessageId());
				if(!StringUtilities.isEmpty(mdnEvent.getMdn().getSignatureAlgorithm()))
					vo.setSignatureAlgorithm(DigestAlgorithm.parse(mdnEvent.getMdn().getSignatureAlgorithm()));
				vo.setMdnType(mdnEvent.getMdn().getType());
				vo.setMdnSigned(mdnEvent.getMdn().isSigned());
				vo.setFromId(mdnEvent.getMdn().getFromId());
				vo.setToId(mdnEvent.getMdn().getToId());

				if(mdnEvent.getMdn().getHeaders() != null) {
					Enumeration allHeaders = mdnEvent.getMdn().getHeaders().getAllHeaders();

					while(allHeaders.hasMoreElements()) {
						Header header = (Header) allHeaders.nextElement();
						ASHeader header1 = new ASHeader();
						header1.setName(header.getName());
						header1.setValue(header.getValue());
						vo.addHeader(header1);
					}
				}

				vo.setMdnBytes(mdnEvent.getMdn().getMdnBytes());
			}
		}

		vo.setDomain(DomainAPI.getDomain(event.getDomainId()));
		if(event.getSession() != null && event.getUser() != null)
			vo.setUserID(event.getUser().getId());

		return vo;
	}

	/**
	 * Builds an AS4 record from the common fields, the raw messaging XML and the parts specific to
	 * each event type. The four instanceof blocks run in order without else. If an event matched
	 * more than one, a later block's message id and party fields would replace an earlier one's.
	 */
	private AS4AuditLogVO getAS4LogVO(AfterAS4Event event) {
		AS4AuditLogVO vo = new AS4AuditLogVO();
		long startTimeInMillis = event.getStartTimeInMillis();

		vo.setEventId(event.getId());
		vo.setStartTime(new Timestamp(startTimeInMillis));
		vo.setEndTime(new Timestamp(event.getTime()));
		vo.setSeverity(event.getSeverity());
		vo.setLocalIPAddress(event.getLocalAddress());
		vo.setLocalPort(event.getLocalPort());
		vo.setRemoteIPAddress(event.getRemoteAddress());
		vo.setRemotePort(event.getRemotePort());
		vo.setTrackingId(event.getTrackingId());
		vo.setUser(event.getSession() == null ? null : event.getSession().getUserName());
		vo.setCommand(event.getCommandCode());
		vo.setEventType(event.getTypeCode());
		vo.setTimeTaken(event.getTimeTaken());
		vo.setRemarks(event.getRemarks());
		vo.setSystemName(event.getSystemName());

		String encryptAlgorithm = event.getEncryptAlgorithm();
		// The regex is greedy, so it removes everything up to and including the last '#'. For
		// example, "a#b#c" becomes "c", and a value with no '#' is stored unchanged.
		if(encryptAlgorithm != null)
			encryptAlgorithm = encryptAlgorithm.replaceAll("^.*#", "");

		String signatureAlgorithm = event.getSignatureAlgorithm();
		if (signatureAlgorithm != null)
			signatureAlgorithm = signatureAlgorithm.replaceAll("^.*#","");

		vo.setEncryptionAlgorithm(encryptAlgorithm);
		vo.setSignatureAlgorithm(signatureAlgorithm);

		// Every AS4 record stores the raw messaging XML as a part tagged with the event id.
		// String.getBytes() uses the platform default charset. The chain of getters is not
		// null-checked, so each AS4 event must carry its incoming message.
		ASPartData data = new ASPartData();
		data.setEventID(event.getId());
		data.setData(event.getInMessage().getMessage().getRawMessagingXml().getBytes());
		vo.setMessagingPart(data);

		if(event instanceof AfterAS4PushEvent) {
			AfterAS4PushEvent pushEvent = (AfterAS4PushEvent) event;
			UserMessage userMessage = pushEvent.getInMessage().getMessage().getUserMessage();

			vo.setMessageId(userMessage.getMessageId());

			vo.setFromId(userMessage.getFromId());
			vo.setFromPartyType(userMessage.getFromPartyType());
			vo.setFromRole(userMessage.getFromRole());

			vo.setToId(userMessage.getToId());
			vo.setToPartyType(userMessage.getToPartyType());
			vo.setToRole(userMessage.getToRole());

			// Only a successful push fills the receipt, body and file columns. Both ASYNCHRONOUS
			// and SYNCHRONOUS reply modes count as a receipt sent, and NONE counts as not sent.
			if(pushEvent instanceof AS4PushSuccessfulEvent) {
				AS4PushSuccessfulEvent pushSuccessEvent = (AS4PushSuccessfulEvent) pushEvent;
				PushProcessingModeVO pmode = pushSuccessEvent.getPmode();
				AS4ReceiptType type = AS4ReceiptType.parse(pmode.getReplyMode());

				switch(type) {
					case ASYNCHRONOUS: {
						vo.setReceiptSent(true);
						break;
					}
					case NONE: {
						vo.setReceiptSent(false);
						break;
					}
					case SYNCHRONOUS: {
						vo.setReceiptSent(true);
						break;
					}
				}

				if(pushSuccessEvent.getBodyXml() != null)
					vo.setBodyXmlPath(pushSuccessEvent.getBodyXml().toString());

				vo.setReceiptSigned(pmode.isSignReceipt());
				vo.setReceiptType(AS4ReceiptType.parse(pmode.getReplyMode()));
				vo.setCompressed(pushSuccessEvent.isCompressed());

				// The received files come as a raw List of ServiceFile objects. Each one is turned
				// into an ASFile with the event id, the physical path, the virtual path and the
				// size.
				List receivedFiles = ((AS4PushSuccessfulEvent) pushEvent).getReceivedFiles();

				List<ASFile> list = new ArrayList<>();
				for(Object o : receivedFiles) {
					ServiceFile serviceFile = (ServiceFile)o;

					ASFile asFile = new ASFile();
					asFile.setEventID(event.getId());
					asFile.setPath(serviceFile.getPath());
					asFile.setVirtualPath(serviceFile.getServiceFileInfo().getVirtualPath());
					try {
						asFile.setSize(serviceFile.getSize());
					} catch(FileSystemException e) {
						// A size that cannot be read is stored as 0. One unreadable file therefore
						// does not stop the record or the other files from being logged.
						asFile.setSize(0L);
					}
					list.add(asFile);
				}
				vo.setFiles(list);
			}
		}

		if(event instanceof AfterAS4PullEvent) {
			AfterAS4PullEvent pullEvent = (AfterAS4PullEvent) event;
			PullMessage pullRequest = pullEvent.getInMessage().getMessage().getPullRequest();

			vo.setMessageId(pullRequest.getMessageId());

			// An empty or null MPC is stored as the literal "Default", so the column is always set
			// on pull events.
			if(StringUtilities.isNotEmpty(pullRequest.getMpc()))
				vo.setMpc(pullRequest.getMpc());
			else
				vo.setMpc("Default");

			if(pullEvent instanceof AS4PullSuccessfulEvent) {
				AS4PullSuccessfulEvent pullSuccessEvent = (AS4PullSuccessfulEvent) pullEvent;

				if(pullSuccessEvent.getBodyXml() != null)
					vo.setBodyXmlPath(pullSuccessEvent.getBodyXml().toString());

				// Pull attachments are BaseFile objects. They have no virtual path, so only the
				// path and the size are kept.
				List attachments = ((AS4PullSuccessfulEvent) pullEvent).getAttachments();

				List<ASFile> list = new ArrayList<>();
				for(Object o : attachments) {
					BaseFile baseFile = (BaseFile)o;

					ASFile asFile = new ASFile();
					asFile.setEventID(event.getId());
					asFile.setPath(baseFile.getPath());
					try {
						asFile.setSize(baseFile.getSize());
					}catch (FileSystemException e){
						asFile.setSize(0L);
					}
					list.add(asFile);
				}
				vo.setFiles(list);
			}
		}

		if(event instanceof AfterAS4ReceiptEvent) {
			AfterAS4ReceiptEvent receiptEvent = (AfterAS4ReceiptEvent) event;
			ReceiptMessage receipt = receiptEvent.getInMessage().getMessage().getReceipt();

			// The message id and parties are taken from the receipt when there is one. Without a
			// receipt, the parties fall back to the user message of the same incoming message, and
			// the message id and signed flag stay unset.
			if(receipt != null) {
				vo.setMessageId(receipt.getMessageId());
				vo.setReceiptSigned(receiptEvent.getInMessage().isSigned());

				UserMessage userMessage = receipt.getUserMessage();
				if(userMessage != null) {
					vo.setFromId(userMessage.getFromId());
					vo.setFromPartyType(userMessage.getFromPartyType());
					vo.setFromRole(userMessage.getFromRole());

					vo.setToId(userMessage.getToId());
					vo.setToPartyType(userMessage.getToPartyType());
					vo.setToRole(userMessage.getToRole());
				}

			} else if (receiptEvent.getInMessage().getMessage().getUserMessage() != null) {
				UserMessage userMessage = receiptEvent.getInMessage().getMessage().getUserMessage();

				vo.setFromId(userMessage.getFromId());
				vo.setFromPartyType(userMessage.getFromPartyType());
				vo.setFromRole(userMessage.getFromRole());

				vo.setToId(userMessage.getToId());
				vo.setToPartyType(userMessage.getToPartyType());
				vo.setToRole(userMessage.getToRole());
			}
		}

		if(event instanceof AS4ErrorEvent) {
			AS4ErrorEvent errorEvent = (AS4ErrorEvent) event;
			// The error's message id is stored with no null check, so an AS4ErrorEvent must carry
			// an error in its message.
			vo.setMessageId(errorEvent.getInMessage().getMessage().getError().getMessageId());
		}

		vo.setDomain(DomainAPI.getDomain(event.getDomainId()));
		if(event.getSession() != null && event.getUser() != null)
			vo.setUserID(event.getUser().getId());

		return vo;
	}

	/**
	 * Adds the PeSIT fields to a record whose common fields are already set. The checks are
	 * independent ifs, so when an event matches more than one class, the later block overwrites
	 * the error code, phase and ids set by an earlier one.
	 */
	private void updatePesitLogVO(PesitAuditLogVO vo, AfterEvent event) {
		if (event instanceof PesitConnectFailedEvent) {
			PesitConnectFailedEvent connectFailedEvent = (PesitConnectFailedEvent) event;

			vo.setErrorCode(connectFailedEvent.getErrorCode());
			vo.setPhase(connectFailedEvent.getPhase());
		}

		if (event instanceof PesitLoginFailedEvent) {
			PesitLoginFailedEvent loginFailedEvent = (PesitLoginFailedEvent) event;

			vo.setErrorCode(loginFailedEvent.getErrorCode());
			vo.setPhase(loginFailedEvent.getPhase());
			// For a failed login, the user name given on the login is stored in the server id
			// column.
			vo.setServerId(loginFailedEvent.getUserName());
			vo.setPreconnectId(loginFailedEvent.getPreconnectId());
			vo.setRequesterId(loginFailedEvent.getRequesterId());
		}

		if (event instanceof PesitLoginSuccessfulEvent) {
			PesitLoginSuccessfulEvent loginOKEvent = (PesitLoginSuccessfulEvent) event;

			vo.setServerId(loginOKEvent.getServerId());
			vo.setPreconnectId(loginOKEvent.getPreconnectId());
			vo.setRequesterId(loginOKEvent.getRequesterId());
		}

		if (event instanceof AfterPesitEvent) {
			AfterPesitEvent pesitEvent = (AfterPesitEvent) event;

			vo.setErrorCode(pesitEvent.getErrorCode());
			vo.setPhase(pesitEvent.getPhase());
			vo.setPreconnectId(pesitEvent.getPreconnectId());

			TransferContextImpl transferContext = pesitEvent.getTransferContext();
			// Without a transfer context, the method stops after the error code, phase and
			// preconnect id. The file, ids and format columns keep whatever updateAuditLogVO or
			// the earlier blocks put there.
			if (transferContext == null) return;

			BaseFile file = transferContext.getFile();
			if (file != null) {
				// These values replace the file path and size from updateAuditLogVO with the
				// absolute path and size of the transfer's file. An unreadable size is stored as
				// 0.
				vo.setFilePath(file.getAbsolutePath());
				try {
					vo.setFileSize(file.getSize());
				}catch (FileSystemException e){
					vo.setFileSize(0L);
				}
			}

			vo.setRequesterId(transferContext.getRequesterId());
			vo.setServerId(transferContext.getServerId());

			// A positive transfer id is stored as is. Zero or a negative value falls back to the
			// local transfer id, so an id of 0 is stored as the local one.
			int transferId = transferContext.getTransferId();

			if (transferId > 0)
				vo.setTransferId(transferId);
			else
				vo.setTransferId(transferContext.getLocalTransferId());

			vo.setApplicationName(transferContext.getApplicationName());
			vo.setUserMessage(transferContext.getInternalUserMessage());
			vo.setMaxMessageLength(transferContext.getMaximumMessageLength());
			vo.setPriorityType(transferContext.getPriority());

			// Each enum below is mapped by testing specific values and putting everything else,
			// including null, into a fallback. For example, an encoding other than ASCII or EBCDIC
			// is stored as BINARY, and any storage unit other than ARTICLES is stored as
			// KILOBYTES.
			if (transferContext.getDataEncoding() == DataEncoding.ASCII)
				vo.setDataEncodingType(DataEncodingType.ASCII);
			else if (transferContext.getDataEncoding() == DataEncoding.EBCDIC)
				vo.setDataEncodingType(DataEncodingType.EBCDIC);
			else
				vo.setDataEncodingType(DataEncodingType.BINARY);

			if (transferContext.getCompressionType() == CompressionType.HORIZONTAL)
				vo.setCompressionType(PesitCompressionType.HORIZONTAL);
			else if (transferContext.getCompressionType() == CompressionType.VERTICAL)
				vo.setCompressionType(PesitCompressionType.VERTICAL);
			else if (transferContext.getCompressionType() == CompressionType.BOTH)
				vo.setCompressionType(PesitCompressionType.BOTH);
			else
				vo.setCompressionType(PesitCompressionType.NONE);

			if (transferContext.getStorageUnit() == StorageUnit.ARTICLES)
				vo.setStorageUnitType(StorageUnitType.ARTICLE);
			else
				vo.setStorageUnitType(StorageUnitType.KILOBYTES);

			if (transferContext.getRecordFormat() == RecordFormat.FIXED)
				vo.setRecordFormatType(RecordFormatType.FIXED);
			else
				vo.setRecordFormatType(RecordFormatType.VARIABLE);

			// Four local structures are matched by name. Any other value, including null, is
			// stored as FIXED_RECORD.
			if (transferContext.getLocalFileStructure() == FileStructure.STREAM)
				vo.setLocalFileStructureType(FileStructureType.STREAM);
			else if (transferContext.getLocalFileStructure() == FileStructure.VARIABLE_TEXT)
				vo.setLocalFileStructureType(FileStructureType.VARIABLE_TEXT);
			else if (transferContext.getLocalFileStructure() == FileStructure.FIXED_TEXT)
				vo.setLocalFileStructureType(FileStructureType.FIXED_TEXT);
			else if (transferContext.getLocalFileStructure() == FileStructure.VARIABLE_RECORD)
				vo.setLocalFileStructureType(FileStructureType.VARIABLE_RECORD);
			else
				vo.setLocalFileStructureType(FileStructureType.FIXED_RECORD);

			vo.setRecordLength(transferContext.getRecordLength());
			vo.setLocalTranslationTableId(transferContext.getLocalTranslationTableId());
		}
	}
}
