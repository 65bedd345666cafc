/*
 * Promotes the secure form named in the path to another server. It takes target connection values
 * and three optional flags from a JSON POST body. The name is set first, then the body is checked
 * and parsed. Non-empty strings and non-null flags are copied onto the action, and
 * PROMOTE_SECURE_FORM runs before 200 is set.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteSecureFormAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteSecureFormParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/forms/:name/promote")
@SupportedMethods(methods={HTTPMethod.POST})
public class SecureFormPromoteHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props)
			throws AuthorizationException, Throwable {
		processPromote(request,response,pathInfo,props);
	}
	
	public void processPromote(HttpServletRequest request,
			HttpServletResponse response,Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		
		PromoteSecureFormAction action = new PromoteSecureFormAction();
		// The name comes only from the path; the JSON body has no field that overrides it.
		if(pathInfo.containsKey("name"))
			action.setSecureFormNameElement(pathInfo.get("name"));

		// The content type check runs after the action is named but before any body is read, so a
		// non-JSON request never reaches execute.
		validateContentTypeIsJSON(request);
		PromoteSecureFormParameters p = null;
		try {
			p = inflateJSON(request.getInputStream(),PromoteSecureFormParameters.class);
		}catch(IOException ioex) {
			// A read or parse IOException is rethrown as IllegalArgumentException with a fixed
			// message.
			throw new IllegalArgumentException("Invalid json request");
		}
	
		// Target strings are copied only when non-empty, so an omitted server, user, password or
		// domain leaves that element unset.
		if(!StringUtilities.isEmpty(p.getTargetServer()))
			action.setTargetServerElement(p.getTargetServer());
		if(!StringUtilities.isEmpty(p.getTargetUser()))
			action.setTargetUserElement(p.getTargetUser());
		if(!StringUtilities.isEmpty(p.getTargetPassword()))
			action.setTargetPasswordElement(p.getTargetPassword());
		if(!StringUtilities.isEmpty(p.getTargetDomain()))
			action.setTargetDomainElement(p.getTargetDomain());
		// Each flag is null-checked, then passed as its string form by concatenating with "", so a
		// true value becomes "true" and an omitted flag sets nothing.
		if(p.getReplaceSecureForm()!=null)
			action.setReplaceSecureFormElement(p.getReplaceSecureForm() + "");
		if(p.getIgnoreWebUsers()!=null)
			action.setIgnoreWebUsersElement(p.getIgnoreWebUsers() + "");
		if(p.getIgnoreWebGroups()!=null)
			action.setIgnoreWebGroupsElement(p.getIgnoreWebGroups() + "");
		
		execute(SupportedCommand.PROMOTE_SECURE_FORM,action,props);
		// 200 is set only after execute returns without throwing.
		response.setStatus(HttpServletResponse.SC_OK);
	}	
}
