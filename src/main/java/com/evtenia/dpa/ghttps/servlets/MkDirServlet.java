/*
 * Creates one folder, named by the "dir" parameter, in the logged-in user's service file system.
 * Checks run in this order: logged in (530), secure folders allowed (550), parameter present (511)
 * and not blank (512), path resolvable (560), mkdir permitted on the resolved file (550), and
 * target absent (564). All of them except the secure-folder check fire a create-folder-failed
 * event. After a before-create event, success replies 200; a false mkdir or a FileSystemException
 * replies 590. POST delegates to GET.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MkDirServlet extends HttpServlet {

	private static final long serialVersionUID = 434404561478864973L;

	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(MkDirServlet.class);

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {

		long eventStart = System.currentTimeMillis();
		Locale locale = SystemInfo.getAdminInterfaceLocale();

		if (!GHTTPSServletUtilities.isAuthenticated(req)) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), req, eventStart, com.evtenia.dpa.services.Command.MKD.getCode());
			GHTTPSServletUtilities.sendResponse(resp, 530, GDXMessages.
														   getNotLoggedInMessage(
					locale));
			return;
		}

		// This refusal fires no event, unlike the other failures here.
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(req)) {
			GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.
														   getPermissionDeniedError(
					locale));
			return;
		}

		String dir = req.getParameter("dir");
		if (dir == null) {
			// The event gets a null file because nothing has been resolved yet.
			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, null, "Directory parameter is missing");
			GHTTPSServletUtilities.sendResponse(resp, 511, GDXMessages.
														   getParameterRequiredError(
					locale, "dir"));
			return;
		}

		if (dir.trim().length() == 0) {
			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, null, "Directory parameter is blank");
			GHTTPSServletUtilities.sendResponse(resp, 512, GDXMessages.
														   getInvalidParameterValueError(
					locale, "dir", dir));
			return;
		}

		ServiceFileSystem fileSystem = GHTTPSServletUtilities.getFileSystem(req);
		ServiceFile file = null;
		// Any Throwable while resolving the path, runtime errors included, becomes 560 invalid
		// path; file is still null in that event.
		try {
			file = fileSystem.getFile(dir);
		} catch (Throwable ex) {
			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, file, ex.getMessage());
			ex.printStackTrace();
			GHTTPSServletUtilities.sendResponse(resp, 560, GDXMessages.
														   getInvalidPathError(
					locale, dir));
			return;
		}

		// Permission is decided per resolved file, from its service file info.
		if (!file.getServiceFileInfo().isMkDirAllowed()) {
			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, file, "Permission denied");
			GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.
														   getPermissionDeniedError(
					locale));
			return;
		}

		// Replies name the folder by its virtual path rather than the raw parameter. It is taken
		// before the try so the FileSystemException handler can still use it.
		String vPath = file.getServiceFileInfo().getVirtualPath();

		try {
			// An existing target gets its own 564 reply, while mkdir returning false gets 590.
			if (file.exists()) {
				GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, file, "Directory already exists");
				GHTTPSServletUtilities.sendResponse(resp, 564, GDXMessages.
															   getObjectExistsError(
						locale, vPath));
				return;
			}

			// Fired only once every check has passed, right before the attempt.
			GHTTPSEventUtilities.fireGhttpsBeforeCreateFolderEvent(GHTTPSService.getInstance(), req, file);
			if (file.mkdir()) {
				GHTTPSEventUtilities.fireGhttpsCreateFolderSuccessfulEvent(GHTTPSService.getInstance(), req, eventStart, file, "Directory was created");
				GHTTPSServletUtilities.sendResponse(resp, 200, GDXMessages.
															   getMkdirMessage(
						locale, vPath));
			} else {
				GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, file, "Failed to create the directory");
				GHTTPSServletUtilities.sendResponse(resp, 590, GDXMessages.
															   getMkdirError(
						locale, vPath));
			}
		} catch (FileSystemException ex) {
			// The full exception goes to the log, while the event and the reply carry only its
			// message and the virtual path.
			LOGGER.error(ex.getMessage(), ex);
			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), req, eventStart, file, ex.getMessage());
			GHTTPSServletUtilities.sendResponse(resp, 590, GDXMessages.
														   getMkdirError(
					locale, vPath));
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		doGet(req, resp);
	}

}
