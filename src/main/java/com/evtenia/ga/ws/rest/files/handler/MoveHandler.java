/*
 * Handles POST requests that rename or move one file or folder inside the requesting user's
 * service file system. process first checks that secure folders are allowed. It then reads a JSON
 * body into MoveParameters, resolves the source and destination paths, checks that the source
 * exists and may be renamed, and calls ServiceFileSystemUtilities.rename. Most outcomes fire a
 * GHTTPS event (before, successful or failed) alongside the HTTP response, and each such event
 * carries the start time taken on entry. Success is written by writeSuccessResponse as a JSON
 * object with a single "message" field; every failure goes through the inherited
 * writeErrorResponse.
 */
package com.evtenia.ga.ws.rest.files.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.MoveParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to /v1/move and to POST only by its annotations; the only field is the static logger, so
 * all request data lives in locals of process.
 */
@RestPath("/v1/move")
@SupportedMethods(methods = { HTTPMethod.POST })
public class MoveHandler extends AbstractHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MoveHandler.class);

	public MoveHandler() 
	{
		super();
	}

	/**************************************************************************************************************************
	 * @throws AuthorizationException 
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#process(com.evtenia.ga.ws.rest.HTTPMethod, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.Map, java.util.Map)
	 ************************************************************************************************************************/
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathVariables, Map<String, Object> attributes) throws AuthorizationException, Throwable 
	{
		// Taken before any check so that failure and success events can report when the request
		// started.
		long eTime = System.currentTimeMillis();
		
		// Rejected with 403 before the body is read; no event is fired on this path.
		if(!GHTTPSServletUtilities.isSecureFoldersAllowed(request))
		{
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		
		// Requires the "webUserVO" attribute to be present, and its file system resolves every
		// path below.
		WebUserVO webUserVO = (WebUserVO) attributes.get("webUserVO");
		ServiceFileSystem fs = webUserVO.getFileSystem();
		
		// Declared outside the try blocks so catch handlers and failure events can pass whatever
		// was resolved so far, or null.
		ServiceFile srcFile = null;
		ServiceFile dstFile = null;
		
		// Reads the parameters
		MoveParameters parameters = null;
		try 
		{
			// With this naming policy a camel-case field such as fromPath maps to the JSON key
			// from_path.
			parameters = this.inflateJSON(request.getInputStream(), MoveParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);	
		}
		catch (IOException | JsonSyntaxException e) 
		{
			// A read failure or malformed JSON gives 400 without firing an event.
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}

		// The source path is checked before the destination path, and an empty one stops the
		// request; no file is known yet, so the event gets null for both files.
		if(StringUtilities.isEmpty(parameters.getFromPath()))
		{
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, null, null, "From file parameter is missing");
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.fromPathRequired")));
			return;
		}
		
		if(StringUtilities.isEmpty(parameters.getToPath()))
		{
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, null, null, "To file parameter is missing");
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.toPathRequired")));
			return;
		}
		
		String message = null;	
		
		// Any Throwable from the lookup is treated as an invalid path and reported as 400, with
		// the offending path formatted into the message.
		try
		{	
			srcFile = fs.getFile(parameters.getFromPath(), false);
		}
		catch (Throwable e)
		{
			LOGGER.error("Error getting fromFile in MoveHandler: " + e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, null, e.getMessage());
			message = MessageFormat.format(RESTMessages.getString("error.invalidPath"), parameters.getFromPath());
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}
		
		try
		{
			dstFile = fs.getFile(parameters.getToPath(), false);
		}
		catch(Throwable e)
		{
			LOGGER.error("Error getting toFile in MoveHandler: " + e.getMessage(), e);
			// dstFile is still null here, so the event gets the resolved source and no
			// destination.
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, null, e.getMessage());
			message = MessageFormat.format(RESTMessages.getString("error.invalidPath"), parameters.getToPath());
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}
		
		try
		{	
			// Existence is tested only for the source; the destination is handed to rename without
			// a check.
			if(!srcFile.exists())
			{				
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, null, "File or directory does not exist");
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.FILE_DOES_NOT_EXIST, RESTMessages.getString("error.fileDoesNotExist")));
				return;				
			}
			
			// Files need rename-file permission and directories need rename-dir permission. A
			// refusal returns 400 PERMISSION_DENIED and fires the file or folder failure event to
			// match.
			if(srcFile.isFile() && !srcFile.getServiceFileInfo().isRenameFileAllowed())
			{				
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, "Permission denied");
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
				return;
			}

			if(srcFile.isDirectory() && !srcFile.getServiceFileInfo().isRenameDirAllowed())
			{				
				GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, "Permission denied");
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
				return;
			}
			
			// A directory whose destination ends in a dot, e.g. "docs/new.", is refused as
			// INVALID_ARGUMENT and logged through the create-folder-failed event with the English
			// text. This test applies only to directories.
			if(srcFile.isDirectory() && parameters.getToPath().endsWith("."))
			{
				GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, eTime, null, WebClientMessages.getEnglishString("log.error.trailingDots"));
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("error.mkdir.trailingDots")));
				return;
			}				
			
			// Before-events fire only once every check has passed, just ahead of the rename.
			if(srcFile.isDirectory())
				GHTTPSEventUtilities.fireGhttpsBeforeRenameFolderEvent(GHTTPSService.getInstance(), request, srcFile, dstFile);
			else
				GHTTPSEventUtilities.fireGhttpsBeforeRenameFileEvent(GHTTPSService.getInstance(), request, srcFile, dstFile);
			
			// Captured before renaming so the success branch does not have to query srcFile after
			// it has moved.
			boolean isSrcDir = srcFile.isDirectory();
			
			// A false result leads to the 500 branch below. A FileSystemException thrown here or
			// earlier in this block goes to the catch instead.
			if(ServiceFileSystemUtilities.rename(srcFile, dstFile))
			{					
				if(isSrcDir)
				{
					// isRename only selects the wording, and the same rename call serves both
					// cases. For example, moving /a/x.txt to /b/x.txt with rename false formats
					// info.fileMoved with the destination's virtual path.
					if(parameters.isRename())
						message = MessageFormat.format(RESTMessages.getString("info.folderRenamed"), dstFile.getServiceFileInfo().getVirtualPath());
					else
						message = MessageFormat.format(RESTMessages.getString("info.folderMoved"), dstFile.getServiceFileInfo().getVirtualPath());
					
					GHTTPSEventUtilities.fireGhttpsRenameFolderSuccessfulEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, message);
				}
				else
				{
					if(parameters.isRename())
						message = MessageFormat.format(RESTMessages.getString("info.fileRenamed"), dstFile.getServiceFileInfo().getVirtualPath());
					else
						message = MessageFormat.format(RESTMessages.getString("info.fileMoved"), dstFile.getServiceFileInfo().getVirtualPath());
					
					GHTTPSEventUtilities.fireGhttpsRenameFileSuccessfulEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, message);
				}
				
				writeSuccessResponse(response, message);
			}
			else
			{
				// Both virtual paths are passed to the failure message as arguments, source first
				// and then destination.
				String srcFileName = srcFile.getServiceFileInfo().getVirtualPath();
				String dstFileName = dstFile.getServiceFileInfo().getVirtualPath();

				if(parameters.isRename())
					message = MessageFormat.format(RESTMessages.getString("error.renameFailed"), srcFileName, dstFileName);
				else
					message = MessageFormat.format(RESTMessages.getString("error.moveFailed"), srcFileName, dstFileName);
				
				if(srcFile.isDirectory())
					GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, message);
				else
					GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, message);
				
				this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, message));
			}
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			// This handler fires the rename-file-failed event whether the source is a file or a
			// directory. It returns a generic 500 without the exception text, which is logged
			// instead.
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(), request, eTime, srcFile, dstFile, e.getMessage());
			this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#isGenericAuthentication()
	 */
	@Override
	public boolean isGenericAuthentication() 
	{
		return true;
	}

	/*****************************************************************************************
	 * Writes a JSON object holding the given message as a 200 response.
	 ****************************************************************************************/
	private void writeSuccessResponse(HttpServletResponse response, String message)
	{		
		// Content type and status are set before the output stream is opened, because headers must
		// be in place before body bytes are written.
		response.setContentType("application/json");
		response.setStatus(HttpServletResponse.SC_OK);
		
		ServletOutputStream servletOutput = null;
		
		try
		{		
			servletOutput = response.getOutputStream();
			BufferedOutputStream bufferedOuput = new BufferedOutputStream(servletOutput);
			// The body is encoded as UTF-8 through a buffer; closing jsonWriter flushes the writer
			// and buffer into the servlet stream, producing e.g. {"message":"..."}.
			JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(bufferedOuput, "UTF-8"));
				
			jsonWriter.beginObject();
			jsonWriter.name("message");
			jsonWriter.value(message);
			jsonWriter.endObject();
			
			jsonWriter.close();
		}
		catch (Throwable e) 
		{
			// A failure while writing is only logged; the 200 status is already set, so no error
			// response is attempted.
			LOGGER.error("Error writing output message", e);
		}
		finally
		{
			// Closes the servlet stream even when the JsonWriter was never created or closing it
			// threw.
			IOUtils.closeQuietly(servletOutput);
		}
	}
}
