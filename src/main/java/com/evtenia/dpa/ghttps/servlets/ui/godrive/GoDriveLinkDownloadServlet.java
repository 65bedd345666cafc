/*
 * Streams the file described by a GoDriveDownloadRequest stored in the HTTP session and fires
 * download success or failure events for it. Headers are built first from the request's item,
 * content type and disposition. The item is then opened for a link under the creator's user id and
 * copied to the response. A failure in either phase fires a failed event with start and end times,
 * is logged, and is rethrown as IOException.
 */
package com.evtenia.dpa.ghttps.servlets.ui.godrive;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveDownloadRequest;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveLinkDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = -117100478289044359L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveLinkDownloadServlet.class);

	public GoDriveLinkDownloadServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		// Taken before the checks so that the reported download time includes header setup.
		long startTime = System.currentTimeMillis();
		if (session==null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
				WebClientMessages.getEnglishString("error.download.badRequest"));
			return;
		}
		
		GoDriveDownloadRequest ddr = (GoDriveDownloadRequest)
			session.getAttribute(SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey());
		if (ddr==null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
					WebClientMessages.getEnglishString("error.download.badRequest"));
			return;
		}
		
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(ddr.getPerformerSession()); 
		GoDriveItemVO vo = null;
		InputStream is = null;
		
		try {
			vo = ddr.getItemVO();
			String fileName = vo.getName();
			String agent = request.getHeader("User-Agent");
			String contentType = ddr.getContentType();
			if (JSFUtilities.isAndroidDevice(agent)) {
				contentType = getServletContext().getMimeType(fileName);
				if (contentType==null){
					contentType = "application/*";
				}
			}
			String contentDisposition = ddr.getContentDisposition();
			response.setContentType(contentType);
			// A disposition of "none", in any letter case, sends no Content-Disposition header.
			if (!contentDisposition.equalsIgnoreCase("none")) {
				response.setHeader("Content-Disposition", 
					JSFUtilities.getBrowserContentDisposition(agent,
						contentDisposition, fileName));
			}
			// Content-Length comes from the stored current file size, so it has to equal the
			// number of bytes the stream delivers.
			response.setHeader("Content-Length", String.valueOf(vo.getCurrentFileSize())); 
		}
		catch(Throwable e) {
			eventIssuer.fireFileDownloadFailedEvent(startTime, 
				System.currentTimeMillis(), vo, ddr.getLinkURL(), e);
			LOGGER.error(e.getMessage(), e);
			throw new IOException(e.getMessage(), e);
		}
		try {
			WebUserProfileCache pf = WebUserProfileCache.getInstance();
			// The item stream is opened with the profile of the link's creator, not of whoever is
			// downloading.
			WebUserProfile wusp = pf.getProfile(ddr.getCreatorId());
			is = GoDriveAPI.getItemInputStreamForLink(vo.getItemId(), 
				wusp.getId(), true);
            FileUtilities.copy(is, response.getOutputStream());
            // Success is reported only after the whole copy has finished.
            eventIssuer.fireFileDownloadSuccessfulEvent(startTime, 
           	 System.currentTimeMillis(), vo, ddr.getLinkURL());
		}
		catch(Throwable e) {
			eventIssuer.fireFileDownloadFailedEvent(startTime, 
				System.currentTimeMillis(), vo, ddr.getLinkURL(), e);
			LOGGER.error(e.getMessage(), e);
			throw new IOException(e.getMessage(), e);
		}
		finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {}
			}
			try {
				// Removing the request once the copy phase ends makes it single-use, so a later
				// hit gets a 400; an already invalidated session throws IllegalStateException,
				// which is ignored.
				session.removeAttribute(SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey());
			}
			catch(IllegalStateException e) {}
		}
	}

}
