/*
 * Sends a user straight to one file's download from a URL-encoded path left in the session.
 * initialize consumes that path once, resolves it in the current user's file system, and records
 * whether the file exists, for the page to show. download looks the file up again and checks
 * download permission, then existence and readability. On success it stores a download request in
 * the session and redirects the browser to the web client's idownload path. Each refusal adds a
 * user-facing error and fires a download-failed event, and download relies on the file that
 * initialize set.
 */
package com.evtenia.ga.ui.wc.quickdownload;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.WebClientDownloadRequest;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickDownloadForm implements Serializable {

	private static final long serialVersionUID = 6842662490636485218L;

	private static final Logger LOGGER = LoggerFactory.getLogger(QuickDownloadForm.class);
	
	/**
	 * Stays null if no URI was in the session or the lookup threw, so download depends on
	 * initialize having found a file.
	 */
	private WebClientFile file = null;
	
	/**
	 * Reflects existence at initialize time only; download checks existence again.
	 */
	private boolean exists = false;
	
	/**
	 * Set even when no URI is found, so the session is read at most once per form instance.
	 */
	private boolean initialized = false;
	
	private String uri = null;
	
	public QuickDownloadForm() {
		super();
	}
	
	public void initialize() {
		if ( !this.initialized )
			{	
			uri = (String)UIUtilities.getSession().
				getAttribute(SessionAttributes.QUICK_DOWNLOAD_URI.getAttributeKey());
			if ( uri != null )
				{
				// Removed at once so the URI is used only once: a later form in the same session
				// will not see it again.
				UIUtilities.getSession().
					removeAttribute(SessionAttributes.QUICK_DOWNLOAD_URI.getAttributeKey());
				String path;
				try 
					{
					// For example "%2Fdocs%2Fa%20b.txt" decodes to "/docs/a b.txt" before the
					// file-system lookup.
					path = URLDecoder.decode(uri, "UTF-8");
					ServiceFile serviceFile = WebClientUIUtilities.getCurrentUserFileSystem().
						getFile(path);
					exists = serviceFile.exists();
					file = new WebClientFile(serviceFile);
					} 
				catch(FileSystemException cause)
					{LOGGER.error(cause.getMessage(),cause);}
				catch(IOException cause)
					{
					// An I/O failure is shown to the user as well as logged, while a
					// FileSystemException above is only logged and leaves file and exists at their
					// defaults.
					UIUtilities.addError(cause.getMessage());
					LOGGER.error(cause.getMessage(),cause);
					}
				}
			}
		this.initialized = true;
		}
	
	
	public boolean isExists() {
		return this.exists;
	}
	
	public WebClientFile getFile() {
		return this.file;
	}
	
	/**
	 * Synchronized so concurrent calls on the same form instance run one at a time.
	 */
	public synchronized void download() {
		
		// One timestamp is shared by every failure event and the download request, so they can be
		// matched.
		long timestamp = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserSession session = WebClientUIUtilities.getWebUserSession();
		ServiceFileSystem fileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		ServiceFile serviceFile = null;
		try 
			{
			// Fetched again rather than reusing initialize's result, so permission and existence
			// reflect the current state.
			serviceFile = fileSystem.getFile(this.file.getPath());
			// Permission is checked before existence, so a forbidden file that is also missing
			// reports permission denied; the user gets a localized message and the event gets the
			// English one.
			if ( !serviceFile.getServiceFileInfo().isDownloadAllowed() )
				{
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.permissionDenied"));
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(
					GHTTPSService.getInstance(),session,timestamp,serviceFile,
					WebClientMessages.getEnglishString("error.permissionDenied"));
				return;
				}	
			if ( !serviceFile.exists() || !serviceFile.canRead() )
				{
				UIUtilities.addError(
					MessageFormat.format(
						WebClientMessages.getLocalizedFacesString("error.download.notFound"),
						this.file.getName()));
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(
					GHTTPSService.getInstance(),session,timestamp,serviceFile,
					WebClientMessages.getEnglishString("log.error.fileNotFound"));
				return;
				}
			WebClientDownloadRequest downloadRequest = 
				new WebClientDownloadRequest(this.file,timestamp);
			// The download itself is handed over through the session to whatever serves the
			// redirect target below.
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.
				getAttributeKey(), 
				downloadRequest);
			// Marks the JSF response complete so no page is rendered over the redirect.
			FacesContext.getCurrentInstance().responseComplete();
			
			HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();
			String contextPath = request.getContextPath();
			response.sendRedirect(contextPath + "/webclient/idownload");
			
			} 
		catch(Throwable cause) 
			{
			// Any failure, including a missing file from initialize, ends up here; serviceFile is
			// still null in the event if the lookup itself threw.
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(cause.getMessage(),cause);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(
				GHTTPSService.getInstance(),session,timestamp,serviceFile,cause.getMessage());
			}
		}
	
	}
