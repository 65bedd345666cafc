/*
 * Promotes one web user, named in the path, using a JSON body whose target server, user, password
 * and domain are copied onto a PromoteWebUserAction. The action is then run through the inherited
 * execute, and success is reported as status 200 with no body.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/promote")
@SupportedMethods(methods={HTTPMethod.POST})
public class WebUserPromoteHandler
	extends AbstractGACMDHandler
{
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws AuthorizationException, Throwable
	{
		// The HTTP method is not inspected; every call is treated as a promote, and
		// @SupportedMethods lists only POST.
		processPromote( request, response, pathVariables, context );
	}
	
	public void processPromote(HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		PromoteWebUserAction action = new PromoteWebUserAction();
		
		if ( pathVariables.containsKey( "username" ) )
			action.setUsernameElement(pathVariables.get( "username" ));
		
		validateContentTypeIsJSON(request);
		
		PromoteParameters parameters = null;
		try {
			// An IOException from reading or parsing becomes an IllegalArgumentException with a
			// fixed message, before any action runs.
			parameters = inflateJSON(request.getInputStream(), PromoteParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}

		// Each target field is copied only when non-empty. None is required here, so an omitted or
		// empty field just leaves that element unset.
		if(!StringUtilities.isEmpty(parameters.getTargetServer()))
			action.setTargetServerElement(parameters.getTargetServer());
		
		if(!StringUtilities.isEmpty(parameters.getTargetUser()))
			action.setTargetUserElement(parameters.getTargetUser());
		
		if(!StringUtilities.isEmpty(parameters.getTargetPassword()))
			action.setTargetPasswordElement(parameters.getTargetPassword());
		
		if(!StringUtilities.isEmpty(parameters.getTargetDomain()))
			action.setTargetDomainElement(parameters.getTargetDomain());
		
		execute(SupportedCommand.PROMOTE_WEBUSER, action, context);
		
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
