/*
 * Uploads a cloud connector file. A JSON POST carries the file as Base64 text plus import flags,
 * which are copied onto an import action and executed. On success the response status is 201 with
 * no body.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportCloudConnectorFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportCloudConnectorParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

@RestPath("/v1/cloudConnectors")
@SupportedMethods(methods={HTTPMethod.POST})
public class CloudConnectorsHandler extends AbstractGACMDHandler {

	// Only POST is routed; other methods write nothing here.
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParams, Map<String, Object> context) throws AuthorizationException, Throwable {
		switch (method) {
		case POST:
			processPost(request, response, pathParams, context);
			break;
		default:
			break;
		}
	}
	
	public void processPost(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable {
		//validate content type to ensure its proper JSON
		validateContentTypeIsJSON(request);
		
		ImportCloudConnectorParameters params = null;
		try {
			params = inflateJSON(request.getInputStream(), ImportCloudConnectorParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		ImportCloudConnectorFileAction action = new ImportCloudConnectorFileAction();
		
		if (!StringUtilities.isEmpty(params.getFile())) {
			// The file field holds Base64 text and is decoded to raw bytes before it is handed to
			// the action; an empty or missing field leaves the file unset.
			action.setFile(Base64.decodeBase64(params.getFile()));
		}
		
		// Both flags are nullable Booleans sent in their string form, so an absent flag is not set
		// at all rather than set to false.
		if (params.getIgnoreCompileErrors() != null) {
			action.setIgnoreCompileErrorsElement(params.getIgnoreCompileErrors().toString());
		}

		if (params.getReplaceConnector() != null) {
			action.setReplaceConnectorElement(params.getReplaceConnector().toString());
		}
		
		// addonType is copied without any check, so a missing value is passed through as null.
		action.setAddonTypeElement(params.getAddonType());

		execute(SupportedCommand.IMPORT_CLOUD_CONNECTOR_FILE, action, context);

		response.setStatus(HttpServletResponse.SC_CREATED);
	}

}
