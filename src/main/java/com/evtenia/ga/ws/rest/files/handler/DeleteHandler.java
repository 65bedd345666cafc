/*
 * Serves POST /v1/delete. It reads a JSON body with a path and a recursive flag, then checks four
 * things: secure folders are enabled for the request, the path resolves through the connected
 * user's file system, the target exists, and its file info allows deleting files or directories. A
 * non-empty directory is removed only when the recursive flag is set. The private delete method
 * then walks the tree, children before the directory, and sums deleted files, deleted directories
 * and failures. Each rejection or outcome fires a matching event with the start time and size, and
 * the counts end in a JSON success body.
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
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.DeleteParameters;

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
 * Handler class to delete files and directories
 */
@RestPath("/v1/delete")
@SupportedMethods(methods={HTTPMethod.POST})
public class DeleteHandler extends AbstractHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteHandler.class);

	/**
	 * Constructor
	 */
	public DeleteHandler() {
		super();
	}

	/**
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#process(com.evtenia.ga.ws.rest.HTTPMethod, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.Map, java.util.Map)
	 */
	@Override
	public void process(HTTPMethod method, HttpServletRequest req, HttpServletResponse resp, Map<String, String> pathVariables, Map<String, Object> attributes) throws AuthorizationException, Throwable {

		//Capturo el momento de inicio para los eventos
		long startTime = System.currentTimeMillis();

		//Si no tiene habilitada la carpeta segura tira error
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(req)) {

			// This check runs before the body is read and fires no event. It answers 403, while
			// the later permission failures answer 400.
			this.writeErrorResponse(resp, HttpServletResponse.SC_FORBIDDEN, 
				new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));

			return;
		}

		//Obtengo los servicios necesarios
		WebUserVO connectedUser = (WebUserVO)attributes.get("webUserVO");
		// A missing webUserVO attribute would throw here, outside any catch block.
		ServiceFileSystem fileSystem = connectedUser.getFileSystem();

		DeleteParameters deleteParameters = null;
		try {
			// Gson's underscore naming policy matches camel-case fields in the parameter class
			// against lower-case underscore JSON keys. Read or syntax errors become a 400 with a
			// fixed message and fire no event.
			deleteParameters = this.inflateJSON(req.getInputStream(), 
					DeleteParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}catch(IOException | JsonSyntaxException e) {
			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}		

		//Compruebo que me hayan pasado los parámetros necesarios
		if (StringUtilities.isEmpty(deleteParameters.getPath())) {

			// An empty or missing path fires a failed-delete event with no file and size zero
			// before the 400.
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, null, 
				"Missing or blank parameters", 0);

			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
				new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));

			return;
		}

		//Obtengo el archivo o directorio a borrar
		ServiceFile file = null;
		// This stays 0 until the target is known to exist, so every event fired before that
		// reports zero.
		long fileSize = 0L;
		try {

			// Any Throwable while resolving the path is reported as an invalid input path, not as
			// a server error.
			file = fileSystem.getFile(deleteParameters.getPath(), false);

		}catch(Throwable e) {
			LOGGER.error("Error deleting the file: " + e.getMessage(), e);

			// The file is still null here, because the assignment above never completed.
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
				e.getMessage(), 0);

			String message = MessageFormat.format(RESTMessages.getString("error.invalidPath"), 
				deleteParameters.getPath());

			this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
				new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}

		// A FileSystemException from any step below, including the recursive delete, becomes a
		// 500. It fires a failed-file event even when the target is a directory.
		try {

			//Puede ser un archivo o un directorio
			if (!file.exists()) {

				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
					"File or directory does not exist", fileSize);

				this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
					new RestError(RestErrorStatus.FILE_DOES_NOT_EXIST, RESTMessages.getString("error.fileOrDirDoesNotExist")));

				return;
			}else {

				// The size is read once here and reused by every later event for the top-level
				// target.
				fileSize = file.length();

				//Compruebo los permisos de borrado
				if (file.isFile() && !file.getServiceFileInfo().isDeleteFileAllowed()) {

					//No se pueden borrar archivos
					GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
						"Permission denied", fileSize);

					// Files refused by their file info answer 400 with PERMISSION_DENIED.
					this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
						new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));

					return;

				}else if (file.isDirectory() && !file.getServiceFileInfo().isDeleteDirectoryAllowed()) {

					//No se pueden borrar directorios
					GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
						"Permission denied", fileSize);

					// Directories refused by their file info fire the folder event rather than the
					// file event.
					this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
						new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));

					return;
				}

				// The checks above only gate the top-level target. Inside a directory, delete
				// checks each file again but applies no directory-permission check to nested
				// directories.
				if (file.isDirectory()) {

					GHTTPSEventUtilities.fireGhttpsBeforeDeleteFolderEvent(GHTTPSService.getInstance(), req, file);
					// This listing only decides whether the directory is empty. A null or
					// zero-length result counts as empty, so a non-recursive request on an empty
					// directory goes ahead.
					ServiceFile[] files = file.listFiles();

					/*
					Compruebo en el caso de que sea un directorio, si hay que borrar el contenido como así también
					el directorio en sí, para estar de acuerdo con los parámetros de entrada.
					*/
					if ((files != null) && (files.length > 0) && !deleteParameters.isRecursive()) {

						GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
							"Failed to delete folder because it is not empty", fileSize);

						this.writeErrorResponse(resp, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.DIRECTORY_NOT_EMPTY, RESTMessages.getString("error.deleteFolderFailedNotEmpty")));

						return;
					}				

				}else {
					//Va un archivo
					GHTTPSEventUtilities.fireGhttpsBeforeDeleteFileEvent(GHTTPSService.getInstance(), req, file);
				}
			}

			//Ahora ya puedo hacer el borrado recursivo
			int result[] = delete(file, req);

			//Si llegué acá es porque el borrado terminó
			this.writeSuccessResponse(resp, result[0], result[1], result[2]);

		}catch(FileSystemException e) {
			LOGGER.error(e.getMessage(), e);

			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
				e.getMessage(), fileSize);

			this.writeErrorResponse(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
				new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
			return;
		}
	}

	/**
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#isGenericAuthentication()
	 */
	@Override
	public boolean isGenericAuthentication() {
		return true;
	}

	// Deletes depth-first: every child, recursively, before the directory itself. It returns
	// counts summed over the subtree. Example: a directory with two deletable files and one file
	// whose info forbids deletion gives {2, 0, 1} from the children. If the directory's own delete
	// then fails, the total is {2, 0, 2}; if it succeeds, {2, 1, 1}.
	private int[] delete(ServiceFile file, HttpServletRequest req) throws FileSystemException{

		// The slots are files deleted, directories deleted and items not deleted. process passes
		// them to writeSuccessResponse in that order.
		int result[] = new int[3];
		result[0] = 0; //archivos borrados
		result[1] = 0; //directorios borrados
		result[2] = 0; //Elementos que no pudieron ser eliminados

		// The size is captured before the entry is deleted.
		long fileSize = file.length();

		if (file.isDirectory()) {
			ServiceFile[] files = file.listFiles();
			// Child counts are added slot by slot. A failure in a child stops neither the walk nor
			// the attempt to delete this directory.
			for(ServiceFile child : files){
				int r[] = delete(child, req);
				result[0] = result[0] + r[0];
				result[1] = result[1] + r[1];
				result[2] = result[2] + r[2];
			}

			// The start time is taken after the children finish, so the directory event times only
			// its own delete call.
			long startTime = System.currentTimeMillis();

			if (file.delete()) {
				++result[1];

				GHTTPSEventUtilities.fireGhttpsDeleteFolderSuccessfulEvent( 
					GHTTPSService.getInstance(), req, startTime, file, WebClientMessages.getEnglishString("log.info.directoryDeleted"), fileSize);
			}else {
				// A failed delete returns false rather than throwing, so it is counted and
				// reported without ending the walk.
				++result[2];

				GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent( 
					GHTTPSService.getInstance(), req, startTime, file, WebClientMessages.getEnglishString("log.error.directoryNotDeleted"), fileSize);					
			}

		}else {

			long startTime = System.currentTimeMillis();
			// Each file is checked for delete permission separately, so one recursive call can
			// remove some files and refuse others.
			if (!file.getServiceFileInfo().isDeleteFileAllowed()) {
				++result[2];

				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
					"Permission denied", fileSize);

			}else if (file.delete()) {
				++result[0];

				GHTTPSEventUtilities.fireGhttpsDeleteFileSuccessfulEvent(GHTTPSService.getInstance(), req, startTime, file, 
					WebClientMessages.getEnglishString("log.info.fileDeleted"), fileSize);

			}else {
				++result[2];

				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), req, startTime, file, 
					WebClientMessages.getEnglishString("log.error.fileNotDeleted"), fileSize);					
			}
		}

		return result;
	}

	// Status 200 and the content type are set before the body is written. Write errors are only
	// logged, so the client may get a partial body under that status.
	private void writeSuccessResponse(HttpServletResponse resp, int totalFiles, int totalDirectories, int totalNotDeleted) {

		resp.setContentType("application/json");
		resp.setStatus(HttpServletResponse.SC_OK);

		ServletOutputStream out = null;
		try{
			//Yo agrego este mensaje de éxito
			String message = "";
			// Example: 3 files and 1 directory with no failures fill info.deleted with {0}=3 and
			// {1}=1. Any failure switches to info.deletedWithErrors, with the failure count as
			// {2}.
			if (totalNotDeleted == 0) {
				message = MessageFormat.format(RESTMessages.getString("info.deleted"), totalFiles, totalDirectories);
			}else {
				message = MessageFormat.format(RESTMessages.getString("info.deletedWithErrors"), totalFiles, totalDirectories, totalNotDeleted);
			}

			out = resp.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(out);
			// The writer and the buffer both hold output. Closing the writer at the end flushes
			// them into the servlet stream; without that close the body would not be sent.
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(bos, "UTF-8"));

			writer.beginObject();

			// Keys use lower case with underscores, the same naming the request body is parsed
			// with.
			writer.name("message").value(message);
			writer.name("file_count").value(totalFiles);
			writer.name("directory_count").value(totalDirectories);
			writer.name("fail_count").value(totalNotDeleted);

			writer.endObject();

			writer.close();
		}catch(Throwable e) {
			LOGGER.error("Error writing output message", e);
		}finally {
			// The servlet stream is closed on both the success and the error path.
			IOUtils.closeQuietly(out);
		}
	}
}
