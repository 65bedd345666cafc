/*
 * Builds a secure-mail package from files the user selected in the web client and opens it for
 * composing. execute expands each selection into the downloadable files beneath it and drops any
 * that the package filter ignores. It then creates a package and enforces the per-package file
 * limit. Next it hands each file to attachFileToPackage, which copies the file into the package
 * folder, records it in the database and reports the outcome both as an audit event and as a UI
 * message. A failure on one file is reported on its own and does not stop the other attachments.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.api.securemail.SecureMailWC;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.ComposeForm;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Works through the inherited webUser, userSession, LOGGER and successful members; successful is
 * the value the caller reads afterwards.
 */
public class SendFilesAction extends AbstractWebClientAction {
	private WebClientFile[] files = null;

	public SendFilesAction(WebClientFile[] files) {
		this.files = files;
	}

	@Override
	public void execute() {
		// A null or empty selection is rejected before the user's file system is touched.
		if (files == null || files.length == 0) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.sendFiles.invalidRequest"));
			return;
		}

		// Flat list of plain files; directories in the selection are expanded into it by getFiles,
		// so it never holds a directory.
		List<ServiceFile> fileCollections = new ArrayList<ServiceFile>(10);
		ServiceFileSystem fileSystem = WebClientUIUtilities
				.getCurrentUserFileSystem();
		try {
			ServiceFile serviceFile;
			for (WebClientFile file : files) {
				serviceFile = fileSystem.getFile(file.getPath());
				fileCollections.addAll(getFiles(serviceFile));
			}

		} catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
		}

		// check against the Package Filter
		try {
			List<ServiceFile> ignoredCollections = new ArrayList<ServiceFile>(
					fileCollections.size());
			for (ServiceFile f : fileCollections) {
				// Ignored files are collected in a separate list and removed afterwards, because
				// removing them from fileCollections while iterating it would break the for-each
				// loop.
				if (SecureMailAPI.isPackageFileIgnored(f, null)) {
					ignoredCollections.add(f);
					UIUtilities
							.addError(MessageFormat
									.format(WebClientMessages
											.getLocalizedFacesString("error.upload.ignored"),
											f.getName()));
				}
			}
			fileCollections.removeAll(ignoredCollections);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			return;
		}

		// Covers both an empty expansion (only empty folders or files without download permission)
		// and a selection where every file was filtered out.
		if (fileCollections.size() == 0) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.sendFiles.invalidRequest"));
			return;
		}

		// A null result ends the action without an error of its own being added here and without
		// setting successful.
		PackageVO packageVo = SecureMailWC.createPackage(webUser);
		if (packageVo == null) {
			return;
		}

		// A limit of zero or less means no limit. For example, with a limit of 5, six collected
		// files give the attachLimitExceeded error and nothing is attached.
		if (SecureMailSettings.getInstance().getFileLimitPerPackage() > 0
				&& fileCollections.size() > SecureMailSettings.getInstance()
						.getFileLimitPerPackage()) {
			UIUtilities
					.addError(MessageFormat
							.format(SecureMailMessages
									.getLocalizedFacesString("error.attachLimitExceeded"),
									SecureMailSettings.getInstance()
											.getFileLimitPerPackage()));

			return;
		}
		if (fileCollections.size() < 1) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.sendFiles.noattachments"));
			return;
		}

		// start to attach the files
		for (ServiceFile l : fileCollections) {
			// Each attachment reports its own errors and returns normally, so the loop always
			// visits every file.
			attachFileToPackage(packageVo, l, UIUtilities.getRequest());
		}

		// getSession(false) does not create a session, so the compose form is placed on the
		// request only when a session already exists.
		if (UIUtilities.getSession(false) != null) {
			ComposeForm composeForm = new ComposeForm();
			composeForm.setPkg(packageVo);
			UIUtilities.getRequest().setAttribute("composeForm", composeForm);
		}

		// Set even when some attachments failed, because attachFileToPackage reports failures only
		// as messages and events.
		successful = true;
	}

	/**
	 * Recurses depth-first into directories, which contribute only their descendants. A file is
	 * kept only when its service info allows download. An empty directory yields an empty list.
	 */
	private List<ServiceFile> getFiles(ServiceFile file) throws FileSystemException {
		List<ServiceFile> lst = new ArrayList<ServiceFile>(10);
		if (file.isDirectory()) {
			ServiceFile[] localFiles = file.listFiles();
			for (ServiceFile localFile : localFiles) {
				lst.addAll(getFiles(localFile));
			}
		} else {
			// get the service file info and check if the download is allowed...
			if (file.getServiceFileInfo().isDownloadAllowed()) {
				lst.add(file);
			}
		}
		return lst;
	}

	/**
	 * Handles one file: it checks the name length, resolves a target name in the package folder,
	 * copies the data and then records the file. Every exit path adds a UI message, and every
	 * failure fires a failed-attachment audit event stamped with the same start time.
	 */
	private void attachFileToPackage(PackageVO packageVo, ServiceFile file,
			HttpServletRequest request) {

		long start = System.currentTimeMillis();
		int domainId = webUser.getDomain().getId();

		// Names longer than 128 characters are rejected before anything is resolved or copied. The
		// audit event carries English text, while the user sees the localized message.
		if (file.getName() != null && file.getName().length() > 128) {
			String message = SecureMailMessages
					.getEnglishString("auditRemarks.sourceFileNameTooLong");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), userSession, domainId, start,
					file, packageVo, message);

			UIUtilities.addError(MessageFormat.format(SecureMailMessages
					.getLocalizedFacesString("error.sourceFileNameTooLong"),
					file.getName()));
			return;
		}

		ServiceFile targetFile = null;
		try {
			// The target keeps the source name unless that name already exists in the package
			// folder.
			targetFile = packageVo.getPackageFolder().resolve(file.getName());
			if (file.exists()) {
				if (targetFile.exists()) {
					// The auto-renamed name can be longer than the original, which is why the
					// 128-character limit is checked a second time on the renamed target.
					targetFile = ServiceFileSystemUtilities
							.autoRename(targetFile);

					if (targetFile.getName().length() > 128) {
						String message = SecureMailMessages
								.getEnglishString("auditRemarks.sourceFileNameTooLong");
						GHTTPSEventUtilities
								.fireGhttpsAttachmentAddFailedEvent(
										GHTTPSService.getInstance(),
										userSession, domainId, start,
										targetFile, packageVo, message);

						UIUtilities
								.addError(MessageFormat
										.format(SecureMailMessages
												.getLocalizedFacesString("error.sourceFileRenameTooLong"),
												file.getName()));
						return;
					}
					// Warns the user that the attachment was stored under a new name, giving both
					// the old name and the new one.
					String warn = MessageFormat.format(WebClientMessages.getLocalizedFacesString("warn.upload.wfe.rename"), file.getName(),
							targetFile.getName());
					UIUtilities.addMessage(new Message(Message.Severity.WARN,
							warn));
				}
				try {
					OutputStreamOptions outputStreamOptions = new OutputStreamOptions();
					// For a secure package, the data is written using the package's encryption
					// info.
					if (packageVo.isSecure()) {
						// add encryption settings
						outputStreamOptions.setEncryptionInfo(packageVo
								.getEncryptionInfo());
					}
					InputStreamOptions options = new InputStreamOptions();
					// Reads the source using the encryption info that EncryptedFolderCache holds
					// for that file.
					options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
					// The byte count returned by the copy becomes the recorded file size.
					long length = FileUtilities.copy(file.getInputStream(options),
							targetFile.getOutputStream(outputStreamOptions));
					PackageDAO dao = DAOFactory
							.getInstance(DAOFactory.FactoryType.RDBMS)
							.getPackageDAO();
					PackageFileVO packageFileVo = new PackageFileVO();
					packageFileVo.setPackageId(packageVo.getId());
					packageFileVo.setCreatedOn(new Timestamp(start));
					packageFileVo.setFileName(targetFile.getName());
					packageFileVo.setFileSize(length);
					// The database row is written before the success event and before
					// packageVo.addFile, so the in-memory package lists only files that were
					// recorded.
					dao.insertFile(packageVo, packageFileVo);
					String message = SecureMailMessages
							.getEnglishString("auditRemarks.packageAttachmentAddSuccessful");
					GHTTPSEventUtilities
							.fireGhttpsAttachmentAddSuccessfulEvent(
									GHTTPSService.getInstance(), userSession,
									domainId, start, targetFile, packageVo,
									message);

					packageVo.addFile(packageFileVo);
				} catch (DAOException e) {
					LOGGER.error(e.getMessage(), e);
					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
							GHTTPSService.getInstance(), userSession, domainId,
							start, targetFile, packageVo, e.getMessage());
					UIUtilities.addError(MessageFormat
							.format(SecureMailMessages
									.getLocalizedFacesString("error.copyFileFailed"),
									file.getName()));
				}
			} else {
				// Here targetFile has already been resolved, so the failed event still names the
				// intended target.
				String message = MessageFormat
						.format(SecureMailMessages
								.getEnglishString("error.copySourceFileNotFound"),
								file.getName());
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
						GHTTPSService.getInstance(), userSession, domainId,
						start, targetFile, packageVo, message);
				UIUtilities.addError(MessageFormat.format(SecureMailMessages
						.getLocalizedFacesString("error.copySourceFileNotFound"),
						file.getName()));
			}

		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), userSession, domainId, start,
					targetFile, packageVo, e.getMessage());
			UIUtilities
					.addError(MessageFormat.format(SecureMailMessages
							.getLocalizedFacesString("error.copyFileFailed"),
							file.getName()));
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), userSession, domainId, start,
					targetFile, packageVo, e.getMessage());
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.unknown"));
		}

	}
}
