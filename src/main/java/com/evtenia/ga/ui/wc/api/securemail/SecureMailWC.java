/*
 * Entry points for creating a secure mail package and attaching drive items to it, reporting
 * problems as localized messages. Each public attach method builds an AttachGoDriveItemRequest,
 * then a private worker expands the items into a flat list of readable files, checks the package
 * file limit against that whole list before anything is copied, and hands the files one at a time
 * to SecureMailWCController.attachGoDriveFileToPackage. The worker's boolean becomes the request's
 * success flag, and the request is returned so callers can read its messages and attached file
 * count.
 */
package com.evtenia.ga.ui.wc.api.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.upload.exception.FileLimitException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecureMailWC {
	/**
	 * Create the package.
	 * 
	 * @param user
	 *            the web user
	 * @return the package, or null if the creation was not successful
	 */
	public static PackageVO createPackage(WebUserVO user) {
		// The controller returns null instead of throwing on any failure, so null is the only
		// failure signal here; the generic error goes to the UI messages, not to a request object.
		PackageVO pv = SecureMailWCController.createPackage(user);

		if (pv == null) {
			UIUtilities
					.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}

		return pv;
	}

	/**
	 * Attach files from a go drive item to a package.
	 * 
	 * @param web
	 *            web user
	 * @param pkg
	 *            package to attach files to
	 * @param item
	 *            drive item or workspace
	 * @param logSuccessMessages
	 *            true to log success messages
	 */
	public static AttachGoDriveItemRequest attachGoDriveFiles(
			WebUserSession web, PackageVO pkg, GoDriveItemVO item,
			boolean logSuccessMessages) {
		AttachGoDriveItemRequest ar = new AttachGoDriveItemRequest();
		ar.setUser(web);
		ar.setPackageVO(pkg);
		ar.setLogSuccessMessages(logSuccessMessages);
		// The worker's result overwrites the success flag, so the returned request reports success
		// only when no exception escaped and no attached file left the request unsuccessful.
		ar.setSuccessful(SecureMailWC.attachGoDriveFiles(ar, item));
		return ar;
	}

	/**
	 * Attach files from a go drive item list to a package.
	 * 
	 * @param web
	 *            web user
	 * @param pkg
	 *            package to attach files to
	 * @param items
	 *            list of drive items or workspaces
	 * @param logSuccessMessages
	 *            true to log success messages
	 */
	public static AttachGoDriveItemRequest attachGoDriveFiles(
			WebUserSession web, PackageVO pkg, List<GoDriveItemVO> items,
			boolean logSuccessMessages) {
		AttachGoDriveItemRequest ar = new AttachGoDriveItemRequest();
		ar.setUser(web);
		ar.setPackageVO(pkg);
		ar.setLogSuccessMessages(logSuccessMessages);
		ar.setSuccessful(SecureMailWC.attachGoDriveFiles(ar, items));
		return ar;
	}

	private static boolean attachGoDriveFiles(AttachGoDriveItemRequest req,
			List<GoDriveItemVO> items) {
		try {
			// Files from every item are gathered first so the limit check below sees the total; an
			// exception while expanding any item aborts before any file is attached.
			List<GoDriveItemVO> driveItems = new ArrayList<GoDriveItemVO>(10);
			for (GoDriveItemVO item: items) {
				driveItems.addAll(getGoDriveFiles(req, item));
			}

			int fileLimit = SecureMailSettings.getInstance()
					.getFileLimitPerPackage();
			// A limit of zero or less disables the check. Example: limit 10, a package already
			// holding 8 files and 3 collected files gives 11 > 10, so nothing is attached and the
			// limit error is added to the request.
			if (fileLimit > 0
					&& req.getPackageVO().getFileCount()
							+ driveItems.size() > fileLimit) {
				throw new FileLimitException(
						SecureMailMessages
								.getEnglishString("exception.attachLimitExceeded"),
						fileLimit);
			}

			Iterator<GoDriveItemVO> i = driveItems.iterator();
			while (i.hasNext()) {
				GoDriveItemVO item = i.next();
				SecureMailWCController.attachGoDriveFileToPackage(req, item);
				// Stops at the first file that leaves the request unsuccessful; files attached
				// before it stay in the package.
				if (!req.isSuccessful()) {
					return false;
				}
			}

			return true;
		} catch (FileLimitException e) {
			req.addError(MessageFormat.format(
					SecureMailMessages
							.getLocalizedFacesString("error.attachLimitExceeded"),
					SecureMailSettings.getInstance().getFileLimitPerPackage()));
			return false;
		} catch (Throwable e) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.unknown"));
			return false;
		}
	}

	private static boolean attachGoDriveFiles(AttachGoDriveItemRequest req,
			GoDriveItemVO item) {
		try {
			List<GoDriveItemVO> items;
			items = getGoDriveFiles(req, item);

			int fileLimit = SecureMailSettings.getInstance()
					.getFileLimitPerPackage();
			if (fileLimit > 0
					&& req.getPackageVO().getFileCount() + items.size() > fileLimit) {
				throw new FileLimitException(
						SecureMailMessages
								.getEnglishString("exception.attachLimitExceeded"),
						fileLimit);
			}

			Iterator<GoDriveItemVO> i = items.iterator();
			while (i.hasNext()) {
				GoDriveItemVO child = i.next();
				SecureMailWCController.attachGoDriveFileToPackage(req, child);
				if (!req.isSuccessful()) {
					return false;
				}
			}

			return true;
		} catch (FileLimitException e) {
			req.addError(MessageFormat.format(
					SecureMailMessages
							.getLocalizedFacesString("error.attachLimitExceeded"),
					SecureMailSettings.getInstance().getFileLimitPerPackage()));
			return false;
		} catch (Throwable e) {
			UIUtilities.addError(WebClientMessages
					.getLocalizedFacesString("error.unknown"));
			return false;
		}
	}

	/**
	 * Recursively expands a workspace into the files beneath it, listing children with the item's
	 * own user id; a plain file comes back as a one-element list when it is not ignored and the
	 * session user may read it, otherwise as an empty list.
	 */
	private static List<GoDriveItemVO> getGoDriveFiles(
			AttachGoDriveItemRequest req, GoDriveItemVO gdi)
			throws DAOException, IOException, GoDriveLockException {
		List<GoDriveItemVO> list = new ArrayList<GoDriveItemVO>(10);
		if (gdi.isWorkspace()) {
			List<GoDriveItemVO> children = GoDriveAPI.getWorkspaceChildren(
					gdi.getItemId(), gdi.getUserId());
			Iterator<GoDriveItemVO> i = children.iterator();
			while (i.hasNext()) {
				GoDriveItemVO c = i.next();
				list.addAll(getGoDriveFiles(req, c));
			}
		} else {
			InputStream stream = GoDriveAPI.getItemInputStream(gdi.getItemId(),
					req.getUser().getUserId(), false);
			if (SecureMailAPI.isPackageFileIgnored(stream,
					gdi.getCurrentFileSize(), gdi.getName())) {
				// An ignored file adds an error but does not abort the expansion; it is simply
				// left out, as is an unreadable file, which gets no message at all.
				req.addError(MessageFormat.format(SecureMailMessages
						.getLocalizedFacesString("error.fileIgnored"), gdi
						.getName()));
			} else {
				boolean canRead = new GoDriveItemUI(
						WebClientUIUtilities.getBrowserLocale(), gdi, req
								.getUser().getUser()).isReadAccessAllowed();
				if (canRead) {
					list.add(gdi);
				}
			}

		}

		return list;
	}
}
