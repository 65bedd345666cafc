/*
 * Creates admin users in bulk from a POSTed JSON body whose import section carries a
 * Base64-encoded file. The public process delegates to a private overload that checks the content
 * type, parses the body into CreateWebUserParameters and requires the import section.
 * processImport decodes the file and runs the import command, after which the response status is
 * set to 201.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportAdminUserFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.CreateWebUserParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/adminusers")
@SupportedMethods(methods = { HTTPMethod.POST })
public class AdminUsersHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
			throws AuthorizationException, Throwable {

		process(aRequest, aResponse, aPathParams, aContext);
	}

	private void process(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

		//require a JSON request body
		validateContentTypeIsJSON(aRequest);

		CreateWebUserParameters params = null;

		try {
			params = inflateJSON(aRequest.getInputStream(), CreateWebUserParameters.class);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		// A body without importParameters is rejected with IllegalArgumentException and no command
		// runs; when it is present, 201 is set only after processImport returns.
		if (params.getImportParameters() != null) {
			processImport(params.getImportParameters(), aContext);
			aResponse.setStatus(HttpServletResponse.SC_CREATED);
		} else {
			throw new IllegalArgumentException("Invalid json request");
		}

	}

	private void processImport(ImportParameters params, Map<String, Object> aContext) throws Throwable {

		ImportAdminUserFileAction action = new ImportAdminUserFileAction();

		// An empty or missing file string leaves the action without file bytes; otherwise the
		// string is Base64-decoded into the raw bytes the action carries.
		if (!StringUtilities.isEmpty(params.getFile()))
			action.setFile(Base64.decode(params.getFile()));

		execute(SupportedCommand.IMPORT_ADMIN_USER_FILE, action, aContext);

	}

}
