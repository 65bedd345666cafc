/*
 * Imports a schedule file from a JSON POST at /v1/schedules and answers 201 Created. The method
 * argument is ignored. The private overload validates the content type, parses
 * ImportScheduleParameters, decodes the Base64 file and runs IMPORT_SCHEDULE_FILE.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportScheduleFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportScheduleParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/schedules")
@SupportedMethods(methods={HTTPMethod.POST})
public class SchedulesHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
					throws AuthorizationException, Throwable {
		process(request,response,pathInfo,props);
	}
	
	private void process(HttpServletRequest request,
			HttpServletResponse response,Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {		
		validateContentTypeIsJSON(request);
		ImportScheduleParameters p = null;
		try {
			p = inflateJSON(request.getInputStream(),ImportScheduleParameters.class);
		}catch(IOException ioex) {
			// A read or parse IOException becomes IllegalArgumentException with a fixed message.
			throw new IllegalArgumentException("Invalid json request");
		}
		
		ImportScheduleFileAction action = new ImportScheduleFileAction();
		// The file field carries the schedule Base64-encoded; an empty value leaves the action
		// without a file.
		if(!StringUtilities.isEmpty(p.getFile()))
			action.setFile(Base64.decode(p.getFile()));
		if(!StringUtilities.isEmpty(p.getDomain()))
			action.setDomainElement(p.getDomain());
		// booleanValue unboxes the flag only after the null check, which keeps an absent flag from
		// throwing NullPointerException.
		if(p.getReplaceSchedule()!=null)
			action.setReplaceScheduleElement(p.getReplaceSchedule().booleanValue());
		
		execute(SupportedCommand.IMPORT_SCHEDULE_FILE,action,props);
		response.setStatus(HttpServletResponse.SC_CREATED);
	}	
}
