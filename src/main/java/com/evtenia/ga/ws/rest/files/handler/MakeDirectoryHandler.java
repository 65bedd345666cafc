/*
 * Handles a POST that creates a folder at a path in the signed-in user's service file system.
 * After the JSON body is parsed into PathParameters, the path is checked for presence and a
 * trailing dot. It is then resolved, checked for mkdir permission, and checked not to exist
 * already. Once the pre-checks pass, each outcome fires a create-folder event carrying the start
 * time: a failed event for every rejection or error, and a before event then a success event when
 * creation works. Success returns a JSON message naming the folder's virtual path, and failures
 * return a RestError with a 400 or 500 status.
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
import com.evtenia.ga.ws.rest.files.parameter.PathParameters;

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

@RestPath("/v1/mkdir")
@SupportedMethods(methods = HTTPMethod.POST)
public class MakeDirectoryHandler extends AbstractHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MakeDirectoryHandler.class);

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> parameters) throws AuthorizationException, Throwable {
        // Captured before any check so the create-folder events can report elapsed time from the
        // start of the request.
        final long startTime = System.currentTimeMillis();
        // Neither this rejection nor the JSON parse failure below fires a create-folder event.
        if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
            this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
            return;
        }
        WebUserVO webUserVO = (WebUserVO) parameters.get("webUserVO");
        ServiceFileSystem fileSystem = webUserVO.getFileSystem();

        PathParameters requestParameters = null;
        try {
            requestParameters = this.inflateJSON(request.getInputStream(), PathParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        } catch (IOException | JsonSyntaxException e) {
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
            return;
        }

        if (StringUtilities.isEmpty(requestParameters.getPath())) {
            // The folder argument is null because no path has been resolved yet.
            GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, null, "Path is required");
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));
            return;
        }

        // Any path ending in a dot is refused, for example "reports/new." as well as "." or "..".
        if (requestParameters.getPath().endsWith(".")) {
            GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, null, WebClientMessages.getEnglishString("log.error.trailingDots"));
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("error.mkdir.trailingDots")));
            return;
        }

        ServiceFile folder = null;
        try {
            folder = fileSystem.getFile(requestParameters.getPath());
        } catch (Throwable e) {
            LOGGER.error("Error creating directory: " + e.getMessage(), e);
            // The folder is still null here, because getFile threw before assigning it.
            GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, folder, e.getMessage());
            String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidPath"), requestParameters.getPath());
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
            return;
        }

        // Permission is checked before existence, so a user without mkdir rights gets permission
        // denied even for a folder that already exists.
        if (!folder.getServiceFileInfo().isMkDirAllowed()) {
            GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, folder, "Permission denied");
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
            return;
        }

        // The success message uses the file system's virtual path for the folder rather than the
        // raw request string.
        String path = folder.getServiceFileInfo().getVirtualPath();
        try {
            if (folder.exists()) {
                GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, folder, "Directory already exists");
                this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.DIRECTORY_ALREADY_EXISTS, RESTMessages.getString("error.dirAlreadyExists")));
                return;
            }
            // Fired only after every pre-check has passed, immediately before the folder is
            // actually created.
            GHTTPSEventUtilities.fireGhttpsBeforeCreateFolderEvent(GHTTPSService.getInstance(), request, folder);
            // A false return from mkdirs becomes a 500 with a failed event. A thrown
            // FileSystemException is handled by the catch below.
            if (folder.mkdirs()) {
                GHTTPSEventUtilities.fireGhttpsCreateFolderSuccessfulEvent(GHTTPSService.getInstance(), request, startTime, folder, "Directory was created");
                this.writeSuccessResponse(response, path);
            } else {
                GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, folder, "Failed to create the directory");
                this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.makeDirFailed")));
            }
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), request, startTime, folder, e.getMessage());
            this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
        }
    }

    @Override
    public boolean isGenericAuthentication() {
        return true;
    }

    /**
     * Status and content type are set before the output stream is obtained, so they take effect
     * before the body is written.
     */
    private void writeSuccessResponse(HttpServletResponse response, String path) {
        response.setContentType("application/json");
        response.setStatus(HttpServletResponse.SC_OK);
        ServletOutputStream sos = null;
        try {
            String text = MessageFormat.format(RESTMessages.getString("info.mkdir"), path);
            sos = response.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(sos);
            // Writes a one-field JSON object {"message": text} in UTF-8 through a buffered stream.
            JsonWriter json = new JsonWriter(new OutputStreamWriter(bos, "UTF-8"));
            json.beginObject();
            json.name("message");
            json.value(text);
            json.endObject();
            // Closing the JsonWriter flushes the buffered bytes and closes the underlying stream.
            json.close();
        } catch (Throwable e) {
            // Errors are only logged, because the 200 status has already been set and may already
            // be committed.
            LOGGER.error("Error writing output message", e);
        } finally {
            // Closes the servlet stream even when JSON writing throws partway through, and ignores
            // any error from that close.
            IOUtils.closeQuietly(sos);
        }
    }
}
