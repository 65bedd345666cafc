/*
 * Streams a drive item to the client for a download request stored in the session, and reports the
 * outcome through GoDriveEventIssuer. doPost first checks the session, the
 * GODRIVE_DOWNLOAD_REQUEST attribute and the current user, answering 400 if any is missing. A
 * first try block sets the headers and a second copies the item's stream. Each block fires a
 * failed event on any Throwable and rethrows it as IOException. The success event fires only after
 * the copy completes.
 */
package com.evtenia.dpa.ghttps.servlets.ui.godrive;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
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

public class GoDriveDownloadServlet extends HttpServlet 
{
	private static final long serialVersionUID = -456221549556374081L;
	
	private static final Logger LOGGER=LoggerFactory.getLogger(GoDriveDownloadServlet.class);
	
	public GoDriveDownloadServlet() 
	{
		super();
	}
	
	@Override
	public void doGet(HttpServletRequest request,HttpServletResponse response) 
				throws ServletException, IOException 
	{
		doPost(request, response);
	}

	@SuppressWarnings("resource")
	@Override
	public void doPost(
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession ses=request.getSession(false);
		// start is paired with the end time in whichever event is fired.
		long start=System.currentTimeMillis();
		if(ses==null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					WebClientMessages.getEnglishString(
							"error.download.badRequest"
							));
			return;
		}
		GoDriveDownloadRequest gddr=(GoDriveDownloadRequest)ses
				.getAttribute(SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey());
		if(gddr==null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					WebClientMessages.getEnglishString(
					"error.download.badRequest"));
			return;
		}
		// These early returns happen before the try blocks, so the stored request is not removed
		// and can be used by a later attempt.
		WebUserVO userVO = GHTTPSServletUtilities.getCurrentUser(request);
		if(userVO==null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					WebClientMessages.getEnglishString(
					"error.download.badRequest"));
			return;
		}

		// The issuer is built from the performer session held in the download request, not from
		// the HTTP session.
		GoDriveEventIssuer issuer=new GoDriveEventIssuer(gddr.getPerformerSession());
		// Declared outside the try so both failure handlers can pass it; it is still null if
		// getItemVO throws.
		GoDriveItemVO itemVO=null;
		InputStream goDriveInputStream = null;
		try
		{
			itemVO = gddr.getItemVO();
			String fname = itemVO.getName();
			String userA=request.getHeader("User-Agent");
			String contenttype=gddr.getContentType();
			if(JSFUtilities.isAndroidDevice(userA))
			{
				String n=getServletContext().getMimeType(fname);
				if(n==null)
					n="application/*";
				contenttype=n;
			}
			String contDispHeaderValue=gddr.getContentDisposition();
			response.setContentType(contenttype);
			// A value of "none", in any letter case, leaves out Content-Disposition.
			if(!contDispHeaderValue.equalsIgnoreCase("none"))
			{
				response.setHeader("Content-Disposition",
						JSFUtilities.getBrowserContentDisposition(
								userA,
								contDispHeaderValue,
								fname
								));
			}
			response.setHeader("Content-Length", String.valueOf(
					itemVO.getCurrentFileSize()));
		}
		catch(Throwable th)
		{
			// A failure while preparing headers fires the failed event before any body is sent,
			// possibly with a null itemVO.
			issuer.fireFileDownloadFailedEvent(
					start, 
					System.currentTimeMillis(), 
					itemVO,
					th);
			LOGGER.error(th.getMessage(),th);
			throw new IOException(th.getMessage(),th);
		}
		try {
			// The item stream is opened with the current user's id.
			goDriveInputStream = 
					GoDriveAPI.getItemInputStream(itemVO.getItemId(), userVO.getId(), true);
			FileUtilities.copy(goDriveInputStream, response.getOutputStream());
			// Success is reported only after FileUtilities.copy has returned.
			issuer.fireFileDownloadSuccessfulEvent(
					start, 
					System.currentTimeMillis(), 
					itemVO);
		} 
		catch (Throwable e) {
			issuer.fireFileDownloadFailedEvent(
				start, 
				System.currentTimeMillis(), 
				itemVO,
				e);
			LOGGER.error(e.getMessage(), e);
			throw new IOException(e.getMessage(), e);
		}
		finally {
			// Close errors are ignored so they cannot hide an exception already thrown from the
			// copy.
			if(goDriveInputStream != null)
				try {
					goDriveInputStream.close();
				} catch (IOException e) {
					
				}
			try
			{
				// This removes the drive download request key read above; an
				// invalidated session is ignored.
				ses.removeAttribute(
						SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey()
						);
			}
			catch(IllegalStateException ie)
			{
				;
			}
		}
	}
}
