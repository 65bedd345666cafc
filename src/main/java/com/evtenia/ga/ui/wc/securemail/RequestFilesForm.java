/*
 * Backing bean for the page where a package recipient sends files back to the sender of a package
 * they received. The constructor builds an unsaved reply package from the original one. Each
 * finished upload goes through attachmentsAdded, which on the first upload binds the reply to the
 * package id held in the session attribute "attachToPackage" and then records or rejects the file
 * in the database. The cached attachment list is cleared after every change and reloaded lazily
 * from the database. send applies defaults, validates, inserts the package if no upload created
 * it, adds as recipients the web users matching the original sender's address, stores everything
 * and hands the package to the mailer runtime.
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
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.ui.admin.format.Formatter;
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
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one reply in progress: origPkg is the received package, newPkg the reply, and recipient
 * the user who is replying and who becomes the reply's sender address.
 */
public class RequestFilesForm implements Serializable
{
	private static final long serialVersionUID = 4649631532946745153L;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(RequestFilesForm.class);

	private PackageVO origPkg = null;
	private PackageVO newPkg = null;
	private PackageRecipientVO recipient = null;
	/**
	 * A null value means stale: getAttachedFileRows reloads it from the database on its next call,
	 * as long as newPkg already has an id.
	 */
	private List<PackageFileVO> attachedFileRows = null;
	/**
	 * Row chosen in the attachments table; removeAttachedFile acts on it, so attachedFileClicked
	 * must run first.
	 */
	private PackageFileVO selectedAttachedFile = null;
	private Formatter timestampFormater = new Formatter();
	/**
	 * Stays null until buildForm parses a non-empty original message.
	 */
	private List<String> messageRows = null;
	private boolean showMessage = false;

	/**
	 * Default constructor.
	 */
	public RequestFilesForm()
	{
	}

	/**
	 * Constructor.
	 */
	public RequestFilesForm(PackageRecipientVO recipient, PackageVO origPkg)
	{
		this.recipient = recipient;
		this.origPkg = origPkg;
		// An empty list rather than null, so the first getAttachedFileRows call returns a usable
		// list without querying, since the reply has no id yet.
		attachedFileRows = Collections.emptyList();

		// The reply is built from the original package, the recipient's address and the original's
		// domain. Its message is then cleared so it starts with no text, whatever the helper
		// copied.
		newPkg = PackageUtilities.createPackageForReply(this.origPkg,
				recipient.getEmailAddress(), this.origPkg.getDomain());
		newPkg.setMessage(null);
	}

	/**
	 * Shows the message.
	 */
	public void showMessageAction()
	{
		showMessage = true;
	}

	/**
	 * Gets whether the message is shown.
	 */
	public boolean isShowMessage()
	{
		return showMessage;
	}

	/**
	 * Gets the origPkg.
	 * 
	 * @return the origPkg
	 */
	public PackageVO getOrigPkg()
	{
		return origPkg;
	}

	/**
	 * Gets the newPkg.
	 * 
	 * @return the newPkg
	 */
	public PackageVO getNewPkg()
	{
		return newPkg;
	}

	/**
	 * Returns the recipient.
	 * 
	 * @return the recipient
	 */
	public PackageRecipientVO getRecipient()
	{
		return recipient;
	}

	/**
	 * Returns null when the recipient has no sent timestamp; otherwise it returns the timestamp as
	 * rendered by the Formatter.
	 */
	public String getSentOn()
	{
		String result = null;
		if (recipient.getSentOn() != null)
		{
			result = timestampFormater.formatTimestamp(recipient.getSentOn());
		}
		return result;
	}

	/**
	 * Gets the attachedFileRows.
	 * 
	 * @return the attachedFileRows
	 */
	public List<PackageFileVO> getAttachedFileRows()
	{
		// Lazy reload. If newPkg has no id, loadAttachments leaves the field null and null is
		// returned.
		if (attachedFileRows == null)
		{
			loadAttachments();
		}

		return attachedFileRows;
	}

	/**
	 * Queries only when the reply has an id, and does nothing otherwise. It refreshes both the
	 * file list and newPkg's stored size, so the size shown matches the files just added or
	 * removed. A DAOException is logged and shown as a generic error; the list may already be
	 * replaced while the size is not.
	 */
	private void loadAttachments()
	{
		PackageDAO packageDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getPackageDAO();

		try
		{
			if (newPkg != null && newPkg.getId() != null)
			{
				// Reload the attached files of the new package.
				attachedFileRows = SecureMailAPI.getPackageFiles(newPkg.getId());

				// Align the newPkg with the size taking into account the new
				// files attached.
				long packageSize = packageDAO.getPackageSize(newPkg.getId());
				newPkg.setPackageSize(packageSize);
			}
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		}
	}

	/**
	 * Sets the attachedFileRows.
	 * 
	 * @param attachedFileRows
	 *            the attachedFileRows to set
	 */
	public void setAttachedFileRows(List<PackageFileVO> attachedFileRows)
	{
		this.attachedFileRows = attachedFileRows;
	}

	/**
	 * Gets whether there are files attached.
	 */
	public boolean isFilesAttached()
	{
		// Reads the field directly and does not trigger a reload, so right after a reset to null
		// it reports false until getAttachedFileRows runs.
		if (attachedFileRows == null || attachedFileRows.isEmpty())
		{
			return false;
		}
		return true;
	}

	/**
	 * Called when an attached file is clicked.
	 */
	public void attachedFileClicked(ActionEvent event)
	{
		selectedAttachedFile = (PackageFileVO) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * Gets the maximum upload size for a file.
	 */
	public long getMaxUploadSize()
	{
		return GHTTPSSettings.getCurrentSettings()
				.getMaxUploadFileSizeInBytes();
	}

	/**
	 * Binds newPkg to the package already stored under id, copying its creation and modification
	 * times and encryption info and clearing createdBy. It then moves the stored row into newPkg's
	 * domain. The id is set first, so if a later step throws, newPkg keeps the id anyway.
	 */
	private void updatePackage(String id) throws DAOException
	{
		PackageDAO packageDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getPackageDAO();

		PackageVO pkg = SecureMailAPI.getPackageDetails(id, false);

		// Copy the stored package's details into the newPkg and move the
		// stored package to the newPkg's domain.
		newPkg.setId(id);
		newPkg.setCreatedOn(pkg.getCreatedOn());
		newPkg.setModifiedOn(pkg.getModifiedOn());
		newPkg.setEncryptionInfo(pkg.getEncryptionInfo());
		newPkg.setFromAddress(recipient.getEmailAddress());
		newPkg.setCreatedBy(null);

		packageDAO.updatePackageDomain(id, newPkg.getDomain().getId());
	}

	/**
	 * Handles a finished upload.
	 */
	public synchronized void attachmentsAdded(EmbeddedFileUploadEvent event)
	{
		// Synchronized so that completion events for the same form run one at a time. Otherwise
		// two uploads could both see a null id and bind the package twice.
		WebUserSession webUserSession = WebClientUIUtilities
				.getWebUserSession();
		PackageDAO packageDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getPackageDAO();

		// Only the first upload takes this path. On failure an error is shown and a create-failed
		// audit event is fired, but the method still goes on to handle the uploaded file.
		if (newPkg.getId() == null)
		{
			// First attachment to be added so set some attributes.
			String id = (String) UIUtilities.getSession().getAttribute(
					"attachToPackage");
			try
			{
				updatePackage(id);
				GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(
						GHTTPSService.getInstance(), UIUtilities.getRequest(),
						System.currentTimeMillis(), newPkg,
						SecureMailMessages
								.getEnglishString("auditRemarks.packageCreateSuccessful"));
			}
			catch (Exception e)
			{
				UIUtilities.addError(WebClientMessages.getLocalizedString(
						"error.upload", UIUtilities.getRequest()), true);
				GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
						GHTTPSService.getInstance(), UIUtilities.getRequest(),
						System.currentTimeMillis(), newPkg, e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}

		long startTime = event.getStartTime();
		DefaultUploadedFile uploadedFile = event.getUploadedFile();
		WebClientFileItem fileItem = (WebClientFileItem) uploadedFile
				.getFileItem();
		String uniqueFileUploadId = uploadedFile.getUniqueFileUploadId();

		if (event.isSuccessful())
		{
			// A renamed file gets a warning and a normal upload gets a success note. Any other
			// status adds no per-file message.
			switch (fileItem.getWfeStatus())
			{
			case RENAMED:
				UIUtilities.addFileUploadWarn(uniqueFileUploadId,
						FileUploadMessages
								.getLocalizedFacesString("warn.renamed"));
				break;
			case NONE:
				UIUtilities.addFileUploadInfo(uniqueFileUploadId,
						FileUploadMessages
								.getLocalizedFacesString("info.success"));
				break;
			default:
				break;
			}

			try
			{
				ServiceFile packageFolder = newPkg.getPackageFolder();
				ServiceFile file = packageFolder.resolve(event
						.getUploadedFile().getFileName());

				// A file the package must ignore is reported and then fully undone: its database
				// row, the refreshed lists and the file on disk.
				if (SecureMailAPI.isPackageFileIgnored(file, newPkg))
				{
					UIUtilities
							.addFileUploadError(
									uniqueFileUploadId,
									FileUploadMessages
											.getLocalizedFacesString("error.fileIgnored"));

					cleanupAttachment(packageDAO, fileItem, file);
				}
				// Check to see if adding the file would exceed the file
				// limit per package.
				else if (SecureMailSettings.getInstance()
						.getFileLimitPerPackage() > 0
						&& newPkg.getFileCount() + 1 > SecureMailSettings
								.getInstance().getFileLimitPerPackage())
				{
					int limit = SecureMailSettings.getInstance()
							.getFileLimitPerPackage();
					UIUtilities.addFileUploadError(uniqueFileUploadId,
							MessageFormat.format(SecureMailMessages
									.getLocalizedFacesString("error.attachLimitExceeded"),
									limit));
					// The user sees the localized text, while the audit event gets the English
					// text with the same limit filled in.
					String errorMsg = MessageFormat
							.format(SecureMailMessages
									.getEnglishString("error.attachLimitExceeded"),
									limit);

					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
							GHTTPSService.getInstance(), webUserSession,
							newPkg.getDomain().getId(), startTime, file,
							newPkg, errorMsg);

					cleanupAttachment(packageDAO, fileItem, file);
				}
				else
				{
					// Accepted file: the row created by the upload is linked to this package under
					// the uploaded item's row id, name and size, and marked as not stubbed.
					PackageFileVO packageFile = new PackageFileVO();
					packageFile.setFileId(fileItem.getRowID());
					packageFile.setFileName(fileItem.getName());
					packageFile.setFileSize(fileItem.getSize());
					packageFile.setPackageId(newPkg.getId());
					packageFile.setStubbed(false);

					packageDAO.updateFile(newPkg, packageFile);

					String successMsg = SecureMailMessages
							.getEnglishString("auditRemarks.packageAttachmentAddSuccessful");

					GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(
							GHTTPSService.getInstance(), webUserSession,
							newPkg.getDomain().getId(), startTime,
							fileItem.getFile(), newPkg, successMsg);

					// Now add the attachment to the package.
					newPkg.addFile(packageFile);
				}
			}
			catch (Exception e)
			{
				UIUtilities.addError(WebClientMessages.getLocalizedString(
						"error.upload", UIUtilities.getRequest()), true);
				// The file is passed as null here because the failure may have come before it was
				// resolved.
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
						GHTTPSService.getInstance(), webUserSession,
						newPkg.getDomain().getId(), startTime, null, newPkg,
						e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}
		else
		{
			try
			{
				// A failed upload may still have created a database row; if so it is removed so no
				// orphan row stays tied to the package. Errors are only logged so the user message
				// below still appears.
				if (fileItem.getRowID() != null)
				{
					PackageFileVO packageFile = new PackageFileVO();
					packageFile.setFileId(fileItem.getRowID());
					packageFile.setFileName(fileItem.getName());
					packageFile.setFileSize(fileItem.getSize());
					packageFile.setPackageId(newPkg.getId());

					packageDAO.deleteFile(newPkg, packageFile);
				}
			}
			catch (Exception e)
			{
				LOGGER.error("Error deleting package file", e);
			}

			Exception uploadException = event.getException();
			String errorMsg = null;

			try
			{
				ServiceFile packageFolder = newPkg.getPackageFolder();
				ServiceFile file = packageFolder.resolve(event
						.getUploadedFile().getFileName());
				// Picks the user message and audit text by exception type. errorMsg stays null for
				// the generic FileUploadException and for any other type, and the audit event is
				// still fired with it.
				if (uploadException instanceof FileUploadBase.FileSizeLimitExceededException)
				{
					// The configured maximum is scaled by 1024 × 1024 for the audit text; for
					// example, a setting of 10 gives 10485760 bytes.
					long bytes = 1024L * 1024 * GHTTPSSettings.getCurrentSettings()
							.getMaxUploadFileSize();

					UIUtilities
							.addFileUploadError(
									uniqueFileUploadId,
									FileUploadMessages
											.getLocalizedFacesString("error.filesize"));

					errorMsg = MessageFormat.format(WebClientMessages
							.getEnglishString("error.exceedsMaxSize"), event
							.getUploadedFile().getFileName(), String
							.valueOf(bytes));
				}
				else if (uploadException instanceof FileNameLengthException)
				{
					// The source file name is too long.

					UIUtilities
							.addFileUploadError(
									uniqueFileUploadId,
									FileUploadMessages
											.getLocalizedFacesString("error.filenamelengthexceeded128"));

					errorMsg = MessageFormat.format(SecureMailMessages
							.getEnglishString("error.sourceFileNameTooLong"),
							event.getUploadedFile().getFileName());
				}
				else if (uploadException instanceof FileExtensionException)
				{
					UIUtilities
							.addFileUploadError(
									uniqueFileUploadId,
									FileUploadMessages
											.getLocalizedFacesString("error.fileextension"));

					errorMsg = MessageFormat.format(WebClientMessages
							.getEnglishString("error.upload.fileExtensionRestricted"),
							event.getUploadedFile().getFileName());
				}
				else if (uploadException instanceof FileUploadException)
				{
					UIUtilities
							.addFileUploadError(
									uniqueFileUploadId,
									FileUploadMessages
											.getLocalizedFacesString("error.uploadfailed"));

					try
					{
						// Only the generic upload failure removes a partially written file from
						// the package folder. A failure to delete it is logged and does not stop
						// the audit event.
						if (file.exists())
						{
							file.delete();
						}
					}
					catch (Exception e)
					{
						LOGGER.error(e.getMessage(), e);
					}
				}

				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
						GHTTPSService.getInstance(), webUserSession,
						newPkg.getDomain().getId(), startTime, file, newPkg,
						errorMsg);
			}
			catch (Exception e)
			{
				UIUtilities.addError(WebClientMessages.getLocalizedString(
						"error.upload", UIUtilities.getRequest()), true);
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
						GHTTPSService.getInstance(), webUserSession,
						newPkg.getDomain().getId(), startTime, null, newPkg,
						e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}

		// Force the refresh of the attachments
		attachedFileRows = null;
	}

	/**
	 * Undoes an attachment in a fixed order: the database row is deleted, newPkg's files are
	 * re-read, loadAttachments refreshes the table and package size, and the file on disk is
	 * deleted last. Exceptions propagate to the caller, which reports a generic upload error.
	 */
	private void cleanupAttachment(PackageDAO packageDAO,
			WebClientFileItem fileItem, ServiceFile file)
			throws DAOException, FileSystemException
	{
		PackageFileVO packageFile = new PackageFileVO();
		packageFile.setFileId(fileItem.getRowID());
		packageFile.setFileName(fileItem.getName());
		packageFile.setFileSize(fileItem.getSize());
		packageFile.setPackageId(newPkg.getId());

		packageDAO.deleteFile(newPkg, packageFile);

		newPkg.setFiles(SecureMailAPI.getPackageFiles(newPkg.getId()));

		loadAttachments();

		file.delete();
	}

	/**
	 * Removes an attached file.
	 */
	public void removeAttachedFile()
	{
		// Start time and number of deleted files.
		long startTime = System.currentTimeMillis();
		// Counts deleted files for the info message; it can only end as 0 or 1.
		int size = 0;
		PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
		ServiceFile file = null;
		try
		{
			ServiceFile packageFolder = newPkg.getPackageFolder();
			file = packageFolder.resolve(selectedAttachedFile.getFileName());

			// The disk file is deleted before the database row. A failed delete throws, so the row
			// and the in-memory entry stay in place and the failure audit event fires.
			if (file.delete())
			{
				size++;
			}
			else
			{
				throw new IOException("Delete failed: " + file);
			}

			packageDAO.deleteFile(newPkg, selectedAttachedFile);

			Object[] args = new Object[1];
			args[0] = Integer.valueOf(size);
			String msg = MessageFormat
					.format(SecureMailMessages
							.getLocalizedFacesString("info.attachmentDeleted"),
							args);
			UIUtilities.addInfo(msg);

			String successMsg = SecureMailMessages
					.getLocalizedFacesString("auditRemarks.packageAttachmentDeleteSuccessful");

			// Only audit if at least one file was deleted.
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteSuccessfulEvent(
					GHTTPSService.getInstance(), UIUtilities.getRequest(),
					startTime, file, newPkg, successMsg);
			// Removed from the in-memory package only after the database delete and the success
			// audit event have run.
			newPkg.removeFile(selectedAttachedFile);
		}
		catch (Throwable t)
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(
					GHTTPSService.getInstance(), UIUtilities.getRequest(),
					startTime, file, newPkg, t.getMessage());
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		}

		// Force the refresh of the attachments
		attachedFileRows = null;
	}

	/**
	 * Fixed settings for a reply: -1 for both max downloads and expiry days, certified delivery
	 * protection, no copy to the sender, and no read notification. The reply is linked to the
	 * original as its parent and expires on the parent's date.
	 */
	private void configurePackage()
	{
		// Set various defaults
		newPkg.setMaxDownloads(-1);
		newPkg.setExpiresAfterDays(-1);
		newPkg.setProtectionLevel(ProtectionLevel.CERTIFIED_DELIVERY);
		newPkg.setSendCopy(false);
		newPkg.setNotifyWhenRead(false);
		newPkg.setParentPackageId(origPkg.getId());
		// Force the expiration date to be the same of the parent.
		newPkg.setExpiresOn(origPkg.getExpiresOn());
	}

	/**
	 * Does the initial database insert for a new package.
	 * 
	 * @throws DAOException
	 *             if there is an error inserting the package
	 */
	private void insert() throws DAOException
	{
		// The id is cleared so createPackage stores a new package. This path runs only when no
		// upload has bound the reply to an existing id.
		newPkg.setId(null);
		newPkg.setFromAddress(recipient.getEmailAddress());
		// insert our new package
		SecureMailAPI.createPackage(newPkg,
				WebClientUIUtilities.getWebUserSession());
	}

	/**
	 * Sends the current package.
	 * 
	 * @return the view location to send the user to on success, null on failure
	 */
	public String send()
	{
		// Defaults are applied before validation, so they are set on newPkg even when validation
		// fails.
		configurePackage();

		try
		{
			validatePackage();
		}
		catch (ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());
			// Returning null keeps the user on the same page with the validation messages shown.
			return null;
		}

		// Insert the package if it was not previously inserted.
		if (newPkg.getId() == null)
		{
			try
			{
				insert();
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages
						.getLocalizedFacesString("error.unknownError"));
				return null;
			}
		}

		newPkg.setStatus(PackageStatus.ACTIVE);
		newPkg.setSendStatus(PackageSendStatus.PENDING);

		// Populate the recipient list using the original package sender.
		List<PackageRecipientVO> recips = new ArrayList<PackageRecipientVO>(1);
		List<WebUserVO> users = null;
		DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		try
		{
			// Recipients are the web users registered under the original sender's address. Every
			// match becomes a TO recipient, and no match gives an empty list. A lookup failure is
			// only logged and returns null, with no message shown to the user.
			users = daoFactory.getWebUserDAO().getWebUsersByEmail(
					origPkg.getFromAddress());
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			return null;
		}

		for (WebUserVO user : users)
		{
			PackageRecipientVO recip = new PackageRecipientVO();
			recip.setUserId(user.getId());
			recip.setEmailAddress(user.getEmail());
			recip.setName(user.getName());
			recip.setPackageId(newPkg.getId());
			recip.setStatus(PackageRecipientStatus.NOT_SENT);
			recip.setInboxStatus(PackageInboxStatus.UNREAD);
			recip.setRecipientType(RecipientType.TO);
			recips.add(recip);
		}
		newPkg.setRecipients(recips);

		// validatePackage has already rejected a null or empty list, so the package always gets at
		// least one file here.
		newPkg.setFiles(attachedFileRows);

		try
		{
			// Order matters: the package is updated first, then its recipients are inserted with
			// its id, and then the per-recipient file download rows are inserted.
			SecureMailAPI.updatePackage(newPkg);

			PackageDAO packageDAO = DAOFactory.getInstance(
					DAOFactory.FactoryType.RDBMS).getPackageDAO();

			// Insert the recipients separately from the package, then their
			// file downloads.
			SecureMailAPI.insertRecipients(newPkg.getRecipients());

			packageDAO.insertRecipientFileDownloads(newPkg);

			List<Message> messages = new ArrayList<Message>(1);
			PackageMailerRuntime runtime = PackageMailerRuntime.getInstance();

			// If the mailer runtime is not started, nothing is submitted and no info message is
			// added, but the method still navigates away as if the send had succeeded.
			if (runtime.isStarted())
			{
				runtime.submitPackage(WebClientUIUtilities.getWebUserSession(),
						newPkg);

				messages.add(new Message(Message.Severity.INFO,
						SecureMailMessages
								.getLocalizedFacesString("info.filesSent")));

				UIUtilities.addInfo(SecureMailMessages
						.getLocalizedFacesString("info.filesSent"));
			}

			return getViewLocationAfterSend();
		}
		catch (LicenseException e)
		{
			UIUtilities.addError(e);
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);

			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.unknownError"));
		}
		catch (PackageMailerException e)
		{
			// This exception is thrown if the engine is not running when the
			// package is submitted.
			LOGGER.error(SecureMailMessages
					.getEnglishString("error.packageMailerNotRunning"));

			UIUtilities.addError(SecureMailMessages
					.getLocalizedFacesString("error.packageSendFailed"));
		}

		return null;
	}

	/**
	 * Called after the package has been successfully sent. The user is
	 * brought back to the package they requested files from.
	 * 
	 * @return the view location of RequestFiles
	 */
	protected String getViewLocationAfterSend()
	{
		// The session attribute is removed so the next reply's first upload is not bound to this
		// package. A fresh form for the same recipient and original package is placed in the
		// request for the "requestFiles" view.
		UIUtilities
				.getRequest().getSession(false)
				.removeAttribute("attachToPackage");
		RequestFilesForm form = new RequestFilesForm(recipient, origPkg);
		form.buildForm();
		UIUtilities.getRequest().setAttribute("requestFilesForm", form);
		return "requestFiles";
	}

	/**
	 * Validates a newly-sent package.
	 * 
	 * @throws ValidationException
	 *             on failure
	 */
	private void validatePackage() throws ValidationException
	{
		// Every check runs and adds its message, so the user sees all problems at once in a single
		// ValidationException.
		List<Message> validationMessages = new ArrayList<Message>();

		if (StringUtilities.isEmpty(newPkg.getSubject()))
		{
			validationMessages.add(new Message(Message.Severity.ERROR,
					SecureMailMessages
							.getLocalizedFacesString("error.subjectRequired")));
		}

		// Check the attachments.
		if (CollectionsUtilities.isEmpty(attachedFileRows))
		{
			validationMessages.add(new Message(Message.Severity.ERROR,
					SecureMailMessages
							.getLocalizedFacesString("error.attachmentRequired")));
		}
		
		// Check the permission to send the package
		AddressRuleVO.AddressRulePermission rule = SecureMailSettings.getInstance().getAddressFilter().getRule(recipient.getEmailAddress(), origPkg.getFromAddress());
		// Any rule other than ALLOW, including a null result, blocks sending from the recipient's
		// address to the original sender.
		if (rule != AddressRuleVO.AddressRulePermission.ALLOW) {
			String msg = MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.recipientPermissionDenied"), origPkg.getFromAddress());
			validationMessages.add(new Message(Message.Severity.ERROR, msg));
		}

		if (validationMessages.size() > 0)
		{
			throw new ValidationException(validationMessages);
		}
	}

	/**
	 * Navigates where the user originally was.
	 * 
	 * @return the view location to navigate to
	 */
	public String cancel()
	{
		// Returns to the original package's download view with a newly built form; the reply and
		// any uploaded files are left as they are.
		DownloadPackageForm form = new DownloadPackageForm(recipient,
				origPkg);
		form.buildForm();
		UIUtilities
				.getRequest().setAttribute("downloadPackageForm", form);
		return "downloadPackage";
	}

	/**
	 * Builds the form.
	 */
	public void buildForm()
	{
		parseMessage();
	}

	private void parseMessage()
	{
		// An empty or null original message leaves messageRows null, so isDisplayMessage returns
		// false.
		if (StringUtilities.isEmpty(origPkg.getMessage()))
		{
			return;
		}

		// Java's split drops trailing empty segments, so "a\n\n" yields only "a". Blank lines in
		// the middle become "&nbsp;", so "a\n\nb" gives the rows a, &nbsp;, b and the blank line
		// still renders.
		String[] msgSegs = origPkg.getMessage().split("\n");
		messageRows = new ArrayList<String>();

		for (String seg : msgSegs)
		{
			if (!StringUtilities.isEmpty(seg))
			{
				messageRows.add(seg);
			}
			else
			{
				messageRows.add("&nbsp;");
			}
		}
	}

	/**
	 * Gets whether to display the message.
	 */
	public boolean isDisplayMessage()
	{
		if (messageRows != null && messageRows.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the message rows.
	 * 
	 * @return the messageRows
	 */
	public List<String> getMessageRows()
	{
		return messageRows;
	}

	/**
	 * Sets the message rows
	 * 
	 * @param messageRows
	 *            the messageRows to set
	 */
	public void setMessageRows(List<String> messageRows)
	{
		this.messageRows = messageRows;
	}

	/**
	 * Called when the upload of the file completes.
	 */
	public void uploadFinished()
	{
		// Force the refresh of the attachments
		attachedFileRows = null;
		// Reloads right away instead of waiting for the next getter call, so the table and package
		// size are current before an Ajax re-render.
		loadAttachments();

		// check to see if this is an ajax request or not
		if (UIUtilities.isAjaxRequest())
		{
			// On Ajax requests, only the attachments table is re-rendered.
			UIUtilities.update("formPanel:AttachedFilesTable");
		}
	}
}
