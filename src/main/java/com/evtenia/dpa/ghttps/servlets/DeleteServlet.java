/*
 * Deletes one file or directory, named by the "file" request parameter, from the signed-in user's
 * service file system. Checks run in order: authentication, secure-folder permission, parameter
 * present and non-blank, path resolvable, object exists, and delete permission for its kind. Each
 * failed check fires a failure event and answers with its own status code. A before-delete event
 * fires ahead of the deletion, and the result of delete() selects the success or failure event and
 * a 200 or 590 answer.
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

public class DeleteServlet extends HttpServlet {
	private static final long serialVersionUID = -5667474619560255944L;
	private static Logger LOGGER = LoggerFactory.getLogger(DeleteServlet.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServiceFile file;
		ServiceFileSystem fs;
		String fn;
		String fileToDelete;
		// Stays 0 until the object is known to exist, so every failure event fired earlier reports
		// 0.
		long currentTime = System.currentTimeMillis();
		long contentLengthInMb = 0;
		Locale locale = SystemInfo.getAdminInterfaceLocale();

		if (!GHTTPSServletUtilities.isAuthenticated(request)) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), request, currentTime,
					com.evtenia.dpa.services.Command.DELETE.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530, GDXMessages.getNotLoggedInMessage(locale));
			return;
		}

		// Callers without secure-folder access get 550 with no event fired, unlike the other
		// failures.
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			GHTTPSServletUtilities.sendResponse(response, 550, GDXMessages.getPermissionDeniedError(locale));
			return;
		}

		fs = GHTTPSServletUtilities.getFileSystem(request);
		fileToDelete = null;
		// Verifico la presenza e la validita' del parametro "file"
		if ((fn = request.getParameter("file")) == null) {
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime, null,
					"Missing or blank parameters", contentLengthInMb);
			GHTTPSServletUtilities.sendResponse(response, 511, GDXMessages.getParameterRequiredError(locale, "file"));
			return;
		}
		if (fn.trim().length() < 1) {
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime, null,
					"Missing or blank parameters", contentLengthInMb);
			GHTTPSServletUtilities.sendResponse(response, 512, GDXMessages.getInvalidParameterValueError(locale, "file", fn));
			return;
		}

		// Ottengo il file associato al path relativo alla root fisica
		file = null;
		try {
			// Any failure resolving the path is answered with 560; file is still null here, so the
			// event carries no file.
			file = fs.getFile(fn, false);
		} catch (Throwable e) {
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime, file,
					e.getMessage(), contentLengthInMb);
			e.printStackTrace();
			GHTTPSServletUtilities.sendResponse(response, 560, GDXMessages.getInvalidPathError(locale, fn));
			return;
		}
		// Salvo il path virtuale
		fileToDelete = file.getServiceFileInfo().getVirtualPath();
		// Ora possono partire tutti i controlli. Quello sull'esistenza, sulla
		// cancellabilita' di un file e sulla cancellabilita' di una directory
		try {
			if (!file.exists()) {
				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime,
						file, "File or directory does not exist", contentLengthInMb);
				GHTTPSServletUtilities.sendResponse(response, 561, GDXMessages.getInvalidObjectError(locale, fileToDelete));
				return;
			}
			// Set after the existence check and before the permission checks, so the permission
			// and delete events carry this length.
			contentLengthInMb = file.length();
			// Files and directories are governed by separate permissions, and a denied directory
			// fires a folder event rather than a file event.
			if (file.isFile() && !file.getServiceFileInfo().isDeleteFileAllowed()) {
				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime,
						file, "Permission denied", contentLengthInMb);
				GHTTPSServletUtilities.sendResponse(response, 550, GDXMessages.getPermissionDeniedError(locale));
				return;
			}
			if (file.isDirectory() && !file.getServiceFileInfo().isDeleteDirectoryAllowed()) {
				GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), request, currentTime,
						file, "Permission denied", contentLengthInMb);
				GHTTPSServletUtilities.sendResponse(response, 550, GDXMessages.getPermissionDeniedError(locale));
				return;
			}
			// Cancellazione di una directory
			if (file.isDirectory()) {
				// Posso cancellare la directory
				GHTTPSEventUtilities.fireGhttpsBeforeDeleteFolderEvent(GHTTPSService.getInstance(), request, file);
				// In both branches the before-delete event fires first; delete() returning false
				// is answered with 590 and the matching failed event.
				if (file.delete()) {
					GHTTPSEventUtilities.fireGhttpsDeleteFolderSuccessfulEvent(GHTTPSService.getInstance(), request,
							currentTime, file, "Folder deleted", contentLengthInMb);
					GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_OK,
							GDXMessages.getDeleteMessage(locale, fileToDelete));
				} else {
					GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), request, currentTime,
							file, "Failed to delete folder", contentLengthInMb);
					GHTTPSServletUtilities.sendResponse(response, 590, GDXMessages.getDeleteError(locale, fileToDelete));
				}
			}
			// Cancellazione di un file
			else {
				GHTTPSEventUtilities.fireGhttpsBeforeDeleteFileEvent(GHTTPSService.getInstance(), request, file);
				if (file.delete()) {
					GHTTPSEventUtilities.fireGhttpsDeleteFileSuccessfulEvent(GHTTPSService.getInstance(), request,
							currentTime, file, "File deleted", contentLengthInMb);
					GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_OK,
							GDXMessages.getDeleteMessage(locale, fileToDelete));
				}
				else {
					GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime,
							file, "Failed to delete file", contentLengthInMb);
					GHTTPSServletUtilities.sendResponse(response, 590, GDXMessages.getDeleteError(locale, fileToDelete));
				}
			}

		} catch (FileSystemException e) {
			// A FileSystemException from any check or delete is logged and answered with 580; this
			// path always fires the file-failed event, even for a directory.
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, currentTime, file,
					e.getMessage(), contentLengthInMb);
			LOGGER.error(e.getMessage(), e);
			GHTTPSServletUtilities.sendResponse(response, 580, GDXMessages.getIOError(locale, e));
			return;
		}
	}

	/**
	 * GET deletes nothing: it answers 405, so that a link or an image of another page cannot delete
	 * the signed-in user's files.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.doGet(request, response);
	}

}
