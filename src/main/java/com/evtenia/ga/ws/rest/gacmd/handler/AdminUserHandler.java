/*
 * Serves a single admin user named by the username path segment: GET exports it and DELETE removes
 * it. Each operation builds an action, passes it to the inherited execute and then sets the
 * response. process switches on the HTTP method, and any other method takes the default branch;
 * the request body is never read.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteAdminUserAction;
import com.evtenia.dpa.commandcenter.action.ExportAdminUserAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/adminusers/:username")
@SupportedMethods(methods = { HTTPMethod.DELETE, HTTPMethod.GET, HTTPMethod.PUT })
public class AdminUserHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
			throws AuthorizationException, Throwable {
		switch (aMethod) {

		case GET:
			processExport(aResponse, aPathParams, aContext);
			break;
		case DELETE:
			processDelete(aResponse, aPathParams, aContext);
			break;
		default:
			break;
		}

	}

	// execute must run before getResponseProperties is read, because the exported content is taken
	// from the action's properties under the key user only after the command has run.
	public void processExport(HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

		// create action
		ExportAdminUserAction action = new ExportAdminUserAction();
		// A missing username segment leaves the username element unset instead of failing here.
		if (aPathParams.containsKey("username"))
			action.setUsernameElement(aPathParams.get("username"));

		execute(SupportedCommand.EXPORT_ADMIN_USER, action, aContext);

		// retrieving the property from the response
		String content = action.getResponseProperties().get("user");

		// Content type and 200 status are set before writeOutput so that they are in place before
		// any body is written.
		aResponse.setContentType("application/xml");
		aResponse.setStatus(HttpServletResponse.SC_OK);

		// write in the output
		RestHandlerServlet.writeOutput(aResponse, content);

	}

	// 200 is set only after execute returns, so a failure from execute propagates before any
	// status is set here.
	public void processDelete(HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

		// create action
		DeleteAdminUserAction action = new DeleteAdminUserAction();
		if (aPathParams.containsKey("username"))
			action.setUserNameElement(aPathParams.get("username"));

		execute(SupportedCommand.DELETE_ADMIN_USER, action, aContext);
		aResponse.setStatus(HttpServletResponse.SC_OK);

	}

}
