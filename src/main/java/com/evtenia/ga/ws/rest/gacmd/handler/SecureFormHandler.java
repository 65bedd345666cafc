/*
 * Exports or deletes the secure form named in the :name path segment. GET runs EXPORT_SECURE_FORM
 * and writes the form text from the "secureForm" response property as application/xml. DELETE runs
 * DELETE_SECURE_FORM; a missing form becomes a 404, while other failures propagate. Any other
 * method does nothing.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteSecureFormAction;
import com.evtenia.dpa.commandcenter.action.ExportSecureFormAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/forms/:name")
@SupportedMethods(methods={HTTPMethod.GET,HTTPMethod.DELETE})
public class SecureFormHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
					throws AuthorizationException, Throwable {
		switch(method) {
		case GET:
			processExport(response,pathInfo,props);
			break;
		case DELETE:
			processDelete(response,pathInfo,props);
			break;
		default:
			break;
		}
	}
	
	
	public void processExport(HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {		
		ExportSecureFormAction action = new ExportSecureFormAction();
		// If pathInfo lacks "name", the action runs with no form name set.
		if(pathInfo.containsKey("name"))
			action.setSecureFormNameElement(pathInfo.get("name"));

		// Export has no not-found mapping, so any exception from execute propagates unchanged.
		execute(SupportedCommand.EXPORT_SECURE_FORM,action,props);
		// The form can only be read after execute, because it comes back in the action's response
		// properties.
		String form = action.getResponseProperties().get("secureForm");
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response, form);
	}
	
	
	public void processDelete(HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {		
		DeleteSecureFormAction action = new DeleteSecureFormAction();
		if(pathInfo.containsKey("name"))
			action.setSecureFormNameElement(pathInfo.get("name"));
		// An ExecutionException whose cause is NoDataFoundException is answered with 404 and
		// returns before 200 is set. Any other ExecutionException is rethrown as is, and other
		// exception types are not caught here.
		try {
			execute(SupportedCommand.DELETE_SECURE_FORM,action,props);
		}catch(ExecutionException ex) {
			if(ex.getCause() instanceof NoDataFoundException) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}else {
				throw ex;
			}
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}	
}
