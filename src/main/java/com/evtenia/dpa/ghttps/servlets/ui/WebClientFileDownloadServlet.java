package com.evtenia.dpa.ghttps.servlets.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.WebClientDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

/**
 * Sends the file of the web client download request the session holds (put there by the web
 * client's file lists before redirecting to "/webclient/idownload"). The file is looked up again
 * in the web user's file system, so permissions are those at the time of the download; the
 * transfer counts for the user's bandwidth and fires the HTTPS download events.
 */
public class WebClientFileDownloadServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(WebClientFileDownloadServlet.class);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// GET and POST are handled alike, because the file lists reach this servlet by redirect,
		// which arrives as a GET.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession(false);
		Object attribute = session == null ? null : session.getAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
		// The web user session is looked up only when there is an HTTP session. Without a request,
		// a web user session or a user, the reply is 400 with no event.
		WebUserSession wus = session == null ? null : GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		if (!(attribute instanceof WebClientDownloadRequest) || wus == null || wus.getUser() == null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, WebClientMessages.getEnglishString("error.download.badRequest"));
			return;
		}
		// The request is removed before the file is sent, so it serves a single download; a reload
		// gets 400.
		session.removeAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
		WebClientDownloadRequest dr = (WebClientDownloadRequest) attribute;
		long start = dr.getRequestTime();
		GHTTPSService service = GHTTPSService.getInstance();

		ServiceFile file;
		try
		{
			// The file is found again by path in the user's current file system. A failed lookup
			// gets 404 without an event.
			file = wus.getUser().getFileSystem().getFile(dr.getFile().getPath());
		}
		catch (FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, WebClientMessages.getEnglishString("log.error.fileNotFound"));
			return;
		}
		try
		{
			// Permission is checked before existence, so a forbidden path gets 403 whether or not
			// the file exists.
			if (!file.getServiceFileInfo().isDownloadAllowed())
			{
				String msg = WebClientMessages.getEnglishString("error.permissionDenied");
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, msg);
				response.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
				return;
			}
			// A file that exists but can not be read is reported the same way as a missing one.
			if (!file.exists() || !file.isFile() || !file.canRead())
			{
				String msg = WebClientMessages.getEnglishString("log.error.fileNotFound");
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, msg);
				response.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
				return;
			}

			// With no name in the request, the file's own name is offered to the browser.
			String name = dr.getName() == null ? file.getName() : dr.getName();
			// This is set before the content type; a charset given in the content type itself
			// replaces it.
			if (dr.getCharset() != null)
				response.setCharacterEncoding(dr.getCharset().name());
			response.setContentType(dr.getContentType());
			if (!"none".equalsIgnoreCase(dr.getContentDisposition()))
				response.setHeader("Content-Disposition",
					JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"), dr.getContentDisposition(), name));
			response.setHeader("Content-Length", String.valueOf(file.length()));

			InputStreamOptions options = new InputStreamOptions();
			options.setMonitored(true);
			options.setThrottled(true);
			options.setEncryptionInfo(dr.getEncryptionInfo());
			// The transfer info is set before the stream is opened, so the bytes read count for
			// this web user's bandwidth.
			file.setTransferInfo(new ServiceTransferInfo(file, 1, wus.getUserId()));
			try (InputStream in = file.getInputStream(options))
			{
				FileUtilities.copy(in, response.getOutputStream(), false);
			}
			GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(service, wus, start, file,
				WebClientMessages.getEnglishString("log.info.fileDownloaded"));
		}
		catch (IOException | FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(service, wus, start, file, e.getMessage());
			// An IOException is rethrown after the failed event so the container sees it. A
			// FileSystemException ends with only the log entry and the event.
			if (e instanceof IOException)
				throw (IOException) e;
		}
	}
}
