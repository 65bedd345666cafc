/*
 * Serves POST /v1/checksum, returning a JSON object with one "checksum" field for a file in the
 * authenticated user's file system. process runs a chain of checks, each of which writes an error
 * response and returns: secure folders must be allowed (403), the JSON body must parse (400), a
 * path is required (400), the path must resolve (400), the file must permit checksums (400), it
 * must exist and be a regular file (400), and any given algorithm must parse (400). The algorithm
 * defaults to SHA1 and selects one of three calculators, which ChecksumUtils applies together with
 * the file's encryption info. Failures after parsing fire a checksum-failed event (the algorithm
 * check excepts), success fires a successful event, and listed I/O and algorithm errors map to
 * 500.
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
import com.evtenia.dpa.services.filesystem.checksum.AbstractChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.CRC32ChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.ChecksumAlgorithm;
import com.evtenia.dpa.services.filesystem.checksum.ChecksumUtils;
import com.evtenia.dpa.services.filesystem.checksum.MD5ChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.SHA1ChecksumCalculator;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.ChecksumParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/checksum")
@SupportedMethods(methods = { HTTPMethod.POST })
public class ChecksumHandler extends AbstractHandler {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ChecksumHandler.class);
	
	/**
	 * @see com.evtenia.ga.ws.rest.AbstractHandler#process(com.evtenia.ga.ws.rest.HTTPMethod, HttpServletRequest,
	 *      HttpServletResponse, Map, Map)
	 */
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters,
			Map<String, Object> attributes) throws AuthorizationException, Throwable {
		// Captured first so every success or failure event reports timing from the start of the
		// request.
		long startTime = System.currentTimeMillis();
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,
					new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		// Relies on the authenticating application, such as FilesApplication, having put the
		// WebUserVO under this key.
		WebUserVO user = (WebUserVO) attributes.get("webUserVO");
		ServiceFileSystem fileSystem = user.getFileSystem();
		ChecksumParameters params = null;
		ServiceFile inputFile = null;
		InputStream inputStream = null;
		try {
			inputStream = request.getInputStream();
			// With LOWER_CASE_WITH_UNDERSCORES, a camel-case field in ChecksumParameters is read
			// from its underscore-separated JSON key; read errors and malformed JSON both yield
			// 400 "Invalid json request" and fire no event.
			params = inflateJSON(inputStream, ChecksumParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		} catch (IOException | JsonSyntaxException ex1) {
			writeErrorResponse(
					response,
					HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}
		// A path that isStringUtilities.isEmpty rejects is reported with a null file in the failed
		// event, since no file has been resolved yet.
		if (StringUtilities.isEmpty(params.getPath())) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(GHTTPSService.getInstance(), request, startTime, null, "File parameter is missing");
			writeErrorResponse(
					response,
					HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));
			return;
		} else {
			try {
				inputFile = fileSystem.getFile(params.getPath(), false);
			} catch (Throwable ex3) {
				LOGGER.error("Error calculating the hash: " + ex3.getMessage(), ex3);
				GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(GHTTPSService.getInstance(), request, startTime, inputFile, ex3.getMessage());
				String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidPath"), new Object[] { params.getPath() });
				writeErrorResponse(
						response,
						HttpServletResponse.SC_BAD_REQUEST,
						new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
				return;
			}
		}
		// Permission is checked before existence, so a path the user may not checksum gets
		// permission denied even if no file is there; this check answers 400, unlike the 403
		// secure folders check.
		if (!inputFile.getServiceFileInfo().isChecksumAllowed()) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(GHTTPSService.getInstance(), request, startTime, inputFile, "Permission denied");
			writeErrorResponse(
					response,
					HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		try {
			// A directory fails this test just like a missing path, and both get
			// FILE_DOES_NOT_EXIST.
			if ((!inputFile.exists()) || (!inputFile.isFile())) {
				GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(GHTTPSService.getInstance(), request, startTime, inputFile, "File does not exist");
				writeErrorResponse(
						response,
						HttpServletResponse.SC_BAD_REQUEST,
						new RestError(RestErrorStatus.FILE_DOES_NOT_EXIST, RESTMessages.getString("error.fileDoesNotExist")));
				return;
			}
			// SHA1 is used when the request gives no algorithm; a given name that
			// ChecksumAlgorithm.parse rejects gets 400 with the name echoed, and no failed event
			// is fired.
			ChecksumAlgorithm algorithm = ChecksumAlgorithm.SHA1;
			if (params.getAlgorithm() != null) {
				try {
					algorithm = ChecksumAlgorithm.parse(params.getAlgorithm());
				} catch (IllegalArgumentException ex4) {
					String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidAlgorithm"), new Object[] { params.getAlgorithm() });
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
					return;
				}
			}
			AbstractChecksumCalculator checksumCalculator = null;
			switch (algorithm) {
			case SHA1:
				checksumCalculator = new SHA1ChecksumCalculator();
				break;
			case MD5:
				checksumCalculator = new MD5ChecksumCalculator();
				break;
			case CRC32:
				checksumCalculator = new CRC32ChecksumCalculator();
				break;
			}
			
			// The file's encryption info from EncryptedFolderCache goes in alongside the file and
			// the chosen calculator, and ChecksumUtils returns the checksum as a string.
			String checksum = ChecksumUtils.getChecksum(inputFile, 
		    		EncryptedFolderCache.getInstance().getEncryptionInfo(inputFile), 
		    		checksumCalculator);			
			
			// The event text joins the algorithm's string form and the value, for example "SHA1
			// checksum calculated: " followed by the checksum.
			GHTTPSEventUtilities.fireGhttpsChecksumSuccessfulEvent(GHTTPSService.getInstance(), request, startTime, inputFile,
					algorithm + " checksum calculated: " + checksum);
			constructChecksumResponse(response, checksum);
		} catch (FileSystemException | IOException | NoSuchAlgorithmException ex) {
			LOGGER.error(ex.getMessage(), ex);
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(GHTTPSService.getInstance(), request, startTime, inputFile, ex.getMessage());
			writeErrorResponse(
					response,
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
		}
	}
	
	/**
	 * Construct the response checksum parameters.
	 * 
	 * @param response
	 *            Output Http response
	 * @param checksum
	 *            Checksum string
	 */
	private void constructChecksumResponse(HttpServletResponse response, String checksum) {
		// Content type and 200 status are set before the body is written, so a write failure is
		// only logged and the client still sees 200; the body is {"checksum":"<value>"} encoded as
		// UTF-8.
		ServletOutputStream servletOutp = null;
		BufferedOutputStream bufferedOutp = null;
		OutputStreamWriter outputStreamWriter = null;
		response.setContentType("application/json");
		response.setStatus(HttpServletResponse.SC_OK);
		try {
			servletOutp = response.getOutputStream();
			bufferedOutp = new BufferedOutputStream(servletOutp);
			outputStreamWriter = new OutputStreamWriter(bufferedOutp, "UTF-8");
			JsonWriter jsonWriter = new JsonWriter(outputStreamWriter);
			jsonWriter.beginObject();
			jsonWriter.name("checksum");
			jsonWriter.value(checksum);
			jsonWriter.endObject();
			// Closing the JsonWriter flushes through the writer and buffer to the servlet stream;
			// the finally block then closes the servlet stream quietly, including when writing
			// failed.
			jsonWriter.close();
		} catch (Throwable th2) {
			LOGGER.error("Error writing output message", th2);
			return;
		} finally {
			IOUtils.closeQuietly(servletOutp);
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
