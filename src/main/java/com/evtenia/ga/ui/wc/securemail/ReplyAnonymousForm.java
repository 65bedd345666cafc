/*
 * Backs the page on which an anonymous recipient of a secure-mail package writes a reply to its
 * sender. The constructor derives the reply package from the original. attachmentsAdded binds the
 * reply to a stored package id and then records each uploaded file, firing audit events for each
 * outcome. attachedFileClicked selects a row that removeAttachedFile later deletes. send
 * configures and validates the reply, addresses it to the web users whose email matches the
 * original sender, and hands it to the mailer runtime. attachedFileRows is a cache that is
 * reloaded from the database on the next getter call once it has been set to null.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.DAOFactory.FactoryType;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.runtime.PackageMailerException;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.WebClientFileItem.WFEStatus;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.gfaces.component.embedupload.EmbeddedFileUploadEvent;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplyAnonymousForm implements Serializable {
	private static final long serialVersionUID = -4295318615847051087L;

	private final static Logger LOGGER = LoggerFactory
			.getLogger(ReplyAnonymousForm.class);
	
	
	/**
	 * The package being replied to. It supplies the parent id and the expiry date for the reply,
	 * and the sender address that validatePackage checks and send uses to find recipients.
	 */
	private PackageVO origPkg = null;
	/**
	 * The reply being built. Its id stays null until attachmentsAdded binds it to a stored package
	 * or send inserts it.
	 */
	private PackageVO newPkg = null;
	private PackageRecipientVO recipient = null;
	/**
	 * Cached attachment rows for the reply. The constructor sets an empty list, so nothing is read
	 * from the database until an upload, removal or uploadFinished sets the field to null.
	 */
	private List<PackageFileVO> attachedFileRows = null;
	/**
	 * Set by attachedFileClicked and read by removeAttachedFile. If it is still null there, the
	 * resulting exception is caught as a delete failure.
	 */
	private PackageFileVO selectedAttachedFile = null;

	/**
	 * The reply's sender address is the recipient's email, and the reply keeps the original
	 * package's domain.
	 */
	public ReplyAnonymousForm(PackageRecipientVO recipient, PackageVO origPkg) {
		this.recipient = recipient;
		this.origPkg = origPkg;
		this.attachedFileRows = Collections.emptyList();
		this.newPkg = PackageUtilities.createPackageForReply(this.origPkg,
				recipient.getEmailAddress(), this.origPkg.getDomain());
	}

	public PackageVO getOrigPkg() {
		return origPkg;
	}

	public PackageVO getNewPkg() {
		return newPkg;
	}
	
	/**
	 * Decodes HTML 4 entities for display, so a stored "&lt;b&gt;" is shown as "<b>".
	 */
	public String getUnescapedMessage(){
		return StringEscapeUtils.unescapeHtml4(newPkg.getMessage());
	}
	
	/**
	 * Stores the text exactly as given; no escaping happens here.
	 */
	public void setUnescapedMessage(String des){
		newPkg.setMessage(des);
	}

	public PackageRecipientVO getRecipient() {
		return recipient;
	}

	/**
	 * The cache is reloaded only when it is null. If the reply still has no id, loadAttachments
	 * leaves it null and this getter returns null.
	 */
	public List<PackageFileVO> getAttachedFileRows() {
		if (attachedFileRows == null) {
			loadAttachments();
		}
		return attachedFileRows;
	}

	/**
	 * Reads the reply's file rows and total stored size only when the reply has an id. A DAO error
	 * is logged and shown as a generic error, and the cache keeps its previous value.
	 */
	private void loadAttachments() {
		PackageDAO packageDAO = DAOFactory.getInstance(
                FactoryType.RDBMS).getPackageDAO();
		try {
			if (newPkg!=null && newPkg.getId() != null) {	
				attachedFileRows = SecureMailAPI.getPackageFiles(newPkg.getId());
				// The size is copied onto newPkg so that the size shown matches the rows just
				// read.
				long packageSize = packageDAO.getPackageSize(newPkg.getId());
                newPkg.setPackageSize(packageSize);
			}
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(),ex);
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		}
	}

	public void setAttachedFileRows(List<PackageFileVO> attachedFileRows) {
		this.attachedFileRows = attachedFileRows;
	}
	
	public void attachedFileClicked(ActionEvent e) {
		// Takes the data object of the table row whose action fired the event.
		selectedAttachedFile = (PackageFileVO) TableUtilities.getSelectedRowObject(e);
	}
	
	public long getMaxUploadSize() {
        GHTTPSSettings config = GHTTPSSettings.getCurrentSettings();
        // The value is in bytes, read from the current settings on every call.
        return config.getMaxUploadFileSizeInBytes();
    }
	
	/**
	 * Adopts an already stored package as the reply. It copies the id, both timestamps and the
	 * encryption info from the stored record, but not its subject or message. It then moves the
	 * stored package into the reply's domain.
	 */
	private void updatePackage(String packageId) throws DAOException {
		PackageDAO packageDAO = DAOFactory.getInstance(
				FactoryType.RDBMS).getPackageDAO();

		PackageVO p = SecureMailAPI.getPackageDetails(packageId, false);
		newPkg.setId(packageId);
		newPkg.setCreatedOn(p.getCreatedOn());
		newPkg.setModifiedOn(p.getModifiedOn());
		newPkg.setEncryptionInfo(p.getEncryptionInfo());
		newPkg.setFromAddress(recipient.getEmailAddress());
		// The reply has no creating user; its sender is identified only by the recipient address
		// set above.
		newPkg.setCreatedBy(null);
		packageDAO.updatePackageDomain(packageId, newPkg.getDomain().getId());
	}
	
	/**
	 * Synchronized on the form, so upload events for the same reply cannot interleave their
	 * changes to newPkg and its file list.
	 */
	public synchronized void attachmentsAdded(EmbeddedFileUploadEvent e) {
		WebUserSession user = null;
		Exception exception = null;
		PackageDAO packageDAO = DAOFactory.getInstance(
                FactoryType.RDBMS).getPackageDAO();
		user = WebClientUIUtilities.getWebUserSession();
		// On the first upload the reply takes the package id held in the session attribute
		// "attachToPackage". The file below is still processed when this binding fails.
		if(newPkg.getId()==null) {
			String packageId = (String) UIUtilities.getSession().getAttribute("attachToPackage");
			try {
				updatePackage(packageId);
				GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(),
		    			UIUtilities.getRequest(),
		                System.currentTimeMillis(),
		                newPkg,
		                SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful"));
			} catch (Exception ex) {
				// A binding failure is reported to the user, audited as a failed package creation
				// and logged.
				UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload", UIUtilities.getRequest()), true);
				GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(),
	                    System.currentTimeMillis(),
	                    newPkg,
	                    ex.getMessage());
				LOGGER.error(ex.getMessage(),ex);
			}	
		}
		
		long startTime = e.getStartTime();
        PackageFileVO vo = null;
        ServiceFile attachedFile = null;
        DefaultUploadedFile uploadedFile = e.getUploadedFile();
        WebClientFileItem fileItem = (WebClientFileItem)uploadedFile.getFileItem();
        String clientId = uploadedFile.getUniqueFileUploadId();
        
        // Successful upload: a RENAMED status gives a warning and NONE gives a success note. Any
        // other status adds no message before the checks below.
        if (e.isSuccessful()) {
            WFEStatus wfeStatus = fileItem.getWfeStatus();
            switch (wfeStatus) {
            case RENAMED:
                UIUtilities.addFileUploadWarn(clientId,FileUploadMessages
                        .getLocalizedFacesString("warn.renamed"));
                break;
            case NONE:
            	UIUtilities.addFileUploadInfo(clientId,FileUploadMessages
        					.getLocalizedFacesString("info.success"));
                break;
            default:
            }
            try {
                // The file is looked up in the package folder under its uploaded name.
                attachedFile = newPkg.getPackageFolder().resolve(e.getUploadedFile().getFileName());
                
                // verify the file is allowed to be added to the package
                if (SecureMailAPI.isPackageFileIgnored(attachedFile,newPkg)) {
                    UIUtilities.addFileUploadError(clientId,FileUploadMessages
                        .getLocalizedFacesString("error.fileIgnored"));
                    // An ignored file is removed from both the database and the disk.
                    cleanupAttachment(packageDAO, fileItem, attachedFile);
                } else {
                	// A limit of zero or less means no limit. With a limit of 5, a package holding
                	// 5 files rejects the upload (6 > 5), while one holding 4 accepts it.
                	if(SecureMailSettings.getInstance().getFileLimitPerPackage()>0 &&
                			(newPkg.getFileCount()+1)>SecureMailSettings.getInstance().getFileLimitPerPackage()) {
                		final int limit = SecureMailSettings.getInstance().getFileLimitPerPackage();
                		UIUtilities.addFileUploadError(clientId, MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"),limit));
                		String remarks = MessageFormat.format(
                                SecureMailMessages.getEnglishString("error.attachLimitExceeded"),
                                limit);
                		GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(),
    							user,
                                newPkg.getDomain().getId(),
                                startTime,
                                attachedFile,
                                newPkg,
                                remarks);
                		
                		// A rejected file is removed after the failure event is fired, so the
                		// event still refers to the file.
                		cleanupAttachment(packageDAO, fileItem, attachedFile);
                	}else {
	                    // The file id is the database row id already assigned to the upload item.
	                    // The row is updated before the audit event and before the in-memory add,
	                    // so a failed update skips both and is handled by the catch below.
	                    vo = new PackageFileVO();
	                    vo.setFileId(fileItem.getRowID());
	                    vo.setFileName(fileItem.getName());
	                    vo.setFileSize(fileItem.getSize());
	                    vo.setPackageId(newPkg.getId());
	                    vo.setStubbed(false);
	                    packageDAO.updateFile(newPkg, vo);
	                    
	                    String remarks = SecureMailMessages.getEnglishString(
	                            "auditRemarks.packageAttachmentAddSuccessful");
	                    GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(GHTTPSService.getInstance(),
								user,
	                            newPkg.getDomain().getId(),
	                            startTime,
	                            fileItem.getFile(), 
	                            newPkg, 
	                            remarks);
	                    
	                    newPkg.addFile(vo);
                	}
                }
            } catch (Exception ex) {
            	// Any failure while handling a successful upload gives a generic error and a
            	// failure event that names no file.
            	UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload", UIUtilities.getRequest()), true);
                
                GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(),
						user,
                        newPkg.getDomain().getId(),
                        startTime,
                        null,
                        newPkg,
                        ex.getMessage());
                LOGGER.error(ex.getMessage(),ex);
            }
        } else {
            // Failed upload: a row id means a database row already exists for the partial file, so
            // it is deleted. Errors during this step are only logged, so the failure is still
            // audited below.
            try {
	            // delete the file if needed
	            if (fileItem.getRowID() != null) {
	                vo = new PackageFileVO();
	                vo.setFileId(fileItem.getRowID());
	                vo.setFileName(fileItem.getName());
	                vo.setFileSize(fileItem.getSize());
	                vo.setPackageId(newPkg.getId());
	                packageDAO.deleteFile(newPkg, vo);
	            }
            } catch (Exception ex) {
            	LOGGER.error("Error deleting package file",ex);
            }
            
            exception = e.getException();
            String logMessage = null;
            try {
	            attachedFile = newPkg.getPackageFolder().resolve(e.getUploadedFile().getFileName());
	            if (exception instanceof FileUploadBase.FileSizeLimitExceededException) {
	                // handle the max size exceeded exceptions separately so we can
	                // provide a useful message for the user
	                GHTTPSSettings config = GHTTPSSettings.getCurrentSettings();
	                // The setting is in megabytes, so 10 gives 10485760 bytes. String.valueOf
	                // keeps MessageFormat from inserting locale grouping separators into the
	                // number.
	                long maxSize = 1048576 * (long) config.getMaxUploadFileSize();
	                UIUtilities.addFileUploadError(clientId, FileUploadMessages
	                    .getLocalizedFacesString("error.filesize"));
	                logMessage = MessageFormat.format(WebClientMessages.getEnglishString(
	                        "error.exceedsMaxSize"), e.getUploadedFile().getFileName(), String.valueOf(maxSize));
	            } else if (exception instanceof FileNameLengthException) {       
	                UIUtilities.addFileUploadError(clientId, FileUploadMessages
	                        .getLocalizedFacesString("error.filenamelengthexceeded128"));
	                logMessage = MessageFormat.format(SecureMailMessages.getEnglishString(
	                        "error.sourceFileNameTooLong"), e.getUploadedFile().getFileName());
	                
	            } else if (exception instanceof FileExtensionException) {
	                UIUtilities.addFileUploadError(clientId, FileUploadMessages
	                    .getLocalizedFacesString("error.fileextension"));
	                logMessage = MessageFormat.format(WebClientMessages.getEnglishString(
	                        "error.upload.fileExtensionRestricted"), e.getUploadedFile().getFileName());
	            } else {
	                // Any other FileUploadException deletes the partly written file if it exists.
	                // Other exception types leave logMessage null, so the audit event carries null
	                // remarks.
	                if (exception instanceof FileUploadException) {
	                   try {
	                       if (attachedFile.exists())
	                    	   attachedFile.delete();
	                    } catch (Exception ex) {
	                    	LOGGER.error(ex.getMessage(),ex);
	                    }
	                }
	            }
	            
	            // log the error
	            GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(),
						user,
	                    newPkg.getDomain().getId(),
	                    startTime,
	                    attachedFile,
	                    newPkg,
	                    logMessage);          
            } catch (Exception ex) {
            	UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload", UIUtilities.getRequest()), true);
                
                GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(),
						user,
                        newPkg.getDomain().getId(),
                        startTime,
                        null,
                        newPkg,
                        ex.getMessage());
                LOGGER.error(ex.getMessage(),ex);
            }
        }
        // Clears the cache so the table rereads its rows on the next getter call.
        attachedFileRows = null;
	}
	
	/**
	 * Order matters here. The database row is deleted first, then newPkg's file list and the
	 * cached rows and size are refreshed, and only then is the file removed from disk. Exceptions
	 * propagate to attachmentsAdded, which fires a failure event.
	 */
	private void cleanupAttachment(PackageDAO packageDAO, WebClientFileItem fileItem, ServiceFile file) throws DAOException, FileSystemException {
		PackageFileVO vo = new PackageFileVO();
        vo.setFileId(fileItem.getRowID());
        vo.setFileName(fileItem.getName());
        vo.setFileSize(fileItem.getSize());
        vo.setPackageId(newPkg.getId());
        packageDAO.deleteFile(newPkg, vo);
        newPkg.setFiles(SecureMailAPI.getPackageFiles(newPkg.getId()));
        loadAttachments();
        file.delete();
	}
	
	public void removeAttachedFile() {
		ServiceFile attachedFile = null;
		long startTime = System.currentTimeMillis();
		PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
		int totalCount = 0;

		try {
			attachedFile = newPkg.getPackageFolder().resolve(selectedAttachedFile.getFileName());

			// The file is deleted from disk first. If that delete returns false, an exception is
			// thrown before the database row is touched, so the row stays in place.
			if (attachedFile.delete()) {
				totalCount++;
			} else {
				throw new IOException("Delete failed: " + attachedFile);
			}
			packageDAO.deleteFile(newPkg, selectedAttachedFile);
			// totalCount is 1 whenever this line runs, so the message always reports one deleted
			// attachment.
			UIUtilities.addInfo(MessageFormat.format(
					SecureMailMessages
							.getLocalizedFacesString("info.attachmentDeleted"),
					totalCount));
			String remarks = SecureMailMessages.getLocalizedFacesString(
					"auditRemarks.packageAttachmentDeleteSuccessful");
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteSuccessfulEvent(GHTTPSService.getInstance(),
					UIUtilities.getRequest(), startTime, attachedFile, newPkg,
					remarks);
			newPkg.removeFile(selectedAttachedFile);
		} catch (Throwable ex) {
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(
					GHTTPSService.getInstance(), UIUtilities.getRequest(),
					startTime, attachedFile, newPkg, ex.getMessage());
			LOGGER.error(ex.getMessage(), ex);
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		}

		// Clears the cache whether or not the delete succeeded, so the table shows the stored
		// state.
		attachedFileRows = null;
	}

	/**
	 * Applies fixed reply settings: certified delivery, no sender copy and no read notification.
	 * The -1 values are stored as given. The reply is linked to the original as its parent and
	 * expires when the original does.
	 */
	private void configurePackage() {
		newPkg.setMaxDownloads(-1);
		newPkg.setExpiresAfterDays(-1);
		newPkg.setProtectionLevel(ProtectionLevel.CERTIFIED_DELIVERY);
		newPkg.setSendCopy(false);
		newPkg.setNotifyWhenRead(false);
		newPkg.setParentPackageId(origPkg.getId());
		newPkg.setExpiresOn(origPkg.getExpiresOn());
	}

	private void insert() throws DAOException {
		// Clearing the id makes createPackage store the reply as a new package.
		newPkg.setId(null);
		newPkg.setFromAddress(recipient.getEmailAddress());
		WebUserSession session = WebClientUIUtilities.getWebUserSession();
		SecureMailAPI.createPackage(newPkg, session);
	}

	/**
	 * Fixed order: configure, validate, insert if unsaved, address, persist, submit, navigate.
	 * Returning null keeps the user on this page with any queued messages.
	 */
	public String send() {
		configurePackage();
		try {
			validatePackage();
		} catch (ValidationException ex) {
			UIUtilities.addMessages(ex.getMessages());
			return null;
		}

		// A reply already bound by attachmentsAdded has an id and is not inserted again.
		if (newPkg.getId() == null) {
			try {
				insert();
			} catch (DAOException ex) {
				LOGGER.error(ex.getMessage(),ex);
				UIUtilities.addError(SecureMailMessages
						.getLocalizedFacesString("error.unknownError"));
				return null;
			}
		}

		newPkg.setStatus(PackageStatus.ACTIVE);
		newPkg.setSendStatus(PackageSendStatus.PENDING);
		List<PackageRecipientVO> rs = new ArrayList<PackageRecipientVO>(1);
		Iterator<WebUserVO> it = null;
		WebUserVO wuv = null;
		PackageRecipientVO rec = null;

		DAOFactory factory = DAOFactory.getInstance(FactoryType.RDBMS);

		List l = null;

		// The reply goes to every web user whose email matches the original sender. That may be
		// none or several users, and each becomes a TO recipient that is not yet sent and unread.
		try {
			l = factory.getWebUserDAO().getWebUsersByEmail(
					origPkg.getFromAddress());
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(),ex);
			// A lookup failure returns to the page, and only the log records it.
			return null;
		}
		it = l.iterator();
		while (it.hasNext()) {
			wuv = it.next();
			rec = new PackageRecipientVO();
			rec.setUserId(wuv.getId());
			rec.setEmailAddress(wuv.getEmail());
			rec.setName(wuv.getName());
			rec.setPackageId(newPkg.getId());
			rec.setStatus(PackageRecipientStatus.NOT_SENT);
			rec.setInboxStatus(PackageInboxStatus.UNREAD);
			rec.setRecipientType(RecipientType.TO);
			rs.add(rec);
		}

		newPkg.setRecipients(rs);
		// The cached rows become the reply's file list.
		newPkg.setFiles(attachedFileRows);

		try {
			SecureMailAPI.updatePackage(newPkg);

			PackageDAO packageDAO = DAOFactory.getInstance(
					FactoryType.RDBMS).getPackageDAO();

			SecureMailAPI.insertRecipients(newPkg.getRecipients());
			// This call is made after the recipients and files have been set on newPkg.
			packageDAO.insertRecipientFileDownloads(newPkg);

			List<Message> success = new ArrayList<Message>(1);
			PackageMailerRuntime runtime = PackageMailerRuntime.getInstance();
			// If the mailer runtime is not started, nothing is submitted and no sent message is
			// shown, but the method still navigates to the download page.
			if (runtime.isStarted()) {
				runtime.submitPackage(null, newPkg);
				success.add(new Message(Message.Severity.INFO, SecureMailMessages
						.getLocalizedFacesString("info.packageSent")));
				UIUtilities.addInfo(SecureMailMessages
					.getLocalizedFacesString("info.packageSent"));
			}

			// Navigate back to the package download page
			DownloadPackageForm downloadPackageForm = new DownloadPackageForm(
					recipient, origPkg);
			downloadPackageForm.buildForm();
			UIUtilities.getRequest().setAttribute("downloadPackageForm",
					downloadPackageForm);
			return "downloadPackage";
		} catch (LicenseException ex) {
			UIUtilities.addError(ex);
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(),ex);
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		} catch (PackageMailerException ex) {
			LOGGER.error(SecureMailMessages.getEnglishString("error.packageMailerNotRunning"));
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.packageSendFailed"));
		}
		return null;
	}

	/**
	 * Collects every failed check before throwing, so the user sees all problems at once rather
	 * than only the first.
	 */
	private void validatePackage() throws ValidationException {
		List<Message> errors = new ArrayList<Message>();
		if (StringUtilities.isEmpty(newPkg.getSubject())) {
			errors.add(new Message(Message.Severity.ERROR, SecureMailMessages
					.getLocalizedFacesString("error.subjectRequired")));
		}

		// Ensure package has attachment or text message
		if (CollectionsUtilities.isEmpty(attachedFileRows)
				&& StringUtilities.isEmpty(newPkg.getMessage())) {
			errors.add(new Message(Message.Severity.ERROR, SecureMailMessages
					.getLocalizedFacesString("error.attachmentOrMessageRequired")));
		}

		// The address filter rule for the recipient and the original sender must be ALLOW. Any
		// other permission, including null, adds an error naming the sender.
		AddressRuleVO.AddressRulePermission permission = SecureMailSettings.getInstance()
				.getAddressFilter()
				.getRule(recipient.getEmailAddress(), origPkg.getFromAddress());
		if (permission != AddressRuleVO.AddressRulePermission.ALLOW) {
			String error = MessageFormat
					.format(SecureMailMessages
							.getLocalizedFacesString("error.recipientPermissionDenied"),
							origPkg.getFromAddress());
			errors.add(new Message(Message.Severity.ERROR, error));
		}

		if (errors.size() > 0) {
			throw new ValidationException(errors);
		}
	}
	
	/**
	 * Leaves without saving the reply and rebuilds the download page form, the same way send does
	 * on success.
	 */
	public String cancel() {
		// Navigate back to the package download page
		DownloadPackageForm downloadPackageForm = new DownloadPackageForm(
				recipient, origPkg);
		downloadPackageForm.buildForm();
		UIUtilities.getRequest().setAttribute("downloadPackageForm",
				downloadPackageForm);
		return "downloadPackage";
	}
	
	/**
	 * Forces a reload of the rows and stored size. The table is re-rendered only for Ajax
	 * requests.
	 */
	public void uploadFinished() {
		this.attachedFileRows = null;
		loadAttachments();
		if (UIUtilities.isAjaxRequest()) {
			UIUtilities.update("formPanel:AttachedFilesTable");
		}
	}

}
