package com.evtenia.dpa.ghttps.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;

/**
 * The download command of the HTTPS (GDX) protocol the GHTTPS tasks of projects use: the form
 * parameter "file" is the path of the file in the logged in web user's file system; the reply
 * header X-GDX-Reply carries the outcome ("200 ..." on success) and the body the file's bytes.
 */
public class DownloadServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadServlet.class);

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		long start = System.currentTimeMillis();
		Locale locale = SystemInfo.getAdminInterfaceLocale();
		GHTTPSService service = GHTTPSService.getInstance();

		// The checks run in this order: login, secure folder access, then the parameter. Only the
		// missing-login case fires an event; the other early refusals just reply with a GDX code.
		if (!GHTTPSServletUtilities.isAuthenticated(request))
		{
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(service, request, start, com.evtenia.dpa.services.Command.DOWNLOAD.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530, GDXMessages.getNotLoggedInMessage(locale));
			return;
		}
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request))
		{
			GHTTPSServletUtilities.sendResponse(response, 550, GDXMessages.getPermissionDeniedError(locale));
			return;
		}
		String fn = request.getParameter("file");
		// An absent parameter gets 511, while a blank one (only spaces) gets 512 below.
		if (fn == null)
		{
			GHTTPSServletUtilities.sendResponse(response, 511, GDXMessages.getParameterRequiredError(locale, "file"));
			return;
		}
		if (fn.trim().isEmpty())
		{
			GHTTPSServletUtilities.sendResponse(response, 512, GDXMessages.getInvalidParameterValueError(locale, "file", fn));
			return;
		}

		ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
		WebUserSession wus = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		ServiceFile file;
		try
		{
			// A path that can not be resolved, even through a runtime exception, is logged and
			// answered with 560. No event fires, since there is no file to report on.
			file = fs.getFile(fn, false);
		}
		catch (FileSystemException | RuntimeException e)
		{
			LOGGER.error(e.getMessage(), e);
			GHTTPSServletUtilities.sendResponse(response, 560, GDXMessages.getInvalidPathError(locale, fn));
			return;
		}
		// Replies and events show the file system's virtual path rather than the raw parameter.
		String path = file.getServiceFileInfo().getVirtualPath();
		try
		{
			// Existence is checked before permission, so a missing path gets 561 and never 550.
			if (!file.exists() || !file.isFile())
			{
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, GDXMessages.getInvalidFileError(locale, path));
				GHTTPSServletUtilities.sendResponse(response, 561, GDXMessages.getInvalidFileError(locale, path));
				return;
			}
			if (!file.getServiceFileInfo().isDownloadAllowed())
			{
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, GDXMessages.getPermissionDeniedError(locale));
				GHTTPSServletUtilities.sendResponse(response, 550, GDXMessages.getPermissionDeniedError(locale));
				return;
			}
			// The before-download event fires only after every check has passed.
			GHTTPSEventUtilities.fireGhttpsBeforeDownloadEvent(service, request, file);

			InputStreamOptions options = new InputStreamOptions();
			options.setMonitored(true);
			options.setThrottled(true);
			// The transfer info is set before the stream is opened, so the bytes read are counted
			// for this web user.
			file.setTransferInfo(new ServiceTransferInfo(file, 1, wus.getUserId()));
			InputStream in = file.getInputStream(options);
			try
			{
				// The outcome header goes out before the body.
				GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_OK, GDXMessages.getDownloadMessage(locale, path));
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Length", String.valueOf(file.length()));
				FileUtilities.copy(in, response.getOutputStream(), false);
			}
			finally
			{
				// The stream is closed even when the copy fails, and before the success event
				// fires.
				in.close();
			}
			GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(service, wus, start, file, GDXMessages.getDownloadMessage(locale, path));
		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, e.getMessage());
			// Once body bytes have gone out, the outcome header can no longer change, so an error
			// reply is sent only while the response is still uncommitted.
			if (!response.isCommitted())
				GHTTPSServletUtilities.sendResponse(response, 580, GDXMessages.getIOError(locale, e));
		}
		catch (FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, e.getMessage());
			GHTTPSServletUtilities.sendResponse(response, 580, GDXMessages.getIOError(locale, e));
		}
	}
}
