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

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.j2ee.PackageDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

/**
 * Sends the Secure Mail package file of the package download request the session holds (put
 * there by the inbox and package views before redirecting to "/webclient/pkgDownload"),
 * decrypting it with the package's key, and fires the attachment download events. The views count
 * a recipient's download before they redirect here (a sender's download is not counted).
 */
public class PackageFileDownloadServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(PackageFileDownloadServlet.class);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// GET and POST are handled alike, because the views reach this servlet by redirect, which
		// arrives as a GET.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession(false);
		Object attribute = session == null ? null : session.getAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
		// No session, or no package request in it, is answered with 400 and fires no event.
		if (!(attribute instanceof PackageDownloadRequest))
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, WebClientMessages.getEnglishString("error.download.badRequest"));
			return;
		}
		// The request is removed before the file is sent, so it serves a single download; a reload
		// gets 400.
		session.removeAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
		PackageDownloadRequest dr = (PackageDownloadRequest) attribute;
		WebUserSession wus = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		GHTTPSService service = GHTTPSService.getInstance();
		// Event timing starts when the view created the request, so it includes the redirect.
		long start = dr.getRequestTime();
		BaseFile file = dr.getFile();
		PackageVO pkg = dr.getPkg();
		try
		{
			String name = dr.getName();
			response.setContentType(dr.getContentType());
			// "none" sends no Content-Disposition header at all, leaving the handling to the
			// browser and the content type.
			if (!"none".equalsIgnoreCase(dr.getContentDisposition()))
				response.setHeader("Content-Disposition",
					JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"), dr.getContentDisposition(), name));
			response.setHeader("Content-Length", String.valueOf(file.length()));

			InputStreamOptions options = new InputStreamOptions();
			options.setMonitored(true);
			options.setThrottled(true);
			// The package's encryption info lets the stream decrypt the file while it is read.
			options.setEncryptionInfo(dr.getEncryptionInfo());
			try (InputStream in = file.getInputStream(options))
			{
				FileUtilities.copy(in, response.getOutputStream(), false);
			}

			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadSuccessfulEvent(service, wus, start, file, pkg, dr.getPkgRecipient(),
				WebClientMessages.getEnglishString("log.info.fileDownloaded"));
		}
		catch (IOException | FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(service, wus, start, file, pkg, dr.getPkgRecipient(),
				e.getMessage());
			// An IOException is rethrown after the failed event so the container sees it. A
			// FileSystemException ends here with only the log entry and the event.
			if (e instanceof IOException)
				throw (IOException) e;
		}
	}
}
