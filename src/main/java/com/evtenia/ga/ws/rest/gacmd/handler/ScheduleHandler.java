/*
 * Exports or deletes the schedule named in the :name path segment. GET runs EXPORT_SCHEDULE and
 * writes the returned schedule text as application/xml. DELETE runs DELETE_SCHEDULE and answers
 * 200 with no body. Any other method returns without doing anything.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteScheduleAction;
import com.evtenia.dpa.commandcenter.action.ExportScheduleAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/schedules/:name")
@SupportedMethods(methods={HTTPMethod.DELETE,HTTPMethod.GET})
public class ScheduleHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
					throws AuthorizationException, Throwable {
		switch(method) {
		case GET:	//exportar
			processExport(response,pathInfo,props);
			break;
		case DELETE:	//borrar
			processDelete(response,pathInfo,props);			
			break;
		default:
			break;
		}
	}
	
	public void processExport(HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		ExportScheduleAction action = new ExportScheduleAction();
		// If pathInfo has no "name" entry, the action is executed with no schedule name set.
		if(pathInfo.containsKey("name"))
			action.setScheduleNameElement(pathInfo.get("name"));
		execute(SupportedCommand.EXPORT_SCHEDULE,action,props);
		// The schedule document comes back in the action's response properties under "schedule",
		// so it can only be read after execute.
		String schedule = action.getResponseProperties().get("schedule");
		// Content type and status are set before the body is written, because headers cannot
		// change once output is committed.
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response, schedule);
	}
	
	public void processDelete(HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {		
		DeleteScheduleAction action = new DeleteScheduleAction();
		// Like export, deletion takes only the path name and reads no request body.
		if(pathInfo.containsKey("name"))
			action.setScheduleNameElement(pathInfo.get("name"));
		execute(SupportedCommand.DELETE_SCHEDULE,action,props);
		response.setStatus(HttpServletResponse.SC_OK);
	}	
}
