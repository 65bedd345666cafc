/*
 * Promotes the schedule named in the path to another server, using a target server, user, password
 * and domain plus a replace flag from a JSON POST body. The path name is set on the action first;
 * then the body is validated and parsed. Non-empty values are then copied over, and
 * PROMOTE_SCHEDULE runs before 200 is set.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteScheduleAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteScheduleParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/schedules/:name/promote")
@SupportedMethods(methods={HTTPMethod.POST})
public class SchedulePromoteHandler extends AbstractGACMDHandler {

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

		// The action is built and named before the content type check, so a non-JSON request fails
		// at that check before anything is executed.
		PromoteScheduleAction action = new PromoteScheduleAction();
		if(pathInfo.containsKey("name"))
			action.setScheduleNameElement(pathInfo.get("name"));

		validateContentTypeIsJSON(request);
		PromoteScheduleParameters p = null;
		try {
			p = inflateJSON(request.getInputStream(),PromoteScheduleParameters.class);
		}catch(IOException ioex) {
			// A read or parse IOException is rethrown as IllegalArgumentException with a fixed
			// message.
			throw new IllegalArgumentException("Invalid json request");
		}
		// Each target string is copied only when non-empty, so an omitted field leaves that
		// element unset on the action.
		if(!StringUtilities.isEmpty(p.getTargetServer()))
			action.setTargetServerElement(p.getTargetServer());
		if(!StringUtilities.isEmpty(p.getTargetUser()))
			action.setTargetUserElement(p.getTargetUser());
		if(!StringUtilities.isEmpty(p.getTargetPassword()))
			action.setTargetPasswordElement(p.getTargetPassword());
		if(!StringUtilities.isEmpty(p.getTargetDomain()))
			action.setTargetDomainElement(p.getTargetDomain());
		// Concatenating with "" yields the toString text of the returned value, so a true flag is
		// passed as "true"; null sets nothing.
		if(p.getReplaceSchedule()!=null)
			action.setReplaceScheduleElement(p.getReplaceSchedule() + "");
		
		execute(SupportedCommand.PROMOTE_SCHEDULE,action,props);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
