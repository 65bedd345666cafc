/*
 * Handles a rename request sent by HTTP POST. It checks that the session is signed in and may use
 * secure folders, reads the "from" and "to" virtual paths, resolves both through the session's
 * ServiceFileSystem, and checks the source's rename permission for its kind. It then calls
 * ServiceFileSystemUtilities.rename. Each rejection and outcome is answered through
 * GHTTPSServletUtilities.sendResponse with a status code and a localized message, and most
 * failures also fire a failed event, choosing the folder or file variant once the source is known.
 * A before-rename event comes first, then a successful or failed event according to the rename's
 * boolean result.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Driver class for "RENAME" GHTTPS commands.
 * 
 */
public class RenameServlet extends HttpServlet {
	
	private static final long serialVersionUID = -3390006806446661482L;

	/**
	 * Logger for this class
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(RenameServlet.class);
    
	/**
	 * Handles the POST method
	 * @param request the HTTP request for this operation
	 * @param response the HTTP response for this operation
	 */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
	    	throws ServletException, IOException {
    	// Captured once, so every event this request fires carries the same timestamp.
    	long eventTime = System.currentTimeMillis();
    	// Messages use the admin interface locale, not anything from the request, so every client
    	// gets replies in that one language.
    	Locale userLocale=SystemInfo.getAdminInterfaceLocale();
    	
    	// Sign-in is checked before anything else. An unauthenticated request gets 530 and a
    	// not-logged-in event tagged with the RENAME command code.
    	if(!GHTTPSServletUtilities.isAuthenticated(request)) {
    		GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
    				request,eventTime,Command.RENAME.getCode());
    		GHTTPSServletUtilities.sendResponse(response,
    				530,
    				GDXMessages.getNotLoggedInMessage(userLocale));
    		return;
    	}
    	else if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
    		// This refusal answers 550 without firing any event.
    		GHTTPSServletUtilities.sendResponse(response,
    				550,
    				GDXMessages.getPermissionDeniedError(userLocale));
    		return;
    	}
    	String fromVirtualPath = request.getParameter("from");
    	// A null parameter means "from" was absent, which is answered with 511. A present but
    	// blank value is handled separately below with 512.
    	if(fromVirtualPath==null) {
    		GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    				request,
    				eventTime,
    				null,
    				null,
    				"From file parameter is missing");
    		GHTTPSServletUtilities.sendResponse(response,
    				511,
    				GDXMessages.getParameterRequiredError(userLocale,
    						"from"));
    		return;
    	}
    	else if(fromVirtualPath.trim().length()<1) {
    		// Whitespace-only input counts as blank: "   " trims to length 0. The untrimmed value
    		// is echoed back in the 512 message.
    		GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    				request,
    				eventTime,
    				null,
    				null,
    				"From file parameter is blank");
    		GHTTPSServletUtilities.sendResponse(response,
    				512,
    				GDXMessages.getInvalidParameterValueError(userLocale,
    						"from",
    						fromVirtualPath));
    		return;
    	}
    	ServiceFileSystem fileSystem = GHTTPSServletUtilities.getFileSystem(request);
    	// p_fileTrgt stays null until the target resolves, so every event fired before that point
    	// passes null as the target.
    	ServiceFile p_fileSrc=null,p_fileTrgt=null;
    	String vPathSrc,vPathTrgt;
    	
    	try {
    		// Any Throwable from resolving the path, including Errors, is answered with 560 naming
    		// the raw parameter.
    		p_fileSrc = fileSystem.getFile(fromVirtualPath,false);
    	}
    	catch(Throwable t) {
    		// The assignment above did not complete, so p_fileSrc is still null and the event
    		// carries no source file.
    		GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    				request,
    				eventTime,
    				p_fileSrc,
    				null,
    				t.getMessage());
        	t.printStackTrace();
    		GHTTPSServletUtilities.sendResponse(response,
    				560,
    				GDXMessages.getInvalidPathError(userLocale,
    						fromVirtualPath));
    		return;
    	}
    	// Later messages use the virtual path reported by the resolved file rather than the raw
    	// "from" parameter.
    	vPathSrc = p_fileSrc.getServiceFileInfo().getVirtualPath();
    	// From here to the end, any FileSystemException thrown by exists, isDirectory, rename and
    	// similar calls is caught by the final handler and answered with 580.
    	try {
    		// A source that does not exist is answered with 561. At this point the source is not
    		// yet known to be a folder, so the file-failed event is used.
    		if(!p_fileSrc.exists()) {
    			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    					request,
    					eventTime,
    					p_fileSrc,
    					null,
    					"File or directory does not exist");
    			GHTTPSServletUtilities.sendResponse(response,
    					561,
    					GDXMessages.getInvalidObjectError(userLocale,
    							vPathSrc));
    			return;
    		}
    	
	    	// "to" is read only after the source is known to exist, so the missing-target and
	    	// blank-target errors can fire the folder or file variant.
	    	String toVirtualPath = request.getParameter("to");
	    	if(toVirtualPath==null) {
	    		if(p_fileSrc.isDirectory())
	    			GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					"To file parameter is missing");
	    		else
	    			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					"To file parameter is missing");
	    		GHTTPSServletUtilities.sendResponse(response,
	    				511,
	    				GDXMessages.getParameterRequiredError(userLocale,
	    						"to"));
	    		return;
	    	}
	    	else if(toVirtualPath.trim().length()<1) {
	    		if(p_fileSrc.isDirectory())
	    			GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					"To file parameter is blank");
	    		else
	    			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					"To file parameter is blank");
	    		GHTTPSServletUtilities.sendResponse(response,
	    				512,
	    				GDXMessages.getInvalidParameterValueError(userLocale,
	    						"to",
	    						toVirtualPath));
	    		return;
	    	}
	  
	    	try {
	    		// Target resolution failures are logged through LOGGER, unlike source failures,
	    		// and answered with 560 naming the raw "to" value.
	    		p_fileTrgt = fileSystem.getFile(toVirtualPath,false);
	    	}
	    	catch(Throwable t) {
	    		if(p_fileSrc.isDirectory())
	    			GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					t.getMessage());
	    		else
	    			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
	    					request,
	    					eventTime,
	    					p_fileSrc,
	    					null,
	    					t.getMessage());
	    		LOGGER.error(t.getMessage(),t);
	    		GHTTPSServletUtilities.sendResponse(response,
	    				560,
	    				GDXMessages.getInvalidPathError(userLocale,
	    						toVirtualPath));
	    		return;
	    	}
	   
	    	// Does the current user have the correct permission for File rename?
			if (p_fileSrc.isFile() && !p_fileSrc.getServiceFileInfo().isRenameFileAllowed()) {
				// Permission is checked after the target resolves, so the denial event carries
				// both files. A source that is neither a file nor a directory matches neither
				// branch.
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
						request,
						eventTime,
						p_fileSrc,
						p_fileTrgt,
						"Permission denied");
				GHTTPSServletUtilities.sendResponse(response,
						550,
						GDXMessages.getPermissionDeniedError(userLocale));
				return;
			}
			
			// Does the current user have the correct permission for Directory rename?
			else if (p_fileSrc.isDirectory() && !p_fileSrc.getServiceFileInfo().isRenameDirAllowed()) {
				GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
						request,
						eventTime,
						p_fileSrc,
						p_fileTrgt,
						"Permission denied");
				GHTTPSServletUtilities.sendResponse(response,
						550,
						GDXMessages.getPermissionDeniedError(userLocale));
				return;
			}
			
			// vPathTrgt is read only once both permission checks have passed. It is used only in
			// the final reply messages.
			vPathTrgt = p_fileTrgt.getServiceFileInfo().getVirtualPath();
			if(p_fileSrc.isDirectory()) {
				// The before event takes no eventTime, unlike the outcome events.
				GHTTPSEventUtilities.fireGhttpsBeforeRenameFolderEvent(GHTTPSService.getInstance(),
						request,
						p_fileSrc,
						p_fileTrgt);
			}
			else {
				GHTTPSEventUtilities.fireGhttpsBeforeRenameFileEvent(GHTTPSService.getInstance(),
						request,
						p_fileSrc,
						p_fileTrgt);
			}
			
    		// A true result leads to a success event and a 200 reply naming both paths. A false
    		// result leads to a failed event and 590.
    		if(ServiceFileSystemUtilities.rename(p_fileSrc, p_fileTrgt)) {
    			if(p_fileSrc.isDirectory())
    				GHTTPSEventUtilities.fireGhttpsRenameFolderSuccessfulEvent(GHTTPSService.getInstance(),
    						request,
    						eventTime,
    						p_fileSrc,
    						p_fileTrgt,
    						"Folder was renamed.");
    			else
    				GHTTPSEventUtilities.fireGhttpsRenameFileSuccessfulEvent(GHTTPSService.getInstance(),
    						request,
    						eventTime,
    						p_fileSrc,
    						p_fileTrgt,
    						"File was renamed.");
    			GHTTPSServletUtilities.sendResponse(response,
    					200,
    					GDXMessages.getRenameMessage(userLocale,
    							vPathSrc,
    							vPathTrgt));
    		}
    		else {
    			if(p_fileSrc.isDirectory())
    				GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
    						request,
    						eventTime,
    						p_fileSrc,
    						p_fileTrgt,
    						"Failed to rename folder");
    			else
    				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    						request,
    						eventTime,
    						p_fileSrc,
    						p_fileTrgt,
    						"Failed to rename file");
    			GHTTPSServletUtilities.sendResponse(response,
    					590,
    					GDXMessages.getRenameError(userLocale,
    							vPathSrc,
    							vPathTrgt));
    		}
    	}
    	catch(FileSystemException fse) {
    		// This handler always fires the file-failed variant, whatever the source's kind.
    		// p_fileTrgt is null if the exception came before the target resolved.
    		GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
    				request,
    				eventTime,
    				p_fileSrc,
    				p_fileTrgt,
    				fse.getMessage());
    		LOGGER.error(fse.getMessage(),fse);
    		GHTTPSServletUtilities.sendResponse(response,
    				580,
    				GDXMessages.getIOError(userLocale,fse));
    	}

    }
	
    /**
	 * Handles the GET method: it renames nothing and answers 405, so that a link or an image of
	 * another page cannot move the signed-in user's files
	 * @param request the HTTP request for this operation
	 * @param response the HTTP response for this operation
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// HttpServlet's default doGet answers 405 for HTTP/1.1 requests and 400 for other protocol
		// versions.
		super.doGet(request,response);
	}

}
