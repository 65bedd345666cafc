/*
 * Serves POST /v1/download with the same secure-folder check and JSON path parsing as the delete
 * handler. It resolves the path through the connected user's file system and requires that the
 * file info allows downloads. The target must also be an existing regular file. It then streams
 * the content as an attachment. Download events carry the user's web session, looked up once
 * before parsing, and the start time taken on entry. The input stream is opened monitored,
 * throttled and with the file's encryption info from the folder cache.
 */
package com.evtenia.ga.ws.rest.files.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.PathParameters;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/download")
@SupportedMethods(methods={HTTPMethod.POST})
public class DownloadHandler extends AbstractHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadHandler.class);

	private static final String DEFAULT_CONTENT_TYPE = "application/force-download";
	// MessageFormat parses only this pattern, so quotes or braces in the file name are inserted
	// unchanged between the literal double quotes.
	private static final String DEFAULT_CONTENT_DISPOSITION = "attachment; filename=\"{0}\"";

	public DownloadHandler() {
		super();
	}

	@Override
	public void process(HTTPMethod method, HttpServletRequest req, HttpServletResponse resp, Map<String, String> pathVariables, Map<String, Object> attributes) throws AuthorizationException, Throwable{

		long startTime = System.currentTimeMillis();

		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(req)) {

			this.writeErrorResponse(resp, HttpServletResponse.SC_FORBIDDEN, 
				new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));

			return;
		}

		//Obtengo los servicios necesarios
		WebUserVO connectedUser = (WebUserVO)attributes.get("webUserVO");
		ServiceFileSystem fileSystem = connectedUser.getFileSystem();

		/*
		 * Recupero la sesión del usuario
		*/
		WebUserSession webSession = GHTTPSEventUtilities.getGhttpsWebUserVOSession(req,  
			connectedUser);

		PathParameters pathParameters = null;

		try {
			pathParameters = this.inflateJSON(req.getInputStream(), 
					PathParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}catch(IOException | JsonSyntaxException e) {
			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}		

		if (StringUtilities.isEmpty(pathParameters.getPath())) {
			// The web session looked up above feeds every download event except the
			// before-download event, which takes the request instead.
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webSession, startTime, null, 
				"File parameter is missing");

			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
				new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));

			return;
		}

		ServiceFile file = null;
		try {
			// Any Throwable while resolving the path answers as an invalid path, and the failed
			// event then carries no file.
			file = fileSystem.getFile(pathParameters.getPath(), false);			
		}catch(Throwable e) {
			LOGGER.error("Error downloading file: " + e.getMessage(), e);

			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webSession, startTime, null, 
				e.getMessage());

			String message = MessageFormat.format(RESTMessages.getString("error.invalidPath"), 
				pathParameters.getPath());

			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
				new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}

		// Download permission is checked before existence, so a path refused here never reaches
		// the existence check. Both failures answer 400.
		if (!file.getServiceFileInfo().isDownloadAllowed()) {
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webSession, startTime, file, 
				"Permission denied");

			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
				new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));

			return;
		}

		InputStream is = null;

		//Envío el contenido del archivo
		try{

			// A directory is refused here with the same file-does-not-exist error as a missing
			// path.
			if (!file.exists() || !file.isFile()) {

				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webSession, startTime, file, 
					"File does not exist");

				this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
					new RestError(RestErrorStatus.FILE_DOES_NOT_EXIST, RESTMessages.getString("error.fileDoesNotExist")));

				return;

			}else {

				GHTTPSEventUtilities.fireGhttpsBeforeDownloadEvent(GHTTPSService.getInstance(), req, file);

				//Seteo las cabeceras de la respuesta
				String fileName = file.getName();

				// The headers are set before any body byte is copied, because the response commits
				// once the body starts flowing. Content-Length is the stored file length.
				resp.setHeader("Content-Disposition", MessageFormat.format(DEFAULT_CONTENT_DISPOSITION, fileName));
				resp.setContentType(DEFAULT_CONTENT_TYPE);
				resp.setHeader("Content-Length", String.valueOf(file.length()));

				// Transfer info is attached to the file before the input stream is opened from it.
				file.setTransferInfo(new ServiceTransferInfo(file, 1, connectedUser.getId()));
				InputStreamOptions options = new InputStreamOptions();
				options.setMonitored(true);
				options.setThrottled(true);

				options.setEncryptionInfo(
					EncryptedFolderCache.getInstance().getEncryptionInfo(file));

				is = file.getInputStream(options);

				// The whole stream is copied to the response, and the success event fires only
				// after copy returns.
				FileUtilities.copy(is, resp.getOutputStream());

				GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(GHTTPSService.getInstance(), webSession, startTime, file, 
					"File was downloaded");
			}
		}catch(IOException | FileSystemException e) {
			// An IOException during copy can come after headers and part of the body were already
			// sent.
			LOGGER.error("Error downloading file: " + e.getMessage(), e);

			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webSession, startTime, file, 
				e.getMessage());

			this.writeErrorResponse(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
				new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));

			return;
		}finally{
			// The stream is null on every return that happens before it is opened. Close errors
			// are printed, not rethrown, so they never replace the response already written.
			if (is != null) {
				try{
					is.close();
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		}
	}	

	/**
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#isGenericAuthentication()
	 */
	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
}
