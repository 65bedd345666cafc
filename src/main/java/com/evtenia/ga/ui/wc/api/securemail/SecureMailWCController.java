/*
 * Does the storage-side work for secure mail packages and records each outcome as an audit event.
 * Package creation fills a default package from the user, registers it, creates its folder, and
 * returns null on any failure. Attaching copies one drive file into the package folder, renaming
 * on a name clash and encrypting for secure packages, then inserts a file row, adds the file to
 * the in-memory package and increments the request's count. Handled attach failures are reported
 * as messages on the request, not thrown.
 */
package com.evtenia.ga.ui.wc.api.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveWorker;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.AttachGoDriveFilesMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMailWCController {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SecureMailWCController.class);
	
	
	protected static PackageVO createPackage(WebUserVO user) {
		// Taken before any work so success and failure events carry the same start time.
		long time = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		PackageVO pv = null;
		try {

			// Sender and domain come from the web user; the package is registered before its
			// folder is created, and a throw at any step lands in the failed-event branch, where
			// pv may still be null.
			pv = PackageUtilities.getDefaultPackage();
			pv.setFromAddress(user.getEmail());
			pv.setDomain(user.getDomain());

			SecureMailAPI.createPackage(pv,
					WebUserSessionUtilities.getWebUserSession(request));

			PackageUtilities.createPackageFolder(pv.getPackageFolder());

			String msg = SecureMailMessages.getEnglishString(
					"auditRemarks.packageCreateSuccessful");
			GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(
					GHTTPSService.getInstance(), request, time, pv, msg);
			return pv;
		} catch (Throwable e) {
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
					GHTTPSService.getInstance(), request, time, pv,
					e.getMessage());
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	protected static void attachGoDriveFileToPackage(AttachGoDriveItemRequest req, GoDriveItemVO gdi)
			throws BasicValidationException {

		WebUserSession web = req.getUser();
		PackageVO pv = req.getPackageVO();
		long time = System.currentTimeMillis();
		// Computed up front because every audit event below needs it, including the early
		// name-length rejection.
		int domainId = web.getUser().getDomain().getId();

		// Names over 128 characters are rejected before any file work; a null name skips this
		// check.
		if (gdi.getName() != null && gdi.getName().length() > 128) {
			String s = SecureMailMessages
					.getEnglishString("auditRemarks.sourceFileNameTooLong");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), web, domainId, time, null, pv,
					s);
			req.addError(MessageFormat
					.format(SecureMailMessages
							.getLocalizedFacesString("error.sourceFileNameTooLong"),
							gdi.getName()));
			return;
		}

		ServiceFile target = null;

		try {
			// Target is assigned before the other steps that can throw so the catch blocks can
			// pass it to the failed event; it is still null if resolve itself throws.
			target = pv.getPackageFolder().resolve(gdi.getName());

			com.evtenia.commons.file.BaseFile source = GoDriveWorker.getFile(gdi.getCurrentVolumeId(),
					gdi.getCurrentRelativePath());
			if (source.exists()) {
				if (target.exists()) {
					// On a clash the file gets a new name rather than overwriting the existing
					// one; the new name is checked against the same 128 limit because it can be
					// longer than the original.
					ServiceFile renamed = ServiceFileSystemUtilities.autoRename(target);
					if (renamed.getName().length() > 128) {
						String s = SecureMailMessages
								.getEnglishString("auditRemarks.sourceFileNameTooLong");
						GHTTPSEventUtilities
								.fireGhttpsAttachmentAddFailedEvent(
										GHTTPSService.getInstance(), web,
										domainId, time, renamed, pv, s);
						req.addError(MessageFormat.format(SecureMailMessages
										.getLocalizedFacesString("error.sourceFileRenameTooLong"),
										gdi.getName()));
						return;
					}

					req.addWarn(MessageFormat.format(
							AttachGoDriveFilesMessages
									.getLocalizedFacesString("warn.autoRenamed"),
							target.getName(), renamed.getName()));
					target = renamed;

				}

				try {
					OutputStreamOptions opts = new OutputStreamOptions();
					// Only secure packages get encryption info; otherwise default options are
					// used.
					if (pv.isSecure()) {
						opts.setEncryptionInfo(pv.getEncryptionInfo());
					}

					// The byte count returned by the copy, not the drive item's recorded size,
					// becomes the stored file size.
					long size = FileUtilities.copy(GoDriveAPI
							.getItemInputStream(gdi.getItemId(),
									gdi.getUserId(), false),
							target.getOutputStream(opts));

					// The file row is inserted only after the copy finishes, and the in-memory
					// package and attach count are updated only after the row and the success
					// event, so an exception here leaves them unchanged.
					PackageDAO dao = DAOFactory.getInstance(
							DAOFactory.FactoryType.RDBMS).getPackageDAO();

					PackageFileVO file = new PackageFileVO();
					file.setPackageId(pv.getId());
					file.setCreatedOn(new Timestamp(time));
					file.setFileName(target.getName());
					file.setFileSize(size);
					dao.insertFile(pv, file);

					String s = SecureMailMessages
							.getEnglishString("auditRemarks.packageAttachmentAddSuccessful");
					GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(
							GHTTPSService.getInstance(), web, domainId, time,
							target, pv, s);

					pv.addFile(file);
					if (req.isLogSuccessMessages()) {
						req.addInfo(MessageFormat.format(
								AttachGoDriveFilesMessages
										.getLocalizedFacesString("info.fileAttached"),
								gdi.getName()));
					}
					req.incrementFileCount();
				} catch (DAOException e) {
					LOGGER.error(e.getMessage(), e);
					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
							GHTTPSService.getInstance(), web, domainId, time,
							target, pv, e.getMessage());
					req.addError(MessageFormat.format(SecureMailMessages
							.getLocalizedFacesString("error.copyFileFailed"),
							gdi.getName()));
				} catch (GoDriveLockException e) {
					LOGGER.error(e.getMessage(), e);
					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
							GHTTPSService.getInstance(), web, domainId, time,
							target, pv, e.getMessage());
					req.addError(MessageFormat.format(SecureMailMessages
							.getLocalizedFacesString("error.copyLockedFileFailed"),
							gdi.getName()));
				}
			} else {
				// A missing source file is audited with the English message and reported to the
				// user with the localized one.
				String s = MessageFormat.format(
						SecureMailMessages
								.getEnglishString("error.copySourceFileNotFound"),
						gdi.getName());
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
						GHTTPSService.getInstance(), web, domainId, time,
						target, pv, s);
				req.addError(MessageFormat.format(SecureMailMessages
						.getLocalizedFacesString("error.copySourceFileNotFound"),
						gdi.getName()));
			}

		} catch (IOException e) {
			// Covers failures from resolving the target, locating the source and copying, so
			// target may be null in the event.
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), web, domainId, time, target,
					pv, e.getMessage());
			req.addError(MessageFormat.format(SecureMailMessages
					.getLocalizedFacesString("error.copyFileFailed"),
					gdi.getName()));
		} catch (FileSystemException e) {
			// File system failures get the generic unknown-error message rather than one naming
			// the file.
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), web, domainId, time, target,
					pv, e.getMessage());

			req.addError(WebClientMessages
					.getLocalizedFacesString("error.unknown"));
		}
	}
}
