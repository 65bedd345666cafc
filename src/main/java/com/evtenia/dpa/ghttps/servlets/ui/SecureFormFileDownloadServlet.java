/*
 * Streams a file described by a download request stored in the HTTP session to the client, then
 * reports the outcome as a download event. GET and POST take the same path. doPost reads the
 * request object under WEB_CLIENT_DOWNLOAD_REQUEST and sets the charset, content type and
 * disposition headers from it. It then copies the file through a monitored, throttled stream and
 * fires a successful or failed event. The finally block removes the session attribute, so each
 * stored request serves one download.
 */
package com.evtenia.dpa.ghttps.servlets.ui;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.j2ee.SecureFormDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormFileDownloadServlet extends HttpServlet 
{
	private static final long serialVersionUID = -101335271485250302L;

	private static final Logger LOGGER=LoggerFactory.getLogger(SecureFormFileDownloadServlet.class);
	
	public SecureFormFileDownloadServlet() 
	{
		super();
	}
	

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		doPost(request, response);
	}

	@SuppressWarnings("resource")
	@Override
	public void doPost(
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException 
	{
		long start=System.currentTimeMillis();
		// When secure forms are disabled, the method returns before touching the session, so no
		// status or body is set here.
		if(!SecureFormsSettings.getInstance().isEnabled())
			return;
		
		// wus supplies the user id for the transfer info and is passed to both the success and
		// failure events.
		WebUserSession wus=GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		// getSession(false) never creates a session; without one there can be no stored request,
		// so the client gets 400.
		HttpSession ses=request.getSession(false);
		if(ses==null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					WebClientMessages.getEnglishString(
							"error.download.badRequest"
							));
			return;
		}
		SecureFormDownloadRequest rfr=(SecureFormDownloadRequest)ses
				.getAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
		if(rfr==null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					WebClientMessages.getEnglishString(
							"error.download.badRequest"
							));
			return;
		}
		ServiceFile f=(ServiceFile)rfr.getFile();
		// The request's own name takes precedence for the Content-Disposition file name; the
		// file's name is used only when it is null.
		String fname=rfr.getName();
		if(fname==null)
			fname=f.getName();
		String contenttype=rfr.getContentType();
		String contDispHeaderValue=rfr.getContentDisposition();
		// The charset is applied only when the request carries one; otherwise the response keeps
		// the container's default.
		Charset xx=rfr.getCharset();
		if(xx != null)
			response.setCharacterEncoding(xx.name());
		response.setContentType(contenttype);
		// A disposition value of "none", in any letter case, suppresses the header; any other
		// value is combined with the User-Agent and file name.
		if(!contDispHeaderValue.equalsIgnoreCase("none"))
		{
			response.setHeader("Content-Disposition",
					JSFUtilities.getBrowserContentDisposition(
							request.getHeader("User-Agent"),
							contDispHeaderValue,
							fname
							));
		}
		InputStream is=null;
		// l keeps the size read inside the try so failure events can report it; it stays 0 if
		// getSize itself throws.
		long l=0;
		try
		{
			l=f.getSize();
			response.setHeader("Content-Length", String.valueOf(
					f.length()));
			InputStreamOptions io=new InputStreamOptions();
			io.setMonitored(true);
			io.setThrottled(true);
			io.setEncryptionInfo(rfr.getEncryptionInfo());
			// Transfer info is attached to the file before its input stream is opened with these
			// options.
			f.setTransferInfo(new ServiceTransferInfo(
					f,
					1,
					wus.getUserId()
					));
			is=new BufferedInputStream(
					f.getInputStream(io)
					);
			// Copies in 16384-byte chunks until read returns -1; a 40000-byte file is written as
			// 16384, 16384 and 7232 bytes.
			byte[] buffer=new byte[1024*16];
			int c=0;
			ServletOutputStream out=response.getOutputStream();
			while((c=is.read(buffer)) != -1)
				out.write(buffer, 0, c);
			out.flush();
			is.close();
			// The message text comes from PayloadMessages, with the file name substituted for the
			// first placeholder.
			String msg=MessageFormat.format(
					getEnglishString("info.downloadFormFile"),
					f.getName()
					);
			GHTTPSEventUtilities.fireGhttpsDownloadFormFileSuccessful(
					GHTTPSService.getInstance(),
					wus,
					rfr.getPayload().getDomainId(),
					start,
					msg,
					rfr.getPayload().getPayloadId(),
					f,
					f.getSize());
		}
		catch(IOException ie)
		{
			// Any IOException from opening, reading or writing fires the failed event with the
			// size captured in l.
			LOGGER.error(ie.getMessage(),ie);
			String msg=getEnglishString("error.downloadFormFile");
			GHTTPSEventUtilities.fireGhttpsDownloadFormFileFailed(
					GHTTPSService.getInstance(),
					wus,
					rfr.getPayload().getDomainId(),
					start,
					msg,
					rfr.getPayload().getPayloadId(),
					f,
					l);
			// The IOException is rethrown after the failure event, so the container handles it; a
			// FileSystemException is rethrown as one.
			throw ie;
		}
		catch(FileSystemException fe)
		{
			LOGGER.error(fe.getMessage(),fe);
			String msg=getEnglishString("error.downloadFormFile");
			GHTTPSEventUtilities.fireGhttpsDownloadFormFileFailed(
					GHTTPSService.getInstance(),
					wus,
					rfr.getPayload().getDomainId(),
					start,
					msg,
					rfr.getPayload().getPayloadId(),
					f,
					l);
			throw new IOException(fe.getMessage(), fe);
		}
		finally
		{
			// Close failures here are printed and swallowed, so they never replace an exception
			// already being thrown.
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Throwable th)
				{
					th.printStackTrace();
				}
			}
			// After removal, a repeated request on the same session finds no attribute and gets
			// 400; an invalidated session makes removeAttribute throw IllegalStateException, which
			// is ignored.
			if(ses != null)
			{
				try
				{
					ses.removeAttribute(SessionAttributes.
							WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey());
				}
				catch(IllegalStateException se)
				{
					;
				}
			}
		}
	}
	
	/**
	 * Loads the bundle on each call in the admin interface locale from SystemInfo; a missing key
	 * throws MissingResourceException.
	 */
	private static String getEnglishString(String key)
	{
		ResourceBundle rb=ResourceBundle.getBundle(
				"com.evtenia.ga.webclient.PayloadMessages",
				SystemInfo.getAdminInterfaceLocale());
		return rb.getString(key); 
	}
}
