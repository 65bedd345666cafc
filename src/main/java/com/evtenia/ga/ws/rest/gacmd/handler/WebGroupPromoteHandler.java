/*
 * Handles a POST that promotes one web user group. It copies the group name from the path and the
 * optional target settings from a JSON body into a promote action, runs it as the
 * PROMOTE_WEBUSERGROUP command, and answers 200 once execution returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserGroupAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteWebGroupParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webgroups/:groupname/promote")
@SupportedMethods(methods = HTTPMethod.POST)
public class WebGroupPromoteHandler extends AbstractGACMDHandler{

	/**
	 * The method argument is not consulted: the route admits only POST, and all work passes to
	 * processPromote.
	 */
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context)
		throws AuthorizationException, Throwable {
		processPromote(request, response, pathParams, context);
	}

	public void processPromote(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		PromoteWebUserGroupAction action = new PromoteWebUserGroupAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));

		// The content type is checked before the body is read, so a non-JSON request fails without
		// any parsing.
		validateContentTypeIsJSON(request);

		PromoteWebGroupParameters parameters = null;
		try{
			parameters = inflateJSON(request.getInputStream(), PromoteWebGroupParameters.class);
		}catch(IOException e){
			// A body that cannot be read or parsed surfaces as IllegalArgumentException with a
			// fixed message, and the IOException is not chained to it.
			throw new IllegalArgumentException("Invalid json request");
		}

		// Each text setting is copied only when non-empty, so an empty string in the JSON counts
		// the same as an absent field and leaves that element unset.
		if(!StringUtilities.isEmpty(parameters.getTargetServer()))
			action.setTargetServerElement(parameters.getTargetServer());
		if(!StringUtilities.isEmpty(parameters.getTargetUser()))
			action.setTargetUserElement(parameters.getTargetUser());
		if(!StringUtilities.isEmpty(parameters.getTargetPassword()))
			action.setTargetPasswordElement(parameters.getTargetPassword());
		if(!StringUtilities.isEmpty(parameters.getTargetDomain()))
			action.setTargetDomainElement(parameters.getTargetDomain());
		// The two ignore flags are tested only for null, so an explicit false still reaches the
		// action as its toString text.
		if(parameters.getIgnoreWebUsers()!=null)
			action.setIgnoreWebUsersElement(parameters.getIgnoreWebUsers().toString());
		if(parameters.getIgnoreSecureForms()!=null)
			action.setIgnoreSecureFormsElement(parameters.getIgnoreSecureForms().toString());

		execute(SupportedCommand.PROMOTE_WEBUSERGROUP, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
