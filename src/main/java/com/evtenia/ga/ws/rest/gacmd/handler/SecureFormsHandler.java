/*
 * Imports a secure form file sent as a JSON POST body. The body is checked to be JSON, read into
 * import parameters, copied onto an import action and run as the import command, and the reply is
 * 201 Created once the command returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportSecureFormFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportSecureFormParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/forms")
@SupportedMethods(methods = { HTTPMethod.POST })
public class SecureFormsHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		// Delegates to the private overload and drops the HTTP method, since POST is the only
		// method this class declares.
		process(request, response, params, attributes);
		
	}

	private void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> params,
			Map<String, Object> attributes) throws Throwable {
		// Runs before the input stream is read, so a request with a non-JSON content type is
		// refused without its body being parsed.
		validateContentTypeIsJSON(request);

		ImportSecureFormParameters p = null;

		try {
			p = inflateJSON(request.getInputStream(), ImportSecureFormParameters.class);
		} catch (IOException e) {
			// An unreadable or malformed body is reported as IllegalArgumentException, and the
			// IOException's detail is not carried along.
			throw new IllegalArgumentException("Invalid json request");
		}

		ImportSecureFormFileAction action = new ImportSecureFormFileAction();
		// A field is copied only when the request supplies it, so an omitted field leaves the
		// action's own default in place; the file arrives as Base64 text and is decoded to bytes
		// here.
		if (!StringUtilities.isEmpty(p.getFile()))
			action.setFile(Base64.decode(p.getFile()));
		if (!StringUtilities.isEmpty(p.getDomain()))
			action.setDomainElement(p.getDomain());
		if (p.getReplaceSecureForm()!=null)
			action.setReplaceSecureFormElement(p.getReplaceSecureForm());
		if (p.getIgnoreWebUsers()!=null)
			action.setIgnoreWebUsersElement(p.getIgnoreWebUsers());
		if (p.getIgnoreWebGroups()!=null)
			action.setIgnoreWebGroupsElement(p.getIgnoreWebGroups());

		execute(SupportedCommand.IMPORT_SECURE_FORM_FILE, action, attributes);

		// This line is reached only if execute returns normally, so a thrown failure leaves the
		// status unset here.
		response.setStatus(HttpServletResponse.SC_CREATED);
	}

}
