/*
 * Imports a web group from a file sent inline in a JSON POST body. The file arrives as Base64 text
 * and is decoded to bytes for the import action, along with an optional domain and two optional
 * ignore flags. The IMPORT_WEB_GROUP_FILE command then runs before the handler answers 201.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportWebGroupFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportWebGroupParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webgroups")
@SupportedMethods(methods = HTTPMethod.POST)
public class WebGroupsHandler extends AbstractGACMDHandler{

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context)
		throws AuthorizationException, Throwable {
		// Delegates to the private overload, which takes no method argument because only POST is
		// routed here.
		process(request, response, pathParams, context);
	}

	private void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {

		validateContentTypeIsJSON(request);

		ImportWebGroupParameters parameters = null;
		try{
			parameters = inflateJSON(request.getInputStream(), ImportWebGroupParameters.class);
		}catch(IOException e){
			throw new IllegalArgumentException("Invalid json request");
		}
		ImportWebGroupFileAction action = new ImportWebGroupFileAction();
		// The file text is Base64-decoded before it is set, so the action receives raw bytes; an
		// empty or absent file leaves it unset.
		if(!StringUtilities.isEmpty(parameters.getFile()))
			action.setFile(Base64.decode(parameters.getFile()));
		if(!StringUtilities.isEmpty(parameters.getDomain()))
			action.setDomainElement(parameters.getDomain());
		// The ignore flags are passed as they are, without the toString conversion the promote
		// handler applies.
		if(parameters.getIgnoreWebUsers()!=null)
			action.setIgnoreWebUsersElement(parameters.getIgnoreWebUsers());
		if(parameters.getIgnoreSecureForms()!=null)
			action.setIgnoreSecureFormsElement(parameters.getIgnoreSecureForms());
		execute(SupportedCommand.IMPORT_WEB_GROUP_FILE, action, context);
		response.setStatus(HttpServletResponse.SC_CREATED);
	}
}
