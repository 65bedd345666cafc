/*
 * Adds or removes an IP filter entry for one web user through a single POST route. processPost
 * checks the content type, parses the JSON body, and uses its action field to choose the branch.
 * The add or remove method then builds the matching action from the path username and the body's
 * IP address and runs it through the inherited execute.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddWebUserIPAction;
import com.evtenia.dpa.commandcenter.action.RemoveWebUserIPAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.WebUserIPFilterParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/ip")
@SupportedMethods(methods={HTTPMethod.POST})
public class WebUserIPFilterHandler
	extends AbstractGACMDHandler
{
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws AuthorizationException, Throwable
	{
		// Only POST is handled, matching @SupportedMethods. Any other method returns without
		// changing the response.
		switch(method) {
		case POST:
			processPost(request, response, pathVariables, context);
			break;
		}
	}
	
	public void processPost(HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		validateContentTypeIsJSON(request);
		
		WebUserIPFilterParameters parameters = null;
		// Read or parse failures surface as an IllegalArgumentException with a fixed message, and
		// no action runs.
		try {
			parameters = inflateJSON(request.getInputStream(), WebUserIPFilterParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}

		// The emptiness check runs first, so the comparisons below are reached only with a present
		// action value.
		if (StringUtilities.isEmpty(parameters.getAction()))
			throw new IllegalArgumentException("Invalid json request.  Expecting 'action'");
		
		// Matching ignores case, so "Add" and "REMOVE" are both accepted. Any other value is
		// rejected before an action is built.
		if (parameters.getAction().equalsIgnoreCase("add"))
			processAddIPFilterEntry( parameters, response, pathVariables, context );
		else if (parameters.getAction().equalsIgnoreCase("remove"))
			processRemovingIPFilterEntry( parameters, response, pathVariables, context );
		else
			throw new IllegalArgumentException("Invalid action type.  Expecting 'add' or 'remove'");
	}
	
	public void processAddIPFilterEntry(WebUserIPFilterParameters parameters, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		AddWebUserIPAction action = new AddWebUserIPAction();
		
		if ( pathVariables.containsKey( "username" ) )
			action.setUserNameElement(pathVariables.get( "username" ));
		
		// The IP address is copied without any emptiness check, unlike the guarded username.
		action.setIpAddressElement( parameters.getIpAddress() );
		
		execute(SupportedCommand.ADD_WEB_USER_IP, action, context);
		
		// Adding answers 201 Created, while removal answers 200.
		response.setStatus(HttpServletResponse.SC_CREATED);
	}
	
	public void processRemovingIPFilterEntry(WebUserIPFilterParameters parameters, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		RemoveWebUserIPAction action = new RemoveWebUserIPAction();
		
		if ( pathVariables.containsKey( "username" ) )
			action.setUserNameElement(pathVariables.get( "username" ));
		
		action.setIpAddressElement( parameters.getIpAddress() );
		
		execute(SupportedCommand.REMOVE_WEB_USER_IP, action, context);
		
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
